/*
 * Shows one row per string, with the string as its title and an icon chosen by which Arabic season
 * word the string contains. getView reuses rows through a ViewHolder stored in the view's tag.
 */
package com.valdeza.animeslayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.animeslayer.R;

import java.util.ArrayList;
import java.util.List;

public class seasonAdapter extends BaseAdapter {


    private static LayoutInflater inflater = null;
    private List<String> items = new ArrayList<String>();
    private Context context;

    public seasonAdapter(Context context, List<String> items) {
        this.context = context;this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId both return the position, not the string at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        TextView title;
        ImageView icon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates and looks up the children only for a new view. A recycled view brings its
        // holder back from the tag.
        if (convertView == null) {
            view = inflator.inflate(R.layout.seasonchooseitem, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.textView9);
            holder.icon = (ImageView) view.findViewById(R.id.imageView14);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.title.setText(items.get(position));

        // Checked in the order winter, autumn, spring, summer. A title that contains two season
        // words gets the icon of the first match in this order.
        if(items.get(position).contains("شتاء"))
        {
            holder.icon.setImageResource(R.drawable.ic_snowflake);
        }
        else if(items.get(position).contains("خريف"))
        {
            holder.icon.setImageResource(R.drawable.ic_leaves);
        }
        else if(items.get(position).contains("ربيع"))
        {
            holder.icon.setImageResource(R.drawable.ic_cherry);
        }
        else if(items.get(position).contains("صيف"))
        {
            holder.icon.setImageResource(R.drawable.ic_sunny);
        }
        else
        {
            // Text with no season word shows no icon (a recycled view would keep its old one).
            holder.icon.setImageDrawable(null);
        }


        return view;
    }


}

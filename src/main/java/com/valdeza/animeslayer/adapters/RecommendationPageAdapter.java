/*
 * Binds RecommendP entries to rows that show a user, a date and comment text. Rows are reused
 * through a ViewHolder stored in the view tag. The list is kept by reference, and the adapter
 * attaches no click handling.
 */
package com.valdeza.animeslayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.data.RecommendP;

import java.util.List;

public class RecommendationPageAdapter extends BaseAdapter {
    final Context context;
    /**
     * Not copied, so getCount and getView reflect whatever the caller has put in the list.
     */
    private List<RecommendP> recommendations;


    public RecommendationPageAdapter(Context context, List<RecommendP> recommendations) {
        this.context = context;
        this.recommendations = recommendations;
    }

    @Override
    public int getCount() {
        return recommendations.size();
    }

    @Override
    public Object getItem(int location) {
        return recommendations.get(location);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches the three text views, so lookups happen only when a row is inflated.
     */
    public class ViewHolder {
        TextView userText,dateText,commentText;

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated only when ListView offers none to recycle. attachToRoot is false
        // because ListView attaches it.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.activity_recommendations_page_row, parent, false);
            holder = new ViewHolder();
            holder.userText= (TextView) convertView.findViewById(R.id.textView52);
            holder.dateText= (TextView) convertView.findViewById(R.id.textView50);
            holder.commentText= (TextView) convertView.findViewById(R.id.textView49);

            convertView.setTag(holder);
        }
        else
        {

            holder = (ViewHolder) convertView.getTag();
        }

        // All three fields are set on every bind, so a recycled row shows none of its previous
        // entry's text.
        final RecommendP recommendation= recommendations.get(position);
        holder.commentText.setText(recommendation.getText());
        holder.dateText.setText(recommendation.getDate());
        holder.userText.setText(recommendation.getUser());

        return convertView;
    }
}

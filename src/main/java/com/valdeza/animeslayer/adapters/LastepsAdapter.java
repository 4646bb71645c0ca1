/*
 * Turns a list of Lasteps into row views and reuses recycled rows through a ViewHolder kept in
 * each row's tag, so findViewById runs only when a row is first inflated. The constructor fixes
 * the row layout for each instance, which lets the grid subclass reuse all of the binding as long
 * as its layout has the same four view ids.
 */
package com.valdeza.animeslayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorroren.animeslayer.activites.Eps;
import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.data.Lasteps;
import com.valdeza.animeslayer.helpers.PicassoCache;

import java.util.List;

/**
 * Backs the latest-episodes ListView: each row shows the anime image, its title and the episode
 * text; tapping a row opens Eps for that anime. LastepsAdapter_g binds the same way into grid cells.
 */
public class LastepsAdapter extends BaseAdapter {
    final Activity activity;
    private LayoutInflater inflater;
    private List<Lasteps> lastEps;
    /**
     * Every layout used here needs thumbnail, title, eps_title and cardview, since getView casts
     * and uses all four.
     */
    private final int rowLayout;

    public LastepsAdapter(Activity activity, List<Lasteps> lastEps) {
        this(activity, lastEps, R.layout.lasteps_row);
    }

    /**
     * Lets classes in this package, such as the grid adapter, pass a different row layout.
     */
    LastepsAdapter(Activity activity, List<Lasteps> lastEps, int rowLayout) {
        this.activity = activity;
        this.lastEps = lastEps;
        this.rowLayout = rowLayout;
    }

    @Override
    public int getCount() {
        return lastEps.size();
    }

    @Override
    public Object getItem(int location) {
        return lastEps.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes whenever items before it change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {

            holder = new ViewHolder();
            // The inflater is fetched on the first new row and kept for the rows after it.
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(rowLayout, parent, false);

            holder.thumbNail = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.epsTitle = (TextView) convertView.findViewById(R.id.eps_title);
            holder.cardView = (CardView) convertView.findViewById(R.id.cardview);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is set again on each call, because a recycled row still shows the data of
        // its previous item.
        final Lasteps lasteps = lastEps.get(position);

        holder.title.setText(lasteps.getAnime_title());
        holder.epsTitle.setText(lasteps.getEps_title());
        PicassoCache.getPicassoInstance(activity)
                .load(lasteps.getImg_url())
                .into(holder.thumbNail);

        // Each bind replaces the old listener, so a recycled card opens the anime now at this
        // position, passing its id and title to Eps.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, Eps.class);
                intent.putExtra("id", lasteps.getId());
                intent.putExtra("title", lasteps.getAnime_title());
                activity.startActivity(intent);
            }
        });

        return convertView;
    }

    public static class ViewHolder {
        public ImageView thumbNail;
        public TextView title, epsTitle;
        public CardView cardView;
    }
}

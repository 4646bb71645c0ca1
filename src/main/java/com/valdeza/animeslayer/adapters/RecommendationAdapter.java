/*
 * Renders RecommendM entries, each pairing two anime, as rows with both titles and images, a
 * description, a user name and an update date. Rows are recycled through a ViewHolder in the view
 * tag and rebound on every getView call. The details control opens RecommendationsPage with every
 * field of the entry as extras. Tapping either side's image or title opens Eps for that side's
 * anime, with its id as a string and its title. Both images are loaded by Picasso after the
 * listeners are set.
 */
package com.valdeza.animeslayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorroren.animeslayer.activites.Eps;
import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.activites.RecommendationsPage;
import com.valdeza.animeslayer.data.RecommendM;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.List;

public class RecommendationAdapter extends BaseAdapter {
    /**
     * Kept as an Activity because every listener here calls startActivity on it.
     */
    private final Activity activity;
    /**
     * Held by reference, so changes made by the caller show up on the next getCount and getView.
     */
    private List<RecommendM> recommendations;


    public RecommendationAdapter(Activity activity, List<RecommendM> recommendations) {
        this.activity = activity;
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
        // The id is just the position, so it changes whenever entries are inserted or removed
        // before it.
        return position;
    }

    /**
     * Holds both sides' views plus the shared text fields, filled once per inflated row.
     */
    public class ViewHolder {
        ImageView image1,image2;
        TextView anime1Title,anime2Title,updateDate,description,userName,detailsButton;

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Only inflates when ListView has no recycled row. attachToRoot is false because ListView
        // adds the row itself.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.recommendations_row, parent, false);
            holder = new ViewHolder();
            holder.image1 = (ImageView) convertView.findViewById(R.id.imageView5);
            holder.image2 = (ImageView) convertView.findViewById(R.id.imageView6);
            holder.anime1Title = (TextView) convertView.findViewById(R.id.textView37);
            holder.anime2Title = (TextView) convertView.findViewById(R.id.textView38);
            holder.description = (TextView) convertView.findViewById(R.id.textView39);
            holder.userName = (TextView) convertView.findViewById(R.id.textView42);
            holder.updateDate = (TextView) convertView.findViewById(R.id.textView44);
            holder.detailsButton = (TextView) convertView.findViewById(R.id.textView40);

            convertView.setTag(holder);
        }
        else
        {

            // A recycled row keeps the holder set at inflation, so no findViewById calls are
            // repeated.
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so all five listeners capture this entry. The listeners are replaced on every
        // bind, so recycled rows don't keep acting on an old entry.
        final RecommendM recommendation= recommendations.get(position);



        holder.anime1Title.setText(recommendation.getAnime1());
        holder.anime2Title.setText(recommendation.getAnime2());
        holder.description.setText(recommendation.getDec());
        holder.userName.setText(recommendation.getUname());
        holder.updateDate.setText(recommendation.getUdate());
        holder.detailsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Keys for the first anime are unsuffixed or end in 1, and the second's end in 2
                // (for example "Rate" and "Rate2"). Both ids are turned into Strings with
                // String.valueOf, so RecommendationsPage must read them as String extras.
                Intent intent = new Intent(activity,RecommendationsPage.class);
                intent.putExtra("t1", recommendation.getAnime1());
                intent.putExtra("t2", recommendation.getAnime2());
                intent.putExtra("g1", recommendation.getType1());
                intent.putExtra("g2", recommendation.getType2());
                intent.putExtra("dec", recommendation.getDec());
                intent.putExtra("uname", recommendation.getUname());
                intent.putExtra("udate", recommendation.getUdate());
                intent.putExtra("img1", recommendation.getImg1());
                intent.putExtra("img2", recommendation.getImg2());
                intent.putExtra("id1", String.valueOf(recommendation.getId1()));
                intent.putExtra("id2", String.valueOf(recommendation.getId2()));
                intent.putExtra("Rate", recommendation.getRate());
                intent.putExtra("year", recommendation.getYear());
                intent.putExtra("State", recommendation.getState());
                intent.putExtra("time", recommendation.getTime());
                intent.putExtra("type", recommendation.getTypea());
                intent.putExtra("Rate2", recommendation.getRate2());
                intent.putExtra("year2", recommendation.getYear2());
                intent.putExtra("State2", recommendation.getState2());
                intent.putExtra("time2", recommendation.getTime2());
                intent.putExtra("type2", recommendation.getTypea2());
                activity.startActivity(new Intent(intent));

            }
        });
        // The image and title of the first anime share the same target. The four Eps listeners are
        // duplicates, so a change to one side's extras must be made to both of its listeners.
        holder.image1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Eps receives the id under "id" as a String, whatever type getId1 returns.
                Intent intent = new Intent(activity, Eps.class);
                intent.putExtra("id", String.valueOf(recommendation.getId1()));
                intent.putExtra("title",recommendation.getAnime1());
                activity.startActivity(new Intent(intent));


            }
        });
        holder.anime1Title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, Eps.class);
                intent.putExtra("id", String.valueOf(recommendation.getId1()));
                intent.putExtra("title",recommendation.getAnime1());
                activity.startActivity(new Intent(intent));


            }
        });
        // Same as the first side, but uses id2 and anime2 so the second anime's episodes open.
        holder.image2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, Eps.class);
                intent.putExtra("id", String.valueOf(recommendation.getId2()));
                intent.putExtra("title",recommendation.getAnime2());
                activity.startActivity(new Intent(intent));

            }
        });
        holder.anime2Title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, Eps.class);
                intent.putExtra("id", String.valueOf(recommendation.getId2()));
                intent.putExtra("title",recommendation.getAnime2());
                activity.startActivity(new Intent(intent));


            }
        });
        // Each image gets its own Picasso request. Loading into a reused ImageView replaces that
        // view's earlier request.
        Picasso.with(activity)
                .load(recommendation.getImg1())
                .into(holder.image1);
        Picasso.with(activity)
                .load(recommendation.getImg2())
                .into(holder.image2);

        return convertView;
    }
}

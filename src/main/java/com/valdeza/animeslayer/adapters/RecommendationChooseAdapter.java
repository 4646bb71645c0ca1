/*
 * Shows the Animelist records in a Realm query result as rows with title, thumbnail, rating, year,
 * genre and state text, plus a story button. Rows are recycled through a ViewHolder stored in the
 * view tag. On every bind it opens three Realm instances from RealmController and looks up the
 * anime's id in each. Those lookups decide whether the DotPlanWatched and DotWatched markers are
 * visible and which star drawable is set. It then hides the menu button and the star, leaving only
 * the markers and the story button interactive.
 */
package com.valdeza.animeslayer.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.data.Animelist;
import com.valdeza.animeslayer.data.RealmController;
import com.valdeza.animeslayer.helpers.AppHelper;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmResults;

public class RecommendationChooseAdapter extends BaseAdapter{

    /**
     * Created on the first getView call and reused after that.
     */
    private LayoutInflater inflater;
    final Context context;
    /**
     * Count and items are read from the RealmResults on every call, so they follow its current
     * contents.
     */
    private RealmResults<Animelist> animeList;

    public RecommendationChooseAdapter(Context context,RealmResults<Animelist> animeList) {
        this.context = context;
        this.animeList=animeList;
    }

    @Override
    public int getCount() {
        return animeList.size();
    }

    @Override
    public Object getItem(int position) {
        return animeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            // Lazy creation means the LayoutInflater service is looked up only once per adapter.
            if (inflater == null)
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null)
                convertView = inflater.inflate(R.layout.fragment_animelist_f_row, null);
            holder.thumbNail = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.rate = (TextView) convertView.findViewById(R.id.rating);
            holder.genre = (TextView) convertView.findViewById(R.id.genre);
            holder.year = (TextView) convertView.findViewById(R.id.releaseYear);
            holder.state = (TextView) convertView.findViewById(R.id.StateText);
            holder.story = (Button) convertView.findViewById(R.id.AboutBut);
            holder.menuButton = (ImageButton) convertView.findViewById(R.id.imageBota);
            holder.DotWatched=convertView.findViewById(R.id.DotWatched);
            holder.DotPlanWatched=convertView.findViewById(R.id.DotPlanWatched);
            holder.cardView=(CardView)convertView.findViewById(R.id.cardview);
            holder.favbutton=(ImageView) convertView.findViewById(R.id.imagestar);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();

        }

        // Final so the story listener captures this row's record.
        final Animelist anime = animeList.get(position);

        holder.title.setText(anime.getAnime_title());

        Picasso.with(context)
                .load(anime.getImg_url())
                .into(holder.thumbNail);

        holder.rate.setText(anime.getRate());
        holder.year.setText(anime.getYear());
        // AppHelper turns the stored genre and state values into display text. The genre
        // conversion also needs the context.
        holder.genre.setText(AppHelper.ConvertGener(anime.getNewGen(),context));
        holder.state.setText(AppHelper.ConvertState(anime.getState()));
        holder.story.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reattached on each bind so the button always opens the story of the record now
                // shown.
                AppHelper.getStory(context,anime);
                }

        });
        // Each bind obtains the realms by the ids 11, 12 and 10, which the variable names tie to
        // the plan, watched and favourite lookups below.
        Realm PlanWatchedRealm; PlanWatchedRealm= new RealmController().getRealm(context,11);
        Realm WatchedRealm; WatchedRealm= new RealmController().getRealm(context,12);
        Realm FavRealm; FavRealm = new RealmController().getRealm(context,10);

        // Each lookup returns a Boolean that is unboxed in the if below, so the lookup must never
        // return null.
        Boolean inPlanWatched=new RealmController().getAnime_Anime_by_id(anime.getId(),PlanWatchedRealm);
        Boolean inWatched=new RealmController().getAnime_Anime_by_id(anime.getId(),WatchedRealm);
        Boolean isFav=new RealmController().getAnime_Anime_by_id(anime.getId(),FavRealm);
        // Both branches set visibility explicitly because a recycled row still carries the
        // previous record's markers. INVISIBLE keeps the marker's space, so the row layout doesn't
        // shift.
        if(inPlanWatched){holder.DotPlanWatched.setVisibility(View.VISIBLE); }
        else {holder.DotPlanWatched.setVisibility(View.INVISIBLE);}
        if(inWatched){holder.DotWatched.setVisibility(View.VISIBLE);}
        else {holder.DotWatched.setVisibility(View.INVISIBLE);}
        // The star drawable follows the favourite lookup, either filled or empty.
        if(isFav){

            holder.favbutton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_fav_star_filled));;


        }else{

            holder.favbutton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_fav_star_empty));;

        }



//Hide what not needed
        holder.menuButton.setVisibility(View.INVISIBLE);
        // INVISIBLE keeps these controls' space, so the row keeps the same shape as the shared row
        // layout.
        holder.favbutton.setVisibility(View.INVISIBLE);
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter. Its public fields are filled once per
     * inflated row.
     */
    public static class ViewHolder {
        public CardView cardView;
        public ImageView thumbNail;
        public TextView title, rate, genre, year,state;
        public Button story;
        public View DotWatched,DotPlanWatched;
        public ImageButton menuButton;
        public ImageView favbutton;
    }

}

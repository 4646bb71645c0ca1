/*
 * Binds a list of Animelist records to ListView rows showing title, thumbnail, rating, year, genre
 * and state, plus markers for membership in three Realms. getView reuses inflated rows through a
 * ViewHolder stored in each row's tag and fills the fields from the record at the position. It
 * then asks RealmController whether the record's id is in the Realms opened with 11, 12 and 10.
 * Those three answers choose the visible dots, the star drawable and the popup menu labels. The
 * click handlers add or remove the record with Save_to or remove_byID and call
 * notifyDataSetChanged, so rows are rebound and the answers are read again.
 */
package com.valdeza.animeslayer.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorroren.animeslayer.activites.Eps;
import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.data.Animelist;
import com.valdeza.animeslayer.data.RealmController;
import com.valdeza.animeslayer.helpers.AppHelper;
import com.valdeza.animeslayer.helpers.PicassoCache;

import io.realm.Realm;

import java.util.List;

public class AnimelistAdapter extends BaseAdapter {
    final Context context;
    /**
     * Created on the first getView that has to inflate a row, then kept for every later row.
     */
    private LayoutInflater inflater;
    /**
     * Held by reference, so getCount, getItem and getView read whatever the caller's list contains
     * when they run.
     */
    private List<Animelist> animeList;

    public AnimelistAdapter(Context context, List<Animelist> animeList) {
        this.context = context;
        this.animeList = animeList;
    }

    @Override
    public int getCount() {
        return animeList.size();
    }

    @Override
    public Object getItem(int location) {
        return animeList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the record.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        final Animelist animelist;

        // A null convertView means no recycled row is available. A new row is then inflated and
        // its child views are looked up once into a ViewHolder; otherwise the holder cached in the
        // tag is reused.
        if (convertView == null) {

            holder = new ViewHolder();
            if (inflater == null)
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null )
                convertView = inflater.inflate(R.layout.fragment_animelist_f_row, null);

            // thumbnail image
            holder.thumbNail = (ImageView) convertView.findViewById(R.id.thumbnail);

            // title
            holder.title = (TextView) convertView.findViewById(R.id.title);

            // rating
            holder.rate = (TextView) convertView.findViewById(R.id.rating);

            // genre
            holder.genre = (TextView) convertView.findViewById(R.id.genre);

            // release year
            holder.year = (TextView) convertView.findViewById(R.id.releaseYear);

            holder.state = (TextView) convertView.findViewById(R.id.StateText);
            holder.story = (Button) convertView.findViewById(R.id.AboutBut);
            holder.menuButton = (ImageButton) convertView.findViewById(R.id.imageBota);
            holder.DotWatched = convertView.findViewById(R.id.DotWatched);
            holder.DotPlanWatched = convertView.findViewById(R.id.DotPlanWatched);
            holder.cardView = (CardView)convertView.findViewById(R.id.cardview);
            holder.favbutton = (ImageView) convertView.findViewById(R.id.imagestar);
            // Storing the holder in the tag is what lets the else branch below skip every
            // findViewById call when a row is recycled.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getting the item for the row
        animelist = animeList.get(position);

        // title
        holder.title.setText(animelist.getAnime_title());

        // The thumbnail is loaded by URL through the Picasso instance returned by PicassoCache.
        PicassoCache.getPicassoInstance(context)
                .load(animelist.getImg_url())
                .into(holder.thumbNail);

        // rating
        holder.rate.setText(animelist.getRate());

        // release year
        holder.year.setText(animelist.getYear());

        // genre
        holder.genre.setText(AppHelper.ConvertGener(animelist.getNewGen(),context));
        // Genre and state are stored in coded form on the record and turned into display text by
        // AppHelper; the genre conversion needs the context.
        holder.state.setText(AppHelper.ConvertState(animelist.getState()));
        // Listeners are set again on every bind, replacing those left from the row's previous
        // position, so each one closes over the record now shown.
        holder.story.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               AppHelper.getStory(context,animelist);
            }
        });
        // The Realms are chosen only by the number passed to getRealm. The handlers below write to
        // these same objects, so a toggle always changes the Realm that was queried.
        final Realm realm_plan = new RealmController().getRealm(context, 11);
        final Realm realm_watched = new RealmController().getRealm(context,12);
        final Realm realmF = new RealmController().getRealm(context, 10);


        // These flags are a snapshot taken at bind time. The listeners capture them as finals, so
        // they decide between adding and removing until the row is bound again.
        final boolean inPlanWatched = new RealmController().getAnime_Anime_by_id(animelist.getId(), realm_plan);
        final boolean inWatched = new RealmController().getAnime_Anime_by_id(animelist.getId(), realm_watched);
        final boolean isFav = new RealmController().getAnime_Anime_by_id(animelist.getId(),realmF);

        // INVISIBLE rather than GONE keeps the dot's space in the layout, so the row's arrangement
        // does not change with membership.
        if (inPlanWatched)
            holder.DotPlanWatched.setVisibility(View.VISIBLE);
        else holder.DotPlanWatched.setVisibility(View.INVISIBLE);

        if (inWatched)
            holder.DotWatched.setVisibility(View.VISIBLE);
        else holder.DotWatched.setVisibility(View.INVISIBLE);

        // The filled star shows when the record's id is found in the Realm opened with 10, the
        // empty star otherwise.
        if(isFav)
            holder.favbutton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_fav_star_filled));
        else
            holder.favbutton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_fav_star_empty));

        holder.menuButton.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is rebuilt on each tap, with labels picked from the bind-time flags.
                // For example, with inPlanWatched true the first item reads R.string.rfwh; with it
                // false, R.string.atowh.
                PopupMenu popup = new PopupMenu(context, v);
                if(inPlanWatched)
                 popup.getMenu().add(1,19110,1, context.getString(R.string.rfwh));
               else popup.getMenu().add(1,19110,1, context.getString(R.string.atowh));

                if(inWatched)
                popup.getMenu().add(1,19111,1, context.getString(R.string.rfwa));
                else popup.getMenu().add(1,19111,1, context.getString(R.string.atowa));

                // The ids 19110 and 19111 passed to add() above are the values this switch
                // matches, so both places must change together.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case 19110:
                                if(inPlanWatched)
                                    new RealmController().remove_byID(realm_plan, animelist.getId());
                                else new RealmController().Save_to(animelist,realm_plan);
                                // Rebinding re-runs the membership queries, which flips this
                                // record's dot, its menu label and the action the next tap will
                                // take.
                                notifyDataSetChanged();
                                break;
                            case 19111:
                                if(inWatched)
                                    new RealmController().remove_byID(realm_watched, animelist.getId());
                                else new RealmController().Save_to(animelist,realm_watched);
                                notifyDataSetChanged();
                                break;
                            default:
                                break;
                        }
                        // Returning true reports the click as handled, including for ids the
                        // switch ignores.
                        return true;
                    }
                });

                popup.show();
            }
        });

        // The star toggles membership in the Realm opened with 10 using the bind-time isFav, then
        // rebinds so the drawable matches the new state.
        holder.favbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFav)
                    new RealmController().remove_byID(realmF, animelist.getId());
                else new RealmController().Save_to(animelist,realmF);
                notifyDataSetChanged();
            }
        });
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens Eps for the record, passing its id and title as extras.
                Intent intent = new Intent(context, Eps.class);
                intent.putExtra("id", animelist.getId());
                intent.putExtra("title", animelist.getAnime_title());
                context.startActivity(intent);
            }
        });

    // Returns the row view, either newly inflated or recycled, now filled for this position.
    return convertView; }

    /**
     * Holds one row's child views so getView looks them up only when the row is first inflated.
     */
    public static class ViewHolder {
        public ImageView thumbNail,favbutton;
        public TextView title,rate,genre,year,state;
        public Button story;
        public ImageButton menuButton;
        public View DotWatched,DotPlanWatched;
        public CardView cardView;
    }
}

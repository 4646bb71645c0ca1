/*
 * Binds a list of Animelist records to a RecyclerView grid with title, thumbnail, rating, year,
 * genre, state and three list-membership controls. onCreateViewHolder inflates the grid row, and
 * MyViewHolder looks up its child views once. onBindViewHolder fills them from the record at the
 * position and asks RealmController whether the record's id is in the Realms opened with 11, 12
 * and 10. It then wires the popup menu, star and card listeners. Each toggle saves or removes the
 * record in the matching Realm and calls notifyDataSetChanged, which rebinds the rows so the
 * membership answers are read again.
 */
package com.valdeza.animeslayer.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorroren.animeslayer.activites.Eps;
import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.data.Animelist;
import com.valdeza.animeslayer.data.RealmController;
import com.valdeza.animeslayer.helpers.AppHelper;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.util.List;

public class AnimelistNewAdapter extends RecyclerView.Adapter<AnimelistNewAdapter.MyViewHolder> {
    private Context context;
    private List<Animelist> animeList;

    /**
     * Caches the child views of one inflated grid row so binding never calls findViewById. story
     * is typed as TextView; the Button cast still fits because Button extends TextView.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbNail,favbutton;
        public TextView title,rate,genre,year,state,story;
        public ImageButton menuButton;
        public View DotWatched,DotPlanWatched;
        public CardView cardView;


        public MyViewHolder(View view) {
            super(view);
            thumbNail = (ImageView) view.findViewById(R.id.thumbnail);
            title = (TextView) view.findViewById(R.id.title);
            rate = (TextView) view.findViewById(R.id.rating);
            genre = (TextView) view.findViewById(R.id.genre);
            year = (TextView) view.findViewById(R.id.releaseYear);
            state = (TextView) view.findViewById(R.id.StateText);
            story = (Button) view.findViewById(R.id.AboutBut);
            menuButton = (ImageButton) view.findViewById(R.id.imageBota);
            DotWatched = view.findViewById(R.id.DotWatched);
            DotPlanWatched = view.findViewById(R.id.DotPlanWatched);
            cardView = (CardView)view.findViewById(R.id.cardview);
            favbutton = (ImageView)view.findViewById(R.id.imagestar);
        }
    }


    public AnimelistNewAdapter(Context context, List<Animelist> animeList) {
        this.animeList = animeList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row layout params from
        // the RecyclerView while leaving the attaching to the RecyclerView itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_animelist_f_row_grid, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Animelist animelist = animeList.get(position);
        holder.title.setText(animelist.getAnime_title());

        // An exception thrown while starting the image load is caught and dropped, so binding
        // still goes on to the remaining fields.
        try{
        Picasso.with(context)
                .load(animelist.getImg_url())
                .into(holder.thumbNail);
        }catch (Exception ex){ex.fillInStackTrace();}
        holder.rate.setText(animelist.getRate());
        holder.year.setText(animelist.getYear());
        holder.genre.setText(AppHelper.ConvertGener(animelist.getNewGen(),context));
        holder.state.setText(AppHelper.ConvertState(animelist.getState()));
        // Listeners are replaced on every bind, so each closes over the record currently shown in
        // this holder.
        holder.story.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.getStory(context,animelist);
            }
        });
        // The Realms are chosen only by the number passed to getRealm. The handlers write to these
        // same objects, so a toggle changes the Realm that was queried.
        final Realm realm_plan = new RealmController().getRealm(context, 11);
        final Realm realm_watched = new RealmController().getRealm(context,12);
        final Realm realmF = new RealmController().getRealm(context, 10);
        // Bind-time snapshot of membership. The listeners capture these finals, so they choose
        // between add and remove until the next bind.
        final boolean inPlanWatched = new RealmController().getAnime_Anime_by_id(animelist.getId(), realm_plan);
        final boolean inWatched = new RealmController().getAnime_Anime_by_id(animelist.getId(), realm_watched);
        final boolean isFav = new RealmController().getAnime_Anime_by_id(animelist.getId(),realmF);
        // INVISIBLE keeps each dot's space, so the grid cell's layout stays the same whether or
        // not the record is a member.
        if (inPlanWatched)
            holder.DotPlanWatched.setVisibility(View.VISIBLE);
        else holder.DotPlanWatched.setVisibility(View.INVISIBLE);

        if (inWatched)
            holder.DotWatched.setVisibility(View.VISIBLE);
        else holder.DotWatched.setVisibility(View.INVISIBLE);

        // The filled star shows when the id is found in the Realm opened with 10, the empty one
        // otherwise.
        if(isFav)
            holder.favbutton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_fav_star_filled));
        else
            holder.favbutton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_fav_star_empty));

        holder.menuButton.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built fresh on each tap. Each item's label shows the action that applies now:
                // for example, with inWatched true the second item reads R.string.rfwa, otherwise
                // R.string.atowa.
                PopupMenu popup = new PopupMenu(context, v);
                if(inPlanWatched)
                    popup.getMenu().add(1,19110,1, context.getString(R.string.rfwh));
                else popup.getMenu().add(1,19110,1, context.getString(R.string.atowh));

                if(inWatched)
                    popup.getMenu().add(1,19111,1, context.getString(R.string.rfwa));
                else popup.getMenu().add(1,19111,1, context.getString(R.string.atowa));

                // The switch matches the ids 19110 and 19111 given to add() above, so the two must
                // stay in step.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case 19110:
                                if(inPlanWatched)
                                    new RealmController().remove_byID(realm_plan, animelist.getId());
                                else new RealmController().Save_to(animelist,realm_plan);
                                // A full rebind re-runs the membership queries, so the dot and the
                                // menu label flip for this record.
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
                        return true;
                    }
                });

                popup.show();
            }
        });

        // Toggles membership in the Realm opened with 10 using the bind-time isFav, then rebinds
        // so the star drawable follows.
        holder.favbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFav)
                    new RealmController().remove_byID(realmF, animelist.getId());
                else new RealmController().Save_to(animelist,realmF);
                notifyDataSetChanged();
            }
        });
        // Unlike the list adapter, this also passes the record's RelatedID to Eps, along with its
        // id and title.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Eps.class);
                intent.putExtra("id", animelist.getId());
                intent.putExtra("title", animelist.getAnime_title());
                intent.putExtra("RelatedID", animelist.getRelatedID());
                context.startActivity(intent);
            }
        });



    }

    @Override
    public int getItemCount() {
        // Read from the caller's list on each call, so changes to that list show up after a
        // notify.
        return animeList.size();
    }

}

/*
 * Feeds a navigation list in which plain items and section headers share one string list, with
 * headers marked by their index in a sorted set. getItemViewType returns 1 for header indexes and
 * 0 otherwise, and getView inflates a different layout for each type and caches its text views in
 * a ViewHolder. The row at selectedPosition is drawn in the primary color with white text. getView
 * also reads list sizes from the Realms opened with 10 to 13 and shows a count beside rows whose
 * text equals certain string resources, hiding it for others. Adding items and changing the
 * selection both notify the list so it redraws.
 */
package com.valdeza.animeslayer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.data.RealmController;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.TreeSet;

public class NavigationAdapter extends BaseAdapter {

    /**
     * -1 matches no position, so until setSelectedPosition is called no row is highlighted.
     */
    private int selectedPosition=-1;
    private ArrayList<String> items = new ArrayList<>();
    /**
     * Indexes into items that are headers. Because an index is recorded when the header is
     * appended, the order of addItem and addSectionHeaderItem calls decides where headers fall.
     */
    private TreeSet<Integer> sectionHeaderPositions = new TreeSet<>();
    /**
     * These counts are overwritten on every getView call; they hold only the values read for the
     * last row drawn.
     */
    private int favoriteCount = 0;
    private int wishlistCount = 0;
    private int watchlistCount = 0;
    private int historyCount = 0;
    private Context context;

    public static class ViewHolder {
        public TextView textView;
        public TextView numb;
    }

    private LayoutInflater inflater;

    public NavigationAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(final String item) {
        this.items.add(item);
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(final String item) {
        this.items.add(item);
        // The header's index is the last slot just filled. For example, after two addItem calls a
        // header lands at index 2, and 2 is stored.
        this.sectionHeaderPositions.add(this.items.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(final int position) {
        // Header rows are type 1, all other rows type 0; getView switches on this value to pick
        // the layout.
        return (this.sectionHeaderPositions.contains(position) ? 1 : 0);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values getItemViewType returns, 0 and 1, since ListView keeps a recycle
        // pool per type and passes getView only a convertView of the same type.
        return 2;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public String getItem(final int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        ViewHolder holder = null;

        int type = getItemViewType(position);
        View view = convertView;
        // A new row gets the layout for its type. Only item rows (type 0) have a count view;
        // header rows fill textView alone.
        if (convertView == null) {
            holder = new ViewHolder();

            switch (type) {
                case 0:
                    view = this.inflater.inflate(R.layout.navigationadapter_item, null);
                    holder.textView = (TextView)view.findViewById(R.id.text);
                    holder.numb = (TextView)view.findViewById(R.id.textView16);
                    break;
                case 1:
                    view = this.inflater.inflate(R.layout.navigationadapter_separator, null);
                    holder.textView = (TextView)view.findViewById(R.id.textSeparator);
                    break;
                default:
                    break;
            }
            assert view != null;
            view.setTag(holder);
        } else {
            // A recycled view comes from the pool for the same type, so its tag holds a holder
            // built for that layout.
            holder = (ViewHolder)view.getTag();
        }

        // The selected row gets the primary color with white text and all others white with black.
        // Any exception from these lookups is swallowed, leaving the row's previous colors.
        try {
            if(this.selectedPosition == position) {
                holder.textView.setBackgroundColor(this.context.getResources().getColor(R.color.colorPrimary));
                holder.textView.setTextColor(this.context.getResources().getColor(R.color.white));
            } else {
                holder.textView.setBackgroundColor(Color.WHITE);
                holder.textView.setTextColor(this.context.getResources().getColor(R.color.black));
            }
        } catch (Exception e){}

        // The four counts are read from their Realms each time any row is drawn, so the numbers
        // reflect the Realms at draw time.
        final Realm realmF = new RealmController().getRealm(context, 10);
        final Realm realmW = new RealmController().getRealm(context, 11);
        final Realm realmWT = new RealmController().getRealm(context, 12);
        final Realm realmH = new RealmController().getRealm(context, 13);
        favoriteCount = new RealmController().getAnimelist_count(realmF, context);
        wishlistCount = new RealmController().getAnimelist_count(realmW, context);
        watchlistCount = new RealmController().getAnimelist_count(realmWT, context);
        historyCount = new RealmController().getAnimelist_count(realmH, context);


        // Rows are matched by their displayed text against string resources. Only the four texts
        // here get a visible count, and the later branches hide it with GONE. A text that matches
        // none of the branches leaves the count's visibility as it was on the recycled row.
        if(this.context.getResources().getString(R.string.myfavorite).equals(items.get(position))) {
            holder.numb.setVisibility(View.VISIBLE);
            holder.numb.setText(String.valueOf(favoriteCount));
        } else if(this.context.getResources().getString(R.string.myWHISHLIST).equals(items.get(position))) {
            holder.numb.setVisibility(View.VISIBLE);
            holder.numb.setText(String.valueOf(wishlistCount));
        } else if(this.context.getResources().getString(R.string.myWATCHLIST).equals(items.get(position))) {
            holder.numb.setVisibility(View.VISIBLE);
            holder.numb.setText(String.valueOf(watchlistCount));
        } else if(this.context.getResources().getString(R.string.MyHistory).equals(items.get(position))) {
            holder.numb.setVisibility(View.VISIBLE);
            holder.numb.setText(String.valueOf(historyCount));
        } else if(this.context.getResources().getString(R.string.Lastesteps).equals(items.get(position))) {
            holder.numb.setVisibility(View.GONE);
        } else if(this.context.getResources().getString(R.string.LastestAnime).equals(items.get(position))) {
            holder.numb.setVisibility(View.GONE);
        } else if(this.context.getResources().getString(R.string.AnimeList).equals(items.get(position))) {
            holder.numb.setVisibility(View.GONE);
        } else if(this.context.getResources().getString(R.string.Movies).equals(items.get(position))) {
            holder.numb.setVisibility(View.GONE);
        } else if(this.context.getResources().getString(R.string.PopularSeries).equals(items.get(position))) {
            holder.numb.setVisibility(View.GONE);
        } else if(this.context.getResources().getString(R.string.PopularMoives).equals(items.get(position))) {
            holder.numb.setVisibility(View.GONE);
        } else if(this.context.getResources().getString(R.string.MyDownload).equals(items.get(position))) {
            holder.numb.setVisibility(View.GONE);
        } else if(this.context.getResources().getString(R.string.News).equals(items.get(position))) {
            holder.numb.setVisibility(View.GONE);
        } else if(this.context.getResources().getString(R.string.schduoleps).equals(items.get(position))) {
            holder.numb.setVisibility(View.GONE);
        } else if(this.context.getResources().getString(R.string.Settings).equals(items.get(position))) {
            holder.numb.setVisibility(View.GONE);
        }
        // The label is set last for both row types, after the highlight colors and count.
        holder.textView.setText(this.items.get(position));
        return view;
    }
}

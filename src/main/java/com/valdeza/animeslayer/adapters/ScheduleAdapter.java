/*
 * Builds a flat list of strings, some of which are section headers drawn with a separate layout,
 * and tracks one highlighted position. Callers append entries in display order with addItem or
 * addSectionHeaderItem. A header's index is recorded when it is added, so getItemViewType reports
 * 1 for headers and 0 for items. Every mutation calls notifyDataSetChanged.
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

import java.util.ArrayList;
import java.util.TreeSet;

public class ScheduleAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    Context context;
    /**
     * -1 means nothing is highlighted, since no row position equals it.
     */
    private int selectedPosition = -1;
    private ArrayList<String> items = new ArrayList<String>();
    /**
     * Stores the indices that are headers. Items are only ever appended, so a recorded index stays
     * valid.
     */
    private TreeSet<Integer> sectionHeaderPositions = new TreeSet<Integer>();

    public ScheduleAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(final String item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(final String item) {
        items.add(item);
        // The new entry's index is size minus one. For example, after two items a header is
        // recorded at 2.
        sectionHeaderPositions.add(items.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // These values must stay within 0..getViewTypeCount()-1 so ListView can keep a recycle
        // pool per type.
        return sectionHeaderPositions.contains(position) ? 1 : 0;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }


    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns.
        return 2;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int type = getItemViewType(position);
        // ListView only hands back a convertView from the same type's pool, so the holder's
        // textView always matches this position's layout.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.fragment_schedule_f_row, null);
                    holder.textView = (TextView)convertView.findViewById(R.id.text);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.fragment_schedule_f_row_header, null);
                    holder.textView = (TextView)convertView.findViewById(R.id.textSeparator);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // The background is reset on every bind, so a recycled row drops a highlight it had for
        // another position.
        if (selectedPosition == position) {
            holder.textView.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));

        }
        else {

            holder.textView.setBackgroundColor(Color.WHITE);
        }
        holder.textView.setText(items.get(position));
        return convertView;
    }

    public static class ViewHolder {
        public TextView textView;
    }

}

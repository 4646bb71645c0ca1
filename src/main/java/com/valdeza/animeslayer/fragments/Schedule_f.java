/*
 * Shows the weekly airing schedule as one list, with a section header for each day followed by
 * that day's titles. initViews requests the schedule through AppHelper with a ScheduleCallback. On
 * success the callback keeps the models in schedules, fills the adapter day by day, and attaches
 * it. On failure it records place 20 and swaps in reTryView. onItemClick maps a tapped title back
 * to its model through schedules and opens Eps with that model's id and title.
 */
package com.valdeza.animeslayer.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorroren.animeslayer.activites.Eps;
import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.adapters.ScheduleAdapter;
import com.valdeza.animeslayer.data.ScheduleModel;
import com.valdeza.animeslayer.helpers.AppHelper;
import com.valdeza.animeslayer.interfaces.scheduleinterface;

import java.util.ArrayList;
import java.util.List;

public class Schedule_f extends Fragment implements AdapterView.OnItemClickListener {


    ListView listView;
    private com.valdeza.animeslayer.adapters.ScheduleAdapter adapter;
    public View mView ;
    /**
     * Written by the callback and read by onItemClick, so clicks only find ids once the schedule
     * has arrived.
     */
    private List<ScheduleModel> schedules = new ArrayList<>() ;

    public Schedule_f() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        mView = inflater.inflate(R.layout.fragment_schedule_f, container, false);

        initViews() ;
        return mView ;
    }

    private void initViews() {

        listView = (ListView) mView.findViewById(R.id.Schedulelistview) ;
        listView.setOnItemClickListener(this);
        // Stays empty and unattached until ScheduleCallback.onResponse fills it and calls
        // setAdapter.
        adapter = new ScheduleAdapter(getActivity()) ;


        // The schedule loads without waiting; ScheduleCallback fills the adapter when the data
        // arrives.
        AppHelper appHelper = new AppHelper(new ScheduleCallback()) ;
        appHelper.getSchedule(getActivity()) ;

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView =  inflater.inflate(R.layout.fragment_schedule_header, null, false);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The header is added here, before the callback calls setAdapter, so it is in place when
        // the adapter is attached.
        listView.addHeaderView(headerView);

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }


    /**
     * Inner and non-static, so it can reach the fragment's adapter, listView, schedules and
     * resources.
     */
    public class ScheduleCallback implements scheduleinterface{


        @Override
        public void onResponse(List<ScheduleModel> scheduleModels) {


            schedules = scheduleModels  ;
            // days_week must hold at least seven entries; days[0] labels the models whose in_day
            // is "1", days[1] those with "2", and so on.
            String days[] = getResources().getStringArray(R.array.days_week) ;
            // Each header is followed by the titles whose in_day matches that day. For example, a
            // model with in_day "3" is listed under days[2], and a model with any value outside
            // "1"-"7" is not listed.
            adapter.addSectionHeaderItem(days[0]);
            for(ScheduleModel sch:scheduleModels){
                if (sch.getIn_day().equals("1"))
                    adapter.addItem(sch.getTitle());

            }


            adapter.addSectionHeaderItem(days[1]);
            for(ScheduleModel sch:scheduleModels){
                if (sch.getIn_day().equals("2"))
                    adapter.addItem(sch.getTitle());

            }
            adapter.addSectionHeaderItem(days[2]);
            for(ScheduleModel sch:scheduleModels){
                if (sch.getIn_day().equals("3"))
                    adapter.addItem(sch.getTitle());

            }
            adapter.addSectionHeaderItem(days[3]);
            for(ScheduleModel sch:scheduleModels){
                if (sch.getIn_day().equals("4"))
                    adapter.addItem(sch.getTitle());

            }
            adapter.addSectionHeaderItem(days[4]);
            for(ScheduleModel sch:scheduleModels){
                if (sch.getIn_day().equals("5"))
                    adapter.addItem(sch.getTitle());

            }
            adapter.addSectionHeaderItem(days[5]);
            for(ScheduleModel sch:scheduleModels){
                if (sch.getIn_day().equals("6"))
                    adapter.addItem(sch.getTitle());

            }
            adapter.addSectionHeaderItem(days[6]);
            for(ScheduleModel sch:scheduleModels){
                if (sch.getIn_day().equals("7"))
                    adapter.addItem(sch.getTitle());

            }
            // The adapter is attached only after all seven sections are added.
            listView.setAdapter(adapter);


        }

        @Override
        public void onFailure() {
            try {
                // 20 is the place code that reTryView maps back to a new Schedule_f.
                AppHelper.setPlace(20, getActivity());
                AppHelper.frag_replace(getActivity(), new reTryView());
            }
            catch (Exception e){
                // Any exception from recording the place or swapping the fragment is caught and
                // dropped, leaving the current screen as it is.
                e.fillInStackTrace() ;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        // The adapter's items are plain strings, both day headers and titles, so the cast relies
        // on that.
        String selected = (String) adapterView.getItemAtPosition(position);

        String days[] = getResources().getStringArray(R.array.days_week) ;

        // If no model has the tapped title, both stay "" and Eps still opens with empty extras.
        String id = "" , title = "" ;

        // day section headers are not clickable
        if (!((days[0].contains(selected))||
                (days[1].contains(selected))||
                (days[2].contains(selected))||
                (days[3].contains(selected))||
                (days[4].contains(selected))||
                (days[5].contains(selected))||
                (days[6].contains(selected))))

        {
            // The loop does not stop at the first match, so when two models share a title the last
            // one's id is used.
            for(ScheduleModel s : schedules)
            {

                if(selected.equals(s.getTitle()))
                {
                    id = s.getId() ;
                    title =s. getTitle();
                    Log.d("selected" , s.getId());

                }
            }

            Intent intent = new Intent(getActivity(),Eps.class) ;
            intent.putExtra("id",id) ;
            intent.putExtra("title",title) ;

            startActivity(new Intent(intent));

        }

    }

}

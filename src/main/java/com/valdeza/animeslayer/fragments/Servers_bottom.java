/*
 * Shows a bottom sheet that lists the available servers for one video. newInstance packs the
 * server list, the url and the title into the fragment arguments, and onCreate reads them back, so
 * instances must be built through newInstance. onCreateDialog builds the sheet; once it is shown,
 * the list is bound to a Server2Adapter that gets the data and the sheet itself, and the sheet is
 * opened to full height.
 */
package com.valdeza.animeslayer.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.adapters.Server2Adapter;

import java.util.ArrayList;

public class Servers_bottom extends BottomSheetDialogFragment {

    Server2Adapter adapter ;
    ArrayList<String> servers;
    TextView qualityLabel;
    ListView listView;
    String url;
    String videoTitle;

    /**
     * Keys "Result", "url" and "title" must match the ones read in onCreate.
     */
    public static Servers_bottom newInstance(ArrayList<String> result,String url,String title) {
        Servers_bottom fragment = new Servers_bottom();
        Bundle args = new Bundle();
        args.putStringArrayList("Result",result);
        args.putString("url",url);
        args.putString("title",title);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is only set by newInstance; a fragment built with the plain constructor
        // has none.
        url = getArguments().getString("url") ;
        videoTitle = getArguments().getString("title") ;
        servers = getArguments().getStringArrayList("Result") ;



    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final BottomSheetDialog sheet = new BottomSheetDialog(getActivity());
        sheet.setContentView(R.layout.available_quality);

        // Views are looked up in onShow, once the sheet's content is attached and visible.
        sheet.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {


                listView = (ListView) sheet.findViewById(R.id.listView);
                qualityLabel = (TextView) sheet.findViewById(R.id.textView7);



                // The sheet is passed along with the servers, url and title, so the adapter has
                // the dialog it is shown in.
                adapter = new Server2Adapter(getActivity(),servers,url,sheet,videoTitle) ;
                listView.setAdapter(adapter);

                BottomSheetDialog d = (BottomSheetDialog) dialog;

                // design_bottom_sheet is the support library's container for the sheet content;
                // setting STATE_EXPANDED opens it at full height instead of the collapsed peek
                // height.
                FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        return sheet;

    }



}

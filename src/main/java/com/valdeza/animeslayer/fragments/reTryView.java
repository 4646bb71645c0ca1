/*
 * Fallback screen shown after a screen fails to load. It offers a retry button and a link that
 * opens SettingsActivity. The retry button reads the place code last stored by AppHelper.setPlace
 * and replaces the current fragment with a new instance of the matching screen. Schedule_f, for
 * example, stores 20 before switching here.
 */
package com.valdeza.animeslayer.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.activites.SettingsActivity;
import com.valdeza.animeslayer.helpers.AppHelper;

public class reTryView extends Fragment implements View.OnClickListener {

    public View mView ;
    private Button retryButton;
    private TextView settingsLink;

    public reTryView() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        mView = inflater.inflate(R.layout.fragment_retryview, container, false);
        initViews() ;
        return mView ;
    }

    private void initViews() {

        retryButton  = (Button)mView.findViewById(R.id.rebutton) ;
        // The fragment itself handles retry clicks in onClick.
        retryButton.setOnClickListener(this);

        settingsLink = (TextView)mView.findViewById(R.id.textView65) ;
        settingsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens SettingsActivity on top of this screen; the retry view stays underneath.
                Intent i = new Intent(getActivity() , SettingsActivity.class) ;
                startActivity(i) ;

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // reopens the screen that failed, based on the stored place
    @Override
    public void onClick(View view) {

        // The place codes must match what the failing screens pass to AppHelper.setPlace, for example 20
        // from Schedule_f. An unlisted code does nothing.
        switch (AppHelper.getPlace(getActivity())){

            case 0 :{
                // Place 0 reopens the latest episodes, as a list or a grid depending on the saved
                // look.
                if(new AppHelper(getActivity()).isListViewLook())

                    AppHelper.frag_replace(getActivity(),new LastEps_f(),R.string.Lastesteps);

                else
                    AppHelper.frag_replace(getActivity(),new LastEps_f_g(),R.string.Lastesteps);

            }
            break ;
            case 20 :{
                // Place 20 is the one Schedule_f records on failure.
                AppHelper.frag_replace(getActivity(),new Schedule_f(),R.string.schduoleps);
            }
            break ;
            case 21 :{
                // Place 21 reopens the news screen.
                AppHelper.frag_replace(getActivity(),new News_f(),R.string.News);
            }
            break ;


            case 5 :{
                // Places 2, 3, 4, 5 and 8 all reopen Animelist_f (Animelist_f_g in the grid look),
                // each passing its own code and title.
                AppHelper.frag_replaceWithFU(getActivity(),new AppHelper(getActivity()).isListViewLook() ? new Animelist_f() : new Animelist_f_g(),5,R.string.PopularMoives);
            }
            break ;
            case 4 :{
                AppHelper.frag_replaceWithFU(getActivity(),new AppHelper(getActivity()).isListViewLook() ? new Animelist_f() : new Animelist_f_g(),4,R.string.PopularSeries);
            }
            break ;
            case 3 :{
                AppHelper.frag_replaceWithFU(getActivity(),new AppHelper(getActivity()).isListViewLook() ? new Animelist_f() : new Animelist_f_g(),3,R.string.Movies);
            }
            break ;
            case 2 :{
                AppHelper.frag_replaceWithFU(getActivity(),new AppHelper(getActivity()).isListViewLook() ? new Animelist_f() : new Animelist_f_g(),2,R.string.AnimeList);
            }
            break ;

            case 8 :{
                AppHelper.frag_replaceWithFU(getActivity(),new AppHelper(getActivity()).isListViewLook() ? new Animelist_f() : new Animelist_f_g(),8,R.string.LastestAnime);
            }
            break ;

        }

    }


}

/*
 * Fetches the latest-episodes list from the server and shows it in a ListView, with a loading
 * dialog while the request runs. A swipe or the refresh menu item reloads the screen by replacing
 * this fragment with a new instance. AppHelper.isListViewLook decides whether the replacement is
 * this list form or the LastEps_f_g grid form. The fresh fragment runs the request again from
 * onCreateView. A failed request or an unusable body records place 0 with AppHelper.setPlace and
 * swaps in reTryView.
 */
package com.valdeza.animeslayer.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.adapters.LastepsAdapter;
import com.valdeza.animeslayer.api.ApiClient;
import com.valdeza.animeslayer.api.ApiInterface;
import com.valdeza.animeslayer.data.Lasteps;
import com.valdeza.animeslayer.helpers.AppHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LastEps_f extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    public View mView;
    ListView listView;
    private LastepsAdapter adapter;
    public SwipeRefreshLayout mSwipeRefreshLayout;

    public LastEps_f() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_last_eps_f, container, false);
        initViews();
        getLastEps();
        return mView;
    }
    private void initViews() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        listView = (ListView) mView.findViewById(R.id.epslistview);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // Does not reload in place: a new fragment is built, so the current layout preference is
        // applied on every refresh.
        if (new AppHelper(getActivity()).isListViewLook())
            AppHelper.frag_replace(getActivity(), new LastEps_f(), R.string.Lastesteps);
        else
            AppHelper.frag_replace(getActivity(), new LastEps_f_g(), R.string.Lastesteps);

    }

    public void getLastEps() {

            AppHelper.showDialog(getActivity());
            Log.d("onClick", "onClick");
            // AppHelper.Server2 chooses which base URL the Retrofit client targets; the endpoint
            // call is the same on both.
            ApiInterface Api = ApiClient.getClient(AppHelper.Server2(getActivity()) ? "https://mirror.example/app/" : "https://primary.example/Data/newSystem/").create(ApiInterface.class);
            Call<List<Lasteps>> call = Api.GetLasteps(1);// preparing call
            call.enqueue(new Callback<List<Lasteps>>() {
                @Override
                public void onResponse(Call<List<Lasteps>> call, Response<List<Lasteps>> response) {
                    AppHelper.hideDialog();
                    try {
                        // A null body or an empty list throws at get(0). It is handled like a
                        // network failure, by the retry view with place 0.
                        List<Lasteps> jsonResponse = response.body();
                        // The first item's key is stored in the shared static AppHelper.animekey
                        // before the list is shown.
                        AppHelper.animekey = jsonResponse.get(0).getAnimekay();
                        setRealmAdapter(jsonResponse);
                        Log.d("onResponse", "onResponse");
                    } catch (Exception ex) {

                        try {
                            AppHelper.setPlace(0, getActivity());
                            AppHelper.frag_replace(getActivity(), new reTryView());
                        } catch (Exception ignored) {
                        }
                    }


                }

                @Override
                public void onFailure(Call<List<Lasteps>> call, Throwable t) {
                    AppHelper.hideDialog();
                    // Guarded like onResponse, since the fragment may already be detached.
                    try {
                        AppHelper.setPlace(0, getActivity());
                        AppHelper.frag_replace(getActivity(), new reTryView());
                    } catch (Exception ignored) {
                    }
                }
            });
        }

        /**
         * Binds the response list directly to a LastepsAdapter. Nothing is stored in Realm on this
         * path.
         */
        public void setRealmAdapter(List<Lasteps> animelist) {

            adapter = new LastepsAdapter(getActivity(), animelist);
            listView.setAdapter(adapter);

        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Needed so that onCreateOptionsMenu runs and the refresh item in R.menu.main appears.
            setHasOptionsMenu(true);

        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.main, menu);

            super.onCreateOptionsMenu(menu, inflater);

        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            boolean ifselected = false;
            int id = item.getItemId();
            // Only action_refresh is handled. Any other id returns false, so the activity or other
            // fragments may handle it.
            switch (id) {

                case R.id.action_refresh:

                    onRefresh();
                    ifselected = true;

            }
            return ifselected;
        }
    }

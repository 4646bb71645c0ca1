/*
 * Grid counterpart of LastEps_f. It requests the latest-episodes list, shows it through
 * LastepsAdapter_g in a GridView, and falls back to reTryView with place 0 when the request fails
 * or returns no usable list. Both the swipe gesture and the refresh menu item call onRefresh. That
 * method rebuilds the screen by replacing this fragment with a new list or grid instance, chosen
 * by AppHelper.isListViewLook, so the preferred layout is rechecked each time.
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
import android.widget.GridView;

import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.adapters.LastepsAdapter_g;
import com.valdeza.animeslayer.api.ApiClient;
import com.valdeza.animeslayer.api.ApiInterface;
import com.valdeza.animeslayer.data.Lasteps;
import com.valdeza.animeslayer.helpers.AppHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LastEps_f_g extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    public View mView;
    GridView gridView;
    private LastepsAdapter_g adapter;
    public SwipeRefreshLayout mSwipeRefreshLayout;

    public LastEps_f_g() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews runs before getLastEps so gridView already exists when the asynchronous
        // response arrives.
        mView = inflater.inflate(R.layout.fragment_last_eps_f_g, container, false);
        initViews();
        getLastEps();
        return mView;
    }
    private void initViews() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swiperefresh);
        // The same colour resource is passed four times, so the refresh spinner keeps one colour
        // throughout.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        gridView = (GridView) mView.findViewById(R.id.grid_view);

        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // The new fragment may be the list form if the stored preference changed, so a refresh can
        // also switch layouts.
        if (new AppHelper(getActivity()).isListViewLook())
            AppHelper.frag_replace(getActivity(), new LastEps_f(), R.string.Lastesteps);
        else
            AppHelper.frag_replace(getActivity(), new LastEps_f_g(), R.string.Lastesteps);

}

    public void getLastEps() {

        AppHelper.showDialog(getActivity());
        Log.d("onClick", "onClick");
        ApiInterface Api = ApiClient.getClient(AppHelper.Server2(getActivity()) ? "https://mirror.example/app/" : "https://primary.example/Data/newSystem/").create(ApiInterface.class);
        // Page argument 1 is fixed, so every refresh asks for the same first batch.
        Call<List<Lasteps>> call = Api.GetLasteps(1);// preparing call
        call.enqueue(new Callback<List<Lasteps>>() {
            @Override
            public void onResponse(Call<List<Lasteps>> call, Response<List<Lasteps>> response) {
                AppHelper.hideDialog();
                try {
                    // A null body or an empty list makes get(0) throw, and the catch routes to the
                    // retry view like a failed call.
                    List<Lasteps> jsonResponse = response.body();
                    AppHelper.animekey = jsonResponse.get(0).getAnimekay();
                    setRealmAdapter(jsonResponse);
                    Log.d("onResponse", "onResponse");
                } catch (Exception ex) {

                    try {
                        AppHelper.setPlace(0, getActivity());
                        // The inner try drops any exception raised while switching screens, so
                        // nothing escapes the callback.
                        AppHelper.frag_replace(getActivity(), new reTryView());
                    } catch (Exception ignored) {

                    }

                }

            }

            @Override
            public void onFailure(Call<List<Lasteps>> call, Throwable t) {
                AppHelper.hideDialog();
                // Wrapped in a try like onResponse, since the fragment may already be detached.
                try {
                    AppHelper.setPlace(0, getActivity());
                    AppHelper.frag_replace(getActivity(), new reTryView());
                } catch (Exception ignored) {
                }
            }
        });
    }

    public void setRealmAdapter(List<Lasteps> animelist) {

        // A new adapter is made from each response, and the list is bound without passing through
        // Realm.
        adapter = new LastepsAdapter_g(getActivity(), animelist);
        gridView.setAdapter(adapter);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment would not receive onCreateOptionsMenu, and the refresh
        // item would not show.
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
        // action_refresh is the only id handled. All other ids return false and are passed on.
        switch (id) {

            case R.id.action_refresh:

                onRefresh();
                ifselected = true;

        }
        return ifselected;
    }
}

/*
 * Shows an anime catalogue in a grid whose source depends on the int argument "fu". Values below
 * 10 fetch the list from the server, store it through RealmController into the Realm opened for
 * that fu, then query it back. Values of 10 or more read that Realm directly. The options menu
 * adds search, sort, season and genre filters, and each one rebinds the grid with a new
 * AnimelistAdapter over filtered RealmResults. Before sort, season or genre filtering, the full
 * list is kept in savedList so the retry item can bring it back.
 */
package com.valdeza.animeslayer.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.adapters.AnimelistAdapter;
import com.valdeza.animeslayer.api.ApiClient;
import com.valdeza.animeslayer.api.ApiInterface;
import com.valdeza.animeslayer.data.Animelist;
import com.valdeza.animeslayer.data.RealmController;
import com.valdeza.animeslayer.helpers.AppHelper;
import com.valdeza.animeslayer.interfaces.seasonInterface;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Animelist_f_g extends Fragment implements SearchView.OnQueryTextListener, View.OnClickListener {
    Call<List<Animelist>> call;
    public View mView;
    AnimelistAdapter adapter;
    /**
     * Unfiltered results for the current fu. It is set once data is loaded, and onClick and
     * savedList both fall back to it.
     */
    RealmResults<Animelist> animelist;
    MenuItem retryItem;
    GridView gridView;
    /**
     * Copy of animelist taken just before a sort, season or genre filter runs; the retry menu item
     * rebinds the grid to it.
     */
    RealmResults<Animelist> savedList;
    TextView textView;
    ImageView imageView;
    Button button;
    private Realm realm;
    /**
     * Genre indices chosen last time, handed back to the dialog so it opens pre-checked. Search
     * and onClick reset it to empty.
     */
    Integer[] selectedIndices = {};

    public Animelist_f_g() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before getAnimeList, because both the network callback and the Realm
        // path write into gridView.
        mView = inflater.inflate(R.layout.fragment_animelist_f_new, container, false);
        initViews();
        getAnimeList();
        return mView;
    }

    private void initViews() {

        gridView = (GridView) mView.findViewById(R.id.grid_view);
        imageView = (ImageView) mView.findViewById(R.id.imageView2);
        textView = (TextView) mView.findViewById(R.id.textView4);
        button = (Button) mView.findViewById(R.id.button);
        button.setOnClickListener(this);

    }

    public void getAnimeList() {
        // Reads the int "fu" from the fragment arguments. Bundle.getInt returns 0 for a missing
        // key, which would take the network path below.
        int fu = this.getArguments().getInt("fu");
        // Each fu gets its own Realm from RealmController. It is kept in a field so that search
        // and the filters query the same store later.
        realm = new RealmController().getRealm(getActivity(), fu);
        if (fu < 10) {
            AppHelper.showDialog(getActivity());
            // AppHelper.Server2 picks which of the two base URLs the Retrofit client is built on.
            ApiInterface Api = ApiClient.getClient(AppHelper.Server2(getActivity()) ? "https://mirror.example/app/" : "https://primary.example/Data/newSystem/").create(ApiInterface.class);
            call = Api.GetAnimelist(fu);
            call.enqueue(new Callback<List<Animelist>>() {
                @Override
                public void onResponse(Call<List<Animelist>> call, Response<List<Animelist>> response) {
                    AppHelper.hideDialog();
                    try {
                        // A null body or an empty list makes the get(0) below throw. The catch
                        // then sends the user to the retry view, as a network failure would.
                        List<Animelist> jsonResponse = response.body();
                        AppHelper.animekey = jsonResponse.get(0).getAnimekay();
                        Log.d("alist", String.valueOf(jsonResponse.size()));
                        // The response is written into Realm and then read back, so the grid is
                        // bound to Realm results, not to the raw list. fu 8 alone uses the by-date
                        // query.
                        new RealmController().Add_Animelist(jsonResponse, realm);
                        if (fu == 8) {
                            animelist = new RealmController().getAnimelist_byDate(realm, getActivity());
                        } else {
                            animelist = new RealmController().getAnimelist(realm, getActivity());
                        }
                        adapter = new AnimelistAdapter(getActivity(), animelist);
                        gridView.setAdapter(adapter);
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                        // Kept in its own try so that an exception while switching to the retry
                        // screen is swallowed and does not escape the callback.
                        try {
                            AppHelper.setPlace(fu, getActivity());
                            AppHelper.frag_replace(getActivity(), new reTryView());
                        } catch (Exception ignored) {
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<Animelist>> call, Throwable t) {
                    AppHelper.hideDialog();
                    try {
                        // setPlace is given the same fu before reTryView replaces this fragment.
                        AppHelper.setPlace(fu, getActivity());
                        AppHelper.frag_replace(getActivity(), new reTryView());
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }
                }
            });
        } else if (fu > 9) {
            setRealmAdapter(fu);
        }
    }

    @Override
    public void onClick(View view) {
        // Clears the remembered genre selection and shows the unfiltered animelist again, undoing
        // any search or filter.
        selectedIndices = new Integer[]{};
        adapter = new AnimelistAdapter(getActivity(), animelist);
        gridView.setAdapter(adapter);

    }

    /**
     * Receives filtered results from AppHelper.sort and AppHelper.getSeason and shows them. It
     * relies on onCreateOptionsMenu having already set retryItem, which it reveals so the user can
     * go back to savedList.
     */
    public class CallbackSeason implements seasonInterface {

        @Override
        public void onResponse(RealmResults<Animelist> anime) {
            adapter = new AnimelistAdapter(getActivity(), anime);
            gridView.setAdapter(adapter);
            retryItem.setVisible(true);

        }

        @Override
        public void onFailure() {

        }
    }

    public void setRealmAdapter(int type) {

        // getAnimeList calls this only with fu > 9, so the by-date reload always runs there. Any
        // smaller type just rebinds whatever animelist already holds.
        if (type >= 10) {
            animelist = new RealmController().getAnimelist_byDate(realm, getActivity());
        }
        adapter = new AnimelistAdapter(getActivity(), animelist);
        gridView.setAdapter(adapter);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment is never asked for onCreateOptionsMenu, so no search or
        // filter items appear.
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.animelist, menu);
        final MenuItem genreItem = menu.findItem(R.id.chooseGener);
        final MenuItem sortItem = menu.findItem(R.id.sort);
        final MenuItem seasonItem = menu.findItem(R.id.sesson);
        retryItem = menu.findItem(R.id.retry);


        int fu = this.getArguments().getInt("fu");
        // fu 2 shows genre, sort and season. fu 3 shows genre and sort. Every other fu hides all
        // three. retryItem keeps the visibility set in the menu resource.
        if (fu == 2 || fu == 3) {
            genreItem.setVisible(true);
            sortItem.setVisible(true);
            if (fu == 2)
                seasonItem.setVisible(true);
            else {
                seasonItem.setVisible(false);
            }
        } else {
            genreItem.setVisible(false);
            sortItem.setVisible(false);
            seasonItem.setVisible(false);
        }

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));


        // The fragment itself handles query changes, so typing filters the grid directly.
        searchView.setOnQueryTextListener(this);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {

        // Any id not handled falls through the default break and returns false, which leaves it to
        // other handlers.
        switch (menuItem.getItemId()) {
            case R.id.retry:
                retryItem.setVisible(false);
                // Restores the list saved before a sort, season or genre filter.
                adapter = new AnimelistAdapter(getActivity(), savedList);
                gridView.setAdapter(adapter);
                return true;
            default:
                break;
            case R.id.sort:
                // Saves the full list, not the list currently on screen, so retry always restores
                // the unfiltered data.
                savedList = animelist;
                AppHelper helper = new AppHelper(new CallbackSeason());
                helper.sort(getActivity(), realm);
                return true;
            case R.id.sesson:
                savedList = animelist;
                AppHelper helper2 = new AppHelper(new CallbackSeason());
                helper2.getSeason(getActivity(), realm);

                return true;
            case R.id.chooseGener:

                savedList = animelist;
                // A new list is built each time the genre item is opened. onSelection fills it
                // with each selected title after it passes through AppHelper.changLang, and the
                // result is passed to Search_Animelist_gener.
                final ArrayList<String> genres = new ArrayList<>();
                MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                        .items(R.array.titles)
                        .itemsCallbackMultiChoice(null, new MaterialDialog.ListCallbackMultiChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog materialDialog, Integer[] which, CharSequence[] text) {
                                // Stored so that the next opening of the dialog pre-checks the
                                // same genres through setSelectedIndices below.
                                selectedIndices = which;
                                for (int i = 0; i < which.length; i++) {
                                    genres.add(AppHelper.changLang(text[i].toString(), getActivity()));
                                }
                                RealmResults<Animelist> animelistAfterFiltering = new RealmController().Search_Animelist_gener(genres, realm);
                                adapter = new AnimelistAdapter(getActivity(), animelistAfterFiltering);
                                gridView.setAdapter(adapter);
                                retryItem.setVisible(true);
                                return true;
                            }
                        })
                        .positiveText(R.string.ok)
                        .build();

                materialDialog.setSelectedIndices(selectedIndices);
                materialDialog.show();


                return true;
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default behaviour. Filtering already
        // happens on every change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every keystroke runs a fresh Realm search and clears any genre selection. The results
        // therefore replace, and do not narrow, a genre filter.
        selectedIndices = new Integer[]{};
        Log.d("newText", newText);
        RealmResults<Animelist> results = new RealmController().Search_Animelist(newText, realm, getActivity());
        adapter = new AnimelistAdapter(getActivity(), results);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();

        try {
            // Refreshes only an adapter that exists and has rows. Any exception is swallowed so
            // that resuming cannot fail here.
            if (adapter != null && adapter.getCount() > 0)
                adapter.notifyDataSetChanged();
        } catch (Exception ignored) {
            ignored.fillInStackTrace();
        }
    }

}

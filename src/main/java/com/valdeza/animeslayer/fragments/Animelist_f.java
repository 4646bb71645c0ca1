/*
 * Shows a ListView of Animelist rows for the tab number passed in the fragment arguments under
 * "fu", reading the rows from Realm through RealmController. Tabs below 10 first download the list
 * with Retrofit, store it in the tab's Realm and then query it back; higher tabs only query Realm
 * by date and set up a per-tab empty view. The options menu, the search box and the button swap
 * the ListView's adapter between animeList, filtered Realm results and backupList, sharing the
 * realm, adapter, selectedGenres and retryItem fields. getAnimeList in onCreateView assigns realm,
 * which every menu and search handler reads.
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
import android.widget.ImageView;
import android.widget.ListView;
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

public class Animelist_f extends Fragment implements SearchView.OnQueryTextListener,View.OnClickListener {


    ListView animeListView;
    AnimelistAdapter adapter;
    /**
     * animeList is the tab's full list that onClick falls back to. backupList is copied from it
     * whenever a genre, sort or season filter starts, so the retry item can restore it.
     */
    RealmResults<Animelist> animeList,backupList;
    Call<List<Animelist>> animeListCall;
    ImageView iconView;
    TextView emptyText;
    Button button;
    MenuItem retryItem;
    private Realm realm ;
    public View mView;
    /**
     * Holds the indices checked in the genre dialog; an empty array means nothing is pre-checked,
     * and both search and the button reset it to empty.
     */
    Integer[] selectedGenres ={};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_animelist_f, container, false);
        // initViews must run first, since getAnimeList and setRealmAdapter write to animeListView,
        // iconView and emptyText.
        initViews();
        getAnimeList();


        return mView;
    }

    private void initViews(){

        animeListView=(ListView)mView.findViewById(R.id.animelistview);
        iconView=(ImageView)mView.findViewById(R.id.imageView2);
        emptyText=(TextView)mView.findViewById(R.id.textView4);
        button=(Button)mView.findViewById(R.id.button);
        button.setOnClickListener(this);

    }


    public void getAnimeList(){
        // Bundle.getInt returns 0 when "fu" is absent, and 0 falls into the network branch as tab
        // 0.
        int tabid = this.getArguments().getInt("fu");
        // The Realm is chosen per tab and kept in a field, because the response callback,
        // setRealmAdapter, the menu handlers and search all query it.
        realm=new RealmController().getRealm(getActivity(),tabid);
        if(tabid<10) {
           AppHelper.showDialog(getActivity());
            // AppHelper.Server2 chooses which of the two base URLs the list is fetched from.
            animeListCall = ApiClient.getClient(AppHelper.Server2(getActivity()) ? "https://reslayer.com/app/" : "https://animeslayer.com/Data/newSystem/")
                    .create(ApiInterface.class).GetAnimelist(tabid);

            animeListCall.enqueue(new Callback<List<Animelist>>() {
                @Override
                public void onResponse(Call<List<Animelist>> call, Response<List<Animelist>> response) {
                // The progress dialog is hidden before any parsing, so a failure below never
                // leaves it on screen.
                AppHelper.hideDialog();
                    try {

                        // Retrofit gives a null body for non-success HTTP responses; items.size()
                        // then throws, and the catch sends the user to the retry screen, just as
                        // it does for any Realm error.
                        java.util.List<Animelist> items = response.body();
                        Log.d("alist", String.valueOf(items.size()));
                      new RealmController().Add_Animelist(items, realm);
                       // Tab 8 is read back with getAnimelist_byDate; every other network tab uses
                       // getAnimelist.
                       if(tabid == 8){
                            animeList = new RealmController().getAnimelist_byDate(realm, getActivity());
                        }else{
                            animeList = new RealmController().getAnimelist(realm, getActivity());
                        }
                        adapter = new AnimelistAdapter(getActivity(), animeList);
                        animeListView.setAdapter(adapter);

                    } catch (Exception ex) {
                        // fillInStackTrace only resets the trace and prints nothing, so the error
                        // stays silent apart from the retry screen.
                        ex.fillInStackTrace();
                        try {
                            // The tab id is passed to AppHelper.setPlace before this fragment is
                            // replaced by reTryView; any exception from either call is ignored.
                            AppHelper.setPlace(tabid,getActivity());
                            AppHelper.frag_replace(getActivity(),new reTryView());
                        } catch (Exception ex1) {

                        }

                    }
                }

                @Override
                public void onFailure(Call<List<Animelist>> call, Throwable t) {
                    AppHelper.hideDialog();
                    try {
                        AppHelper.setPlace(tabid,getActivity());
                        AppHelper.frag_replace(getActivity(),new reTryView());
                    } catch (Exception ex) {
                        ex.fillInStackTrace();

                    }
                }
            });
        }else if(tabid>9){
            setRealmAdapter(tabid);
        }


    }

    @Override
    public void onClick(View view) {
        // Clears the genre selection and shows the unfiltered animeList again; retryItem's
        // visibility is left as it is.
        selectedGenres=new Integer[0];
        adapter = new AnimelistAdapter(getActivity(), animeList);
        animeListView.setAdapter(adapter);
    }

    public void setRealmAdapter(int tabid){
        // Clears any earlier empty view first, so a non-empty result never shows it; the tab's
        // empty view is attached only when the query returns zero rows.
        animeListView.setEmptyView(null);
        if (tabid>9){
        animeList= new RealmController().getAnimelist_byDate(realm,getActivity());}
        adapter = new AnimelistAdapter(getActivity(), animeList);
        animeListView.setAdapter(adapter);
        if(tabid>9 && animeList.size()==0){
            animeListView.setEmptyView(mView.findViewById(R.id.emptyv));
        }
        // Tabs 10 to 12 each get their own icon and message. Tab 13 hides the icon with INVISIBLE,
        // which keeps its space, and any other tab keeps the layout's defaults.
        switch (tabid){
            case 10:
                iconView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.add_fav));
                emptyText.setText(getActivity().getResources().getString(R.string.fav_empy));
                break;
            case 11:
                iconView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.add_wch));
                emptyText.setText(getActivity().getResources().getString(R.string.wch_empy));
                break;
            case 12:
                iconView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.add_wi));
                emptyText.setText(getActivity().getResources().getString(R.string.wi_empy));
                break;

            case 13:
                iconView.setVisibility(View.INVISIBLE);
                emptyText.setText(getActivity().getResources().getString(R.string.his_empy));
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.animelist, menu);
        MenuItem genreItem = menu.findItem(R.id.chooseGener);
        MenuItem sortItem = menu.findItem(R.id.sort);
        MenuItem seasonItem = menu.findItem(R.id.sesson);
        // Kept in a field because onOptionsItemSelected and CallbackSeason show or hide it after
        // the menu is built.
        retryItem = menu.findItem(R.id.retry);
        int tabid = this.getArguments().getInt("fu");
        // Genre and sort are offered only on tabs 2 and 3, and season only on tab 2; for example,
        // tab 3 shows genre and sort but hides season.
        if (tabid == 2||tabid == 3) {
            genreItem.setVisible(true);
            sortItem.setVisible(true);
            if (tabid == 2) {
                seasonItem.setVisible(true);
            }else{
                seasonItem.setVisible(false);
            }

        }else{
            genreItem.setVisible(false);
            sortItem.setVisible(false);
            seasonItem.setVisible(false);
        }
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(this);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.chooseGener: {
                // Saved before filtering so the retry item can bring back the full list.
                backupList=animeList;
                // A new list is made for each dialog and captured by the callback. which and text
                // share indices, so picking items 0 and 2 gives which=[0,2] and two converted
                // labels in genres for one Search_Animelist_gener query.
                final ArrayList<String> genres = new ArrayList<String>();
                MaterialDialog genreDialog = new MaterialDialog.Builder(getActivity())
                        .items(R.array.titles)
                        .itemsCallbackMultiChoice(null, new MaterialDialog.ListCallbackMultiChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, Integer[] which, final CharSequence[] text) {
                                selectedGenres = which;
                                for(int i=0;i<which.length;i++){
                                    // Labels are passed through AppHelper.changLang before the Realm genre
                                    // search.
                                    genres.add( AppHelper.changLang(text[i].toString(),getActivity()));
                                }
                                RealmResults<Animelist> genreList = new RealmController().Search_Animelist_gener(genres,realm);
                                adapter=new AnimelistAdapter(getActivity(),genreList);
                                animeListView.setAdapter(adapter);
                                // The genre empty view appears when no row matches the selected
                                // genres.
                                animeListView.setEmptyView(mView.findViewById(R.id.emptygener));
                                retryItem.setVisible(true);
                                return true; // allow selection
                            }
                        })
                        .positiveText(R.string.ok)
                        .build();
                // Pre-checks the last selection, so reopening the dialog shows what is filtered
                // now.
                genreDialog.setSelectedIndices(selectedGenres);
                genreDialog.show();

                break;
            }
            case R.id.sort:
                // The result comes back through CallbackSeason, which swaps the adapter.
                backupList=animeList;
                new AppHelper(new CallbackSeason()).sort(getActivity(),realm);

                break;
            case R.id.sesson:
                backupList=animeList;
                new AppHelper(new CallbackSeason()).getSeason(getActivity(),realm);

                break;
            case R.id.retry:
               retryItem.setVisible(false);
                // Restores backupList, the list saved when the last filter started, and hides the
                // retry item until another filter runs.
                adapter=new AnimelistAdapter(getActivity(),backupList);
                animeListView.setAdapter(adapter);
                break;

            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Returning false lets the SearchView perform its default submit action; the filtering
        // itself happens in onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Runs on every text change: it resets the genre selection and shows a fresh Realm search
        // result over this tab's realm, leaving backupList and retryItem untouched.
        selectedGenres=new Integer[0];
        Log.d("newText",newText);
        RealmResults<Animelist> items = new RealmController().Search_Animelist(newText, realm,getActivity());
        adapter = new AnimelistAdapter(getActivity(), items);
        animeListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        // Returning true tells the SearchView that the change has been handled.
        return true;
    }

    /**
     * Shows season or sorted results from AppHelper and turns on the retry item so the user can go back to
     * backupList.
     */
    public class CallbackSeason  implements seasonInterface {
        @Override
        public void onResponse(RealmResults<Animelist> seasonLists) {

            adapter=new AnimelistAdapter(getActivity(),seasonLists);
            animeListView.setAdapter(adapter);
            retryItem.setVisible(true);
        }

        /**
         * A failure leaves the current adapter and the retry item unchanged.
         */
        @Override
        public void onFailure() {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // adapter stays null until the network response or setRealmAdapter creates one; an
            // empty adapter is not refreshed, and any exception here is swallowed.
            if (adapter != null) {
                if (adapter.getCount()>0) {
                    adapter.notifyDataSetChanged();

                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }
}

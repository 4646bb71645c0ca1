/*
 * Shows the episode list for one anime, fetched from a remote API using the list id and title
 * passed in the intent. loadEpisodes sends a Volley GET whose body is decoded by DesHelper into a
 * JSON array; each object fills parallel link lists (urls, urls2, backupUrls), the row labels
 * shown by EpisodeAdapter, shared AppHelper fields and Realm records. Tapping a row runs
 * ServerLoader, which takes the entries at the same position from each link list, resolves
 * matching ids through a second request on a background thread, and opens Servers with the
 * gathered links. Sorting reverses the labels and every link list together so positions stay
 * aligned, and watched state lives in the "AnimeSAShardPref" preferences under the row label plus
 * ".an".
 */
package com.lorroren.animeslayer.activites;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorroren.animeslayer.AnimeUtils;
import com.lorroren.animeslayer.helpers.DesHelper;
import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.activites.Recommendations;
import com.valdeza.animeslayer.activites.Servers;
import com.valdeza.animeslayer.app.App;
import com.valdeza.animeslayer.data.Animelist;
import com.valdeza.animeslayer.data.RealmController;
import com.valdeza.animeslayer.fragments.CommentsFragment;
import com.valdeza.animeslayer.fragments.Related;
import com.valdeza.animeslayer.helpers.AppHelper;

import io.realm.Realm;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The response listener writes to starItem and sortItem, which are assigned in
 * onCreateOptionsMenu, so the code relies on the options menu existing before the episode response
 * arrives.
 */
public class Eps extends AppCompatActivity {

    /**
     * Replaced by a new EpisodeAdapter after each load and each sort, because the adapter keeps
     * its own copy of the labels.
     */
    ArrayAdapter<String> adapter;
    ListView listView;

    /**
     * Labels shown in the list; after a load, label i belongs to urls entry i, and sorting
     * reverses both together to keep that pairing.
     */
    ArrayList<String> episodeTitles = new ArrayList<String>();
    /**
     * Main link entries in "link@suffix" form, indexed by selectedPosition when a row is tapped.
     */
    ArrayList<String> urls = new ArrayList<String>();
    /**
     * Second-source entries, padded with "empty" up to the length of urls so the same row index is
     * valid in both lists.
     */
    ArrayList<String> urls2 = new ArrayList<String>();
    /**
     * Raw third-source entries; fillBackup copies them into backupUrls, which is the list that
     * sorting and ServerLoader use.
     */
    ArrayList<String> backupSourceUrls = new ArrayList<String>();
    /**
     * Entries parsed into labels; each "@"-separated part count decides how the label and the
     * episode counter are built.
     */
    ArrayList<String> episodeEntries = new ArrayList<String>();
    ArrayList<String> episodeEntries2 = new ArrayList<String>();
    ArrayList<String> episodeEntries3 = new ArrayList<String>();

    /**
     * Backup links indexed by row position, reversed with the other link lists and read by
     * ServerLoader and openServers.
     */
    ArrayList<String> backupUrls = new ArrayList<String>();

    ArrayList<String> tempList = new ArrayList<String>();

    /**
     * Filler episode labels in the same "title :: N" form as the row labels; a row shows its
     * filler badge only on an exact match.
     */
    ArrayList<String> fillerLabels = new ArrayList<>();

    SharedPreferences prefs;

    /**
     * Both hold the tapped row position: selectedPosition indexes the link lists, clickedIndex
     * picks the label that markWatched records.
     */
    int selectedPosition;
    int clickedIndex;
    /**
     * First visible row, saved in onPause and restored in onResume and after a context menu
     * closes.
     */
    int savedScroll = 0;
    /**
     * 0 or 1; sortDescending sets 1 and sortAscending sets 0, and the sort menu item calls
     * whichever one the current value selects.
     */
    int sortOrder = 0;
    String title = "";
    MenuItem starItem;
    MenuItem sortItem;
    ArrayList<String> allTitles = new ArrayList<String>();
    /**
     * List id from the intent; it is the id query parameter of the episode request and the key of
     * the Realm records.
     */
    String listId = "";
    String accountId = "0";
    FragmentManager fragmentManager = getSupportFragmentManager();
    Toolbar toolbar;
    ImageButton storyButton, commentsButton, relatedButton, recommendButton;
    /**
     * Both stay 0 until a response is parsed; the related and recommendations buttons show a
     * connection error while animeId is 0.
     */
    int relatedId = 0;
    int animeId = 0;
    Button errorButton;
    View emptyView;
    int autoSortFlag = 0;
    /**
     * Set once any object has a non-empty "eps3" array; it allows openServers to fall back to
     * backupUrls.
     */
    boolean hasBackup = false;
    View selectedView;
    /**
     * Value of the optional "fu" field; 1 or 2 makes labels numbered even when there is only one
     * entry.
     */
    int fuFlag;
    /**
     * Built from the response object that has a "fu" field; used by the story button and saved by
     * the star menu item.
     */
    Animelist animelist;

    static {
        // Loads the native library that implements find.
        System.loadLibrary("native-lib");
    }


    private static native String find(Context context, String s);




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eps);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Locks the screen to the orientation it had at creation; onStop and onDestroy set it back
        // to unspecified.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        toolbar = (Toolbar) findViewById(R.id.toolbaritm);

        storyButton = (ImageButton) toolbar.findViewById(R.id.a1);
        commentsButton = (ImageButton) toolbar.findViewById(R.id.a2);
        relatedButton = (ImageButton) toolbar.findViewById(R.id.a3);
        recommendButton = (ImageButton) toolbar.findViewById(R.id.a4);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        accountId = prefs.getString("account", "0");

        listView = (ListView) findViewById(R.id.mylistView1);
        errorButton = (Button) findViewById(R.id.buttonerrorShow);
        emptyView = findViewById(R.id.imageempty);
        emptyView.setVisibility(View.INVISIBLE);

        Intent i = getIntent();
        listId = i.getStringExtra("id");
        title = i.getStringExtra("title");
        setTitle(title);
        listView.setClickable(true);


        // Taps are ignored while offline; the position is stored before openEpisode because
        // ServerLoader reads selectedPosition, not its argument.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                selectedView = view;
                if (AppHelper.isNetworkAvailable(Eps.this)) {
                    view.setSelected(true);
                    openEpisode(position);
                }

            }
        });


        // Shows a network notice while offline; otherwise hands the parsed animelist to
        // AppHelper.getStory.
        storyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppHelper.isNetworkAvailable(Eps.this)) {
                    AppHelper.show_net_need(Eps.this);
                } else {

                    AppHelper.getStory(Eps.this, animelist);


                }

            }
        });


        commentsButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                if (!AppHelper.isNetworkAvailable(Eps.this)) {
                    AppHelper.show_net_need(Eps.this);
                } else {

                    // Clears the news flag on AppHelper before opening the comments sheet, which
                    // receives the activity title as its "title" argument.
                    AppHelper.isFromNews = false;
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getTitle().toString());
                    CommentsFragment fragment = new CommentsFragment();
                    fragment.setArguments(bundle);
                    fragment.show(fragmentManager, "CommentsFragment");
                }

            }
        });
        // animeId 0 means no response has been parsed, so a connection error is shown; relatedId 0
        // means the anime has no related entries, and a fixed message is shown instead of the
        // sheet.
        relatedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Related bottomSheet = new Related();
                bottomSheet.currentid = String.valueOf(animeId);
                bottomSheet.raltedid = String.valueOf(relatedId);
                if (animeId == 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.errroinconn), Toast.LENGTH_LONG).show();
                } else if (!String.valueOf(relatedId).equals("0"))
                    bottomSheet.show(fragmentManager, "Related");
                else
                    Toast.makeText(getApplicationContext(), "لا يوجد انميات مرتبطه", Toast.LENGTH_LONG).show();
            }
        });

        // Opens Recommendations with the parsed anime id as the "aniId" string extra, or shows a
        // connection error before any response.
        recommendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (animeId == 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.errroinconn), Toast.LENGTH_LONG).show();
                } else {
                    Intent i = new Intent(Eps.this, Recommendations.class);
                    i.putExtra("aniId",String.valueOf(animeId));
                    startActivity(i);
                }
            }
        });

        // This must run before loadEpisodes, because the request headers read AppHelper.animesc.
        AppHelper.animesc = AnimeUtils.animeSec(AppHelper.animekey,"UyHkI7++caWeCbixK1oOXiG4EA8=");

        loadEpisodes();
    }

    /**
     * Shows the progress dialog, clears the displayed lists and queues the episode request; Volley
     * calls the listeners on the main thread, and the error button calls back here to retry.
     */
    void loadEpisodes() {

        AppHelper.showDialog(this);

        // The error button stays hidden until this request fails or its response cannot be parsed.
        errorButton.setVisibility(View.INVISIBLE);
        // Only the displayed lists are cleared. urls, urls2, backupSourceUrls and the entry lists keep
        // growing on each retry, so they are not re-cleared before re-parsing.
        episodeTitles.clear();
        tempList.clear();
        fillerLabels.clear();

        if (AppHelper.Server2(this)) {
        }

        StringRequest stringrequest = new StringRequest(Request.Method.GET, "https://media-api.example/Data/newSystem/EpsApiapi7.php?id=" + listId + "&v=2", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.d("url", "https://media-api.example/Data/newSystem/EpsApiapi7.php?id=" + listId);
                Log.d("response", response);
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(Eps.this);
                // With no saved value the default is the current sortOrder, 0 on a fresh screen,
                // so the first load ends sorted descending.
                int storedOrder = sharedPref.getInt("so", sortOrder);

                try {

                    DesHelper desHelper = new DesHelper();
                    // The body is decoded by DesHelper before JSON parsing; a decode or parse
                    // failure reaches the outer catch, which shows the error button.
                    String decoded = new String(desHelper.des(response));


                    JSONArray jsonarray = new JSONArray(decoded);
                    Log.d("ds", decoded);

                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonObject = jsonarray.getJSONObject(i);

                        // For each object, Realm store 10 is checked for listId to pick the filled
                        // or outline star icon; starItem must already be set here.
                        Realm realm = new RealmController().getRealm(Eps.this,10);
                        boolean isSaved = new RealmController().getAnime_Anime_by_id(listId, realm);
                        if (isSaved == Boolean.valueOf(true))
                        {
                            starItem.setIcon(R.drawable.ic_star_white_24dp);

                        } else {
                            starItem.setIcon(R.drawable.ic_star_outline_white_24dp);

                        }

                        // "eps" is required: a missing field throws to the outer catch and aborts
                        // the whole parse.
                        JSONArray eps = new JSONArray(jsonObject.getString("eps"));
                        Log.d("epArry", eps.toString());
                        for (int j = 0; j < eps.length(); j++) {
                            // Each entry feeds both the label builder and the link list, so labels
                            // and urls start out with the same positions.
                            episodeEntries.add((String) eps.get(j));
                            urls.add((String) eps.get(j));
                        }

                        // "eps2" is optional; a missing or malformed array is caught here and
                        // leaves urls2 without padding.
                        try {
                            JSONArray eps2 = new JSONArray(jsonObject.getString("eps2"));
                            Log.d("epArry2", eps2.toString());
                            for (int j = 0; j < eps2.length(); j++) {

                                episodeEntries2.add((String) eps2.get(j));

                                urls2.add((String) eps2.get(j));
                            }

                            // Example: 12 entries in urls and 10 in urls2 add two "empty" entries,
                            // so urls2.get(11) is valid; ServerLoader skips "empty" entries.
                            if (urls.size() > urls2.size()) {
                                int diff = urls.size() - urls2.size();
                                for (int p = 0; p < diff; p++) {
                                    urls2.add("empty");
                                }
                            }

                        } catch (Exception e) {
                            e.fillInStackTrace();
                        }


                        // "eps3" is optional; a non-empty array marks the anime as having backups
                        // and refreshes backupUrls.
                        try {
                            JSONArray eps3 = new JSONArray(jsonObject.getString("eps3"));
                            Log.d("epArry3", eps3.toString());
                            for (int j = 0; j < eps3.length(); j++) {

                                episodeEntries3.add((String) eps3.get(j));

                                backupSourceUrls.add((String) eps3.get(j));
                            }
                            if (eps3.length() > 0) {
                                hasBackup = true;
                                fillBackup(backupSourceUrls);
                            }

                        } catch (Exception e) {
                            e.fillInStackTrace();
                        }


                        // These fields are read with getInt and are required; a missing one throws
                        // to the outer catch.
                        relatedId = jsonObject.getInt("RelatedID");
                        AppHelper.arespond = jsonObject.getInt("arespond");
                        animeId = jsonObject.getInt("ID");

                        AppHelper.animeid= String.valueOf(animeId);

                        AppHelper.mDriveCache = jsonObject.getInt("mDriveCache");
                        AppHelper.MenvS = jsonObject.getInt("MenvS");

                        // The field is comma separated; for title "X" and filler "3, 7" this adds
                        // "X :: 3" and "X :: 7", matching only plain numbered labels.
                        String filler = jsonObject.getString("filler");
                        String[] fillers = filler.split(",");
                        for (int j = 0; j < fillers.length; j++) {

                            fillerLabels.add(title + " :: " + fillers[j].replace(" ", ""));
                        }

                        // "fu" is optional; when present, the Realm store 13 record for listId is
                        // replaced by removing it and saving the newly built animelist. When
                        // missing, getInt throws before animelist is built, so the field keeps its
                        // earlier value.
                        try {
                            fuFlag = jsonObject.getInt("fu");
                            //check if objrect exists && remove it
                            Realm realmFu = new RealmController().getRealm(Eps.this,13);

                            Animelist animelist = AppHelper.getAnimelist_FromObject(jsonObject);
                            Eps.this.animelist = animelist;
                            new RealmController().remove_byID(realmFu, listId);

                            new RealmController().Save_to(animelist, realmFu);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    try {
                        // Labels count episodes from 1 and each extra "@" part advances the
                        // counter: entries "u1", "u2@3", "u4@5@6", "u7" give "T :: 1", "T :: 2-3",
                        // "T :: 4-5-6" and "T :: 7". Four parts use the fourth part as the label
                        // text, and other part counts add no label.
                        if (fuFlag == 1 || fuFlag == 2) {

                            int epsnum = 0;
                            for (int t = 0; t < episodeEntries.size(); t++) {
                                epsnum++;


                                String entry = episodeEntries.get(t);
                                String[] parts = entry.split("@");
                                try {
                                    if (parts.length == 1) {
                                        String Name = title + " :: " + String.valueOf(epsnum);
                                        episodeTitles.add(Name);
                                    } else if (parts.length == 2) {

                                        String Name = title + " :: " + String.valueOf(epsnum) + "-" + parts[1];
                                        episodeTitles.add(Name);
                                        epsnum++;
                                    } else if (parts.length == 3) {
                                        String Name = title + " :: " + String.valueOf(epsnum) + "-" + parts[1] + "-" + parts[2];
                                        episodeTitles.add(Name);
                                        epsnum++;
                                        epsnum++;
                                    } else if (parts.length == 4 ) {
                                        String Name =   title + " :: " + parts[3];
                                        episodeTitles.add(Name);
                                    }
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }


                            }

                        }
                        else {
                            // Without "fu" 1 or 2, the same numbering applies only when there are
                            // at least two entries.
                            if ( episodeEntries.size() > 1 ) {
                                int epsnum = 0;
                                for (int t = 0; t < episodeEntries.size(); t++) {
                                    epsnum++;


                                    String entry = episodeEntries.get(t);
                                    String[] parts = entry.split("@");
                                    try {
                                        if (parts.length == 1) {
                                            String Name = title + " :: " + String.valueOf(epsnum);
                                            episodeTitles.add(Name);
                                        } else if (parts.length == 2) {

                                            String Name = title + " :: " + String.valueOf(epsnum) + "-" + parts[1];
                                            episodeTitles.add(Name);
                                            epsnum++;
                                        } else if (parts.length == 3) {
                                            String Name = title + " :: " + String.valueOf(epsnum) + "-" + parts[1] + "-" + parts[2];
                                            episodeTitles.add(Name);
                                            epsnum++;
                                            epsnum++;
                                        } else if (parts.length == 4 ) {
                                            String Name =   title + " :: " + parts[3];
                                            episodeTitles.add(Name);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            } else {

                                // A single entry is labelled with the bare title; an empty list
                                // adds nothing.
                                for (int t = 1; t <= episodeEntries.size(); t++) {
                                    String Name = title;

                                    episodeTitles.add(Name);

                                }
                            }

                        }
                        allTitles.addAll(episodeTitles);

                        // The adapter copies the label list, so later changes to episodeTitles
                        // need a new adapter.
                        adapter = new EpisodeAdapter(Eps.this, R.layout.eps_item, episodeTitles, fillerLabels);
                        adapter.notifyDataSetChanged();
                        listView.setAdapter(adapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The sort item is hidden in onCreateOptionsMenu until the list has loaded.
                    sortItem.setVisible(true);
                    // A stored order of 0 (or autoSortFlag 1) reverses the list once after
                    // loading; a stored 1 keeps the order of the response.
                    if (autoSortFlag == 1) {
                        sortDescending();
                    } else if (storedOrder == 0) {

                        try {
                            sortDescending();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // An arespond value of 0 restarts the app from its launch intent with
                    // CLEAR_TOP.
                    if (AppHelper.arespond == 0) {
                        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        startActivity(mStartActivity);

                    }

                } catch (Exception e) {
                    AppHelper.hideDialog();
                    errorButton.setVisibility(View.VISIBLE);
                    e.printStackTrace();

                }

                AppHelper.hideDialog();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure or timeout only hides the dialog and shows the retry button.
                AppHelper.hideDialog();
                errorButton.setVisibility(View.VISIBLE);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();

                // Volley's default header map is an empty immutable map, so it is replaced with a
                // HashMap before any header is added.
                if (headers == null || headers.equals(Collections.emptyMap())) {
                    headers = new HashMap<String, String>();
                }

                // The key header carries the value computed in onCreate. loadEpisodes must run
                // after AppHelper.animesc is set.
                headers.put("key", AppHelper.animesc);
                headers.put("pk", "com.lorroren.animeslayer");

                headers.put("User-agent", "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 4 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.114 Mobile Safari/537.36");
                return headers;
            }
        };
        // 30-second timeout with zero retries, so a single timeout reaches the error listener.
        stringrequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        // Queued on the app-wide request queue held by App.
        App.getInstance().addToRequestQueue(stringrequest);
    }

    /**
     * Replaces backupUrls with the entries of the given list; it is called with backupSourceUrls,
     * which keeps growing across objects and reloads.
     */
    void fillBackup(ArrayList<String> filerList) {
        try {
            backupUrls.clear();
            backupUrls.addAll(filerList);
            Log.d("Backep", String.valueOf(backupUrls.size()));
            if (filerList.size() > backupUrls.size()) {
                int diff = filerList.size() - backupUrls.size();
                for (int p = 0; p < diff; p++) {
                    backupUrls.add("empty");
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    /**
     * Retry handler for the error button; it repeats the full load.
     */
    public void clickerrorShow(View view) {
        loadEpisodes();
    }

    /**
     * Records the tapped link as AppHelper.reportLink, keeps the index for markWatched, and starts
     * ServerLoader, whose lookup runs off the main thread.
     */
    void openEpisode(int index) {
        AppHelper.setAD(true,Eps.this);

        Log.d("Manager().adshow", "true");

        AppHelper.reportLink = urls.get(selectedPosition);

        Log.d("urlsitemPosition", urls.get(selectedPosition));
        clickedIndex = index;
        new ServerLoader().execute();
    }

    /**
     * Returns the id query value: "a?id=42&b=1" passes "id=" and "&" to
     * AppHelper.getBetweenStrings, and "a?id=42" splits to "42". A string without "id=" throws an
     * index error, which doInBackground catches.
     */
    String extractId(String url) {
        if (url.contains("&")) {
            return (AppHelper.getBetweenStrings(url, "id=", "&"));

        } else {
            String[] urls = url.split("id=");
            return urls[1];
        }
    }


    /**
     * Handles Up, sort and star; every case except the default returns true to consume the click.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.sort:
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(Eps.this);
                SharedPreferences.Editor editor = sharedPref.edit();
                // The value saved under "so" is the order before the toggle: saving 1 means the
                // user switched to ascending, so the next load skips the automatic reverse.
                editor.putInt("so", sortOrder).apply();
                if (sortOrder == 0) {
                    sortDescending();

                } else if (sortOrder == 1) {

                    sortAscending();
                }
                return true;
            case R.id.star:


                // The star toggles the Realm store 10 record for listId and its icon; saving uses
                // the animelist parsed from the response.
                Realm realm = new RealmController().getRealm(Eps.this,10);
                //check if objrect exists && remove it
                boolean isSaved = new RealmController().getAnime_Anime_by_id(listId, realm);
                if (isSaved == Boolean.valueOf(true)) {
                    new RealmController().remove_byID(realm, listId);

                    starItem.setIcon(R.drawable.ic_star_outline_white_24dp);


                } else {

                    starItem.setIcon(R.drawable.ic_star_white_24dp);


                    new RealmController().Save_to(animelist, realm);

                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Keeps its own copy of the labels, while fillerNames is the activity's list itself. Every
     * position gets its own view type, so ListView only reuses a row view for the same position.
     */
    static class EpisodeAdapter extends ArrayAdapter {
        Context context;
        private ArrayList<String> fillerNames = new ArrayList<String>();
        private ArrayList<String> labels = new ArrayList<String>();
        SharedPreferences.Editor editor;


        /**
         * Returns the label string, which openServers reads through listView.getItemAtPosition as
         * the title for Servers.
         */
        @Override
        public Object getItem(int position) {

            return getLabel(position);
        }


        public EpisodeAdapter(Context context, int resource, ArrayList<String> labels, ArrayList<String> fillerNames) {
            super(context, resource, labels);

            this.labels.addAll(labels);
            this.fillerNames = fillerNames;
            this.context = context;
        }

        @Override
        public int getCount() {
            return labels.size();
        }

        /**
         * One view type per row lets a recycled view always belong to the same position.
         */
        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        public String getLabel(int position) {
            return labels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one row: the label text, the watched checkbox and color, and a badge for OVA,
         * special, final or filler episodes.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;

            // Watched rows are stored here as "<label>.an" with the value "exist"; markWatched
            // writes the same key.
            final SharedPreferences sharedPreferences = context.getSharedPreferences("AnimeSAShardPref", context.MODE_PRIVATE);


            // The checkbox listener is attached only when a row view is created, and it finds its
            // row through the checkbox tag rather than through a captured position.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.eps_item, null);
                holder = new ViewHolder();
                holder.codeView = (TextView) convertView.findViewById(R.id.code);
                holder.fillerView = (TextView) convertView.findViewById(R.id.filler);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);

                // The editor field is shared by every row and is replaced each time a new row view
                // is created; apply is called after each change.
                editor = sharedPreferences.edit();

                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                        int rowPosition = (Integer) cb.getTag();

                        if (isChecked) {
                            holder.codeView.setTextColor(context.getResources().getColor(R.color.color_watched));
                            editor.putString(labels.get(rowPosition) + ".an", "exist");

                        }
                        else {
                            editor.remove(labels.get(rowPosition) + ".an");
                            holder.codeView.setTextColor(context.getResources().getColor(R.color.black));
                        }
                        editor.apply();

                    }
                });
                convertView.setTag(holder);
                convertView.setTag(R.id.code, holder.codeView);
                convertView.setTag(R.id.filler, holder.fillerView);
                convertView.setTag(R.id.checkBox1, holder.checkBox);


            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            // The tag must be set before setChecked below, because setChecked fires the listener
            // when the state changes and the listener reads this tag.
            holder.checkBox.setTag(position);


            try {
                // Checking the box here also fires the listener, which writes the same key again;
                // unchecking removes the key and turns the text black.
                if (sharedPreferences.getString(labels.get(position) + ".an", null) != null) {

                    holder.codeView.setTextColor(context.getResources().getColor(R.color.color_watched));
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);

                }
            } catch (Exception e) {
                holder.checkBox.setChecked(false);
            }

            holder.codeView.setText(labels.get(position));


            try {
                // Matching is case-insensitive, so ":: OVA", ":: sp" and ":: End" in a label all
                // select their fixed badge text and color.
                if (labels.get(position).toLowerCase().contains(":: ova".toLowerCase())) {


                    holder.fillerView.setText("اوفا");
                    holder.fillerView.setBackgroundColor(context.getResources().getColor(R.color.Indigo));
                    holder.fillerView.setVisibility(View.VISIBLE);
                } else if (labels.get(position).toLowerCase().contains(":: SP".toLowerCase())) {


                    holder.fillerView.setText("خاصة");
                    holder.fillerView.setBackgroundColor(context.getResources().getColor(R.color.green));
                    holder.fillerView.setVisibility(View.VISIBLE);
                } else if (labels.get(position).toLowerCase().contains(":: end".toLowerCase())) {

                    holder.fillerView.setText("الأخيرة");
                    holder.fillerView.setBackgroundColor(context.getResources().getColor(R.color.black));
                    holder.fillerView.setVisibility(View.VISIBLE);
                } else {
                    try {
                        // The badge is shown on the first exact match and the loop stops; each
                        // non-matching name before it hides the badge. An empty filler list leaves
                        // the badge visibility unchanged.
                        if (!fillerNames.isEmpty()) {
                            for (String n : fillerNames) {


                                if (n.equals(labels.get(position))) {
                                    holder.fillerView.setVisibility(View.VISIBLE);

                                    break;
                                }
                                else{
                                    holder.fillerView.setVisibility(View.INVISIBLE);

                                }
                            }

                        }

                    } catch (Exception e) {


                    }

                }

            } catch (Exception e) {


            }


            return convertView;
        }


        /**
         * Caches the row's three views on the row view so rebinding avoids repeated findViewById
         * calls.
         */
        static class ViewHolder {
            TextView  fillerView;
            TextView codeView;
            CheckBox checkBox;

        }
    }

    /**
     * Reverses the labels and all three link lists in place together so each row keeps its links,
     * then rebuilds the adapter, which holds a copy of the labels.
     */
    void sortDescending() {
        sortItem.setVisible(true);

        Collections.reverse(episodeTitles);
        Collections.reverse(urls);
        Collections.reverse(urls2);
        Collections.reverse(backupUrls);
        sortItem.setIcon(R.drawable.ic_sortd);

        adapter = new EpisodeAdapter(Eps.this, R.layout.eps_item, episodeTitles, fillerLabels);
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
        sortOrder = 1;
        Log.d("sort", "sortdown");
    }

    /**
     * Same reversal as sortDescending; only the icon and the resulting sortOrder differ.
     */
    void sortAscending() {
        sortItem.setVisible(true);

        Collections.reverse(episodeTitles);
        Collections.reverse(urls);
        Collections.reverse(urls2);
        Collections.reverse(backupUrls);
        sortItem.setIcon(R.drawable.ic_sort);
        adapter = new EpisodeAdapter(Eps.this, R.layout.eps_item, episodeTitles, fillerLabels);
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
        sortOrder = 0;
        Log.d("sort", "sortup");
    }


    /**
     * Reattaches the adapter and scrolls to one row below the saved first visible row.
     */
    @Override
    public void onContextMenuClosed(Menu menu) {

        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
        listView.setSelectionFromTop(savedScroll + 1, 0);

        super.onContextMenuClosed(menu);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.eps_menu, menu);


        // Hidden until a load finishes; both items are kept for the response listener and the sort
        // and star handlers.
        sortItem = menu.findItem(R.id.sort);
        sortItem.setVisible(false);
        starItem = menu.findItem(R.id.star);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Gathers the links for selectedPosition: direct links go straight into serverUrls, while
     * links whose text contains the fixed host are turned into ids and resolved by fetchUrlList in
     * doInBackground. onPostExecute then passes the list to Servers on the main thread.
     */
    class ServerLoader extends AsyncTask<Object, Object, String> {

        /**
         * Comma-separated ids to resolve, for example "42,57,90" from the three link lists.
         */
        String idList = "";
        final ArrayList<String> serverUrls = new ArrayList<String>();

        @Override
        protected void onPreExecute() {

            AppHelper.showDialog(Eps.this);
            Log.d("urls.size()", String.valueOf(urls.size()));

            Log.d("urls2.size()", String.valueOf(urls2.size()));

            Log.d("Backep.size()", String.valueOf(backupUrls.size()));

        }

        @Override
        protected String doInBackground(Object... objects) {

            try {
                // Only the part before the first "@" is a link; "a?id=42@3" becomes "a?id=42".
                String fs = urls.get(selectedPosition).split("@")[0];


                if (fs.contains("203.0.113.10")) {
                    idList += extractId(fs);
                    Log.d("urls2 fs ", fs);
                } else {
                    serverUrls.add(fs);
                }

                // A second-source entry contributes only when it is not "empty" and contains the
                // fixed host; other second-source links are not added.
                if (urls2.size() > 0) {
                    String fs2 = urls2.get(selectedPosition).split("@")[0];
                    Log.d("urls2 fs2 ", fs2);
                    if (!fs2.contains("empty")) {
                        if (fs2.contains("203.0.113.10")) {
                            if (idList.length() > 0) {
                                idList += "," + extractId(fs2);
                            } else
                                idList += extractId(fs2);
                        }
                    }
                }
                // A backup entry contributes its id only when it contains the fixed host; other
                // backups are handled later by openServers.
                if (backupUrls.size() > 0) {
                    String fs3 = backupUrls.get(selectedPosition).split("@")[0];
                    Log.d("Backep fs3 ", fs3);
                    if (fs3.contains("203.0.113.10")) {
                        if (!fs3.contains("empty")) {
                            if (fs3.contains("203.0.113.10")) {
                                if (idList.length() > 0) {
                                    idList += "," + extractId(fs3);
                                } else
                                    idList += extractId(fs3);
                            }
                        }
                    }
                }

                Log.d("===ids===", idList);
                // The lookup is skipped only when no id was gathered.
                if (idList.length() > 0) {
                    fetchUrlList(idList);
                }

            } catch (Exception e) {

                // Any failure, such as an index out of range or a bad id, keeps the links gathered
                // so far, and the servers screen still opens.
                e.fillInStackTrace();
            }
            return "Executed";
        }


        @Override
        protected void onPostExecute(String result) {

            openServers(result);

        }


        /**
         * Blocking GET run from doInBackground; the decoded body holds one link per line, each
         * added to serverUrls unless already present. The connection manager is shut down in the
         * finally block, and the caller ignores the return value.
         */
        @SuppressWarnings("deprecation")
        private ArrayList<String> fetchUrlList(String id) {
            HttpClient client = new DefaultHttpClient();

            if (AppHelper.Server2(Eps.this)) {
            }

            String getURL = "https://media-api.example/Data/newSystem/getUrl49.php?id=" + id;

            HttpGet get = new HttpGet(App.url(getURL));

            HttpResponse responseGet;
            InputStream instream;
            try {
                responseGet = client.execute(get);
                HttpEntity resEntityGet = responseGet.getEntity();

                if (resEntityGet != null) {

                    instream = resEntityGet.getContent();

                    String result = AppHelper.convertStreamToString(instream);
                    DesHelper desHelper = new DesHelper();
                    String decoded = new String(desHelper.des(result));

                    String[] lines = decoded.split("\n");
                    for (int i = 0; i < lines.length; i++) {
                        String serverUrl = lines[i].replaceAll("\\s+", "").replace(" ", "").replace("\r", "").replace("\n", "");
                        if (!serverUrls.contains(serverUrl)) {
                            Log.d("urls", serverUrl);
                            serverUrls.add(serverUrl);
                        }
                    }
                    instream.close();

                    return urls;
                }

            } catch (Exception e) {


                e.fillInStackTrace();
            } finally {
                client.getConnectionManager().shutdown();
            }

            return null;
        }

        /**
         * Hides the dialog and opens Servers with the links and the row label as title; the first
         * link containing the backup host string is removed from the list and passed as
         * "backUPeps".
         */
        protected void openServers(String result) {
            AppHelper.hideDialog();
            try {
                Intent i = new Intent(getApplicationContext(), Servers.class);
                i.putStringArrayListExtra("Servers", serverUrls);
                i.putExtra("title", listView.getItemAtPosition(selectedPosition).toString());

                Boolean backupFound = false;

                Iterator<String> iterator = serverUrls.iterator();
                while (iterator.hasNext()) {
                    String serverUrl = iterator.next();

                    if (serverUrl.contains("backup-host.example")) {
                        iterator.remove();
                        i.putExtra("backUPeps", serverUrl);
                        backupFound = true;

                        break;
                    }
                }

                // With no backup link from the lookup, the backupUrls entry at the same row is
                // used when backups exist and the index is in range.
                if (!backupFound) {
                    if (hasBackup) {
                        Log.d("itemPosition", String.valueOf(selectedPosition));
                        if (selectedPosition < backupUrls.size()) {
                            i.putExtra("backUPeps", backupUrls.get(selectedPosition));
                            Log.d("backUPeps", backupUrls.get(selectedPosition));
                        }
                    }
                }

                startActivity(i);

                // Runs after the servers screen has been started, so the row is marked only when
                // that step did not throw.
                markWatched(clickedIndex);
            } catch (Exception e) {

                e.fillInStackTrace();
            }
        }
    }

    /**
     * Releases the orientation lock set in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);


    }

    @Override
    protected void onResume() {
        super.onResume();
        try {

            // Redraws the rows so watched marks made on other screens show; before the first
            // response the adapter is null and the exception is ignored.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
        listView.setSelectionFromTop(savedScroll, 0);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saved here so onResume can scroll back to the same first row.
        savedScroll = listView.getFirstVisiblePosition();

    }

    @Override
    protected void onStop() {
        super.onStop();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

    }

    /**
     * When the "autoeps" preference is on, it records the row label as watched using the key
     * format that the checkbox uses; labels and adapter rows share the same order after sorting.
     */
    void markWatched(int position) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(Eps.this);

        boolean autoMark = sharedPref.getBoolean("autoeps", false);

        if (autoMark) {
            SharedPreferences sharedPreferences = getSharedPreferences("AnimeSAShardPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(episodeTitles.get(position) + ".an", "exist");
            editor.apply();
        }
    }



}

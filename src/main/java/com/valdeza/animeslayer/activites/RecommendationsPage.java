/*
 * Shows two anime side by side, with the recommendation entries that link them. Ids, titles, genre
 * JSON arrays, poster URLs and detail fields all come from the launching Intent: plain keys
 * describe the first anime and keys ending in 2 the second. onCreate filters the shared
 * RequestHelper.RecommendMItems list down to entries for this pair, in either order, and hands
 * them to RecommendationPageAdapter. Taps on a poster or title open Eps for that anime. The two
 * detail buttons open a popup that adds the anime to, or removes it from, one of two Realm stores.
 */
package com.valdeza.animeslayer.activites;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorroren.animeslayer.activites.Eps;
import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.adapters.RecommendationPageAdapter;
import com.valdeza.animeslayer.data.Animelist;
import com.valdeza.animeslayer.data.RealmController;
import com.valdeza.animeslayer.data.RecommendM;
import com.valdeza.animeslayer.data.RecommendP;
import com.valdeza.animeslayer.helpers.AppHelper;
import com.valdeza.animeslayer.helpers.RequestHelper;

import io.realm.Realm;

import it.sephiroth.android.library.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

public class RecommendationsPage extends AppCompatActivity {
    ImageButton backButton;
    TextView titleView1;
    TextView genreView1;
    TextView genreView2;
    TextView titleView2;
    TextView reccCountView;
    ImageView posterView1;
    ImageView posterView2;
    Button detailButton1;
    Button detailButton2;
    ListView listView;
    RecommendationPageAdapter adapter;
     SharedPreferences prefs;
    /**
     * Genre names parsed from the g1 and g2 JSON extras with spaces stripped; filled once in
     * onCreate and then passed to AppHelper.ConvertGener.
     */
    ArrayList<String> genres1 = new ArrayList<>();
    ArrayList<String> genres2 = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommendations_page2);
        backButton = (ImageButton) findViewById(R.id.imageButton2);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView1 = (TextView) findViewById(R.id.textView45);
        titleView2 = (TextView) findViewById(R.id.textView46);
        genreView1 = (TextView) findViewById(R.id.textView47);
        genreView2 = (TextView) findViewById(R.id.textView48);
        reccCountView = (TextView) findViewById(R.id.textView8);
        posterView1 = (ImageView) findViewById(R.id.imageView8);
        posterView2 = (ImageView) findViewById(R.id.imageView9);
        detailButton1 = (Button) findViewById(R.id.button4);
        detailButton2 = (Button) findViewById(R.id.button5);
        listView = (ListView) findViewById(R.id.listView3);
        List<RecommendP> itemlist = new ArrayList<RecommendP>();

        final Intent receivedIntent = getIntent();
        // The pair key is the two ids joined with a comma, so ids 1,23 and 12,3 stay apart; a
        // missing extra becomes the text "null" in the key.
        final String bothid = receivedIntent.getStringExtra("id1") + "," + receivedIntent.getStringExtra("id2") ;
        // Same text as bothid, but compared against the entry's ids in reversed order, so a stored
        // entry 23,1 still matches an Intent carrying id1=1 and id2=23.
        final String bothid2 = receivedIntent.getStringExtra("id1") + "," + receivedIntent.getStringExtra("id2") ;
        Log.d("RecommendMItems", String.valueOf(RequestHelper.RecommendMItems.size()));
        // Each shared entry is copied at most once, because of the else-if, even when id1 equals
        // id2 and both orders match. A copy keeps the entry's stored id order: entry 5,9 against
        // Intent 9,5 fails CheckIt ("5,9") but passes Checkreverse ("9,5"), and is added as 5,9.
        for (RecommendM reccM : RequestHelper.RecommendMItems) {

            final String CheckIt = String.valueOf(reccM.getId1()) + "," + String.valueOf(reccM.getId2());
            final String Checkreverse = String.valueOf(reccM.getId2()) + "," + String.valueOf(reccM.getId1());
            if (CheckIt.equals(bothid) ) {
                RecommendP reccP = new RecommendP();
                reccP.setId1(reccM.getId1());
                reccP.setId2(reccM.getId2());
                reccP.setUser(reccM.getUname());
                reccP.setDate(reccM.getUdate());
                reccP.setText(reccM.getDec());
                itemlist.add(reccP);
            } else if (Checkreverse.equals(bothid2)) {
                RecommendP reccP = new RecommendP();
                reccP.setId1(reccM.getId1());
                reccP.setId2(reccM.getId2());
                reccP.setUser(reccM.getUname());
                reccP.setDate(reccM.getUdate());
                reccP.setText(reccM.getDec());
                itemlist.add(reccP);

            }
        }
        // The count label is shown only when recommendationPlace is non-zero and at least one
        // entry matched; otherwise it keeps the visibility set in the layout. With 3 matches the
        // label ends in 3.
        if (RequestHelper.recommendationPlace != 0) {

            if (itemlist.size() > 0) {
                reccCountView.setVisibility(View.VISIBLE);

                reccCountView.setText("عدد الاشخاص الذين قاموا بالتوصية : " + String.valueOf(itemlist.size()));

            }
        }
        Log.d("RecommendMItems", String.valueOf(itemlist.size()));

        // The adapter gets the filtered list built above, which may be empty; nothing refills it
        // after onCreate.
        adapter = new RecommendationPageAdapter(this, itemlist);
        listView.setAdapter(adapter);
        titleView1.setText(receivedIntent.getStringExtra("t1"));
        titleView2.setText(receivedIntent.getStringExtra("t2"));
        prefs = getSharedPreferences("AnimeSAShardPref", MODE_PRIVATE);
        // A single try wraps both parses. A missing or malformed g1 throws before g2 is read, so
        // genres2 also stays empty; an error part-way through keeps the names already added.
        try {
            JSONArray jsonArray = new JSONArray(receivedIntent.getStringExtra("g1"));
            for (int n = 0; n < jsonArray.length(); n++) {
                // Spaces are removed inside each name, so "Slice of Life" becomes "SliceofLife"
                // before it reaches ConvertGener.
                genres1.add(jsonArray.get(n).toString().replace(" ", ""));

            }
            JSONArray jsonArray2 = new JSONArray(receivedIntent.getStringExtra("g2"));
            for (int n = 0; n < jsonArray2.length(); n++) {
                genres2.add(jsonArray2.get(n).toString().replace(" ", ""));
            }
        } catch (Exception e) {
            e.fillInStackTrace();

        }
        genreView1.setText(AppHelper.ConvertGener(genres1, this));
        genreView2.setText(AppHelper.ConvertGener(genres2, this));

        // Picasso fetches the poster URLs asynchronously and sets each image on its view once it
        // has loaded.
        Picasso.with(RecommendationsPage.this)
                .load(receivedIntent.getStringExtra("img1"))
                .into(posterView1);
        Picasso.with(RecommendationsPage.this)
                .load(receivedIntent.getStringExtra("img2"))
                .into(posterView2);
        // The poster and the title of the first anime start the same Eps screen with the id1 and
        // t1 extras; the next three listeners do the same for the other views.
        posterView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent j = new Intent(RecommendationsPage.this, Eps.class);

                // String.valueOf on a missing extra yields the text "null", so Eps then receives
                // "null" as its id rather than no value.
                j.putExtra("id", String.valueOf(receivedIntent.getStringExtra("id1")));
                j.putExtra("title", receivedIntent.getStringExtra("t1"));
                startActivity(new Intent(j));
            }
        });
        titleView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent j = new Intent(RecommendationsPage.this, Eps.class);

                j.putExtra("id", String.valueOf(receivedIntent.getStringExtra("id1")));
                j.putExtra("title", receivedIntent.getStringExtra("t1"));
                startActivity(new Intent(j));
            }
        });
        posterView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent j = new Intent(RecommendationsPage.this, Eps.class);

                j.putExtra("id", String.valueOf(receivedIntent.getStringExtra("id2")));
                j.putExtra("title", receivedIntent.getStringExtra("t2"));
                startActivity(new Intent(j));
            }
        });
        titleView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent j = new Intent(RecommendationsPage.this, Eps.class);

                j.putExtra("id", String.valueOf(receivedIntent.getStringExtra("id2")));
                j.putExtra("title", receivedIntent.getStringExtra("t2"));
                startActivity(new Intent(j));
            }
        });
        //Button details
        detailButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The first anime's detail fields use the unsuffixed keys Rate, year, State, time
               // and type; the second button reads the same keys with a 2 suffix.
               showAnimeMenu(v, 
                       //Id
                       String.valueOf(receivedIntent.getStringExtra("id1"))
                       //Genres
                       ,receivedIntent.getStringExtra("g1")
                       //Title
                       ,receivedIntent.getStringExtra("t1")
                       //Poster
                       ,receivedIntent.getStringExtra("img1")
                       //Rate
                       ,receivedIntent.getStringExtra("Rate")
                       //Year
                       , receivedIntent.getStringExtra("year")
                       //STate
                       , receivedIntent.getStringExtra("State")
                       //Time
                       , receivedIntent.getStringExtra("time")
                       //Type
                       , receivedIntent.getStringExtra("type"));
            }
        });

        detailButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnimeMenu(v,String.valueOf(receivedIntent.getStringExtra("id2")),
                        
                        receivedIntent.getStringExtra("g2")
                        , receivedIntent.getStringExtra("t2")
                        , receivedIntent.getStringExtra("img2")
                        , receivedIntent.getStringExtra("Rate2")
                        , receivedIntent.getStringExtra("year2")
                        , receivedIntent.getStringExtra("State2")
                        , receivedIntent.getStringExtra("time2")
                        , receivedIntent.getStringExtra("type2"));
            }
        });
    }

    /**
     * Builds an Animelist record from the given fields and checks whether the id is already in
     * each of two Realm stores. It then shows a two-item popup whose labels depend on those
     * checks. Both flags are captured when the menu is built, so a click acts on membership as it
     * was at that moment; each button press rebuilds the menu and reads membership again.
     */
    void showAnimeMenu(View v,
                       final String id,
                       final String AnimeGenres,
                       final String AnimeTitle,
                       final String AnimeImg,
                       final String AnimeRate,
                       final String AnimeYear,
                       final String AnimeState,
                       final String AnimeTime,
                       final String AnimeType) {

        // Creation time is the current moment, formatted as yyyy-MM-dd HH:mm:ss in the device's
        // default time zone and locale.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(cal.getTime());


        final Animelist data = new Animelist();
        data.setAnime_title(AnimeTitle);
        data.setCreate_time(formattedDate);
        data.setImg_url(AnimeImg);
        data.setRate(AnimeRate);
        data.setYear(AnimeYear);
        data.setState(AnimeState);
        data.setEps_title(AnimeTime);
        data.setType(AnimeType);
        data.setId(id);
        data.setGenre(AnimeGenres);
        // Two separate Realm instances from RealmController, one per list; item 19111 saves to or
        // removes from realm_rfavs, and item 19110 does the same for realm_wl.
        final Realm realm_rfavs = new RealmController().getRealm(this, 10);
        final Realm realm_wl = new RealmController().getRealm(this, 11);
        // Both lookups are made by id only, so a record saved earlier under the same id counts as
        // present even if its other fields differ.
        final Boolean is_wl_added = new RealmController().getAnime_Anime_by_id(id, realm_wl);
        final Boolean is_a_fav = new RealmController().getAnime_Anime_by_id(id, realm_rfavs);
        // Ids 19111 and 19110 are the only link between the added items and the switch cases
        // below, so a change to one must be matched in the other.
        PopupMenu popup = new PopupMenu(RecommendationsPage.this, v);
        if (is_a_fav) {
            popup.getMenu().add(1, 19111, 1, getString(R.string.rffav));
        } else {
            popup.getMenu().add(1, 19111, 1, getString(R.string.atofav));
        }
        if (is_wl_added) {
            popup.getMenu().add(1, 19110, 1, getString(R.string.rfwh));
        } else {
            popup.getMenu().add(1, 19110, 1, getString(R.string.atowh));
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each case either removes the record by id or saves the freshly built data,
                // depending on the flag captured when the menu was opened.
                switch (item.getItemId()) {
                    case 19111:
                        if (is_a_fav) {
                            new RealmController().remove_byID(realm_rfavs, id);
                        } else {

                            new RealmController().Save_to(data, realm_rfavs);
                        }
                        break;
                    case 19110:
                        if (is_wl_added) {
                            new RealmController().remove_byID(realm_wl, id);
                        } else {
                            new RealmController().Save_to(data, realm_wl);
                        }
                        break;

                }
                // Returning true for every item marks the click as handled, including ids that
                // match no case.
                return true;
            }
        });
        popup.show();

    }
}

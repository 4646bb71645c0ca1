/*
 * Lists pairs of related anime in two chained requests. The first posts to a comment server: with
 * the "aniId" intent extra it asks for that anime's pairs, otherwise it pages through all pairs 20
 * at a time. Those records, with Base64 text, are appended to the shared recommendations list.
 * Their ids then go to loadAnimeDetails, which fetches anime details from one of two hosts picked
 * by AppHelper.Server2 and copies them into the matching records. Pairs repeated in either order
 * are dropped before the adapter is rebuilt. Mode 0 (first load or retry) blocks with a dialog;
 * mode 1 (tapping the list footer) shows a footer spinner and restores the scroll position
 * afterwards.
 */
package com.valdeza.animeslayer.activites;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.adapters.RecommendationAdapter;
import com.valdeza.animeslayer.app.App;
import com.valdeza.animeslayer.data.RecommendM;
import com.valdeza.animeslayer.helpers.AppHelper;
import com.valdeza.animeslayer.helpers.RequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Recommendations extends AppCompatActivity {
    /**
     * Grows across pages and is never cleared. Its size sets the paging window, and every details
     * reply is matched against all of it.
     */
    private List<RecommendM> recommendations = new ArrayList();
    private RecommendationAdapter adapter;
    /**
     * Null means browse-all mode; otherwise only recommendations for this anime id are requested.
     */
    String aniId;
    Button buttonerror;
    TextView emptyText;
    View footerView;
    ProgressBar footer_progress;
    ListView listView;
    /**
     * Non-null only while the blocking dialog is on screen; dismissLoadingDialog resets it.
     */
    private Dialog loadingDialog;
    TextView loadmore;
    /**
     * Saved together with firstVisiblePosition before a load-more, and restored after the adapter
     * is replaced.
     */
    int scrollOffset;
    int firstVisiblePosition;
    Toolbar toolbar;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_recommendations);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception unused) {
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getApplicationContext().getResources().getString(R.string.Recommendation));
        this.listView = (ListView) findViewById(R.id.listView2);
        // Inflated without a parent; it joins the list only while more records remain on the
        // server.
        this.footerView = getLayoutInflater().inflate(R.layout.loading_footer, null);
        this.loadmore = (TextView) this.footerView.findViewById(R.id.loadmore);
        this.footer_progress = (ProgressBar) this.footerView.findViewById(R.id.progressBar3);
        this.emptyText = (TextView) findViewById(R.id.textView57);
        this.buttonerror = (Button) findViewById(R.id.buttonerrorShow);
        Intent intent = getIntent();
        if (intent.getStringExtra("aniId") != null) {
            this.aniId = intent.getStringExtra("aniId");
        } else {
            this.aniId = null;
        }
        loadRecommendations(0);
        // Records the first visible row and its pixel offset below the list's top padding. For
        // example, a child top of -30 with padding 8 stores -38, which setSelectionFromTop later
        // reapplies.
        this.footerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Recommendations.this.firstVisiblePosition = Recommendations.this.listView.getFirstVisiblePosition();
                View childAt = Recommendations.this.listView.getChildAt(0);
                Recommendations.this.scrollOffset = childAt != null ? childAt.getTop() - Recommendations.this.listView.getPaddingTop() : 0;
                Recommendations.this.loadRecommendations(1);
            }
        });
    }

    /**
     * Retries a full load in mode 0 after an error.
     */
    public void clickerrorShow(View view) {
        loadRecommendations(0);
    }

    /**
     * mode 1 means load-more from the footer; any other value shows a new blocking dialog.
     */
    void loadRecommendations(final int mode) {
        this.buttonerror.setVisibility(View.INVISIBLE);
        if (mode == 1) {
            showLoadingFooter();
        } else {
            this.loadingDialog = new Dialog(this);
            this.loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.loadingDialog.setContentView(R.layout.loading);
            // Not cancelable, so it stays until dismissLoadingDialog runs on the empty, success or
            // error path.
            this.loadingDialog.setCancelable(false);
            this.loadingDialog.show();
        }
        StringRequest request = new StringRequest(Request.Method.POST, "http://203.0.113.10/LoginApi/Comment/rec.php", new Response.Listener<String>() {
            public void onResponse(String s) {
                handleResponse(s);
            }

            public void handleResponse(String response) {
                try {
                    // The literal reply "empty" ends the load. The empty-state text appears only
                    // in single-anime mode.
                    if (response.trim().equals("empty")) {
                        if (Recommendations.this.aniId != null) {
                            Recommendations.this.emptyText.setVisibility(View.VISIBLE);
                        }
                        Recommendations.this.dismissLoadingDialog();
                        return;
                    }
                    Log.d("response1", response);
                    JSONObject result = new JSONObject(response);
                    // The reply wraps the record array as a string under "json" and the server's
                    // total under "counts".
                    JSONArray items = new JSONArray(result.getString("json"));
                    StringBuilder sb = new StringBuilder();
                    int i = 0;
                    while (true) {
                        if (i < items.length()) {
                            RecommendM recommendM = new RecommendM();
                            JSONObject item = items.getJSONObject(i);
                            // Each record's text is Base64 of UTF-8 bytes, decoded before storing.
                            byte[] textBytes = Base64.decode(item.getString("text"), Base64.DEFAULT);
                            recommendM.setDec(new String(textBytes, "UTF-8"));
                            recommendM.setId1(item.getInt("1id"));
                            recommendM.setId2(item.getInt("2id"));
                            recommendM.setUname(item.getString("username"));
                            recommendM.setUdate(AppHelper.change_time(item.getString("cr_date")));
                            // Both ids of every record are collected with a leading comma. For
                            // example, records (5,9) and (12,5) give ",5,9,12,5", and substring(1)
                            // turns that into "5,9,12,5". On an empty array the builder stays
                            // empty, substring(1) throws, and the catch reports an error.
                            sb.append(",").append(String.valueOf(item.getInt("1id"))).append(",").append(String.valueOf(item.getInt("2id")));
                            Recommendations.this.recommendations.add(recommendM);
                            i++;
                        } else {
                            String ids = sb.toString().substring(1);
                            Recommendations.this.loadAnimeDetails(ids, result.getInt("counts"), mode, Recommendations.this);
                            Log.d("tmp", ids);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The retry button appears only for full loads, since a load-more failure
                    // still leaves the existing list visible.
                    if (mode != 1) {
                        Recommendations.this.buttonerror.setVisibility(View.VISIBLE);
                    }
                    Recommendations.this.dismissLoadingDialog();
                    Toast.makeText(Recommendations.this.getApplicationContext(), Recommendations.this.getResources().getString(R.string.erroron), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                if (mode != 1) {
                    Recommendations.this.buttonerror.setVisibility(View.VISIBLE);
                }
                Recommendations.this.dismissLoadingDialog();
                Toast.makeText(Recommendations.this.getApplicationContext(), Recommendations.this.getResources().getString(R.string.erroron), Toast.LENGTH_LONG).show();
            }
        }) {
            // Runs when the request is sent, so the window reflects the size at that moment. With
            // 20 records already loaded it sends s=20, e=40.
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap hashMap = new HashMap();
                if (Recommendations.this.aniId != null) {
                    hashMap.put("tag", "LoadReccomdForone");
                    hashMap.put("id", Recommendations.this.aniId);
                } else {
                    hashMap.put("tag", "LoadReccomd");
                    hashMap.put("s", String.valueOf(Recommendations.this.recommendations.size()));
                    hashMap.put("e", String.valueOf(Recommendations.this.recommendations.size() + 20));
                }
                return hashMap;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }

    /**
     * Requests details only for this page's ids. The match loop still walks the whole list, though
     * earlier records were already filled by previous pages.
     */
    void loadAnimeDetails(String ids, final int count, final int mode, Context context) {
        String url;
        if (AppHelper.Server2(context)) {
            StringBuilder sb = new StringBuilder();
            sb.append("https://mirror.example/app/getBYmultiID.php?id=");
            sb.append(ids);
            url = sb.toString();
        } else {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("https://main.example/Data/getBYmultiID.php?id=");
            sb2.append(ids);
            url = sb2.toString();
        }
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            public void onResponse(String s) {
                handleResponse(s);
            }

            public void handleResponse(String response) {
                // Clears the dialog and returns the footer to its tap state before parsing, so a
                // parse failure here leaves neither spinner visible.
                Recommendations.this.dismissLoadingDialog();
                Recommendations.this.showLoadMoreFooter();
                try {
                    JSONArray animes = new JSONArray(response);
                    // Each anime is checked against both sides of every record, because one anime
                    // can be the first id in one pair and the second id in another. animeid ends
                    // up holding whichever side matched last.
                    for (int i = 0; i < animes.length(); i++) {
                        JSONObject anime = animes.getJSONObject(i);
                        int animeId = anime.getInt("ID");
                        int j = 0;
                        while (true) {
                            if (j >= Recommendations.this.recommendations.size()) {
                                break;
                            }
                            RecommendM recommendM = Recommendations.this.recommendations.get(j);
                            if (animeId == recommendM.getId1()) {
                                recommendM.setAnimeid(animeId);
                                recommendM.setImg1(anime.getString("img"));
                                recommendM.setAnime1(anime.getString("Title"));
                                recommendM.setType1(anime.getString("Gen"));
                                recommendM.setRate(anime.getString("Rate"));
                                recommendM.setYear(anime.getString("Year"));
                                recommendM.setState(anime.getString("State"));
                                recommendM.setTime(anime.getString("time"));
                                recommendM.setTypea(anime.getString("type"));
                                Recommendations.this.recommendations.set(j, recommendM);
                            }
                            if (animeId == recommendM.getId2()) {
                                recommendM.setAnimeid(animeId);
                                recommendM.setImg2(anime.getString("img"));
                                recommendM.setAnime2(anime.getString("Title"));
                                recommendM.setType2(anime.getString("Gen"));
                                recommendM.setRate2(anime.getString("Rate"));
                                recommendM.setYear2(anime.getString("Year"));
                                recommendM.setState2(anime.getString("State"));
                                recommendM.setTime2(anime.getString("time"));
                                recommendM.setTypea2(anime.getString("type"));
                                Recommendations.this.recommendations.set(j, recommendM);
                            }
                            j++;
                        }
                    }
                    // Drop pairs already shown in either order
                    List shownPairs = new ArrayList();
                    // Keeps the first occurrence and preserves order. For example, (5,9) followed
                    // by (9,5) drops the second, since its reverse key "5,9" is already stored.
                    List uniqueItems = new ArrayList();
                    Iterator it = Recommendations.this.recommendations.iterator();
                    while (it.hasNext()) {
                        RecommendM item = (RecommendM) it.next();
                        StringBuilder sb = new StringBuilder();
                        sb.append(String.valueOf(item.getId1()));
                        sb.append(",");
                        sb.append(String.valueOf(item.getId2()));
                        String pairKey = sb.toString();
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append(String.valueOf(item.getId2()));
                        sb3.append(",");
                        sb3.append(String.valueOf(item.getId1()));
                        String reverseKey = sb3.toString();
                        if (!shownPairs.contains(pairKey) && !shownPairs.contains(reverseKey)) {
                            shownPairs.add(pairKey);
                            uniqueItems.add(item);
                        }
                    }
                    // Removing first means the footer is never added twice. It is shown only while
                    // the loaded count, counted before deduplication, is below the server total;
                    // for example, 40 loaded of 45 keeps it.
                    Recommendations.this.listView.removeFooterView(Recommendations.this.footerView);
                    if (Recommendations.this.recommendations.size() < count) {
                        Recommendations.this.listView.addFooterView(Recommendations.this.footerView);
                    }
                    // Publishes the full list, duplicates included, to RequestHelper's static
                    // fields along with recommendationPlace set to 1.
                    RequestHelper.RecommendMItems = Recommendations.this.recommendations;
                    RequestHelper.recommendationPlace = 1;
                    // Replacing the adapter jumps the list back to the top, so load-more restores
                    // the saved position afterwards.
                    Recommendations.this.adapter = new RecommendationAdapter(Recommendations.this, uniqueItems);
                    Recommendations.this.listView.setAdapter(Recommendations.this.adapter);
                    if (mode != 0) {
                        Recommendations.this.listView.setSelectionFromTop(Recommendations.this.firstVisiblePosition, Recommendations.this.scrollOffset);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                // Same failure handling as the first request: a retry button for full loads, then
                // dismiss the dialog and show a toast.
                if (mode != 1) {
                    Recommendations.this.buttonerror.setVisibility(View.VISIBLE);
                }
                Recommendations.this.dismissLoadingDialog();
                Toast.makeText(Recommendations.this.getApplicationContext(), Recommendations.this.getResources().getString(R.string.erroron), Toast.LENGTH_LONG).show();
            }
        });
        App.getInstance().addToRequestQueue(request);
    }

    /**
     * Footer state while a load-more request is running.
     */
    void showLoadingFooter() {
        this.loadmore.setVisibility(View.INVISIBLE);
        this.footer_progress.setVisibility(View.VISIBLE);
    }

    /**
     * Footer state when idle and tappable.
     */
    void showLoadMoreFooter() {
        this.loadmore.setVisibility(View.VISIBLE);
        this.footer_progress.setVisibility(View.INVISIBLE);
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void dismissLoadingDialog() {
        // Safe to call repeatedly: after the first dismissal the field is null and later calls do
        // nothing.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    /**
     * Home acts as back; any other item goes to the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(menuItem);
                break;
        }
        return handled;
    }
}

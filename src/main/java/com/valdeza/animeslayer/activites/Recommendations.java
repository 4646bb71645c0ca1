package com.valdeza.animeslayer.activites;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
    private List<RecommendM> Array = new ArrayList();
    private RecommendationAdapter adapter;
    String aniId;
    Button buttonerror;
    TextView emptyText;
    View footerView;
    ProgressBar footer_progress;
    ListView listView;
    private Dialog loadingDialog;
    TextView loadmore;
    int scrollPosition;
    int scrollPositionZz;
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
        this.footerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Recommendations.this.scrollPositionZz = Recommendations.this.listView.getFirstVisiblePosition();
                View childAt = Recommendations.this.listView.getChildAt(0);
                Recommendations.this.scrollPosition = childAt != null ? childAt.getTop() - Recommendations.this.listView.getPaddingTop() : 0;
                Recommendations.this.loadRecommendations(1);
            }
        });
    }

    public void clickerrorShow(View view) {
        loadRecommendations(0);
    }

    void loadRecommendations(final int mode) {
        this.buttonerror.setVisibility(View.INVISIBLE);
        if (mode == 1) {
            showLoadingFooter();
        } else {
            this.loadingDialog = new Dialog(this);
            this.loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            this.loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.loadingDialog.setContentView(R.layout.loading);
            this.loadingDialog.setCancelable(false);
            this.loadingDialog.show();
        }
        StringRequest request = new StringRequest(1, "http://203.0.113.10/LoginApi/Comment/rec.php", new Response.Listener<String>() {
            public void onResponse(String s) {
                handleResponse(s);
            }

            public void handleResponse(String str) {
                try {
                    if (str.trim().equals("empty")) {
                        if (Recommendations.this.aniId != null) {
                            Recommendations.this.emptyText.setVisibility(View.VISIBLE);
                        }
                        Recommendations.this.dismissLoadingDialog();
                        return;
                    }
                    Log.d("response1", str);
                    JSONObject jSONObject = new JSONObject(str);
                    JSONArray jSONArray = new JSONArray(jSONObject.getString("json"));
                    StringBuilder sb = new StringBuilder();
                    int i = 0;
                    while (true) {
                        int i2 = i;
                        if (i2 < jSONArray.length()) {
                            RecommendM recommendM = new RecommendM();
                            JSONObject jSONObject2 = jSONArray.getJSONObject(i2);
                            byte[] decode = Base64.decode(jSONObject2.getString("text"), 0);
                            recommendM.setDec(new String(decode, "UTF-8"));
                            recommendM.setId1(jSONObject2.getInt("1id"));
                            recommendM.setId2(jSONObject2.getInt("2id"));
                            recommendM.setUname(jSONObject2.getString("username"));
                            recommendM.setUdate(AppHelper.change_time(jSONObject2.getString("cr_date")));
                            StringBuilder append = sb.append(",");
                            append.append(String.valueOf(jSONObject2.getInt("1id"))).append(",").append(String.valueOf(jSONObject2.getInt("2id")));
                            Recommendations.this.Array.add(recommendM);
                            i = i2 + 1;
                        } else {
                            String substring = sb.toString().substring(1);
                            Recommendations.this.loadAnimeDetails(substring, jSONObject.getInt("counts"), mode, Recommendations.this);
                            Log.d("tmp", substring);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap hashMap = new HashMap();
                if (Recommendations.this.aniId != null) {
                    hashMap.put("tag", "LoadReccomdForone");
                    hashMap.put("id", Recommendations.this.aniId);
                } else {
                    hashMap.put("tag", "LoadReccomd");
                    hashMap.put("s", String.valueOf(Recommendations.this.Array.size()));
                    hashMap.put("e", String.valueOf(Recommendations.this.Array.size() + 20));
                }
                return hashMap;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }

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
        StringRequest request = new StringRequest(0, url, new Response.Listener<String>() {
            public void onResponse(String s) {
                handleResponse(s);
            }

            public void handleResponse(String str) {
                Recommendations.this.dismissLoadingDialog();
                Recommendations.this.showLoadMoreFooter();
                try {
                    JSONArray jSONArray = new JSONArray(str);
                    for (int i = 0; i < jSONArray.length(); i++) {
                        JSONObject jSONObject = jSONArray.getJSONObject(i);
                        int i2 = jSONObject.getInt("ID");
                        int i3 = 0;
                        while (true) {
                            int i4 = i3;
                            if (i4 >= Recommendations.this.Array.size()) {
                                break;
                            }
                            RecommendM recommendM = (RecommendM) Recommendations.this.Array.get(i4);
                            if (i2 == recommendM.getId1()) {
                                recommendM.setAnimeid(i2);
                                recommendM.setImg1(jSONObject.getString("img"));
                                recommendM.setAnime1(jSONObject.getString("Title"));
                                recommendM.setType1(jSONObject.getString("Gen"));
                                recommendM.setRate(jSONObject.getString("Rate"));
                                recommendM.setYear(jSONObject.getString("Year"));
                                recommendM.setState(jSONObject.getString("State"));
                                recommendM.setTime(jSONObject.getString("time"));
                                recommendM.setTypea(jSONObject.getString("type"));
                                Recommendations.this.Array.set(i4, recommendM);
                            }
                            if (i2 == recommendM.getId2()) {
                                recommendM.setAnimeid(i2);
                                recommendM.setImg2(jSONObject.getString("img"));
                                recommendM.setAnime2(jSONObject.getString("Title"));
                                recommendM.setType2(jSONObject.getString("Gen"));
                                recommendM.setRate2(jSONObject.getString("Rate"));
                                recommendM.setYear2(jSONObject.getString("Year"));
                                recommendM.setState2(jSONObject.getString("State"));
                                recommendM.setTime2(jSONObject.getString("time"));
                                recommendM.setTypea2(jSONObject.getString("type"));
                                Recommendations.this.Array.set(i4, recommendM);
                            }
                            i3 = i4 + 1;
                        }
                    }
                    // Drop pairs already shown in either order
                    List arrayList = new ArrayList();
                    List arrayList2 = new ArrayList();
                    Iterator it = Recommendations.this.Array.iterator();
                    while (it.hasNext()) {
                        RecommendM recommendM2 = (RecommendM) it.next();
                        StringBuilder sb = new StringBuilder();
                        sb.append(String.valueOf(recommendM2.getId1()));
                        sb.append(",");
                        sb.append(String.valueOf(recommendM2.getId2()));
                        String sb2 = sb.toString();
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append(String.valueOf(recommendM2.getId2()));
                        sb3.append(",");
                        sb3.append(String.valueOf(recommendM2.getId1()));
                        String sb4 = sb3.toString();
                        if (!arrayList.contains(sb2) && !arrayList.contains(sb4)) {
                            arrayList.add(sb2);
                            arrayList2.add(recommendM2);
                        }
                    }
                    Recommendations.this.listView.removeFooterView(Recommendations.this.footerView);
                    if (Recommendations.this.Array.size() < count) {
                        Recommendations.this.listView.addFooterView(Recommendations.this.footerView);
                    }
                    RequestHelper.RecommendMItems = Recommendations.this.Array;
                    RequestHelper.reccPlaca = 1;
                    Recommendations.this.adapter = new RecommendationAdapter(Recommendations.this, arrayList2);
                    Recommendations.this.listView.setAdapter(Recommendations.this.adapter);
                    if (mode != 0) {
                        Recommendations.this.listView.setSelectionFromTop(Recommendations.this.scrollPositionZz, Recommendations.this.scrollPosition);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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
        });
        App.getInstance().addToRequestQueue(request);
    }

    void showLoadingFooter() {
        this.loadmore.setVisibility(View.INVISIBLE);
        this.footer_progress.setVisibility(View.VISIBLE);
    }

    void showLoadMoreFooter() {
        this.loadmore.setVisibility(View.VISIBLE);
        this.footer_progress.setVisibility(View.INVISIBLE);
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void dismissLoadingDialog() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean z = true;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                z = super.onOptionsItemSelected(menuItem);
                break;
        }
        return z;
    }
}

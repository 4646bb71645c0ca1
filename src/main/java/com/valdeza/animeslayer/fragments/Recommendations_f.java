/*
 * Shows a paged list of user recommendations, each pairing two anime ids with a Base64 text. Each
 * load chains two requests: a POST for a page of recommendations, then a GET for details of all
 * their anime ids, which are merged into the RecommendM items before the list is rebuilt. The
 * recommendations list grows across pages and its size is the offset for the next page. The footer
 * loads more, the error button retries, and the options menu opens RecommendationsChoose for
 * logged-in users.
 */
package com.valdeza.animeslayer.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Recommendations_f extends Fragment implements View.OnClickListener {
    /**
     * Grows with every page and is not cleared here; its size drives the paging bounds and the
     * footer decision.
     */
    private List<RecommendM> recommendations = new ArrayList<>();
    ListView recommendationsList;
    private RecommendationAdapter adapter;
    TextView loadMoreText ,emptyText;
    View loadMoreFooter;
    /**
     * Scroll position captured before a load-more request and restored after the list is rebound,
     * so the view does not jump to the top.
     */
    int savedPosition,savedOffset;
    ProgressBar footerProgress;
    Button errorButton;
    /**
     * When non-null, requests recommendations for one id instead of a page; initViews resets it to
     * null.
     */
    String filterId;
    public View mView;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView=inflater.inflate(R.layout.fragment_recommendations_f, container, false);
        initViews();
        return mView;
    }

    private void initViews() {
        recommendationsList=(ListView) mView.findViewById(R.id.Recommendationslistview);
        // Inflated without a parent; it is added to the list only after details load and more rows
        // remain.
        loadMoreFooter=getActivity().getLayoutInflater()
                .inflate(R.layout.loading_footer,null);

        loadMoreText=(TextView)loadMoreFooter.findViewById(R.id.loadmore);
        footerProgress=(ProgressBar)loadMoreFooter.findViewById(R.id.progressBar3);
        emptyText=(TextView)mView.findViewById(R.id.textView57);
        errorButton=(Button)mView.findViewById(R.id.buttonerrorShow);
        errorButton.setOnClickListener(this);
        filterId =null;
        loadRecommendations(0);
        loadMoreFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: first visible row 14 with its top 30 px above the padding gives
                // savedPosition 14 and savedOffset -30.
                savedPosition = recommendationsList.getFirstVisiblePosition();
                View v1 = recommendationsList.getChildAt(0);
                savedOffset = (v1 == null) ? 0 : (v1.getTop() - recommendationsList.getPaddingTop());
                // Status 1 marks a load-more request: the footer spinner shows and failures never
                // raise the error button; 0 uses the progress dialog.
                loadRecommendations(1);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        // Retries with status 0; as the list is not cleared, the request continues from its
        // current size.
        loadRecommendations(0);

    }

    void loadRecommendations(final int status) {
        errorButton.setVisibility(View.INVISIBLE);
        if (status == 1) {
            showLoadingFooter();
        } else {
            AppHelper.showDialog(getActivity());
        }
        StringRequest request = new StringRequest(Request.Method.POST,
                "http://203.0.113.10/LoginApi/Comment/rec.php", new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);

            }

            public void handleResponse(String response) {
                try {
                    // A reply containing "empty" means no rows; it only hides the progress dialog
                    // and shows the empty text when filtering by one id.
                    if (!response.contains("empty")) {
                        Log.d("response1", response);
                        JSONObject object = new JSONObject(response);
                        // The "json" field holds the array as a string, so it is parsed a second
                        // time.
                        JSONArray entries = new JSONArray(object.getString("json"));

                        String ids = "";
                        StringBuilder stringBuilder = new StringBuilder();

                        for (int i = 0; i < entries.length(); i++) {
                            RecommendM item = new RecommendM();
                            JSONObject json = entries.getJSONObject(i);
                            // Each text field is Base64 text decoded as UTF-8.
                            byte[] valueDecoded = Base64.decode(json.getString("text"), Base64.DEFAULT);
                            item.setDec(new String(valueDecoded, "UTF-8"));
                            item.setId1(json.getInt("1id"));
                            item.setId2(json.getInt("2id"));
                            item.setUname(json.getString("username"));
                            item.setUdate(AppHelper.change_time(json.getString("cr_date")));
                            // Each entry appends ",id1,id2" and substring(1) drops the leading
                            // comma: entries (3,5) and (8,3) give "3,5,8,3". With no entries
                            // substring(1) throws and the catch below runs.
                            stringBuilder.append(",").append(String.valueOf(json.getInt("1id"))).append(",")
                                    .append(String.valueOf(json.getInt("2id")));
                            recommendations.add(item);
                        }
                        ids = stringBuilder.toString().substring(1);

                        // "counts" is the server's total, compared later with the list size to
                        // decide whether to show the footer.
                        loadAnimeDetails(ids, object.getInt("counts"),status,getActivity());

                        Log.d("tmp", ids);
                    }
                    else {
                        if (filterId!=null) emptyText.setVisibility(View.VISIBLE);
                        AppHelper.hideDialog();}

                } catch (
                        Exception mE
                        )

                {

                    mE.printStackTrace();
                    // Parse failures raise the error button only for first loads, and reset both
                    // progress indicators.
                    if (status!=1)  errorButton.setVisibility(View.VISIBLE);
                    AppHelper.hideDialog();
                    hideLoadingFooter();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (status!=1)  errorButton.setVisibility(View.VISIBLE);
                AppHelper.hideDialog();
                hideLoadingFooter();
                if (isAdded())
                    Toast.makeText(getActivity(), getResources().getString(R.string.erroron), Toast.LENGTH_LONG).show();

            }
        }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Paging example: with 40 loaded, s is 40 and e is 60.
                Map<String,String> map=new HashMap<>();
                if (filterId!=null)
                {
                    map.put("tag","LoadReccomdForone");
                    map.put("id",filterId);
                }else {
                    map.put("tag","LoadReccomd");
                    map.put("s",String.valueOf(recommendations.size()));
                    map.put("e",String.valueOf(recommendations.size()+20));
                }
                return map;
            }
        };
        App.getInstance().addToRequestQueue(request);

    }

    /**
     * Fetches details for the joined ids and fills side 1 or side 2 of every matching
     * recommendation in the whole list, not just the new page.
     */
    void loadAnimeDetails(final String ids, final int totalCount, final int status, final Context context) {
        String url ="";
        if (AppHelper.Server2(context))
        {
            url = "https://mirror.example/app/getBYmultiID.php?id=";
        }else {
            url = "https://primary.example/Data/getBYmultiID.php?id=";

        }

        final StringRequest request = new StringRequest(Request.Method.GET, url + ids, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                AppHelper.hideDialog();
                hideLoadingFooter();
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        int id = object.getInt("ID");
                        // Each detail row is checked against every recommendation, so one row can
                        // fill several items, and both sides of an item when its two ids are
                        // equal.
                        for (int a = 0; a < recommendations.size(); a++) {
                            RecommendM tmp = recommendations.get(a);
                            if (id == tmp.getId1()) {
                                // animeid ends up holding whichever side matched last.
                                tmp.setAnimeid(id);
                                tmp.setImg1(object.getString("img"));
                                tmp.setAnime1(object.getString("Title"));
                                tmp.setType1(object.getString("Gen"));
                                tmp.setRate(object.getString("Rate"));
                                tmp.setYear(object.getString("Year"));
                                tmp.setState(object.getString("State"));
                                tmp.setTime(object.getString("time"));
                                tmp.setTypea(object.getString("type"));
                                recommendations.set(a, tmp);
                            }
                            if (id == tmp.getId2()) {
                                tmp.setAnimeid(id);
                                tmp.setImg2(object.getString("img"));
                                tmp.setAnime2(object.getString("Title"));
                                tmp.setType2(object.getString("Gen"));
                                tmp.setRate2(object.getString("Rate"));
                                tmp.setYear2(object.getString("Year"));
                                tmp.setState2(object.getString("State"));
                                tmp.setTime2(object.getString("time"));
                                tmp.setTypea2(object.getString("type"));
                                recommendations.set(a, tmp);
                            }

                        }

                    }
                    // Removing before adding keeps at most one footer; it stays only while fewer
                    // rows are loaded than the total. Example: 40 of 55 keeps it, 60 of 55 removes
                    // it.
                    if (recommendations.size() < totalCount) {
                        recommendationsList.removeFooterView(loadMoreFooter);
                        recommendationsList.addFooterView(loadMoreFooter);
                    } else {
                        recommendationsList.removeFooterView(loadMoreFooter);
                    }
                    // The static holds the same list reference, not a copy, and
                    // recommendationPlace is reset to 0.
                    RequestHelper.RecommendMItems=recommendations;
                    RequestHelper.recommendationPlace =0;
                    // A new adapter resets scrolling, which is why load-more requests restore the
                    // saved position.
                    adapter=new RecommendationAdapter(getActivity(),recommendations);
                    recommendationsList.setAdapter(adapter);
                    if (status != 0)
                        recommendationsList.setSelectionFromTop(savedPosition,savedOffset);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (status!=1)  errorButton.setVisibility(View.VISIBLE);
                AppHelper.hideDialog();
                hideLoadingFooter();
                if (isAdded())
                    Toast.makeText(getActivity(), getResources().getString(R.string.erroron), Toast.LENGTH_LONG).show();

            }
        });
        App.getInstance().addToRequestQueue(request);

    }
    void showLoadingFooter()
    {
        loadMoreText.setVisibility(View.INVISIBLE);
        footerProgress.setVisibility(View.VISIBLE);
    }
    void hideLoadingFooter()
    {
        loadMoreText.setVisibility(View.VISIBLE);
        footerProgress.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.recommend_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.addrec:
                // Only logged-in users get the pick dialog, shown through the activity's fragment
                // manager; others get a toast.
                if (AppHelper.isLogin(getActivity()))
                {
                    FragmentManager fm = getActivity().getFragmentManager();
                    RecommendationsChoose dialog = new RecommendationsChoose();
                    dialog.show(fm, "RecommendationsChoose");
                }else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.loginfirst), Toast.LENGTH_LONG).show();

                }

                break;

            default:
                // Other items go to the superclass; handled ones return true below.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
}

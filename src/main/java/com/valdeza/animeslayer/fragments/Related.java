/*
 * Shows, in a full-screen dialog with no title bar, the anime related to the one on the host
 * screen, fetched from a server and sorted by year. The caller must set the public fields
 * currentid and raltedid before the dialog is shown, because onActivityCreated reads raltedid to
 * pick a path: "0" shows the empty text, and any other value starts loadRelated. loadRelated sends
 * a Volley GET, and its listener turns each JSON entry after the first into an Animelist through
 * AppHelper. setAdapter then copies and sorts those entries and binds them to the list.
 */
package com.valdeza.animeslayer.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.adapters.AnimelistAdapter;
import com.valdeza.animeslayer.app.App;
import com.valdeza.animeslayer.data.Animelist;
import com.valdeza.animeslayer.helpers.AppHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Related extends DialogFragment {
    Toolbar toolbar;

    /**
     * Both ids are sent as query parameters; raltedid equal to "0" means there is nothing to
     * fetch, so no request is made.
     */
    public String currentid ;
    public String raltedid ;
    ListView listView  ;
    ProgressBar progressBar ;
    TextView emptyText ;

    private AnimelistAdapter adapter ;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        RelativeLayout rootLayout = new RelativeLayout(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(params);
        // The CustomDialog style is applied here, before the content view is set.
        Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_related);


        // Set after setContentView, so the window fills the whole screen instead of wrapping the
        // layout.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        toolbar = (Toolbar) dialog.findViewById(R.id.tooldilog);
        // The title adds the host activity's current title after a fixed Arabic prefix.
        toolbar.setTitle("انميات مرتبطة ب " + getActivity().getTitle());
        listView = (ListView) dialog.findViewById(R.id.list) ;
        progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar1) ;
        emptyText = (TextView) dialog.findViewById(R.id.textView11);
        // Stays hidden until the id is "0", a load finds no entries, or the request fails.
        emptyText.setVisibility(View.INVISIBLE);

        return dialog;

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getDialog() already exists here because onCreateDialog has run, so the enter and exit
        // animation can be set on its window.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;


        if(!raltedid.equals("0"))
            loadRelated();
        else
            emptyText.setVisibility(View.VISIBLE);




    }

    void loadRelated(){

        final List<Animelist> results = new ArrayList<>() ;
        // Only the spinner is visible while loading; the listener later shows the list or the
        // empty text.
        progressBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.INVISIBLE);

        // The server choice is read on every load, so changing the AppHelper.Server2 setting takes effect
        // on the next dialog.
        String link = "https://primary.example/Data/Raleted/index.php?id=" ;
        if(AppHelper.Server2(getActivity()))
            link = "https://mirror.example/app/related.php?id=" ;

        // A GET; both ids go into the query string as they are.
        StringRequest request = new StringRequest(Request.Method.GET, link + raltedid+"&currentid="+currentid,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        // The listener is a raw Response.Listener, so the response arrives as
                        // Object; a StringRequest delivers a String, so the cast holds.
                        parseResponse((String) response);
                    }

                    private void parseResponse(String response) {

                        JSONArray array;
                        try {

                            array = new JSONArray(response);
                            // An array with no entry past the first, which is never read, shows
                            // the empty text.
                            if (array.length() > 1) {
                                // the first entry is skipped
                                for (int i = 1 ;
                                     i < array.length(); i++) {
                                    JSONObject anime_object = array.getJSONObject(i);
                                    // Each JSON object is turned into an Animelist by the shared
                                    // helper, so this list uses the same fields as other lists
                                    // built with that helper.
                                    Animelist animelist = AppHelper.getAnimelist_FromObject(anime_object);

                                    results.add(animelist);
                                    progressBar.setVisibility(View.INVISIBLE);


                                }

                                listView.setVisibility(View.VISIBLE);
                            }

                            else
                                emptyText.setVisibility(View.VISIBLE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even after a JSONException, so whatever entries were parsed before
                        // the bad one are still shown, and the spinner is hidden in every case.
                        progressBar.setVisibility(View.INVISIBLE);
                        // Also runs for an array of zero or one entries, which binds an empty,
                        // still hidden list.
                        setAdapter(results);


                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {

                        progressBar.setVisibility(View.INVISIBLE);
                        // The empty text shows the error; the list stays hidden.
                        emptyText.setText("خطأ");
                        emptyText.setVisibility(View.VISIBLE);

                    }
                });

        // 30000 ms timeout and 0 retries, so a slow server produces a single attempt and then the
        // error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide request queue, so the callbacks run later on the main thread
        // while the dialog is still open.
        App.getInstance().addToRequestQueue(request);

    }

    public void setAdapter(List<Animelist> items){


        // Sorting a copy leaves the caller's list in its original order.
        List<Animelist> results = new ArrayList<Animelist>();
        results.addAll(items);

        Collections.sort(results, new Comparator<Animelist>() {


            public int compare(Animelist o1,Animelist o2) {
                return compareByYear(o1, o2);
            }

            // Years are compared as text, character by character: "2009" sorts before "2010"
            // because '0' < '1' at the fourth position.
            public int compareByYear(Animelist a1, Animelist a2) {
                String o1Key = a1.getYear();
                String o2Key = a2.getYear();
                return o1Key.compareToIgnoreCase(o2Key);
            }
        });


        // A new adapter is created on every call, replacing whatever the list showed before.
        adapter = new AnimelistAdapter(getActivity(),results);

        listView.setAdapter(adapter);

    }


}

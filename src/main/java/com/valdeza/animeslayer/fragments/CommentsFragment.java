/*
 * Shows a full-screen dialog listing the comments for a title and lets a signed-in user post
 * comments or replies, vote, report and page through results. The title comes from the fragment
 * arguments or from the host activity's intent. onCreateDialog builds the views and wires the
 * listeners, and onActivityCreated starts the first loadComments. After that, loads come from
 * scrolling to the end, the footer, the refresh button and the sort spinner. Every request is a
 * Volley POST to one endpoint, told apart by a "tag" parameter and queued through App; the shared
 * list coms feeds CustomListAdapter, which rewrites entries in place for vote updates.
 */
package com.valdeza.animeslayer.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melnykov.fab.FloatingActionButton;
import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.activites.Smart_Login;
import com.valdeza.animeslayer.activites.replayComment;
import com.valdeza.animeslayer.app.App;
import com.valdeza.animeslayer.data.comment_model;
import com.valdeza.animeslayer.helpers.AppHelper;
import com.valdeza.animeslayer.helpers.RequestHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import it.sephiroth.android.library.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps its state in package-private fields that the nested adapter and the anonymous Volley
 * listeners read and write directly. Volley delivers responses on the main thread by default, so
 * these fields are only touched from UI callbacks.
 */
public class CommentsFragment extends DialogFragment {

    /**
     * Replaced by a new instance after every successful load, so holding on to an older reference
     * leaves you with a stale adapter.
     */
    CustomListAdapter adapter;
    ProgressBar bar;
    ProgressBar sendProgress;
    SharedPreferences acp;
    ListView com_li;
    SharedPreferences shprf;
    TextView empty_w;
    ImageButton sendButton;
    View footerView;
    TextView load;
    ProgressBar pLoading;
    int lastCount = 0;
    /**
     * savedPosition is the first visible row index and savedOffset is that row's pixel offset.
     * Both are captured before a paging request and restored with setSelectionFromTop, because
     * setAdapter would otherwise jump the list back to the top.
     */
    int savedOffset;
    int savedPosition;
    /**
     * 0 makes loadComments show the centre progress bar through showLoading. The refresh button
     * sets 1 and shows the bar itself, so loadComments then only hides the list.
     */
    int postion_p = 0;
    /**
     * Set to 1 while a refresh started from the toolbar is pending. The button ignores clicks
     * until a handled response sets it back to 0.
     */
    int refresh = 0;
    String acount = "0";
    /**
     * The one list behind the adapter. Paging appends to it, a load with lastCommentId 0 or an
     * accepted new comment clears it first, and vote clicks replace single entries through
     * updateComment.
     */
    List<comment_model> coms = new ArrayList<comment_model>();
    EditText commentInput;
    String replyCommentId = "@empty@";
    String replyToUser = "@empty@";
    /**
     * The send button looks for this value inside the typed text, and the text is posted as a
     * reply only when it contains it.
     */
    String rid_de = "@empty@";
    /**
     * Captured when the send button is pressed and read later in getParams, when Volley builds the
     * request body.
     */
    String text;
    /**
     * Set at the start of every load and send and cleared on each completion path. The scroll
     * listener checks it so that reaching the bottom again does not queue a second page request.
     */
    boolean isloading = false;
    /**
     * Becomes true when coms holds at least the server's "counts" or when the server answers
     * "empty". It stops scroll-triggered paging until a later response finds more data.
     */
    boolean allDataLoaded = false;
    public int ind;
    Toolbar mToolbar;


    /**
     * Builds the dialog from R.layout.commentdilog, sized to match the parent in both directions,
     * then looks up the views, inflates the paging footer and attaches every listener. No data is
     * requested here; the first request is made in onActivityCreated once the dialog exists.
     */
    @NotNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // acount holds the "account" preference, with "0" when it has never been stored.
        acp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        acount = acp.getString("account", "0");

        RelativeLayout rootLayout = new RelativeLayout(getActivity());
        rootLayout.setLayoutParams(new ViewGroup
                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));


        shprf = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Dialog dilog = new Dialog(getActivity(), R.style.CustomDialog);
        // Window features have to be requested before setContentView, so this call must stay above
        // the next line.
        dilog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dilog.setContentView(R.layout.commentdilog);
        dilog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        bar = (ProgressBar) dilog.findViewById(R.id.progressBar1);
        sendProgress = (ProgressBar) dilog.findViewById(R.id.progressBar2);
        empty_w = (TextView) dilog.findViewById(R.id.textView11);
        empty_w.setVisibility(View.INVISIBLE);
        com_li = (ListView) dilog.findViewById(R.id.comlistView);
        FloatingActionButton fab = (FloatingActionButton) dilog.findViewById(R.id.fab);

        mToolbar = (Toolbar) dilog.findViewById(R.id.tooldilog);
        // Inflated with a null parent because ListView adds it as a footer later. It is attached
        // only while the server reports more comments than coms holds.
        footerView = dilog.getLayoutInflater().inflate(R.layout.loading_footer, null);
        load = (TextView) footerView.findViewById(R.id.loadmore);
        pLoading = (ProgressBar) footerView.findViewById(R.id.progressBar3);

        // Does the same as reaching the end of the list: saves the scroll position and asks for
        // the page after the last loaded comment.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savedPosition = com_li.getFirstVisiblePosition();
                View v1 = com_li.getChildAt(0);
                // The offset is the first child's top minus the list's top padding, so the row
                // keeps its exact position after reloading. For example, a child top of 40 with
                // padding 8 gives 32; with no children it is 0.
                savedOffset = (v1 == null) ? 0 : (v1.getTop() - com_li.getPaddingTop());
                comment_model c = coms.get(coms.size() - 1);
                // With loadMore 1, loadComments builds the URL from coms.size(), not from this id.
                // The id only needs to be non-zero so that the response handler does not clear
                // coms. Integer.valueOf throws if the id string is not numeric.
                loadComments(Integer.valueOf(c.getId()), 1);
            }
        });
        // Shows the comment rules once per install. "firstTa" defaults to false and is written
        // with apply before the dialog appears, so dismissing it without reading still counts as
        // shown.
        dilog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                boolean isFirstRun = prefs.getBoolean("firstTa", false);

                if (!isFirstRun) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("firstTa", true);
                    editor.apply();
                    // The rule items from R.array.ruls_comment are aligned to the end side. The
                    // item callback is empty, so tapping an item does nothing and only the
                    // positive button closes the dialog.
                    new MaterialDialog.Builder(getActivity())
                            .itemsGravity(GravityEnum.END)
                            .title("قوانين التعليقات")
                            .content("يرجى الالتزام بهذه القوانين لتجنب الحظر من التطبيق، شاكرين تفهمكم")
                            .items(R.array.ruls_comment)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                                }
                            })
                            .positiveText("حسنا")
                            .show();

                }
            }
        });

        // The toolbar rules button opens the same dialog on demand and ignores the "firstTa" flag.
        ImageButton btrule = (ImageButton) mToolbar.findViewById(R.id.imageButtonrule);
        btrule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(getActivity())
                        .itemsGravity(GravityEnum.END)
                        .title("قوانين التعليقات")
                        .content("يرجى الالتزام بهذه القوانين لتجنب الحظر من التطبيق، شاكرين تفهمكم")
                        .items(R.array.ruls_comment)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                            }
                        })
                        .positiveText("حسنا")
                        .show();
            }
        });
        ImageButton refr = (ImageButton) mToolbar.findViewById(R.id.imageButtonrefresh);
        refr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh flag blocks repeated taps while a refresh is in flight. It goes back
                // to 0 only in the response handler, not in the error listener.
                if (refresh == 0) {
                    lastCount = coms.size() - 1;
                    bar.setVisibility(View.VISIBLE);
                    com_li.setVisibility(View.INVISIBLE);
                    empty_w.setVisibility(View.INVISIBLE);
                    postion_p = 1;
                    // lastCommentId 0 makes the response handler clear coms before parsing, so the
                    // list is rebuilt from the first page in the current sort order.
                    loadComments(0, 0);
                    refresh = 1;
                }

            }
        });
        // Sends a report by taking a screenshot of the whole dialog window, saving it as
        // report.png in the external storage root, and attaching that file to a send intent.
        final ImageButton repo = (ImageButton) mToolbar.findViewById(R.id.imageButtonreport);
        repo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String mPath = Environment.getExternalStorageDirectory().
                            toString() + "/report.png";
                    View v1 = com_li.getRootView();
                    // The drawing cache is turned on only long enough to copy it.
                    // Bitmap.createBitmap makes a separate bitmap, so disabling the cache right
                    // after does not affect bm.
                    v1.setDrawingCacheEnabled(true);
                    Bitmap bm = Bitmap.createBitmap(v1.getDrawingCache());
                    v1.setDrawingCacheEnabled(false);
                    File imageFile = new File(mPath);

                    OutputStream fileOutputStream = null;
                    // Errors while writing the PNG are ignored, and the intent below is still
                    // built with the file URI whether or not the write succeeded.
                    try {
                        fileOutputStream = new FileOutputStream(imageFile);
                        bm.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (FileNotFoundException e) {

                    } catch (IOException e) {
                    }
                    Intent email = new Intent(Intent.ACTION_SEND);
                    // setClassName aims the intent at one specific compose activity. If that
                    // activity is not installed, startActivity throws ActivityNotFoundException,
                    // which the outer catch swallows, so the button silently does nothing.
                    email.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{"reports@mail.example"});
                    email.putExtra(Intent.EXTRA_SUBJECT, "تقرير حول التعليقات");
                    email.putExtra(
                            Intent.EXTRA_TEXT, "تعليق مخالف في\n\n" + getActivity().getTitle());
                    email.setType("image/PNG");
                    email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mPath)));
                    startActivity(email);
                } catch (Exception ex) {

                }
            }
        });

        sendButton = (ImageButton) dilog.findViewById(R.id.imageButton);
        commentInput = (EditText) dilog.findViewById(R.id.dialog_edit);

        // A non-null "username" preference is the signed-in check. A signed-in user's text is then
        // checked for blankness and for a current ban before it is sent as a reply or as a new
        // comment.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String username = prefs.getString("username", null);
                if (username != null) {
                    // Text that is empty after trimming is ignored with no message. Otherwise the
                    // untrimmed text is stored in the text field for getParams.
                    if (!commentInput.getText().toString().trim().isEmpty()) {
                        text = commentInput.getText().toString();
                        // A banned user gets a toast and nothing is sent. RequestHelper decides
                        // the ban state.
                        if (RequestHelper.CheckCunrrentBan(getActivity())) {
                            Toast.makeText(getActivity(), "تم حضرك من التطبيق", Toast.LENGTH_LONG).show();
                        } else {
                            // Chooses between a reply and a new comment. With rid_de still at its
                            // default "@empty@", ordinary text does not contain it, so
                            // sendComment(false) runs.
                            if (commentInput.getText().toString().contains(rid_de)) {
                                Log.d("replay", "replay");
                                sendComment(true);
                            } else {
                                sendComment(false);
                            }
                        }

                    }
                } else {
                    // When signed out, the user gets a toast and is sent to the Smart_Login
                    // screen. The typed text stays in the input.
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.loginfirst),
                            Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getActivity(), Smart_Login.class);
                    startActivity(intent);
                }
            }

        });
        // The spinner position is the sort index: 0 is most liked, 1 is oldest, 2 is newest. The
        // index is stored as "sortby" and sent as the order parameter of every request, so the
        // list order here must match what the server expects for each value.
        List<String> menList = new ArrayList<String>();
        menList.add("الاكثر اعجابا");
        menList.add("الاقدم");
        menList.add("الاحدث");
        Spinner sp = (Spinner) mToolbar.findViewById(R.id.spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, menList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(adapter);
        final SharedPreferences ss = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Restores the saved sort before the listener is attached. If the stored value is missing,
        // the first entry (0) is used.
        sp.setSelection(ss.getInt("sortby", 0));
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saves the new sort index before reloading, because loadComments reads "sortby"
                // again when it builds the URL.
                SharedPreferences.Editor editor = ss.edit();
                editor.putInt("sortby",position);
                editor.apply();
                // lastCommentId 0 rebuilds the list from the start in the new order instead of
                // appending to the old one.
                loadComments(0, 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        com_li.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                // Fires when the last row, including the footer, is visible. For example,
                // firstVisibleItem 10 plus visibleItemCount 5 equals totalItemCount 15. The
                // totalItemCount check skips the empty list before any data has arrived.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                    if (!isloading) {
                        if (!allDataLoaded) {

                            // Set here as well as in loadComments, so scroll callbacks that arrive
                            // before the request is built cannot start a second page load.
                            isloading = true;
                            savedPosition = com_li.getFirstVisiblePosition();
                            View v1 = com_li.getChildAt(0);
                            savedOffset = (v1 == null) ? 0 : (v1.getTop() - com_li.getPaddingTop());
                            // Reads the last loaded comment to pass a non-zero id, which keeps the
                            // response handler from clearing coms on a paging load.
                            comment_model c = coms.get(coms.size() - 1);
                            loadComments(Integer.valueOf(c.getId()), 1);

                        }
                    }
                }
            }
        });

        return dilog;
    }

    /**
     * Centre-spinner state used for a full reload: the list is hidden while the progress bar
     * shows.
     */
    void showLoading() {
        bar.setVisibility(View.VISIBLE);
        com_li.setVisibility(View.INVISIBLE);

    }

    /**
     * Swaps the footer's load-more text for its own spinner while a page request is running.
     */
    void showFooterLoading() {
        load.setVisibility(View.INVISIBLE);
        pLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the footer's text after any load ends, whether it succeeded or failed.
     */
    void hideFooterLoading() {
        load.setVisibility(View.VISIBLE);
        pLoading.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the list and hides the centre spinner. It is called by both the success and error
     * paths, so the screen never stays stuck on the spinner.
     */
    private void showList() {
        bar.setVisibility(View.INVISIBLE);
        com_li.setVisibility(View.VISIBLE);
    }

    /**
     * Runs after onCreateDialog, so getDialog() already returns the built dialog here. Setting
     * windowAnimations on its attributes applies the DialogAnimation style to this window.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // Resets to the centre-spinner mode so the first load shows the progress bar rather than
        // only hiding the list.
        postion_p = 0;
        loadComments(0, 0);
    }

    /**
     * Requests comments in one of two modes. With loadMore 1, it fetches the next 25 after the
     * ones already in coms and appends them. Otherwise it fetches from lastCommentId, and if that
     * id is 0, replaces the whole list. The response also sets whether the paging footer is shown
     * and whether more data remains.
     */
    void loadComments(final int lastCommentId, final int loadMore) {
        isloading = true;
        empty_w.setVisibility(View.INVISIBLE);
        String url = null;
        // In full-reload mode with postion_p 0, the centre spinner appears. After a toolbar
        // refresh, the list is only hidden because the refresh handler already showed the bar.
        // Paging keeps the list visible and uses the footer spinner instead.
        if (postion_p == 0) {
            if (loadMore != 1) {
                showLoading();
            }
        } else {
            if (loadMore != 1) {
                com_li.setVisibility(View.INVISIBLE);
            }
        }
        // The title key is resolved in this order: the "title" fragment argument, then the
        // intent's "rank" extra, then the intent's "title" extra.
        Intent in = getActivity().getIntent();

        Bundle bundle = this.getArguments();
        String comtit = null;
        if (bundle != null) {

            comtit = bundle.getString("title");
        } else {
            if (in.getStringExtra("rank") != null) {
                comtit = in.getStringExtra("rank");
            } else {
                comtit = in.getStringExtra("title");
            }
        }
        String encoded = null;
        try {
            // UTF-8 is a charset every Java platform must support, so the catch branch is not
            // reached in practice and encoded holds the percent-encoded title.
            encoded = URLEncoder.encode(comtit, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        SharedPreferences ss = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Paging asks for a range that starts at the current list size and covers 25 more. For
        // example, with 25 comments loaded, start is 25 and end is 50.
        if (loadMore == 1) {
            showFooterLoading();
            url = "http://203.0.113.10/LoginApi/Commentv2/index.php" + "?Title=" + encoded + "&start=" + String.valueOf(coms.size()) + "&end=" + String.valueOf(coms.size() + 25)+"&order="+ss.getInt("sortby",0);
        } else {
            // For a full load, the id goes in as currntid. Both modes add the stored sort index as
            // order.
            url = "http://203.0.113.10/LoginApi/Commentv2/index.php" + "?Title=" + encoded + "&currntid=" + lastCommentId+"&order="+ss.getInt("sortby",0);
        }
        Log.d("comment Ulr", url);
        // Everything except the tag travels in the URL query. The POST body, built in getParams,
        // carries only the tag.
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    void handleResponse(String response) {
                        // Both spinners are hidden before the body is examined, so they also clear
                        // when parsing fails.
                        bar.setVisibility(View.INVISIBLE);
                        hideFooterLoading();

                        // An "empty" answer ends paging only when some comments are already shown.
                        // On a first load with an empty list, the response is still parsed so the
                        // empty-state text can appear.
                        if (coms.isEmpty() || !response.contains("empty")) {

                            // A non-zero id means paging, which appends. An id of 0 means a reload
                            // or a sort change, so the old list is dropped.
                            if (lastCommentId == 0) {
                                coms.clear();
                            }
                            try {

                                JSONObject o = new JSONObject(response);
                                // "replay" and "json" are parallel arrays that are read at the
                                // same index. If "replay" is shorter, getJSONObject throws, the
                                // loop stops, and the catch below keeps whatever was parsed up to
                                // that point.
                                JSONArray json_replay = new JSONArray(o.getString("replay"));

                                JSONArray json_comment = new JSONArray(o.getString("json"));
                                for (int i = 0; i < json_comment.length(); i++) {

                                    comment_model cm = new comment_model();
                                    JSONObject comment_object = json_comment.getJSONObject(i);
                                    JSONObject repla_object = json_replay.getJSONObject(i);
                                    // The comment text arrives Base64-encoded and is decoded as
                                    // UTF-8 bytes before it is stored.
                                    byte[] decodedText = Base64.decode(comment_object.getString("commtxt"), Base64.DEFAULT);
                                    String comm_text = new String(decodedText, "UTF-8");
                                    cm.setCommtxt(comm_text);
                                    cm.setUsername(comment_object.getString("username"));
                                    // The server's current time comes under the literal key
                                    // "NOW()", which is stored as nowdate.
                                    cm.setNowdate(comment_object.getString("NOW()"));
                                    cm.setId(comment_object.getString("id"));
                                    cm.setUserid(comment_object.getString("userid"));
                                    cm.setTime(comment_object.getString("time"));
                                    cm.setIlike(comment_object.getString("ilike"));
                                    cm.setDislike(comment_object.getString("dislike"));
                                    cm.setLike_user(comment_object.getString("like_user"));
                                    cm.setDislike_user(comment_object.getString("dislike_user"));
                                    cm.setEmail(comment_object.getString("email"));
                                    cm.setAcctype(comment_object.getString("acctype"));
                                    cm.setAllowWatch(comment_object.getString("AllowWatch"));
                                    cm.setActive_at(comment_object.getString("Active_at"));
                                    cm.setImg(comment_object.getString("img"));
                                    cm.setBlocked(comment_object.getString("blocked"));
                                    // The reply count and the latest replies come from the
                                    // matching "replay" entry, not from the comment object.
                                    cm.setReplayCount(repla_object.getString("counts"));
                                    cm.setLastcomment(repla_object.getJSONArray("lastComment"));

                                    // Skips a comment that is already in the list, using
                                    // comment_model's equals. This stops overlapping pages from
                                    // showing duplicates.
                                    if (!coms.contains(cm)) {
                                        coms.add(cm);
                                    }
                                }
                                // Compares the loaded total with the server's "counts". While
                                // fewer have been loaded, the footer stays and paging continues;
                                // otherwise paging stops.
                                if (coms.size() < o.getInt("counts")) {
                                    // Removing the footer before adding it keeps it from being
                                    // added twice when consecutive pages both report more data.
                                    com_li.removeFooterView(footerView);
                                    com_li.addFooterView(footerView);
                                    allDataLoaded = false;
                                } else {
                                    allDataLoaded = true;
                                    com_li.removeFooterView(footerView);

                                }

                                Log.d("commList.size()", String.valueOf(coms.size()));
                                Log.d("counts", String.valueOf(o.getInt("counts")));

                            } catch (Exception ex) {
                                ex.fillInStackTrace();
                            }


                            try {
                                // A new adapter over the same coms list. setAdapter resets the
                                // scroll, so for paging loads the saved row and offset are
                                // restored right after it.
                                adapter = new CustomListAdapter(getActivity(), coms);
                                com_li.setAdapter(adapter);
                                if (loadMore != 0) {
                                    com_li.setSelectionFromTop(savedPosition, savedOffset);
                                }
                                adapter.notifyDataSetChanged();
                                refresh = 0;
                                showList();
                                // Shows the empty-state text only after a handled response leaves
                                // no comments at all.
                                if (coms.size() <= 0) {
                                    empty_w.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.fillInStackTrace();
                            }
                            isloading = false;
                        } else {
                            // The server had nothing more to give. Paging stops, the footer is
                            // removed, and the list stays as it was.
                            com_li.removeFooterView(footerView);
                            allDataLoaded = true;
                            refresh = 0;
                            showList();
                            isloading = false;
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error, the list and footer return to normal. The toast is shown
                // only while the fragment is attached, because getResources needs an attached
                // fragment. Clearing isloading lets the next scroll retry.
                showList();
                hideFooterLoading();

                FragmentActivity activity = getActivity();
                if (isAdded() && activity != null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
                }
                isloading = false;
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The tag tells the server which kind of load this is: "loadmoreComm" for a full
                // load and "loadmoreCommlower" for paging.
                if (loadMore == 0) {
                    params.put("tag", "loadmoreComm");
                } else {
                    params.put("tag", "loadmoreCommlower");
                }
                return params;
            }
        };
        // A 30 second timeout with zero retries means a slow request fails once instead of being
        // sent again. The backoff multiplier has no effect when there are no retries.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        // Requests go through the shared queue held by the App singleton.
        App.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Posts the text held in the text field. When rep is true it is a reply aimed at
     * replyCommentId and replyToUser; otherwise it is a new comment on the current title. The
     * outcome either reloads the list or rebuilds it from the server's answer.
     */
    void sendComment(final boolean rep) {
        isloading = true;
        empty_w.setVisibility(View.INVISIBLE);
        String url;
        Intent in = getActivity().getIntent();
        final String comtit;
        // Unlike loadComments, the title here comes only from the intent, "rank" first and then
        // "title". Fragment arguments are not consulted.
        if (in.getStringExtra("rank") != null) {
            comtit = in.getStringExtra("rank");
        } else {
            comtit = in.getStringExtra("title");
        }
        // The send button is swapped for a spinner until a response or an error arrives, which
        // blocks double taps.
        sendProgress.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.INVISIBLE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final String em = prefs.getString("email", null);
        String encoded = null;
        try {
            encoded = URLEncoder.encode(comtit, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        SharedPreferences ss = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A reply sends only the order in the query, with title and email in the body. A new
        // comment puts the title and email in the query and only tag and comm in the body.
        if (rep) {
            url = "http://203.0.113.10/LoginApi/Commentv2/index.php"+"?order="+ss.getInt("sortby",0);
        } else {
            url = "http://203.0.113.10/LoginApi/Commentv2/index.php" + "?Title=" + encoded + "&email=" + em+"&order="+ss.getInt("sortby",0);
        }
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    void handleResponse(String response) {
                        sendProgress.setVisibility(View.INVISIBLE);
                        sendButton.setVisibility(View.VISIBLE);
                        Log.d("response", response);
                        // "#emptywait#" means the server refused the post for now. Which waiting
                        // message appears depends on whether a reply or a new comment was
                        // attempted, and the typed text is kept.
                        if (response.contains("#emptywait#")) {
                            isloading = false;
                            empty_w.setVisibility(View.VISIBLE);
                            if (rep) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.waittocomment1), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.waittocomment), Toast.LENGTH_LONG).show();

                            }
                        } else {
                            if (rep) {
                                // An accepted reply clears the input and reloads the whole list,
                                // so the updated reply counts come from the server. The reply
                                // target is then reset, so the next send is a new comment unless
                                // it is set again.
                                commentInput.setText("");
                                loadComments(0, 0);
                                replyCommentId = "@empty@";
                                replyToUser = "@empty@";
                                rid_de = "@empty@";
                            } else {
                                comment_model cm;
                                try {
                                    JSONObject o = new JSONObject(response);
                                    // A "banc" of 1 tells the client to record a ban through
                                    // RequestHelper. The list update below still runs.
                                    if (o.getInt("banc") == 1) {
                                        RequestHelper.BanUser(getActivity());
                                    }
                                    // A "wait" of 1 returns early before the input is cleared, so
                                    // the user can send the same text again later.
                                    if (o.getInt("wait") == 1) {
                                        isloading = false;
                                        Toast.makeText(getActivity(), getResources().getString(R.string.waittocomment), Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    commentInput.setText("");


                                    // The server sends back the current list after a new comment,
                                    // so coms is replaced in full. Reply count and latest replies
                                    // are not set on these entries.
                                    coms.clear();
                                    JSONArray json_com = new JSONArray(o.getString("json"));
                                    for (int i = 0; i < json_com.length(); i++) {
                                        cm = new comment_model();
                                        JSONObject comment_object = json_com.getJSONObject(i);
                                        byte[] decodedText = Base64.decode(comment_object.getString("commtxt"), Base64.DEFAULT);
                                        String comm_text = new String(decodedText, "UTF-8");
                                        cm.setCommtxt(comm_text);
                                        cm.setUsername(comment_object.getString("username"));
                                        cm.setNowdate(comment_object.getString("NOW()"));
                                        cm.setId(comment_object.getString("id"));
                                        cm.setUserid(comment_object.getString("userid"));
                                        cm.setTime(comment_object.getString("time"));
                                        cm.setIlike(comment_object.getString("ilike"));
                                        cm.setDislike(comment_object.getString("dislike"));
                                        cm.setLike_user(comment_object.getString("like_user"));
                                        cm.setDislike_user(comment_object.getString("dislike_user"));
                                        cm.setEmail(comment_object.getString("email"));
                                        cm.setAcctype(comment_object.getString("acctype"));
                                        cm.setAllowWatch(comment_object.getString("AllowWatch"));
                                        cm.setActive_at(comment_object.getString("Active_at"));
                                        cm.setImg(comment_object.getString("img"));
                                        cm.setBlocked(comment_object.getString("blocked"));
                                        coms.add(cm);
                                    }

                                    // The footer is attached when more comments exist than were
                                    // returned. This branch does not change allDataLoaded.
                                    if (coms.size() < o.getInt("counts")) {
                                        com_li.removeFooterView(footerView);
                                        com_li.addFooterView(footerView);
                                    }

                                } catch (Exception ex) {
                                    ex.fillInStackTrace();
                                }


                                // A fresh adapter is built over the replaced list. The scroll
                                // position is not restored, so the list starts from the top.
                                CustomListAdapter adapt = new CustomListAdapter(getActivity(), coms);
                                com_li.setAdapter(adapt);
                                adapt.notifyDataSetChanged();
                                if (coms.size() <= 0) {
                                    empty_w.setVisibility(View.VISIBLE);
                                }
                            }
                            isloading = false;
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a send error, the send button comes back and the typed text is kept for
                // another try.
                sendProgress.setVisibility(View.INVISIBLE);
                sendButton.setVisibility(View.VISIBLE);
                FragmentActivity activity = getActivity();
                if (isAdded() && activity != null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
                }
                isloading = false;
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // A reply carries its target comment, the target user, the title and the sender's
                // email in the body. A new comment carries only the tag. Both carry the text as
                // comm.
                if (rep) {
                    Log.d("replayIdComment", replyCommentId);
                    Log.d("replayIdTouser", replyToUser);


                    params.put("tag", "addcomm_replay");
                    params.put("commentId", replyCommentId);
                    params.put("ToUser", replyToUser);
                    params.put("Title", comtit);
                    params.put("email", em);
                } else {
                    params.put("tag", "addcomm");
                }
                params.put("comm", text);
                return params;
            }
        };
        DefaultRetryPolicy policy = new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        App.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Sends a "like" for the comment id, with the user's email in the query. The listener stores 1
     * for a response containing "done", 2 for one containing "voted", and 3 for anything else or a
     * network error. Unlike loads and posts, this request keeps Volley's default retry policy.
     */
    int likeComment(int id) {
        final int[] fi = {0};
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final String em = prefs.getString("email", null);
        // The stored email identifies the voter. If no "email" preference exists, the literal
        // "null" goes into the query.
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, "http://203.0.113.10/LoginApi/Commentv2/index.php" + "?email=" + em,
                new Response.Listener<String>() {

                    void handleResponse(String response) {
                        if (response.contains("done")) {
                            fi[0] = 1;
                        } else if (response.contains("voted")) {
                            fi[0] = 2;
                        } else {
                            fi[0] = 3;
                        }

                    }

                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                fi[0] = 3;
                FragmentActivity activity = getActivity();
                if (isAdded() && activity != null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "like");
                params.put("commid", String.valueOf(id));
                return params;
            }
        };

        App.getInstance().addToRequestQueue(jsonObjReq);

        return fi[0];
    }

    /**
     * Mirror of likeComment with the tag "dislike". It stores the same response codes: 1 for
     * "done", 2 for "voted", 3 otherwise.
     */
    int dislikeComment(int id) {
        final int[] fi = {0};
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final String em = prefs.getString("email", null);
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, "http://203.0.113.10/LoginApi/Commentv2/index.php" + "?email=" + em,
                new Response.Listener<String>() {
                    void handleResponse(String response) {
                        if (response.contains("done")) {
                            fi[0] = 1;
                        } else if (response.contains("voted")) {

                            fi[0] = 2;
                        } else {
                            fi[0] = 3;
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                fi[0] = 3;
                FragmentActivity activity = getActivity();
                if (isAdded() && activity != null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "dislike");
                params.put("commid", String.valueOf(id));
                return params;
            }
        };

        App.getInstance().addToRequestQueue(jsonObjReq);

        return fi[0];
    }

    /**
     * Withdraws a like with the tag "rlike". There is no "voted" case here: any response without
     * "done" counts as 3.
     */
    int removeLike(int id) {
        final int[] fi = {0};
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final String em = prefs.getString("email", null);
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, "http://203.0.113.10/LoginApi/Commentv2/index.php" + "?email=" + em,
                new Response.Listener<String>() {
                    void handleResponse(String response) {
                        if (response.contains("done")) {
                            fi[0] = 1;
                        } else {
                            fi[0] = 3;
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                fi[0] = 3;
                FragmentActivity activity = getActivity();
                if (isAdded() && activity != null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "rlike");
                params.put("commid", String.valueOf(id));
                return params;
            }
        };

        App.getInstance().addToRequestQueue(jsonObjReq);

        return fi[0];
    }

    /**
     * Withdraws a dislike with the tag "rdislike", using the same done-or-3 mapping as removeLike.
     */
    int removeDislike(int id) {
        final int[] fi = {0};
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final String em = prefs.getString("email", null);
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, "http://203.0.113.10/LoginApi/Commentv2/index.php" + "?email=" + em,
                new Response.Listener<String>() {
                    void handleResponse(String response) {
                        if (response.contains("done")) {
                            fi[0] = 1;
                        } else {
                            fi[0] = 3;
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                fi[0] = 3;
                FragmentActivity activity = getActivity();
                if (isAdded() && activity != null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "rdislike");
                params.put("commid", String.valueOf(id));
                return params;
            }
        };

        App.getInstance().addToRequestQueue(jsonObjReq);

        return fi[0];
    }

    /**
     * Turns an existing like into a dislike in a single request with the tag "liketodislike".
     */
    int likeToDislike(int id) {
        final int[] fi = {0};
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final String em = prefs.getString("email", null);
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, "http://203.0.113.10/LoginApi/Commentv2/index.php" + "?email=" + em,
                new Response.Listener<String>() {
                    void handleResponse(String response) {
                        if (response.contains("done")) {
                            fi[0] = 1;
                        } else {
                            fi[0] = 3;
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                fi[0] = 3;
                FragmentActivity activity = getActivity();
                if (isAdded() && activity != null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "liketodislike");
                params.put("commid", String.valueOf(id));
                return params;
            }
        };

        App.getInstance().addToRequestQueue(jsonObjReq);

        return fi[0];
    }

    /**
     * Turns an existing dislike into a like in a single request with the tag "disliketolike".
     */
    int dislikeToLike(int id) {
        final int[] fi = {0};
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final String em = prefs.getString("email", null);
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, "http://203.0.113.10/LoginApi/Commentv2/index.php" + "?email=" + em,
                new Response.Listener<String>() {
                    void handleResponse(String response) {
                        if (response.contains("done")) {
                            fi[0] = 1;
                        } else {
                            fi[0] = 3;
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                fi[0] = 3;
                FragmentActivity activity = getActivity();
                if (isAdded() && activity != null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "disliketolike");
                params.put("commid", String.valueOf(id));
                return params;
            }
        };
        App.getInstance().addToRequestQueue(jsonObjReq);
        return fi[0];
    }

    /**
     * Used for blocked and auto-hidden comments. getView sets both views back to visible for
     * normal rows, since recycled rows may arrive hidden.
     */
    void hideActions(CommentViewHolder holder) {
        holder.actionRow.setVisibility(View.GONE);
        holder.replyLayout.setVisibility(View.GONE);

    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    static class CommentViewHolder {
        CircleImageView profileImage;
        TextView usernameView;
        TextView commentView;
        TextView timeView;
        ImageButton menuButton;
        ImageButton likeButton;
        ImageButton dislikeButton;
        TextView likesView;
        TextView dislikesView;
        LinearLayout actionRow;
        LinearLayout replyLayout;
        TextView replyCountView;
        TextView adminView;
    }

    /**
     * Renders comment rows from the list it is given; in this class that is always coms itself.
     * Vote clicks update counts and icons at once, before any server answer, by replacing the
     * row's model through updateComment.
     */
    public class CustomListAdapter extends BaseAdapter {
        /**
         * Read when the adapter is created. getView uses it for the current user's email when it
         * sets the vote icons.
         */
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        private ArrayList<String> tags = new ArrayList<String>();
        private final Activity activity;
        private List<comment_model> items;

        public CustomListAdapter(Activity activity, List<comment_model> items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int location) {
            return items.get(location);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so ids are not stable across reloads.
            return position;
        }

        @SuppressWarnings({"deprecation", "ResourceAsColor"})
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final CommentViewHolder holder;
            // A new row is inflated and its holder filled only when there is no recycled view to
            // reuse. Every listener below is bound again on each call, because a recycled row may
            // now show a different comment.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.comment_rawo,
                        parent, false);
                holder = new CommentViewHolder();
                holder.profileImage = (CircleImageView) convertView.findViewById(R.id.profi_image);
                holder.usernameView = (TextView) convertView.findViewById(R.id.textView20);
                holder.adminView = (TextView) convertView.findViewById(R.id.textViewadmin);
                holder.commentView = (TextView) convertView.findViewById(R.id.textView21);
                // Lets long comment text scroll inside its TextView.
                holder.commentView.setMovementMethod(new ScrollingMovementMethod());
                holder.timeView = (TextView) convertView.findViewById(R.id.textView22);
                holder.likeButton = (ImageButton) convertView.findViewById(R.id.imageButton4);
                holder.dislikeButton = (ImageButton) convertView.findViewById(R.id.imageButton5);
                holder.likesView = (TextView) convertView.findViewById(R.id.textView13);
                holder.dislikesView = (TextView) convertView.findViewById(R.id.textView14);
                holder.menuButton = (ImageButton) convertView.findViewById(R.id.imageButtonChoose);
                holder.actionRow = (LinearLayout) convertView.findViewById(R.id.row2);
                holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.replaylayout);
                holder.replyCountView = (TextView) convertView.findViewById(R.id.textView16);
                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }
            final comment_model m = items.get(position);


            // Signed-in users get a report menu. One JSON object holding the commenter id, the
            // reporter's email and the comment id is built when the popup opens; the chosen item
            // then adds type 1, 2 or 3 before the object is sent through RequestHelper.
            holder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    String username = prefs.getString("username", null);
                    if (username != null) {
                        PopupMenu popup = new PopupMenu(activity, v);
                        popup.getMenu().add(1, 19110, 0, "الإبلاغ عن اساءة");
                        popup.getMenu().add(1, 19111, 1, "الإبلاغ عن حرق");
                        popup.getMenu().add(1, 19112, 2, "الإبلاغ عن امور اخرى");
                        final String em = prefs.getString("email", null);
                        final JSONObject report = new JSONObject();
                        try {
                            report.put("userid", m.getUserid());
                            report.put("reportEmail", em);
                            report.put("commentID", m.getId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case 19110:
                                        try {
                                            report.put("type", 1);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        RequestHelper.Report_comment(report.toString(),
                                                activity);
                                        break;
                                    case 19111:
                                        try {
                                            report.put("type", 2);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        RequestHelper.Report_comment(report.toString(),
                                                activity);
                                        break;
                                    case 19112:
                                        try {
                                            report.put("type", 3);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        RequestHelper.Report_comment(report.toString(),
                                                activity);
                                        break;

                                }
                                return true;
                            }
                        });
                        popup.show();
                    } else {
                        Toast.makeText(getActivity(),
                                getResources().getString(R.string.loginfirst),
                                Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(getActivity(), Smart_Login.class);
                        startActivity(intent);
                    }

                }
            });
            // Vote icons are set only when signed in. Signed-out rows keep whatever icons the
            // recycled view last had.
            if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("username", null)!=null) {
                String email = prefs.getString("email", null);
                // Membership is a substring test on the stored user strings. With like_user "xy"
                // and the email "y", the like icon is shown as active.
                if (m.getLike_user().contains(email)) {
                    holder.likeButton.setImageDrawable(getResources().getDrawable(R.drawable.thumbs_upg));
                    holder.dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.thumb_down));
                }else if(m.getDislike_user().contains(email)){
                    holder.likeButton.setImageDrawable(getResources().getDrawable(R.drawable.thumb_up));
                    holder.dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.thumbs_downg));

                }else{
                    holder.likeButton.setImageDrawable(getResources().getDrawable(R.drawable.thumb_up));
                    holder.dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.thumb_down));
                }
            }
            // Parsed once per bind for the hide rule below. A count string that is not numeric
            // makes parseInt throw here.
            final int dislikeCount = Integer.parseInt(m.getDislike());
            final int likeCount = Integer.parseInt(m.getIlike());

            holder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    String username = prefs.getString("username", null);
                    if (username != null) {
                        String email = prefs.getString("email", null);
                        // Votes on the user's own comment, matched by email, are ignored without
                        // any message.
                        if (!m.getEmail().equals(email)) {
                            if (m.getLike_user().contains(email)) {
                                removeLike(Integer.valueOf(m.getId()));
                                holder.likeButton.setImageDrawable(getResources().getDrawable(R.drawable.thumb_up));
                                // Withdrawing a like: the count drops by one, and replace removes
                                // every occurrence of the email from like_user. The icon and row
                                // change before the server replies.
                                int i = Integer.valueOf(m.getIlike()) - 1;
                                String like_user = m.getLike_user().replace(email, "");
                                updateComment(position, String.valueOf(i), m.getDislike(), like_user + "", m.getDislike_user());
                                notifyDataSetChanged();
                            } else if(m.getDislike_user().contains(email)){
                                dislikeToLike(Integer.valueOf(m.getId()));
                                holder.likeButton.setImageDrawable(getResources().getDrawable(R.drawable.thumbs_upg));
                                holder.dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.thumb_down));
                                int i = Integer.valueOf(m.getIlike()) +1;
                                int j=Integer.valueOf(m.getDislike()) -1;
                                String like_user = m.getLike_user();
                                String dislike_user = m.getDislike_user().replace(email, "");
                                updateComment(position, String.valueOf(i), String.valueOf(j), like_user + email, dislike_user + "");
                                notifyDataSetChanged();
                            }else{
                                // A first like adds one to the count and appends the email to
                                // like_user with no separator. The later contains checks rely on
                                // that string.
                                likeComment(Integer.valueOf(m.getId()));
                                int i = Integer.valueOf(m.getIlike()) + 1;
                                String like_user = m.getLike_user();
                                updateComment(position, String.valueOf(i), m.getDislike(), like_user + email, m.getDislike_user());
                                holder.likeButton.setImageDrawable(getResources().getDrawable(R.drawable.thumbs_upg));
                                notifyDataSetChanged();
                            }
                        }

                    } else{
                        Toast.makeText(getActivity(),
                                getResources().getString(R.string.loginfirst),
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
            holder.dislikeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    String username = prefs.getString("username", null);
                    if (username != null) {
                        String email = prefs.getString("email", null);
                        if (!m.getEmail().equals(email)) {
                            // Mirrors the like click. An existing like is turned into a dislike,
                            // an existing dislike is withdrawn, and otherwise a new dislike is
                            // added; each path updates counts and user strings the same way before
                            // the server replies.
                            if (m.getLike_user().contains(email)) {
                                likeToDislike(Integer.valueOf(m.getId()));
                                holder.likeButton.setImageDrawable(getResources().getDrawable(R.drawable.thumb_up));
                                holder.dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.thumbs_downg));
                                int i = Integer.valueOf(m.getIlike()) - 1;
                                int j=Integer.valueOf(m.getDislike()) + 1;
                                String like_user = m.getLike_user().replace(email, "");
                                String dislike_user = m.getDislike_user();
                                updateComment(position, String.valueOf(i),String.valueOf(j), like_user + "", dislike_user+email);
                                notifyDataSetChanged();
                            }else if(m.getDislike_user().contains(email)){
                                removeDislike(Integer.valueOf(m.getId()));
                                holder.dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.thumb_down));
                                int j=Integer.valueOf(m.getDislike()) - 1;
                                String dislike_user = m.getDislike_user().replace(email, "");
                                updateComment(position, m.getIlike(),String.valueOf(j), m.getLike_user(), dislike_user+"");
                                notifyDataSetChanged();
                            }else{
                                dislikeComment(Integer.valueOf(m.getId()));
                                int j=Integer.valueOf(m.getDislike()) + 1;
                                String dislike_user = m.getDislike_user();
                                updateComment(position, m.getIlike(),String.valueOf(j), m.getLike_user(), dislike_user+email);
                                holder.dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.thumbs_downg));
                                notifyDataSetChanged();
                            }
                        }

                    } else {
                        Toast.makeText(getActivity(),
                                getResources().getString(R.string.loginfirst),
                                Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Account type "9" gets a red label and red comment text. Other accounts get the label
            // hidden and black text, which resets a recycled row.
            if (m.getAcctype().equals("9")) {
                holder.adminView.setVisibility(View.VISIBLE);
                holder.adminView.setText("الإدارة");
                holder.adminView.setBackgroundColor(getResources().getColor(R.color.red));
                holder.commentView.setTextColor(getResources().getColor(R.color.red));
            } else {
                holder.adminView.setVisibility(View.INVISIBLE);
                holder.commentView.setTextColor(getResources().getColor(R.color.black));
            }


            // A truncated comment shows a trailing marker word. Tapping while the marker is
            // present expands the row to the full text; tapping when it is absent opens the reply
            // screen.
            holder.commentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!holder.commentView.getText().toString().contains("المزيد")) {
                        openComment(m);
                    } else if (m.getCommtxt().length() > 200) {

                        holder.commentView.setText(m.getCommtxt());
                    }

                }
            });

            // A blocked comment gets a "suspended" label, replacement text and a fixed generic
            // avatar loaded from a remote icon. Its action row and reply layout are hidden.
            if (m.getBlocked().equals("1")) {

                holder.adminView.setVisibility(View.VISIBLE);
                holder.adminView.setText("موقوف");
                holder.adminView.setBackgroundColor(getResources().getColor(R.color.black));
                holder.commentView.setText("# تمت ازالة التعليق من قبل الادارة #");
                holder.commentView.setTextColor(getResources().getColor(R.color.red));
                try {
                    Picasso.with(activity)
                            .load("http://icons.iconarchive.com/icons/double-j-design/origami-colored-pencil/256/blue-user-icon.png")
                            .placeholder(R.drawable.ic_login)
                            .error(R.drawable.ic_login)
                            .resize(100, 100)
                            .centerCrop()
                            .into(holder.profileImage);
                } catch (Exception e) {

                }

                hideActions(holder);
            } else {
                // comments with far more dislikes than likes are hidden
                if (dislikeCount < likeCount + 25) {
                    // setTextAlignment exists only from API 17, hence the version check. Older
                    // devices keep their default alignment.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        holder.commentView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                    }
                    holder.commentView.setTextSize(14);
                    holder.commentView.setTextColor(getResources().getColor(R.color.black));
                    // Text over 200 characters shows only its first 100, then "...", then a red
                    // underlined marker. A 250-character comment therefore shows 100 characters
                    // until it is tapped.
                    if (m.getCommtxt().length() > 200) {
                        String str = m.getCommtxt().substring(0, 100) + "...";
                        // htmlEncode escapes the user's text, so only the appended marker is read
                        // as markup by Html.fromHtml.
                        holder.commentView.setText(Html.fromHtml(TextUtils.htmlEncode(str) + "<font color='red'> <u>المزيد</u></font>"));
                    } else {
                        holder.commentView.setText(m.getCommtxt());
                    }
                    holder.likesView.setVisibility(View.VISIBLE);
                    holder.dislikesView.setVisibility(View.VISIBLE);
                    holder.dislikeButton.setVisibility(View.VISIBLE);
                    holder.likeButton.setVisibility(View.VISIBLE);
                    // These are set back to visible because a recycled row may come from a hidden
                    // or blocked comment.
                    holder.actionRow.setVisibility(View.VISIBLE);
                    holder.replyLayout.setVisibility(View.VISIBLE);
                } else {
                    // Reached when dislikes are at least likes plus 25. For example, 3 likes and
                    // 28 dislikes fails the check 28 < 28, so the text is replaced by a small grey
                    // notice and the vote controls are hidden.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        holder.commentView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    }
                    holder.commentView.setTextSize(10);
                    holder.commentView.setTextColor(getResources().getColor(R.color.color_watched));
                    holder.commentView.setText("# تم اخفاء التعليق تلقائيا بسبب حصوله على الكثير من الدس لايك #");
                    holder.likesView.setVisibility(View.INVISIBLE);
                    holder.dislikesView.setVisibility(View.INVISIBLE);
                    holder.dislikeButton.setVisibility(View.INVISIBLE);
                    holder.likeButton.setVisibility(View.INVISIBLE);
                    hideActions(holder);
                }
                try {
                    // The avatar is loaded from the comment's image URL, cropped to 100 by 100.
                    // ic_login is shown while it loads and if the load fails.
                    Picasso.with(activity)
                            .load(m.getImg())
                            .noFade()
                            .placeholder(R.drawable.ic_login)
                            .error(R.drawable.ic_login)
                            .resize(100, 100)
                            .centerCrop()
                            .into(holder.profileImage);
                } catch (Exception e) {

                }

            }
            // Filled for every row, including blocked and hidden ones, so recycled rows never keep
            // the previous comment's name or counts.
            holder.usernameView.setText(m.getUsername());
            holder.likesView.setText(m.getIlike());
            holder.dislikesView.setText(m.getDislike());
            // The raw time string is turned into display text by AppHelper.change_time.
            holder.timeView.setText(AppHelper.change_time(m.getTime()));
            holder.replyCountView.setText(m.getReplayCount());


            // Tapping the name or the avatar opens the reply screen, just like tapping
            // non-truncated comment text.
            holder.usernameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openComment(m);
                }
            });

            holder.profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openComment(m);
                }
            });

            return convertView;
        }

        /**
         * Hands the model to the reply screen through the static AppHelper.comment, set before the
         * activity starts, along with the id in the "commid" extra.
         */
        void openComment(comment_model m) {
            AppHelper.comment = m;
            Intent intent = new Intent(activity, replayComment.class);
            intent.putExtra("commid", m.getId());
            startActivity(intent);
        }

        /**
         * Builds a new comment_model that copies every field of the entry at position, swaps in
         * the given counts and user strings, and puts it back with items.set. Because items is
         * coms, the fragment's list changes too, and the next getView shows the new values.
         */
        void updateComment(int position,
                           String likes,
                           String dislikes,
                           String like_u,
                           String dislike_u) {
            final comment_model m = items.get(position);
            comment_model cm = new comment_model();
            cm.setCommtxt(m.getCommtxt());
            cm.setUsername(m.getUsername());
            cm.setNowdate(m.getNowdate());
            cm.setId(m.getId());
            cm.setUserid(m.getUserid());
            cm.setTime(m.getTime());
            cm.setIlike(likes);
            cm.setDislike(dislikes);
            cm.setLike_user(like_u);
            cm.setDislike_user(dislike_u);
            cm.setEmail(m.getEmail());
            cm.setAcctype(m.getAcctype());
            cm.setAllowWatch(m.getAllowWatch());
            cm.setActive_at(m.getActive_at());
            cm.setImg(m.getImg());
            cm.setBlocked(m.getBlocked());
            cm.setReplayCount(m.getReplayCount());
            cm.setLastcomment(m.getLastcomment());
            // Replaces the entry in place without changing the list size, so positions used by the
            // other rows' listeners stay valid.
            items.set(position, cm);
        }
    }
}

/*
 * Shows one comment and its replies on a single screen: the comment fills a list header, the
 * replies fill the ListView rows, and a bottom bar posts a new reply. loadComments uses the
 * "commid" intent extra to fetch the comment and a batch of replies over Volley. It stores the
 * comment in currentComment and AppHelper.comment and sets a new adapter over the shared comments
 * list; reaching the end of the list asks for the next range. sendReply posts the typed text and
 * rebuilds the list from the server's answer. CustomListAdapter binds the reply rows and, on like
 * or dislike taps, sends one of six vote requests while updating the counts in the comments list
 * right away. The isLoading and noMoreComments flags decide when a scroll may start another load.
 */
package com.valdeza.animeslayer.activites;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.app.App;
import com.valdeza.animeslayer.data.comment_model;
import com.valdeza.animeslayer.helpers.AppHelper;
import com.valdeza.animeslayer.helpers.RequestHelper;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are shared by the scroll listener, the Volley callbacks and the adapter. The adapter
 * reads the same comments list object, so any change made to it shows after the next
 * notifyDataSetChanged or setAdapter.
 */
public class replayComment extends AppCompatActivity {
    /**
     * Replies shown below the header, in the order the server sends them. The adapter holds this
     * same list, and loadComments clears it only when from_id is 0, so paged loads append to it.
     */
    List<comment_model> comments = new ArrayList<>();
    ProgressBar loadingProgress;
    CustomListAdapter adapter;
    ListView listView;
    /**
     * Read only in loadComments, together with signal, to decide whether the full-screen spinner
     * should replace the list during a load.
     */
    int pageIndex = 0;
    int selectedPosition = 0;
    /**
     * Set to true when a load or post starts and back to false in its callbacks, so the scroll
     * listener cannot queue a second page while one is still in flight.
     */
    boolean isLoading = false;
    /**
     * Becomes true once the list holds at least the server's "counts" total. From then on the
     * scroll listener stops asking for more pages.
     */
    boolean noMoreComments = false;
    ViewGroup headerView;
    /**
     * The parent comment from the latest response. bindCurrentComment shows it, and sendReply's
     * getParams reads its user id and title, so a reply can only be built after a load has set
     * this field.
     */
    comment_model currentComment;
    CircleImageView headerAvatar;
    TextView headerUsername, headerTime, headerCommentText, headerAdminBadge, headerReplyInfo;
    TextView headerLikeCount, headerDislikeCount;
    ImageButton headerLikeButton, headerDislikeButton, headerReportButton;
    TextView headerReplyCount;
    /**
     * A single footer view, inflated once and reused. Each parse adds it or removes it, depending
     * on whether more replies remain on the server.
     */
    View loadMoreFooter;
    TextView loadMoreText;
    ProgressBar footerProgress;
    /**
     * Hold the index of the first visible row and the pixel offset of its top. They are saved
     * before a paged load and restored after the new adapter is set, because setAdapter returns
     * the list to the top.
     */
    int scrollPosition, scrollOffset;
    ImageButton sendButton;
    EditText commentInput;
    ProgressBar sendProgress;
    /**
     * Holds the text captured when send is tapped. getParams reads it when Volley performs the
     * request, not when the request object is built.
     */
    String pendingReply;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The call order below matters: the list and header must exist before initViews looks up
        // views, and the header must be in place before the first load sets an adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replay_comment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The toolbar title is a fixed Arabic string, not taken from resources.
        getSupportActionBar().setTitle("جميع الردود");
        LayoutInflater inflater = getLayoutInflater();
        listView = (ListView) findViewById(R.id.listview);
        loadingProgress = (ProgressBar) findViewById(R.id.progressBar7);
        // The list is passed as parent only so the header gets correct layout parameters. Because
        // attachToRoot is false, addHeaderView does the actual attaching.
        headerView = (ViewGroup) inflater.inflate(R.layout.replaycommentheader, listView, false);
        // Must run before setupButtons, which uses the header buttons found here. It also installs
        // the send handler and the end-of-list scroll trigger.
        initViews();
        // The header is added before any adapter is set, as older ListView versions require. The
        // false argument makes the header row not selectable.
        listView.addHeaderView(headerView, null, false);
        setupButtons();
        // First load: from_id 0 clears the list, and signal 0 asks for the default batch without a
        // range, with the full-screen spinner showing.
        loadComments(0, 0);
    }

    /**
     * Finds the header, footer and bottom-bar views once, then wires the send button and the
     * scroll listener that loads more replies.
     */
    void initViews() {
        headerAvatar = (CircleImageView) headerView.findViewById(R.id.profi_image);
        headerUsername = (TextView) headerView.findViewById(R.id.textView20);
        headerAdminBadge = (TextView) headerView.findViewById(R.id.textViewadmin);
        headerCommentText = (TextView) headerView.findViewById(R.id.textView21);
        headerTime = (TextView) headerView.findViewById(R.id.textView22);
        headerLikeButton = (ImageButton) headerView.findViewById(R.id.imageButton4);
        headerDislikeButton = (ImageButton) headerView.findViewById(R.id.imageButton5);
        headerLikeCount = (TextView) headerView.findViewById(R.id.textView13);
        headerDislikeCount = (TextView) headerView.findViewById(R.id.textView14);
        headerReportButton = (ImageButton) headerView.findViewById(R.id.imageButtonreport);
        headerReplyInfo = (TextView) headerView.findViewById(R.id.textView64);
        // Inflated with no parent because it is not attached yet. loadComments and sendReply add
        // and remove this same view as the count requires.
        loadMoreFooter = getLayoutInflater().inflate(R.layout.loading_footer, null);
        loadMoreText = (TextView) loadMoreFooter.findViewById(R.id.loadmore);
        footerProgress = (ProgressBar) loadMoreFooter.findViewById(R.id.progressBar3);
        headerReplyCount = (TextView) headerView.findViewById(R.id.textView16);
        // The send button, input box and send spinner live in the activity layout, not the header,
        // so they are looked up on the activity.
        sendButton = (ImageButton) findViewById(R.id.imageButton);
        commentInput = (EditText) findViewById(R.id.dialog_edit);
        sendProgress = (ProgressBar) findViewById(R.id.progressBar2);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(replayComment.this);
                String username = prefs.getString("username", null);
                // Being logged in is judged only by a stored "username" preference. Without one,
                // the user gets a toast and is sent to Smart_Login, and nothing is posted.
                if (username != null) {
                    // Input made only of whitespace is ignored without any message. When the check
                    // passes, the untrimmed text is what gets stored and sent.
                    if (!commentInput.getText().toString().trim().isEmpty()) {
                        pendingReply = commentInput.getText().toString();
                        Log.d("replay", "replay");
                        sendReply();
                    }
                } else {
                    Toast.makeText(replayComment.this, getResources().getString(R.string.loginfirst), Toast.LENGTH_LONG).show();
                    Intent loginIntent = new Intent(replayComment.this, Smart_Login.class);
                    replayComment.this.startActivity(loginIntent);
                }

            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last adapter row is on screen, counting the header and footer
                // rows. Example: first visible 10, 8 visible and 18 total gives 18 == 18, which
                // triggers a load.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    // An empty list means the first load has not filled anything yet, so no page
                    // is requested. The two flags block overlapping loads and loads past the
                    // server's total.
                    if ((!comments.isEmpty()) && (!isLoading) && !noMoreComments) {
                        isLoading = true;
                        // Saves the first visible position and how far its top sits below the list
                        // padding, so setSelectionFromTop can put the view back after loadComments
                        // swaps the adapter.
                        scrollPosition = listView.getFirstVisiblePosition();
                        View v = listView.getChildAt(0);
                        scrollOffset = (v == null) ? 0 : v.getTop() - listView.getPaddingTop();
                        comment_model lastComment = comments.get(comments.size() - 1);
                        // Integer.valueOf throws NumberFormatException if the last id is not
                        // numeric. Inside loadComments the id only decides whether to clear, so a
                        // last id of "0" would wipe the list. The range actually sent comes from
                        // comments.size().
                        loadComments(Integer.valueOf(lastComment.getId()), 1);
                    }
                }


            }
        });

    }

    /**
     * Posts pendingReply as a reply to the comment named by the "commid" extra, addressed to
     * currentComment's author. On success it rebuilds the whole list from the parent comment and
     * the replies the server returns.
     */
    void sendReply() {
        // The send button is swapped for a spinner while the post is in flight. The response
        // handler swaps them back as its first step.
        isLoading = true;
        sendProgress.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.INVISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://203.0.113.10/LoginApi/Commentv2/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                sendProgress.setVisibility(View.INVISIBLE);
                sendButton.setVisibility(View.VISIBLE);
                Log.d("response", response);
                // A response that contains the "#emptywait#" marker is not parsed as JSON; it only
                // shows the wait toast and keeps the typed text.
                if (!response.contains("#emptywait#")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // When banc is 1, the response is handed to RequestHelper.BanUser, and
                        // parsing then carries on with the rest of the response.
                        if (jsonObject.getInt("banc") == 1) {
                            RequestHelper.BanUser(replayComment.this);
                        }
                        // Only when wait is not 1 is the input cleared and the list rebuilt. When
                        // wait is 1, the same wait toast as the marker case shows, the typed text
                        // stays, and the early return skips rebuilding the adapter.
                        if (jsonObject.getInt("wait") != 1) {
                            commentInput.setText("");
                            // The whole list is replaced from this response, so replies that
                            // earlier paging had loaded are dropped.
                            comments.clear();
                            JSONObject firstComm = jsonObject.getJSONObject("firstComm");
                            comment_model comment = new comment_model();

                            // commtxt arrives Base64-encoded and is decoded, then read as UTF-8.
                            // Malformed Base64 throws IllegalArgumentException, which the catch
                            // below absorbs.
                            byte[] data = Base64.decode(firstComm.getString("commtxt"), Base64.DEFAULT);
                            String text = new String(data, "UTF-8");
                            comment.setCommtxt(text);
                            comment.setUsername(firstComm.getString("username"));
                            comment.setNowdate(firstComm.getString("NOW()"));
                            comment.setId(firstComm.getString("id"));
                            comment.setUserid(firstComm.getString("userid"));
                            comment.setTime(firstComm.getString("time"));
                            comment.setIlike(firstComm.getString("ilike"));
                            comment.setDislike(firstComm.getString("dislike"));
                            comment.setLike_user(firstComm.getString("like_user"));
                            comment.setDislike_user(firstComm.getString("dislike_user"));
                            comment.setEmail(firstComm.getString("email"));
                            comment.setAcctype(firstComm.getString("acctype"));
                            comment.setActive_at(firstComm.getString("Active_at"));
                            comment.setImg(firstComm.getString("img"));
                            comment.setBlocked(firstComm.getString("blocked"));
                            comment.setCommentTitle(firstComm.getString("commtitle"));
                            // The replies are read as text under "json" and parsed again. This
                            // works whether the server sends an array or a string holding one.
                            JSONArray array = new JSONArray(jsonObject.getString("json"));
                            for (int i = 0; i < array.length(); i++) {
                                comment_model comment_model = new comment_model();
                                JSONObject json = array.getJSONObject(i);
                                byte[] data1 = Base64.decode(json.getString("commtxt"), Base64.DEFAULT);
                                String text1 = new String(data1, "UTF-8");
                                comment_model.setCommtxt(text1);
                                comment_model.setUsername(json.getString("username"));
                                comment_model.setNowdate(json.getString("NOW()"));
                                comment_model.setId(json.getString("id"));
                                // Reply entries use the ToUser and create_date keys where the
                                // parent comment uses userid and time.
                                comment_model.setUserid(json.getString("ToUser"));
                                comment_model.setTime(json.getString("create_date"));
                                comment_model.setIlike(json.getString("ilike"));
                                comment_model.setDislike(json.getString("dislike"));
                                comment_model.setLike_user(json.getString("like_user"));
                                comment_model.setDislike_user(json.getString("dislike_user"));
                                comment_model.setEmail(json.getString("email"));
                                comment_model.setAcctype(json.getString("acctype"));
                                comment_model.setActive_at(json.getString("Active_at"));
                                comment_model.setImg(json.getString("img"));
                                comment_model.setBlocked(json.getString("blocked"));
                                comment.setReplayCount(String.valueOf(jsonObject.getInt("counts")));
                                currentComment = comment;
                                bindCurrentComment();
                                // Whether an entry counts as a duplicate depends on
                                // comment_model's equals, since contains uses it.
                                if (!comments.contains(comment_model)) {
                                    comments.add(comment_model);
                                }
                            }

                            // The footer shows only while the list holds fewer replies than the
                            // server's counts. Removing before adding keeps at most one copy,
                            // because removeFooterView does nothing when the footer is absent.
                            if (comments.size() < jsonObject.getInt("counts")) {
                                listView.removeFooterView(loadMoreFooter);
                                listView.addFooterView(loadMoreFooter);
                                noMoreComments = false;
                            } else {
                                noMoreComments = true;
                                listView.removeFooterView(loadMoreFooter);
                            }
                        } else {
                            Toast.makeText(replayComment.this, getResources().getString(R.string.waittocomment1), Toast.LENGTH_LONG).show();
                            isLoading = false;
                            return;
                        }
                    } catch (Exception e) {
                        Log.d("ee", e.getMessage());
                        e.fillInStackTrace();
                    }
                    // A new adapter over the same list redraws every row and also returns the list
                    // to the top.
                    adapter = new replayComment.CustomListAdapter(replayComment.this, comments);
                    listView.setAdapter(adapter);
                    isLoading = false;
                } else {
                    Toast.makeText(replayComment.this, getResources().getString(R.string.waittocomment1), Toast.LENGTH_LONG).show();
                    isLoading = false;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(replayComment.this, getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
                isLoading = false;
            }
        }) {
            // Volley calls this when it performs the request. pendingReply and currentComment are
            // therefore read at that moment, and a null currentComment would fail here.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Creating parameters
                Intent intent = getIntent();
                String commentId = intent.getStringExtra("commid");
                Map<String, String> params = new HashMap<String, String>();

                //Adding parameters

                params.put("tag", "addcomm_replay");
                params.put("commentId", commentId);
                params.put("ToUser", currentComment.getUserid());
                params.put("Title", currentComment.getCommentTitle());
                // The sender is identified by the email that AppHelper holds, not by the stored
                // preference.
                params.put("email", AppHelper.getUserEmail());
                params.put("comm", pendingReply);

                //returning parameters
                return params;
            }

        };
        // A 30-second timeout with zero retries: a post that times out goes to the error toast
        // rather than being sent again, so one tap posts at most once from this client.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * Fetches the parent comment and a batch of replies. from_id 0 clears the list first. Signal 1
     * means a scroll-triggered page with an explicit range and the footer spinner; signal 0 means
     * the default batch and its own POST tag.
     */
    void loadComments(final int from_id, final int signal) {
        isLoading = true;

        // The full-screen spinner hides the list only for loads that are not scroll-triggered.
        // Paged loads show the footer spinner instead.
        if ((pageIndex == 0) && (signal != 1)) {
            showLoadingState();
        }
        Intent intent = getIntent();
        String commentId = intent.getStringExtra("commid");


        String url = "";
        // Asks for the next 25 replies after those already held. Example: with 25 replies held,
        // start=25 and end=50; with 0 held, start=0 and end=25.
        if (signal == 1) {
            showFooterLoading();
            String endList = String.valueOf(comments.size() + 25);
            String startList = String.valueOf(comments.size());
            url = "http://203.0.113.10/LoginApi/Commentv2/index.php?id=" + commentId + "&start=" + startList + "&end=" + endList + "&order=" + "0";
        } else {
            // With no range, the server decides how many replies the first batch holds.
            url = "http://203.0.113.10/LoginApi/Commentv2/index.php?id=" + commentId + "&order=" + "0";
        }
        // The id, range and order travel in the URL query, while getParams adds only the tag to
        // the POST body.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("response", response);
                // Both spinners are reset no matter which one was shown, so either kind of load
                // leaves the list visible.
                hideLoadingState();
                hideFooterLoading();

                // The list is cleared before parsing starts, so a failed parse on a fresh load
                // leaves it empty.
                if (from_id == 0) {
                    comments.clear();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject firstComm = jsonObject.getJSONObject("firstComm");
                    comment_model comment = new comment_model();

                    byte[] data = Base64.decode(firstComm.getString("commtxt"), Base64.DEFAULT);
                    String text = new String(data, "UTF-8");
                    comment.setCommtxt(text);
                    comment.setUsername(firstComm.getString("username"));
                    comment.setNowdate(firstComm.getString("NOW()"));
                    comment.setId(firstComm.getString("id"));
                    comment.setUserid(firstComm.getString("userid"));
                    comment.setTime(firstComm.getString("time"));
                    comment.setIlike(firstComm.getString("ilike"));
                    comment.setDislike(firstComm.getString("dislike"));
                    comment.setLike_user(firstComm.getString("like_user"));
                    comment.setDislike_user(firstComm.getString("dislike_user"));
                    comment.setEmail(firstComm.getString("email"));
                    comment.setAcctype(firstComm.getString("acctype"));
                    comment.setActive_at(firstComm.getString("Active_at"));
                    comment.setImg(firstComm.getString("img"));
                    comment.setBlocked(firstComm.getString("blocked"));
                    comment.setCommentTitle(firstComm.getString("commtitle"));
                    // counts is the server's total number of replies. It fills the header labels
                    // and drives the footer decision below.
                    comment.setReplayCount(String.valueOf(jsonObject.getInt("counts")));
                    currentComment = comment;
                    // Also published to AppHelper.comment; the header report menu in setupButtons
                    // reads it from there.
                    AppHelper.comment = comment;
                    bindCurrentComment();
                    JSONArray array = new JSONArray(jsonObject.getString("json"));
                    for (int i = 0; i < array.length(); i++) {
                        comment_model comment_model = new comment_model();
                        JSONObject json = array.getJSONObject(i);
                        byte[] data1 = Base64.decode(json.getString("commtxt"), Base64.DEFAULT);
                        String text1 = new String(data1, "UTF-8");
                        comment_model.setCommtxt(text1);
                        comment_model.setUsername(json.getString("username"));
                        comment_model.setNowdate(json.getString("NOW()"));
                        comment_model.setId(json.getString("id"));
                        comment_model.setUserid(json.getString("ToUser"));
                        comment_model.setTime(json.getString("create_date"));
                        comment_model.setIlike(json.getString("ilike"));
                        comment_model.setDislike(json.getString("dislike"));
                        comment_model.setLike_user(json.getString("like_user"));
                        comment_model.setDislike_user(json.getString("dislike_user"));
                        comment_model.setEmail(json.getString("email"));
                        comment_model.setAcctype(json.getString("acctype"));
                        comment_model.setActive_at(json.getString("Active_at"));
                        comment_model.setImg(json.getString("img"));
                        comment_model.setBlocked(json.getString("blocked"));

                        // Whether an entry counts as a duplicate depends on comment_model's
                        // equals, since contains uses it.
                        if (!comments.contains(comment_model)) {
                            comments.add(comment_model);
                        }

                    }

                    // Example: 25 replies held and counts 40 keep the footer and allow more pages;
                    // 40 held against counts 40 set noMoreComments and drop the footer.
                    if (comments.size() < jsonObject.getInt("counts")) {
                        listView.removeFooterView(loadMoreFooter);
                        listView.addFooterView(loadMoreFooter);
                        noMoreComments = false;
                    } else {
                        noMoreComments = true;
                        listView.removeFooterView(loadMoreFooter);
                    }
                    Log.d("commList.size()", String.valueOf(comments.size()));
                    Log.d("counts", String.valueOf(jsonObject.getInt("counts")));
                } catch (Exception e) {
                    e.fillInStackTrace();
                    Toast.makeText(replayComment.this, getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
                }

                // Setting a new adapter redraws all rows but returns the list to the top, so for
                // paged loads the position saved by the scroll listener is put back.
                try {
                    adapter = new replayComment.CustomListAdapter(replayComment.this, comments);
                    listView.setAdapter(adapter);
                    // Loads with signal 0 stay at the top of the list. Only paged loads, where
                    // signal is 1, restore the saved position and offset.
                    if (signal != 0) {
                        listView.setSelectionFromTop(scrollPosition, scrollOffset);
                    }

                    adapter.notifyDataSetChanged();
                    selectedPosition = 0;
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                // Cleared only after the list has been rebuilt, so the next end-of-list scroll may
                // fetch another page.
                isLoading = false;

            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path resets both spinners, just as the success path does, so the list
                // does not stay hidden behind the full-screen spinner.
                hideLoadingState();
                hideFooterLoading();
                Toast.makeText(replayComment.this, getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
                isLoading = false;
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Signal 0 sends one tag and every other signal sends the "lower" tag, which goes
                // with the start and end range in the URL.
                if (signal == 0) {
                    params.put("tag", "loadmoreComm_replay");
                } else {
                    params.put("tag", "loadmoreCommlower_replay");
                }

                return params;
            }
        };
        // A 30-second timeout with no automatic retry, matching the settings sendReply uses.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * Hides the list behind the centre spinner. The only caller is loadComments, for loads that
     * are not scroll-triggered.
     */
    void showLoadingState() {
        loadingProgress.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
    }

    /**
     * Undoes showLoadingState. It is called after every load response or error, even when only the
     * footer spinner was showing.
     */
    void hideLoadingState() {
        loadingProgress.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the footer's text for its spinner while a paged load is running.
     */
    void showFooterLoading() {
        loadMoreText.setVisibility(View.INVISIBLE);
        footerProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the footer text back. This also runs when the footer is not attached and then only
     * changes hidden views.
     */
    void hideFooterLoading() {
        loadMoreText.setVisibility(View.VISIBLE);
        footerProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * Wires the header's report menu and the tap that expands a shortened header text. Both rely
     * on views that initViews has already found.
     */
    void setupButtons() {
        headerReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(replayComment.this);
                String user = prefs.getString("username", null);
                // Reporting needs a stored "username"; without one the user gets a toast and is
                // sent to Smart_Login instead.
                if (user != null) {
                    PopupMenu popupMenu = new PopupMenu(replayComment.this, v);

                    // Three items, with ids 19110 to 19112, that the click handler below maps in
                    // order to report types 1, 2 and 3.
                    popupMenu.getMenu().add(1, 19110,
                            0, "الإبلاغ عن اساءة");
                    popupMenu.getMenu().add(1, 19111, 1, "الإبلاغ عن حرق");
                    popupMenu.getMenu().add(1, 19112, 2, "الإبلاغ عن امور اخرى");

                    // The report JSON is built once per popup, from AppHelper.comment as set by
                    // the latest loadComments, plus the stored email.
                    final String email = prefs.getString("email", null);
                    final JSONObject report = new JSONObject();
                    // userid, email, commentid
                    try {
                        report.put("userid", AppHelper.comment.getUserid());
                        report.put("reportEmail", email);
                        report.put("commentID", AppHelper.comment.getId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // put replaces any earlier "type", so the JSON sent carries exactly
                            // the type of the chosen item.
                            switch (item.getItemId()) {

                                case 19110:
                                    try {
                                        report.put("type", 1);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    RequestHelper.Report_comment(report.toString(), replayComment.this);
                                    break;

                                case 19111:
                                    try {
                                        report.put("type", 2);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    RequestHelper.Report_comment(report.toString(), replayComment.this);

                                    break;
                                case 19112:
                                    try {
                                        report.put("type", 3);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    RequestHelper.Report_comment(report.toString(), replayComment.this);
                                    break;


                            }
                            // Returns true for any item, marking the click as handled even for ids
                            // not listed in the switch.
                            return true;
                        }
                    });
                    popupMenu.show();

                } else {
                    Toast.makeText(replayComment.this, getResources().getString(R.string.loginfirst), Toast.LENGTH_LONG).show();
                    Intent loginIntent = new Intent(replayComment.this, Smart_Login.class);
                    replayComment.this.startActivity(loginIntent);
                }

            }
        });
        headerCommentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands only texts long enough to have been shortened by bindCurrentComment. The
                // full text then stays until the next bind runs.
                if (currentComment.getCommtxt().length() > 200) {
                    headerCommentText.setText(currentComment.getCommtxt());
                }
            }
        });

    }

    /**
     * Copies currentComment into the header views. It runs after each parse, so the header always
     * follows the latest response.
     */
    void bindCurrentComment() {

        headerLikeCount.setText(currentComment.getIlike());
        headerDislikeCount.setText(currentComment.getDislike());
        headerReplyInfo.setText(" الردود : " + currentComment.getReplayCount());
        headerReplyCount.setText(currentComment.getReplayCount());


        try {
            // Failed image loads fall back to the ic_login drawable. The empty catch also drops
            // exceptions thrown while the load is being set up.
            Picasso.with(this)
                    .load(currentComment.getImg())
                    .placeholder(R.drawable.ic_login)
                    .error(R.drawable.ic_login)
                    .resize(100, 100)
                    .centerCrop()
                    .into(headerAvatar);
        } catch (Exception e) {
        }

        headerUsername.setText(currentComment.getUsername());

        // Size and colour are reset on every bind before the text-length and acctype checks below
        // adjust them.
        headerCommentText.setTextSize(14);
        headerCommentText.setTextColor(getResources().getColor(R.color.black));
        // Texts over 200 characters show their first 100 plus an ellipsis and a red underlined
        // label, rendered through Html.fromHtml. Example: a 250-character comment shows characters
        // 0 to 99. A tap, wired in setupButtons, restores the full text.
        if (currentComment.getCommtxt().length() > 200) {
            String preview = currentComment.getCommtxt().substring(0, 100) + "...";
            headerCommentText.setText(Html.fromHtml(preview + "<font color='red'> <u>المزيد</u></font>"));
        } else {
            headerCommentText.setText(currentComment.getCommtxt());
        }
        // An acctype of "9" shows headerAdminBadge and turns the text red, replacing the black set
        // above; any other value hides the badge.
        if (currentComment.getAcctype().equals("9")) {
            headerAdminBadge.setVisibility(View.VISIBLE);
            headerCommentText.setTextColor(getResources().getColor(R.color.red));
        } else {
            headerAdminBadge.setVisibility(View.INVISIBLE);
            headerCommentText.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * The toolbar's up arrow, android.R.id.home, acts like the back key. Any other item goes to
     * the default handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean out = false;
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                out = true;
                break;

            default:
                out = super.onOptionsItemSelected(item);
                break;
        }
        return out;
    }

    /**
     * Binds reply rows from the activity's comments list. It keeps a reference to that list rather
     * than a copy, so updateComment writes straight into the activity's data.
     */
    public class CustomListAdapter extends BaseAdapter {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(replayComment.this);
        private final Activity context;
        private List<comment_model> comments;


        private ArrayList<String> strings = new ArrayList<>();

        /**
         * The list is stored as given; later clear and add calls on the activity's list change
         * what this adapter shows.
         */
        public CustomListAdapter(Activity context, List<comment_model> comments_) {

            this.context = context;
            this.comments = comments_;
        }


        public int getCount() {

            return comments.size();
        }

        public Object getItem(int position) {
            return comments.get(position);
        }

        /**
         * Row ids are simply positions, so an id refers to a different reply once the list
         * changes.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one reply row. It creates or reuses the view through CommentViewHolder, sets the
         * vote icons from the stored voter lists, and wires the report, like and dislike handlers.
         * It then picks a blocked, hidden or normal display.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public View getView(final int position, View view, ViewGroup parent) {
            CommentViewHolder viewHolder;
            // Inflation and findViewById run only for new rows. Recycled rows reuse the holder
            // stored in the view's tag.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.comment_rawo, parent, false);

                viewHolder = new CommentViewHolder();
                viewHolder.avatar = (CircleImageView) view.findViewById(R.id.profi_image);
                viewHolder.usernameView = (TextView) view.findViewById(R.id.textView20);
                viewHolder.adminBadge = (TextView) view.findViewById(R.id.textViewadmin);
                viewHolder.commentTextView = (TextView) view.findViewById(R.id.textView21);


                // Lets a long text scroll inside its own TextView.
                viewHolder.commentTextView.setMovementMethod(new ScrollingMovementMethod());
                viewHolder.timeView = (TextView) view.findViewById(R.id.textView22);

                viewHolder.likeButton = (ImageButton) view.findViewById(R.id.imageButton4);
                viewHolder.dislikeButton = (ImageButton) view.findViewById(R.id.imageButton5);
                viewHolder.likeCountView = (TextView) view.findViewById(R.id.textView13);
                viewHolder.dislikeCountView = (TextView) view.findViewById(R.id.textView14);
                viewHolder.chooseButton = (ImageButton) view.findViewById(R.id.imageButtonChoose);
                viewHolder.voteRow = (LinearLayout) view.findViewById(R.id.row2);
                viewHolder.replyLayout = (LinearLayout) view.findViewById(R.id.replaylayout);
                view.setTag(viewHolder);


            } else {
                viewHolder = (CommentViewHolder) view.getTag();
            }

            // Captured as final so the click handlers act on the comment bound now. After
            // updateComment swaps the entry, the next getView call captures the new object.
            final comment_model comment = comments.get(position);
            final CommentViewHolder finalHolder = viewHolder;
            // The report button is hidden, yet the report handler below is still attached to it.
            viewHolder.chooseButton.setVisibility(View.INVISIBLE);

            viewHolder.chooseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(replayComment.this);
                    String user = prefs.getString("username", null);
                    // Builds the same three-item report menu as the header's, but fills it from
                    // this row's comment instead of AppHelper.comment.
                    if (user != null) {
                        PopupMenu popupMenu = new PopupMenu(context, v);

                        popupMenu.getMenu().add(1, 19110,
                                0, "الإبلاغ عن اساءة");
                        popupMenu.getMenu().add(1, 19111, 1, "الإبلاغ عن حرق");
                        popupMenu.getMenu().add(1, 19112, 2, "الإبلاغ عن امور اخرى");

                        final String email = prefs.getString("email", null);
                        final JSONObject report = new JSONObject();
                        // userid, email, commentid
                        try {
                            report.put("userid", comment.getUserid());
                            report.put("reportEmail", email);
                            report.put("commentID", comment.getId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Each item adds its type, 1, 2 or 3, to the shared report JSON
                                // and sends it through RequestHelper.Report_comment with the
                                // adapter's context.
                                switch (item.getItemId()) {

                                    case 19110:
                                        try {
                                            report.put("type", 1);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        RequestHelper.Report_comment(report.toString(), context);
                                        break;

                                    case 19111:
                                        try {
                                            report.put("type", 2);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        RequestHelper.Report_comment(report.toString(), context);

                                        break;
                                    case 19112:
                                        try {
                                            report.put("type", 3);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        RequestHelper.Report_comment(report.toString(), context);
                                        break;


                                }
                                return true;
                            }
                        });
                        popupMenu.show();

                    } else {
                        Toast.makeText(replayComment.this, getResources().getString(R.string.loginfirst), Toast.LENGTH_LONG).show();
                        Intent loginIntent = new Intent(replayComment.this, Smart_Login.class);
                        replayComment.this.startActivity(loginIntent);
                    }

                }
            });


            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(replayComment.this);
            String user = prefs.getString("username", null);
            // The icons show whether the signed-in email appears in like_user or dislike_user. The
            // check is a substring search on the joined emails, and like_user is tested first.
            if (user != null) {
                String email = prefs.getString("email", null);
                if (comment.getLike_user().contains(email)) {
                    viewHolder.likeButton.setImageDrawable(replayComment.this.getResources().getDrawable(R.drawable.thumbs_upg));
                    viewHolder.dislikeButton.setImageDrawable(replayComment.this.getResources().getDrawable(R.drawable.thumb_down));
                } else if (comment.getDislike_user().contains(email)) {
                    viewHolder.likeButton.setImageDrawable(replayComment.this.getResources().getDrawable(R.drawable.thumb_up));

                    viewHolder.dislikeButton.setImageDrawable(replayComment.this.getResources().getDrawable(R.drawable.thumbs_downg));
                } else {
                    viewHolder.likeButton.setImageDrawable(replayComment.this.getResources().getDrawable(R.drawable.thumb_up));
                    viewHolder.dislikeButton.setImageDrawable(replayComment.this.getResources().getDrawable(R.drawable.thumb_down));

                }
            }
            // The counts are parsed once per bind for the hide test below. A count string that is
            // not a number throws NumberFormatException here.
            final int dislike = Integer.parseInt(comment.getDislike());
            final int like = Integer.parseInt(comment.getIlike());
            // Three cases decided by where the user's email sits: a like already there is removed,
            // a dislike is switched to a like, and otherwise a like is added. Each case sends its
            // request and updates the local copy at once, without waiting for the server.
            viewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(replayComment.this);
                    String user = prefs.getString("username", null);
                    if (user != null) {
                        String email = prefs.getString("email", null);
                        // Taps on one's own reply, where the row's email matches, do nothing.
                        if (!comment.getEmail().equals(email)) {
                            if (comment.getLike_user().contains(email)) { // for remove like process
                                requestRemoveLike(Integer.valueOf(comment.getId()));
                                finalHolder.likeButton.setImageDrawable(replayComment.this.getResources().getDrawable(R.drawable.thumb_up));

                                // Example: ilike "5" becomes "4". replace cuts the email out of
                                // like_user, so a list holding A followed by B becomes A when the
                                // email is B.
                                int comm_like = Integer.valueOf(comment.getIlike()) - 1;
                                String likeUsers = comment.getLike_user().replace(email, "");
                                updateComment(position, String.valueOf(comm_like), comment.getDislike(), likeUsers + "", comment.getDislike_user());
                                notifyDataSetChanged();
                            } else if (comment.getDislike_user().contains(email)) {
                                requestDislikeToLike(Integer.valueOf(comment.getId()));
                                finalHolder.likeButton.setImageDrawable(replayComment.this.getResources().getDrawable(R.drawable.thumbs_upg));
                                finalHolder.dislikeButton.setImageDrawable(replayComment.this.getResources().getDrawable(R.drawable.thumb_down));
                                // Example: 3 likes and 2 dislikes become 4 and 1, and the email
                                // moves from the dislike text to the end of the like text.
                                int comm_like = Integer.valueOf(comment.getIlike()) + 1;
                                int comm_dis = Integer.valueOf(comment.getDislike()) - 1;
                                String likeUser = comment.getLike_user() + email;
                                String dislikeUser = comment.getDislike_user().replace(email, "");
                                updateComment(position, String.valueOf(comm_like), String.valueOf(comm_dis), likeUser, dislikeUser);
                                notifyDataSetChanged();
                            } else { // for add to like   process
                                requestLike(Integer.valueOf(comment.getId()));
                                // Adds one to the like count and appends the email to like_user,
                                // with no separator between entries.
                                int comm_like = Integer.valueOf(comment.getIlike()) + 1;
                                String likeUsers = comment.getLike_user() + email;
                                updateComment(position, String.valueOf(comm_like), comment.getDislike(), likeUsers, comment.getDislike_user());

                                finalHolder.likeButton.setImageDrawable(replayComment.this.getResources().getDrawable(R.drawable.thumbs_upg));

                                // notifyDataSetChanged makes getView run again, so the row is
                                // redrawn from the entry that updateComment just replaced.
                                notifyDataSetChanged();

                            }
                        }
                    } else {
                        // When not logged in, only a toast shows here; unlike the report button,
                        // there is no jump to the login screen.
                        Toast.makeText(replayComment.this, getResources().getString(R.string.loginfirst), Toast.LENGTH_LONG).show();
                    }

                }
            });
            viewHolder.dislikeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(replayComment.this);
                    String user = prefs.getString("username", null);
                    if (user != null) {
                        String email = prefs.getString("email", null);
                        // Same rules as the like button, with the roles reversed. Taps on one's
                        // own reply do nothing.
                        if (!comment.getEmail().equals(email)) {
                            if (comment.getLike_user().contains(email)) {// remove like -- > dislike add
                                requestLikeToDislike(Integer.valueOf(comment.getId()));
                                finalHolder.likeButton.setImageDrawable(replayComment.this.getResources().getDrawable(R.drawable.thumb_up));
                                finalHolder.dislikeButton.setImageDrawable(replayComment.this.getResources().getDrawable(R.drawable.thumbs_downg));
                                // Example: 3 likes and 2 dislikes become 2 and 3, and the email
                                // moves from the like text to the end of the dislike text.
                                int comm_like = Integer.valueOf(comment.getIlike()) - 1;
                                int comm_dis = Integer.valueOf(comment.getDislike()) + 1;
                                String likeUser = comment.getLike_user().replace(email, "");
                                String dislikeUser = comment.getDislike_user() + email;
                                updateComment(position, String.valueOf(comm_like), String.valueOf(comm_dis), likeUser + "", dislikeUser);
                                notifyDataSetChanged();
                            } else if (comment.getDislike_user().contains(email)) { // dislike remove
                                requestRemoveDislike(Integer.valueOf(comment.getId()));
                                finalHolder.dislikeButton.setImageDrawable(replayComment.this.getResources().getDrawable(R.drawable.thumb_down));
                                // Example: dislike "4" becomes "3", and the email is cut out of
                                // dislike_user while the like side stays as it was.
                                int comm_dis = Integer.valueOf(comment.getDislike()) - 1;
                                String dislikeUsers = comment.getDislike_user().replace(email, "");
                                updateComment(position, comment.getIlike(), String.valueOf(comm_dis), comment.getLike_user(), dislikeUsers + "");
                                notifyDataSetChanged();
                            } else {      // add to dislike process
                                requestDislike(Integer.valueOf(comment.getId()));
                                // Adds one to the dislike count and appends the email to
                                // dislike_user.
                                int comm_dis = Integer.valueOf(comment.getDislike()) + 1;
                                String dislikeUser = comment.getDislike_user() + email;
                                updateComment(position, comment.getIlike(), String.valueOf(comm_dis), comment.getLike_user(), dislikeUser);

                                finalHolder.dislikeButton.setImageDrawable(replayComment.this.getResources().getDrawable(R.drawable.thumbs_downg));

                                notifyDataSetChanged();
                            }
                        }
                    } else {
                        Toast.makeText(replayComment.this, getResources().getString(R.string.loginfirst), Toast.LENGTH_LONG).show();
                    }


                }
            });

            // An acctype of "9" shows the badge and red text. The blocked and hidden branches
            // below may then replace both the text and its colour.
            if (comment.getAcctype().equals("9")) {
                viewHolder.adminBadge.setVisibility(View.VISIBLE);
                viewHolder.commentTextView.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                viewHolder.adminBadge.setVisibility(View.INVISIBLE);
                viewHolder.commentTextView.setTextColor(context.getResources().getColor(R.color.black));
            }
            // A tap shows the full text only when it was long enough to be shortened. A recycled
            // row gets a new handler for its current comment.
            viewHolder.commentTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (comment.getCommtxt().length() > 200) {
                        finalHolder.commentTextView.setText(comment.getCommtxt());
                    }
                }
            });
            // A blocked reply ("1") reuses the badge with a fixed label, shows a fixed removal
            // notice in red, loads a fixed avatar URL and hides the vote row. The like/dislike
            // threshold below is skipped for it.
            if (comment.getBlocked().equals("1")) {
                viewHolder.adminBadge.setVisibility(View.VISIBLE);
                viewHolder.adminBadge.setText("موقوف");
                viewHolder.adminBadge.setBackgroundColor(replayComment.this.getResources().getColor(R.color.black));
                viewHolder.commentTextView.setText("# تمت ازالة التعليق من قبل الادارة #");
                viewHolder.commentTextView.setTextColor(context.getResources().getColor(R.color.red));

                try {
                    Picasso.with(context)
                            .load("http://icons.iconarchive.com/icons/double-j-design/origami-colored-pencil/256/blue-user-icon.png")
                            .placeholder(R.drawable.ic_login)
                            .error(R.drawable.ic_login)
                            .resize(100, 100)
                            .centerCrop()
                            .into(finalHolder.avatar);
                } catch (Exception e) {
                }
                hideVoteButtons(viewHolder);
            } else {
                // comments with at least 100 more dislikes than likes are hidden
                final int hideThreshold = like + 100;
                // Example: 5 likes and 104 dislikes give 104 < 105, so the reply shows; 105
                // dislikes would hide it.
                if (dislike < hideThreshold) {
                    // setTextAlignment exists from API 17, JELLY_BEAN_MR1, hence the guard. Older
                    // devices keep the layout's alignment.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        viewHolder.commentTextView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                    }
                    // Size and colour are reset because a recycled row may have been a hidden one
                    // with smaller grey text.
                    viewHolder.commentTextView.setTextSize(14);
                    viewHolder.commentTextView.setTextColor(context.getResources().getColor(R.color.black));
                    // Same shortening as the header: texts over 200 characters show their first
                    // 100 plus the red label, and a tap restores the full text.
                    if (comment.getCommtxt().length() > 200) {
                        String preview = comment.getCommtxt().substring(0, 100) + "...";
                        viewHolder.commentTextView.setText(Html.fromHtml(preview + "<font color='red'> <u>المزيد</u></font>"));
                    } else {
                        viewHolder.commentTextView.setText(comment.getCommtxt());
                    }

                    viewHolder.likeCountView.setVisibility(View.VISIBLE);
                    viewHolder.dislikeCountView.setVisibility(View.VISIBLE);
                    viewHolder.dislikeButton.setVisibility(View.VISIBLE);
                    viewHolder.likeButton.setVisibility(View.VISIBLE);
                    showVoteButtons(viewHolder);


                } else {

                    // A hidden reply gets centred, smaller grey text with a fixed notice, and its
                    // vote buttons and counts are made invisible.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        viewHolder.commentTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    }
                    viewHolder.commentTextView.setTextSize(10);
                    viewHolder.commentTextView.setTextColor(context.getResources().getColor(R.color.color_watched));
                    viewHolder.commentTextView.setText("# تم اخفاء التعليق تلقائيا بسبب حصوله على الكثير من الدس لايك #");


                    viewHolder.likeCountView.setVisibility(View.INVISIBLE);
                    viewHolder.dislikeCountView.setVisibility(View.INVISIBLE);
                    viewHolder.dislikeButton.setVisibility(View.INVISIBLE);
                    viewHolder.likeButton.setVisibility(View.INVISIBLE);
                    hideVoteButtons(viewHolder);
                }
                // The avatar is loaded for both shown and hidden replies. Failures fall back to
                // ic_login, and setup exceptions are dropped.
                try {
                    Picasso.with(context)
                            .load(comment.getImg())
                            .placeholder(R.drawable.ic_login)
                            .error(R.drawable.ic_login)
                            .resize(100, 100)
                            .centerCrop()
                            .into(finalHolder.avatar);
                } catch (Exception e) {
                }
            }

            // Name, counts and time are set for every row, whether blocked, hidden or shown. The
            // raw time is formatted by AppHelper.change_time.
            viewHolder.usernameView.setText(comment.getUsername());
            viewHolder.likeCountView.setText(comment.getIlike());
            viewHolder.dislikeCountView.setText(comment.getDislike());
            viewHolder.timeView.setText(AppHelper.change_time(comment.getTime()));
            // extraView is not filled in by getView, so this guard leaves it alone unless
            // something else sets it.
            if (viewHolder.extraView != null) {
                viewHolder.extraView.setVisibility(View.GONE);
            }
            viewHolder.voteRow.setVisibility(View.GONE);
            viewHolder.replyLayout.setVisibility(View.GONE);

            // An empty listener makes the row view itself clickable, so a tap on it is consumed
            // there and does nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            return view;
        }

        /**
         * Replaces the entry at position with a copy that carries the new counts and voter lists;
         * the other copied fields come from the old entry. Callers follow it with
         * notifyDataSetChanged so the row is redrawn.
         */
        void updateComment(int position, String likeCount, String dislikeCount, String likes, String dislikes) {
            comment_model oldComment = comments.get(position);
            comment_model comment = new comment_model();
            comment.setCommtxt(oldComment.getCommtxt());
            comment.setUsername(oldComment.getUsername());
            comment.setNowdate(oldComment.getNowdate());
            comment.setId(oldComment.getId());
            comment.setUserid(oldComment.getUserid());
            comment.setTime(oldComment.getTime());
            comment.setIlike(likeCount);
            comment.setDislike(dislikeCount);
            comment.setLike_user(likes);
            comment.setDislike_user(dislikes);
            comment.setEmail(oldComment.getEmail());
            comment.setAcctype(oldComment.getAcctype());
            comment.setAllowWatch(oldComment.getAllowWatch());
            comment.setActive_at(oldComment.getActive_at());
            comment.setImg(oldComment.getImg());
            comment.setBlocked(oldComment.getBlocked());
            // Set at the same index, so the list's size and order stay the same and scroll
            // position is unaffected.
            comments.set(position, comment);

        }

    }

    /**
     * Caches a row's child views so recycled rows skip findViewById. getView stores one holder in
     * each row's tag.
     */
    static class CommentViewHolder {

        CircleImageView avatar;
        TextView usernameView;
        TextView timeView;
        TextView commentTextView;
        TextView extraView;
        TextView adminBadge;
        TextView likeCountView;
        TextView dislikeCountView;
        ImageButton likeButton;
        ImageButton dislikeButton;
        ImageButton chooseButton;
        LinearLayout voteRow;
        LinearLayout replyLayout;

    }

    /**
     * Posts a like for comment_id, with the stored email URL-encoded into the query and the tag
     * and commid in the body. No retry policy is set, so Volley's default applies. The callers in
     * this class discard the returned int.
     */
    int requestLike(final int comment_id) {
        // A one-element array lets the anonymous listeners write a result, since they may only
        // capture final locals.
        final int[] like = {0};
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(replayComment.this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://203.0.113.10/LoginApi/Commentv2/index.php?email=" + Uri.encode(prefs.getString("email", null)), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // A substring test: any body containing "done" counts as 1, "voted" as 2, and
                // anything else as 3.
                if (response.contains("done")) {
                    like[0] = 1;
                } else if (response.contains("voted")) {
                    like[0] = 2;
                } else {
                    like[0] = 3;
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request records 3, the same code as an unrecognised reply, and also
                // shows the error toast.
                like[0] = 3; //server side error
                Toast.makeText(replayComment.this, getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Creating parameters
                Map<String, String> params = new HashMap<String, String>();

                //Adding parameters
                params.put("tag", "like_replay");
                params.put("commid", String.valueOf(comment_id));


                //returning parameters
                return params;
            }

        };
        App.getInstance().addToRequestQueue(stringRequest);
        return like[0];
    }

    /**
     * Same request shape as requestLike, with tag dislike_replay. The listeners record 1 for
     * "done", 2 for "voted", and 3 for anything else or an error.
     */
    int requestDislike(final int comment_id) {

        final int[] like = {0};

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(replayComment.this);


        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://203.0.113.10/LoginApi/Commentv2/index.php?email=" + Uri.encode(prefs.getString("email", null)), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.contains("done")) {
                    like[0] = 1;
                } else if (response.contains("voted")) {
                    like[0] = 2;
                } else {
                    like[0] = 3;
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                like[0] = 3;
                Toast.makeText(replayComment.this, getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Creating parameters
                Map<String, String> params = new HashMap<String, String>();

                //Adding parameters
                params.put("tag", "dislike_replay");

                params.put("commid", String.valueOf(comment_id));


                //returning parameters
                return params;
            }

        };
        App.getInstance().addToRequestQueue(stringRequest);
        return like[0];


    }

    /**
     * Withdraws the user's like using tag rlike_replay. Only a body containing "done" records 1;
     * anything else, or an error, records 3 and errors show a toast.
     */
    int requestRemoveLike(final int comment_id) {
        final int[] like = {0};

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(replayComment.this);


        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://203.0.113.10/LoginApi/Commentv2/index.php?email=" + Uri.encode(prefs.getString("email", null)), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response.contains("done")) {
                    like[0] = 1;
                } else {
                    like[0] = 3;
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                like[0] = 3;
                Toast.makeText(replayComment.this, getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Creating parameters
                Map<String, String> params = new HashMap<String, String>();

                //Adding parameters
                params.put("tag", "rlike_replay");
                params.put("commid", String.valueOf(comment_id));


                //returning parameters
                return params;
            }

        };
        App.getInstance().addToRequestQueue(stringRequest);
        return like[0];
    }

    /**
     * Withdraws the user's dislike using tag rdislike_replay. A body containing "done" records 1,
     * otherwise 3, and an error shows the toast.
     */
    int requestRemoveDislike(final int comment_id) {
        final int[] like = {0};
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(replayComment.this);


        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://203.0.113.10/LoginApi/Commentv2/index.php?email=" + Uri.encode(prefs.getString("email", null)), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response.contains("done")) {
                    like[0] = 1;
                } else {
                    like[0] = 3;
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                like[0] = 3;
                Toast.makeText(replayComment.this, getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Creating parameters
                Map<String, String> params = new HashMap<String, String>();

                //Adding parameters
                params.put("tag", "rdislike_replay");
                params.put("commid", String.valueOf(comment_id));


                //returning parameters
                return params;
            }

        };
        App.getInstance().addToRequestQueue(stringRequest);
        return like[0];
    }

    /**
     * Switches the user's like to a dislike in one request, tag liketodislike_replay. It is sent
     * when the dislike button is tapped on a reply the user already liked.
     */
    int requestLikeToDislike(final int comment_id) {
        final int[] like = {0};
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(replayComment.this);


        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://203.0.113.10/LoginApi/Commentv2/index.php?email=" + Uri.encode(prefs.getString("email", null)), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response.contains("done")) {
                    like[0] = 1;
                } else {
                    like[0] = 3;
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                like[0] = 3;
                Toast.makeText(replayComment.this, getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Creating parameters
                Map<String, String> params = new HashMap<String, String>();

                //Adding parameters
                params.put("tag", "liketodislike_replay");

                params.put("commid", String.valueOf(comment_id));


                //returning parameters
                return params;
            }

        };
        App.getInstance().addToRequestQueue(stringRequest);
        return like[0];
    }

    /**
     * Switches the user's dislike to a like in one request, tag disliketolike_replay. It is sent
     * when the like button is tapped on a reply the user already disliked.
     */
    int requestDislikeToLike(final int comment_id) {

        final int[] like = {0};
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(replayComment.this);


        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://203.0.113.10/LoginApi/Commentv2/index.php?email=" + Uri.encode(prefs.getString("email", null)), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response.contains("done")) {
                    like[0] = 1;
                } else {
                    like[0] = 3;
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                like[0] = 3;
                Toast.makeText(replayComment.this, getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Creating parameters
                Map<String, String> params = new HashMap<String, String>();

                //Adding parameters

                params.put("tag", "disliketolike_replay");
                params.put("commid", String.valueOf(comment_id));

                //returning parameters
                return params;
            }

        };
        App.getInstance().addToRequestQueue(stringRequest);
        return like[0];
    }

    /**
     * Shows a row's vote row and reply layout. getView calls it for replies below the dislike
     * threshold.
     */
    void showVoteButtons(CommentViewHolder viewHolder) {
        viewHolder.voteRow.setVisibility(View.VISIBLE);
        viewHolder.replyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides a row's vote row and reply layout, using GONE so they take no space. getView calls it
     * for blocked and hidden replies.
     */
    void hideVoteButtons(CommentViewHolder viewHolder) {
        viewHolder.voteRow.setVisibility(View.GONE);
        viewHolder.replyLayout.setVisibility(View.GONE);
    }
}

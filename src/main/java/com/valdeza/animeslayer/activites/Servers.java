/*
 * Shows one episode's list of streaming server links and lets the user play them, rate the title,
 * open comments and report the episode. onCreate reads the intent extras, filters and extends the
 * server list, and hands it to ServerAdapter together with ServerCallback and Callbackopenload.
 * For some links the adapter calls Callbackopenload, which loads the host page in a hidden
 * WebView; onJsAlert pulls a stream id out of the page body and ResolveUrlTask follows redirects
 * off the UI thread before answering the stored callback. ServerCallback success and failure
 * counts, plus the static AppHelper.ES flag, decide when a report is allowed. Rating data is
 * fetched and posted with Volley POST requests.
 */
package com.valdeza.animeslayer.activites;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.adapters.Server2Adapter;
import com.valdeza.animeslayer.adapters.ServerAdapter;
import com.valdeza.animeslayer.app.App;
import com.valdeza.animeslayer.fragments.CommentsFragment;
import com.valdeza.animeslayer.helpers.AppHelper;
import com.valdeza.animeslayer.helpers.DataHelper;
import com.valdeza.animeslayer.interfaces.openloaadInterface;
import com.valdeza.animeslayer.interfaces.openloaadInterface2;
import com.valdeza.animeslayer.interfaces.serverinterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps the state shared between the adapter callbacks, the WebView handlers and the menu actions;
 * all of it lives for one activity instance only.
 */
public class Servers extends AppCompatActivity {

    /**
     * Every row the adapter shows: the intent's list, plus the backup URL when one qualifies.
     */
    List<String> servers=new ArrayList<>();
    /**
     * The subset of servers not on any of the three excluded host substrings; onError removes
     * failed entries, and once it is empty checkServersEmpty may set AppHelper.ES.
     */
    List<String> availableServers=new ArrayList<>();
    /**
     * Becomes true after any result from a non-excluded host; from then on onError resets
     * failCount to 0 instead of raising it.
     */
    boolean hasDirectSource=false;
    /**
     * Compared in tryReport against the adapter's row count to decide whether reporting is
     * allowed.
     */
    int failCount=0;
    /**
     * True whenever the intent carries a backup extra, even if the URL is not appended to servers.
     */
    boolean hasBackup = false;
    String backupUrl = "";

    ProgressBar progressBarFirst;
    ProgressBar progressBarSecond;

    TextView rateText,usersText,voteButton;
    RatingBar ratingBar;

    ServerAdapter serverAdapter;
    ListView serverList;
    Server2Adapter server2Adapter;

    ImageButton commentButton;

    WebView webView;

    /**
     * Written by onJsAlert on the UI thread and read by ResolveUrlTask on its worker thread.
     */
    String streamUrl = "";

    TextView qualityTitle;
    Dialog qualityDialog;
    ListView qualityList;

    /**
     * Latches true once the failure threshold is met, so later report taps skip the check even if
     * failCount is reset.
     */
    boolean canReport = false;

    /**
     * Limits reporting to one report per activity instance; a recreated activity starts again at
     * false.
     */
    boolean reported = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servers);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        serverList = (ListView) findViewById(R.id.listViewser);
        webView = (WebView) findViewById(R.id.webview1);

        //recive data
        Intent rec = getIntent();
        // The title extra also supplies the rating key in loadVoteInfo and submitVote.
        setTitle(rec.getStringExtra("title"));
        String backUPURL = rec.getStringExtra("backUPeps");
        // The caller must supply this extra, because the loop below iterates it directly; this
        // also replaces the empty list the field started with.
        servers = rec.getStringArrayListExtra("Servers");

        for (String server : servers) {
            // An entry is kept only when it contains none of the three host substrings; excluded
            // entries stay in servers and are still shown.
            if (!server.contains("vidup.me") && !server.contains("thevideo.me") && !server.contains("cloudy")) {
                availableServers.add(server);
                Log.d("Content", server);
            }
        }

        // Only the text before the first '@' is kept, so "a/ep.mp4@x" becomes "a/ep.mp4". It is
        // appended only when non-empty and free of the placeholder markers, and it goes into
        // servers, not availableServers.
        if (backUPURL != null) {
            hasBackup = true;
            backupUrl = backUPURL;
            if (backupUrl.contains("@")) {
                backupUrl = backupUrl.split("@")[0];
            }
            if (!backupUrl.contains("empty") && !backupUrl.isEmpty() && !backupUrl.contains("Data/getUrl.php")) {
                servers.add(backupUrl);
            }
        }

        // Spaces become underscores and then every run of non-alphanumerics is stripped,
        // underscores included, so "One Piece: 12" ends up as "OnePiece12"; ServerAdapter receives
        // this form.
        String title = getTitle().toString();
        title = title.replace(" ", "_");
        title = title.replaceAll("[^a-zA-Z0-9]+", "");

        Toolbar toolbaritm = (Toolbar) findViewById(R.id.toolbaritm);
        Toolbar toolbarittm = (Toolbar) findViewById(R.id.toolbarittm);

        voteButton = (TextView) toolbarittm.findViewById(R.id.textView35);
        commentButton = (ImageButton) toolbaritm.findViewById(R.id.b1);
        rateText = (TextView) toolbarittm.findViewById(R.id.textView29);
        usersText = (TextView) toolbarittm.findViewById(R.id.textView31);
        progressBarFirst = (ProgressBar) toolbarittm.findViewById(R.id.progressBar4);
        progressBarSecond = (ProgressBar) toolbarittm.findViewById(R.id.progressBar5);

        // Stays hidden until a rating response handler makes it visible.
        voteButton.setVisibility(View.INVISIBLE);

        voteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  // Voting needs a logged-in user; otherwise a toast is shown and the login screen
                  // is opened.
                  if(AppHelper.isLogin(Servers.this)){
                      MaterialDialog vote = new MaterialDialog.Builder(Servers.this)
                              .customView(R.layout.vote_dilog, true)
                              .positiveText("تقييم")
                              .negativeText("الغاء")
                              .onPositive(new MaterialDialog.SingleButtonCallback() {
                                  @Override
                                  public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                       dialog.dismiss();
                                       submitVote();
                                  }
                              })
                              .show();

                      // Stored in a field because submitVote's getParams reads this bar when
                      // Volley builds the request body.
                      ratingBar = (RatingBar) vote.findViewById(R.id.ratingBar);
                      ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                          @Override
                          public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                                 // Keeps the lowest possible vote at one star: dragging to 0.5
                                 // snaps back to 1.
                                 if(rating < 1.0f) {
                                     ratingBar.setRating(1);
                                 }
                          }
                      });

                  }else{
                      Toast.makeText(Servers.this, getResources().getString(R.string.loginfirst), Toast.LENGTH_LONG).show();
                       Intent loginActivity = new Intent(Servers.this , Smart_Login.class);
                       startActivity(loginActivity);
                  }
            }
        });

        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comments are opened only with network access; offline, a non-cancelable dialog
                // appears whose single button just dismisses it.
                if(!AppHelper.isNetworkAvailable(Servers.this)){
                    AlertDialog.Builder builder = new AlertDialog.Builder(Servers.this);
                    builder.setMessage(getResources().getString(R.string.icr))
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }else {
                    AppHelper.isFromNews = false;
                     FragmentManager manager = getSupportFragmentManager();
                     CommentsFragment commentsFragment = new CommentsFragment();
                    commentsFragment.show(manager, "CommentsFragment");
                }
            }
        });
        // Starts the asynchronous rating fetch while the rest of the screen is still being built.
        loadVoteInfo();

        // MenvS 0 or 1 gives ES false and any other value gives true; ES then gates onError
        // pruning and checkServersEmpty, and it lowers the report threshold by one in tryReport.
        if (AppHelper.MenvS==0) {
            AppHelper.ES=false;

        }
        else if(AppHelper.MenvS==1){
            AppHelper.ES=false;
        }else{
            AppHelper.ES=true;

        }

        DataHelper.checkUpdateCounter(Servers.this);

        // If the adapter cannot be built the activity closes; Callbackopenload is attached only
        // after construction succeeds.
        try{

            serverAdapter=new ServerAdapter(Servers.this, servers,new ServerCallback(),title, getSupportFragmentManager());
            serverList.setAdapter(serverAdapter);

            serverAdapter.setCallBack(new Callbackopenload());

        }catch (Exception ex){
            Servers.this.finish();
        }



    }



    /**
     * Sets ES only when it is still false, a backup exists, the adapter is built and no available
     * server is left, then redraws the list. Once ES is true, onError stops pruning, so this acts
     * at most once.
     */
    void checkServersEmpty(){
        Log.d("ErrorServeras", String.valueOf(availableServers.size()));
        if (!AppHelper.ES) {
            if (hasBackup) {
                if (serverAdapter != null) {
                    if (availableServers.size() <= 0) {
                        AppHelper.ES = true;
                        serverAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }





    /**
     * The adapter passes in a host page URL and a callback. The callback is kept in a field shared
     * with onJsAlert and ResolveUrlTask, so a second call replaces the first one's callback.
     */
    public class Callbackopenload implements openloaadInterface{

        @Override
        public void onfirst(String url, openloaadInterface2 callback) {

            Servers.this.openloadCallback = callback;
            loadOpenloadPage(url);

        }
    }






    /**
     * Null until onfirst runs; both onJsAlert and notifyResolved dereference it.
     */
    openloaadInterface2 openloadCallback;


    /**
     * Every call reapplies the same settings and clients: JavaScript enabled, the HTMLOUT bridge,
     * a fixed mobile user agent string, DOM storage, then the chrome and view clients that carry
     * the extraction.
     */
    void loadOpenloadPage(String url) {
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.4.2; Nexus 4 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.114 Mobile Safari/537.36");

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                // Cancelling dismisses the alert without showing a dialog, and returning true
                // tells the WebView the alert was handled.
                result.cancel();
                Log.d("message",message);


                // Only alerts from the matched host are parsed. Three markers are tried in order;
                // each takes the text between an element opening pattern and its closing tag and
                // builds "/stream/<id>?mime=true" on that host.
                if (url.contains("openload.co")) {
                    if (message.contains("streamurl")) {
                        String streamId = AppHelper.getBetweenStrings(message, "id=\"DtsBlkVFQx\">", "</p>");
                        Log.d("step2", streamId);
                        Log.d("url", "https://openload.co/stream/" + streamId + "?mime=true");
                        streamUrl = "https://openload.co/stream/" + streamId + "?mime=true";
                        // Redirect resolution needs network I/O, so it runs on a background task
                        // rather than inside this UI-thread callback.
                        new ResolveUrlTask().execute();

                    } else if (message.contains("streamuri")) {
                        String streamId = AppHelper.getBetweenStrings(message, "id=\"streamuri\">", "</span>");
                        Log.d("step2", streamId);
                        Log.d("url", "https://openload.co/stream/" + streamId + "?mime=true");
                        streamUrl = "https://openload.co/stream/" + streamId + "?mime=true";
                        new ResolveUrlTask().execute();

                    } else if (message.contains("streamurj")) {
                        String streamId = AppHelper.getBetweenStrings(message, "id=\"streamurj\">", "</span>");
                        Log.d("step2", streamId);
                        Log.d("url", "https://openload.co/stream/" + streamId + "?mime=true");
                        streamUrl = "https://openload.co/stream/" + streamId + "?mime=true";
                        new ResolveUrlTask().execute();

                    } else {
                        // Reached when the body matches none of the markers; the adapter is told
                        // the link failed.
                        openloadCallback.onerror();
                    }
                }


                return true;
            }
        });


        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url)  {
                // dump the page body through an alert so onJsAlert can read it
                webView.loadUrl("javascript:alert(document.getElementsByTagName('body')[0].innerHTML);");
            }
        });
       
        webView.loadUrl(url);
    }


    /**
     * doInBackground runs resolveUrl on a worker thread, and onPostExecute reports on the UI
     * thread; the resolved link travels in the url field, not in the return value.
     */
    class ResolveUrlTask extends AsyncTask {
         String url = "";

         private ResolveUrlTask(){

         }


        @Override
        protected Object doInBackground(Object[] objects) {

            return resolveUrl();
        }

        @Override
        protected void onPostExecute(Object o) {
            notifyResolved((String) o);
        }





        /**
         * Ignores its arguments and returns a constant; on failure url stays empty, which
         * notifyResolved treats as an error.
         */
        String resolveUrl(String... strings) {
             try {
                 url = resolveRedirect(streamUrl);
             } catch (IOException | URISyntaxException e) {
                 e.printStackTrace();
             }
            return "Executed";
        }

        /**
         * An empty url means resolveRedirect failed or returned nothing, so onerror is called;
         * otherwise the final stream URL goes to onInterface.
         */
        void notifyResolved(String result) {
             Log.d("step3",url);
             if (url.isEmpty()) {
                 openloadCallback.onerror();
             } else {
                 openloadCallback.onInterface(url);
             }
        }


    }

    /**
     * The URL first passes through App.url. Reading the input stream makes the connection follow
     * the redirects, and getURL then gives the final location. IOExceptions are caught here, so
     * failures return an empty string rather than throwing.
     */
    String resolveRedirect(String url) throws IOException, URISyntaxException {
        String loc = "";
        try {

            URLConnection con;
            con = new URL(App.url(url)).openConnection();
            con.connect();
            InputStream is = con.getInputStream();
            System.out.println("redirected url: " + con.getURL());
            is.close();
            loc = con.getURL().toString();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return loc;
    }


     /**
      * Swaps the rating texts for spinners under a blocking dialog, then posts the vote. The
      * response has the same shape as in loadVoteInfo and is handled the same way, except that
      * failures show a toast.
      */
     void submitVote() {
         AppHelper.showDialog(this);

         progressBarFirst.setVisibility(View.VISIBLE);
         progressBarSecond.setVisibility(View.VISIBLE);

         rateText.setVisibility(View.GONE);
         usersText.setVisibility(View.GONE);
         String title = "";
         try {
             // UTF-8 is always supported, so in practice the title is encoded; if it were not, the
             // query would carry an empty name.
             title = URLEncoder.encode(getTitle().toString(),"UTF-8");
         } catch (UnsupportedEncodingException e) {
             e.printStackTrace();
         }

         new AppHelper(this);

         // The title is already URL-encoded above; only the email is encoded here.
         String url = "http://203.0.113.10/LoginApi/Commentv2/index.php?name="+title+"&email="+Uri.encode(AppHelper.getUserEmail());

        final Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                  handleResponse(response);
            }



            public void handleResponse(String response){
                            try {
                                voteButton.setVisibility(View.VISIBLE);
                                // Expects msg, vote_email, rate_bg and users_num. A missing key
                                // throws a JSONException, which lands in the catch: the dialog and
                                // spinners are hidden but the texts stay hidden.
                                final JSONObject data = new JSONObject(response);
                                if (data.getString("msg") != null) {
                                    if (data.getString("msg").contains("done")) {

                                        final String voteEmail = data.getString("vote_email");

                                        if (new AppHelper(Servers.this).getUserName() != null) {
                                            new AppHelper(Servers.this);
                                            // A substring match of the user's email within
                                            // vote_email marks the vote as done and disables the
                                            // button.
                                            if (voteEmail.contains(AppHelper.getUserEmail())) {

                                                voteButton.setEnabled(false);
                                                voteButton.setText("تم التقييم");
                                                voteButton.setTextColor(getResources().getColor(R.color.white));

                                            }
                                        }

                                        rateText.setText(data.getString("rate_bg"));
                                        usersText.setText(data.getString("users_num"));

                                        progressBarFirst.setVisibility(View.GONE);
                                        progressBarSecond.setVisibility(View.GONE);

                                        rateText.setVisibility(View.VISIBLE);
                                        usersText.setVisibility(View.VISIBLE);



                                    }else{

                                        // A response without "done" shows zero ratings and an
                                        // error toast.
                                        rateText.setText("0");
                                        usersText.setText("0");
                                        progressBarFirst.setVisibility(View.GONE);
                                        progressBarSecond.setVisibility(View.GONE);

                                        rateText.setVisibility(View.VISIBLE);
                                        usersText.setVisibility(View.VISIBLE);
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();

                                    }

                                }
                                // Reached after either branch, so the dialog closes whenever
                                // parsing succeeds.
                                AppHelper.hideDialog();
                            } catch (Exception E) {
                                    E.printStackTrace();
                                    AppHelper.hideDialog();
                                    progressBarFirst.setVisibility(View.GONE);
                                    progressBarSecond.setVisibility(View.GONE);
                            }

            }
        };

         // On a network or server error "?" placeholders replace the numbers and a toast is shown.
         Response.ErrorListener errorListener = new Response.ErrorListener() {
             @Override
             public void onErrorResponse(VolleyError error) {
                 AppHelper.hideDialog();
                 rateText.setText("?");
                 usersText.setText("?");
                 progressBarFirst.setVisibility(View.GONE);
                 progressBarSecond.setVisibility(View.GONE);
                 rateText.setVisibility(View.VISIBLE);
                 usersText.setVisibility(View.VISIBLE);
                 Toast.makeText(getApplicationContext(), getResources().getString(R.string.erroron), Toast.LENGTH_LONG).show();
             }
         };

        // name and email travel in the query string, while tag and vote go in the POST body;
        // Volley calls getParams when it builds that body, so the rating is read at send time.
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                final Map<String, String> params = new HashMap<>();
                params.put("tag", "insertVote");
                params.put("vote", String.valueOf(ratingBar.getRating()));

                return params;
            }
        };
         App.getInstance().addToRequestQueue(request);
    }

     /**
      * Uses the same endpoint as submitVote with the getvote tag and no blocking dialog. Failures
      * show "?" placeholders without a toast.
      */
     void loadVoteInfo() {

         String title = "";
         try {
          title = URLEncoder.encode(getTitle().toString(), "UTF-8");
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }

         String url = "http://203.0.113.10/LoginApi/Commentv2/index.php?name="+title;

        final Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                handleResponse(response);
            }



            public void handleResponse(String response){
                try {
                    voteButton.setVisibility(View.VISIBLE);
                    final JSONObject data = new JSONObject(response);
                    if (data.getString("msg") != null) {

                        if (data.getString("msg").contains("done")) {
                            new AppHelper(Servers.this);
                            String email = AppHelper.getUserEmail();

                            final String voteEmail = data.getString("vote_email");
                            if (new AppHelper(Servers.this).getUserName() != null) {
                                // If the current user's email already appears among the voters,
                                // voting is disabled.
                                if (voteEmail.contains(email)) {

                                    voteButton.setEnabled(false);
                                    voteButton.setText("تم التقييم");
                                    voteButton.setTextColor(getResources().getColor(R.color.white));

                                }
                            }

                            rateText.setText(data.getString("rate_bg"));
                            usersText.setText(data.getString("users_num"));

                            progressBarFirst.setVisibility(View.GONE);
                            progressBarSecond.setVisibility(View.GONE);

                            rateText.setVisibility(View.VISIBLE);
                            usersText.setVisibility(View.VISIBLE);


                        } else {

                            // A response without "done" shows "?" here, where submitVote shows 0.
                            rateText.setText("?");
                            usersText.setText("?");

                            progressBarFirst.setVisibility(View.GONE);
                            progressBarSecond.setVisibility(View.GONE);

                            rateText.setVisibility(View.VISIBLE);
                            usersText.setVisibility(View.VISIBLE);

                        }

                    }

                } catch (Exception E) {
                    E.printStackTrace();
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                rateText.setText("?");
                usersText.setText("?");
                progressBarFirst.setVisibility(View.GONE);
                progressBarSecond.setVisibility(View.GONE);
                rateText.setVisibility(View.VISIBLE);
                usersText.setVisibility(View.VISIBLE);

            }
        };

        StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                final Map<String, String> params = new HashMap<>();
                params.put("tag", "getvote");
                return params;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.servers_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }




    /**
     * Receives the adapter's outcome for each link: start, a list of qualities, or an error.
     */
    public class ServerCallback implements serverinterface{

        @Override
        public void onStart(String link) {
                    Log.d("onStart","onStart");
        }

        @Override
        public void onResult(ArrayList<String> result, String serverUrl) {
                Log.d("onResult","onResult");

          // Every result builds a new dialog that lists the qualities through Server2Adapter and
          // shows it.
          qualityDialog=new Dialog(Servers.this);
          qualityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
          qualityDialog.setContentView(R.layout.available_quality);
          qualityList= (ListView) qualityDialog.findViewById(R.id.listView);
          qualityTitle= (TextView) qualityDialog.findViewById(R.id.textView7);
            server2Adapter=new Server2Adapter(Servers.this,result,serverUrl,qualityDialog,getTitle().toString());
            qualityList.setAdapter(server2Adapter);
            qualityDialog.show();
            // A success from an excluded host still raises failCount; any other host marks that a
            // direct source worked.
            if (serverUrl.contains("vidup") || serverUrl.contains("thevideo.me") || serverUrl.contains("cloudy")) {
                failCount++;
            } else {
                hasDirectSource = true;
            }
        }

        @Override
        public void onError(String serverUrl) {
                Log.d("onError","onError");
            // Ignored once ES is true. For example, with no direct source yet and three links
            // failing in turn, failCount becomes 3 and each URL leaves availableServers; removing
            // a URL that is not there changes nothing.
            if (!AppHelper.ES) {
                if (hasDirectSource) {
                    failCount = 0;
                } else {
                    failCount++;
                }
                Log.d("ErrorServeras url",serverUrl);
                availableServers.remove(serverUrl);

                checkServersEmpty();
            }
        }
    }







    /* An instance of this class will be registered as a JavaScript interface */
    public class MyJavaScriptInterface {

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void showHTML(String html) {

            Log.e("", " ======>  HTML Data : " + html);
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home, report and help are consumed and return true; any other item goes to the
        // superclass.
        switch (id){

            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.report:
                tryReport();

                break;

            case R.id.help:
                new MaterialDialog.Builder(this)
                        .title("مساعدة")
                        .customView(R.layout.servers_help, true)
                        .positiveText("حسنا")
                        .show();
                break;

            default:
                return super.onOptionsItemSelected(item);


        }
        return true;
    }

    /**
     * The threshold is the adapter's row count, one less when ES is true. For example, 4 rows with
     * ES true give 3, so failCount 3 reports and latches canReport. Nothing happens before the
     * adapter exists.
     */
    void tryReport() {

        if (serverAdapter != null) {
            int size = serverAdapter.getCount();
            if (AppHelper.ES) {
                size--;
            }
            if (failCount >= size) {
                canReport = true;
                sendReport();
            } else {
                if (canReport) {
                    sendReport();
                } else {
                    new MaterialDialog.Builder(Servers.this)
                            .content(getResources().getString(R.string.allowrepoert))
                            .show();
                }
            }
        }
    }

    void sendReport() {
        if (!reported) {
            // Sends the title extra with the static anime id and report link held by AppHelper.
            AppHelper.reportEps(this, getIntent().getStringExtra("title"), AppHelper.animeid, AppHelper.reportLink, 0);
            Toast.makeText(Servers.this, "تم التبليغ , شكرا لك", Toast.LENGTH_LONG).show();
            reported = true;
        } else {
            Toast.makeText(Servers.this, "تم التبليغ مسبقا عن الحلقة", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any exception during teardown is caught, so destroying the activity always completes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            destroyWebView();
        }catch (Exception ex){
            ex.fillInStackTrace();
        }
    }

    /**
     * Blanks the page, stops loading, clears history and cache, pauses, detaches children and
     * destroys the view. The field is null afterwards, so this may run only once per activity.
     */
    public void destroyWebView() {
        webView.loadUrl("about:blank");
        webView.stopLoading();
        webView.clearHistory();
        webView.clearCache(true);
        webView.onPause();
        webView.removeAllViews();
        webView.destroyDrawingCache();
        webView.destroy();
        webView = null;

    }
}

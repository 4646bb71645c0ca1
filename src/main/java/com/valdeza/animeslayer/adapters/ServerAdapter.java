/*
 * Shows one list row per candidate video link and, when a row's button is tapped, turns that link
 * into one or more direct media URLs. Each row is labelled by the first host substring its URL
 * contains. A tap normalizes the URL into currentUrl, calls the listener's onStart, and then
 * either hands the URL to the callback set through setCallBack or starts an UrlResolveTask. The
 * task's background step picks a fetch method by substring, and each fetcher downloads a page or
 * API response and pulls links out with splits, regexes, Jsoup or JSON. The task's UI step reports
 * the list or an error and sets the tapped row's status icon, using the shared fields currentUrl,
 * clickedUrl and selectedHolder plus several AppHelper statics.
 */
package com.valdeza.animeslayer.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorroren.animeslayer.helpers.DesHelper;
import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.app.App;
import com.valdeza.animeslayer.helpers.AppHelper;
import com.valdeza.animeslayer.interfaces.openloaadInterface;
import com.valdeza.animeslayer.interfaces.openloaadInterface2;
import com.valdeza.animeslayer.interfaces.serverinterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

/**
 * Adapter over a list of raw link strings. The click handler, the task and the callback classes
 * all communicate through the instance fields below rather than through parameters, so only one
 * resolution should be in flight at a time.
 */
public class ServerAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, read colors, drawables and strings, show toasts and dialogs, and read
     * default preferences.
     */
    private Context context;
    FragmentManager fragmentManager;
    /**
     * Backing list with one row per entry; the constructor swaps in the caller's list itself, so
     * the caller's later changes to it show up here.
     */
    private List<String> urls = new ArrayList<>();
    /**
     * Appended by most fetchers to each resolved URL as a trailing file name, for example "?/" +
     * videoName + ".mp4".
     */
    private String videoName;
    /**
     * Receives onStart when a row is tapped, then either onResult with the resolved list or
     * onError with the raw tapped URL.
     */
    private serverinterface resultListener;
    /**
     * Must be set through setCallBack before a row whose normalized URL takes the delegated branch
     * is tapped, because the click handler calls it without a null check.
     */
    private openloaadInterface openloadCallback;
    /**
     * Read by showResult to decide whether to add the network-block hint dialog; onPreExecute
     * resets it to false before every resolve.
     */
    private Boolean showVpnHint = false;
    private int retryCount = 0;
    /**
     * The raw, un-normalized URL of the last tapped row; error paths pass this value to onError
     * rather than currentUrl.
     */
    String clickedUrl="";
    private String pendingText = "";
    /**
     * Row whose status icon is updated when a result arrives. A second tap replaces it, so a
     * slower first result would mark the second row.
     */
    ViewHolder selectedHolder;
    /**
     * Normalized URL being resolved. onPreExecute and several fetchers rewrite it, and the final
     * value is what showResult passes to onResult.
     */
    String currentUrl;
    String lastHost= "";
    String lastStatus = "";
    private boolean useProxy = false;

    /**
     * Stores the collaborators without copying or validating anything. The list and listener must
     * be non-null before getView runs.
     */
    public ServerAdapter(Context applicationContext, List<String> urls, serverinterface resultListener, String videoName, FragmentManager fragmentManager){
        this.context = applicationContext;
        this.urls = urls;
        this.resultListener = resultListener;
        this.videoName = videoName;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Counts every entry, including "empty" placeholders, which still take a row that getView
     * hides.
     */
    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Together with getItemViewType returning the position, each row gets its own view type, so
     * ListView only hands back a recycled view to the same position. A row's label, icon and
     * visibility therefore never leak onto another row. Math.max keeps at least one type, because
     * BaseAdapter must report one even when the list is empty.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, getCount());
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }


    /**
     * Builds or reuses the row view, labels it from the URL and attaches a click listener. That
     * listener captures the position and holder, so each click resolves exactly the URL shown in
     * that row.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        final ViewHolder holder;

        // First use of this position: inflate the row and cache its three children in a ViewHolder
        // so later calls skip findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.server_item, parent, false);
            holder = new ViewHolder();
            holder.label = view.findViewById(R.id.textView5);
            holder.button = view.findViewById(R.id.button2);
            holder.statusIcon = view.findViewById(R.id.imageView4);

            // The holder is the default tag, and each child view is also tagged under its own id
            // as a key.
            view.setTag(holder);
            view.setTag(R.id.imageView4,holder.statusIcon);
            view.setTag(R.id.button2,holder.button);
            view.setTag(R.id.textView5, holder.label);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Each child carries its position in its tag, alongside the position captured by the click
        // listener.
        holder.statusIcon.setTag(position);
        holder.button.setTag(position);
        holder.label.setTag(position);

        // Rows for the own backup host get a fixed label, green text and the working icon before
        // any resolve. Their button is enabled only when AppHelper.ES is true.
        if (urls.get(position).contains("media-host.example/cdn/")) {
            holder.button.setEnabled(AppHelper.ES);
            holder.label.setText(context.getResources().getString(R.string.bserver));
            holder.label.setTextColor(context.getResources().getColor(R.color.green));
            holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_working_cer));
        } else {
            if (urls.get(position).contains("google") || urls.get(position).contains("gdrive.php")) {
                holder.label.setText("سيرفر : GL");
            } else if (urls.get(position).contains("clipbucket") && urls.get(position).contains("tune.pk")) {
                holder.label.setText("سيرفر : CB");
            } else if (urls.get(position).contains("tune.pk")) {
                holder.label.setText("سيرفر : TP");
            } else if (urls.get(position).contains("cloudy")) {
                holder.label.setText("سيرفر : CY");
            } else if (urls.get(position).contains("openload.co")) {
                holder.label.setText("سيرفر : OC");
            }else if (urls.get(position).contains("vidup")) {
                holder.label.setText("سيرفر : VP");
            }else if (urls.get(position).contains("thevideo.me")) {
                holder.label.setText("سيرفر : TME");
            }else if (urls.get(position).contains("ok.ru")) {
                holder.label.setText("سيرفر : OU");
            }else if (urls.get(position).contains("glche.php")) {
                holder.label.setText("سيرفر : GL");
            }else if (urls.get(position).contains("estream")) {
                holder.label.setText("سيرفر : EM");
            }else if (urls.get(position).contains("watchvideo")) {
                holder.label.setText("سيرفر : WD");
            }else if (urls.get(position).contains("vidto.me")) {
                holder.label.setText("سيرفر : VM");
            }else if (urls.get(position).contains("rapidvideo.com")) {
                holder.label.setText("سيرفر : RV");
            }else if (urls.get(position).contains("vidbom")) {
                holder.label.setText("سيرفر : VB");
            }else if (urls.get(position).contains("govid")) {
                holder.label.setText("سيرفر : GV");
            }else if (urls.get(position).contains("vidshare")) {
                holder.label.setText("سيرفر : VS");
            }else if (urls.get(position).contains("vidoza")) {
                holder.label.setText("سيرفر : VA");
            }else if (urls.get(position).contains("vidlox")) {
                holder.label.setText("سيرفر : VL");
            }else if (urls.get(position).contains("vidto")) {
                holder.label.setText("سيرفر : VT");
            }else {
                holder.label.setText("سيرفر");
            }
        }

        // A new listener is set on every bind, replacing the one from an earlier bind of the same
        // view.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the shared accent color to the default. Some resolve branches below then
                // overwrite it per host.
                AppHelper.mColor = context.getResources().getColor(R.color.colorPrimary);
                // Offline: show a toast and return before any field changes, so the previous
                // selection and URL stay as they were.
                if (!AppHelper.isNetworkAvailable(context)) {
                    Toast.makeText(context, "يرجى التأكد من اتصالك بالانترنت", Toast.LENGTH_SHORT).show();
                    return;
                }
                // These fields must be set before the task or callback starts, because both read
                // selectedHolder and currentUrl rather than taking them as arguments.
                selectedHolder = holder;
                currentUrl = normalizeEmbedUrl(urls.get(position));

                // The listener is told about the raw row URL, not the normalized one.
                resultListener.onStart(urls.get(position));
                clickedUrl = urls.get(position);
                if (currentUrl.contains("openload.co")) {
                    if (currentUrl.contains("openload.co")) {
                        AppHelper.mColor = context.getResources().getColor(R.color.files);
                    }
                    // This host is resolved outside the adapter. The result comes back through a
                    // Callbackopenload instance, which reports to the same listener and row icon.
                    openloadCallback.onfirst(currentUrl, new Callbackopenload());
                    AppHelper.isdrive = false;
                    Toast.makeText(context, "يرجى الانتظار قد يتأخر هذا السيرفر بعض الاحيان", Toast.LENGTH_SHORT).show();
                } else {
                    // A fresh task per tap, since an AsyncTask instance can run only once.
                    new UrlResolveTask().execute();
                }
                Log.d("server choose", currentUrl);
            }
        });

        // Placeholder entries keep their slot in the list but are hidden. Because of the
        // per-position view types, the hidden view is only reused for the same placeholder.
        if (urls.get(position).equals("empty")) {
            view.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * Supplies the handler used for the delegated host branch in the click listener. It must be
     * called before such a row is tapped.
     */
    public void setCallBack(openloaadInterface openloadCallback) {
        this.openloadCallback = openloadCallback;
    }

    /**
     * Caches a row's button, label and status icon. The click listener keeps it as selectedHolder
     * so the result can set the icon later.
     */
    public class ViewHolder {
        Button button;
        TextView label;
        ImageView statusIcon;
    }

    /**
     * Resolves currentUrl off the main thread. onPreExecute prepares state and shows the progress
     * dialog, doInBackground runs resolveUrls, and onPostExecute passes the list to showResult.
     * resolveUrls records the outcome class in resultCode.
     */
    class UrlResolveTask extends AsyncTask<Void, Void, ArrayList<String>> {

        /**
         * 0 means the list decides success or failure, 1 means a connectivity-style failure, and 2
         * means any other I/O failure. Only resolveUrls sets it, and only showResult reads it.
         */
        int resultCode = 0;

        private UrlResolveTask() {}

        /**
         * Runs on the UI thread before the background step. It clears the per-resolve AppHelper
         * flags so a previous backup or drive resolve does not carry over, and strips all
         * whitespace from currentUrl so the fetchers get a compact URL.
         */
        @Override
        protected void onPreExecute() {
            AppHelper.showDialog(context);
            Log.d("Operation url",currentUrl);
            showVpnHint = false;

            AppHelper.useVpn = false;
            currentUrl = currentUrl.replaceAll("\\s+","");

            AppHelper.isdrive = false;
            AppHelper.isBackup = false;
        }

        /**
         * Runs on a worker thread. Every network call made by the fetchers happens here.
         */
        @Override
        protected ArrayList<String> doInBackground(Void... nothing) {
            return resolveUrls();
        }

        @Override
        protected void onPostExecute(ArrayList<String> resolvedUrls) {
            showResult(resolvedUrls);
        }

        /**
         * Dispatches on the first substring currentUrl contains, so order decides the fetcher. For
         * example, "vidto.me" is caught before the generic "vidto" group, and "photos.google"
         * before the plain "google" branch. If nothing matches, the empty list from the start is
         * returned and shown as not working. Exceptions become a null list, and resultCode says
         * which error dialog to show.
         */
        protected ArrayList<String> resolveUrls(Void... voids){
            ArrayList<String> list = null;

            try{
                resultCode = 0;
                list = new ArrayList<>();

                // Every branch replaces list with the fetcher's own list, which may be empty or
                // null.
                if (currentUrl.contains("spruto")){
                    list = fetchScriptMp4Urls();
                }
                else if (currentUrl.contains("vid.ag")){
                    list = fetchM3u8Urls();
                }
                else if(currentUrl.contains("vidto.me")){
                    list = fetchSourcesJsonUrls();
                } else if(currentUrl.contains("rapidvideo")){
                    list = fetchRapidVideoUrls();
                } else if(currentUrl.contains("govid")){
                    list = fetchSourcesUrls();
                }
                else if (currentUrl.contains("vidshare") || currentUrl.contains("vidoza") ||
                        currentUrl.contains("vidlox") || currentUrl.contains("vidto"))
                {
                    list = fetchSourceUrls();
                }
                else if(currentUrl.contains("thevideo.me")){
                    list = fetchTheVideoUrls();
                }
                else if (currentUrl.contains("tusfiles")){
                    list = fetchTusfilesUrls();
                }
                else if(currentUrl.contains("vodlocker")){
                    list = fetchVodlockerUrls();
                }
                else if (currentUrl.contains("estream")){
                    list = fetchSrcMp4Urls();
                }
                else if(currentUrl.contains("uptostream")){
                    list = fetchUptostreamUrls();
                }
                else if (currentUrl.contains("blogspot")){
                    list = fetchBlogspotUrls();
                }
                else if(currentUrl.contains("movietv")){
                    list = fetchMovietvUrls();
                }
                else if (currentUrl.contains("afdah")){
                    list = fetchAfdahUrls();
                }
                else if(currentUrl.contains("vshare")){
                    list = fetchPlayerCodeMp4Urls();
                }
                else if (currentUrl.contains("promptfile")){
                    list = fetchEmbedOverlayUrls();
                }
                else if(currentUrl.contains("allmyvideos")){
                    list = fetchPlayerCodeUrls();
                }
                else if (currentUrl.contains("thevideos.tv")){
                    list = fetchSourcesUrls();
                }
                else if(currentUrl.contains("photos.google")){
                    list = fetchPhotosUrls();
                }
                else if(currentUrl.contains("media-host.example")){
                    // Marks backup-path URLs so code elsewhere that reads AppHelper.isBackup can
                    // tell them apart from other URLs on the same host.
                    if (currentUrl.contains("media-host.example/cdn/")){
                        AppHelper.isBackup = true;
                    }
                    list = fetchJsonUrls();
                } else if(currentUrl.contains("google") ||
                        currentUrl.contains("gdrive.php")){
                    // Sets the drive flag and rewrites the share link into a canonical view URL.
                    // AppHelper.mDriveCache then picks the source: 0 asks the host directly
                    // through fetchDriveUrls, and any other value goes through the server-side
                    // lookup in fetchGlcheUrls.
                    AppHelper.isdrive = true;
                    currentUrl = normalizeDriveUrl(currentUrl);
                    Log.d("googleurl",currentUrl);

                    AppHelper.mColor = context.getResources().getColor(R.color.gooogle);

                    if (AppHelper.mDriveCache == 0){
                        Log.d("getUrlsFromGoogleNew", "not cache");
                        list=fetchDriveUrls();
                    }else {
                        Log.d("glche", "cache");
                        list = fetchGlcheUrls();
                    }
                }
                else if (currentUrl.contains("cloudy")){
                    AppHelper.mColor = context.getResources().getColor(R.color.cloudy);
                    list = fetchCloudyUrls();
                }
                else if (currentUrl.contains("tune.pk")){
                    AppHelper.mColor = context.getResources().getColor(R.color.vidup);
                    list = fetchTuneUrls();
                }
                else if(currentUrl.contains("filehoot")){
                    list = fetchFileUrls();
                }
                else if (currentUrl.contains("vidup")){
                    list = fetchVidupUrls();
                }
                else if(currentUrl.contains("watchers.to")){
                    list = fetchWatchersUrls();
                }
                else if (currentUrl.contains("watchvideo")){
                    // The numbered host variant is rewritten to the plain host before fetching, so
                    // fetchWatchvideoUrls always requests the base domain.
                    if (currentUrl.contains("watchvideo5")){
                        currentUrl = currentUrl.replace("watchvideo5","watchvideo");
                    }
                    list = fetchWatchvideoUrls();
                }
                else if(currentUrl.contains("vk.com")){
                    list = fetchPlayerParamUrls();
                }
                else if (currentUrl.contains("ok.ru")){
                    AppHelper.mColor = context.getResources().getColor(R.color.openload);
                    list = fetchOkRuUrls();
                }
                else if(currentUrl.contains("vodmine")){
                    list = fetchVodmineUrls();
                }
                else if(currentUrl.contains("vidfile.net")){
                    // The single link is whatever AppHelper.getBetweenStrings returns between the
                    // source-tag markers in the page fetched with the mobile user agent.
                    list = new ArrayList<String>();
                    list.add(AppHelper.getBetweenStrings(fetchTextWithAgent(currentUrl),"<source src=\"","\" type=\"\"></source>"));
                }
                else if (currentUrl.contains("videoz.bz")){
                    list=fetchSdHdUrls();
                }
                else if(currentUrl.contains("files/")){
                    AppHelper.mColor = context.getResources().getColor(R.color.files);
                    Log.d("BackUp","starting");
                    list=fetchBackupUrls();
                }

            }catch (IOException e)
            {
                e.fillInStackTrace();
                try{
                    // isOnline blocks this worker thread until its ping ends. That is allowed here
                    // only because resolveUrls runs in doInBackground.
                    if (e.getMessage().contains("failed to connect to drive.google") && isOnline())
                    {
                        resultCode = 1;
                    }
                    else if (e.getMessage().contains("HTTP error fetching"))
                    {
                        resultCode = 0;
                    }
                    else if(e.getMessage().contains("Unable to resolve host \"drive.google.com\": No address associated with hostname"))
                    {
                        resultCode = 1;
                    }
                    else{
                        resultCode = 2;
                    }
                }catch (Exception n)
                {
                    Log.e("IOExceptionEa",n.getMessage());
                }
                // After any I/O failure the list is null, so only resultCode decides what
                // showResult shows.
                list = null;
            }catch (Exception e){
                e.fillInStackTrace();
                list = null;
            }
            return list;
        }

        /**
         * Runs on the UI thread. It always hides the progress dialog first, then reports success
         * or failure to the listener and sets the tapped row's icon.
         */
        protected void showResult(ArrayList<String> result)
        {
            AppHelper.hideDialog();
            switch (resultCode)
            {
                case 0:
                    Log.d("case", "0");
                    // Success needs a non-null, non-empty list. currentUrl is passed as it is now,
                    // and some fetchers have rewritten it by this point, for example into an API
                    // or metadata URL.
                    if (result != null && result.size() > 0)
                    {
                        resultListener.onResult(result,currentUrl);
                        selectedHolder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_working_cer));
                        if (showVpnHint)
                        {
                            // The hint shows only while the default-preferences boolean "vpnMsg"
                            // is false. The positive button sets it to true, so the hint never
                            // shows again.
                            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                            if(!prefs.getBoolean("vpnMsg", false)){
                                new MaterialDialog.Builder(context)
                                        .content("هذا السيرفر قد لا يعمل و يحدث خطأ عند التحميل او المشاهدة بسبب شركة الانترنت لديك تحجب السيرفر لذلك  قد تحتاج الى استخدام vpn")
                                        .positiveText("عدم اظهار مرة اخرى")
                                        .neutralText("حسنا")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                SharedPreferences.Editor edit = prefs.edit();
                                                edit.putBoolean("vpnMsg",true);
                                                edit.apply();
                                            }
                                        }).show();
                            }
                        }
                    }
                    else
                    {
                        // A null or empty list under code 0 counts as a non-working server.
                        resultListener.onError(clickedUrl);
                        Log.d("not work", currentUrl);
                        selectedHolder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_notworking_red));
                        if (showVpnHint)
                        {
                            new MaterialDialog.Builder(context)
                                    .content("هذا السيرفر قد لا يعمل و يحدث خطأ عند التحميل او المشاهدة بسبب شركة الانترنت لديك تحجب السيرفر لذلك  قد تحتاج الى استخدام vpn")
                                    .positiveText("حسنا")
                                    .show();
                        }
                    }
                    break;
                // Connectivity-style failure: report the error and show a dialog suggesting the
                // user check the connection or use a VPN.
                case 1:
                    Log.d("case", "1");
                    resultListener.onError(clickedUrl);
                    new MaterialDialog.Builder(context)
                            .content("تأكد من اتصالك بالانترنيت و حاول مرة اخرى , اذا ظهرت هذه الرسالة كثيرا  , السيرفر لديك محجوب , يرجى استخدام VPN")
                            .positiveText("حسنا")
                            .show();
                    break;
                // Any other I/O failure: report the error and show a generic data-fetch error
                // dialog.
                case 2:
                    Log.d("case", "2");
                    resultListener.onError(clickedUrl);

                    new MaterialDialog.Builder(context)
                            .content("خطأ في جلب البيانات")
                            .positiveText("حسنا")
                            .show();
                    break;
            }
        }

        /**
         * Treats exit status 0 from a single ping as reachable. Both exec and waitFor can throw,
         * and the catch around the call in resolveUrls handles it.
         */
        public boolean isOnline() throws InterruptedException, IOException
        {
            Runtime runtime = Runtime.getRuntime();
            Process ipProcess = runtime.exec("ping -c 1 google.com");
            int exitCode = ipProcess.waitFor();
            return (exitCode == 0);
        }

        /**
         * Collects tagged links from the page fetched with the mobile user agent. A lazy regex
         * captures each span from src=" to res=, and each span is sorted into an SD, HD or LQ slot
         * by its label attribute, with a later span overwriting an earlier one with the same
         * label. Output order is HD, SD, LQ, skipping empty slots.
         */
        private ArrayList<String> fetchSdHdUrls() throws IOException {
            ArrayList<String> list = new ArrayList<>();

            String text = fetchTextWithAgent(currentUrl);

            Pattern pattern = Pattern.compile(Pattern.quote("src=\"") + "(.*?)" + Pattern.quote("res="));
            Matcher matcher = pattern.matcher(text);

            String sd = null;
            String hd = null;
            String lq = null;

            while (matcher.find())
            {
                Log.d("nextfirst",matcher.group(1));

                if (matcher.group(1).contains("label=\"SD\""))
                {
                    String tempSd = AppHelper.getBetweenStrings(matcher.group(1),"http","\" type=\"video/mp4\"");
                    sd = "http"+tempSd;
                }
                else if(matcher.group(1).contains("label=\"HD\""))
                {
                    String tempHd = AppHelper.getBetweenStrings(matcher.group(1),"http","\" type=\"video/mp4\"");
                    hd = "http"+tempHd;
                }
                else if(matcher.group(1).contains("label=\"LQ\""))
                {
                    String tempLq = AppHelper.getBetweenStrings(matcher.group(1),"http","\" type=\"video/mp4\"");
                    lq = "http"+tempLq;
                }
            }

            if (hd != null)
            {
                list.add(hd);
            }
            if (sd != null)
            {
                list.add(sd);
            }
            if (lq != null)
            {
                list.add(lq);

            }

            return list;
        }

        /**
         * Asks the drive host's video info endpoint about the id taken from currentUrl. The
         * Set-Cookie values are stored in AppHelper.cookie. Up to four stream URLs are taken from
         * the encoded stream map. The result is null when the body carries either error code,
         * empty when there is no body or any step throws, and otherwise ordered by the four itag
         * buckets.
         */
        private ArrayList<String> fetchDriveUrls() throws Exception {

            ArrayList<String> result = null;
            ArrayList<String> result2 = new ArrayList<>();
            ArrayList<String> vals = new ArrayList<>();

            HttpClient client = new DefaultHttpClient();
            String newGoogleUrl = "https://drive.google.com/get_video_info?docid=" + AppHelper.getDriveId(currentUrl);
            HttpGet get = new HttpGet(App.url(newGoogleUrl));
            try {
                HttpResponse response = client.execute(get);

                Log.i("Praeda", response.getStatusLine().toString());
                Header[] headerArray = response.getHeaders("Set-Cookie");
                String cookies = "";
                // Each Set-Cookie header contributes the text between its "Set-Cookie:" prefix and
                // "Domain=", joined in header order into one string.
                for (Header header : headerArray) {
                    cookies = cookies + AppHelper.getBetweenStrings(header.toString(), "Set-Cookie:", "Domain=");
                }
                AppHelper.cookie = cookies;
                Log.i("Headers", cookies);
                HttpEntity entity = response.getEntity();

                if (entity != null) {
                    InputStream is = entity.getContent();
                    String text = AppHelper.convertStreamToString(is);
                    String alias = null;

                    if (text.contains("errorcode=100&reason=")|| (text.contains("errorcode=150&reason=")))
                    {
                    }
                    else{
                        // Everything after the first occurrence of the stream-map key is searched,
                        // lazily matching from "https" to the next "quality".
                        alias = text.split("url_encoded_fmt_stream_map")[1];
                        Pattern pattern = Pattern.compile(Pattern.quote("https") + "(.*?)" + Pattern.quote("quality"));
                        Matcher matcher = pattern.matcher(alias);

                        while (matcher.find()) {
                            String value = null;
                            String value2 = null;
                            try {
                                value = URLDecoder.decode(matcher.group(1), "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            try {
                                // Each match is URL-decoded twice, since its parameters are
                                // encoded twice in the response.
                                value2 = URLDecoder.decode(value, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            value2 = value2.replace("; codecs=\"avc1.42001E, mp4a.40.2\"\\u0026", "");
                            if (value2.contains("mp4")) {
                                // A match that still contains the map key with itag 22 is cut to
                                // the part after "url=". Its leading "https" is dropped because
                                // the next step always adds "https" back.
                                if (value2.contains("url_encoded_fmt_stream_map=itag=22&url")) {
                                    value2 = value2.split("url_encoded_fmt_stream_map=itag=22&url=")[1];
                                    value2 = value2.replace("https", "");
                                }
                                // Cuts the URL at "&type=video/mp4" and appends "/" + videoName +
                                // ".mp4" as the file name.
                                value2 = "https" + value2.split("&type=video/mp4")[0] + "/" + videoName + ".mp4";
                                Log.d("steppps", value2);
                                vals.add(value2);
                            }
                        }
                        String valueHd = null;
                        String valueSd = null;
                        String value360p = null;
                        String value480p = null;
                        // Buckets by itag into the four named slots. The last URL with a given
                        // itag wins. Output order is the check order 37, 22, 59, 18, and itags
                        // outside these four are dropped.
                        for (String s : vals) {
                            if (s.contains("itag=37")) {
                                valueHd = s;
                            } else if (s.contains("itag=22")) {
                                valueSd = s;
                            } else if (s.contains("itag=59")) {
                                value480p = s;
                            } else if (s.contains("itag=18")) {
                                value360p = s;
                            }
                        }
                        if (valueHd != null && !valueHd.isEmpty()) {
                            result2.add(valueHd);

                        }
                        if (valueSd != null && !valueSd.isEmpty()) {
                            result2.add(valueSd);

                        }
                        if (value480p != null && !value480p.isEmpty()) {
                            result2.add(value480p);

                        }
                        if (value360p != null && !value360p.isEmpty()) {
                            result2.add(value360p);

                        }
                        result = result2;
                        is.close();
                        result = result2;
                    }

                } else {
                    result = result2;
                }
            } catch (Exception ex) {
                result = result2;
            }
            return result;


        }

        /**
         * Loads the page with a desktop user agent and a 10-second timeout, then reads elements
         * with id player_code. Only the first element containing ".mp4" is used, and only its
         * first line containing ".mp4", so at most one URL comes back.
         */
        private ArrayList<String> fetchPlayerCodeUrls() throws IOException{
            ArrayList<String> list = new ArrayList<>();

            Elements scripts = Jsoup.connect(App.url(currentUrl))
                    .userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_2) AppleWebKit/537.33 (KHTML, like Gecko) Chrome/27.0.1438.7 Safari/537.33")
                    .timeout(10000)
                    .get()
                    .getElementsByAttributeValue("id", "player_code");

            for (int j = 0; j<scripts.size(); j++)
            {
                String scriptHtml = scripts.get(j).toString();
                if (scriptHtml.contains(".mp4"))
                {
                    String[] data = scriptHtml.split("\n");
                    for(int i = 0; i<data.length; i++) {
                        if (data[i].contains(".mp4")) {
                            list.add(data[i].substring((data[i].indexOf("\"h") + 1), data[i].indexOf("2\"") + 1));
                            break;
                        }
                    }
                    break;
                }
            }

            return list;
        }

        /**
         * Fetches the page with the mobile user agent and takes the first source-tag link. When
         * the page has ".mp4", a GET on that link decides the extension: status 200 keeps .mp4 and
         * anything else switches to .flv on the same stem. Either way videoName is appended as a
         * trailing file name.
         */
        private ArrayList<String> fetchCloudyUrls() throws IOException

        {
            ArrayList<String> list = new ArrayList<>();

            String text = fetchTextWithAgent(currentUrl);
            Log.d("getUrlsForCloudy", text);
            assert text != null;

            if ((text).contains(".mp4")) {
                String realurl = AppHelper.getBetweenStrings(text, "<source src=\"", ".mp4");
                // checkUrlStatus throws on connection failure, and that exception leaves this
                // method and reaches the classifier in resolveUrls.
                boolean isworking = checkUrlStatus(realurl + ".mp4");

                if (isworking) {
                    list.add(realurl + ".mp4" + "?/" + videoName + ".mp4");
                    Log.d("getUrlsForCloudy", realurl + "?/" + videoName + ".mp4");
                } else {
                    Log.d("getUrlsForCloudy", realurl + "?/" + videoName + ".flv");
                    list.add(realurl + ".flv" + "?/" + videoName + ".flv");
                }
            } else if (text.contains(".flv")) {
                String realurl = AppHelper.getBetweenStrings(text, "<source src=\"", ".flv") + ".flv";
                Log.d("getUrlsForCloudy", realurl + "?/" + videoName + ".flv");
                list.add(realurl + "?/" + videoName + ".flv");
            }

            return list;
        }

        private ArrayList<String> fetchPlayerCodeMp4Urls() throws IOException{
            ArrayList<String> list = new ArrayList<>();

            Elements scripts = Jsoup.connect(App.url(currentUrl))
                    .userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_2) AppleWebKit/537.33 (KHTML, like Gecko) Chrome/27.0.1438.7 Safari/537.33")
                    .timeout(10000)
                    .get()
                    .getElementsByAttributeValue("id", "player_code");

            for (int j = 0; j<scripts.size(); j++)
            {
                String scriptHtml = scripts.get(j).toString();
                if (scriptHtml.contains(".mp4"))
                {
                    String[] data = scriptHtml.split("\n");
                    for(int i = 0; i<data.length; i++) {
                        if (data[i].contains(".mp4")) {
                            list.add(data[i].substring((data[i].indexOf("\"h") + 1), data[i].indexOf("4\"") + 1));
                            break;
                        }
                    }
                    break;
                }
            }

            return list;
        }

        /**
         * Reads the first element with id embed_player_overlay that mentions "url", and from it
         * the first such line. The link runs from the h after a quote and ends just after the
         * first single quote on that line, so the quote is kept.
         */
        private ArrayList<String> fetchEmbedOverlayUrls() throws IOException{
            ArrayList<String> list = new ArrayList<>();

            Elements scripts = Jsoup.connect(App.url(currentUrl))
                    .userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_2) AppleWebKit/537.33 (KHTML, like Gecko) Chrome/27.0.1438.7 Safari/537.33")
                    .timeout(10000)
                    .get()
                    .getElementsByAttributeValue("id", "embed_player_overlay");

            for (int j = 0; j<scripts.size(); j++)
            {
                String scriptHtml = scripts.get(j).toString();
                if (scriptHtml.contains("url"))
                {
                    String[] data = scriptHtml.split("\n");
                    for(int i = 0; i<data.length; i++)
                    {
                        if (data[i].contains("url")) {
                            list.add(data[i].substring((data[i].indexOf("\"h") + 1), data[i].indexOf("'") + 1));
                            break;
                        }
                    }
                    break;
                }
            }

            return list;
        }

        /**
         * Scans text/javascript scripts and uses the first one containing ".mp4". It takes one
         * link from that script's first ".mp4" line, running from the quote-h to the 4 before a
         * closing quote.
         */
        private ArrayList<String> fetchScriptMp4Urls() throws IOException {
            ArrayList<String> list = new ArrayList<>();

            Elements scripts = Jsoup.connect(App.url(currentUrl))
                    .userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_2) AppleWebKit/537.33 (KHTML, like Gecko) Chrome/27.0.1438.7 Safari/537.33")
                    .timeout(10000)
                    .get()
                    .getElementsByAttributeValue("type", "text/javascript");

            for (int j = 0; j<scripts.size(); j++)
            {
                String scriptHtml = scripts.get(j).toString();
                if (scriptHtml.contains(".mp4"))
                {
                    String[] data = scriptHtml.split("\n");
                    for(int i = 0; i<data.length; i++) {
                        if (data[i].contains(".mp4")) {
                            list.add(data[i].substring((data[i].indexOf("\"h") + 1), data[i].indexOf("4\"") + 1));
                            break;
                        }
                    }
                    break;
                }
            }

            return list;
        }

        /**
         * Takes the first script mentioning m3u8 and splits it on "|". Every token exactly 60
         * characters long becomes its own playlist URL on the fixed host, in token order.
         */
        private ArrayList<String> fetchM3u8Urls() throws IOException {
            ArrayList<String> list = new ArrayList<>();

            Elements scripts = Jsoup.connect(App.url(currentUrl))
                    .userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_2) AppleWebKit/537.33 (KHTML, like Gecko) Chrome/27.0.1438.7 Safari/537.33")
                    .timeout(10000)
                    .get()
                    .getElementsByAttributeValue("type", "text/javascript");

            for (int j = 0; j<scripts.size(); j++)
            {
                String scriptHtml = scripts.get(j).toString();
                if (scriptHtml.contains("m3u8"))
                {
                    String[] data = scriptHtml.split("\\|");
                    for(int i = 0; i<data.length; i++) {
                        if (data[i].length() == 60){
                            list.add("http://vid.ag/"+data[i]+".m3u8");
                        }
                    }
                    break;
                }
            }

            return list;
        }


        private ArrayList<String> fetchSourcesUrls() throws IOException {
            ArrayList<String> list = new ArrayList<>();

            Elements scripts = Jsoup.connect(App.url(currentUrl))
                    .userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_2) AppleWebKit/537.33 (KHTML, like Gecko) Chrome/27.0.1438.7 Safari/537.33")
                    .timeout(10000)
                    .get()
                    .getElementsByAttributeValue("type", "text/javascript");

            for (int j = 0; j<scripts.size(); j++)
            {
                String scriptHtml = scripts.get(j).toString();
                if (scriptHtml.contains("sources"))
                {
                    String[] data = (scripts.get(j).toString()).split("\n");
                    for(int i = 0; i<data.length; i++) {
                        if (data[i].contains("{file")){
                            String[] rawdata = data[i].split("\\},");
                            for (int t = 0; t<rawdata.length; t++){
                                list.add(rawdata[t].substring((rawdata[t].indexOf("\"")+1), rawdata[t].indexOf("4\"")+1) + "?/" + videoName + ".mp4");
                                Log.d("urls", rawdata[t].substring((rawdata[t].indexOf("\"")+1), rawdata[t].indexOf("4\"")+1));
                            }
                        }
                    }
                }
            }

            Collections.reverse(list);

            return list;
        }

        /**
         * Plain GET with a 5-second connect timeout and a 10-second read timeout. It returns null
         * when there is no body, and turns any failure into an IOException with no message.
         */
        private String downloadText(String url) throws IOException{
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            HttpConnectionParams.setSoTimeout(httpParams,10000);
            HttpClient client = new DefaultHttpClient(httpParams);

            HttpGet get = new HttpGet(App.url(url));
            String stringValue = null;
            try {
                HttpResponse response = client.execute(get);
                Log.i("Praeda", response.getStatusLine().toString());
                HttpEntity entity = response.getEntity();

                if (entity!=null){
                    InputStream is = entity.getContent();
                    stringValue = AppHelper.convertStreamToString(is);
                    is.close();
                }

            }catch(Exception e){
                throw new IOException();
            }
            return stringValue;
        }

        /**
         * Two requests. The page yields a key used for a second player request, and all
         * 33-character runs of word characters or hyphens in that reply are joined into one
         * signature. The sources array in the first page is parsed as JSON, and each file URL gets
         * the signature appended as a query. A parse failure is only logged, leaving an empty or
         * partial list.
         */
        private ArrayList<String> fetchTheVideoUrls() throws IOException{
            currentUrl = currentUrl.replaceAll("\\s+","");
            String text = downloadText(currentUrl);

            String sign = downloadText("https://thevideo.me/vsign/player/" + AppHelper.getBetweenStrings(text, "lets_play_a_game='", "';"));

            String signature = "";

            Pattern pattern = Pattern.compile("([\\w-_]{33})");
            Matcher matcher = pattern.matcher(sign);

            while (matcher.find()) {
                signature += matcher.group(1);
            }

            Log.d("key",signature);

            ArrayList<String> list = new ArrayList<>();

            // The end marker is not part of the extracted text, so "}]" is added back to close the
            // last object and the array before parsing.
            String word = AppHelper.getBetweenStrings(text, "sources:", "}],") + "}]";
            Log.d("imageHtmlTag.toString()", text);

            try{
                JSONArray jsonArray = new JSONArray(word);
                for (int j = 0; j<jsonArray.length(); j++){
                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    list.add(jsonObject.getString("file") + "?direct=false&ua=1&vt=" + signature);
                }
            }catch (Exception e)
            {
                Log.d("e",e.getMessage());
                e.fillInStackTrace();
            }

            Collections.reverse(list);

            return list;
        }

        /**
         * Same sources-array parsing as fetchTheVideoUrls but with no signature, so the file
         * values are returned unchanged, in reverse order.
         */
        private ArrayList<String> fetchSourcesJsonUrls() throws IOException{
            ArrayList<String> list = new ArrayList<>();

            currentUrl = currentUrl.replaceAll("\\s+","");
            String text = downloadText(currentUrl);

            String word = AppHelper.getBetweenStrings(text, "sources:", "}],") + "}]";
            Log.d("ne", word);

            try{
                JSONArray jsonArray = new JSONArray(word);
                for (int j = 0; j<jsonArray.length(); j++){
                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    list.add(jsonObject.getString("file"));
                }
            }catch (Exception e)
            {
                Log.d("e",e.getMessage());
                e.fillInStackTrace();
            }

            Collections.reverse(list);

            return list;
        }

        /**
         * Collects every span from src=" to "v.mp4". The suffix is matched outside the capture
         * group, so it is added back to each result.
         */
        private ArrayList<String> fetchSrcMp4Urls() throws IOException {
            ArrayList<String> list = new ArrayList<>();

            currentUrl = currentUrl.replaceAll("\\s+","");

            String text = downloadText(currentUrl);

            Pattern pattern = Pattern.compile(Pattern.quote("src=\"") + "(.*?)" + Pattern.quote("v.mp4"));
            Matcher matcher = pattern.matcher(text);

            while (matcher.find()) {
                String temp=matcher.group(1)+"v.mp4";
                Log.d("te",temp);
                list.add(temp);
            }

            return list;
        }

        /**
         * Same two-step flow as fetchTheVideoUrls, with a different key marker and player path.
         * The joined 33-character runs are appended as the vt query of each sources file URL, and
         * the list is reversed.
         */
        private ArrayList<String> fetchVidupUrls() throws IOException  {
            currentUrl = currentUrl.replaceAll("\\s+","");

            String text = downloadText(currentUrl);

            String sign = downloadText("http://vidup.me/jwv/" + AppHelper.getBetweenStrings(text, "var mpri_Key='", "';"));

            String signature = "";

            Pattern pattern = Pattern.compile("([\\w-_]{33})");
            Matcher matcher = pattern.matcher(sign);

            while (matcher.find()) {
                signature += matcher.group(1);
            }

            Log.d("key",signature);

            ArrayList<String> list = new ArrayList<>();

            String word = AppHelper.getBetweenStrings(text, "sources:", "}],") + "}]";
            Log.d("ne", word);

            try{
                JSONArray jsonArray = new JSONArray(word);
                for (int j = 0; j<jsonArray.length(); j++){
                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    list.add(jsonObject.getString("file") + "?direct=false&ua=1&vt=" + signature);
                }
            }catch (Exception e)
            {
                Log.d("e",e.getMessage());
                e.fillInStackTrace();
            }

            Collections.reverse(list);

            return list;
        }

        private ArrayList<String> fetchTusfilesUrls() throws IOException {
            ArrayList<String> list = new ArrayList<>();

            String url = "http://";
            Elements scripts = Jsoup.connect(App.url(currentUrl))
                    .userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_2) AppleWebKit/537.33 (KHTML, like Gecko) Chrome/27.0.1438.7 Safari/537.33")
                    .timeout(10000)
                    .get()
                    .getElementsByAttributeValue("id", "player_code").get(0).getElementsByAttributeValue("type", "text/javascript");

            for (int j = 0; j<scripts.size(); j++)
            {
                url += scripts.get(j).toString().split("//")[1].charAt(0) + ".tusfiles.net/d/";
                String[] data = scripts.get(j).toString().split("\\|");
                for(int i = 0; i<data.length; i++) {
                    if (data[i].length() == 56) {
                        url += data[i] + "/video.mp4";
                        break;
                    }
                }
            }

            list.add(url);

            return list;
        }

        /**
         * For each script containing ".mp4", splits on double quotes and keeps the first piece
         * containing ".mp4", so there is at most one link per script, in script order.
         */
        private ArrayList<String> fetchVodlockerUrls() throws IOException  {
            ArrayList<String> list = new ArrayList<>();

            Elements scripts = Jsoup.connect(App.url(currentUrl))
                    .userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_2) AppleWebKit/537.33 (KHTML, like Gecko) Chrome/27.0.1438.7 Safari/537.33")
                    .timeout(10000)
                    .get()
                    .getElementsByAttributeValue("type", "text/javascript");

            for (int j = 0; j<scripts.size(); j++)
            {
                if (scripts.get(j).toString().contains(".mp4")){
                    String[] data = scripts.get(j).toString().split("\"");
                    for(int i = 0; i<data.length; i++) {
                        if (data[i].contains(".mp4")) {
                            list.add(data[i]);
                            break;
                        }
                    }
                }
            }

            return list;
        }

        /**
         * Splits every source tag on double quotes and keeps every piece that contains the host
         * substring, so one tag can give several entries.
         */
        private ArrayList<String> fetchUptostreamUrls() throws IOException  {
            ArrayList<String> list = new ArrayList<>();

            Elements scripts = Jsoup.connect(App.url(currentUrl))
                    .userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_2) AppleWebKit/537.33 (KHTML, like Gecko) Chrome/27.0.1438.7 Safari/537.33")
                    .timeout(10000)
                    .get()
                    .getElementsByTag("source");

            for (int j = 0; j<scripts.size(); j++)
            {
                String[] data = scripts.get(j).toString().split("\"");
                for(int i = 0; i<data.length; i++) {
                    if (data[i].contains("uptostream")){
                        list.add(data[i]);
                    }
                }
            }

            return list;
        }

        /**
         * No network call: currentUrl already holds several links joined by "???". For example,
         * "a???b" gives [a, b], and a URL without the separator gives a one-item list.
         */
        private ArrayList<String> fetchBlogspotUrls() {
            ArrayList<String> list = new ArrayList<>();
            String[] words = currentUrl.split("\\?\\?\\?");

            for (String word:words){
                list.add(word);
            }

            return list;
        }

        /**
         * Same "???" split as fetchBlogspotUrls. The links come straight from the stored string.
         */
        private ArrayList<String> fetchAfdahUrls() {
            ArrayList<String> list = new ArrayList<>();

            String[] words = currentUrl.split("\\?\\?\\?");
            for (String word:words){
                list.add(word);
            }
            return list;
        }

        /**
         * Looks only at scripts mentioning videolink, splits them on double quotes and keeps
         * pieces with ".mp4". The counter i spans all scripts, and the break fires only when it
         * reaches exactly 2. So the inner loop that adds the second link stops there, but later
         * scripts can still add more.
         */
        private ArrayList<String> fetchMovietvUrls() throws IOException{
            ArrayList<String> list = new ArrayList<>();

            Elements scripts = Jsoup.connect(App.url(currentUrl))
                    .userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_2) AppleWebKit/537.33 (KHTML, like Gecko) Chrome/27.0.1438.7 Safari/537.33")
                    .timeout(10000)
                    .get()
                    .getElementsByTag("script");

            int i = 0;
            for (int j = 0; j<scripts.size(); j++)
            {
                if (scripts.get(j).toString().contains("videolink")){
                    String[] data = scripts.get(j).toString().split("\"");
                    for (int z = 0; z<data.length; z++){
                        if (data[z].contains(".mp4")) {
                            list.add(data[z]);
                            i += 1;
                            if (i==2)
                                break;
                        }
                    }
                }
            }

            return list;
        }
    }

    /**
     * Asks the own server's download endpoint, with "files/" in currentUrl replaced by "/". The
     * body is passed to DesHelper.des, and the returned bytes, read with the default charset, are
     * the one link returned with videoName appended. Any failure is rethrown as an IOException
     * carrying the original message, for resolveUrls to classify.
     */
    private ArrayList<String> fetchBackupUrls() throws Exception {
        ArrayList<String> list = new ArrayList<>();
        HttpClient client = new DefaultHttpClient();

        String newGoogleUrl = AppHelper.ServerName + "/download.php?p=" + currentUrl.replace("files/","/");
        HttpGet get = new HttpGet(App.url(newGoogleUrl));

        try {
            HttpResponse response = client.execute(get);

            Log.i("Praeda", response.getStatusLine().toString());
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                InputStream is = entity.getContent();
                String text = AppHelper.convertStreamToString(is);

                DesHelper helper = new DesHelper();
                byte[] bres = helper.des(text);
                String res = new String(bres);
                Log.d("result",res);
                list.add(res +"?/" + videoName+".mp4");

                is.close();
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            throw new IOException(ex.getMessage());
        }
        return list;
    }

    /**
     * Strips whitespace, ".html" and "embed-" from currentUrl to get the plain page URL. It then
     * finds every download_video(...) call, fetches the download page each call points to, and
     * cuts the direct link out of the styled block. The list is reversed. Any failure, including a
     * page missing the expected markers, returns null.
     */
    private ArrayList<String> fetchWatchersUrls() throws Exception {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams,10000);
        currentUrl = currentUrl.replaceAll("\\s+", "").replace(".html", "").replace("embed-", "");

        ArrayList<String> downloadLinks = new ArrayList<>();

        HttpClient client = new DefaultHttpClient(httpParams);
        HttpGet get = new HttpGet(App.url(currentUrl));
        try {
            HttpResponse response = client.execute(get);

            Log.i("Praeda", response.getStatusLine().toString());
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                InputStream is = entity.getContent();
                String text = AppHelper.convertStreamToString(is);
                is.close();

                Pattern pattern = Pattern.compile(Pattern.quote("download_video") + "(.*?)" + Pattern.quote(">"));
                Matcher matcher = pattern.matcher(text);

                while(matcher.find()){
                    // Quotes and parentheses are removed before splitting on commas.
                    // download_video('abc','n','h1')"> captures ('abc','n','h1')", which becomes
                    // abc, n and h1" — and the stray double quote is removed from the hash below.
                    String[] vals = matcher.group(1).replace("'","").replace("(","").replace(")","").split(",");

                    String url = "http://watchers.to/dl?op=download_orig&id=" + vals[0] + "&mode=" + vals[1] + "&hash=" + vals[2].replace("\"","");
                    url = url.replaceAll("\\s+","");

                    String downloadPage = fetchText(url);
                    downloadPage =  AppHelper.getBetweenStrings(downloadPage, "background:#f9f9f9;border:1px dotted #bbb;padding:7px;", "\">Direct Download Lin");

                    // The link is the text after the first href=" inside the cut block. If it is
                    // missing, the index throws and the whole method returns null.
                    String finalLink = downloadPage.split("href=\"")[1];
                    downloadLinks.add(finalLink);
                    Log.d("f",finalLink);
                }
                Collections.reverse(downloadLinks);

            }
        } catch (Exception e) {
            downloadLinks = null;
        }
        return downloadLinks;
    }

    /**
     * Same timeouts and failure rules as downloadText, at adapter level so the other adapter-level
     * fetchers can use it.
     */
    private String fetchText(String url) throws IOException{
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams,10000);
        HttpClient client = new DefaultHttpClient(httpParams);

        HttpGet get = new HttpGet(App.url(url));
        String stringValue = null;
        try {
            HttpResponse response = client.execute(get);
            Log.i("Praeda", response.getStatusLine().toString());
            HttpEntity entity = response.getEntity();

            if (entity!=null){
                InputStream is = entity.getContent();
                stringValue = AppHelper.convertStreamToString(is);
                is.close();
            }

        }catch(Exception e){
            throw new IOException();
        }
        return stringValue;
    }

    /**
     * Issues a full GET and counts only status 200 as live. Any exception, including a timeout, is
     * rethrown as a message-less IOException instead of returning false.
     */
    private boolean checkUrlStatus(String url)  throws IOException{
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams,10000);
        HttpClient client = new DefaultHttpClient(httpParams);
        HttpGet get = new HttpGet(App.url(url));
        boolean isUrlActive = false;
        try {
            HttpResponse response = client.execute(get);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode==200){
                isUrlActive = true;
            }
        }catch (Exception e){
            throw  new IOException();
        }
        return isUrlActive;
    }

    /**
     * When currentUrl points at the fixed lookup address, that address is fetched first. A reply
     * containing "error" ends with an empty list, and any other reply replaces currentUrl as the
     * real page. Every src=" ... .mp4 span in that page then becomes a link with videoName
     * appended.
     */
    private ArrayList<String> fetchRapidVideoUrls() throws IOException{
        ArrayList<String> list = new ArrayList<>();
        if (currentUrl.contains("203.0.113.30")){
            String text = fetchText(currentUrl);
            if (text.contains("error")){
                return list;
            }else{
                currentUrl = text;
            }
        }

        currentUrl = currentUrl.replaceAll("\\s+","");
        String text = fetchText(currentUrl);

        Pattern pattern = Pattern.compile(Pattern.quote("src=\"") + "(.*?)" + Pattern.quote(".mp4"));
        Matcher matcher = pattern.matcher(text);

        while (matcher.find()) {
            String temp=matcher.group(1)+".mp4";
            Log.d("te",temp + "?/" + videoName +".mp4");

            list.add(temp + "?/" + videoName +".mp4");
        }

        return list;
    }

    /**
     * The "vidto" branch reads the page with the mobile user agent and takes file:" ... .mp4
     * pieces from each "{file" line. Other hosts are read with Jsoup, and each script is handled
     * by the first marker it has: sourcesCode lines yield src: " ... v.mp4 links, while a sources
     * array is parsed as JSON, either as objects with a file key or as plain strings. Duplicate
     * links are skipped, and the Jsoup list is reversed unless the host is vidlox.
     */
    private ArrayList<String> fetchSourceUrls() throws IOException, JSONException {
        ArrayList<String> list = new ArrayList<>();
        if (currentUrl.contains("vidto")){
            String text = fetchTextWithAgent(currentUrl);
            // Only pages mentioning "sources" are scanned. Each "{file" line is split on "}," so
            // each piece holds one file entry.
            if (text.contains("sources")){
                String[] data = text.split("\n");
                for(int i = 0; i<data.length; i++) {
                    if (data[i].contains("{file")){
                        String[] rawdata = data[i].split("\\},");
                        Log.d("rawdata[t]",data[i]);
                        Log.d("RawLinks",String.valueOf(rawdata.length));
                        for (int t = 0; t<rawdata.length; t++){
                            Log.d("RawLinks[z]",rawdata[t]);
                            if (rawdata[t].contains(".mp4")){
                                String url = AppHelper.getBetweenStrings(rawdata[t], "file:\"", ".mp4") + ".mp4";
                                list.add(url + "?/" + videoName +".mp4");
                                Log.d("urls", url + "?/" + videoName +".mp4");
                            }
                        }
                    }
                }
            }
        }else{
            Elements scripts = Jsoup.connect(App.url(currentUrl))
                    .userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_2) AppleWebKit/537.33 (KHTML, like Gecko) Chrome/27.0.1438.7 Safari/537.33")
                    .timeout(10000)
                    .get()
                    .getElementsByAttributeValue("type", "text/javascript");

            for (int j = 0; j<scripts.size(); j++)
            {
                if (scripts.get(j).toString().contains("sourcesCode")){
                    String[] data = scripts.get(j).toString().split("\n");
                    for(int i = 0; i<data.length; i++) {
                        if (data[i].contains("src: \"")){
                            String[] rawdata = data[i].split("\\},");
                            Log.d("rawdata[t]", data[i]);
                            Log.d("RawLinks", String.valueOf(rawdata.length));
                            for (int t = 0; t<rawdata.length; t++){
                                Log.d("RawLinks[z]",rawdata[t]);
                                if (rawdata[t].contains("v.mp4")){
                                    String url = AppHelper.getBetweenStrings(rawdata[t],"src: \"","v.mp4") + "v.mp4";
                                    list.add(url + "?/" + videoName + ".mp4");
                                    Log.d("urls", url + "?/" + videoName +".mp4");
                                }
                            }
                        }
                    }
                }else if(scripts.get(j).toString().contains("sources")){
                    // The extraction ends before "],", so "]" is added back to close the array. A
                    // JSON error here leaves the method, and resolveUrls turns it into a null
                    // list.
                    String word = AppHelper.getBetweenStrings(scripts.get(j).toString(), "sources: ", "],") + "]";
                    boolean isMultiQuality = false;
                    // If any "{file" object is present, every element is read as an object.
                    // Otherwise every element is read as a plain string.
                    if (word.contains("{file")){
                        isMultiQuality = true;
                    }

                    JSONArray jsonArray = new JSONArray(word);
                    for (int z = 0; z<jsonArray.length(); z++){
                        if (isMultiQuality){
                            JSONObject jsonObject = jsonArray.getJSONObject(z);
                            String url = jsonObject.getString("file");
                            if (url.contains(".mp4")){
                                url += "?/" + videoName +".mp4";
                                if (!list.contains(url))
                                    list.add(url);
                            }
                        }else{
                            String url = jsonArray.getString(z);
                            if (url.contains(".mp4")){
                                url += "?/" + videoName +".mp4";
                                if (!list.contains(url))
                                    list.add(url);
                            }
                        }
                    }
                }
            }

            if (!currentUrl.contains("vidlox"))
                Collections.reverse(list);
        }

        return list;
    }

    /**
     * Uses the last path segment of currentUrl as the id and POSTs to the metadata command with a
     * mobile user agent. It returns each videos[].url with "&/" + videoName + ".mp4" appended,
     * since those URLs already carry a query, in reverse order. Any failure or missing body gives
     * null.
     */
    private ArrayList<String> fetchOkRuUrls() throws IOException,JSONException {
        currentUrl = currentUrl.replaceAll("\\s+","");

        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams,10000);
        String id = currentUrl.substring(currentUrl.lastIndexOf('/') + 1);
        // currentUrl now holds the metadata URL, and that is what showResult passes to onResult on
        // success.
        currentUrl = "https://ok.ru/dk?cmd=videoPlayerMetadata&mid=" + id;
        ArrayList<String> list = new ArrayList<>();

        HttpClient client = new DefaultHttpClient(httpParams);
        client.getParams().setParameter("http.useragent", "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 4 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.114 Mobile Safari/537.36");
        HttpPost get = new HttpPost(App.url(currentUrl));
        try {
            HttpResponse response = client.execute(get);

            Log.i("Praeda", response.getStatusLine().toString());
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                InputStream is = entity.getContent();
                String text = AppHelper.convertStreamToString(is);
                Log.d("doc",text);

                JSONObject jsonObject = new JSONObject(text);
                JSONArray jsonArray = jsonObject.getJSONArray("videos");
                for (int j = 0; j<jsonArray.length(); j++) {
                    JSONObject json = jsonArray.getJSONObject(j);
                    list.add(json.getString("url") + "&/" + videoName +".mp4");
                }

                is.close();
                Collections.reverse(list);
                return list;
            }
        } catch (Exception ex) {
            Log.d("Ok not work", "Ok not work");
        }
        return null;
    }

    /**
     * Fetches the page with a mobile user agent and builds one link from the first host-prefixed
     * ".mp4" reference. Any failure becomes IOException("vodmine not work"), which the classifier
     * in resolveUrls maps to code 2.
     */
    private ArrayList<String> fetchVodmineUrls() throws IOException {
        ArrayList<String> list = new ArrayList<>();
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter("http.useragent", "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 4 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.114 Mobile Safari/537.36");
        HttpGet get = new HttpGet(App.url(currentUrl));
        try {
            HttpResponse response = client.execute(get);

            Log.i("Praeda", response.getStatusLine().toString());
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                InputStream is = entity.getContent();
                String text = AppHelper.convertStreamToString(is);

                String url = "http://vodmine.com/get/" + AppHelper.getBetweenStrings(text, "http://vodmine.com/get/", ".mp4") + ".mp4";
                list.add(url + "?/" + videoName + ".mp4");

                is.close();
            }
            return list;
        } catch (Exception ex) {
            throw new IOException("vodmine not work");
        }
    }

    /**
     * Takes the packed "|" word list and the media host from the vplayer image tag. Every
     * 60-character run in the word list is treated as a file id. Two ids give two links, the
     * second id first. One id gives one link. Any other count gives an empty list.
     */
    private ArrayList<String> fetchWatchvideoUrls() throws IOException{ // watchvideo
        ArrayList<String> list = new ArrayList<>();
        String text = fetchText(currentUrl);
        String packedWords = AppHelper.getBetweenStrings(text, ",'||", ".split('|')))");
        // Spaces and double quotes are removed before taking the text between "//" and the next
        // "/", so the host is clean for the links built below.
        String host = AppHelper.getBetweenStrings(text, "<span id='vplayer'><img src=", "style=");
        host = host.replace(" ", "");
        host = host.replace("\"", "");
        host = AppHelper.getBetweenStrings(host, "//", "/");


        Pattern pattern = Pattern.compile("([\\w-_]{60})");
        Matcher matcher = pattern.matcher(packedWords);
        ArrayList<String> fileIds = new ArrayList<>();
        while (matcher.find()) {
            fileIds.add(matcher.group(1));
        }

        if (fileIds.size() == 2){
            list.add("https://" + host + "/" + fileIds.get(1) + "/" + videoName +".mp4");
            list.add("https://" + host + "/" + fileIds.get(0) + "/" + videoName +".mp4");
        }else if (fileIds.size() == 1){
            list.add("https://" + host + "/" + fileIds.get(0) + "/" + videoName +".mp4");
        }
        return list;
    }

    /**
     * GETs currentUrl with a mobile user agent and passes the body to DesHelper.des. The decoded
     * text is parsed as a JSON array whose file entries, with videoName appended, are returned.
     * Any failure is swallowed, so the list may be empty or hold only the entries added before the
     * error.
     */
    private ArrayList<String> fetchJsonUrls() throws IOException {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams,10000);
        ArrayList<String> list = new ArrayList<>();

        HttpClient client = new DefaultHttpClient(httpParams);
        client.getParams().setParameter("http.useragent", "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 4 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.114 Mobile Safari/537.36");
        HttpGet get = new HttpGet(App.url(currentUrl));
        try {
            HttpResponse response = client.execute(get);
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                InputStream is = entity.getContent();
                String text = AppHelper.convertStreamToString(is);

                DesHelper helper = new DesHelper();
                byte[] bres = helper.des(text);
                String res = new String(bres);
                Log.i("ds",res);
                JSONArray jsonArray = new JSONArray(res);
                for (int j = 0; j<jsonArray.length(); j++) {
                    JSONObject json = jsonArray.getJSONObject(j);
                    list.add(json.getString("file") +"?/" + videoName +".mp4");
                }

                is.close();
            }
        } catch (Exception ex) {

        }
        return list;
    }

    /**
     * Sends currentUrl as a query parameter to the helper API, then decodes and parses the reply
     * the same way as fetchJsonUrls. Unlike that method, any failure is rethrown as
     * IOException("photos not work"), which the classifier maps to code 2.
     */
    private ArrayList<String> fetchPhotosUrls() throws IOException {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams,10000);
        ArrayList<String> list = new ArrayList<>();

        HttpClient client = new DefaultHttpClient(httpParams);
        client.getParams().setParameter("http.useragent", "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 4 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.114 Mobile Safari/537.36");
        HttpGet get = new HttpGet(App.url("http://203.0.113.10/api/phn.php?url="+currentUrl));
        try {
            HttpResponse response = client.execute(get);

            Log.i("Praeda", response.getStatusLine().toString());
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                InputStream is = entity.getContent();
                String text = AppHelper.convertStreamToString(is);

                DesHelper helper = new DesHelper();
                byte[] bres = helper.des(text);
                String res = new String(bres);
                JSONArray jsonArray = new JSONArray(res);
                for (int j = 0; j<jsonArray.length(); j++) {
                    JSONObject json = jsonArray.getJSONObject(j);
                    list.add(json.getString("file") +"?/" + videoName +".mp4");
                }

                is.close();
            }
        } catch (Exception ex) {
            throw new IOException("photos not work");
        }
        return list;
    }

    /**
     * Sends the whole whitespace-stripped currentUrl as the id to the cache endpoint. Each decoded
     * file value is split on "cookie=": the part before becomes the link with "/" + videoName +
     * ".mp4", and the part after is written to AppHelper.cookie, so the last entry's cookie wins.
     * An entry without "cookie=" throws at urls[1], which ends the loop and keeps the earlier
     * links.
     */
    private ArrayList<String> fetchGlcheUrls() throws IOException {
        ArrayList<String> list = new ArrayList<>();

        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams,10000);
        HttpClient client = new DefaultHttpClient(httpParams);
        String id = currentUrl.replaceAll("\\s+", "");

        HttpGet get = new HttpGet(App.url("http://203.0.113.20/android/glche.php?id=" + id));

        try {
            HttpResponse response = client.execute(get);
            Log.i("Praeda", response.getStatusLine().toString());
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                InputStream is = entity.getContent();
                String text = AppHelper.convertStreamToString(is);

                DesHelper helper = new DesHelper();
                byte[] bres = helper.des(text);
                String res = new String(bres);
                JSONArray jsonArray = new JSONArray(res);

                for (int j = 0; j<jsonArray.length(); j++) {
                    JSONObject json = jsonArray.getJSONObject(j);
                    String fileUrl = json.getString("file").replace(" ","");
                    Log.d("fileurl",fileUrl);
                    String[] urls = fileUrl.split("cookie=");
                    AppHelper.cookie = urls[1];
                    list.add(urls[0] +"/" + videoName +".mp4");
                    Log.d("urlsu",urls[0] +"/" + videoName +".mp4");
                }

                is.close();
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
        return list;
    }

     /**
      * Sends the whitespace-stripped currentUrl to the helper API's tune endpoint, decodes the
      * reply with DesHelper and returns each file entry with videoName appended. Failures are only
      * logged, leaving an empty or partial list.
      */
     private ArrayList<String> fetchTuneUrls() throws IOException {
        ArrayList<String> list = new ArrayList<>();

        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams,10000);
        HttpClient client = new DefaultHttpClient(httpParams);
        HttpGet get = new HttpGet(App.url("http://203.0.113.10/api/t.php?url=" + currentUrl.replaceAll("\\s+", "")));

        try {
            HttpResponse response = client.execute(get);
            Log.i("Praeda", response.getStatusLine().toString());
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                InputStream is = entity.getContent();
                String text = AppHelper.convertStreamToString(is);
                DesHelper helper = new DesHelper();
                byte[] bres = helper.des(text);
                String res = new String(bres);
                JSONArray jsonArray = new JSONArray(res);
                for (int j = 0; j<jsonArray.length(); j++) {
                    JSONObject json = jsonArray.getJSONObject(j);
                    list.add(json.getString("file") +"?/" + videoName +".mp4");
                }
                is.close();
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.d("tune not work", "tune not work");

        }
        return list;
    }

    /**
     * Fetches the page and, if it mentions "file:", returns one link: the text between file: " and
     * "/video.mp4", with "/video.mp4" added back. Failures become a message-less IOException.
     */
    private ArrayList<String> fetchFileUrls() throws IOException {

        ArrayList<String> list = new ArrayList<>();

        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams,10000);
        HttpClient client = new DefaultHttpClient(httpParams);

        HttpGet get = new HttpGet(App.url(currentUrl));
        try {
            HttpResponse response = client.execute(get);

            Log.i("Praeda", response.getStatusLine().toString());
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                InputStream is = entity.getContent();
                String text = AppHelper.convertStreamToString(is);

                if ((text).contains("file:")) {
                    String realurl = AppHelper.getBetweenStrings(text, "file: \"", "/video.mp4");
                    realurl += "/video.mp4";
                    list.add(realurl);
                    Log.i("file",realurl);
                }

                is.close();
            }

        }catch (Exception e){
            throw new IOException();
        }
        return list;
    }

    /**
     * Finds scripts declaring playerParams, wraps the extracted body in braces and parses it as
     * JSON. From the first params entry it collects whichever of url240, url360, url480 and url720
     * are non-null, in ascending order. Reversing puts the largest first, so with url360 and
     * url720 present the result is [url720, url360]. A parse error in one script is ignored, and
     * the scan goes on.
     */
    private ArrayList<String> fetchPlayerParamUrls() throws IOException {
        ArrayList<String> list = new ArrayList<>();

        Elements scripts = Jsoup.connect(App.url(currentUrl))
                .userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_2) AppleWebKit/537.33 (KHTML, like Gecko) Chrome/27.0.1438.7 Safari/537.33")
                .timeout(10000)
                .get()
                .getElementsByAttributeValue("type", "text/javascript");

        for (int j = 0; j<scripts.size(); j++)
        {
            String scriptHtml = scripts.get(j).toString();
            if (scriptHtml.contains("var playerParams = {"))
            {
                try{
                    String word = "{" + AppHelper.getBetweenStrings(scriptHtml, "var playerParams = {", "};") + "}";
                    JSONObject playerParams = new JSONObject(word);
                    JSONArray params = playerParams.getJSONArray("params");
                    JSONObject jsonObject = params.getJSONObject(0);

                    Log.d("imageHtmlTag", jsonObject.toString());
                    if (!jsonObject.isNull("url240"))
                        list.add(jsonObject.getString("url240"));
                    if (!jsonObject.isNull("url360"))
                        list.add(jsonObject.getString("url360"));
                    if (!jsonObject.isNull("url480"))
                        list.add(jsonObject.getString("url480"));
                    if (!jsonObject.isNull("url720"))
                        list.add(jsonObject.getString("url720"));

                    Log.d("result", jsonObject.toString());

                }catch (Exception e){
                    e.fillInStackTrace();
                }
            }
        }

        Collections.reverse(list);

        return list;
    }

    /**
     * Same timeouts and failure rules as fetchText, but sends a mobile WebView user agent. Some
     * pages are only read through this method.
     */
    private String fetchTextWithAgent(String url) throws IOException {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams,10000);
        HttpClient client = new DefaultHttpClient(httpParams);
        client.getParams().setParameter("http.useragent", "Mozilla/5.0 (Linux; Android 6.0.1; SM-G900H Build/MMB29K; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/55.0.2883.91 Mobile Safari/537.36");
        HttpGet get = new HttpGet(App.url(url));
        String stringValue = null;
        try {
            HttpResponse response = client.execute(get);
            Log.i("Praeda", response.getStatusLine().toString());
            HttpEntity entity = response.getEntity();

            if (entity!=null){
                InputStream is = entity.getContent();
                stringValue = AppHelper.convertStreamToString(is);
                is.close();
            }

        }catch(Exception e){
            throw new IOException();
        }
        return stringValue;
    }

    /**
     * Rewrites open?id= share links into file/d/ form and makes the URL end in a view path. For
     * example, open?id=X becomes file/d/X/view. A link ending in /view?usp=sharing first gets
     * "/view" appended, then loses "?usp=sharing", and the doubled "/view/view" collapses back to
     * "/view". Spaces and newlines are removed last.
     */
    private String normalizeDriveUrl(String currentUrl) {
        String url = currentUrl.replace("https://docs.google.com/open?id=","https://drive.google.com/file/d/")
                .replace("https://drive.google.com/open?id=","https://drive.google.com/file/d/");
        if (url.endsWith("/")) {
            url = url+"view";
        } else {
            if (url.endsWith("/view") || url.endsWith("/edit")) {
                //DO NOTHING AND JUST SUCCEED
            } else {
                url = url+"/view";
            }
        }

        url = url.replace("?usp=sharing","");
        url = url.replace("/view/view","/view");
        url = url.replace(" ","");
        url = url.replace("\n","");

        return url;
    }

    private String normalizeEmbedUrl(String currentUrl) {
        String url = currentUrl;

        if (url.contains("vidup.me") && !url.contains("embed") && !url.contains(".html")) {
            url = url.replace("http://vidup.me/","http://vidup.me/embed-") + ".html";
        }
        else if (url.contains("thevideo.me") && !url.contains("embed") && !url.contains(".html")) {
            url = url.replace("http://thevideo.me/","http://thevideo.me/embed-") +  ".html";
        }
        else if (url.contains("watchers.to") && !url.contains("embed") && !url.contains(".html")) {
            url = url.replace("http://watchers.to/","http://watchers.to/embed-");
        }
        else if (url.contains("watchvideo.us") && !url.contains("embed") && !url.contains(".html")) {
            url = url.replace("http://watchvideo.us/","http://watchvideo.us/embed-");
        }
        else if (url.contains("zstream.to") && !url.contains("embed") && !url.contains(".html")) {
            url = url.replace("http://zstream.to/","http://zstream.to/embed-") + ".html";
        }
        else if (url.contains("ok.ru") && !url.contains("videoembed")) {
            url = url.replace("https://ok.ru/video/","https://ok.ru/videoembed/");
        }
        else if (url.contains("openload.co") && !url.contains("embed")) {
            url = url.replace("https://openload.co/f/","https://openload.co/embed/").replace("https://openload.co/dl/","https://openload.co/embed/");
        }
        else if (url.contains("cloudy.ec") && !url.contains("embed")) {
            url = url.replace("http://www.cloudy.ec/v/","http://www.cloudy.ec/embed.php?id=").replace("https://www.cloudy.ec/v/","http://www.cloudy.ec/embed.php?id=") + "&playerPage=1&autoplay=1";
        }

        Log.d("u", url);
        return url;
    }

    public class MyJavaScriptInterface {
        @JavascriptInterface
        public void showHTML(String html) {
            Log.e("", " ======>  HTML Data : " + html);
        }
    }

    /**
     * Receives the result of the delegated resolution started in the click handler. It reports to
     * the same listener as the task and uses selectedHolder to set the tapped row's icon.
     */
    public class Callbackopenload implements openloaadInterface2 {

        @Override
        public void onInterface(String videoUrl) {
            // The single URL is passed both as the result list and as the source URL given to
            // onResult.
            ArrayList<String> result = new ArrayList<>();
            result.add(videoUrl);
            if (result.size()>0) {
                resultListener.onResult(result,videoUrl);
                selectedHolder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_working_cer));
            }else {
                resultListener.onError(clickedUrl);
                selectedHolder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_notworking_red));
            }
        }

        @Override
        public void onerror() {
            resultListener.onError(clickedUrl);
            selectedHolder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_notworking_red));
        }

    }

}

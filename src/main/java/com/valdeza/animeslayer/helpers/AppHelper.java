/*
 * Gathers shared Android helpers: preference-backed login and UI flags, fragment swaps, one shared
 * loading dialog, Retrofit and Volley requests that report through interface callbacks, Arabic
 * genre, state and relative-time text, and dialogs that route a video link to a download or an
 * external player. Static fields such as loadingDialog, cookie, isdrive and isBackup are shared by
 * all callers. appContext is set only by the Context constructor, so one AppHelper(Context) must
 * be built before any method that reads it. Each callback constructor sets only its own listener,
 * so getSeason and sort need the seasonInterface instance, and getSchedule, getNews and
 * getNotfectionCount need theirs.
 */
package com.valdeza.animeslayer.helpers;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.valdeza.animeslayer.R;
import com.android.volley.toolbox.HurlStack;
import com.valdeza.animeslayer.activites.Update;
import com.valdeza.animeslayer.adapters.seasonAdapter;
import com.valdeza.animeslayer.api.ApiClient;
import com.valdeza.animeslayer.api.ApiInterface;
import com.valdeza.animeslayer.app.App;
import com.valdeza.animeslayer.data.Animelist;
import com.valdeza.animeslayer.data.NewsModel;
import com.valdeza.animeslayer.data.RealmController;
import com.valdeza.animeslayer.data.RecommendM;
import com.valdeza.animeslayer.data.ScheduleModel;
import com.valdeza.animeslayer.data.comment_model;
import com.valdeza.animeslayer.interfaces.Newsinterface;
import com.valdeza.animeslayer.interfaces.notificationinterface;
import com.valdeza.animeslayer.interfaces.scheduleinterface;
import com.valdeza.animeslayer.interfaces.seasonInterface;
import com.valdeza.animeslayer.services.fav_Service;

import io.realm.Realm;

import it.sephiroth.android.library.picasso.Picasso;
import it.sephiroth.android.library.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppHelper {
    public static int mColor;
    /**
     * The one loading dialog shared by showDialog and hideDialog; null means none is showing,
     * which is how showDialog avoids stacking a second one.
     */
    static Dialog loadingDialog;
    public static String ServerName = "http://203.0.113.10";
    /**
     * Set by the Context constructor and read by the instance preference helpers, getUserEmail,
     * setfbisRegistered, getDeviceIMEI and both Volley notification requests; it stays null until
     * that constructor has run.
     */
    private  static Context appContext;
    public static String FolderName = "";
    public static boolean ES = false;
    public static Boolean useVpn = false;
    public static Boolean saved = false;
    public static Boolean isFromNews = false;
    public static comment_model comment = null;
    public static String DriveLink = "";
    /**
     * When true, downloadWithADM sends cookie as an extra and normalDownload adds it as a request
     * header.
     */
    public static boolean isdrive = false;
    /**
     * Cookie text attached to downloads when isdrive is set, and passed as is by NewSystemOp and
     * by both player intents in WatchV2.
     */
    public  static String cookie = "";
    public static int mDriveCache = 0;
    public static String reportLink = "";
    public  static String animeid = "";
    public static int MenvS = 0;
    public static int arespond = 0;
    /**
     * Forwarded as the "isBackup" extra by NewSystemOp.
     */
    public static boolean isBackup = false;
    public static String animekey = "";
    public static String animesc = "";


    /**
     * Writes the static appContext, so the most recent instance built this way decides which
     * context every helper reading appContext uses.
     */
    public AppHelper(Context ctx){
        this.appContext = ctx;

    }

    /**
     * Replaces whatever sits in R.id.fragmentsContainer; commitAllowingStateLoss lets the commit
     * go through even after the activity has saved its state, at the price that the change can be
     * lost on restore.
     */
    public static void frag_replace(Activity activity,Fragment fragment){
        FragmentManager frag = activity.getFragmentManager();
        FragmentTransaction fragTransaction = frag.beginTransaction();
        fragTransaction.replace(R.id.fragmentsContainer, fragment);
        fragTransaction.commitAllowingStateLoss();
    }

    /**
     * Same swap as the two-argument version, then sets the activity title from the given string
     * resource id.
     */
    public static void frag_replace(Activity activity,Fragment fragment,int Toolbar_title_xml){
        FragmentManager frag = activity.getFragmentManager();
        FragmentTransaction fragTransaction = frag.beginTransaction();
        fragTransaction.replace(R.id.fragmentsContainer, fragment);
        fragTransaction.commitAllowingStateLoss();
        activity.setTitle(activity.getResources().getString(Toolbar_title_xml));

    }

    /**
     * Stores FU_clz under "fu" in a new Bundle that replaces any arguments the fragment already
     * had; setArguments only works before the fragment is attached, so callers must pass a fresh
     * fragment.
     */
    public static void frag_replaceWithFU(Activity activity,Fragment fragment,int FU_clz,int Toolbar_title_xml){
        Bundle args = new Bundle();
        args.putInt("fu", FU_clz);
        fragment.setArguments(args);
        FragmentManager frag = activity.getFragmentManager();
        FragmentTransaction fragTransaction = frag.beginTransaction();
        fragTransaction.replace(R.id.fragmentsContainer, fragment);
        fragTransaction.commitAllowingStateLoss();
        activity.setTitle(activity.getResources().getString(Toolbar_title_xml));
    }

    /**
     * Builds and shows the dialog only when none exists, so overlapping requests share one dialog
     * and the first hideDialog removes it. It is transparent, untitled and not cancelable, so it
     * stays until hideDialog runs; ctx should be an Activity because a dialog needs its window.
     */
    public static void showDialog(Context ctx){
        if (loadingDialog == null) {
            loadingDialog = new Dialog(ctx);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // requestWindowFeature has to run before setContentView, which is why the title is
            // removed first.
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.loading);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
    }

    /**
     * Dismisses and clears the shared dialog so the next showDialog builds a new one; with no
     * dialog showing it does nothing, and any exception from dismiss is swallowed.
     */
    public static void hideDialog(){
        try{
            if(loadingDialog != null){
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
        catch(Exception e){
            e.fillInStackTrace();
        }
    }

    /**
     * Reads "S2_sync", false by default; getStory and getSeason switch to the mirror base URL when
     * it is true.
     */
    public static boolean Server2(Context ctx){

        boolean Server = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Server = prefs.getBoolean("S2_sync",false);

        return Server;

    }

    /**
     * Reports whether the list layout is chosen; true until setIsgridview stores false.
     */
    public boolean isListViewLook(){
        boolean isListViewLook = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        isListViewLook = prefs.getBoolean("isListViewLook", true);
        return isListViewLook;
    }

    /**
     * Writes true to the flag isListViewLook reads; setIsgridview below writes false to the same
     * key.
     */
    public  void setIslistview(){

        PreferenceManager.getDefaultSharedPreferences(appContext)
                .edit()
                .putBoolean("isListViewLook", true)
                .apply();

    }

    public void setIsgridview(){

        PreferenceManager.getDefaultSharedPreferences(appContext)
                .edit()
                .putBoolean("isListViewLook", false)
                .apply();

    }

    /**
     * Stores the link under "updateLink"; getUpdateLink returns null until this has been called.
     */
    public static void setUpdateLink(Context ctx,String link){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("updateLink",link);
        editor.apply();

    }

    public static String getUpdateLink(Context ctx){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String link = prefs.getString("updateLink",null);

        return link;

    }

    /**
     * Saves the profile fields read back by getUserEmail, getUserName and getUserImg. The "GO"
     * flag is true when account contains "google" anywhere, so "googleplus" also counts; account
     * must not be null.
     */
    public static void login(Context ctx,String email,String username,String img,String account){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("email",email);
        editor.putString("username",username);
        editor.putString("proimg",img);
        if(account.contains("google")){
            editor.putBoolean("GO",true);
        }
        else{
            editor.putBoolean("GO",false);
        }
        editor.apply();
    }

    /**
     * Counts as logged in whenever a "username" entry exists, even an empty one; only its absence,
     * as after Logout, gives false.
     */
    public boolean isLogin(){

        boolean isLogin = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        String username = prefs.getString("username", null);

        if(username == null) {
            isLogin = false;
        }

        return isLogin;

    }

    /**
     * Static form of the instance isLogin that takes the context directly, so it works before any
     * AppHelper(Context) exists.
     */
    public static boolean isLogin(Context ctx){

        boolean isLogin = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String username = prefs.getString("username", null);

        if(username == null) {
            isLogin = false;
        }

        return isLogin;

    }

    /**
     * Removes the stored profile keys only when a username is present; the "GO" flag written by
     * login is left as it was.
     */
    public static void Logout(Context ctx){

        if(isLogin(ctx)) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("username");
            editor.remove("email");
            editor.remove("account");
            editor.remove("proimg");
            editor.apply();

        }
    }

    /**
     * Draws each of length characters uniformly from ten digits and 26 lowercase letters with
     * java.util.Random; a length of 0 or less gives an empty string because the loop never runs.
     */
    public static String random(int length){
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append("0123456789qwertyuiopasdfghjklzxcvbnm"
                    .charAt(random.nextInt("0123456789qwertyuiopasdfghjklzxcvbnm".length())));
        }
        return sb.toString();
    }

    /**
     * Performs a blocking HTTP GET on the calling thread, so it must be called off the main
     * thread. A status other than 200 closes the body and throws IOException carrying the reason
     * phrase; otherwise the whole body is decoded with the default charset and returned with every
     * space removed.
     */
    public static String getip() throws IOException {
        HttpResponse response = new DefaultHttpClient().execute(new HttpGet(App.url("https://www.trackip.net/ip")));
        StatusLine statusLine = response.getStatusLine();
        if (statusLine.getStatusCode() != 200) {
            response.getEntity().getContent().close();
            throw new IOException(statusLine.getReasonPhrase());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        response.getEntity().writeTo(out);
        String responseString = out.toString();
        Log.d("responseString ip", responseString);
        out.close();
        return responseString.replace(" ", "");
    }

    // Sends the user to the update screen once the package check has failed more than five times
    public static void checkPackage(Activity activity){
        // Base64.DEFAULT ends its output with a line break, so the encoded text is tested with
        // contains rather than equals.
        try {
            if (!Base64.encodeToString("com.lorroren.animeslayer".getBytes("UTF-8"), Base64.DEFAULT)
                    .contains("Y29tLmFwcF9tby5hbmltZXNsYXllcg==")) {
                // The counter starts at 1 and each mismatching call adds one, so calls one to five
                // store 2 through 6 and the sixth call reads 6 and opens Update; the value is
                // never reset, so every later mismatching call opens it too.
                int counter = PreferenceManager.getDefaultSharedPreferences(activity).getInt("counterUpdate", 1);
                if (counter > 5) {
                    Intent intent = new Intent(activity, Update.class);
                    // finish removes the calling activity, so going back from Update does not
                    // return to it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("type", 1);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    counter++;
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                    editor.putInt("counterUpdate", counter);
                    editor.apply();
                }
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this catch exists only because getBytes(String)
            // declares the checked exception.
            e.printStackTrace();
        }
    }

    /**
     * Falls back to a fixed default icon URL when login has not stored a "proimg" value.
     */
    public String getUserImg(){

        String img = "http://icons.iconarchive.com/icons/double-j-design/origami-colored-pencil/256/blue-user-icon.png";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        img = prefs.getString("proimg", img);

        return img;

    }

    /**
     * Returns the literal text "null", not a null reference, when no username is stored, so a null
     * check by the caller will not detect a missing name.
     */
    public String getUserName(){

        String uname = "null";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        uname = prefs.getString("username", uname);

        return uname;

    }

    /**
     * Static, yet reads appContext, so an AppHelper(Context) must have been built first; both
     * Volley notification requests send this value as "email", which is the text "null" when none
     * is stored.
     */
    public static String getUserEmail(){
        String email = "null";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        email = prefs.getString("email",email);

        return email;

    }

    /**
     * Defaults to "0"; login in this class does not write "account", and only Logout removes it.
     */
    public String getUserAccount(){

        String Account = "0";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        Account = prefs.getString("account", Account);

        return Account;

    }

    /**
     * Shows msg as a long toast; it has to be called on a thread with a Looper, normally the main
     * thread.
     */
    public static void Toast(Context ctx,String msg){

        Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
        toast.show();

    }

    /**
     * Builds cache dir + separator + fileName without touching the disk; filePath below builds the
     * same path but returns null when no such file exists.
     */
    public static String getFilePath(Context context, String fileName) {
        return context.getCacheDir() + File.separator + fileName;
    }

    public static String filePath(Context context, String fileName) {
        File f = new File(context.getCacheDir() + File.separator + fileName);
        if (!f.exists()) return null;
        return context.getCacheDir() + File.separator + fileName;
    }

    /**
     * Builds and posts the notification at once under the given id, so a second call with the same
     * id replaces the first; tapping it fires mainIntent a single time.
     */
    public static  void showNotification(final Context context,Intent mainIntent,String title,String desc,int id,String Url){
        // One PendingIntent per notification id, so each keeps its own extras.
        PendingIntent pIntent = PendingIntent.getActivity(context, id, mainIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(desc)
                .setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentIntent(pIntent);
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                builder.setLargeIcon(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }

        };

        // Default sound, lights and vibration are requested, and autoCancel removes the
        // notification once it is tapped.
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
        builder.setAutoCancel(true);

        // Because the ID remains unchanged, the existing notification is
        // updated.
        mNotifyMgr.notify(
                id,

                builder.build());
    }

    /**
     * Shows msg in a long Snackbar attached through the given view's hierarchy.
     */
    public static void T(View view,String msg){
        Snackbar snack =  Snackbar.make(view,msg, Snackbar.LENGTH_LONG);
        snack.show();
    }

    /**
     * True only when an active network exists and is in the CONNECTED state; no network, a network
     * still connecting, or any exception such as a missing network-state permission gives false.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        boolean isAvilable = false;
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED){
                isAvilable = true;
            }
        }
        catch (Exception e){}
        return isAvilable;
    }

    /**
     * Logs errorMsg at error level under the app tag.
     */
    public static void L(String errorMsg){
        Log.e("AnimeSlayer", errorMsg);
    }

    /**
     * Turns each raw genre into its localized label and joins them with ", ". Each genre is first
     * proper-cased, so only its first character is upper case, and each pattern, also
     * proper-cased, can match only where that capital stands. Unknown genres pass through
     * proper-cased. Example: ["ACTION", "martial arts"] become "Action" and "Martial arts", giving
     * the Action label, a comma and the MartialArts label.
     */
    public static String ConvertGener(ArrayList<String> in,Context ctx){
        String out = "";

        for(String gen : in){

            gen = properCase(gen);

            gen =gen.replace(properCase("Action"),ctx.getResources().getString(R.string.Action));
            gen =gen.replace(properCase("Comedy"),ctx.getResources().getString(R.string.Comedy));
            gen =gen.replace(properCase("Samurai"),ctx.getResources().getString(R.string.Samurai));
            gen =gen.replace(properCase("Cars"),ctx.getResources().getString(R.string.cars));
            gen =gen.replace(properCase("Adventure"),ctx.getResources().getString(R.string.Adventure));
            gen =gen.replace(properCase("Demons"),ctx.getResources().getString(R.string.Demons));
            gen =gen.replace(properCase("Drama"),ctx.getResources().getString(R.string.Drama));
            gen =gen.replace(properCase("Ecchi"),ctx.getResources().getString(R.string.Ecchi));
            gen =gen.replace(properCase("Fantasy"),ctx.getResources().getString(R.string.Fantasy));
            gen =gen.replace(properCase("Harem"),ctx.getResources().getString(R.string.Harem));
            gen =gen.replace(properCase("Historical"),ctx.getResources().getString(R.string.Historical));
            gen =gen.replace(properCase("Horror"),ctx.getResources().getString(R.string.Horror));
            gen =gen.replace(properCase("Josei"),ctx.getResources().getString(R.string.Josei));
            gen =gen.replace(properCase("Magic"),ctx.getResources().getString(R.string.Magic));
            // Both spellings map to one label; properCase turns the patterns into "Martial arts"
            // and "Martialarts", matching what an input genre becomes.
            gen =gen.replace(properCase("Martial Arts"),ctx.getResources().getString(R.string.MartialArts));
            gen =gen.replace(properCase("MartialArts"),ctx.getResources().getString(R.string.MartialArts));
            gen =gen.replace(properCase("Mecha"),ctx.getResources().getString(R.string.Mecha));
            gen =gen.replace(properCase("Military"),ctx.getResources().getString(R.string.Military));
            gen =gen.replace(properCase("Mystery"),ctx.getResources().getString(R.string.Mystery));
            gen =gen.replace(properCase("Police"),ctx.getResources().getString(R.string.Police));
            gen =gen.replace(properCase("Psychological"),ctx.getResources().getString(R.string.Psychological));
            gen =gen.replace(properCase("Romance"),ctx.getResources().getString(R.string.Romance));
            gen =gen.replace(properCase("Sci-Fi"),ctx.getResources().getString(R.string.Sci));
            gen =gen.replace(properCase("Sports"),ctx.getResources().getString(R.string.Sports));
            gen =gen.replace(properCase("Slice of life"),ctx.getResources().getString(R.string.Slice));
            gen =gen.replace(properCase("Sliceoflife"),ctx.getResources().getString(R.string.Slice));
            gen =gen.replace(properCase("Supernatural"),ctx.getResources().getString(R.string.Supernatural));
            // After properCase both patterns read "Superpower" and "Super power", the same forms
            // an input genre is turned into.
            gen =gen.replace(properCase("SuperPower"),ctx.getResources().getString(R.string.SuperPower));
            gen =gen.replace(properCase("Super Power"),ctx.getResources().getString(R.string.SuperPower));
            gen =gen.replace(properCase("Shounen"),ctx.getResources().getString(R.string.Shounen));
            gen =gen.replace(properCase("Shoujo"),ctx.getResources().getString(R.string.Shoujo));
            gen =gen.replace(properCase("Seinen"),ctx.getResources().getString(R.string.Seinen));
            gen =gen.replace(properCase("Thriller"),ctx.getResources().getString(R.string.Thriller));
            gen =gen.replace(properCase("Vampire"),ctx.getResources().getString(R.string.Vampire));
            gen =gen.replace(properCase("Game"),ctx.getResources().getString(R.string.Game));
            gen =gen.replace(properCase("School"),ctx.getResources().getString(R.string.School));
            gen =gen.replace(properCase("Space"),ctx.getResources().getString(R.string.Space));
            gen =gen.replace(properCase("Kids"),ctx.getResources().getString(R.string.Kids));
            gen =gen.replace(properCase("Parody"),ctx.getResources().getString(R.string.Parody));
            gen =gen.replace(properCase("Music"),ctx.getResources().getString(R.string.Music));

            out = out + gen + ", ";
        }

        // Drops the trailing ", " left by the loop; an empty input returns "" untouched.
        if(out.length() > 0){
            out = out.substring(0,out.length() -2);
        }

        return out;

    }

    /**
     * Parses in as a JSON array, strips every space from each entry and maps them like the list
     * overload. Invalid JSON is logged and yields "" because the list stays empty. Example:
     * ["slice of life","drama"] gives "sliceoflife", proper-cased to "Sliceoflife", which the
     * joined Slice pattern maps.
     */
    public static String ConvertGener(String in,Context ctx) {

        String out = "";
        ArrayList<String> array_list = new ArrayList<String>();
        JSONArray array;
        try {
            array = new JSONArray(in);
            for (int i = 0; i < array.length(); i++) {
                // With spaces removed, multi-word genres can reach only the joined patterns such
                // as "Sliceoflife" and "Superpower".
                String gnre = array.get(i).toString().replace(" ", "");
                array_list.add(gnre);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (String gen : array_list) {
            gen = properCase(gen);


            gen = gen.replace(properCase("Action"), ctx.getResources().getString(R.string.Action));
            gen = gen.replace(properCase("Comedy"), ctx.getResources().getString(R.string.Comedy));
            gen = gen.replace(properCase("Samurai"), ctx.getResources().getString(R.string.Samurai));
            gen = gen.replace(properCase("Cars"), ctx.getResources().getString(R.string.cars));
            gen = gen.replace(properCase("Adventure"), ctx.getResources().getString(R.string.Adventure));
            gen = gen.replace(properCase("Demons"), ctx.getResources().getString(R.string.Demons));
            gen = gen.replace(properCase("Drama"), ctx.getResources().getString(R.string.Drama));
            gen = gen.replace(properCase("Ecchi"), ctx.getResources().getString(R.string.Ecchi));
            gen = gen.replace(properCase("Fantasy"), ctx.getResources().getString(R.string.Fantasy));
            gen = gen.replace(properCase("Harem"), ctx.getResources().getString(R.string.Harem));
            gen = gen.replace(properCase("Historical"), ctx.getResources().getString(R.string.Historical));
            gen = gen.replace(properCase("Horror"), ctx.getResources().getString(R.string.Horror));
            gen = gen.replace(properCase("Josei"), ctx.getResources().getString(R.string.Josei));
            gen = gen.replace(properCase("Magic"), ctx.getResources().getString(R.string.Magic));
            gen = gen.replace(properCase("Martial Arts"), ctx.getResources().getString(R.string.MartialArts));
            gen = gen.replace(properCase("MartialArts"), ctx.getResources().getString(R.string.MartialArts));
            gen = gen.replace(properCase("Mecha"), ctx.getResources().getString(R.string.Mecha));
            gen = gen.replace(properCase("Military"), ctx.getResources().getString(R.string.Military));
            gen = gen.replace(properCase("Mystery"), ctx.getResources().getString(R.string.Mystery));
            gen = gen.replace(properCase("Police"), ctx.getResources().getString(R.string.Police));
            gen = gen.replace(properCase("Psychological"), ctx.getResources().getString(R.string.Psychological));
            gen = gen.replace(properCase("Romance"), ctx.getResources().getString(R.string.Romance));
            gen = gen.replace(properCase("Sci-Fi"), ctx.getResources().getString(R.string.Sci));
            gen = gen.replace(properCase("Sports"), ctx.getResources().getString(R.string.Sports));
            gen = gen.replace(properCase("Slice of life"), ctx.getResources().getString(R.string.Slice));
            gen = gen.replace(properCase("Sliceoflife"), ctx.getResources().getString(R.string.Slice));
            gen = gen.replace(properCase("Supernatural"), ctx.getResources().getString(R.string.Supernatural));
            gen = gen.replace(properCase("SuperPower"), ctx.getResources().getString(R.string.SuperPower));
            gen = gen.replace(properCase("Super Power"), ctx.getResources().getString(R.string.SuperPower));
            gen = gen.replace(properCase("Shounen"), ctx.getResources().getString(R.string.Shounen));
            gen = gen.replace(properCase("Shoujo"), ctx.getResources().getString(R.string.Shoujo));
            gen = gen.replace(properCase("Seinen"), ctx.getResources().getString(R.string.Seinen));
            gen = gen.replace(properCase("Thriller"), ctx.getResources().getString(R.string.Thriller));
            gen = gen.replace(properCase("Vampire"), ctx.getResources().getString(R.string.Vampire));
            gen = gen.replace(properCase("Game"), ctx.getResources().getString(R.string.Game));
            gen = gen.replace(properCase("School"), ctx.getResources().getString(R.string.School));
            gen = gen.replace(properCase("Space"), ctx.getResources().getString(R.string.Space));
            gen = gen.replace(properCase("Kids"), ctx.getResources().getString(R.string.Kids));
            gen = gen.replace(properCase("Parody"), ctx.getResources().getString(R.string.Parody));
            gen = gen.replace(properCase("Music"), ctx.getResources().getString(R.string.Music));

            out = out + gen + ", ";
        }

        if (out.length() > 0) {
            out = out.substring(0, out.length() - 2);
        }

        return out;

    }

    /**
     * Reverse of ConvertGener: each localized label is replaced by its proper-cased English genre
     * anywhere in text, not only at a genre's start, so the Sci label gives "Sci-fi" and the Slice
     * label gives "Slice of life". Replacements run in the listed order on the whole string.
     */
    public static String changLang(String text,Context ctx){
        text =text.replace(ctx.getResources().getString(R.string.Action),properCase("Action"));
        text =text.replace(ctx.getResources().getString(R.string.Comedy),properCase("Comedy"));
        text =text.replace(ctx.getResources().getString(R.string.Samurai),properCase("Samurai"));
        text =text.replace(ctx.getResources().getString(R.string.cars),properCase("Cars"));
        text =text.replace(ctx.getResources().getString(R.string.Adventure),properCase("Adventure"));
        text =text.replace(ctx.getResources().getString(R.string.Demons),properCase("Demons"));
        text =text.replace(ctx.getResources().getString(R.string.Drama),properCase("Drama"));
        text =text.replace(ctx.getResources().getString(R.string.Ecchi),properCase("Ecchi"));
        text =text.replace(ctx.getResources().getString(R.string.Sci),properCase("Sci-Fi"));
        text =text.replace(ctx.getResources().getString(R.string.Fantasy),properCase("Fantasy"));
        text =text.replace(ctx.getResources().getString(R.string.Harem),properCase("Harem"));
        text =text.replace(ctx.getResources().getString(R.string.Historical),properCase("Historical"));
        text =text.replace(ctx.getResources().getString(R.string.Horror),properCase("Horror"));
        text =text.replace(ctx.getResources().getString(R.string.Josei),properCase("Josei"));
        text =text.replace(ctx.getResources().getString(R.string.Magic),properCase("Magic"));
        text =text.replace(ctx.getResources().getString(R.string.MartialArts),properCase("Martial Arts"));
        text =text.replace(ctx.getResources().getString(R.string.MartialArts),properCase("MartialArts"));
        text =text.replace(ctx.getResources().getString(R.string.Mecha),properCase("Mecha"));
        text =text.replace(ctx.getResources().getString(R.string.Military),properCase("Military"));
        text =text.replace(ctx.getResources().getString(R.string.Mystery),properCase("Mystery"));
        text =text.replace(ctx.getResources().getString(R.string.Police),properCase("Police"));
        text =text.replace(ctx.getResources().getString(R.string.Psychological),properCase("Psychological"));
        text =text.replace(ctx.getResources().getString(R.string.Romance),properCase("Romance"));
        text =text.replace(ctx.getResources().getString(R.string.Sports),properCase("Sports"));
        text =text.replace(ctx.getResources().getString(R.string.Slice),properCase("Slice of life"));
        text =text.replace(ctx.getResources().getString(R.string.Supernatural),properCase("Supernatural"));
        text =text.replace(ctx.getResources().getString(R.string.SuperPower),properCase("SuperPower"));
        text =text.replace(ctx.getResources().getString(R.string.SuperPower),properCase("Super Power"));
        text =text.replace(ctx.getResources().getString(R.string.Shounen),properCase("Shounen"));
        text =text.replace(ctx.getResources().getString(R.string.Shoujo),properCase("Shoujo"));
        text =text.replace(ctx.getResources().getString(R.string.Seinen),properCase("Seinen"));
        text =text.replace(ctx.getResources().getString(R.string.Thriller),properCase("Thriller"));
        text =text.replace(ctx.getResources().getString(R.string.Vampire),properCase("Vampire"));
        text =text.replace(ctx.getResources().getString(R.string.Game),properCase("Game"));
        text =text.replace(ctx.getResources().getString(R.string.School),properCase("School"));
        text =text.replace(ctx.getResources().getString(R.string.Space),properCase("Space"));
        text =text.replace(ctx.getResources().getString(R.string.Kids),properCase("kids"));
        text =text.replace(ctx.getResources().getString(R.string.Parody),properCase("Parody"));
        text =text.replace(ctx.getResources().getString(R.string.Music),properCase("Music"));

        return text;

    }

    /**
     * Upper-cases the first character and lower-cases the rest in the default locale: "sUPER
     * power" gives "Super power", one character is just upper-cased, "" stays "", and null throws.
     */
    public static String properCase(String words){

        if(words.length()==0) return "";

        if(words.length()==1) return words.toUpperCase();

        return words.substring(0,1).toUpperCase() + words.substring(1).toLowerCase();
    }

    /**
     * Only the exact spellings "Ongoing" and "ongoing" map to the Arabic ongoing label; any other
     * text, including "ONGOING", maps to the completed label. state must not be null.
     */
    public static String ConvertState(String state){

        if(state.equals("Ongoing") || state.equals("ongoing")){
            state = "مستمر";
        }
        else {
            state = "مكتمل";
        }
        return state;
    }

    /**
     * Formats the current moment in the device's default time zone as yyyy-MM-dd HH:mm:ss;
     * getAnimelist_FromObject stamps new records with it.
     */
    public static String getTime() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        return formattedDate;

    }

    /**
     * Shows the loading dialog, fetches the story for the anime's numeric id from the primary or
     * mirror server chosen by Server2, and shows description, genres and rating in a centered
     * dialog titled with the anime name. anime.getId() must parse as an integer.
     */
    public static void getStory(final Context ctx, final Animelist anime){
        showDialog(ctx);
        String mSer = "https://site.example/Data/newSystem/";
        if(Server2(ctx)){
            mSer = "https://mirror.example/app/";
        }
        ApiInterface apiService =
                ApiClient.getClient(mSer).create(ApiInterface.class);
        Call<ResponseBody> listCall = apiService.GetStory(Integer.valueOf(anime.getId()));
        listCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                hideDialog();
                try {
                    String responseString = new String(response.body().bytes());
                    Log.d("getStory",responseString);
                    JSONObject jsonObj = new JSONObject(responseString);
                    String desc = jsonObj.getString("Dec");
                    String Rating = jsonObj.getString("Rating");
                    Log.d("getAnime_title",anime.getAnime_title());
                    // A description that merely contains "null", not only one equal to it, is
                    // replaced by the no-description string.
                    if(desc.contains("null"))desc = ctx.getResources().getString(R.string.Nodescription);
                    // The rating is appended only when non-empty and free of "null"; the text
                    // reads description, blank line, genres, then blank line and rating.
                    if(Rating.contains("null") || Rating.equals(""))
                        desc = desc + "\n" + "\n" + AppHelper.ConvertGener(anime.getNewGen(),ctx);
                    else
                        desc = desc + "\n" + "\n" + AppHelper.ConvertGener(anime.getNewGen(),ctx) + "\n" + "\n" + Rating;

                    new MaterialDialog.Builder(ctx)
                            .title(anime.getAnime_title())
                            .content(desc)
                            .titleColor(ctx.getResources().getColor(R.color.main))
                            .theme(Theme.LIGHT)
                            .contentGravity(GravityEnum.CENTER)
                            .titleGravity(GravityEnum.CENTER)
                            .show();

                }  catch (JSONException e) {
                    // Parse and read errors are only logged; the loading dialog is already hidden,
                    // so the user simply sees no story dialog.
                    e.fillInStackTrace();
                    Log.d("JSONException",e.getMessage());

                }catch (IOException e) {
                    e.printStackTrace();
                    Log.d("IOException",e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure hides the dialog and shows nothing else.
                hideDialog();
            }
        });

    }

    /**
     * Receives the season search results from getSeason and the sorted lists from sort; only this
     * constructor sets it.
     */
    private seasonInterface seasonCallback;
    public AppHelper(seasonInterface eventCallback) {
        this.seasonCallback = eventCallback;
    }
    /**
     * Fetches the season list, shows it in a picker and, on a tap, sends the Realm search for that
     * season to seasonCallback. Each entry is "year@code"; the label puts the code first and swaps
     * it for an Arabic season name, while the raw entry stays the search key.
     */
    public void getSeason (final Context ctx, final Realm realm) {

        showDialog(ctx);
        String mSer = "https://site.example/Data/";
        if(Server2(ctx)){
            mSer = "https://mirror.example/app/";
        }

        ApiInterface apiService =
                ApiClient.getClient2(mSer).create(ApiInterface.class);
        Call<ResponseBody> listCall = apiService.GetSeason();
        listCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                hideDialog();
                String responseString="";
                try {
                    responseString = new String(response.body().bytes());
                } catch (Exception e) {
                    // A failed read, including the null body of an unsuccessful response, returns
                    // without calling seasonCallback at all.
                    e.printStackTrace();
                    Log.d("IOException",e.getMessage());
                    return;
                }

                try {
                    final ArrayList<String> seasonNames = new ArrayList<String>();
                    final ArrayList<String> seasonKeys = new ArrayList<String>();
                    JSONArray seasons = new JSONArray(responseString);
                    for (int i = 0; i < seasons.length(); ++i) {
                        // Example: "2017@w" splits into year "2017" and code "w", the label starts
                        // as "w  2017", and the replacement puts the winter name before the year.
                        // An entry without "@" throws and ends in seasonCallback.onFailure.
                        String[] separated = seasons.getString(i).split("@");
                        String seasonS = separated[1];
                        String yearS = separated[0];
                        String full=seasonS + "  " + yearS;
                        // Replacements run on the whole label, but the year holds only digits and
                        // the Arabic names hold no Latin letters, so one code is never rewritten
                        // twice.
                        full = full.replace("f", " خريف");
                        full = full.replace("w", " شتاء");
                        full = full.replace("sp", " ربيع");
                        full = full.replace("su", " صيف");
                        seasonNames.add(full);
                        // The raw entry is stored at the same index as its label, so the tapped
                        // position maps straight back to the search key.
                        seasonKeys.add(seasons.getString(i));
                    }
                    final MaterialDialog seasondialog =  new MaterialDialog.Builder(ctx)
                            .title(R.string.season)
                            .customView(R.layout.seasonchoose, false)
                            .build();
                    final seasonAdapter adapter=new seasonAdapter(ctx, seasonNames);
                    // The list view lives in the custom layout, so it can only be looked up after
                    // build.
                    ListView seasonList = (ListView) seasondialog.findViewById(R.id.listvieseasonc);
                    seasonList.setAdapter(adapter);
                    seasondialog.show();
                    seasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The dialog closes first; the Realm search then runs directly on the
                            // UI thread and its result goes to seasonCallback.
                            seasondialog.dismiss();

                            seasonCallback.onResponse(new RealmController().Search_Animelist_by_Season(seasonKeys.get(position),realm,ctx));

                        }
                    });
                }
                catch (Exception ex){
                    seasonCallback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideDialog();
                seasonCallback.onFailure();
            }
        });

    }

    /**
     * Receives getSchedule results; only this constructor sets it.
     */
    private scheduleinterface scheduleCallback;
    public AppHelper(scheduleinterface eventCallback) {
    this.scheduleCallback = eventCallback;
    }

    /**
     * Uses the primary server only, shows the loading dialog and maps each object's "ID", "Title"
     * and "in_day" strings to a ScheduleModel. Any missing field or unreadable body ends in
     * scheduleCallback.onFailure, so one bad entry discards the whole list.
     */
    public void getSchedule (final Context ctx) {

        showDialog(ctx);
        String mSer = "https://site.example/Data/";
        ApiInterface apiService =
                ApiClient.getClient2(mSer).create(ApiInterface.class);
        Call<ResponseBody> listCall = apiService.GetSchedule();
        listCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                hideDialog();
                String responseString="";
                try {
                    responseString = new String(response.body().bytes());
                    JSONArray jsonArray = new JSONArray(responseString);
                    List<ScheduleModel> schedules = new ArrayList<ScheduleModel>();
                    for (int i=0; i < jsonArray.length(); i++){
                        ScheduleModel schedule = new ScheduleModel();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        schedule.setId(jsonObject.getString("ID"));
                        schedule.setTitle(jsonObject.getString("Title"));
                        schedule.setIn_day(jsonObject.getString("in_day"));
                        schedules.add(schedule);
                    }
                    scheduleCallback.onResponse(schedules);
                } catch (Exception e) {
                    e.printStackTrace();
                    scheduleCallback.onFailure();
                    Log.d("IOException",e.getMessage());
                }


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideDialog();
                scheduleCallback.onFailure();
            }
        });

    }

    /**
     * Receives getNews pages; only this constructor sets it.
     */
    private Newsinterface newsCallback;
    public AppHelper(Newsinterface eventCallback) {
        this.newsCallback = eventCallback;
    }

    /**
     * Loads one page. The first page shows the loading dialog and starts empty; later pages copy
     * loadedNews first, so the callback always receives every item loaded so far. Element 0 of the
     * response holds only "total" and items start at index 1. Example: 10 loaded items plus an
     * 11-element response give 20 items and element 0's total.
     */
    public void getNews(final  Context ctx, final boolean isFirst,final int page,int count,List<NewsModel> loadedNews) {
        final List<NewsModel> news = new ArrayList<>();
        if(isFirst){
            showDialog(ctx);
        }
        else{
            news.addAll(loadedNews);
        }
        String mSer = "https://site.example/Data/";
        ApiInterface apiService =
                ApiClient.getClient2(mSer).create(ApiInterface.class);
        Call<ResponseBody> listCall = apiService.GetNews(page,count);
        listCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Runs for every page; on later pages it only closes a shared dialog that some
                // other caller opened.
                hideDialog();
                try {
                    String responseString = new String(response.body().bytes());
                    JSONArray newsArray = new JSONArray(responseString);
                    // An empty array makes getJSONObject(0) throw, which ends in onFailure.
                    int total = newsArray.getJSONObject(0).getInt("total");
                    for (int i = 1; i < newsArray.length(); ++i) {
                        JSONObject jsonObject = newsArray.getJSONObject(i);
                        NewsModel item = new NewsModel();
                        item.setTitle(jsonObject.getString("title"));
                        item.setText(jsonObject.getString("text"));
                        item.setSrc(jsonObject.getString("src"));
                        item.setViedo(jsonObject.getString("video"));
                        item.setImg(jsonObject.getString("img"));
                        news.add(item);
                    }
                    newsCallback.onResponse(news,total,isFirst);
                } catch (Exception e) {
                    e.printStackTrace();
                    newsCallback.onFailure();
                    Log.d("IOException",e.getMessage());
                }


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideDialog();
                newsCallback.onFailure();
            }
        });

    }

    /**
     * Shows the sort dialog and, on the positive button, sends a Realm-sorted list to
     * seasonCallback, so the instance must have been built with a seasonInterface. radioGroup1
     * picks the order and radioGroup2 the field, both by child position.
     */
    public void sort(final Context ctx, final  Realm realm){
        new MaterialDialog.Builder(ctx)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        RadioGroup orderGroup = (RadioGroup)dialog.findViewById(R.id.radioGroup1);
                        RadioGroup fieldGroup = (RadioGroup)dialog.findViewById(R.id.radioGroup2);
                        // indexOfChild gives the checked button's position in its group; any
                        // position outside the handled ones sends nothing.
                        int checked = orderGroup.indexOfChild(orderGroup.findViewById(orderGroup.getCheckedRadioButtonId()));
                        int checked2 = fieldGroup.indexOfChild(fieldGroup.findViewById(fieldGroup.getCheckedRadioButtonId()));
                        // Within one order choice, the title gets the opposite sort_by flag from
                        // the other fields: order 0 passes 0 for anime_title and 1 for Rate, State
                        // and year, and order 1 flips each. Example: order 1 with field 2 calls
                        // sort_by("State", 0).
                        if (checked == 0) {
                            if (checked2 == 0) {
                                seasonCallback.onResponse(new RealmController().sort_by("anime_title", 0, realm));
                            } else if (checked2 == 1) {
                                seasonCallback.onResponse(new RealmController().sort_by("Rate", 1, realm));
                            } else if (checked2 == 2) {
                                seasonCallback.onResponse(new RealmController().sort_by("State", 1, realm));
                            } else if (checked2 == 3) {
                                seasonCallback.onResponse(new RealmController().sort_by("year", 1, realm));
                            }
                        } else if (checked == 1) {
                            if (checked2 == 0) {
                                seasonCallback.onResponse(new RealmController().sort_by("anime_title", 1, realm));
                            } else if (checked2 == 1) {
                                seasonCallback.onResponse(new RealmController().sort_by("Rate", 0, realm));

                            } else if (checked2 == 2) {
                                seasonCallback.onResponse(new RealmController().sort_by("State", 0, realm));

                            } else if (checked2 == 3) {
                                seasonCallback.onResponse(new RealmController().sort_by("year", 0, realm));

                            }
                        }
                    }
                })
                .title(ctx.getResources().getString(R.string.sortby))
                .customView(R.layout.sort_view, false)
                .positiveText(ctx.getResources().getString(R.string.sort))
                .show();
    }

    /**
     * Public Downloads directory plus "/animeslayer", the same subfolder normalDownload saves
     * into.
     */
    public static String getDownloadPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath()+ "/animeslayer";

    }

    /**
     * True when the folder exists already or mkdirs creates it with any missing parents; false
     * only when creation fails.
     */
    public static boolean createDirIfNotExists() {
        boolean ret = true;

        File file = new File(getDownloadPath());
        if (!file.exists()) {
            if (!file.mkdirs()) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Turns a server time string into Arabic relative text. It is parsed as yyyy-MM-dd HH:mm:ss in
     * GMT-04:00, formatted by PrettyTime in an Arabic locale, and unit words are reduced to the
     * singular. Past times, marked by مضت, lose that marker, get "قبل " in front and have their
     * plural or dual restored by the fix methods; other times go through the same fixes without
     * the prefix.
     */
    public static String change_time(String time) {

        PrettyTime prettyTime = new PrettyTime(new Locale("AR"));
        String s = "";
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT-04:00"));
        Date newDate = null;
        try {
            // Text that does not match the pattern leaves newDate null, and that null is handed to
            // PrettyTime as is.
            newDate = dateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (prettyTime.format(newDate).contains("مضت")) {


            // Plural unit words become singular here so each fix method has to look for one word
            // only.
            String newtime = prettyTime.format(newDate)
                    .replace("مضت", "")
                    .replace("ساعات", "ساعة")
                    .replace("أيام", "يوم")
                    .replace("ايام", "يوم")
                    .replace("دقائق","دقيقة")
                    .replace("أشهر","شهر")
                    .replace("اشهر","شهر")
                    .replace("أسابيع","أسبوع")
                    .replace("اسابيع","أسبوع")
                    .replace("سنوات","سنة")
                    ;
            newtime = "قبل " + newtime;
            // Each fix acts only when its singular unit word is present; a fix that picks the dual
            // or single form replaces the whole text, so the later fixes no longer find their
            // words.
            newtime = fixWeekText(newtime);
            newtime = fixDayText(newtime);
            newtime = fixMonthText(newtime);
            newtime = fixYearText(newtime);
            newtime = fixHourText(newtime);
            newtime = fixMinuteText(newtime);

            return newtime;
        } else {
            s = prettyTime.format(newDate)
                    .replace("مضت", "")
                    .replace("ساعات", "ساعة")
                    .replace("أيام", "يوم")
                    .replace("ايام", "يوم")
                    .replace("دقائق","دقيقة")
                    .replace("أشهر","شهر")
                    .replace("اشهر","شهر")
                    .replace("أسابيع","أسبوع")
                    .replace("اسابيع","أسبوع")
                    .replace("سنوات","سنة")
            ;
            s = fixWeekText(s);
            s = fixDayText(s);
            s = fixMonthText(s);
            s = fixYearText(s);
            s = fixHourText(s);
            s = fixMinuteText(s);

        }

        return s;
    }

    /**
     * Same pattern in every fix method: 3 to 10 units take the plural word, exactly 2 gives the
     * fixed dual phrase with "قبل", exactly 1 the fixed single phrase, and 0 or 11 and up keep the
     * singular. Example: "قبل 3 دقيقة" becomes "قبل 3 دقائق", while "قبل 2 دقيقة" becomes "قبل
     * دقيقتين".
     */
    static String fixMinuteText(String s) {
        if (s.contains("دقيقة")) {
            if (isFewUnits(s)) {
                s = s.replace("دقيقة", "دقائق");
            } else if (isTwoUnits(s)) {
                s = "قبل دقيقتين";
            } else if (isOneUnit(s)) {
                s = "قبل دقيقة";
            }
        }
        return s;
    }

    static String fixHourText(String s) {
        if (s.contains("ساعة")) {
            if (isFewUnits(s)) {
                s = s.replace("ساعة", "ساعات");
            } else if (isTwoUnits(s)) {
                s = "قبل ساعتين";
            } else if (isOneUnit(s)) {
                s = "قبل ساعة";
            }
        }
        return s;
    }

    static String fixDayText(String s) {
        if (s.contains("يوم")) {
            if (isFewUnits(s)) {
                s = s.replace("يوم", "أيام");
            } else if (isTwoUnits(s)) {
                s = "قبل يومين";
            } else if (isOneUnit(s)) {
                s = "قبل يوم";
            }
        }
        return s;
    }

    static String fixWeekText(String s) {
        if (s.contains("أسبوع")) {
            if (isFewUnits(s)) {
                s = s.replace("أسبوع", "أسابيع");
            } else if (isTwoUnits(s)) {
                s = "قبل اسبوعين";
            } else if (isOneUnit(s)) {
                s = "قبل أسبوع";
            }
        }
        return s;
    }

    static String fixMonthText(String s) {
        if (s.contains("شهر")) {
            if (isFewUnits(s)) {
                s = s.replace("شهر", "أشهر");
            } else if (isTwoUnits(s)) {
                s = "قبل شهرين";
            } else if (isOneUnit(s)) {
                s = "قبل شهر";
            }
        }
        return s;
    }

    static String fixYearText(String s) {
        if (s.contains("سنة")) {
            if (isFewUnits(s)) {
                s = s.replace("سنة", "سنوات");
            } else if (isTwoUnits(s)) {
                s = "قبل سنتين";
            } else if (isOneUnit(s)) {
                s = "قبل سنة";
            }
        }
        return s;
    }

    /**
     * All digits in the text are joined into one number, so "قبل 3 ساعة" gives 3; digits from two
     * numbers such as 1 and 5 read as 15, and text with no digit passes "" to Integer.valueOf,
     * which throws NumberFormatException.
     */
    static boolean isFewUnits(String val) {
        int count = Integer.valueOf(val.replaceAll("[^0-9]", ""));
        return (count < 11 && count > 2);
    }

    static boolean isTwoUnits(String val) {
        int count = Integer.valueOf(val.replaceAll("[^0-9]", ""));
        return count == 2;
    }

    static boolean isOneUnit(String val) {
        int count = Integer.valueOf(val.replaceAll("[^0-9]", ""));
        return count == 1;
    }

    /**
     * Maps one JSON object to an Animelist. The id comes from "ID", else "iD", and the year from
     * "year", else "Year"; if neither spelling exists, or any other field is missing, the
     * JSONException is caught and null is returned. The title also fills the keywords, and the
     * creation time is getTime's local timestamp.
     */
    public static Animelist getAnimelist_FromObject (JSONObject jsonObject) {
        Animelist animelist = null;
        try {

            animelist = new Animelist();
            String id="";
            try {id = jsonObject.getString("ID");
            } catch (Exception e) {id = jsonObject.getString("iD");

            }

            animelist.setId(id);
            animelist.setAnime_title(jsonObject.getString("Title"));
            animelist.setGenre(jsonObject.getString("Gen"));
            animelist.setImg_url(jsonObject.getString("img"));
            animelist.setKeyswords(jsonObject.getString("Title"));
            animelist.setRate(jsonObject.getString("Rate"));
            animelist.setRating(jsonObject.getString("Rating"));
            animelist.setState(jsonObject.getString("State"));
            animelist.setType(jsonObject.getString("type"));
            String year="";
            try {year = jsonObject.getString("year"); } catch (Exception e) {year = jsonObject.getString("Year"); }
            animelist.setYear(year);
            animelist.setCreate_time(AppHelper.getTime());

        } catch (JSONException e) {
            e.printStackTrace();
            animelist = null;
        }
        return animelist;
    }
    /**
     * Stores the "adshow" flag; getAdshow reads it with false as the default.
     */
    public static void setAD(boolean show,Context ctx){

        PreferenceManager.getDefaultSharedPreferences(ctx)
                .edit()
                .putBoolean("adshow", show)
                .apply();

    }
    public static boolean getAdshow(Context ctx){
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("adshow",false);
    }
    /**
     * Stores "place", which getPlace returns as 0 until set; any exception from the write is
     * swallowed.
     */
    public static void setPlace(int place, Context ctx){
        try {
            PreferenceManager.getDefaultSharedPreferences(ctx)
                    .edit()
                    .putInt("place", place)
                    .apply();

        }
        catch (Exception e){
            e.fillInStackTrace();
        }

    }
    public static int getPlace(Context ctx){
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt("place", 0);
    }
    /**
     * Reads line by line with the platform default charset and appends "\n" after every line, so
     * "a\r\nb" becomes "a\nb\n". The stream is closed in every case, and a read error returns the
     * text read so far.
     */
    public static String convertStreamToString(java.io.InputStream is) {
        java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Opens the connection and its input stream so HttpURLConnection follows any redirects, then
     * returns the final URL from getURL. It blocks on network I/O, which is why Downloadv and
     * Downloadv2 call it on a new thread. An IOException is logged and gives "". HttpURLConnection
     * does not follow a redirect between http and https, so such a link comes back as the URL that
     * was opened.
     */
    public static String followRedirects(String urlStr) throws IOException, URISyntaxException {
        URL url = null;
        String ret ="";
        try {
            url = new URL(App.url(urlStr));

            URLConnection conn = url.openConnection();

            conn.connect();
            InputStream is = conn.getInputStream();

            System.out.println("redirected url: " + conn.getURL());

            is.close();
            ret = conn.getURL().toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
return ret;
    }

    public static void Downloadv(final Context ctx, final String url, final String title) {

        final String dialoghint = ctx.getResources().getString(R.string.downloady);
        final String downwith = ctx.getResources().getString(R.string.downloadywith);

        new MaterialDialog.Builder(ctx)
                .content(dialoghint + " " + title + " ؟")
                .positiveText("ADM")
                .negativeText("تحميل")
                .neutralText(downwith)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog){
                        downloadWithADM(ctx,url,title);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // From Android M on, the download starts only when storage permission is
                        // already held; otherwise isStoragePermissionGranted requests it and this
                        // tap does nothing, so the user has to choose again after granting.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (isStoragePermissionGranted(ctx)) {
                                // Links on the redirecting video host are resolved first on a
                                // worker thread because followRedirects does network I/O;
                                // normalDownload then runs on that thread and posts its toasts to
                                // the main looper.
                                if(url.contains("redirector.googlevideo.com")) {
                                    Thread t = new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                normalDownload(ctx,title,followRedirects(url));
                                            } catch (IOException | URISyntaxException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };
                                    t.start();
                                }
                                else {
                                    normalDownload(ctx, title, url);
                                }
                            }
                        }
                        else{
                            if(url.contains("redirector.googlevideo.com")) {
                                Thread t = new Thread() {
                                @Override
                                public void run() {
                                        try {
                                            normalDownload(ctx,title,followRedirects(url));
                                        } catch (IOException | URISyntaxException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                t.start();
                            }
                            else {
                                normalDownload(ctx, title, url);
                            }

                        }
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setDataAndType(Uri.parse(url), "video/*");
                        ctx.startActivity(intent);

                    }
                })
                .show();

    }

    /**
     * Opens url in the external download manager app when one of its three packages is installed,
     * preferring the paid one, then the regular one, then the old one; cookie goes as the
     * "Cookies" extra when isdrive is set, and a failed start shows the server-not-working toast.
     * With none installed, the regular package's store page opens through the market scheme, or
     * the web store when no app handles that scheme.
     */
    public static void downloadWithADM(Context ctx,String url,String title){

    boolean isADM = false;
    boolean isADM_pay = false;
    boolean isADM_old = false;
    isADM = appInstalledOrNot(ctx, "com.dv.adm");
    isADM_pay = appInstalledOrNot(ctx, "com.dv.adm.pay");
    isADM_old = appInstalledOrNot(ctx, "com.dv.adm.old");
    if(isADM || isADM_pay || isADM_old) {
        String admPackage = "com.dv.adm";
        if (isADM_pay) {
            admPackage = "com.dv.adm.pay";
        } else {
            if(isADM)admPackage = "com.dv.adm";
            else admPackage = "com.dv.adm.old";
        }
        // The link is always labelled as an HLS playlist type, whatever its real format.
        String mimeType = "application/x-mpegURL";


        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setDataAndType(Uri.parse(url), mimeType);

            intent.setPackage(admPackage);
            if(isdrive){
                intent.putExtra("Cookies",cookie);
            }

            ctx.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(ctx,
                    ctx.getResources().getString(R.string.servernotwork),
                    Toast.LENGTH_LONG).show();
        }
    }
    else {
        try {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dv.adm")));
        } catch (android.content.ActivityNotFoundException anfe) {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dv.adm")));
        }
    }
}

    /**
     * Returns the last run of 28 characters from the class [\w-_] found in url, or "" when none is
     * found. Matches do not overlap, so a 60-character run matches at 0..27 and 28..55, and the
     * second is returned.
     */
    public static String getDriveId(String url){
        String id="";
        Matcher m = Pattern.compile("([\\w-_]{28})").matcher(url);
        while (m.find()) {
            id = m.group(1);
            Log.d("nextfirst", m.group(1));
        }
        return id;
    }
    /**
     * Same scan with 33-character runs; a 40-character run gives a single match, its first 33
     * characters.
     */
    public static String getDriveId2(String url){
        String id="";
        Matcher m = Pattern.compile("([\\w-_]{33})").matcher(url);
        while (m.find()) {
            id = m.group(1);
            Log.d("nextfirst", m.group(1));
        }
        return id;
    }
    /**
     * Free external-storage bytes, from available blocks times block size, divided by 1,048,576
     * with integer division. Example: 500,000 blocks of 4,096 bytes are 2,048,000,000 bytes,
     * reported as 1953. The casts to long keep the product from overflowing int.
     */
    public static long getAvailableSpaceInMB(){
        final long SIZE_KB = 1024L;
        final long SIZE_MB = SIZE_KB * SIZE_KB;
        long availableSpace = -1L;
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        availableSpace = (long) stat.getAvailableBlocks() *(long) stat.getBlockSize();
        return availableSpace/SIZE_MB;
    }
    /**
     * Same flow as Downloadv with two buttons only: the positive one calls downloadWithADM and the
     * neutral one runs the DownloadManager path, including the permission check and the worker
     * thread for redirected links.
     */
    public static void Downloadv2(final Context ctx, final String url, final String title) {

        final String dialoghint = ctx.getResources().getString(R.string.downloady);
        new MaterialDialog.Builder(ctx)
                .content(dialoghint + " " + title + " ؟")
                .positiveText("ADM")
                .neutralText("الاعتيادي")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        downloadWithADM(ctx, url, title);

                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (isStoragePermissionGranted(ctx)) {
                                if(url.contains("redirector.googlevideo.com")) {
                                    Thread t = new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                normalDownload(ctx,title,followRedirects(url));
                                            } catch (IOException | URISyntaxException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };
                                    t.start();
                                }
                                else {
                                    normalDownload(ctx, title, url);
                                }
                            }
                        }
                        else{
                            if(url.contains("redirector.googlevideo.com")) {
                                Thread t = new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            normalDownload(ctx,title,followRedirects(url));
                                        } catch (IOException | URISyntaxException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                t.start();
                            }
                            else {
                                normalDownload(ctx, title, url);
                            }

                        }
                    }
                })
                .show();
    }

    // Downloadv and Downloadv2 call this from a worker thread for redirected links, so its
    // toasts are shown from the main thread.
    public static void normalDownload(final Context ctx,String title,String url){
        // Permission is checked here as well, so a call made without it only triggers the request
        // and downloads nothing.
        if (isStoragePermissionGranted(ctx)) {
            try {
                // Less than 300 MB free only warns; the download is still queued.
                if (AppHelper.getAvailableSpaceInMB() < 300) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ctx,
                                    "مساحة ذاكرة قليلة",
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (Exception e) {
            }
            try {
                createDirIfNotExists();
                String AnimeFileName = title;
                // Keeps only Unicode letters and digits, so "Ep 5: Start!" becomes "Ep5Start" and
                // is saved as Downloads/animeslayer/Ep5Start.mp4; a title with none of these gives
                // ".mp4".
                AnimeFileName = AnimeFileName.replaceAll("[^\\p{L}\\p{N}]+", "");
                DownloadManager mgr = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);

                Uri downloadUri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                // When isdrive is set, the shared cookie goes along as the request's cookie
                // header.
                if(isdrive){
                    request.addRequestHeader("cookie", cookie);
                }
                request.setMimeType("video/*");
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "animeslayer/" + AnimeFileName + ".mp4");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                }
                mgr.enqueue(request);
            } catch (Exception e) {
                // Any failure, such as a URL that is not http or https, which
                // DownloadManager.Request rejects, shows the download-error toast through the main
                // looper.
                e.printStackTrace();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ctx,
                                "حصل خطأ في التحميل",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }
    /**
     * On Android M and later returns whether WRITE_EXTERNAL_STORAGE is granted and, if not,
     * requests it with request code 1 and returns false; ctx must be an Activity there because it
     * is cast for the request. Earlier versions grant it at install, so true is returned.
     */
    public static boolean isStoragePermissionGranted(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ctx.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Permission", "Permission is granted");
                return true;
            } else {

                Log.v("Permission", "Permission is revoked");
                ActivityCompat.requestPermissions((Activity) ctx, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("Permission", "Permission is granted");
            return true;
        }
    }

    /**
     * NameNotFoundException from the lookup means not installed; GET_ACTIVITIES only widens the
     * returned info, which is discarded.
     */
    public static boolean appInstalledOrNot(Context ctx, String packageName) {
        PackageManager pm = ctx.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }

    /**
     * Lists the links from R.array.adm_urls; choosing one opens the chosen item's text as a URL in
     * a viewer app.
     */
    public static void GetNewAdm(final Context ctx){
        new MaterialDialog.Builder(ctx)
                .itemsGravity(GravityEnum.END)
                .title("تحميل تطبيق ADM")
                .content("يرجى تحميل تطبيق ADM من احدى الروابط التالية حصرا لكي يتوافق مع التطبيق :")
                .items(R.array.adm_urls)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(text)));
                        ctx.startActivity(web);

                    }
                })
                .positiveText("حسنا")
                .show();
    }

    /**
     * Starts the named activity with ACTION_VIEW plus the title, url, shared cookie, isBackup and
     * a fixed type. For playback (isd false) the "asplayer" preference wins over "maxplayer" and
     * only one of them is added; for a download, isa goes as "lightPref" instead. isadr and isd go
     * as "isdrive" and "isDownload". Example: isd false with both preferences true adds only
     * asplayer.
     */
    public static void NewSystemOp(final Context ctx,String url,String title,boolean isa,boolean isadr,boolean isd){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("cookie", cookie);
        intent.putExtra("isBackup", isBackup);
        intent.putExtra("type", "animeslayer");

        if(!isd) {
            SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(ctx);
            boolean asplayer = prefs1.getBoolean("asplayer", false);
            boolean maxplayer = prefs1.getBoolean("maxplayer", false);
            if (asplayer) {
                intent.putExtra("asplayer", true);
            } else if (maxplayer) {
                intent.putExtra("maxplayer", true);
            }

        }
        else{
            intent.putExtra("lightPref", isa);


        }

        intent.putExtra("isdrive", isadr);
        intent.putExtra("isDownload", isd);
        intent.setClassName("com.valdeza.animeslayer", "com.app.mo.MainActivity");
        ctx.startActivity(intent);
    }

    /**
     * Offers three players for url. The positive button starts the first player package when
     * installed, on Jelly Bean or later, or opens its store page; the negative button opens the
     * video player app, pro package first, with a cookie header; the neutral button only closes
     * the dialog.
     */
    public static void WatchV2(final Context ctx, final String url, final String title){
        new MaterialDialog.Builder(ctx)
                .content("المشاهدة عن طريق ؟")
                .positiveText("المشغل السريع")
                .negativeText("MX Player")
                .neutralText("الاعتيادي")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                                String packageSlayer = "com.slayerstore.uniplayerlight";
                                if(appInstalledOrNot(ctx,packageSlayer)) {
                                    String AnimeFileName = title;
                                    // Only ASCII letters and digits are kept and "/<name>.mp4" is
                                    // cut from the URL. Example: title "Ep 5: Start" gives
                                    // "Ep5Start", so ".../v/Ep5Start.mp4" becomes ".../v"; a title
                                    // with no ASCII letter or digit gives "/.mp4".
                                    AnimeFileName = AnimeFileName.replaceAll("[^a-zA-Z0-9]+", "");

                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.putExtra("title", title);
                                        intent.putExtra("url", url.replace("/" + AnimeFileName + ".mp4", ""));
                                        intent.putExtra("cookie", cookie);
                                        intent.setPackage(packageSlayer);
                                        intent.setClassName(packageSlayer, "com.app.mo.MainActivity");
                                        ctx.startActivity(intent);
                                }
                                else {
                                    try {
                                        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.slayerstore.uniplayerlight")));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.slayerstore.uniplayerlight")));
                                    }
                                }
                            }
                            else{
                                Toast.makeText(ctx,"جهازك لا يدعم هذا المشغل",Toast.LENGTH_LONG).show();
                            }

                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        final String mxpackageName = "com.mxtech.videoplayer.ad";
                        final String mxproPackageName = "com.mxtech.videoplayer.pro";
                        boolean install_and_available = false;
                        boolean install_and_ProAvailable = false;
                        install_and_available = appInstalledOrNot(ctx, mxpackageName);
                        install_and_ProAvailable = appInstalledOrNot(ctx, mxproPackageName);
                        if (install_and_available || install_and_ProAvailable) {
                            String mxPackage = mxpackageName;
                            // The pro package uses a different activity class, so the package and
                            // the class are swapped together.
                            String mxProActivity = "com.mxtech.videoplayer.ActivityScreen";
                            String mxActivity = "com.mxtech.videoplayer.ad.ActivityScreen";
                            if (install_and_ProAvailable) {
                                mxPackage = mxproPackageName;
                                mxActivity = mxProActivity;
                            }
                            try {

                                String AnimeFileName = title;
                                AnimeFileName = AnimeFileName.replaceAll("[^a-zA-Z0-9]+", "");
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.parse(url.replace("/" + AnimeFileName + ".mp4", "")), "application/x-mpegURL");
                                intent.setPackage(mxPackage);
                                intent.setClassName(mxPackage, mxActivity);
                                intent.putExtra("title", title);
                                // The headers extra holds name and value in one array, here the
                                // cookie header with the shared cookie.
                                intent.putExtra("headers", new String[]{"cookie", cookie});
                                intent.putExtra("secure_uri", true);


                                ctx.startActivity(intent);
                            } catch (Exception e) {
                                // A failed start, for example a missing activity class, is only
                                // logged.
                                e.fillInStackTrace();
                                Log.d("errorMx", String.valueOf(e.getMessage()));

                            }

                        } else {
                            // With neither package installed, the free package's store page opens,
                            // or the web store when no app handles the market scheme.
                            try {
                                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad")));
                            }
                        }

                    }

                })
                .show();
    }

    public static void WatchV(final Context ctx, final String url, final String title){
        new MaterialDialog.Builder(ctx)
                .content("المشاهدة عن طريق ؟")
                .positiveText("As Player")
                .negativeText("MX Player")
                .neutralText("تطبيقات اخرى")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                       openWithAS(ctx,url,title);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        final String mxpackageName = "com.mxtech.videoplayer.ad";
                        final String mxproPackageName = "com.mxtech.videoplayer.pro";
                        boolean install_and_available = false;
                        boolean install_and_ProAvailable = false;
                        install_and_available = appInstalledOrNot(ctx, mxpackageName);
                        install_and_ProAvailable = appInstalledOrNot(ctx, mxproPackageName);
                        if (install_and_available || install_and_ProAvailable) {
                            String mxPackage = mxpackageName;
                            String mxProActivity = "com.mxtech.videoplayer.ActivityScreen";
                            String mxActivity = "com.mxtech.videoplayer.ad.ActivityScreen";
                            if (install_and_ProAvailable) {
                                mxPackage = mxproPackageName;
                                mxActivity = mxProActivity;
                            }
                            try {

                                String AnimeFileName = title;
                                AnimeFileName = AnimeFileName.replaceAll("[^a-zA-Z0-9]+", "");
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.parse(url.replace("/" + AnimeFileName + ".mp4", "")), "application/x-mpegURL");
                                intent.setPackage(mxPackage);
                                intent.setClassName(mxPackage, mxActivity);
                                intent.putExtra("title", title);
                                intent.putExtra("secure_uri", true);
                                ctx.startActivity(intent);
                            } catch (Exception e) {
                                e.fillInStackTrace();
                                Log.d("errorMx", String.valueOf(e.getMessage()));

                            }

                        } else {
                            try {
                                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad")));
                            }
                        }

                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setDataAndType(Uri.parse(url), "video/*");
                        ctx.startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * On Jelly Bean and later starts the second player package with the title and url minus
     * "/<ASCII title>.mp4", or opens its store page when it is not installed; older devices get a
     * not-supported toast. No cookie is passed.
     */
    public static void openWithAS(final Context ctx, String url, final String title){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
            String as_Packname = "com.slayerstore.asuniplayer";
            if(appInstalledOrNot(ctx,as_Packname)) {
                String AnimeFileName = title;
                AnimeFileName = AnimeFileName.replaceAll("[^a-zA-Z0-9]+", "");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra("title", title);
                intent.putExtra("url", url.replace("/" + AnimeFileName + ".mp4", ""));
                intent.setPackage(as_Packname);
                intent.setClassName(as_Packname, "com.slayerstore.asuniplayer.play");
                ctx.startActivity(intent);
            }
            else {
                try {
                    ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.slayerstore.asuniplayer")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.slayerstore.asuniplayer")));
                }
            }
        }
        else{
            Toast.makeText(ctx,"جهازك لا يدعم هذا المشغل",Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Example: SDK 23 with release "6.0" gives "Android SDK: 23 (6.0)".
     */
    public static String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        return "Android SDK: " + sdkVersion + " (" + release +")";
    }
    /**
     * Leaves out the maker when the model already starts with it, compared case-sensitively.
     * Example: maker "acme" with model "X1" gives "Acme X1", and model "acme X1" also gives "Acme
     * X1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeFirst(model);
        } else {
            return capitalizeFirst(manufacturer) + " " + model;
        }
    }
    /**
     * Upper-cases only the first character and keeps the rest; null or "" gives "".
     */
    private static String capitalizeFirst(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
    /**
     * Returns the text between the first textFrom and the next textTo after it. Example:
     * "a<b>1</b>" with "<b>" and "</b>" gives "1". A missing textFrom makes indexOf return -1, so
     * the cut starts at textFrom.length() - 1; a missing textTo makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public static String  getBetweenStrings(String text,String textFrom,String textTo ) {
        String result = "";

        // Cut the text up to and including textFrom
        text = text.substring(text.indexOf(textFrom) + textFrom.length(), text.length());
        result = text.substring(0, text.indexOf(textTo));

        return result;
    }

    /**
     * Schedules a repeating RTC_WAKEUP alarm that fires a broadcast for fav_Service right away and
     * then every 300,000 ms, which is five minutes. The "firstTAlerm" flag is written first, so
     * every later call does nothing.
     */
    public static void run_Notification(Context ctx){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (!prefs.getBoolean("firstTAlerm", false)) {
            // mark first time has runned.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("firstTAlerm",true);
            editor.apply();
            AlarmManager manager = (AlarmManager) ctx.getSystemService(ctx.ALARM_SERVICE);
            int interval = 300000;

            Intent alarmIntent = new Intent(ctx, fav_Service.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, alarmIntent, 0);
            manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pendingIntent);

        }

    }
    /**
     * Shows the needs-internet message in a dialog that back and outside taps cannot dismiss; its
     * one button, labelled with the platform cancel text, only closes it.
     */
    public static void show_net_need(Context ctx){
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(ctx.getResources().getString(R.string.icr))
                .setCancelable(false)
                .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder.create().show();

    }

    /**
     * Returns every repeat occurrence after the first, using a HashSet whose add records an
     * element already present. Example: [a, b, a, a] gives [a, a]; an empty input gives an empty
     * list. Equality follows the elements' equals and hashCode.
     */
    public static <T> List getDuplicate(Collection<T> list) {

        final List<T> duplicatedObjects = new ArrayList<T>();
        // The no-argument constructor adds nothing, so only the loop below passes through the
        // overridden add.
        Set<T> set = new HashSet<T>() {
            @Override
            public boolean add(T e) {
                if (contains(e)) {
                    duplicatedObjects.add(e);
                }
                return super.add(e);
            }
        };
        for (T t : list) {
            set.add(t);
        }
        return duplicatedObjects;
    }

    /**
     * Builds the full duplicate list just to test it for emptiness.
     */
    public static <T> boolean hasDuplicate(Collection<T> list) {
        if (getDuplicate(list).isEmpty())
            return false;
        return true;
    }

    /**
     * Empties and refills the same list, so the caller's list is changed in place and also
     * returned; order afterwards follows HashSet iteration, and which objects count as equal
     * depends on RecommendM's equals and hashCode.
     */
    public static List<RecommendM> removeDuplicate(List<RecommendM> list) {

        // create a temporary set of no duplicates
        Set<RecommendM> set = new HashSet<RecommendM>();
        set.addAll(list);
        list.clear();
        list.addAll(set);

        return list;
    }

    /**
     * Stores the messaging token under "fcm_regid", which getTokenFromPrefs reads back.
     */
    public void saveTokenToPrefs(String refreshedToken) {
        SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editortoken = prefs.edit();
        editortoken.putString("fcm_regid", refreshedToken);
        editortoken.apply();
    }

    public String getTokenFromPrefs() {
        String regId = "";
        SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(appContext);
        // Java evaluates the default argument first, so FirebaseInstanceId.getToken() runs on
        // every read even when a token is stored; the stored value wins when present.
        regId = prefs.getString("fcm_regid", FirebaseInstanceId.getInstance().getToken());

        return regId;
    }

    /**
     * Reads "fbisRegisteredNew", false until setfbisRegistered writes true; setNotfbisRegistered
     * writes false again.
     */
    public boolean fbisRegistered() {
        boolean isRegistered = false;
        SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(appContext);
        isRegistered = prefs.getBoolean("fbisRegisteredNew",false);
        return isRegistered;
    }
    /**
     * Static, yet it depends on appContext having been set by the Context constructor.
     */
    public static void setfbisRegistered() {
        SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("fbisRegisteredNew", true);
        editor.apply();
    }
    public void setNotfbisRegistered() {
        SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("fbisRegisteredNew", false);
        editor.apply();
    }

    /**
     * Tries four sources in order and moves on only while the value is still null or empty: the
     * telephony device id, the ANDROID_ID secure setting, the "bluetooth_address" setting, then
     * the wlan0 MAC. Each failure, such as a missing phone-state permission, is swallowed. The
     * last step assigns getWifiMacAddress's non-null result, so this never returns null but may
     * return "".
     */
    public static String getDeviceIMEI() {
        String deviceUniqueIdentifier = null;
        TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tm) {
            try {
                deviceUniqueIdentifier = tm.getDeviceId();
            }catch (Exception e){}
        }
        if (null == deviceUniqueIdentifier || 0 == deviceUniqueIdentifier.length()) {
            try {
                deviceUniqueIdentifier = Settings.Secure.getString(appContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }catch (Exception e){}
        }
        if (null == deviceUniqueIdentifier || 0 == deviceUniqueIdentifier.length()) {
            try {
                deviceUniqueIdentifier = Settings.Secure.getString(appContext.getContentResolver(),
                        "bluetooth_address");
            }catch (Exception e){}
        }
        if (null == deviceUniqueIdentifier || 0 == deviceUniqueIdentifier.length()) {
            try {
                deviceUniqueIdentifier = getWifiMacAddress();
            }catch (Exception e){}
        }
        return deviceUniqueIdentifier;
    }

    /**
     * Collects every match of the http, https, ftp or file pattern in order. The last character
     * may not be ., ,, ;, :, !, ? or similar, so a URL followed by a full stop is returned without
     * the stop.
     */
    public static ArrayList<String> extractUrlsFromString(String content) {
        ArrayList<String> result = new ArrayList<>();
        String urlPattern = "(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";

        Pattern p = Pattern.compile(urlPattern);
        Matcher m = p.matcher(content);
        while (m.find()) {
            result.add(m.group());
        }
        return result;
    }

    /**
     * Formats the hardware address of the interface named wlan0, matched case-insensitively, as
     * colon-separated upper-case hex. Formatter prints a negative byte as its unsigned value, so
     * bytes 0x0A and -1 give "0A:FF". Returns "" when the interface is absent, has no address, or
     * listing fails.
     */
    public static String getWifiMacAddress() {
        try {
            String interfaceName = "wlan0";
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                byte[] mac = intf.getHardwareAddress();
                if (mac==null) return "";
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                // Removes the colon left after the last byte.
                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
                return buf.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } // for now eat exceptions
        return "";
    }


    /**
     * Receives getNotfectionCount results; only this constructor sets it.
     */
    private notificationinterface notificationCallback;
    public AppHelper(notificationinterface eventCallback) {
        this.notificationCallback = eventCallback;
    }

    /**
     * Posts the form fields tag=getnotfectionCount and the stored email, then passes the "counts"
     * integer to notificationCallback.onResponseCont. A network error calls onFailure, while an
     * unparsable reply is swallowed and no callback fires. A new RequestQueue is built from
     * appContext on each call, with App::url as the HurlStack URL rewriter.
     */
    public void getNotfectionCount() {
        StringRequest request = new StringRequest(
                Request.Method.POST, "http://203.0.113.7/LoginApi/Commentv2/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    private void handleResponse(String response) {
                        Log.d("MyFirebaseIIDService", response);
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            int count = mainObject.getInt("counts");
                            notificationCallback.onResponseCont(count);

                        } catch (Exception e) {
                            e.fillInStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notificationCallback.onFailure();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "getnotfectionCount");
                params.put("email", AppHelper.getUserEmail());
                return params;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(appContext, new HurlStack(App::url));
        queue.add(request);
    }

    /**
     * Posts tag notfSeen with the stored email, id and SeenAll; the reply's "msg" is only logged
     * and errors are ignored, so the caller gets no result. It needs appContext set, like
     * getNotfectionCount.
     */
    public static  void NotfectionSeen(String id,String SeenAll) {
        StringRequest request = new StringRequest(
                Request.Method.POST, "http://203.0.113.7/LoginApi/Commentv2/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    private void handleResponse(String response) {
                        Log.d("MyFirebaseIIDService", response);
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            String message = mainObject.getString("msg");
                            Log.d("msg", message);
                        } catch (Exception e) {
                            e.fillInStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "notfSeen");
                params.put("email", AppHelper.getUserEmail());
                params.put("id", id);
                params.put("SeenAll", SeenAll);
                return params;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(appContext, new HurlStack(App::url));
        queue.add(request);
    }


    /**
     * Posts a report with tag "report", the title, the anime id, type as decimal text and the link
     * through the app-wide request queue; the reply and any error are ignored.
     */
    public static void reportEps(final Context ctx,final String title,final String id,final String link,final int type){
        StringRequest request = new StringRequest(
                Request.Method.POST, "https://site.example/api/lreport.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    private void handleResponse(String response) {
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "report");
                params.put("title",title );
                params.put("animeid",id );
                params.put("type", String.valueOf(type));
                params.put("link", link);
                return params;
            }
        };
        // A 30,000 ms timeout with zero retries gives a slow server exactly one attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getInstance().addToRequestQueue(request);
    }

}

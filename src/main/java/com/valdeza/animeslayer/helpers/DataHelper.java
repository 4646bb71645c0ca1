package com.valdeza.animeslayer.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.activites.Update;
import com.valdeza.animeslayer.app.App;
import com.valdeza.animeslayer.data.RealmController;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataHelper {

    Realm favRealm,watchRealm,wishRealm;
    Context context;
    String jsonText;
    String migrationJson;


    public DataHelper(String jsonText,Context context) {
        this.jsonText=jsonText;
        this.context=context;
    }

    /**
     * Shows the shared dialog first; it is hidden only in onErrorResponse, on a body that is not a
     * JSON array, or in MigrationTask.showResult, so any new exit path must call AppHelper.hideDialog()
     * itself.
     */
    public void doChange(final Context context) {


        AppHelper.showDialog(context);
        this.context=context;
        Toast.makeText(context,"جاري تحويل البيانات...",Toast.LENGTH_LONG).show();

        String url="";

        if (AppHelper.Server2(context)){
            url="https://backup-server.example/app/NewGet.php";
        }else {
            url="https://main-server.example/Data/newSystem/NewGet.php";
        }

        // The response body is kept in migrationJson and parsed later as a JSON array of records,
        // each passed to restoreRecord.
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url + "?fu=10"  , new Response.Listener() {

            @Override

            public void onResponse(Object response) {

                processResponse((String) response);

            }
            public void processResponse(String response) {

                // Realm ids 10, 11 and 12 hold favourites, wish and watched lists. All three are
                // cleared before the import; a body that is not a JSON array is reported first
                // and leaves them as they are.
                try {
                    new JSONArray(response);
                } catch (JSONException e) {
                    AppHelper.hideDialog();
                    Toast.makeText(context,context.getResources().getString(R.string.Error),Toast.LENGTH_LONG).show();
                    return;
                }
                favRealm = new RealmController().getRealm(context, 10);
                watchRealm = new RealmController().getRealm(context, 11);
                wishRealm = new RealmController().getRealm(context, 12);
                new RealmController().Clear_Animelist(favRealm);
                new RealmController().Clear_Animelist(watchRealm);
                new RealmController().Clear_Animelist(wishRealm);
                try {
                    // Parses jsonText, the constructor argument, not the server response. A
                    // missing "an" array throws, and the exception is caught, so the import still
                    // runs.
                    JSONObject json = new JSONObject(jsonText);
                    JSONArray jsonArray = json.getJSONArray("an");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        markAsExisting(jsonArray.getString(i));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }



                // Must be set before the task starts, because migrate() reads this field on the
                // background thread.
                migrationJson=response;
                new MigrationTask().execute(new String[0]);



            }


        },

                new Response.ErrorListener() {

                    @Override

                    public void onErrorResponse(VolleyError error) {
                        AppHelper.hideDialog();
                        Toast.makeText(context,context.getResources().getString(R.string.Error),Toast.LENGTH_LONG).show();

                    }

                });
        App.getInstance().addToRequestQueue(stringRequest);

    }


    // Counts launches when the encoded package name does not match; past 20 the update screen is forced
    public static void checkUpdateCounter( Activity activity) {
        try {
            String encodedString = Base64.encodeToString("com.lorroren.animeslayer".getBytes("UTF-8"), Base64.DEFAULT);
            if (!encodedString.contains("Y29tLmFwcF9tby5hbmltZXNsYXllcg==")) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                int currentCount = sharedPreferences.getInt("counterUpdate2", 1);
                if (currentCount > 20) {
                    Intent intent = new Intent(activity, Update.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("type",1);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    currentCount = currentCount + 1;
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                    editor.putInt("counterUpdate2", currentCount);
                    editor.apply();

                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves record into every list whose entry in jsonText has the same "Title". A title repeated in
     * one array is saved once per match. A record with no "Title" throws, which ends this call
     * only.
     */
    public void restoreRecord(JSONObject record){

        favRealm = new RealmController().getRealm(context, 10);
        watchRealm = new RealmController().getRealm(context, 11);
        wishRealm = new RealmController().getRealm(context, 12);
        try {
            JSONObject rootJson=new JSONObject(jsonText);

            // All three arrays must exist. If any is missing, the JSONException skips every save
            // for this record.
            JSONArray favArray= rootJson.getJSONArray("fav");
            // "wi" entries go into watchRealm (store 11, the wish list) and "wch" entries (next
            // line) into wishRealm (store 12, the watched list), as RequestHelper.getData writes them; only
            // the field names are crossed.
            JSONArray wiArray= rootJson.getJSONArray("wi");
            JSONArray wchArray= rootJson.getJSONArray("wch");

            for (int i = 0; i < favArray.length(); i++) {
                JSONObject favEntry = favArray.getJSONObject(i);
                if (favEntry.getString("Title").equals(record.getString("Title"))){
                    Log.d("objfav",favEntry.toString());
                    new RealmController().Save_to(AppHelper.getAnimelist_FromObject(record), favRealm);

                }


            }
            for (int i = 0; i < wiArray.length(); i++) {
                JSONObject wiEntry = wiArray.getJSONObject(i);
                if (wiEntry.getString("Title").equals(record.getString("Title"))){
                    Log.d("objwch",wiEntry.toString());
                    new RealmController().Save_to(AppHelper.getAnimelist_FromObject(record), watchRealm);

                }


            }
            for (int i = 0; i < wchArray.length(); i++) {
                JSONObject wchEntry = wchArray.getJSONObject(i);
                if (wchEntry.getString("Title").equals(record.getString("Title"))){
                    Log.d("objwi",wchEntry.toString());
                    new RealmController().Save_to(AppHelper.getAnimelist_FromObject(record), wishRealm);

                }


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes "<title>.an" = "exist" in AnimeSAShardPref whether or not the key is already set.
     * Both branches leave the same value.
     */
    void markAsExisting(String title){
        SharedPreferences animePrefs = context.getSharedPreferences("AnimeSAShardPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = context.getSharedPreferences("AnimeSAShardPref", Context.MODE_PRIVATE).edit();
        if (animePrefs.getString(title + ".an", null) == null) {
            editor.putString(title + ".an", "exist");
            editor.apply();
        } else {
            editor.remove(title + ".an").apply();
            editor.putString(title + ".an", "exist");
            editor.apply();
        }
    }

    /**
     * Runs restoreRecord for every record off the main thread, then reports on the main thread. The
     * body is known to be a JSON array; errors in its records are swallowed, so "Executed" and the
     * success toast appear even when a record was not imported.
     */
    class MigrationTask extends AsyncTask{
        private MigrationTask() {}

        @Override
        protected Object doInBackground(Object[] params) {


            return migrate((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        protected String migrate(String... params){
            JSONArray array;
            try {
                array = new JSONArray(migrationJson);
                for(int i=0; i<array.length();i++){
                    JSONObject record = array.getJSONObject(i);
                    restoreRecord(record);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return "Executed";
        }
        protected void showResult(String result){
            AppHelper.hideDialog();
            Toast.makeText(context,"تم التحويل بنجاح",Toast.LENGTH_LONG).show();

            new MaterialDialog.Builder(context)
                    .content( " اقرأ التعليمات حول كيفية حفظ البيانات")
                    .positiveText(context.getResources().getString(R.string.ok))
                    .show();


        }
    }


}

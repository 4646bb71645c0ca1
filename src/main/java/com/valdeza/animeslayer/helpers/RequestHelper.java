/*
 * Client-side account and app-status logic. It posts form requests to one login endpoint for
 * sign-in, social sign-in with username choice, registration, password reset, profile lookup and
 * ban checks, and it sends GET requests for maintenance, version and notice checks. Every request
 * goes through the shared Volley queue from App, and each POST response is parsed as JSON whose
 * success key, and sometimes its error key, picks the outcome: start a screen, show a dialog, or
 * show a toast. A static loading dialog is shown before several POSTs and hidden in their
 * callbacks, and a static MaterialDialog ties try_Task, check_user and store_Task together; they
 * run in that order when the server asks for a username. Ban state is kept as removed preference
 * keys plus a marker directory on external storage, and getData serialises local list ids from
 * three Realm stores and from shared-preference keys.
 */
package com.valdeza.animeslayer.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.activites.MainActivity;
import com.valdeza.animeslayer.activites.Update;
import com.valdeza.animeslayer.activites.maintenance;
import com.valdeza.animeslayer.activites.profile;
import com.valdeza.animeslayer.app.App;
import com.valdeza.animeslayer.app.AppConst;
import com.valdeza.animeslayer.data.Animelist;
import com.valdeza.animeslayer.data.RealmController;
import com.valdeza.animeslayer.data.RecommendM;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper {
    /**
     * Name of the JSON field that every POST response branches on; it is package-private and not
     * final, so other code in the package can read it or reassign it.
     */
    static String SUCCESS_KEY = "success";
    private static String ERROR_KEY = "error";
    /**
     * Username prompt built by try_Task. check_user later finds its EditText and dismisses it, so
     * this field must still point to that prompt when check_user's callbacks run.
     */
    static MaterialDialog materialDialog;
    public static int recommendationPlace;
    public static List<RecommendM> RecommendMItems;
    /**
     * Holds only the most recently shown loading dialog; hideDialog can close nothing older than
     * that.
     */
    static Dialog loadingDialog;
    /**
     * Replaces loadingDialog without dismissing any dialog it held before. Each call should
     * therefore be followed by hideDialog before the next showDialog, or the earlier dialog can no
     * longer be closed through this class.
     */
    public static void showDialog(Context context) {
        loadingDialog = new Dialog(context);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Android requires window features to be requested before setContentView, so these two
        // calls cannot be swapped.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.loading);
        // Back presses cannot close it, so every callback path that ends a request has to call
        // hideDialog itself.
        loadingDialog.setCancelable(false);
        loadingDialog.show();


    }
    /**
     * Clearing the field makes a second call do nothing, which lets both a response branch and its
     * catch block call this without harm.
     */
    public static void hideDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
    /**
     * First step of social sign-in. Only tag, id and email are posted; password and image are
     * carried along for check_user and store_Task. A success value of 2 means the server wants a
     * username, and any other value is read as an existing account with a user object.
     */
    public static void try_Task(final Context context, final String tag, final String id, final String email, final String password, final String image) {
        Log.d("try_Task", "try_Task");
        showDialog(context);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://203.0.113.10/LoginApi/indexNew.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            // Hiding first means every branch below, including the catch, starts with the loading
            // dialog gone; the later hideDialog in the blocked branch then does nothing.
            RequestHelper.hideDialog();
                JSONObject jObj ;
                try {
                    jObj = new JSONObject(response);
                    // getString throws JSONException when the key is missing, so such a response
                    // goes to the catch and shows the generic error toast.
                    if (jObj.getString(SUCCESS_KEY) != null) {
                        if (jObj.getInt(SUCCESS_KEY) == 2) {
                           // autoDismiss(false) keeps the prompt open after the positive button is
                           // pressed, so a taken name can be corrected in place; check_user
                           // dismisses the prompt itself once the name is accepted.
                           materialDialog= new MaterialDialog.Builder(context)
                                    .autoDismiss(false)
                                    .title("اسم المستخدم")
                                    .customView(R.layout.login_add_name,false )
                                    .positiveText("حفظ")
                                    .negativeText("لا")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            EditText username = (EditText) materialDialog.findViewById(R.id.usernameaedit);
                                          // The typed name is sent together with every original
                                          // sign-in value so check_user can pass them on unchanged
                                          // to store_Task.
                                          check_user(context,username.getText().toString(),tag,id,email,password,image);
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                         materialDialog.dismiss();
                                        }
                                    })
                            .show()
                            ;

                        } else {
                            Log.d("response",response);
                            JSONObject user = jObj.getJSONObject("user");
                            // blocked arrives as a string; "1" parses to 1 and blocks, any other
                            // number lets sign-in proceed, and a non-numeric value throws into the
                            // catch.
                            int blocked = Integer.parseInt(user.getString("blocked"));
                            if (blocked != 1) {
                                Log.d("username", user.getString("uname"));
                                Log.d("email", user.getString("email"));
                                Log.d("proimg", user.getString("img"));

                                AppHelper.login(context, user.getString("email"), user.getString("uname"), user.getString("img"), tag);

                                Intent intent = new Intent(context, MainActivity.class);
                                // If MainActivity is already in the task, CLEAR_TOP closes the
                                // activities above it and brings it forward instead of stacking
                                // another copy.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            } else {
                                // The cast comes before BanUser, so context must be an Activity;
                                // otherwise a ClassCastException reaches the catch and the ban is
                                // never recorded.
                                Activity ac = (Activity) context;
                                BanUser(context);
                                hideDialog();
                                Toast.makeText(context.getApplicationContext(),
                                        context.getResources().getString(R.string.blockedacc), Toast.LENGTH_LONG).show();
                                ac.finish();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context.getApplicationContext(),
                            context.getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                Toast.makeText(context.getApplicationContext(),
                        context.getResources().getString(R.string.erroron), Toast.LENGTH_LONG).show();
            }
        }) {

            // Called by Volley when it builds the form body. The values come from the method
            // arguments captured as finals.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", tag);
                params.put("id", id);
                params.put("email", email);
                return params;
            }

        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queueing returns at once; all further work, including hiding the loading dialog, happens
        // in the listeners above.
        App.getInstance().addToRequestQueue(strReq);
    }
    /**
     * Asks the server whether the chosen name is free by posting only the check_user tag and the
     * name. The loading dialog shown here stays up through store_Task on the success path.
     */
    public static void check_user(final Context context,final String username,final String tag,final String id,final String email,final String password,final String image){
            showDialog(context);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://203.0.113.10/LoginApi/indexNew.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                JSONObject jObj;
                try {
                    jObj = new JSONObject(response);
                    if (jObj.getString(SUCCESS_KEY) != null) {
                        // A success value of 1 means the name is free; any other value, such as 0,
                        // is treated as taken.
                        if (jObj.getInt(SUCCESS_KEY) == 1) {
                            materialDialog.dismiss();
                            // String.replace swaps every occurrence, so a tag such as "try_x"
                            // becomes "store_x" and tells the server to create the account.
                            String newtag=tag.replace("try","store");
                            // The loading dialog from this method is still showing here;
                            // store_Task hides it in its own callbacks.
                            store_Task(context,newtag,id,email,username,password,image);

                        } else {
                            // Only the loading dialog is hidden. The prompt stays open with an
                            // error on its field, so the user can enter another name and submit
                            // again, which calls this method once more.
                            hideDialog();
                            EditText username = (EditText) materialDialog.findViewById(R.id.usernameaedit);
                            username.setError("الاسم مستخدم");

                        }

                    }

                } catch (Exception e) {
                    // After a parse failure both dialogs close without a message, so the user has
                    // to start sign-in again.
                    materialDialog.dismiss();
                    hideDialog();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                materialDialog.dismiss();
                hideDialog();
                Toast.makeText(context.getApplicationContext(),
                        context.getResources().getString(R.string.erroron), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "check_user");
                params.put("uname" , username);
                return params;
            }

        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getInstance().addToRequestQueue(strReq);
    }
    /**
     * Final step of social sign-in: it creates the account from the values gathered by try_Task
     * and check_user. It shows no loading dialog of its own and closes the one check_user left
     * open.
     */
    public static void store_Task(final Context context, final String tag, final String id, final String email, final String username, final String password, final String image){
        Log.d("store_Task","store_Task");
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://203.0.113.10/LoginApi/indexNew.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                JSONObject jObj;
                try {
                    jObj = new JSONObject(response);
                    if (jObj.getString(SUCCESS_KEY) != null) {
                        if (jObj.getInt(SUCCESS_KEY) == 1) {
                            // On success the session is saved from the local arguments, not from
                            // fields in the response.
                            AppHelper.login(context,email, username, image, tag);

                            Intent intent = new Intent(context, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        }else{
                           Toast.makeText(context.getApplicationContext(),
                                    context.getResources().getString(R.string.erroron), Toast.LENGTH_LONG).show();
                        }

                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    Toast.makeText(context.getApplicationContext(),
                            context.getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
               Log.d("VolleyError",String.valueOf(error.getMessage()));
                hideDialog();
               Toast.makeText(context.getApplicationContext(),
                        context.getResources().getString(R.string.erroron), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", tag);
                params.put("id", id);
                params.put("email", email);
                params.put("uname", username);
                params.put("password", password);
                params.put("img", "https://www.google.com");
                return params;
            }
        };
        // The 30-second timeout with zero retries means each POST is sent only once; with no
        // retries the backoff multiplier never takes effect. Every POST in this class except
        // Report_comment uses these same values.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getInstance().addToRequestQueue(strReq);

    }
    /**
     * Prompts for an email address and starts the reset request from the input callback.
     */
    public static void forgotpassword(final Context context) {

        new MaterialDialog.Builder(context)
                .title(context.getResources().getString(R.string.ForgetPassword))
                .content(context.getResources().getString(R.string.emailis))
                .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .input(null, null, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (input.length() > 4) {
                            forgotpasswordTask(context, input.toString());
                        }

                    }
                }).show();

    }

    /**
     * Posts tag "forpass" with the address under the key "forgotpassword", then reports the
     * outcome in a dialog or a toast.
     */
    public static void forgotpasswordTask(final Context context, final String email) {

        showDialog(context);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://203.0.113.10/LoginApi/indexNew.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                hideDialog();
                JSONObject jObj;
                try {

                    jObj = new JSONObject(response);
                    if (jObj.getString(SUCCESS_KEY) != null) {
                        int success = jObj.getInt(SUCCESS_KEY);
                        // The response must contain both keys. If error is absent, getInt throws
                        // and the catch shows the generic error toast even when success is 1.
                        int error = jObj.getInt(ERROR_KEY);

                        // success is checked before error, so a response with success 1 shows the
                        // confirmation dialog whatever error holds. Otherwise error 2 selects the
                        // unknown-email toast.
                        if (success == 1) {
                            new MaterialDialog.Builder(context)
                                    .content("ستصلك رسالة بكلمة المرور الجديدة. أذا لم تجد الرسالة في البريد الوارد فقم بالبحث في الرسائل غير المرغوب فيها او صندوق الاسبام")
                                    .positiveText(context.getResources().getString(R.string.ok))
                                    .show();
                        } else if (error == 2) {
                            Toast.makeText(context.getApplicationContext(),
                                    context.getResources().getString(R.string.noemailind), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context.getApplicationContext(),
                                    context.getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();

                        }

                    }

                } catch (Exception e) {
                    // The dialog was already hidden at the start of onResponse, so this call does
                    // nothing.
                    hideDialog();
                    e.printStackTrace();
                    Toast.makeText(context.getApplicationContext(),
                            context.getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                Toast.makeText(context.getApplicationContext(),
                        context.getResources().getString(R.string.erroron), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "forpass");
                params.put("forgotpassword", email);
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getInstance().addToRequestQueue(strReq);

    }

    /**
     * Email and password sign-in. A user is logged in only when success is 1, active is 1 and
     * blocked is not 1, checked in that order.
     */
    public static void LoginTask(final Context context, final String email, final String password) {


        showDialog(context);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://203.0.113.10/LoginApi/indexNew.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {


                    hideDialog();
                    JSONObject jObj;
                    jObj = new JSONObject(response);
                    Log.d("json", jObj.toString());

                    if (jObj.getString(SUCCESS_KEY) != null) {
                        // Parsing the string form accepts success given either as the number 1 or
                        // as the string "1".
                        if (Integer.parseInt(jObj.getString(SUCCESS_KEY)) == 1) {

                            JSONObject user = jObj.getJSONObject("user");
                            String blocked= user.getString("blocked");
                            // Activation is tested before the ban flag, so an account that is both
                            // inactive and blocked gets the not-activated toast and no ban is
                            // recorded.
                            int active =Integer.parseInt(user.getString("active"));
                            if(active==1) {
                                if (Integer.parseInt(blocked) != 1) {

                                    Log.d("username", user.getString("uname"));
                                    Log.d("email", user.getString("email"));
                                    Log.d("proimg", user.getString("img"));

                                    // An empty tag is passed here, while try_Task and store_Task
                                    // pass their own tag.
                                    AppHelper.login(context, user.getString("email"), user.getString("uname"), user.getString("img"), "");

                                    Intent intent = new Intent(context, MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(intent);
                                } else {
                                    // Same Activity requirement as in try_Task: if context is not
                                    // an Activity, the catch runs before BanUser.
                                    Activity ac = (Activity) context;
                                    BanUser(context);
                                    hideDialog();
                                    Toast.makeText(context.getApplicationContext(),
                                            context.getResources().getString(R.string.blockedacc), Toast.LENGTH_LONG).show();
                                    ac.finish();
                                }
                            }else{
                                Toast.makeText(
                                        context.getApplicationContext(),
                                        "الحساب غير مفعل", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Any success value other than 1 is treated as bad credentials.
                            Toast.makeText(
                                    context.getApplicationContext(),
                                    context.getResources().getString(R.string.iuserorpass), Toast.LENGTH_LONG).show();


                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    hideDialog();
                    Toast.makeText(context.getApplicationContext(),
                            context.getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                Toast.makeText(context.getApplicationContext(),
                        context.getResources().getString(R.string.erroron), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "login");
                params.put("email", email);
                params.put("password", password);
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getInstance().addToRequestQueue(strReq);

    }
    /**
     * Registers an account by posting email, username and password. Success only shows a dialog
     * about the activation email and does not log the user in.
     */
    public static void TaskRegister(final Context context, final String email, final String password, final String username) {


        showDialog(context);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://203.0.113.10/LoginApi/indexNew.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Hidden before parsing, which is why the catch below has no hideDialog.
                hideDialog();
                JSONObject jObj;
                try {
                    jObj = new JSONObject(response);
                    if (jObj.getString(SUCCESS_KEY) != null) {
                        int success = jObj.getInt(SUCCESS_KEY);
                        int error = jObj.getInt(ERROR_KEY);

                        if (success == 1) {


                            new MaterialDialog.Builder(context)
                                    .content("تم ارسال رسالة التفعيل على بريدك الالكتروني , قد تجد الرسالة في صندوق الاسبام او الغير مرغوبة او الغير مهمة.")
                                    .positiveText(context.getResources().getString(R.string.ok))

                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            Intent intent = new Intent(context, MainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            context.startActivity(intent);
                                        }
                                    })
                                    .show();

                        } else if (error == 5) {
                            Toast.makeText(context.getApplicationContext(),
                                    context.getResources().getString(R.string.usernameexist), Toast.LENGTH_LONG).show();
                        } else if (error == 6) {
                            Toast.makeText(context.getApplicationContext(),
                                    context.getResources().getString(R.string.emailexist), Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(context.getApplicationContext(),
                                context.getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context.getApplicationContext(),
                            context.getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();

                Toast.makeText(context.getApplicationContext(),
                        context.getResources().getString(R.string.erroron), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "register");
                params.put("email", email);
                params.put("uname", username);
                params.put("password", password);
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getInstance().addToRequestQueue(strReq);

    }
    /**
     * Builds a JSON string of ids from three local Realm stores and, when itype is not 0, from the
     * ".an" preference keys. Example shape: {"fav":[…],"an":[…],"wch":[…],"wi":[…]}; with itype 0
     * the "an" array is left out.
     */
    public static String getData(Context context, int itype) {


        JSONObject jo = new JSONObject();
        JSONArray favarray;
        JSONArray Wiarray;
        JSONArray Wcharray;

        // Codes 10, 11 and 12 select the stores whose ids go under "fav", "wi" and "wch"
        // respectively.
        Realm realm = new RealmController().getRealm(context, 10);
        final Realm Wi_realm = new RealmController().getRealm(context, 11);
        final Realm Wch_realm = new RealmController().getRealm(context, 12);

        final RealmResults<Animelist> Animelist_Realm = new RealmController().getAnimelist(realm, context);
        final RealmResults<Animelist> Animelist_Wi = new RealmController().getAnimelist(Wi_realm, context);
        final RealmResults<Animelist> Animelist_Wch = new RealmController().getAnimelist(Wch_realm, context);

        favarray = new JSONArray();
        // Only each entry's id is kept, in the order the results return, so an empty store gives
        // an empty array rather than a missing key.
        for (Animelist l : Animelist_Realm) {

            favarray.put(
                    l.getId());

        }
        Wiarray = new JSONArray();
        for (Animelist l : Animelist_Wi) {

            Wiarray.put(
                    l.getId());

        }
        Wcharray = new JSONArray();
        for (Animelist l : Animelist_Wch) {

            Wcharray.put(
                    l.getId());

        }

        try {
            jo.put("fav", favarray);
            if (itype != 0) {
                jo.put("an", getAnimeIds(context));
            }
            jo.put("wch", Wcharray);
            jo.put("wi", Wiarray);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return jo.toString();
    }

    /**
     * Collects ids saved by addan by scanning every entry in the "AnimeSAShardPref" file for keys
     * ending in ".an".
     */
    static JSONArray getAnimeIds(Context context) {

        JSONArray ids = new JSONArray();
        SharedPreferences shared = context.getSharedPreferences(
                "AnimeSAShardPref", context.MODE_PRIVATE);
        Map<String, ?> allEntries = shared.getAll();

        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            if (entry.getKey().endsWith(".an")) {
                // replace strips every ".an" in the key, not only the suffix: "42.an" gives "42",
                // and "a.anb.an" gives "ab".
                ids.put(entry.getKey().replace(".an", ""));
            }

        }

        return ids;

    }
    /**
     * Parses and re-formats with the same pattern, which normalises the text: a single-digit month
     * or day comes back zero-padded. On a ParseException the input is returned unchanged.
     */
    public static String changeagaine_date(String indate) {


        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;

        try {
            // SimpleDateFormat is lenient by default, so an out-of-range month such as 13 rolls
            // into the next year instead of failing.
            date = format.parse(indate);
        } catch (ParseException e) {

            e.printStackTrace();
            return indate;
        }
        SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
        String newDate = newFormat.format(date);
        return newDate;

    }
    /**
     * Marks an id by storing the value "exist" under the key id + ".an"; getAnimeIds reads these
     * keys back.
     */
    public static void addan(String id, Context context) {

        SharedPreferences shared = context.getSharedPreferences(
                "AnimeSAShardPref", context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = context.getSharedPreferences(
                "AnimeSAShardPref", context.MODE_PRIVATE).edit();

        // Both branches leave the key mapped to "exist", so calling this again for the same id
        // changes nothing that getAnimeIds sees.
        if (shared.getString(id + ".an", null) == null) {

            editor.putString(id + ".an",
                    "exist");
            editor.apply();

        } else {
            editor.remove(id + ".an").apply();
            editor.putString(id + ".an",
                    "exist");
            editor.apply();

        }

    }

    /**
     * Posts the stored email and the device ANDROID_ID with tag "checkingAndroid", then opens the
     * profile screen with the returned user fields as extras. It uses AppHelper's loading dialog
     * rather than this class's.
     */
    public static void toProfile(final Context context) {
        Log.d("goToprofile","goToprofile");
        AppHelper.showDialog(context);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://203.0.113.10/LoginApi/indexNew.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                AppHelper.hideDialog();
                JSONObject jObj;
                try {
                    jObj = new JSONObject(response);
                    if (jObj.getString(SUCCESS_KEY) != null) {
                        if (Integer.parseInt(jObj.getString(SUCCESS_KEY)) == 1) {


                            JSONObject user = jObj.getJSONObject("user");
                            Intent intent = new Intent(context, profile.class);
                            intent.putExtra("email", user.getString("email"));
                            intent.putExtra("uname", user.getString("uname"));
                            intent.putExtra("account", user.getString("account"));
                            // getInt throws when these fields cannot be read as integers, and the
                            // catch then only logs the error.
                            intent.putExtra("user_data1", user.getInt("user_data1"));
                            intent.putExtra("user_data2", user.getInt("user_data2"));
                            // Keeps the text before the first space, so a value shaped like
                            // "yyyy-MM-dd HH:mm:ss" becomes just its "yyyy-MM-dd" part.
                            String date = user.getString("Active_Until").split(" ")[0];
                            intent.putExtra("Active_Until",date );

                            context.startActivity(intent);
                        }else{
                            Toast.makeText(context,
                                    context.getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
                        }

                    }


                } catch (Exception e) {
                    // No toast on a parse failure; the loading dialog was already hidden at the
                    // start of onResponse.
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppHelper.hideDialog();
                Toast.makeText(context,
                        context.getResources().getString(R.string.erroron), Toast.LENGTH_LONG).show();

            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> data = new HashMap<String, String>();
                String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                data.put("tag", "checkingAndroid");
                // The new instance is thrown away, so only the constructor's side effects matter
                // before getUserEmail is read.
                new AppHelper(context);
                data.put("email", AppHelper.getUserEmail());

                data.put("android_id", android_id);

                return data;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Logs the user out locally by removing the four session keys from the default preferences,
     * then writes the external-storage ban marker.
     */
    public static void BanUser(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove("username");
        editor.remove("email");
        editor.remove("account");
        editor.remove("proimg");
        editor.apply();
        CunrrentBan(context);

    }

    /**
     * Background ban check with no dialog and no toasts. It posts the same checkingAndroid request
     * as toProfile and, on success 1, records the account value.
     */
    public static void CheckBan(final Context context) {

        // Created before the request and captured by the listener; its changes are written only
        // when apply runs inside onResponse.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();


        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://203.0.113.10/LoginApi/indexNew.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jObj;
                try {
                    jObj = new JSONObject(response);
                    if (jObj.getString(SUCCESS_KEY) != null) {
                        if (Integer.parseInt(jObj.getString(SUCCESS_KEY)) == 1) {

                            JSONObject user = jObj.getJSONObject("user");
                            String account = user.getString("account");
                            int blocked = Integer.parseInt(user.getString("blocked"));
                            // Only a blocked value of exactly 1 triggers BanUser.
                            if (blocked == 1) {

                                BanUser(context);
                            }
                            editor.putString("account", account);
                            editor.apply();
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        }, new Response.ErrorListener() {

            // Network failures are ignored, leaving the stored state as it was.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {


                Map<String, String> params = new HashMap<String, String>();
                String android_id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                params.put("tag", "checkingAndroid");
                new AppHelper(context);
                params.put("email", AppHelper.getUserEmail());

                params.put("android_id", android_id);
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getInstance().addToRequestQueue(strReq);

    }

    /**
     * True whenever anything named PhoneData exists at the external storage root, whatever created
     * it.
     */
    public static boolean CheckCunrrentBan(Context context) {
        File banMarker = new File(Environment.getExternalStorageDirectory(), "PhoneData");
        return banMarker.exists();
    }

    /**
     * Creates the PhoneData marker directory if it is missing. The boolean from mkdirs is not
     * checked, so if creation fails the marker is simply absent.
     */
    public static void CunrrentBan(Context context) {

        File data = new File(Environment.getExternalStorageDirectory()
                , "PhoneData");
        if (!data.exists()) {


            data.mkdirs();
        }
    }

    /**
     * Does nothing unless ismain is true. Otherwise it opens the maintenance screen and finishes
     * the calling activity, and any exception is swallowed.
     */
    public static void checkMaintenance(Activity activity, boolean ismain) {
        if (ismain) {

            try {
                Intent maintenanceIntent = new Intent(activity, maintenance.class);
                // NEW_TASK with CLEAR_TOP starts the screen in a task context and clears anything
                // above an existing instance.
                maintenanceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(maintenanceIntent);
                activity.finish();
            } catch (Exception e) {

            }

        }


    }

    /**
     * Queues the version check and then the maintenance check. The two requests run independently,
     * so either response can arrive first.
     */
    public static void chain(final Activity activity) {
        checkUpdate(activity, 0);
        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConst.mint, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // Whitespace is stripped before parsing, so a body of " 1\n" counts as 1. Any
                    // non-numeric body throws and is ignored.
                    String server = response.replaceAll("\\s+", "");

                    if (Integer.parseInt(server) == 1) {
                        checkMaintenance(activity, true);
                    }
                } catch (Exception e1) {

                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }
        );
        App.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Reports a comment by posting tag "report" and the given info, then shows a toast chosen by
     * the "msg" field of the response.
     */
    public static void Report_comment(final String info, final Context context) {
        Log.d("info", info);

        AppHelper.showDialog(context);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "http://203.0.113.10/LoginApi/Commentv2/index.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {

                    Log.d("response22", response);
                    JSONObject jObj = new JSONObject(response);
                    // "success" and "reported" have their own messages; any other value gets the
                    // failure toast.
                    String success = jObj.getString("msg");

                    if (success.equals("success")) {
                        Toast.makeText(context, "تم التبليغ بنجاح", Toast.LENGTH_LONG).show();
                    } else if (success.equals("reported")) {
                        Toast.makeText(context, "تم التبليغ مسبقا على هذا التعليق", Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(context, "خطأ بالتبليغ", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch so the dialog is also hidden when the JSON fails to
                // parse.
                AppHelper.hideDialog();

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppHelper.hideDialog();


            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> data = new HashMap<String, String>();
                data.put("tag", "report");
                data.put("info", info);

                return data;
            }

        };
        // No retry policy is set here, so Volley's default policy applies instead of the one-shot
        // 30-second policy used by the other POSTs.
        App.getInstance().addToRequestQueue(strReq);

    }

    /**
     * Returns a view intent for the native app's page link when the app package is installed, and
     * the web page link otherwise.
     */
    public static Intent getOpenFacebookIntent(Context context) {

        try {
            // getPackageInfo throws NameNotFoundException when the package is missing, which sends
            // control to the web fallback.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExamplePage"));
        }
    }

    /**
     * Fetches the latest version number as plain text and opens the Update screen when it is
     * greater than the installed versionCode.
     */
    public static void checkUpdate(final Activity activity, int type) {
        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConst.updatechecktext, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // This phrase is checked first because such a body is not a version number. In
                    // that case a dialog offers to open the store listing.
                    if (response.contains("Welcome to Earthlink")) {
                        AppHelper.hideDialog();

                        new MaterialDialog.Builder(activity)
                                .content("لكي يعمل التطبيق يجب فتح الرابط ثم اعادة تشغيل التطبيق.")
                                .positiveText("فتح الرابط")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.valdeza.animeslayer"));
                                        activity.startActivity(intent);
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        // Whitespace is removed before parsing: a body of "57\n" gives 57, which
                        // triggers an update over installed version 56 but not over 57.
                        int newVersion = Integer.parseInt(response.replaceAll("\\s+", ""));
                        String packageName = activity.getPackageName();
                        int curVersion = activity.getPackageManager().getPackageInfo(packageName, 0).versionCode;
                        Log.d("curVersion", String.valueOf(curVersion));
                        Log.d("newVersion", String.valueOf(newVersion));

                        if (newVersion > curVersion) {

                            Intent updateIntent = new Intent(activity, Update.class);
                            updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(updateIntent);
                            activity.finish();
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }
        );
        App.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Only delegates to check_n.
     */
    public static void check_note(final Activity activity) {
        check_n(activity);
    }

    /**
     * Shows a server notice once per distinct "len" value. The value is compared with the one
     * saved under "Strleng", which defaults to 0.
     */
    public static void check_n(final Activity activity) {
        StringRequest strReq = new StringRequest(Request.Method.GET,
                "https://notes.example/Data/others/android/noteA.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(activity);
                        int savedLen = pref.getInt("Strleng",0);
                        JSONObject jObj = new JSONObject(response);
                        String result = jObj.getString("msg");
                        final int len = jObj.getInt("len");

                        final SharedPreferences.Editor editor = pref.edit();




                        RelativeLayout vi = new RelativeLayout(activity);
                        vi.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));


                        final Dialog noteDialog = new Dialog(activity, R.style.CustomDialog);
                        // With nothing saved, a notice with len 0 is never shown, while len 12 is
                        // shown until the button stores 12.
                        if (len != savedLen) {
                            noteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            noteDialog.setContentView(R.layout.note_dilog);



                            // The full-screen size is applied after setContentView so it takes
                            // effect on the window.
                            noteDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                            TextView textNote = (TextView) noteDialog.findViewById(R.id.textnote);
                            TextView textNottitle = (TextView) noteDialog.findViewById(R.id.textnottitle);
                            textNottitle.setText(activity.getResources().getString(R.string.notificationa));
                            textNote.setText(result);
                            noteDialog.show();
                            Button btNote = (Button) noteDialog.findViewById(R.id.buttonNote);
                            btNote.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The new len is saved only when this button is tapped.
                                    // Closing the dialog any other way leaves the old value, so
                                    // the notice appears again on the next check.
                                    editor.putInt("Strleng", len);
                                    editor.apply();
                                    noteDialog.dismiss();
                                }
                            });

                        }


                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }
        );
        App.getInstance().addToRequestQueue(strReq);

    }


}

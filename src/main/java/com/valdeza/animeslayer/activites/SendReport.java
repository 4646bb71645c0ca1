/*
 * Screen for sending feedback by email. On creation it shows a notice dialog, then waits for the
 * send button. A press builds an ACTION_SEND intent with the typed subject and a body made of the
 * message plus device details: app version name, device name, Android version, model and SIM
 * country code. It first targets the Gmail compose activity directly; if anything in that attempt
 * throws, it builds the same intent without a target and shows a system chooser. The toolbar's
 * home arrow acts as Back.
 */
package com.valdeza.animeslayer.activites;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valdeza.animeslayer.R;

public class SendReport extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_report);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_send_report));

        final EditText subj= (EditText) findViewById(R.id.subjText);
        final   EditText msg=(EditText)findViewById(R.id.messageText);
        AppCompatButton sendButton = (AppCompatButton) findViewById(R.id.Sendbutton);
        final MaterialDialog.Builder notice = new MaterialDialog.Builder(this);

            // The notice is built and shown on every onCreate, so it appears again whenever the
            // activity is recreated.
            notice.content("اذا كان لديك سؤال تأكد من عدم وجوده في التعليمات")
                    .positiveText(getResources().getString(R.string.ok));

        notice.show();
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageInfo pInfo = null;
                try {
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                }
                String verName = pInfo.versionName;
                // Naming the Gmail compose class makes startActivity throw when that app or
                // activity is absent; the catch below then retries with a chooser. Any other
                // exception inside this block also leads to the retry, which repeats the same
                // steps.
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setClassName("com.google.android.gm","com.google.android.gm.ComposeActivityGmail");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
                    i.putExtra(Intent.EXTRA_SUBJECT, subj.getText().toString());
                    TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                    String countryCodeValue = tm.getSimCountryIso();
                    // The body has the typed message, blank lines, then labelled lines, e.g. "AppV
                    // : 2.1" followed by the Model, Version, Name and CountryCode lines.
                    i.putExtra(Intent.EXTRA_TEXT, msg.getText()+"\n\n\n\n\n AppV  : "+verName+"\n Model :"+getDeviceName()+"\n Version : "+getAndroidVersion()+"\n Name : "+ Build.MODEL+"\n CountryCode : "+countryCodeValue);
                    i.setType("text/plain");
                    startActivity(i);
                } catch (Exception e) {

                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
                    i.putExtra(Intent.EXTRA_SUBJECT, subj.getText().toString());
                    TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                    String countryCodeValue = tm.getSimCountryIso();
                    i.putExtra(Intent.EXTRA_TEXT, msg.getText()+"\n\n\n\n\n AppV  : "+verName+"\n Model :"+getDeviceName()+"\n Version : "+getAndroidVersion()+"\n Name : "+ Build.MODEL+"\n CountryCode : "+countryCodeValue);
                    i.setType("text/plain");
                    // A null chooser title leaves the system's default title in place.
                    startActivity(Intent.createChooser(i, null));
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {

            case android.R.id.home:
                // Home is handled like Back; every other item goes to the superclass.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Joins the numeric API level and the release name, e.g. SDK_INT 23 with RELEASE "6.0" gives
     * "Android SDK: 23 (6.0)".
     */
    public String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        return "Android SDK: " + sdkVersion + " (" + release +")";
    }

    /**
     * The prefix check is case-sensitive: manufacturer "maker" with model "maker X1" gives "Maker
     * X1", model "X1" gives "Maker X1", and model "Maker X1" gives "maker Maker X1".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Only the first character is changed, and only if it is not already upper case, so "x1"
     * becomes "X1" and "aBC" becomes "ABC"; null or empty input gives "".
     */
    private String capitalize(String s) {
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
}

package com.app.mo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Entry point that helpers.AppHelper.NewSystemOp starts by class name. It copies the extras into AppHelper's
 * statics and hands the link to AppHelper's download or watch prompts; each path of AppHelper finishes this
 * Activity. Download: "lightPref" (the AutoAdm setting) goes straight to ADM, otherwise the
 * download prompt. Watch: "asplayer" opens the quick player, "maxplayer" MX Player, otherwise the
 * watch prompt; the cookie-forwarding variants are used for drive links ("isdrive"). A download
 * that had to ask for the storage permission goes on here once it is granted.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");
        AppHelper.cookie = intent.getStringExtra("cookie");
        AppHelper.isBackup = intent.getBooleanExtra("isBackup", false);
        AppHelper.isdrive = intent.getBooleanExtra("isdrive", false);
        AppHelper.PathType = intent.getStringExtra("type");

        if (intent.getBooleanExtra("isDownload", false)) {
            if (intent.getBooleanExtra("lightPref", false))
                AppHelper.downloadWithADM(this, url, title);
            else
                AppHelper.Downloadv(this, url, title);
        } else if (intent.getBooleanExtra("asplayer", false)) {
            if (AppHelper.isdrive)
                AppHelper.openWithAS2(this, url, title);
            else
                AppHelper.openWithAS(this, url, title);
        } else if (intent.getBooleanExtra("maxplayer", false)) {
            if (AppHelper.isdrive)
                AppHelper.openWithMax(this, url, title);
            else
                AppHelper.openWithMaxNoCookie(this, url, title);
        } else {
            if (AppHelper.isdrive)
                AppHelper.WatchV2(this, url, title);
            else
                AppHelper.WatchV(this, url, title);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            AppHelper.normalDownload(this, getIntent().getStringExtra("title"), getIntent().getStringExtra("url"));
        else
            finish();
    }
}

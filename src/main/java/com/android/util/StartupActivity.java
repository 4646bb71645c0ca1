package com.android.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.activites.MainActivity;

/**
 * The launcher, also opened by every push notification: loads the startup data into RootApp
 * when it is not there yet, opens MainActivity and finishes.
 */
public class StartupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (RootApp.instance().getStartupDto() == null) {
            RootApp.instance().setStartupDto(new StartupDto(getResources().getString(R.string.screen_banner_unit)));
        }

        startActivity(new Intent(StartupActivity.this, MainActivity.class));
        finish();
    }
}

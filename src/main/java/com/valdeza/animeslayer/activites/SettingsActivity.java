package com.valdeza.animeslayer.activites;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.valdeza.animeslayer.R;

/**
 * The settings screen (res/xml/settings.xml): the default-preference switches the rest of the app
 * reads, and an entry that opens the feedback screen SendReport.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        findPreference("SendReport").setIntent(new Intent(SettingsActivity.this, SendReport.class));
    }
}

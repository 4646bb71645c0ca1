package com.valdeza.animeslayer.activites;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valdeza.animeslayer.R;

/**
 * Shown instead of the app while the maintenance check (RequestHelper.checkMaintenance) reports the servers
 * under maintenance.
 */
public class maintenance extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_maintenance);
        setTitle(getResources().getString(R.string.screen_maintenance_title));
    }
}

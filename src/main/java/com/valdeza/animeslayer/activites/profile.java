/*
 * Copies each account field from the starting Intent into its TextView once, in onCreate. The two
 * int extras fall back to 0 and show as "0" when they are missing, while a missing string extra
 * leaves its view empty.
 */
package com.valdeza.animeslayer.activites;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.valdeza.animeslayer.R;

/**
 * Shows the signed-in user's account as RequestHelper.toProfile sends it: email, uname, account,
 * user_data1, user_data2 (int) and Active_Until (yyyy-MM-dd).
 */
public class profile extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below can find these views.
        setContentView(R.layout.screen_profile);
        setTitle(getResources().getString(R.string.screen_profile_title));

        ((TextView) findViewById(R.id.screen_profile_uname)).setText(getIntent().getStringExtra("uname"));
        ((TextView) findViewById(R.id.screen_profile_email)).setText(getIntent().getStringExtra("email"));
        ((TextView) findViewById(R.id.screen_profile_account)).setText(getIntent().getStringExtra("account"));
        ((TextView) findViewById(R.id.screen_profile_data1)).setText(String.valueOf(getIntent().getIntExtra("user_data1", 0)));
        ((TextView) findViewById(R.id.screen_profile_data2)).setText(String.valueOf(getIntent().getIntExtra("user_data2", 0)));
        ((TextView) findViewById(R.id.screen_profile_until)).setText(getIntent().getStringExtra("Active_Until"));
    }
}

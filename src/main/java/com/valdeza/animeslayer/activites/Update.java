package com.valdeza.animeslayer.activites;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.app.AppConst;

/**
 * Forced-update screen. Started with no extra by the version check (a newer version is out) and
 * with "type" 1 by the package-check counters (this copy is not the store's); the button opens
 * the download page in the first case and the store page in the second.
 */
public class Update extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_update);
        setTitle(getResources().getString(R.string.screen_update_title));

        final int type = getIntent().getIntExtra("type", 0);
        TextView message = (TextView) findViewById(R.id.screen_update_text);
        if (type == 1) {
            message.setText(getResources().getString(R.string.screen_update_store));
        } else {
            message.setText(getResources().getString(R.string.screen_update_new));
        }

        Button updateButton = (Button) findViewById(R.id.screen_update_button);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (type == 1) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.valdeza.animeslayer"));
                } else {
                    intent.setData(Uri.parse(AppConst.updateDirectUrl));
                }
                startActivity(intent);
            }
        });
    }
}

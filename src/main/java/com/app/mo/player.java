package com.app.mo;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * In-app player opened from AppHelper's watch prompts: plays "url" in a VideoView, sending "cookie" as the
 * cookie header of the stream request.
 */
public class player extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("cookie", getIntent().getStringExtra("cookie"));
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")), headers);
        videoView.start();
    }
}

/*
 * Shows a full-screen, title-less dialog whose WebView loads an embed player for an id taken from
 * AppHelper.DriveLink. A close button dismisses the dialog fragment.
 */
package com.valdeza.animeslayer.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.helpers.AppHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Full-screen dialog that plays the file referenced by AppHelper.DriveLink in an embedded player.
 */
public class GdriveTemp extends DialogFragment {
    @NotNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final RelativeLayout mRelativeLayout = new RelativeLayout(getActivity());
        mRelativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.gdrive_temp);
        // Applied after setContentView so the dialog window fills the screen both ways, not just
        // the size of the layout.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WebView webView = (WebView) dialog.findViewById(R.id.webview);
        Button mClose = (Button) dialog.findViewById(R.id.button3);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        String docId = "";
        // Matches runs of exactly 28 characters from the class. find() scans left to right without
        // overlap, so a longer run is split into consecutive matches.
        Pattern p = Pattern.compile("([\\w-_]{28})");
        Matcher m = p.matcher(AppHelper.DriveLink);
        // the last 28-character id found in the link is used
        while (m.find()) {
            Log.d("nextfirst", m.group(1));
            docId = m.group(1);
        }
        // The id is put on the end of a fixed embed URL, so whatever the loop kept last is what
        // the player requests.
        webView.loadUrl("https://youtube.googleapis.com/embed/?status=ok&allow_embed=0&=docs&partnerid=30&autoplay=0&docid=" + docId);
        return dialog;
    }
}

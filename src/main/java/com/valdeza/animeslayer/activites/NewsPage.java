/*
 * Shows one news item passed in through the Intent extras "title", "text", "img", "Video" and
 * "src". onCreate fills the toolbar title, text views and image, and hides the video and source
 * buttons when their extras are empty. It then wires four buttons: open the video link, share or
 * copy the item, open comments, and open the source link. Each listener captures the launching
 * Intent, so every action reads the extras it carried.
 */
package com.valdeza.animeslayer.activites;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.fragments.CommentsFragment;
import com.valdeza.animeslayer.helpers.AppHelper;
import com.valdeza.animeslayer.helpers.DataHelper;

import it.sephiroth.android.library.picasso.Picasso;

public class NewsPage extends AppCompatActivity {
    AppCompatButton videoButton, shareButton, sourceButton, commentButton;
    TextView titleTV, bodyTV;
    ImageView imageV;
    /**
     * Starts as "0" and is overwritten in onCreate by the "account" preference, which also
     * defaults to "0".
     */
    String accountId = "0";

    SharedPreferences myPrefs;
  /**
   * Fragment manager used to show the comments dialog fragment.
   */
  FragmentManager fm = getSupportFragmentManager();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Show the up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        accountId = myPrefs.getString("account", "0");
        // Declared final so the click listeners below can read its extras.
        final Intent intent = getIntent();
        getSupportActionBar().setTitle(intent.getStringExtra("title"));

        videoButton = (AppCompatButton) findViewById(R.id.Viedobutton);
        shareButton = (AppCompatButton) findViewById(R.id.sharebutton);
        commentButton = (AppCompatButton) findViewById(R.id.CommentButto);
        sourceButton = (AppCompatButton) findViewById(R.id.SrcButto);
        titleTV = (TextView) findViewById(R.id.textView27);
        bodyTV = (TextView) findViewById(R.id.textView26);
        imageV = (ImageView) findViewById(R.id.imageView3);
        titleTV.setText(intent.getStringExtra("title"));
        bodyTV.setText(intent.getStringExtra("text"));
        bodyTV.setMovementMethod(new ScrollingMovementMethod());
        // Of the two movement methods set, this later one stays in effect, so links in the body
        // text respond to taps.
        bodyTV.setMovementMethod(LinkMovementMethod.getInstance());
        Picasso.with(this).load(intent.getStringExtra("img")).into(imageV);
        // Callers must pass "Video" and "src", even as empty strings, because a missing extra
        // comes back null and equals would throw. An empty value hides its button, and an
        // INVISIBLE button still keeps its space in the layout.
        if (intent.getStringExtra("Video").equals("")) {
            videoButton.setVisibility(View.INVISIBLE);
        }

        if (intent.getStringExtra("src").equals("")) {
            sourceButton.setVisibility(View.INVISIBLE);
        }
        DataHelper.checkUpdateCounter(NewsPage.this);


        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Opens the video URL in whatever app handles ACTION_VIEW for it.
                Intent videoIntent = new Intent(Intent.ACTION_VIEW);

                videoIntent.setData(Uri.parse(intent.getStringExtra("Video")));
                startActivity(videoIntent);

            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Title, body and a fixed suffix, joined by blank lines. This copy feeds the
                // clipboard path, while onPositive builds the same string again for sharing, so
                // change both together.
                final String text = intent.getStringExtra("title")
                        + "\n\n" + intent.getStringExtra("text")
                        + "\n\nAnimeSlayer \u0627\u0641\u0636\u0644 \u062a\u0637\u0628\u064a\u0642 \u0639\u0631\u0628\u064a \u0644\u0645\u0634\u0627\u0647\u062f\u0629 \u0648 \u062a\u062d\u0645\u064a\u0644 \u0627\u0644\u0627\u0646\u0645\u064a \u0627\u0644\u0645\u062a\u0631\u062c\u0645\nhttps://play.google.com/store/apps/details?id=com.valdeza.animeslayer";
                // The positive button shares through the system chooser, and the negative button
                // copies to the clipboard; both use the title, the text and the same suffix.
                new MaterialDialog.Builder(NewsPage.this).content(R.string.ShareNote).positiveText(getResources().getString(R.string.shareto)).negativeText(getResources().getString(R.string.copy)).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent
                                .putExtra(
                                        android.content.Intent.EXTRA_TEXT,
                                        intent.getStringExtra("title")
                                                + "\n\n" + intent.getStringExtra("text")
                                                + "\n\nAnimeSlayer \u0627\u0641\u0636\u0644 \u062a\u0637\u0628\u064a\u0642 \u0639\u0631\u0628\u064a \u0644\u0645\u0634\u0627\u0647\u062f\u0629 \u0648 \u062a\u062d\u0645\u064a\u0644 \u0627\u0644\u0627\u0646\u0645\u064a \u0627\u0644\u0645\u062a\u0631\u062c\u0645\nhttps://play.google.com/store/apps/details?id=com.valdeza.animeslayer");
                        startActivity(Intent.createChooser(sendIntent,
                                getResources().getString(R.string.Share)));
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Copied Text", text);
                        clipboard.setPrimaryClip(clip);
                        // Toast
                        Toast.makeText(NewsPage.this, getResources().getString(R.string.copydone), Toast.LENGTH_SHORT).show();
                    }
                }).show();

            }
        });
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isNetworkAvailable only checks that some network exists. Without one, a
                // non-cancelable alert appears whose single button just dismisses it, so back
                // cannot close it.
                if (!isNetworkAvailable()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(NewsPage.this);
                    builder.setMessage(getResources().getString(R.string.icr))
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();


                } else {
                    // The static flag on AppHelper is set before the dialog fragment is shown, so
                    // it is already true while the fragment starts.
                    AppHelper.isFromNews=true;
                    DialogFragment commentsF = new CommentsFragment();
                    commentsF.show(fm, "CommentsFragment");



                }

            }
        });
        sourceButton.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {


                Intent sourceIntent = new Intent(Intent.ACTION_VIEW);

                sourceIntent.setData(Uri.parse(intent.getStringExtra("src")));
                startActivity(sourceIntent);

            }
        });


    }

    /**
     * getActiveNetworkInfo returns null when there is no default network; any non-null result
     * counts as available, even a network not yet connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // The toolbar's up button leaves the page the same way as the back button.
                onBackPressed();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

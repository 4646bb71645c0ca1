/*
 * Turns a list of NewsModel items into list rows, each showing a title, body text and a thumbnail
 * that Picasso loads. getView reuses recycled rows through a ViewHolder kept in the view's tag,
 * then fills it from the item at that position and attaches fresh click listeners. The details
 * control opens NewsPage and passes the item's fields as extras. The share control shows a
 * MaterialDialog that either sends the composed text through a system share chooser or copies it
 * to the clipboard.
 */
package com.valdeza.animeslayer.adapters;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.activites.NewsPage;
import com.valdeza.animeslayer.data.NewsModel;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.List;

public class NewsAdapter extends BaseAdapter {
    /**
     * Must be an Activity rather than a plain Context, because the listeners start activities and
     * show a dialog from it, besides using it to inflate rows and to give Picasso its context.
     */
    private final Activity activity;
    /**
     * The list is kept by reference, not copied, so getCount and getView always read its current
     * contents.
     */
    private List<NewsModel> newsList;


    public NewsAdapter(Activity activity, List<NewsModel> newsList) {
        this.activity = activity;
        this.newsList = newsList;

    }
    @Override
    public int getCount() {
        // The row count is the list size, so a null list makes this throw.
        return newsList.size();
    }

    @Override
    public Object getItem(int location) {
        // List.get throws IndexOutOfBoundsException for a position outside 0..size-1.
        return newsList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches a row's child views, so findViewById runs once when a row is inflated and not on
     * every bind.
     */
    public class ViewHolder {
        ImageView thumbnail ;
        TextView title,detailsButton,text ,shareButton;

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means no recycled row is available. Inflating with the parent but
        // attachToRoot false takes layout params from the ListView while leaving the attaching to
        // it.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_news_f_row, parent, false);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnailall);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.detailsButton = (TextView) convertView.findViewById(R.id.textView24);
            holder.text = (TextView) convertView.findViewById(R.id.textView6);
            holder.shareButton = (TextView) convertView.findViewById(R.id.textView25);
            convertView.setTag(holder);
        }
        else
        {

            // The tag was set when the row was first inflated, so this cast holds while only this
            // adapter builds these rows.
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the anonymous listeners can capture it. Each bind replaces the
        // listeners, so a recycled row never acts on the item it showed before.
        final NewsModel newsModel = newsList.get(position);



        holder.title.setText(newsModel.getTitle());
        holder.text.setText(newsModel.getText());
        // The load is asynchronous. When Picasso targets a reused ImageView, it replaces any
        // earlier request still pending for that view.
        Picasso.with(activity)
                .load(newsModel.getImg())
                .into(holder.thumbnail);
        holder.detailsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // These extra keys must match the ones NewsPage reads, and keys are case-sensitive
                // (note the capital in "Video").
                Intent intent = new Intent(activity,NewsPage.class);
                intent.putExtra("title", newsModel.getTitle());
                intent.putExtra("text", newsModel.getText());
                intent.putExtra("img", newsModel.getImg());
                intent.putExtra("Video", newsModel.getViedo());
                intent.putExtra("src", newsModel.getSrc());
                activity.startActivity(new Intent(intent));


            }
        });
        holder.shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //Share Dialog
                new MaterialDialog.Builder(activity)
                        .content(R.string.ShareNote)
                        .positiveText(activity.getResources().getString(R.string.shareto))
                        .negativeText(activity.getResources().getString(R.string.copy))
                        .callback(new MaterialDialog.ButtonCallback() {
                            // The positive button sends a plain-text ACTION_SEND wrapped in a
                            // chooser, so the user picks the target app each time.
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                // Layout is title, blank line, text, blank line, a fixed app line,
                                // newline, store link. For example, title "A" and text "B" give
                                // "A\n\nB\n\n<app line>\n<link>".
                                String shareText = newsModel.getTitle()+"\n\n"+newsModel.getText()+"\n\n"+ "AnimeSlayer افضل تطبيق عربي لمشاهدة و تحميل الانمي المترجم"+"\n"+ "https://play.google.com/store/apps/details?id=com.example.app";
                                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                                sendIntent.setType("text/plain");
                                activity.startActivity(Intent.createChooser(sendIntent,activity.getResources().getString(R.string.Share)));
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {

                                // The negative button copies the same composed text as the share
                                // path, but builds it separately, so the two strings must be
                                // edited together to stay identical.
                                ClipboardManager clipboard = (ClipboardManager) activity
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData
                                        .newPlainText("Copied Text", newsModel.getTitle()+"\n\n"+newsModel.getText()+"\n\n"+ "AnimeSlayer افضل تطبيق عربي لمشاهدة و تحميل الانمي المترجم"+"\n"+ "https://play.google.com/store/apps/details?id=com.example.app");
                                clipboard.setPrimaryClip(clip);
                                // A short toast confirms the copy, since setting the clipboard
                                // gives no visible feedback.
                                Toast.makeText(activity, activity.getResources().getString(R.string.copydone), Toast.LENGTH_SHORT).show();
                            }
                        })
                        .show();
            }
        });
        // The same row view is returned whether it was inflated or recycled.
        return convertView;
    }
}

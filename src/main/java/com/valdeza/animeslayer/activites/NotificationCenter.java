/*
 * Shows the current user's reply notifications as a list. loadNotifications posts the user's
 * email, parses the JSON array reply into notification_model items and hands them to a fresh
 * CustomListAdapter. Tapping a row opens replayComment with that item's comment id. If the item
 * was unseen, the tap also reports it through AppHelper and flips its local seen flag to "1". The
 * seeAllItem menu entry is shared state: onCreateOptionsMenu creates it hidden, a load shows it
 * when any item is unseen, and confirming the mark-all dialog hides it again after reloading.
 */
package com.valdeza.animeslayer.activites;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.app.App;
import com.android.volley.toolbox.HurlStack;
import com.valdeza.animeslayer.data.notification_model;
import com.valdeza.animeslayer.helpers.AppHelper;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationCenter extends AppCompatActivity {
    /**
     * Replaced by a new instance on every successful load instead of being refilled.
     */
    CustomListAdapter adapter;
    TextView emptyText;
    ListView listView;
    ProgressBar progressBar;
    /**
     * Assigned only in onCreateOptionsMenu; handleResponse and the mark-all dialog both change its
     * visibility.
     */
    MenuItem seeAllItem;

    /**
     * Caches a row's child views and is stored as the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    static class ViewHolder {
        /**
         * Unseen marker, visible only while the item's seen value equals "0".
         */
        ImageView noftection;
        CircleImageView profileImage;
        TextView titletext;
        TextView usertext;
    }

    /**
     * Holds the list by reference; the click handler changes items in place and calls
     * notifyDataSetChanged instead of rebuilding the list.
     */
    public class CustomListAdapter extends BaseAdapter {
        private final Activity activity;
        private List<notification_model> list;

        public CustomListAdapter(List<notification_model> list, Activity activity) {
            this.list = list;
            this.activity = activity;
        }

        public int getCount() {
            return this.list.size();
        }

        public Object getItem(int i) {
            return this.list.get(i);
        }

        /**
         * The position doubles as the id, so ids are only stable for the lifetime of one adapter.
         */
        public long getItemId(int i) {
            return (long) i;
        }

        /**
         * Rebinds every field and the click listener on each call, because a recycled row still
         * carries the previous item's values.
         */
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                // Passing the parent with attachToRoot false lets the layout params resolve
                // against the ListView, while the ListView itself attaches the row.
                view = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_notification_center_row, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.profileImage = (CircleImageView) view.findViewById(R.id.profi_imagerea);
                viewHolder.usertext = (TextView) view.findViewById(R.id.usertext);
                viewHolder.titletext = (TextView) view.findViewById(R.id.titletext);
                viewHolder.noftection = (ImageView) view.findViewById(R.id.noftectionButton);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Declared final so the click listener below captures this row's item and not whatever
            // the position holds later.
            final notification_model notification = this.list.get(i);
            viewHolder.usertext.setText(notification.getUsername());
            viewHolder.titletext.setText(notification.getCommtitle());
            try {
                // Loads the avatar, cropped to 100x100. If building the request throws, the catch
                // falls back to a null path, which Picasso treats as having no image and shows
                // only the placeholder.
                Picasso.with(this.activity).load(notification.getImg()).placeholder(R.drawable.ic_login).error(R.drawable.ic_login).resize(100, 100).centerCrop().into(viewHolder.profileImage);
            } catch (Exception unused) {
                Picasso.with(this.activity).load((String) null).placeholder(R.drawable.ic_login).into(viewHolder.profileImage);
            }
            // The seen value comes from JSONObject.getString, which never returns null, so equals
            // is called on a real string.
            if (notification.getSeen().equals("0")) {
                viewHolder.noftection.setVisibility(View.VISIBLE);
            } else {
                viewHolder.noftection.setVisibility(View.INVISIBLE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(CustomListAdapter.this.activity, replayComment.class);
                    intent.putExtra("commid", notification.getCommentId());
                    Log.d("commentId", notification.getCommentId());
                    NotificationCenter.this.startActivity(intent);
                    // Only the first tap on an unseen item reports it. Setting seen to "1" locally
                    // hides the marker on the next bind and stops repeat reports for this
                    // adapter's lifetime.
                    if (notification.getSeen().equals("0")) {
                        AppHelper.NotfectionSeen(notification.getId(), "0");
                        notification.setSeen("1");
                        CustomListAdapter.this.notifyDataSetChanged();
                    }
                }
            });
            return view;
        }
    }

    /**
     * initViews must run before loadNotifications, because loading immediately changes the
     * visibility of the list and progress bar.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_notification_center);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("تنبيهات الردود");
        initViews();
        loadNotifications();
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Home acts as back. SeeAll opens a yes/no dialog, and only the positive button does anything.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.SeeAll:
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // After the helper call, the list is reloaded from the server and
                                // the menu entry is hidden until a later load finds an unseen
                                // item.
                                AppHelper.NotfectionSeen("0", "1");
                                NotificationCenter.this.loadNotifications();
                                NotificationCenter.this.seeAllItem.setVisible(false);
                                return;
                            default:
                                return;
                        }
                    }
                };
                new AlertDialog.Builder(this).setMessage("جعل جميع التنبيهات تم مشاهدتها ؟").setPositiveButton("نعم", listener).setNegativeButton("كلا", listener).show();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification_center, menu);
        this.seeAllItem = menu.findItem(R.id.SeeAll);
        // Starts hidden; handleResponse shows it only when a loaded item's seen value contains
        // "0".
        this.seeAllItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    void initViews() {
        this.listView = (ListView) findViewById(R.id.listview);
        this.emptyText = (TextView) findViewById(R.id.textviewNo);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar4);
    }

    /**
     * Hides the list and shows the spinner, then posts tag "getnotfection" with the user's email.
     * The reply is handled asynchronously on success or error.
     */
    public void loadNotifications() {
        this.listView.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, "http://203.0.113.10/LoginApi/Commentv2/index.php", new Response.Listener<String>() {
            public void onResponse(String s) {
                handleResponse(s);
            }

            public void handleResponse(String response) {
                List list = new ArrayList();
                Log.d("NotificationCenter", response);
                // A parse error at any point ends the loop; items added before it are kept and
                // displayed.
                try {
                    JSONArray items = new JSONArray(response);
                    int i = 0;
                    while (true) {
                        if (i >= items.length()) {
                            break;
                        }
                        JSONObject item = items.getJSONObject(i);
                        notification_model notification = new notification_model();
                        notification.setId(item.getString("id"));
                        notification.setCommentId(item.getString("commentId"));
                        notification.setCommtitle(item.getString("commtitle"));
                        notification.setToUser(item.getString("ToUser"));
                        notification.setCreate_date(item.getString("create_date"));
                        notification.setSeen(item.getString("seen"));
                        notification.setUsername(item.getString("username"));
                        notification.setEmail(item.getString("email"));
                        notification.setAcctype(item.getString("acctype"));
                        notification.setBlocked(item.getString("blocked"));
                        notification.setImg(item.getString("img"));
                        list.add(notification);
                        // Only ever turns the menu item on. A reload where everything is seen
                        // leaves whatever visibility the item already had.
                        if (item.getString("seen").contains("0")) {
                            NotificationCenter.this.seeAllItem.setVisible(true);
                        }
                        i++;
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                // An empty result, including one where the first element fails to parse, shows the
                // empty-state text instead of the list.
                if (list.size() <= 0) {
                    NotificationCenter.this.listView.setVisibility(View.GONE);
                    NotificationCenter.this.emptyText.setVisibility(View.VISIBLE);
                    NotificationCenter.this.progressBar.setVisibility(View.GONE);
                } else {
                    NotificationCenter.this.listView.setVisibility(View.VISIBLE);
                    NotificationCenter.this.progressBar.setVisibility(View.GONE);
                    NotificationCenter.this.emptyText.setVisibility(View.GONE);
                }
                NotificationCenter.this.adapter = new CustomListAdapter(list, NotificationCenter.this);
                NotificationCenter.this.listView.setAdapter(NotificationCenter.this.adapter);
            }
        }, new Response.ErrorListener() {
            // On a network error the list stays GONE from the start of the load, and only a toast
            // is shown.
            public void onErrorResponse(VolleyError volleyError) {
                NotificationCenter.this.progressBar.setVisibility(View.GONE);
                Toast.makeText(NotificationCenter.this, NotificationCenter.this.getResources().getString(R.string.erroron), Toast.LENGTH_LONG).show();
            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap hashMap = new HashMap();
                hashMap.put("tag", "getnotfection");
                hashMap.put("email", AppHelper.getUserEmail());
                return hashMap;
            }
        };
        // Builds a new request queue for each load, with App::url as HurlStack's URL rewriter, so
        // the request URL passes through it before the connection opens.
        Volley.newRequestQueue(this, new HurlStack(App::url)).add(request);
    }
}

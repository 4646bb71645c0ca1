/*
 * Hosts the main screen: a navigation drawer of sections and actions, a content area swapped
 * between fragments, a bottom banner ad, and a drawer header that reflects sign-in state. onCreate
 * builds the views, fills the drawer, shows the latest-episodes fragment and starts background
 * checks through RequestHelper. Drawer taps go through DrawerItemClickListener to
 * selectDrawerItem, whose case numbers must match the order of entries in populateNavigation.
 * refreshLoginState redraws the header whenever the drawer opens or the user logs out. It also
 * asks for a notification count, which Callbacknotification receives.
 */
package com.valdeza.animeslayer.activites;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.util.RootApp;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.adapters.NavigationAdapter;
import com.valdeza.animeslayer.fragments.Animelist_f;
import com.valdeza.animeslayer.fragments.Animelist_f_g;
import com.valdeza.animeslayer.fragments.LastEps_f;
import com.valdeza.animeslayer.fragments.LastEps_f_g;
import com.valdeza.animeslayer.fragments.News_f;
import com.valdeza.animeslayer.fragments.Recommendations_f;
import com.valdeza.animeslayer.fragments.Schedule_f;
import com.valdeza.animeslayer.fragments.myDownloads_f;
import com.valdeza.animeslayer.helpers.AppHelper;
import com.valdeza.animeslayer.helpers.RequestHelper;
import com.valdeza.animeslayer.interfaces.notificationinterface;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private ListView drawerListView;
    private NavigationAdapter navAdapter;
    private ImageButton loginButton, profileButton, notificationButton;
    private CircleImageView userAvatar;
private    TextView userNameView,notificationCountView;
    NavigationView navView;

    /**
     * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
     * the first press never exits.
     */
    private long lastBackPressTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // The banner's ad unit ID comes from the startup data held by RootApp; the view is created
        // in code and inserted into the adsLayout container below.
        AdView mBottomAdView = new AdView(this);
        mBottomAdView.setAdSize(AdSize.BANNER);
        mBottomAdView.setAdUnitId(RootApp.instance().getStartupDto().getBanner());
        AdRequest adRequest = new AdRequest.Builder().build();
        mBottomAdView.loadAd(adRequest);

// Find the Ad Container
        final RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adsLayout);
// Add the ad view to your activity layout
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Full width, wrapping the banner's height, pinned to the container's bottom and centred.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adContainer.addView(mBottomAdView, params);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's navigation icon; syncState after
        // registering the listener makes the icon match the drawer's current open or closed state.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                navAdapter.notifyDataSetChanged();
                refreshLoginState();

            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();



        // These lookups must come before populateNavigation and refreshLoginState, which both use
        // these views.
        navView=(NavigationView)findViewById(R.id.nav_view);
        drawerListView = (ListView) findViewById(R.id.left_drawer_listview);
        loginButton = (ImageButton) findViewById(R.id.imageButton);
        profileButton = (ImageButton) findViewById(R.id.imageButton4);
        userAvatar = (CircleImageView) findViewById(R.id.imageView);
        userNameView = (TextView) findViewById(R.id.textView);
        notificationButton=(ImageButton)findViewById(R.id.noftectionBut);
        notificationCountView=(TextView) findViewById(R.id.textView65);
        drawerListView.setOnItemClickListener(new DrawerItemClickListener());
        loginButton.setOnClickListener(this);
        profileButton.setOnClickListener(this);
        notificationButton.setOnClickListener(this);
        // The notification button starts hidden; refreshLoginState shows it for a signed-in user.
        notificationButton.setVisibility(View.INVISIBLE);
        // Builds navAdapter; it has to exist before setSelectedPosition below and before the
        // drawer is first opened, since onDrawerOpened uses it.
        populateNavigation();
        AppHelper.hideDialog();
// The stored layout preference picks list or grid for the first fragment, the same choice
// selectDrawerItem makes for position 1.
if(new AppHelper(this).isListViewLook()) {
    AppHelper.frag_replace(MainActivity.this, new LastEps_f(), R.string.Lastesteps);
}else
{
    AppHelper.frag_replace(MainActivity.this, new LastEps_f_g(), R.string.Lastesteps);

}
        // Highlights position 1, the latest-episodes entry, to match the fragment just shown.
        navAdapter.setSelectedPosition(1);
        refreshLoginState();

// Background requests; CheckBan runs only for a signed-in user.
RequestHelper.chain(MainActivity.this);
        RequestHelper.check_note(MainActivity.this);
        if(AppHelper.isLogin(MainActivity.this))
        {
            RequestHelper.CheckBan(this);
        }
        AppHelper.isStoragePermissionGranted(MainActivity.this);

        // Subscribes to the "get_all" Firebase topic once; the stored flag is set right after, so
        // later launches skip the call.
        if(!new AppHelper(this).fbisRegistered()) {
            FirebaseMessaging.getInstance().subscribeToTopic("get_all");
            AppHelper.setfbisRegistered();

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButton:
                // For a signed-in user, the button shows a dialog and logs out only on its
                // positive button, then redraws the header; otherwise it opens Smart_Login. The
                // drawer closes straight away, before the dialog is answered.
                if (AppHelper.isLogin(MainActivity.this)) {
                    new AlertDialog.Builder(MainActivity.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage("هل تريد الخروج ؟")
                            .setPositiveButton("نعم",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            AppHelper.Logout(MainActivity.this);
                                            refreshLoginState();
                                        }

                                    }).setNegativeButton("كلا", null).show();
                } else {

                    startActivity(new Intent(MainActivity.this, Smart_Login.class));

                }
                closeDrawer();
                break;
            case R.id.imageButton4:
                // With nobody signed in this only closes the drawer; refreshLoginState also hides
                // the button in that case.
                if (AppHelper.isLogin(MainActivity.this))
                    RequestHelper.toProfile(MainActivity.this);
                closeDrawer();

                break;
    case R.id.noftectionBut:
        startActivity(new Intent(MainActivity.this,NotificationCenter.class));
        closeDrawer();
        break;

        }
    }

    /**
     * Creates a new adapter and appends one entry per loop index from 0 to 18, with section
     * headers at 0, 5, 8 and 14 and items everywhere else. Entries are added in loop order, and
     * selectDrawerItem and DrawerItemClickListener switch on the same numbers, so adding or moving
     * an entry means renumbering those cases too.
     */
    void populateNavigation() {

        navAdapter = new NavigationAdapter(this);

        // populate the navigation drawer
        for (int x = 0; x < 19; x++)
            switch (x) {
                case 0:
                    navAdapter.addSectionHeaderItem(getResources().getString(
                            R.string.Home));
                    break;
                case 1:
                    navAdapter.addItem(getResources().getString(
                            R.string.Lastesteps));
                    break;
                case 2:
                    navAdapter.addItem(getResources().getString(
                            R.string.LastestAnime));
                    break;
                case 3:
                    navAdapter.addItem(getResources().getString(
                            R.string.AnimeList));
                    break;
                case 4:
                    navAdapter.addItem(getResources().getString(
                            R.string.Movies));
                    break;
                case 5:
                    navAdapter.addSectionHeaderItem(getResources().getString(
                            R.string.Popular));
                    break;
                case 6:
                    navAdapter.addItem(getResources().getString(
                            R.string.PopularSeries));
                    break;
                case 7:
                    navAdapter.addItem(getResources().getString(
                            R.string.PopularMoives));
                    break;
                case 8:
                    navAdapter.addSectionHeaderItem(getResources().getString(
                            R.string.MYAnime));
                    break;
                case 9:
                    navAdapter.addItem(getResources().getString(
                            R.string.myfavorite));
                    break;

                case 10:
                    navAdapter.addItem(getResources().getString(
                            R.string.myWHISHLIST));
                    break;
                case 11:
                    navAdapter.addItem(getResources().getString(
                            R.string.myWATCHLIST));
                    break;
                case 12:
                    navAdapter.addItem(getResources().getString(
                            R.string.MyHistory));
                    break;
                case 13:
                    navAdapter.addItem(getResources().getString(
                            R.string.MyDownload));
                    break;
                case 14:
                    navAdapter.addSectionHeaderItem(getResources().getString(
                            R.string.AnimeHunter));
                    break;
                case 15:
                    navAdapter.addItem(getResources().getString(
                            R.string.Recommendation));
                    break;

                case 16:
                    navAdapter.addItem(getResources().getString(
                            R.string.News));
                    break;
                case 17:
                    navAdapter.addItem(getResources().getString(
                            R.string.schduoleps));
                    break;

                case 18:
                    navAdapter.addItem(getResources().getString(
                            R.string.Settings));
                    break;
            }
        // set the adapter
        drawerListView.setAdapter(navAdapter);

    }

    @Override
    public void onBackPressed() {
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (mDrawerLayout.isDrawerOpen(Gravity.START))
            mDrawerLayout.closeDrawer(Gravity.START);
        else {
            if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                super.onBackPressed();
            } else {
                Toast.makeText(
                        MainActivity.this,
                        getResources().getString(R.string.closeback),
                        Toast.LENGTH_LONG).show();
                lastBackPressTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Forwards drawer taps to selectDrawerItem and moves the highlight, except for positions 0, 5,
     * 8, 13, 14, 18 and 19, which keep the previous highlight.
     */
    class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            selectDrawerItem(position);
            view.setSelected(true);
            if (position != 0 && position != 5 && position != 8
                    && position != 13 && position != 14
                    && position != 18 && position != 19)
                navAdapter.setSelectedPosition(position);

        }
    }

    /**
     * Maps a drawer position to a fragment or screen; positions without a case, such as the
     * headers at 0, 5, 8 and 14, only close the drawer. The numbers passed to frag_replaceWithFU
     * are separate codes, not drawer positions: position 2 passes 8 and position 3 passes 2.
     */
    private void selectDrawerItem(int position) {
        switch (position) {
            case 1:
                if(new AppHelper(this).isListViewLook()) {
                    AppHelper.frag_replace(MainActivity.this, new LastEps_f(), R.string.Lastesteps);
                }else {
                    AppHelper.frag_replace(MainActivity.this, new LastEps_f_g(), R.string.Lastesteps);}
                break;
            case 2:
                // List or grid follows the stored layout preference, as for positions 3, 4, 6 and
                // 7.
                AppHelper.frag_replaceWithFU(MainActivity.this, new AppHelper(this).isListViewLook() ? new Animelist_f() : new Animelist_f_g(),
                        8, R.string.LastestAnime);
                break;
            case 3:
                AppHelper.frag_replaceWithFU(MainActivity.this, new AppHelper(this).isListViewLook() ? new Animelist_f() : new Animelist_f_g(),
                        2, R.string.AnimeList);
                break;
            case 4:
                AppHelper.frag_replaceWithFU(MainActivity.this, new AppHelper(this).isListViewLook() ? new Animelist_f() : new Animelist_f_g(),
                        3, R.string.Movies);
                break;
            case 6:
                AppHelper.frag_replaceWithFU(MainActivity.this, new AppHelper(this).isListViewLook() ? new Animelist_f() : new Animelist_f_g(),
                        4, R.string.PopularSeries);
                break;
            case 7:
                AppHelper.frag_replaceWithFU(MainActivity.this, new AppHelper(this).isListViewLook() ? new Animelist_f() : new Animelist_f_g(),
                        5, R.string.PopularMoives);
                break;
            case 9:
                // The personal lists at positions 9 to 12 always use the list fragment, whatever
                // the layout preference.
                AppHelper.frag_replaceWithFU(MainActivity.this, new Animelist_f(),
                        10, R.string.myfavorite);
                break;

            case 10:
                AppHelper.frag_replaceWithFU(MainActivity.this, new Animelist_f(),
                        11, R.string.myWHISHLIST);
                break;
            case 11:
                AppHelper.frag_replaceWithFU(MainActivity.this, new Animelist_f(),
                        12, R.string.myWATCHLIST);
                break;
            case 12:
                AppHelper.frag_replaceWithFU(MainActivity.this, new Animelist_f(),
                        13, R.string.MyHistory);
                break;
            case 13:
                AppHelper.frag_replace(MainActivity.this,
                        new myDownloads_f(), R.string.MyDownload);
                break;
            case 15:
                AppHelper.frag_replace(MainActivity.this,
                        new Recommendations_f(), R.string.Recommendation);
                break;

            case 16:
                AppHelper.frag_replace(MainActivity.this,
                        new News_f(), R.string.News);
                break;

            case 17:
                AppHelper.frag_replace(MainActivity.this,
                        new Schedule_f(), R.string.schduoleps);
                break;
            case 18:
                // Settings opens as a separate activity instead of replacing the fragment.
                startActivity(new Intent(MainActivity.this,
                        SettingsActivity.class));
                break;

        }
        // close the drawer
        closeDrawer();
    }

    /**
     * Called after every drawer action so the chosen content becomes visible.
     */
    void closeDrawer() {
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.closeDrawer(Gravity.START);

    }

    /**
     * Redraws the drawer header from AppHelper's stored login. When signed in, it loads the avatar
     * with Picasso (falling back to ic_login on error), shows the name, switches the button to the
     * logout image, shows the profile and notification buttons, and requests the notification
     * count, which arrives later in Callbacknotification. When signed out, it resets the avatar
     * and name and hides both buttons and the count badge.
     */
    void refreshLoginState() {
       AppHelper login_helper = new AppHelper(this);
        if (login_helper.isLogin()) {
            Picasso.with(this).load(login_helper.getUserImg())
                    .error(R.drawable.ic_login).into(userAvatar);
            userNameView.setText(login_helper.getUserName());
            loginButton.setImageDrawable(getResources().getDrawable(
                    R.drawable.logout));
            profileButton.setVisibility(View.VISIBLE);
            notificationButton.setVisibility(View.VISIBLE);
            new AppHelper(new Callbacknotification()).getNotfectionCount();

        }

        else {
            userAvatar.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_login));
            userNameView.setText("......");
            loginButton.setImageDrawable(getResources().getDrawable(
                    R.drawable.login));
            profileButton.setVisibility(View.INVISIBLE);
            notificationButton.setVisibility(View.INVISIBLE);
            notificationCountView.setVisibility(View.INVISIBLE);
        }
    }


     /**
      * Receives the count requested in refreshLoginState and updates the badge: a count above zero
      * is shown as text, while zero or less hides the badge. onFailure leaves the badge as it was.
      */
     public class Callbacknotification implements notificationinterface{

        @Override
        public void onResponseCont(int count) {
               Log.d("count",String.valueOf(count));
            if(count>0) {
                notificationCountView.setVisibility(View.VISIBLE);
                notificationCountView.setText(String.valueOf(count));
            }else{
                notificationCountView.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onFailure() {

        }
    }

}

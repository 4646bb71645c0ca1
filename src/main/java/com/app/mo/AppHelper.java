package com.app.mo;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.slayerstore.uniplayer.R;

import java.io.File;

import tcking.github.com.giraffeplayer.GiraffePlayerActivity;

/**
 * Holds no instance state: every method is static and reads the shared fields below. Most methods
 * cast mContext to Activity, so they expect an Activity as context, and their successful paths end
 * by finishing it.
 */
public class AppHelper {

    /**
     * Process-wide state read by the methods below. Callers set it before invoking them. When
     * true, cookie is sent as a cookie header on downloads.
     */
    public static boolean isdrive = false;
    /**
     * Session cookie value. downloadWithADM and normalDownload send it only when isdrive is set.
     * openWithAS2, openWithMax, WatchV2 and WatchV3 forward it regardless of isdrive.
     */
    public static String cookie = "";
    /**
     * Subfolder name under the public Downloads directory. getDownloadPath, createDirIfNotExists
     * and normalDownload all build paths from it, so the created folder and the download
     * destination match only while it is unchanged between those calls.
     */
    public static String PathType = "slayers";
    /**
     * Read only by downloadWithADM, where it turns on the version check of the external downloader
     * before launching.
     */
    public static boolean isBackup = false;

    /**
     * Hands murl to an external downloader app. When several variants are installed it prefers the
     * paid package, then the free one, then the old one. If none is installed it opens the free
     * package's store page and leaves the Activity open. mContext must be an Activity, because the
     * launch and dialog paths cast it in order to finish it.
     */
    public static void downloadWithADM(final Context mContext, String murl, String title) {
        boolean free = appInstalledOrNot(mContext, "com.dv.adm");
        boolean paid = appInstalledOrNot(mContext, "com.dv.adm.pay");
        boolean old = appInstalledOrNot(mContext, "com.dv.adm.old");
        // The three lookups are independent. The if/else below picks paid first, so with both free
        // and paid installed the paid package receives the intent.
        if (free || paid || old) {
            String pack;
            if (paid)
                pack = "com.dv.adm.pay";
            else if (free)
                pack = "com.dv.adm";
            else
                pack = "com.dv.adm.old";
            try {
                // The installed version code of the chosen package is read only to gate backup
                // downloads. If this lookup throws, the catch below ignores it and the launch goes
                // ahead as though the version were new enough.
                int ver = mContext.getPackageManager().getPackageInfo(pack, 0).versionCode;
                // With isBackup set and a version code below 63540, the download is not started;
                // the update prompt is shown instead and the method returns. With isBackup clear,
                // the version is never compared. Example: isBackup true with version 63000 shows
                // the prompt, while version 63540 goes on to launch.
                if (isBackup && ver < 63540) {
                    new MaterialDialog.Builder(mContext)
                            .content("يرجى تحديث تطبيق ADM الى اخر اصدار ليدعم التحميل من السيرفر الاحتياطي")
                            .positiveText("تحديث ADM")
                            .neutralText("الغاء")

                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    try {
                                        // The market: scheme opens the store app for the chosen
                                        // package. When no app handles that scheme, the https
                                        // store page is opened instead. The Activity is finished
                                        // after the attempt.
                                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pack)));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pack)));
                                    }
                                    Activity activity = (Activity) mContext;
                                    activity.finish();
                                }

                                @Override
                                public void onNeutral(MaterialDialog dialog) {
                                    // The neutral button and cancelling also finish the Activity,
                                    // so declining the update closes the screen without starting
                                    // any download.
                                    Activity activity = (Activity) mContext;
                                    activity.finish();
                                }
                            })
                            .cancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    Activity activity = (Activity) mContext;
                                    activity.finish();
                                }
                            })
                            .show();
                    // Returning here skips the launch below. Once the prompt is shown, this call
                    // never starts the download; the user has to come back after updating.
                    return;
                }
            } catch (Exception e) {
                // fillInStackTrace only refreshes the exception's trace and records nothing, so a
                // failed version lookup passes silently.
                e.fillInStackTrace();
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri videoUri = Uri.parse(murl);
                // The HLS playlist MIME type is set for every URL whatever its real format.
                // setPackage limits resolution to the chosen downloader, so no chooser appears.
                intent.setDataAndType(videoUri, "application/x-mpegURL");
                intent.setPackage(pack);
                // The title extra is sent only for URLs containing "tunefiles". For any other URL
                // the downloader gets no title from this intent.
                if (murl.contains("tunefiles"))
                    intent.putExtra("title", title);
                // A secure_threads value of 1 is added only for URLs containing one of these three
                // substrings. It is a plain substring test, so the text also matches if it appears
                // anywhere in the URL, query included.
                if (murl.contains("vidup") || murl.contains("mycdn.me") || murl.contains("s1.mediahost.example")) {
                    intent.putExtra("secure_threads", 1);
                }
                // The cookie goes under both the plural and the singular extra name. When isdrive
                // is false neither extra is added, even if cookie holds a value.
                if (isdrive) {
                    intent.putExtra("Cookies", cookie);
                    intent.putExtra("Cookie", cookie);
                }

                // secure_uri and the fixed mobile User-Agent are attached to every launch,
                // whatever the host.
                intent.putExtra("secure_uri", true);
                intent.putExtra("User-Agent", "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 4 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.114 Mobile Safari/537.36");
                // finish runs only after startActivity has returned. If the intent cannot be
                // resolved, mContext is not an Activity, or murl is null (it is dereferenced
                // inside this try), control lands in the catch below and the Activity stays open.
                mContext.startActivity(intent);
                Activity activity = (Activity) mContext;
                activity.finish();
            } catch (Exception e) {
                // The toast is the only report of the failure; the exception itself is neither
                // logged nor rethrown.
                Toast.makeText(mContext, "خطأ", Toast.LENGTH_LONG).show();
            }
        } else {
            try {
                // With no downloader installed, the free package's store page opens and the
                // Activity is left open so the user can return to it.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dv.adm")));
            } catch (android.content.ActivityNotFoundException anfe) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dv.adm")));
            }
        }
    }


    /**
     * Asks whether to download title, offering two choices: the external downloader or the system
     * DownloadManager. The prompt text is the downloady string resource, a space, the title and a
     * trailing question mark.
     */
    public static void Downloadv2(final Context mContext, final String murl, final String title) {
        String downdstring = mContext.getResources().getString(R.string.downloady);
        new MaterialDialog.Builder(mContext)
                .content(downdstring + " " + title + " ؟")
                .positiveText("ADM")
                .neutralText("الاعتيادي")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {

                        downloadWithADM(mContext, murl, title);


                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {

                        // On API 23+ the permission is checked here and again inside
                        // normalDownload. When it is held, both checks pass and the download goes
                        // ahead. When it is missing, this first check raises the request and
                        // returns false, so normalDownload is skipped and only one request is
                        // raised.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (isStoragePermissionGranted(mContext)) {
                                normalDownload(mContext, title, murl);
                            }
                        } else {
                            // Below API 23 storage permission is granted at install time, so the
                            // outer check is skipped.
                            normalDownload(mContext, title, murl);
                        }


                    }


                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the prompt finishes the Activity, so leaving it without a
                        // choice still closes the screen.
                        Activity activity = (Activity) mContext;
                        activity.finish();
                    }
                })
                .show();


    }

    /**
     * The same system-download path without a prompt. On API 23+ without permission, a request is
     * raised and MainActivity enqueues once it is granted.
     */
    public static void Downloadv3(final Context mContext, final String murl, final String title) {
        // When permission is held, this check and normalDownload's own check both run. When it is
        // missing, this one raises the request and returns false, so normalDownload is not reached
        // from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isStoragePermissionGranted(mContext)) {
                normalDownload(mContext, title, murl);
            }
        } else {
            normalDownload(mContext, title, murl);
        }
    }

    /**
     * Shows the one-time note as a long toast and then stores the showtoast flag in the default
     * SharedPreferences, so later calls show nothing. apply writes to disk asynchronously but
     * updates the in-memory value at once, so an immediate second call also skips the toast.
     * Nothing here ever clears the flag.
     */
    public static void showmsg(Context mContext) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        boolean showtoast = prefs.getBoolean("showtoast", false);
        if (!showtoast) {
            Toast.makeText(mContext, "ملاحظة : السيرفر الاحتياطي يدعم التحميل عن طريق الجهاز فقط", Toast.LENGTH_LONG).show();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("showtoast", true);
            editor.apply();

        }
    }

    /**
     * Returns the free space available to the app on the primary external storage, in whole
     * megabytes rounded down.
     */
    public static long getAvailableSpaceInMB() {
        //define path, we get path for external storage (SDcard)
        final long SIZE_KB = 1024L;
        // 1024 × 1024 gives 1,048,576 bytes per megabyte.
        final long SIZE_MB = SIZE_KB * SIZE_KB;
        // The -1 default is always overwritten before the return. A StatFs failure throws instead
        // of returning it, and normalDownload swallows that exception.
        long availableSpace = -1L;
        // Both factors are widened to long before they are multiplied. Example: 1,000,000
        // available blocks of 4096 bytes make 4,096,000,000 bytes, which is beyond the int range.
        // Dividing by 1,048,576 gives 3906 MB once the remainder of 262,144 bytes is dropped.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
                .getPath());
        //calculate the available space
        availableSpace = (long) stat.getAvailableBlocks()
                * (long) stat.getBlockSize();

        // 1 Megabyte = 1024*1024 Bytes
        return availableSpace / SIZE_MB;
    }

    /**
     * Enqueues murl with the system DownloadManager into the PathType folder under public
     * Downloads, named after the sanitised title plus ".mp4". On success the Activity is finished;
     * on failure an error toast is shown and the Activity stays open. The arguments come title
     * first and then murl, the reverse of the public prompt methods.
     */
    public static void normalDownload(final Context mContext, final String title, final String murl) {
        // When permission is missing on API 23+, this call raises the permission request and
        // returns false; MainActivity comes back here once it is granted.
        if (AppHelper.isStoragePermissionGranted(mContext)) {

            try {
                // Below 300 MB free, a warning toast is shown but the download is still enqueued.
                // Any exception while measuring the space is swallowed, so it never blocks the
                // download.
                long availableMb = getAvailableSpaceInMB();
                if (availableMb < 300)
                    Toast.makeText(mContext, "مساحة ذاكرة قليلة", Toast.LENGTH_LONG).show();
            } catch (Exception ignored) {
            }


            try {
                // Creates the target folder first. Its boolean result is not read here, so the
                // request is built whether or not the folder now exists.
                AppHelper.createDirIfNotExists();
                // Only letters and digits (of any script) are kept. "My Show: Ep 2!" becomes
                // "MyShowEp2". A title with none of them yields the file name ".mp4".
                String titlstring = title.replaceAll("[^\\p{L}\\p{N}]+", "");
                // A null title throws inside this try and ends in the error toast rather than
                // reaching the caller. The Request constructor also rejects a URL whose scheme is
                // not http or https, with the same outcome.
                DownloadManager downloadmanager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri downloadUri = Uri.parse(murl);
                DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                request.setMimeType("video/*");
                // The directory type must be a standard one (Android 10+ refuses others). Together
                // with PathType it gives the same folder that getDownloadPath returns.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, AppHelper.PathType + "/" + titlstring + ".mp4");
                // The cookie header is added only for isdrive downloads. The User-Agent is
                // overridden only for URLs containing either of the two substrings; otherwise
                // DownloadManager sends its own.
                if (AppHelper.isdrive)
                    request.addRequestHeader("cookie", cookie);
                if (murl.contains("mycdn.me") || murl.contains("tunefiles"))
                    request.addRequestHeader("User-Agent", "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 4 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.114 Mobile Safari/537.36");


                // On API 11+ the finished file is made visible to the media scanner, and a
                // notification is shown while the download runs and after it completes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    request.allowScanningByMediaScanner(); //if you want to be available from the media scanner
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                }
                // The id returned by enqueue is discarded, so this class cannot query or cancel
                // the download later. On API 23+ isStoragePermissionGranted may already have asked
                // the Activity to finish, but finish does not stop this method, so the enqueue
                // still runs.
                downloadmanager.enqueue(request);
                Activity activity = (Activity) mContext;
                activity.finish();

            } catch (Exception e) {
                // If only the Activity cast after enqueue fails, the download stays queued even
                // though the error toast is shown.
                e.printStackTrace();
                Toast.makeText(mContext, "حصل خطأ في التحميل", Toast.LENGTH_LONG).show();


            }
        }
    }

    /**
     * Opens the in-app GiraffePlayerActivity and forwards cookie as the cookie extra. On API below 16
     * it only shows a toast.
     */
    public static void openWithAS2(Context mContext, final String responseString, String tit) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Only ASCII letters and digits survive here, unlike normalDownload, which keeps
            // letters of any script. A title written wholly in another script becomes an empty
            // title extra. Example: "Ep 5: Part" becomes "Ep5Part".
            String titlstring = tit.replaceAll("[^a-zA-Z0-9]+", "");
            Intent playerIntent = new Intent(mContext, GiraffePlayerActivity.class);
            playerIntent.putExtra("title", titlstring);
            playerIntent.putExtra("url", responseString);
            playerIntent.putExtra("cookie", cookie);
            // There is no exception handling here: a failed start or a non-Activity context
            // propagates to the caller.
            mContext.startActivity(playerIntent);
            Activity activity = (Activity) mContext;
            activity.finish();
        } else {
            Toast.makeText(mContext, "جهازك لا يدعم هذا المشغل", Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Opens the stream in an external player app, preferring the pro package over the free one. If
     * neither is installed, the free package's store page opens and the Activity stays open.
     */
    public static void openWithMax(Context mContext, String responseString, String tit) {

        boolean free = appInstalledOrNot(mContext, "com.mxtech.videoplayer.ad");
        boolean paid = appInstalledOrNot(mContext, "com.mxtech.videoplayer.pro");
        String pack, PLAYBACK;
        if (free || paid) {
            if (paid) {
                pack = "com.mxtech.videoplayer.pro";
                PLAYBACK = "com.mxtech.videoplayer.ActivityScreen";
            } else {
                pack = "com.mxtech.videoplayer.ad";
                // Each package is paired with its own activity class: the free package's class
                // sits under its own package prefix, while the pro class does not. pack and
                // PLAYBACK must be changed together.
                PLAYBACK = "com.mxtech.videoplayer.ad.ActivityScreen";

            }
            try {
                // The sanitised title is used only to strip a file segment from the URL. The title
                // extra below receives tit unchanged.
                String titlstring = tit.replaceAll("[^a-zA-Z0-9]+", "");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri videoUri = Uri.parse(responseString.replace("/" + titlstring + ".mp4", ""));
                intent.setDataAndType(videoUri, "application/x-mpegURL");
                intent.setPackage(pack);
                // setClassName pins the exact activity. If the installed package lacks that class,
                // startActivity throws and the catch below logs it.
                intent.setClassName(pack, PLAYBACK);
                intent.putExtra("title", tit);
                // The headers extra is a flat array of one name and one value. cookie is sent even
                // when empty and regardless of isdrive.
                String[] headers = {"cookie", cookie};
                intent.putExtra("headers", headers);
                intent.putExtra("secure_uri", true);
                mContext.startActivity(intent);
                // The Activity is finished only when startActivity has succeeded. On failure the
                // error is only logged and the screen stays open.
                Activity activity = (Activity) mContext;
                activity.finish();
            } catch (Exception e) {
                // e.getMessage() can be null, which Log.d refuses; String.valueOf logs it as "null".
                e.fillInStackTrace();
                Log.d("errorMx", String.valueOf(e.getMessage()));
            }
        } else {
            try {
                // The store fallback always points at the free package, even though the pro
                // package is also accepted when it is installed.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
            } catch (android.content.ActivityNotFoundException anfe) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad")));
            }
        }
    }

    /**
     * Same as openWithMax but sends no headers extra, so cookie is never forwarded.
     */
    public static void openWithMaxNoCookie(Context mContext, String responseString, String tit) {

        boolean free = appInstalledOrNot(mContext, "com.mxtech.videoplayer.ad");
        boolean paid = appInstalledOrNot(mContext, "com.mxtech.videoplayer.pro");
        String pack, PLAYBACK;
        if (free || paid) {
            if (paid) {
                pack = "com.mxtech.videoplayer.pro";
                PLAYBACK = "com.mxtech.videoplayer.ActivityScreen";
            } else {
                pack = "com.mxtech.videoplayer.ad";
                PLAYBACK = "com.mxtech.videoplayer.ad.ActivityScreen";

            }
            try {
                String titlstring = tit.replaceAll("[^a-zA-Z0-9]+", "");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri videoUri = Uri.parse(responseString.replace("/" + titlstring + ".mp4", ""));
                intent.setDataAndType(videoUri, "application/x-mpegURL");
                intent.setPackage(pack);
                intent.setClassName(pack, PLAYBACK);
                intent.putExtra("title", tit);
                intent.putExtra("secure_uri", true);
                mContext.startActivity(intent);
                Activity activity = (Activity) mContext;
                activity.finish();
            } catch (Exception e) {
                // As in openWithMax, failures are only logged and the Activity remains open.
                e.fillInStackTrace();
                Log.d("errorMx", String.valueOf(e.getMessage()));
            }
        } else {
            try {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
            } catch (android.content.ActivityNotFoundException anfe) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad")));
            }
        }
    }



    /**
     * Same as openWithAS2, except the cookie extra is always an empty string and cookie is ignored.
     */
    public static void openWithAS(Context mContext, String responseString, String tit) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            String titlstring = tit.replaceAll("[^a-zA-Z0-9]+", "");
            Intent playerIntent = new Intent(mContext, GiraffePlayerActivity.class);
            playerIntent.putExtra("title", titlstring);
            playerIntent.putExtra("url", responseString);
            // The extra key is present with an empty value rather than left out.
            playerIntent.putExtra("cookie", "");
            mContext.startActivity(playerIntent);
            Activity activity = (Activity) mContext;
            activity.finish();
        } else {
            Toast.makeText(mContext, "جهازك لا يدعم هذا المشغل", Toast.LENGTH_LONG).show();

        }
    }

    public static void Downloadv(final Context mContext, final String murl, final String title) {
        String downdstring = mContext.getResources().getString(R.string.downloady);
        String downloadywith = mContext.getResources().getString(R.string.downloadywith);
        new MaterialDialog.Builder(mContext)
                .content(downdstring + " " + title + " ؟")
                .positiveText("ADM")
                .negativeText("تحميل")
                .neutralText(downloadywith)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {

                        downloadWithADM(mContext, murl, title);


                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                        // This uses the same permission gating as Downloadv2's neutral button, so
                        // a missing permission raises one request and skips the download.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (isStoragePermissionGranted(mContext)) {
                                normalDownload(mContext, title, murl);
                            }
                        } else {
                            normalDownload(mContext, title, murl);
                        }


                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(murl));
                        viewIntent.setDataAndType(Uri.parse(murl), "video/*");
                        mContext.startActivity(viewIntent);
                        Activity activity = (Activity) mContext;
                        activity.finish();
                    }


                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Activity activity = (Activity) mContext;
                        activity.finish();
                    }
                })
                .show();

    }

    public static void WatchV(final Context mContext, final String responseString, final String tit) {
        new MaterialDialog.Builder(mContext)
                .content("المشاهدة عن طريق ؟")
                .positiveText("المشغل السريع")
                .negativeText("MX Player")
                .neutralText("تطبيقات اخرى")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // openWithAS sends an empty cookie extra, so this option ignores the
                        // shared cookie as well.
                        openWithAS(mContext, responseString, tit);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // Same selection and launch as openWithMaxNoCookie, inlined, so no cookie
                        // reaches the external player here.
                        boolean free = appInstalledOrNot(mContext, "com.mxtech.videoplayer.ad");
                        boolean paid = appInstalledOrNot(mContext, "com.mxtech.videoplayer.pro");
                        String pack, PLAYBACK;
                        if (free || paid) {
                            if (paid) {
                                pack = "com.mxtech.videoplayer.pro";
                                PLAYBACK = "com.mxtech.videoplayer.ActivityScreen";
                            } else {
                                pack = "com.mxtech.videoplayer.ad";
                                PLAYBACK = "com.mxtech.videoplayer.ad.ActivityScreen";

                            }
                            try {
                                String titlstring = tit.replaceAll("[^a-zA-Z0-9]+", "");
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // The "/" + titlstring + ".mp4" segment is stripped from the URL
                                // exactly as in openWithMax before launching.
                                Uri videoUri = Uri.parse(responseString.replace("/" + titlstring + ".mp4", ""));
                                intent.setDataAndType(videoUri, "application/x-mpegURL");
                                intent.setPackage(pack);
                                intent.setClassName(pack, PLAYBACK);
                                intent.putExtra("title", tit);
                                intent.putExtra("secure_uri", true);
                                mContext.startActivity(intent);
                                Activity activity = (Activity) mContext;
                                activity.finish();
                            } catch (Exception e) {
                                e.fillInStackTrace();
                                Log.d("errorMx", String.valueOf(e.getMessage()));
                            }
                        } else {
                            try {
                                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad")));
                            }
                        }

                    }


                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        // The generic viewer gets the raw responseString, without the
                        // title-segment stripping the external-player option applies.
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(responseString));
                        viewIntent.setDataAndType(Uri.parse(responseString), "video/*");
                        mContext.startActivity(viewIntent);
                        Activity activity = (Activity) mContext;
                        activity.finish();
                    }


                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Activity activity = (Activity) mContext;
                        activity.finish();
                    }
                })
                .show();
    }

    public static void WatchVV(final Context mContext, final String responseString, final String tit) {
        new MaterialDialog.Builder(mContext)
                .content("المشاهدة عن طريق ؟")
                .positiveText("MX Player")
                .neutralText("تطبيقات اخرى")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // This body matches openWithMaxNoCookie line for line, so a change to one
                        // has to be copied to the other.
                        boolean free = appInstalledOrNot(mContext, "com.mxtech.videoplayer.ad");
                        boolean paid = appInstalledOrNot(mContext, "com.mxtech.videoplayer.pro");
                        String pack, PLAYBACK;
                        if (free || paid) {
                            if (paid) {
                                pack = "com.mxtech.videoplayer.pro";
                                PLAYBACK = "com.mxtech.videoplayer.ActivityScreen";
                            } else {
                                pack = "com.mxtech.videoplayer.ad";
                                PLAYBACK = "com.mxtech.videoplayer.ad.ActivityScreen";

                            }
                            try {
                                String titlstring = tit.replaceAll("[^a-zA-Z0-9]+", "");
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri videoUri = Uri.parse(responseString.replace("/" + titlstring + ".mp4", ""));
                                intent.setDataAndType(videoUri, "application/x-mpegURL");
                                intent.setPackage(pack);
                                intent.setClassName(pack, PLAYBACK);
                                intent.putExtra("title", tit);
                                intent.putExtra("secure_uri", true);
                                mContext.startActivity(intent);
                                Activity activity = (Activity) mContext;
                                activity.finish();
                            } catch (Exception e) {
                                e.fillInStackTrace();
                                Log.d("errorMx", String.valueOf(e.getMessage()));
                            }
                        } else {
                            try {
                                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad")));
                            }
                        }
                    }


                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        // As with WatchV's neutral option, the URL goes out unmodified and without
                        // cookie.
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(responseString));
                        viewIntent.setDataAndType(Uri.parse(responseString), "video/*");
                        mContext.startActivity(viewIntent);
                        Activity activity = (Activity) mContext;
                        activity.finish();
                    }


                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Activity activity = (Activity) mContext;
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * Watch prompt where all three targets receive cookie: the in-app player, the external player
     * through its headers extra, and the player activity.
     */
    public static void WatchV2(final Context mContext, final String responseString, final String tit) {
        new MaterialDialog.Builder(mContext)
                .content("المشاهدة عن طريق ؟")
                .positiveText("المشغل السريع")
                .negativeText("MX Player")
                .neutralText("الاعتيادي")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {

                        // This branch repeats openWithAS2 inline, including the API 16 gate, the
                        // ASCII-only title and the cookie extra.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            String titlstring = tit.replaceAll("[^a-zA-Z0-9]+", "");
                            Intent playerIntent = new Intent(mContext, GiraffePlayerActivity.class);
                            playerIntent.putExtra("title", titlstring);
                            playerIntent.putExtra("url", responseString);
                            playerIntent.putExtra("cookie", cookie);
                            mContext.startActivity(playerIntent);
                            Activity activity = (Activity) mContext;
                            activity.finish();
                        } else {
                            Toast.makeText(mContext, "جهازك لا يدعم هذا المشغل", Toast.LENGTH_LONG).show();

                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // Only this callback calls the superclass method before its own work; the
                        // other callbacks in this class do not.
                        super.onNegative(dialog);
                        boolean free = appInstalledOrNot(mContext, "com.mxtech.videoplayer.ad");
                        boolean paid = appInstalledOrNot(mContext, "com.mxtech.videoplayer.pro");
                        String pack, PLAYBACK;
                        if (free || paid) {
                            if (paid) {
                                pack = "com.mxtech.videoplayer.pro";
                                PLAYBACK = "com.mxtech.videoplayer.ActivityScreen";
                            } else {
                                pack = "com.mxtech.videoplayer.ad";
                                PLAYBACK = "com.mxtech.videoplayer.ad.ActivityScreen";

                            }
                            try {
                                String titlstring = tit.replaceAll("[^a-zA-Z0-9]+", "");
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri videoUri = Uri.parse(responseString.replace("/" + titlstring + ".mp4", ""));
                                intent.setDataAndType(videoUri, "application/x-mpegURL");
                                intent.setPackage(pack);
                                intent.setClassName(pack, PLAYBACK);
                                intent.putExtra("title", tit);
                                // The cookie pair is sent whether or not isdrive is set and
                                // whether or not cookie is empty.
                                String[] headers = {"cookie", cookie};
                                intent.putExtra("headers", headers);
                                intent.putExtra("secure_uri", true);
                                mContext.startActivity(intent);
                                Activity activity = (Activity) mContext;
                                activity.finish();

                            } catch (Exception e) {
                                e.fillInStackTrace();
                                Log.d("errorMx", String.valueOf(e.getMessage()));
                            }
                        } else {
                            try {
                                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad")));
                            }
                        }
                    }



                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        // The URL and cookie go straight through. Unlike the GiraffePlayerActivity
                        // path, no title extra is sent.
                        Intent playerIntent = new Intent(mContext, player.class);
                        playerIntent.putExtra("url", responseString);
                        playerIntent.putExtra("cookie", cookie);
                        mContext.startActivity(playerIntent);
                        Activity activity = (Activity) mContext;
                        activity.finish();

                    }


                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Activity activity = (Activity) mContext;
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * Same as WatchV2 without the in-app player option. Both remaining targets receive cookie.
     */
    public static void WatchV3(final Context mContext, final String responseString, final String tit) {
        new MaterialDialog.Builder(mContext)
                .content("المشاهدة عن طريق ؟")
                .positiveText("MX Player")
                .neutralText("الاعتيادي")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {

                        boolean free = appInstalledOrNot(mContext, "com.mxtech.videoplayer.ad");
                        boolean paid = appInstalledOrNot(mContext, "com.mxtech.videoplayer.pro");
                        String pack, PLAYBACK;
                        if (free || paid) {
                            if (paid) {
                                pack = "com.mxtech.videoplayer.pro";
                                PLAYBACK = "com.mxtech.videoplayer.ActivityScreen";
                            } else {
                                pack = "com.mxtech.videoplayer.ad";
                                PLAYBACK = "com.mxtech.videoplayer.ad.ActivityScreen";

                            }
                            try {
                                String titlstring = tit.replaceAll("[^a-zA-Z0-9]+", "");
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri videoUri = Uri.parse(responseString.replace("/" + titlstring + ".mp4", ""));
                                intent.setDataAndType(videoUri, "application/x-mpegURL");
                                intent.setPackage(pack);
                                intent.setClassName(pack, PLAYBACK);
                                intent.putExtra("title", tit);
                                // This body matches openWithMax line for line, including the
                                // headers array that carries cookie.
                                String[] headers = {"cookie", cookie};
                                intent.putExtra("headers", headers);
                                intent.putExtra("secure_uri", true);
                                mContext.startActivity(intent);
                                Activity activity = (Activity) mContext;
                                activity.finish();

                            } catch (Exception e) {
                                e.fillInStackTrace();
                                Log.d("errorMx", String.valueOf(e.getMessage()));
                            }
                        } else {
                            try {
                                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad")));
                            }
                        }
                    }


                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        // Same hand-off as WatchV2's neutral option: url and cookie extras, and no
                        // title.
                        Intent playerIntent = new Intent(mContext, player.class);
                        playerIntent.putExtra("url", responseString);
                        playerIntent.putExtra("cookie", cookie);
                        mContext.startActivity(playerIntent);
                        Activity activity = (Activity) mContext;
                        activity.finish();

                    }


                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Activity activity = (Activity) mContext;
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * Builds the path fresh on every call from the public Downloads directory and the current
     * PathType. Example: with the default PathType and Downloads at /storage/emulated/0/Download,
     * it returns /storage/emulated/0/Download/slayers.
     */
    public static String getDownloadPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + PathType;
    }

    /**
     * Returns true when the path already exists or mkdirs created it, and false only when it was
     * missing and creation failed. exists is also true for a plain file at that path, which then
     * counts as success.
     */
    public static boolean createDirIfNotExists() {
        boolean ret = true;
        File file = new File(getDownloadPath());
        if (!file.exists()) {
            if (!file.mkdirs()) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Returns whether external write permission is held. On API 23+ it finishes the Activity when
     * the permission is held, so a caller that gets true still loses its host Activity; otherwise
     * the Activity stays open for the permission result.
     */
    public static boolean isStoragePermissionGranted(Context mContext) {


        // Below API 23 nothing is checked or requested, and the Activity is left open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Permission", "Permission is granted");

                // On the granted path the cast sits inside a try, so a non-Activity context still
                // returns true. On the request path below, the cast is unguarded and a
                // non-Activity context throws ClassCastException.
                try {
                    Activity activity = (Activity) mContext;
                    activity.finish();
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                return true;
            } else {

                Log.v("Permission", "Permission is revoked");
                // Request code 1. The result is delivered to the Activity's
                // onRequestPermissionsResult, and this method returns false straight away without
                // waiting for it; the Activity stays open to receive it.
                ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("Permission", "Permission is granted");
            return true;
        }
    }


    /**
     * Only NameNotFoundException counts as "not installed". Any other exception propagates.
     */
    private static boolean appInstalledOrNot(Context mContext, String packageName) {
        // GET_ACTIVITIES makes the lookup also load the package's activities, which are never
        // read. Only whether the lookup throws matters.
        PackageManager packageManager = mContext.getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}

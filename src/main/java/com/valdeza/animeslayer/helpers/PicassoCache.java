/*
 * Keeps one app-wide Picasso whose downloader is built with an Integer.MAX_VALUE cache bound and
 * which routes every request URI through App.url before loading. The private constructor stores
 * the built Picasso in the static field, so getPicassoInstance only needs to construct once; the
 * Context from that first call builds the instance that all later callers share.
 */
package com.valdeza.animeslayer.helpers;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.valdeza.animeslayer.app.App;

public class PicassoCache {
    private static Picasso instance = null;

    private PicassoCache(Context context) {
        OkHttpDownloader okHttpDownloader = new OkHttpDownloader(context, Integer.MAX_VALUE);
        Picasso.Builder builder = new Picasso.Builder(context);
        builder.downloader(okHttpDownloader);
        builder.requestTransformer(new Picasso.RequestTransformer() {
            @Override
            public Request transformRequest(Request request) {
                // Requests without a URI are passed on unchanged, so only URI-based loads have
                // their address rewritten by App.url.
                return request.uri == null ? request : request.buildUpon().setUri(Uri.parse(App.url(request.uri.toString()))).build();
            }
        });
        instance = builder.build();
    }

    public static Picasso getPicassoInstance(Context context) {
        if (instance == null)
            new PicassoCache(context);
        return instance;
    }
}

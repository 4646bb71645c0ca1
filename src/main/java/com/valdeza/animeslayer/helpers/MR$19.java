package com.valdeza.animeslayer.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.valdeza.animeslayer.activites.Update;

final class MR$19 implements Response.Listener
{
    final  Activity activity;
    MR$19(Activity activity)
    {
        this.activity=activity;
    }
    public void handleResponse(String response)
    {
try {
    if (response.contains("Welcome to Earthlink")) {
        M.hideDialog();

        new MaterialDialog.Builder(activity)
                .content("لكي يعمل التطبيق يجب فتح الرابط ثم اعادة تشغيل التطبيق.")
                .positiveText("فتح الرابط")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.valdeza.animeslayer"));
                        activity.startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .show();
    }else{
    int value = Integer.parseInt(response.replaceAll("\\s+",""));
    String packageName = activity.getPackageName();
    int curVersion = activity.getPackageManager().getPackageInfo(packageName, 0).versionCode;
    int newVersion = value;
    Log.d("curVersion", String.valueOf(curVersion));
    Log.d("newVersion", String.valueOf(newVersion));

    if (newVersion>curVersion) {

        Intent i1 = new Intent(activity, Update.class);
        i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i1);
        activity.finish();
    }
}
    }
    catch(Exception e1)
    {
        e1.printStackTrace();
    }

}

    @Override
    public void onResponse(Object response)
    {
        handleResponse((String) response);
    }

}

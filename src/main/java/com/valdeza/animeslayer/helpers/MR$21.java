package com.valdeza.animeslayer.helpers;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.Response;
import com.valdeza.animeslayer.activites.maintenance;

final class MR$21 implements Response.Listener {
    final Activity activity;
    MR$21(Activity activity)
    {
        this.activity=activity;
    }


    public void handleResponse(String response) {




        try {
            String server = response.replaceAll("\\s+", "");

            if (Integer.parseInt(server) == 1) {
                Intent m1 = new Intent(activity, maintenance.class);
                m1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(m1);
                activity.finish();
            }
        } catch (Exception e1) {

        }
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((String) response);
    }


}

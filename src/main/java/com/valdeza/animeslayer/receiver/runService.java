package com.valdeza.animeslayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valdeza.animeslayer.helpers.M;

public class runService extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Each broadcast delegates straight to the notification routine.
        M.run_Notification(context);
        }


}

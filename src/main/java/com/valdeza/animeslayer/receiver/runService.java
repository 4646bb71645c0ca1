package com.valdeza.animeslayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.valdeza.animeslayer.helpers.AppHelper;

public class runService extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Alarms do not outlive a reboot: the mark run_Notification leaves is cleared so that
        // every boot arms the alarm again.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("firstTAlerm", false).apply();
        AppHelper.run_Notification(context);
        }


}

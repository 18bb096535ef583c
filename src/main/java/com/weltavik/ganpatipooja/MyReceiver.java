package com.weltavik.ganpatipooja;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the daily alarm that both screens schedule: posts the reminder notification and ends.
 */
public class MyReceiver extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utils.generateNotification(this);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

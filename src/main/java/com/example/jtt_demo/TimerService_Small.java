package com.example.jtt_demo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Started from MainActivity.onResume to keep the app's process, and so a background MainActivity's notification refresh, running. */
public class TimerService_Small extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

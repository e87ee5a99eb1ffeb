package com.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 应用的后台服务: an Android Service whose work (update check, download, push messages) is done by
 * the ServiceMain that the subclass names.
 */
public abstract class MessageService extends Service {

    protected abstract ServiceMain getServiceMain();

    @Override
    public void onCreate() {
        super.onCreate();
        getServiceMain().init(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A service that the system restarts gets no intent, so no command to run.
        if (intent != null) {
            getServiceMain().onStartCommand(intent);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        getServiceMain().onDestroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

package com.igexin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

/**
 * Stand-in for the Getui push SDK's PushManager (not the real SDK). There is no push server: it
 * gives the registered GTIntentService a client id made for this process, and hands it the
 * payloads that a run or a test passes to {@link #deliverPayload(Context, byte[])}. The callbacks
 * run on the main thread, with the application context.
 */
public class PushManager {
    private static PushManager instance = null;

    private final String clientId = UUID.randomUUID().toString().replace("-", "");
    private Context context = null;
    private GTIntentService service = null;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null)
            instance = new PushManager();
        return instance;
    }

    /** The first call takes the application context; later calls change nothing. */
    public synchronized void initialize(Context context, Class<?> userPushService) {
        if (this.context == null)
            this.context = context.getApplicationContext();
    }

    /** Creates the app's service and hands it the client id. */
    public synchronized void registerPushIntentService(Context context,
            Class<? extends GTIntentService> serviceClass) {
        initialize(context, null);
        if (service != null && service.getClass() == serviceClass)
            return;
        try {
            service = serviceClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + serviceClass, e);
        }
        final GTIntentService target = service;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                target.onReceiveClientId(PushManager.this.context, clientId);
            }
        });
    }

    /** The client id handed to the registered service. */
    public String getClientId() {
        return clientId;
    }

    /**
     * Hands a payload to the registered service as a transmitted message, as the push server
     * would. Returns false when no service is registered yet.
     */
    public synchronized boolean deliverPayload(Context context, byte[] payload) {
        if (service == null)
            return false;
        final GTIntentService target = service;
        final Context app = this.context;
        final GTTransmitMessage msg = new GTTransmitMessage(null, UUID.randomUUID().toString(),
                UUID.randomUUID().toString(), payload, context.getPackageName(), clientId);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                target.onReceiveMessageData(app, msg);
            }
        });
        return true;
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper())
            r.run();
        else
            new Handler(Looper.getMainLooper()).post(r);
    }
}

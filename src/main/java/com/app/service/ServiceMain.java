/*
 * Base for the app's background service logic: onStartCommand routes an intent by its integer
 * "type" extra to startup, aroundChange, download or update-check handling, while subclasses
 * supply initService, onDestroyService and aroundChange. init has to run before any command, since
 * it sets the controller and context those paths use. Download progress, install requests and
 * update dialogs are posted to an internal Handler so that this work runs on that handler's
 * looper. The isShow flag and the single DownloadNotifier are shared between the command handlers,
 * the callbacks and the handler.
 */
package com.app.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.app.activity.CoreActivity;
import com.app.controller.AppController;
import com.app.controller.ControllerFactory;
import com.app.controller.DataCallback;
import com.app.download.DownloadListener;
import com.app.download.DownloadManager;
import com.app.download.DownloadTask;
import com.app.model.AppConfigBuilder;
import com.app.model.AppState;
import com.app.model.protocol.UpdateP;
import com.app.msg.MessageListener;
import com.app.util.ApkInstaller;
import com.app.util.LogUtil;
import com.app.widget.DownloadNotifier;
import com.app.widget.UpdateDialogHelper;

import java.io.Serializable;

public abstract class ServiceMain implements MessageListener<byte[]> {

    private final int HANDLER_SHOW_UPDATE_DIALOG = 0;
    private final int HANDLER_NOTIFICATION_UPDATE = 1;
    private final int HANDLER_INSTALL_APK = 2;//安装apk    
    private DownloadNotifier notification = null;
    private DataCallback<UpdateP> updateCallback;
    private AppController appController = null;
    protected Context ctx = null;
    /**
     * Whether the current update check was started by the user; set per check and read later by
     * the update callback.
     */
    private boolean isShow = false;


    public ServiceMain() {
    }

    public void onStartCommand(Intent intent) {

        // 0 runs startup, 1 calls aroundChange, 2 starts a download and 3 an update check; a
        // missing extra gives -1 and, like any other value, is ignored.
        int type = intent.getIntExtra("type", -1);
        switch (type) {
            case 1:
                aroundChange(intent);
                break;
            case 0:
                messageStart(intent);
                break;
            case 2:
                messageDown(intent);
                break;
            case 3:
                messageUpdate(intent);
                break;
        }
    }

    public void init(Context ctx) {
        // AppState and the user controller are set up before the fields are filled, and ctx is
        // stored before initService so subclass setup can already rely on it.
        AppState.getInstance().init();
        ControllerFactory.getAppController().getUserController().init();
        appController = ControllerFactory.getAppController();
        this.ctx = ctx;
        initService(ctx);
    }

    public void onDestroy() {
        onDestroyService();
    }

    private void messageUpdate(Intent intent) {
        // A new callback is built for every check; because it reads the isShow field rather than a
        // copy, a later check that changes isShow also changes how an earlier pending result is
        // handled.
        initUpdateCallback();
        isShow = intent.getBooleanExtra("isshow", false);
        if (isShow) {
            CoreActivity mActivity = appController.getCurrentCoreActivity();
            if (mActivity != null) {
                mActivity.showProgress("正在检查更新...");
            }
        }
        appController.getUserController().checkUpdate(isShow, updateCallback);
    }

    private void initUpdateCallback() {
        updateCallback = new DataCallback<UpdateP>() {
            @Override
            public void dataCallback(UpdateP obj) {
                // The progress shown at the start of a user-started check is hidden first,
                // whatever the result, including a null result.
                if (isShow) {
                    CoreActivity mActivity = appController.getCurrentCoreActivity();
                    if (mActivity != null) {
                        mActivity.hideProgress();
                    }
                }
                if (obj == null) {
                    return;
                }
                if (obj.isErrorNone()) {
                    // When a user-started check finds no file URL, the server's reason is shown as
                    // a toast and no dialog is posted.
                    if (TextUtils.isEmpty(obj.file_url) && isShow) {
                        CoreActivity mAct = (CoreActivity) AppState.getInstance().getCurrentActivity();
                        if (mAct != null) {
                            mAct.showToast(obj.getError_reason());
                        }
                        return;
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = HANDLER_SHOW_UPDATE_DIALOG;
                    msg.obj = obj;
                    handler.sendMessage(msg);
                } else {
                    CoreActivity mAct = (CoreActivity) AppState.getInstance().getCurrentActivity();
                    if (mAct != null) {
                        mAct.showToast(obj.getError_reason());
                    }
                }
            }
        };
    }

    private void messageDown(Intent intent) {
        Bundle data = intent.getExtras();
        if (data != null) {
            Serializable task = data.getSerializable("down");
            if (task != null) {
                // The "down" extra has to hold a DownloadTask; the listener below follows that
                // task until it succeeds, fails or is canceled, and each of those ends removes it
                // from DownloadManager.
                DownloadTask mtask = (DownloadTask) task;
                DownloadManager.getInstance().addTask(mtask, new DownloadListener() {

                    @Override
                    public void onDownloadStart(DownloadTask task) {
                        // Only the first notifiable task creates the notifier; later tasks reuse
                        // the same instance.
                        if (task.isNotifiable() && notification == null)
                            notification = new DownloadNotifier(ctx, 0, -1);
                    }

                    public void onDownloadRetry(DownloadTask task) {

                    }

                    @Override
                    public void onDownloadUpdated(DownloadTask task) {
                        if (LogUtil.DEBUG) {
                            LogUtil.info("update", task.getCurrentSize() + " "
                                    + task.getTotalSize());
                        }
                        // Progress for notifiable tasks goes through the handler, which updates
                        // the shared notifier.
                        if (task.isNotifiable()) {
                            Message msg = new Message();
                            msg.what = HANDLER_NOTIFICATION_UPDATE;
                            msg.obj = task;
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onDownloadPaused(DownloadTask task) {

                    }

                    @Override
                    public void onDownloadResumed(DownloadTask task) {
                    }

                    @Override
                    public void onDownloadSuccessed(DownloadTask task) {
                        LogUtil.info("update", "download success");
                        // Installation is handed to the handler, and the task is removed from the
                        // manager right after posting, before the install runs.
                        if (task.isInstallable()) {
                            Message msg = new Message();
                            msg.what = HANDLER_INSTALL_APK;
                            msg.obj = task;
                            handler.sendMessage(msg);
                        }
                        DownloadManager.getInstance().removeTask(task);
                    }

                    @Override
                    public void onDownloadCanceled(DownloadTask task) {
                        if (task.isNotifiable()) {
                            notification.cancelNotification(task);
                        }
                        DownloadManager.getInstance().removeTask(task);
                    }

                    @Override
                    public void onDownloadFailed(DownloadTask task) {
                        if (task.isNotifiable()) {
                            // A failed notifiable task gets one last progress update on the
                            // notifier instead of having it canceled.
                            notification.notifyProgress(task);
                        }
                        DownloadManager.getInstance().removeTask(task);
                    }
                });
            }
        }
    }

    private void messageStart(Intent intent) {
        // 创建快捷方式
        AppConfigBuilder mAppConfig = AppState.getInstance().getConfig();
        // A shortcut is created only when the config holds an icon resource above -1 and a main
        // activity name; aroundChange then runs on every start.
        if (mAppConfig.iconRes > -1
                && !TextUtils.isEmpty(mAppConfig.mainActivityName)) {
            appController.createShortcut(ctx, mAppConfig.iconRes, mAppConfig.mainActivityName);
        }
        aroundChange(intent);
    }

    private void showUpdateDialog(UpdateP update) {
        // The dialog is skipped when no activity is current.
        if (appController.getCurrentActivity() != null) {
            UpdateDialogHelper.getInstance().showUpdateTipDialog(appController, update, null);
        }
    }

    protected abstract void initService(Context ctx);

    protected abstract void onDestroyService();

    protected abstract void aroundChange(Intent intent);

    /**
     * Created with the default constructor, so messages are handled on the looper of the thread
     * that constructs this object.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_SHOW_UPDATE_DIALOG:
                    if (msg.obj != null) {
                        UpdateP mVersionUpdate = (UpdateP) msg.obj;
                        showUpdateDialog(mVersionUpdate);
                    }
                    break;
                case HANDLER_NOTIFICATION_UPDATE:
                    if (msg.obj != null) {
                        DownloadTask task = (DownloadTask) msg.obj;
                        notification.notifyProgress(task);
                    }

                    break;
                case HANDLER_INSTALL_APK:
                    if (msg.obj != null) {
                        DownloadTask task = (DownloadTask) msg.obj;
                        // Once the APK at the task's file path is handed to the installer, the
                        // download notification is removed.
                        ApkInstaller.install(ctx, task.getFilePath());
                        if (task.isNotifiable()) {
                            notification.cancelNotification(task);
                        }

                    }
                    break;
            }
        }

        ;
    };

}

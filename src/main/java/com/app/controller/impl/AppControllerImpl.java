/*
 * Implements the application controller as a lazily created singleton that mostly forwards work to
 * AppState, the configured user controller and the configured background service. startApp hands
 * the context and config to AppState, registers a receiver that notifies AppState on each
 * connectivity change, initialises the user controller and starts the service in background mode.
 * Later service commands send an Intent to the same service class, and its integer "type" extra
 * picks the action: 0 for a start or a foreground/background change, 2 for a download, 3 for an
 * update check. Page starts and local broadcasts serialize an optional BaseBean into the "param"
 * extra, which getParam reads back, and a lazily created map holds temporary values shared across
 * screens.
 */
package com.app.controller.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.app.activity.CoreActivity;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.ProtocolController;
import com.app.controller.UserController;
import com.app.download.DownloadTask;
import com.app.model.ActivityStack;
import com.app.model.AppConfigBuilder;
import com.app.model.AppState;
import com.app.model.LocationManager;
import com.app.model.base.BaseBean;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.ProtocolUrlListP;
import com.app.util.ApkInstaller;
import com.app.util.LogUtil;
import com.app.util.NUtil;
import com.app.util.PreferenceUtil;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 应用级功能合并类<br>
 * 比如退出，启动页面等都适用于这个类
 *
 */
public class AppControllerImpl implements AppController {
    /**
     * Created on the first requestLocation call and reused after that.
     */
    private LocationManager locationManager = null;
    /**
     * Single instance, created on the first getInstance call and returned on every later call.
     */
    public static AppControllerImpl appControllerImpl = null;
    /**
     * Stays null until the first putTemp, so every reader treats a null map as empty.
     */
    private HashMap<String, Object> tempData = null;
    /** 程序是否正在退出 */
    private boolean appExit = false;
    /**
     * One router kept for the life of the controller and returned by getMsgRouter.
     */
    private MsgRouter msgRouter = new MsgRouter();

    /**
     * Private, so instances come only from getInstance.
     */
    private AppControllerImpl() {
    }

    public static AppControllerImpl getInstance() {
        if (appControllerImpl == null) {
            appControllerImpl = new AppControllerImpl();
        }
        return appControllerImpl;
    }

    @Override
    public void startApp(Context context, AppConfigBuilder appConfigBuilder) {
        // 程序启动
        LogUtil.debug("appStart");
        // Must run before the steps below, because startService reads both the context and the
        // service class from AppState.
        AppState.getInstance().init(context, appConfigBuilder);

        // 注册关于网络连接变化的广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered on the given context, and each CONNECTIVITY_ACTION broadcast
        // it receives calls AppState.onNetworkChanged.
        context.registerReceiver(networkReceiver, filter);

        // 初始化程序
        appConfigBuilder.userController.init();
        // 启动程序的服务(推送,快捷方式);还没有页面显示,程序在后台
        startService(0, true);
    }

    /**
     * 告诉程序的服务: type 0 程序启动, 1 程序到了前台或后台(back)
     */
    public void startService(int type, boolean back) {
        // For example, startApp sends type 0 with back=true; the same service class also receives
        // type 2 from startDownload and type 3 from startUpdateService.
        Context context = AppState.getInstance().getContext();
        Intent intent = new Intent(context, AppState.getInstance().getConfig().serviceClass);
        intent.putExtra("type", type);
        intent.putExtra("back", back);
        context.startService(intent);
    }

    /**
     * Finishes every activity in the stack before telling AppState to exit, then drops the
     * checkUpdate_doing temp value so a later start in the same process does not find it.
     */
    public void exitApp() {
        LogUtil.info("appExit");
        ActivityStack.getInstance().finishAll();
        AppState.getInstance().exit();
        // 移除临生命周期变量，无论有无，都直接删除
        removeTemp("checkUpdate_doing");
    }

    /**
     * 启动首页<br>
     */
    public void startHomePage(Activity context) {
        AppState.getInstance().isExpire = false;
        Class<? extends Activity> homeClass = AppState.getInstance().getConfig().mainActivityClass;
        // NEW_TASK together with CLEAR_TASK replaces the whole back stack with the home activity,
        // and passing isClose=true also finishes the calling activity.
        startPage(context, homeClass, null, true,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Override
    public void startUpdateService(boolean isShow) {
        Context context = AppState.getInstance().getContext();
        Intent intent = new Intent(context, AppState.getInstance().getConfig().serviceClass);
        // Type 3 selects the update action in the shared service, and isShow travels as the
        // "isshow" extra.
        intent.putExtra("type", 3);
        intent.putExtra("isshow", isShow);
        context.startService(intent);
    }

    /**
     * 请求地址
     */
    public void requestLocation(DataCallback<double[]> callback) {
        // Built with the application context from AppState rather than an activity.
        if (locationManager == null) {
            locationManager = new LocationManager(AppState.getInstance().getContext());
        }
        locationManager.requestLocation(callback);
    }

    @Override
    public void fetchGeneralResult(DataCallback<GeneralResultP> callback) {
        // Delegates to the configured user controller; submitForm and fetchProtocolUrls below do
        // the same.
        getUserController().fetchGeneralResult(callback);
    }

    /**
     * 提交表单
     */
    @Override
    public void submitForm(String ids, String pushCodes, String action, DataCallback<GeneralResultP> callback) {
        getUserController().submitForm(ids, pushCodes, action, callback);
    }

    /**
     * 获取协议地址
     */
    @Override
    public void fetchProtocolUrls(final DataCallback<ProtocolUrlListP> callback) {
        getUserController().fetchProtocolUrls(callback);
    }

    /**
     * 设置一条信息
     */
    @Override
    public void setValue(String key, String value) {
        // The protocol controller from AppState may be null, and in that case the value is not
        // stored.
        ProtocolController appController = AppState.getInstance().getProtocolController();
        if (appController != null) {
            appController.setProtocolUrl(key, value);
        }
    }

    /**
     * 清理缓存<br>
     */
    @Override
    public void clearCache() {
        Context context = AppState.getInstance().getContext();
        // 清理安装包
        ApkInstaller.clearApkCache(context, true);
        // 清理图片
        ApkInstaller.clearImageCache(context, true);
    }

    /**
     * 网络是否处于可用状态
     *
     * @return boolean 是否可用
     */
    public boolean isNetworkAvailable() {
        return ApkInstaller.isNetworkAvailable(AppState.getInstance().getContext());
    }

    /**
     * 创建快捷方式<br>
     * 是第一次运行时，才会有快捷方式
     *
     * @param context    当前页面
     * @param drawableId 快捷方式图标
     * @param startClass 点击后启动的入口
     */
    public void createShortcut(Context context, int drawableId, String startClass) {
        // The "shortcut" preference is set before the broadcast is sent, so the shortcut is
        // requested at most once until the app data is cleared, whatever the launcher does with
        // the request.
        if (!PreferenceUtil.getInstance().getBoolean("shortcut")) {
            PreferenceUtil.getInstance().putBoolean("shortcut", true);
            Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT"); // action
            // 取应用程序的名字作为快捷键的名字
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, ApkInstaller.getAppName(context)); // 应用名字
            intent.putExtra("duplicate", false);// 不允许重复创建

            // 点击快捷键时启动的活动
            Intent active = new Intent(Intent.ACTION_MAIN);
            // Combines the caller's package with startClass, so startClass must be a fully
            // qualified activity class name.
            active.setClassName(context, startClass);
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, active);

            active.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, drawableId));
            context.sendBroadcast(intent);
        }
    }

    /**
     * 获取设置
     *
     * @param key 设置key
     */
    @Override
    public String getSetting(String key) {
        return AppState.getInstance().getSetting(key);
    }

    /**
     * 获取设置<br>
     *
     * @param key            设置key
     * @param isnetworkforce 是否强制获取
     */
    public String getSetting(String key, boolean isnetworkforce) {
        return AppState.getInstance().getSetting(key, isnetworkforce);
    }

    /**
     * 开始下载，需要下载时，调用这里来启动下载服务
     */
    @Override
    public void startDownload(DownloadTask downloadTask) {
        Context context = AppState.getInstance().getContext();
        // Type 2 marks a download, and the task is put into the Intent as a Serializable under the
        // "down" key.
        Intent intent = new Intent(context, AppState.getInstance().getConfig().serviceClass);
        intent.putExtra("type", 2);
        Bundle bundle = new Bundle();
        bundle.putSerializable("down", downloadTask);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    /**
     * 获得当前页面
     */
    public Activity getCurrentActivity() {
        return AppState.getInstance().getCurrentActivity();
    }

    /**
     * 获取当前页面
     */
    public CoreActivity getCurrentCoreActivity() {
        // Returns null both when there is no current activity and when the current one does not
        // extend CoreActivity.
        Activity activity = getCurrentActivity();
        if (activity instanceof CoreActivity) {
            return (CoreActivity) activity;
        }
        return null;
    }

    /**
     * 获取一个变量
     *
     * @param key      要获取的key
     * @param isRemove 是否移除
     */
    public <T> T getTemp(String key, boolean isRemove) {
        // With isRemove the value is taken out in the same step, which makes it a one-shot
        // hand-off; a missing key or a map that was never created gives null.
        Object object = null;
        if (tempData != null) {
            if (isRemove) {
                object = tempData.remove(key);
            } else {
                object = tempData.get(key);
            }
        }
        // Unchecked cast: a wrong T fails with ClassCastException where the caller assigns the
        // result, not inside this method.
        return (T) object;
    }

    public void removeTemp(String key) {
        if (tempData != null) {
            tempData.remove(key);
        }
    }

    /**
     * 放入一个公共变量
     */
    public void putTemp(String key, Object value) {
        // The map is created on the first write; a stored null value reads back the same as an
        // absent key.
        if (tempData == null) {
            tempData = new HashMap<String, Object>();
        }
        tempData.put(key, value);
    }

    @Override
    public UserController getUserController() {
        // Comes from the config given to startApp; getPayController, getPushController and getWeex
        // return this same object.
        return AppState.getInstance().getConfig().userController;
    }

    /**
     * Registered in startApp; each connectivity change only notifies AppState.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppState.getInstance().onNetworkChanged();
        }
    };

    /**
     * 注意，如果param类中有变量，会全部传递过去。<br>
     * 注意，不要在发送中带较大的数组之类的参数，这样会导致传输效率较慢
     */
    @Override
    public void sendLocalBroadcast(Intent intent, BaseBean param) {
        // The flag only exists from API level 12.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            // setFlags replaces any flags the caller had already set on the intent instead of
            // adding to them.
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            // 这里的值是：32
        }
        // A null param adds no extra, and getParam on the receiving side then returns null.
        attachParam(param, intent);
        // Local broadcasts reach only receivers registered with LocalBroadcastManager in this
        // process.
        LocalBroadcastManager.getInstance(AppState.getInstance().getContext()).sendBroadcast(intent);
    }

    @Override
    public void startPage(Class<? extends Activity> clz, BaseBean param) {
        // With no param the current page stays open; otherwise the param's closeCurrentPage
        // decides, and -1 keeps the flags that the full overload computes.
        if (param == null) {
            startPage(clz, null, false, -1);
        } else {
            startPage(clz, param, param.closeCurrentPage, -1);
        }
    }

    @Override
    public void startPage(Class<? extends Activity> clz, BaseBean param, boolean isClostCurrent, int flags) {
        // A null activity makes the full overload look up the current activity itself.
        startPage(null, clz, param, isClostCurrent, flags);
    }

    @Override
    public void startPage(Activity context, Class<? extends Activity> clz, BaseBean param, boolean isClose, int flags) {
        LogUtil.debug("alex", "开始跳转4");
        // 生成意图
        Intent intent = new Intent();
        // 先获取当前页面
        Activity currentActivity = context;
        if (context == null) {
            currentActivity = getCurrentActivity();
        }

        Context startContext;
        // Without an activity the page is started from the application context, and Android
        // requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context.
        if (currentActivity == null) {
            startContext = AppState.getInstance().getContext();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            if (AppState.getInstance().needsNewTask()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startContext = currentActivity;
        }

        // Replaces every flag set above, NEW_TASK included; for example startHomePage passes
        // NEW_TASK|CLEAR_TASK, which keeps NEW_TASK, while passing 0 would clear it.
        if (flags > -1) {
            intent.setFlags(flags);
        }
        intent.setClass(startContext, clz);
        attachParam(param, intent);

        // The new page is started before the current one is finished.
        startContext.startActivity(intent);

        // 按需关闭当前页
        if (currentActivity != null) {
            if (param == null) {
                if (isClose) {
                    currentActivity.finish();
                }
            } else {
                // Either flag is enough: for example isClose=false with closeCurrentPage=true
                // still finishes the current page.
                if (isClose || param.closeCurrentPage) {
                    currentActivity.finish();
                }
            }
        }
    }

    private void attachParam(BaseBean param, Intent intent) {
        if (param == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("param", param);
        intent.putExtras(bundle);
    }

    /**
     * 获取将要传递过来的类
     */
    @Override
    public <T> T getParam(Intent intent) {
        // getExtras is null when the Intent carries no extras; that case and a missing "param"
        // both give null.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Serializable businessModel = bundle.getSerializable("param");
            if (businessModel != null)
                return (T) businessModel;
        }
        return null;
    }

    @Override
    public Context getContext() {
        return AppState.getInstance().getContext();
    }

    @Override
    public AppConfigBuilder getAppModel() {
        return AppState.getInstance().getConfig();
    }

    @Override
    public String getEncodedSetting(String key) {
        // Encodes the raw setting value with NUtil.encode before returning it.
        return NUtil.encode(AppState.getInstance().getSetting(key));
    }

    @Override
    public void setAppExit(boolean isExit) {
        appExit = isExit;
    }

    @Override
    public AppConfigBuilder.SchemeConfig getSchemeConfig() {
        // Builds a new SchemeConfig from the app code on each call.
        return new AppConfigBuilder.SchemeConfig(getAppModel().appCode);
    }

    @Override
    public YYFunctionRouterImpl getRouter() {
        return getWeex().getRouter();
    }

    @Override
    public BaseController getPushController() {
        return getWeex();
    }

    @Override
    public UserController getPayController() {
        return getUserController();
    }

    @Override
    public BaseController getWeex() {
        // The user controller is cast to BaseController, so the configured user controller must
        // also extend BaseController or this line throws ClassCastException; getRouter and
        // getPushController depend on it.
        return (BaseController) getUserController();
    }

    @Override
    public MsgRouter getMsgRouter() {
        return msgRouter;
    }
}

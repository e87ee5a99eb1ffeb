/*
 * Declares the application-wide contract that screens and services use to start and exit the app,
 * open pages, pass a BaseBean parameter through Intents, keep in-memory temporary values, read
 * settings and reach the user, push, payment and web-bridge controllers. In the shown
 * implementation, AppControllerImpl, startApp is the only place that hands the context and config
 * to AppState, and most other methods read that context and config back from AppState, so startApp
 * has to run first. Page starts and local broadcasts put the parameter under one Intent extra,
 * which getParam reads back on the receiving side.
 */
package com.app.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.app.activity.CoreActivity;
import com.app.download.DownloadTask;
import com.app.controller.impl.BaseController;
import com.app.controller.impl.MsgRouter;
import com.app.controller.impl.YYFunctionRouterImpl;
import com.app.model.AppConfigBuilder;
import com.app.model.base.BaseBean;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.ProtocolUrlListP;

/**
 * 应用控制器，用来配置应用级通用功能<br>
 * 例如跳转等
 *
 */
public interface AppController {
    /**
     * 启动应用
     */
    public void startApp(Context context, AppConfigBuilder appConfigBuilder);

    /**
     * 结束应用，只会用在程序正常结束的地方
     */
    public void exitApp();

    /**
     * 启动首页
     */
    public void startHomePage(Activity activity);

    /**
     * 启动更新服务
     */
    public void startUpdateService(boolean isShow);

    /**
     * 请求地址
     */
    public void requestLocation(DataCallback<double[]> callback);

    /**
     * 获取通用接口
     */
    public void fetchGeneralResult(DataCallback<GeneralResultP> callback);

    /**
     * 提交表单
     */
    public void submitForm(String ids, String pushCodes, String action, DataCallback<GeneralResultP> callback);

    /**
     * 获取协议地址
     */
    public void fetchProtocolUrls(final DataCallback<ProtocolUrlListP> callback);

    /**
     * 设置一条信息
     */
    public void setValue(String key, String value);

    /**
     * 清理缓存
     */
    public void clearCache();

    /**
     * 网络是否处于可用状态
     *
     * @return boolean 是否可用
     */
    public boolean isNetworkAvailable();

    /**
     * 在首页生成快捷方式
     */
    public void createShortcut(Context context, int drawableId, String startClass);

    /**
     * Returns the activity that AppState tracks as current; this may be null when no page is
     * showing, and startPage then falls back to the application context.
     */
    public Activity getCurrentActivity();

    /**
     * 获取当前页面的基类
     */
    public CoreActivity getCurrentCoreActivity();

    /**
     * 用户相关接口
     */
    public UserController getUserController();

    /**
     * 全局类<br>
     * 注意：这里最好不要使用，只使用于那些没有activity情况下使用。
     */
    public Context getContext();

    /**
     * 获取应用数据
     */
    public AppConfigBuilder getAppModel();

    /**
     * 获取设置
     */
    public String getSetting(String key);

    /**
     * 获取设置
     */
    public String getSetting(String key, boolean isForce);

    /**
     * 获取加密后的设置
     */
    public String getEncodedSetting(String key);

    /**
     * 开始下载，需要下载时，调用这里来启动下载服务
     */
    public void startDownload(DownloadTask downloadTask);


    /**
     * 获取当前页面的传递过来的实体
     */
    public <T> T getParam(Intent intent);

    /**
     * 获取一个公共变量
     *
     * @param key      要获取的key
     * @param isRemove 是否移除
     */
    public <T> T getTemp(String key, boolean isRemove);

    /**
     * 移除一个公共变量
     */
    public void removeTemp(String key);

    /**
     * 放入一个公共变量
     */
    public void putTemp(String key, Object value);

    /**
     * 广播<br>
     * 注意，如果param类中有变量，会全部传递过去。<br>
     * 注意，不要在发送中带较大的数组之类的参数，这样会导致传输效率较慢
     *
     * @param param  传递的参数实体，在接受的广播中通过getParam(intent)方法获取到
     * @param intent 意图
     */
    public void sendLocalBroadcast(Intent intent, BaseBean param);

    /**
     * 打开页面
     *
     * @param clz   类
     * @param param 实体类
     */
    public void startPage(Class<? extends Activity> clz, BaseBean param);

    /**
     * 打开页面
     *
     * @param clz             类
     * @param param           实体类
     * @param isClostCurrent  是否关闭当前页
     * @param flags           启动类型:Intent.FLAG_ACTIVITY_CLEAR_TOP
     */
    public void startPage(Class<? extends Activity> clz, BaseBean param, boolean isClostCurrent, int flags);

    /**
     * Full form that both shorter startPage overloads call with a null activity; a null activity
     * makes it look up the current one, a flags value of -1 keeps the flags it computes instead of
     * replacing them, and the current page is finished when isClose or the param's
     * closeCurrentPage is true.
     */
    public void startPage(Activity context, Class<? extends Activity> clz,
                          BaseBean param, boolean isClose, int flags);

    /**
     * 标记程序是否正在退出
     */
    public void setAppExit(boolean isExit);

    /**
     * 程序的链接协议
     */
    public AppConfigBuilder.SchemeConfig getSchemeConfig();

    /**
     * 功能路由:打开客户端链接等
     */
    public YYFunctionRouterImpl getRouter();

    /**
     * 推送相关:上传推送id
     */
    public BaseController getPushController();

    /**
     * 支付相关:获取支付参数
     */
    public UserController getPayController();

    /**
     * 网页(weex)桥接
     */
    public BaseController getWeex();

    /**
     * 推送消息的去向
     */
    public MsgRouter getMsgRouter();
}

package com.app.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.app.activity.DetailsActivity;
import com.app.activity.WebActivity;
import com.app.controller.ControllerFactory;
import com.app.controller.impl.UserControllerImpl;
import com.app.model.AppState;
import com.app.model.param.WebParams;
import com.app.model.form.PushForm;
import com.app.model.protocol.MsgP;
import com.app.model.protocol.bean.ProductB;
import com.app.service.YYServiceMain;
import com.app.util.LogUtil;

import java.sql.Date;
import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;

public class AppHelper{

    @SuppressLint("SimpleDateFormat")
    public static String formatTime(long seconds) {
        // The input is in seconds and java.sql.Date takes milliseconds, hence the multiplication
        // by 1000. The result is in the default time zone, with three spaces between the date and
        // the time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
        Date date = new Date(seconds * 1000L);
        return sdf.format(date);
    }

    /**
     * 设置屏幕尺寸
     * @param activity
     */
    public static void updateScreenSize(Activity activity){
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics fills the metrics object in place; the pixel sizes then replace the 720x1280
        // defaults in ScreenSize for every later reader.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ScreenSize.screenWidth = metrics.widthPixels;
        ScreenSize.screenHeight = metrics.heightPixels;
    }

    /**
     * 根据原链接返回处理后的URL
     * @param url
     * @return
     */
    public static String signUrl(String url){
        return AppState.getInstance().formatUrl(url);
    }
    /**
     * 获取当前程序的版本号
     */
    public static String getAppVersion() {
        //获取包管理器
        Context ctx = AppState.getInstance().getContext();
        PackageManager pm = ctx.getPackageManager();
        //获取包信息
        PackageInfo packageInfo = null;
        try {
            // Flags 0 asks for the basic package info of this app's own package, which is enough
            // for versionName.
            packageInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //返回版本号
        return packageInfo.versionName;
    }

    public static void handleUrlMessage(PushForm form) {
        if (form.getClientUrl().startsWith("url://")) {
            WebParams params = new WebParams();
            params.setUrl(signUrl(form.getClientUrl().replace("url://","") + "&sid=" + AppState.getInstance().getSid()));
            // With no current activity, the page is opened through the user controller (cast to
            // UserControllerImpl) rather than through startPage.
            if (AppState.getInstance().getCurrentActivity() == null) {
                LogUtil.debug("XX", "messageDispose: 当前activity被销毁");
                ((UserControllerImpl) ControllerFactory.getAppController().getUserController()).openWeb(params);
            } else {
                ControllerFactory.getAppController().startPage(WebActivity.class,params);
            }
            // A fresh MsgP carrying only the push id is broadcast, not the form itself.
            MsgP msg = new MsgP();
            msg.setId(form.getId());
            msg.setRoom_id(">_<");
            EventBus.getDefault().post(msg);
            YYServiceMain.instance().onEventMainThread(msg);
        }
    }

    public static void dispatchMessage(MsgP imMessage) {
        // Unlike handleUrlMessage, a null client URL is tolerated here. The message is still
        // posted below whether or not it is routed.
        if (imMessage.getClient_url() != null && imMessage.getClient_url().startsWith("url://")) {
            WebParams params = new WebParams();
            params.setUrl(signUrl(imMessage.getClient_url().replace("url://","") + "&sid=" + AppState.getInstance().getSid()));
            if (AppState.getInstance().getCurrentActivity() == null) {
                LogUtil.debug("XX", "messageDispose:当前activity被销毁");
                ((UserControllerImpl) ControllerFactory.getAppController().getUserController()).openWeb(params);
            } else {
                String product_no = "";
                String[] data = imMessage.getClient_url().split("product_no=");
                if (data.length>1){
                    product_no = data[data.length - 1].split("&")[0];
                }
                // A product number sends the user to the details page; otherwise the signed web
                // URL is opened.
                if (!TextUtils.isEmpty(product_no)){
                    ProductB b = new ProductB();
                    b.setProduct_no(product_no);
                    ControllerFactory.getAppController().startPage(DetailsActivity.class,b);
                }else {
                    ControllerFactory.getAppController().startPage(WebActivity.class,params);
                }
            }
        }
        // The room id is overwritten with the fixed marker before posting, for every message
        // including ones without a URL.
        imMessage.setRoom_id(">_<");
        EventBus.getDefault().post(imMessage);
        YYServiceMain.instance().onEventMainThread(imMessage);
    }
    /**
     * Same broadcast as dispatchMessage but without routing or changing the room id.
     */
    public static void postMessage(MsgP imMessage) {
        EventBus.getDefault().post(imMessage);
        YYServiceMain.instance().onEventMainThread(imMessage);
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * scale + 0.5f);
    }
}

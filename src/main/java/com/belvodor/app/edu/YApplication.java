/*
 * Starts the app: after the base onCreate, it copies each AppConfig value into an AppConfigBuilder
 * and adds the service, the main activity, a PopupTipManager user controller and the QQ and WeChat
 * credentials. It then hands the builder to the app controller's startApp.
 */
package com.belvodor.app.edu;

import com.app.controller.ControllerLocator;
import com.app.controller.YYApplication;
import com.app.model.AppConfigBuilder;
import com.belvodor.app.activity.MainActivity;

public class YApplication extends YYApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfigBuilder builder = new AppConfigBuilder(this);
        builder.encodedConfig = AppConfig.encodedConfig;
        builder.appCode = AppConfig.appCode;
        builder.channel = AppConfig.channel;
        builder.loginTypes = AppConfig.loginTypes;
        builder.serviceClass = EduService.class;
        // iconRes takes the launcher icon directly, while appIconRes below comes from AppConfig.
        builder.iconRes = R.mipmap.ic_launcher;
        builder.mainActivityName = MainActivity.class.getName();
        builder.mainActivityClass = MainActivity.class;
        builder.setDebug(AppConfig.debugEnabled);
        builder.setTestMode(false);
        builder.analyticsKey = AppConfig.analyticsKey;
        builder.defaultTab = AppConfig.defaultTab;
        builder.appIconRes = AppConfig.appIconRes;
        // A new PopupTipManager handles push banners, login tokens and navigation for the app.
        builder.userController = new PopupTipManager();
        builder.qqConfig = new AppConfigBuilder.QqConfig(AppConfig.qqAppId);
        builder.wxConfig = new AppConfigBuilder.WxConfig(AppConfig.wxAppId, AppConfig.wxAppSecret);
        // startApp receives the builder only after every field has been set.
        ControllerLocator.getAppController().startApp(this, builder);
    }

}

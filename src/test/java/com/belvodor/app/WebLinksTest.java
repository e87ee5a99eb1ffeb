package com.belvodor.app;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.app.activity.WebActivity;
import com.app.controller.ControllerFactory;
import com.app.controller.impl.UserControllerImpl;
import com.app.model.AppState;
import com.app.model.CallbackParams;
import com.app.model.param.WebParams;
import com.app.model.protocol.bean.ThirdLogin;
import com.app.util.LogUtil;
import com.app.weex.WeexCallback;
import com.app.wxpay.WXPayEntryActivity;
import com.belvodor.app.activity.LauncherActivity;
import com.belvodor.app.activity.MainActivity;
import com.belvodor.app.edu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: web pages, app:// links, WeChat pay, third-party login and the app's link scheme. */
@RunWith(RobolectricTestRunner.class)
public class WebLinksTest {
    /**
     * Set by openWeb, along with view and client; each test calls openWeb before using them.
     */
    private WebActivity web;
    private WebView view;
    private WebViewClient client;

    @Before
    public void setUp() {
        AppTestSupport.server();
        // Reset so that a toast from an earlier test is not read as this test's latest.
        ShadowToast.reset();
        // the home tab first: the default person tab sends a signed-out user to the login page
        AppState.getInstance().getConfig().defaultTab = 0;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static UserControllerImpl users() {
        // Cast to the implementation class because thirdPartyLogin with a WeexCallback is called
        // on it.
        return (UserControllerImpl) ControllerFactory.getAppController().getUserController();
    }

    /** The main screen opens the page that it is handed (as openMain does). */
    private void openWeb(String url) {
        WebParams params = new WebParams();
        params.setUrl(url);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("param", params);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // MainActivity passes the param on by starting WebActivity, and the web screen is built
        // from that intent.
        web = Robolectric.buildActivity(WebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        view = (WebView) web.findViewById(R.id.web_view);
        // The client the activity installed; tests call it directly, so no real page load is
        // needed.
        client = shadowOf(view).getWebViewClient();
    }

    private static CallbackParams[] thirdLogin(String openid) {
        // A one-element array lets the anonymous callback hand its result back.
        final CallbackParams[] result = new CallbackParams[1];
        ThirdLogin third = new ThirdLogin();
        third.setThird_type_name("weixin");
        third.setOpenid(openid);
        // The openid also serves as the access token, so an empty openid leaves the server with
        // neither and it refuses the login.
        third.setAccess_token(openid);
        users().thirdPartyLogin(third, "cb7", new WeexCallback() {
            @Override
            public void weexCallback(String callbackId, CallbackParams params) {
                // The callback id passed in must come back unchanged.
                assertEquals("cb7", callbackId);
                result[0] = params;
            }
        });
        AppTestSupport.waitFor(() -> result[0] != null);
        return result;
    }

    @Test
    public void pageShowsTitleLoadsUrlRunsScriptAndBackCloses() {
        ControllerFactory.getAppController().putTemp("script", "document.title='x';");
        openWeb("/m/users/about_us?sid=s1");
        // A relative url is made absolute against the server address before it is loaded.
        assertEquals(AppState.getInstance().getUrl("/m/users/about_us?sid=s1"), shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "关于我们");
        assertEquals("关于我们", ((TextView) web.findViewById(R.id.txt_top_center)).getText().toString());

        // After each finished page, the last loaded URL is the script stored under the temp key
        // "script", run as a javascript: URL.
        client.onPageFinished(view, "x");
        assertEquals("javascript:document.title='x';", shadowOf(view).getLastLoadedUrl());
        client.onPageFinished(view, "x");
        assertEquals("javascript:document.title='x';", shadowOf(view).getLastLoadedUrl());

        // The top-left view finishes the activity.
        web.findViewById(R.id.view_top_left).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void appLinksLoginShareAndUpdate() {
        openWeb("/m/users/about_us");
        // With no WeChat installed, the login link shows a toast and reports the error to the page
        // through appCallback; returning true means the WebView does not load the link itself.
        assertTrue(client.shouldOverrideUrlLoading(view, "app://login/wx"));
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:appCallback(null,{\"error\":1,\"error_reason\":\"未安装微信\"})",
                shadowOf(view).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(view, "app://login/qq"));
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("未安装QQ"));

        ShadowToast.reset();
        // share_url holds its own '?' and '=', yet the link still parses and reaches the QQ check.
        assertTrue(client.shouldOverrideUrlLoading(view, "app://share/qq/friend?title=t&share_url=http://a/b?c=1"));
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());

        // Drains the services started at app start, so the next one read is the one the link
        // sends.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // the services started at app start
        }
        assertTrue(client.shouldOverrideUrlLoading(view, "app://soft_versions/upgrade"));
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The upgrade link sends the same type-3 check command as the version row.
        assertEquals(3, update.getIntExtra("type", 0));
    }

    @Test
    public void linkBranchesOtherLinkUnknownAppLinkShareWithoutUrl() {
        openWeb("/m/users/about_us");
        // Ordinary http links return false, which leaves them to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://example.org/page"));

        assertTrue(client.shouldOverrideUrlLoading(view, "app://nothing/here"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(web).getNextStartedActivity());
        assertEquals(AppState.getInstance().getUrl("/m/users/about_us"), shadowOf(view).getLastLoadedUrl());

        // Debug logging is turned on so the null share address is logged under tag XX, and it is
        // reset in finally so other tests stay quiet.
        LogUtil.setDebug(true);
        try {
            assertTrue(client.shouldOverrideUrlLoading(view, "app://share/wx/friend?title=t"));
        } finally {
            LogUtil.setDebug(false);
        }
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("XX").stream().anyMatch(l -> l.msg.equals("分享地址:null")));
    }

    @Test
    public void wxPayAsksServerSendsRequestAndShowsUnpaid() {
        // The pay call needs a signed-in session; the server answers -101 to wxpay without one.
        thirdLogin("pay-user");
        openWeb("/m/users/about_us");
        // params holds the server path to call, encoded so that its own '?' and '=' stay inside
        // one value.
        assertTrue(client.shouldOverrideUrlLoading(view, "app://pay/wx?params="
                + Uri.encode("/api/payments/wxpay?product_id=101")));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        AppTestSupport.waitFor(() -> shadowOf(web).peekNextStartedActivity() != null);

        Intent entry = shadowOf(web).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), entry.getComponent().getClassName());
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, entry).setup().get();
        // The entry activity finishes at once, toasts the failure and, as checked below, the
        // progress dialog is hidden.
        assertTrue(result.isFinishing());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
    }

    @Test
    public void payRefusedByServerShowsFailureAndHidesProgress() {
        thirdLogin("pay-user");
        openWeb("/m/users/about_us");
        // The server refuses product 999, so the progress is hidden and no pay entry activity is
        // started.
        client.shouldOverrideUrlLoading(view, "app://pay/wx?params=" + Uri.encode("/api/payments/wxpay?product_id=999"));
        Dialog progress = ShadowDialog.getLatestDialog();
        AppTestSupport.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void thirdPartyLoginSavesSidAndTellsCallerAlsoOnError() {
        openWeb("/m/users/about_us");
        String json = thirdLogin("openid-1")[0].toString();
        // The reply carries the sid that is now stored in AppState.
        assertTrue(json, json.contains("\"sid\":\"" + AppState.getInstance().getSid() + "\""));
        assertTrue(json, json.contains("\"user_id\":"));

        // With an empty openid and token the server refuses, yet the caller still gets a callback
        // carrying error 1 and the reason.
        String error = thirdLogin("")[0].toString();
        assertTrue(error, error.contains("\"error\":1") && error.contains("第三方登录信息不完整"));
    }

    @Test
    public void schemeLinkOpensLauncherAndIsHandledAsAppLink() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dzyy://login/wx"));
        // The manifest routes the dzyy scheme to LauncherActivity.
        assertEquals(LauncherActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        Robolectric.buildActivity(LauncherActivity.class, link).setup();
        AppTestSupport.waitFor(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
    }
}

package com.app.controller.impl;

import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import org.json.JSONException;
import com.app.activity.CoreActivity;
import com.app.base.qq.QQPresenter;
import com.app.controller.ControllerLocator;
import com.app.controller.DataCallback;
import com.app.model.AppState;
import com.app.model.CallbackParams;
import com.app.model.ShareInfo;
import com.app.model.net.HTTPCaller;
import com.app.model.request.ApiRequest;
import com.app.model.base.BaseBean;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.PaymentsP;
import com.app.model.protocol.ProtocolUrlListP;
import com.app.model.protocol.UpdateP;
import com.app.model.protocol.UserP;
import com.app.model.protocol.bean.ThirdLogin;
import com.app.msg.MsgReceiver2;
import com.app.share.WXShareManager;
import com.app.ui.ToastHelper;
import com.app.util.LogUtil;
import com.app.weex.WeexCallback;
import com.app.wxpay.WXPayManager;
import com.base.app.edu.R;

public abstract class UserControllerImpl extends BaseController {
    public abstract void navigate(Object data);

    private QQPresenter qqPresenter = null;

    public abstract void navigate(BaseBean baseBean);

    /**
     * Creates the presenter once, bound to the activity current at that moment, but registers it
     * for activity results on the current activity on every call, so login or share results reach
     * it from whichever activity is in front. The current activity must be a CoreActivity, or the
     * cast throws ClassCastException.
     */
    private QQPresenter getQqPresenter() {
        CoreActivity activity = (CoreActivity) AppState.getInstance().getCurrentActivity();
        if(null == qqPresenter){
            qqPresenter = new QQPresenter(activity);
        }
        activity.setActivityResult(qqPresenter);
        return qqPresenter;
    }


    @Override
    public void init() {
        getRouter().getAppConfig().version = "1.1";
        MsgReceiver2.getInstance().register();
    }

    @Override
    public void bindPushCid() {
        // When AppState has no client id only a warning is logged and nothing is sent. Otherwise
        // the id and its bind source go to saveUserField, which stores them and uploads them as
        // push_token and push_from, but only while a sid exists.
        String bindCid = AppState.getInstance().getClientId();
        if(TextUtils.isEmpty(bindCid)){
            LogUtil.warn("XX","绑定cid为空!");
        }else{
            ControllerLocator.getUserProfileController().saveUserField(bindCid,AppState.getInstance().getBindFrom());
        }
    }


    @Override
    public void share(ShareInfo info) {
        // The flags are checked in a fixed order and only the first one set is used: QQ, Qzone, WX
        // friend, then WX moments; with none set nothing is shared. The WX share manager gets true
        // for moments and false for a friend, the same mapping handleUrl uses.
        if(info.isQq()){

            // The QQ friend path casts the current activity to AppCompatActivity, while the Qzone
            // path passes it uncast.
            getQqPresenter().share((AppCompatActivity) AppState.getInstance().getCurrentActivity(), info);

        }else if(info.isQzone()){
            getQqPresenter().share(AppState.getInstance().getCurrentActivity(), info);
        }else if(info.isWxFriend()){
            WXShareManager.getInstance(getRouter().getContext())
                    .share(false, info);
        }else if(info.isWxMoments()){
            WXShareManager.getInstance(getRouter().getContext())
                    .share(true, info);
        }
    }

    @Override
    public void checkUpdate(boolean isShow, DataCallback<UpdateP> callback) {
        // Update checks, general results and push receipts go straight to the user profile
        // controller with no handling added here.
        ControllerLocator.getUserProfileController().checkUpdate(callback);
    }

    @Override
    public void fetchGeneralResult(DataCallback<GeneralResultP> callback) {
        ControllerLocator.getUserProfileController().fetchGeneralResult(callback);
    }

    @Override
    public void submitForm(String ids, String pushCodes, String action, DataCallback<GeneralResultP> callback) {
        ControllerLocator.getUserProfileController().submitForm(ids,pushCodes,action,callback);
    }

    @Override
    public void fetchProtocolUrls(DataCallback<ProtocolUrlListP> callback) {
    }

    @Override
    public void requestPayment(String path, DataCallback<PaymentsP> callback) {
        // Payment is a post with no form parameters; the path is resolved against the AppState
        // base URL and the reply arrives as PaymentsP.
        HTTPCaller.Instance().post(PaymentsP.class, "wxpay", AppState.getInstance().getUrl(path), AppState.getInstance().getHeaders(), null, callback);
    }

    @Override
    public boolean handlePay(ApiRequest request) {
        return false;
    }

    @Override
    public boolean wxPay(ApiRequest request) {
        // The request is handed to the WX pay manager and its boolean result is returned
        // unchanged.
        return WXPayManager.getInstance().requestPayment(request);
    }

    @Override
    public boolean handleOther(ApiRequest request) {
        return false;
    }

    @Override
    public void handleWeexCall(String url, String param,WeexCallback callback) {
        // The base controller handles the call first; the checks below then compare the whole URL
        // for exact equality, so a URL with extra query text matches none of them and only the
        // base handling applies. url must not be null, since equals is called on it.
        super.handleWeexCall(url,param,callback);
        LogUtil.verbose("XX","当前url:" + url);
        if(url.equals("app://login/qq")){
            getQqPresenter().login(AppState.getInstance().getCurrentActivity(),callback);
        }else if(url.equals("app://login/wx")){
            WXShareManager.getInstance(getRouter().getContext()).loginWithWx(callback);
        }else if(url.equals("app://soft_versions/upgrade")){
            // The upgrade URL runs the router's update check with the show flag set.
            getRouter().checkUpdate(true);
            LogUtil.info("XX","checkUpdate:YYFunctionRouterImpl");
        }
    }

    @Override
    public void thirdPartyLogin(ThirdLogin third, String callbackId, final WeexCallback callback) {
        // By the time this callback runs, the profile controller has already saved the sid of a
        // successful login, so here it is only passed on to the Weex side.
        ControllerLocator.getUserProfileController().thirdPartyLogin(third, new DataCallback<UserP>() {
            @Override
            public void dataCallback(UserP data) {
                // Success needs both a response and error code 0; anything else, including a null
                // response, takes the failure branch.
                if(data != null && data.getError() == 0){
                    LogUtil.verbose("XX","第三方登录成功 sid:" + data.getSid() + " callback:" + String.valueOf(callback));
                    if(null != callback){
                        CallbackParams params = new CallbackParams();
                        try {
                            // A JSONException from put is only printed, so the callback still
                            // fires with whatever values were added before it.
                            params.put("sid",data.getSid());
                            params.put("user_id", Long.valueOf(data.getId()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.weexCallback(callbackId,params);
                    }
                }else{
                    // A null response carries no reason, so the generic request-failed string
                    // resource is shown and sent instead, with -1 as the error code.
                    String reason = data != null ? data.getError_reason() : getRouter().getContext().getString(R.string.error_request_fail);
                    // The toast appears even when no Weex callback was given.
                    ToastHelper.getInstance().showLayoutToast(AppState.getInstance().getCurrentActivity(),reason,R.layout.toast_msg,R.id.txt_toast_message);
                    if(null != callback){
                        CallbackParams params = new CallbackParams();
                        try {
                            params.put("error", data != null ? data.getError() : -1);
                            params.put("error_reason", reason);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.weexCallback(callbackId,params);
                    }
                }
            }
        });
    }

    @Override
    public void trackEvent(String params) {
        if(!TextUtils.isEmpty(params)){

        }
    }


    @Override
    public void handleUrlCallback(String url, WeexCallback callback) {

    }

    /**
     * 这里负责重定向的地址
     * @param url
     */
    @Override
    public boolean handleUrl(String url) {
        boolean result = false;
        if(url.startsWith("app://share")){

            Uri u = Uri.parse(url);
            u.getQueryParameter("share_url");
            String title = u.getQueryParameter("title");
            String content = u.getQueryParameter("content");
            u.getQueryParameter("product_id");
            ShareInfo shareInfo = new ShareInfo();

            // A missing or empty title or content falls back to fixed default texts.
            if(TextUtils.isEmpty(title)){
                shareInfo.title = "我的孩子在这学习英语，拥有1个私人名师外教，你也来体验下吧！";
            }else{
                shareInfo.title = title;
            }

            if(TextUtils.isEmpty(content)){
                shareInfo.content = "免费真人外教1对1在线授课，足不出户轻松学好英语";
            }else{
                shareInfo.content = content;
            }

            // everything after "share_url=" is taken as the shared link, including its own query
            int start = url.indexOf("share_url=");
            // 10 is the length of "share_url=". For example, "...&share_url=x?y=1" yields "x?y=1".
            // With no share_url there is no link to share.
            shareInfo.url = start < 0 ? null : url.substring(start + 10);

            LogUtil.info("XX","分享地址:" + shareInfo.url);
            // The sub-path picks the target: QQ friend, WX moments (true) or WX friend (false);
            // the QQ path needs the current activity to be an AppCompatActivity.
            if(url.startsWith("app://share/qq/friend")){
                getQqPresenter().share((AppCompatActivity) AppState.getInstance().getCurrentActivity(), shareInfo);
            }else if(url.startsWith("app://share/wx/moments")){
                WXShareManager.getInstance(getRouter().getContext()).share(true,shareInfo);
            }else if(url.startsWith("app://share/wx/friend")){
                WXShareManager.getInstance(getRouter().getContext()).share(false,shareInfo);
            }
            return true;
        }else if(url.startsWith("app://main")){
            LogUtil.info("XX","跳到首页:" + url);
            // The cast makes the call go explicitly to the navigate(BaseBean) overload rather than
            // navigate(Object).
            navigate((BaseBean) null);
            result = true;
        }
        else{
            // Any other URL is left to the base controller, and its answer is returned.
            result =  super.handleUrl(url);
        }
        return result;
    }
}

/*
 * Sends the user account requests to the server: activation, login and registration, third-party
 * login, profile fetch and update, verification codes, avatar upload, feedback, push binding and
 * receipts, and several lookups. Each method builds a URL from AppState plus form or query
 * parameters and passes it, with the AppState headers, to the shared HTTP caller, whose result
 * reaches the caller's DataCallback. Activation, third-party login and profile fetch wrap that
 * callback so a returned sid is saved in AppState before the caller sees the result, and
 * activation then triggers push binding, which needs that sid.
 */
package com.app.controller.impl;

import android.net.Uri;
import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.controller.UserProfileController;
import com.app.model.AppState;
import com.app.model.net.HTTPCaller;
import com.app.model.net.NameValuePair;
import com.app.model.protocol.AuthCodeP;
import com.app.model.protocol.CategoriesP;
import com.app.model.protocol.DetailsP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.ProfileP;
import com.app.model.protocol.UpdateP;
import com.app.model.protocol.UserP;
import com.app.model.protocol.bean.AgeB;
import com.app.model.protocol.bean.LoginB;
import com.app.model.protocol.bean.ScriptB;
import com.app.model.protocol.bean.ThirdLogin;
import com.app.util.ApkInstaller;
import com.app.util.LogUtil;
import com.app.controller.ControllerFactory;

import java.util.ArrayList;
import java.util.List;

public class UserProfileControllers implements UserProfileController{
    private static UserProfileControllers instance = null;

    /**
     * The constructor is protected so subclasses can extend the controller, while other code gets
     * the shared object from getInstance, which creates it on the first call.
     */
    protected UserProfileControllers() {
    }

    public static UserProfileControllers getInstance(){
        if(null == instance)
            instance = new UserProfileControllers();
        return instance;
    }

    /**
     * 绑定pushcid
     */
    private void bindPushCID(String pushToken,String pushFrom,DataCallback<GeneralResultP> callback){
        //先判断是否是登录状态
        if(TextUtils.isEmpty(AppState.getInstance().getSid())){
            // Without a sid nothing is posted and the callback passed in is never invoked.
            LogUtil.warn("XX","bindPushCID:sid为空");
        }else{
            // With a sid, the token and its source are posted as the push_token and push_from form
            // fields.
            String path = "/api/users/push_token";
            String url = AppState.getInstance().getUrl(path);
            List<NameValuePair> parameters = new ArrayList<>();
            parameters.add(new NameValuePair("push_token",pushToken));
            parameters.add(new NameValuePair("push_from",pushFrom));
            HTTPCaller.Instance().post(GeneralResultP.class,"bindPushCID",url,AppState.getInstance().getHeaders(),parameters,callback);
        }
    }

    @Override
    public void saveUserField(String field, String value) {
        // The pair is stored locally first, so it is kept even when the upload below is skipped
        // for lack of a sid. The first argument becomes push_token and the second push_from;
        // bindPushCid passes the client id as field and the bind source as value.
        AppState.getInstance().saveField(field,value);

        // The result is only logged in debug builds; a failed or missing response changes no
        // state.
        bindPushCID(field, value, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP object) {
                if(LogUtil.DEBUG){
                    LogUtil.debug("bindPush","finish");
                }
                if(null != object){
                    if(object.getError() == 0){
                        if(LogUtil.DEBUG){
                            LogUtil.debug("bindPush","success");
                        }
                    }
                }

            }
        });
    }

    @Override
    public void registerClientId(String sessionId, String clientId) {
        // The client id is paired with the AppState bind source and goes through saveUserField, so
        // it is stored and bound like any other push id.
        saveUserField(clientId, AppState.getInstance().getBindFrom());
    }

    @Override
    public void thirdPartyLogin(ThirdLogin third_info, final DataCallback<UserP> callback) {
        String path = "/api/users/third_login";
        String url = AppState.getInstance().getUrl(path);
        List<NameValuePair> parameters = new ArrayList<>();
        // third_name is always sent; access_token, openid and app_id are added only when
        // non-empty, so each login type sends just the credentials it has.
        parameters.add(new NameValuePair("third_name",third_info.getThird_type_name()));
        if (!TextUtils.isEmpty(third_info.getAccess_token())) {
            parameters.add(new NameValuePair("access_token",third_info.getAccess_token()));
        }

        if(!TextUtils.isEmpty(third_info.getOpenid())){
            parameters.add(new NameValuePair("openid",third_info.getOpenid()));
        }
        if(!TextUtils.isEmpty(third_info.getAppid())){
            parameters.add(new NameValuePair("app_id",third_info.getAppid()));
        }

        LogUtil.info("XX","openid:" + third_info.getOpenid() + 
                ",app_id:" + third_info.getAppid());

        DataCallback<UserP> innerCallback = new DataCallback<UserP>() {
            @Override
            public void dataCallback(UserP u) {
                // A success (error 0) stores the returned sid before the caller is told; a null
                // response or an error code leaves the saved sid unchanged.
                if(null == u){
                    LogUtil.debug("XX","三方登录返回内容为Null");
                }else{
                    if(u.getError() == 0){
                        AppState.getInstance().saveSid(u.getSid());
                    }
                }

                // The outer callback is always invoked, with a null response too, so it must not
                // be null and must accept a null argument.
                callback.dataCallback(u);
            }
        };

        HTTPCaller.Instance().post(UserP.class,"thirdAuth",url,AppState.getInstance().getHeaders(),parameters,innerCallback);
    }

    @Override
    public void checkUpdate(DataCallback<UpdateP> callback) {
        String path = "/api/soft_versions/update";
        String url = AppState.getInstance().getUrl(path);
        // The update check is a post with no form parameters.
        HTTPCaller.Instance().post(UpdateP.class,"checkUpdate",url,AppState.getInstance().getHeaders(),null,callback);
    }

    @Override
    public void fetchGeneralResult(final DataCallback<GeneralResultP> callback) {
        // Once activated, no request is made: a locally built result with error 0 is returned at
        // once.
        if(AppState.getInstance().isActivated()){
            GeneralResultP p = new GeneralResultP();
            p.setError(0);
            callback.dataCallback(p);
        }else{
            String path = "/api/users/active";
            String url = AppState.getInstance().getUrl(path);
            List<NameValuePair> parameters = new ArrayList<>();
            // Concatenation with an empty string turns a null IMEI or IMSI into the text null
            // rather than leaving the field out.
            parameters.add(new NameValuePair("imei",""+ ApkInstaller.getImei(AppState.getInstance().getContext())));
            parameters.add(new NameValuePair("imsi",ApkInstaller.getImsi(0,AppState.getInstance().getContext()) + ""));

            DataCallback<GeneralResultP> innerCallback = new DataCallback<GeneralResultP>() {
                @Override
                public void dataCallback(GeneralResultP resultP) {
                    // Only a response with error 0 changes state. In order, the Weex layer is told
                    // the new sid, the sid is saved, the device is marked activated so later calls
                    // skip the request, and push binding runs, which needs the saved sid.
                    if(resultP != null && resultP.getError() == 0){
                        ControllerFactory.getAppController().getWeex().notifySid(resultP.getSid(), null);
                        AppState.getInstance().saveSid(resultP.getSid());
                        AppState.getInstance().setActivated(true);
                        // A push client id that came before the sid is uploaded now.
                        ControllerFactory.getAppController().getPushController().bindPushCid();
                    }
                    // The caller hears every outcome, including a null response, so callback must
                    // not be null.
                    callback.dataCallback(resultP);
                }
            };

            HTTPCaller.Instance().post(GeneralResultP.class,"act",url,AppState.getInstance().getHeaders(),parameters,innerCallback);
        }
    }

    @Override
    public void submitForm(String ids, String pushCodes, String action, DataCallback<GeneralResultP> callback) {
        // 推送回执: 消息id和推送码(逗号分隔), action为arrived或clicked
        String url = AppState.getInstance().getUrl("/api/users/push_receipt");
        // All three fields are sent even when empty.
        List<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new NameValuePair("ids", ids));
        parameters.add(new NameValuePair("push_codes", pushCodes));
        parameters.add(new NameValuePair("action", action));
        HTTPCaller.Instance().post(GeneralResultP.class, "pushReceipt", url, AppState.getInstance().getHeaders(), parameters, callback);
    }

    @Override
    public void reportClientStatus(String clientStatus, DataCallback<GeneralResultP> callback) {
        String path = "/api/users/client_status";
        String url = AppState.getInstance().getUrl(path);
        // The status is the only query parameter of this GET.
        url += ( "?client_status=" + clientStatus);
        HTTPCaller.Instance().get(GeneralResultP.class,"clientStatus",url,AppState.getInstance().getHeaders(),callback);
    }

    @Override
    public void fetchProfile(final DataCallback<ProfileP> callback) {

            String path = "/api/users/profile";
            String url = AppState.getInstance().getUrl(path);
            DataCallback<ProfileP> innerCallback = new DataCallback<ProfileP>() {
                @Override
                public void dataCallback(ProfileP object) {

                    // A successful profile is cached in the app controller under the key ProfileP,
                    // and a non-empty sid inside it replaces the stored one.
                    if (object != null && object.getError() == 0) {
                        ControllerFactory.getAppController().putTemp("ProfileP", object);

                        if (object.getUser() != null && !TextUtils.isEmpty(object.getUser().getSid())) {
                            AppState.getInstance().saveSid(object.getUser().getSid());
                        }
                    }

                    // Unlike the other wrapped calls, the outer callback is optional here, so a
                    // fetch can run just to refresh the cache and the sid.
                    if (callback != null) {
                        callback.dataCallback(object);
                    }
                }
            };
            HTTPCaller.Instance().get(ProfileP.class, "getUserInfo", url, AppState.getInstance().getHeaders(), innerCallback);
    }

    @Override
    public void uploadAvatar(String thumb, DataCallback<UserP> callback) {
        String path = "/api/users/create_avatar";
        String url = AppState.getInstance().getUrl(path);
        List<NameValuePair> parameters = new ArrayList<>();
        // With an empty thumb the parameter list stays empty and the upload carries no avatar
        // field.
        if(!TextUtils.isEmpty(thumb)){
            parameters.add(new NameValuePair("upload_file_avatar",thumb));
        }

        HTTPCaller.Instance().postFile(UserP.class,"create_avatar",url,AppState.getInstance().getHeaders(),parameters,null,callback);
    }

    @Override
    public void updateProfile(String name,String birdthday,String mobile,String random,String authCode,String age,String interest_course,DataCallback<ProfileP> callback) {
        //---------------[update]-----------
        String path = "/api/students/update";
        String url = AppState.getInstance().getUrl(path);
        List<NameValuePair> parameters = new ArrayList<>();

        // Only non-empty arguments are sent, so an empty string leaves that field out of the
        // request; birdthday travels under the name birthday_at.
        if (!TextUtils.isEmpty(name)) {
            parameters.add(new NameValuePair("name",name));
        }
        if (!TextUtils.isEmpty(birdthday)) {
            parameters.add(new NameValuePair("birthday_at",birdthday));
        }
        if (!TextUtils.isEmpty(mobile)) {
            parameters.add(new NameValuePair("mobile",mobile));
        }
        if (!TextUtils.isEmpty(random)) {
            parameters.add(new NameValuePair("random",random));
        }
        if (!TextUtils.isEmpty(authCode)) {
            parameters.add(new NameValuePair("auth_code",authCode));
        }
        if (!TextUtils.isEmpty(age)) {
            parameters.add(new NameValuePair("age",age));
        }
        if (!TextUtils.isEmpty(interest_course)) {
            parameters.add(new NameValuePair("interest_course",interest_course));
        }

        HTTPCaller.Instance().post(ProfileP.class,"update",url,AppState.getInstance().getHeaders(),parameters,callback);
    }

    @Override
    public void requestAuthCode(String phone, DataCallback<AuthCodeP> callback) {
        //---------------[verification]-----------
        String path = "/api/students/get_verification_code";
        String url = AppState.getInstance().getUrl(path);
        List<NameValuePair> parameters = new ArrayList<>();
        // The number is posted as the mobile field.
        parameters.add(new NameValuePair("mobile",phone));
        HTTPCaller.Instance().post(AuthCodeP.class,"sendAuthCode",url,AppState.getInstance().getHeaders(),parameters,callback);
    }

    @Override
    public void sendFeedback(String feedback, DataCallback<GeneralResultP> callback) {
        //---------------[feedback]-----------
        String path = "/api/users/feed_back";
        String url = AppState.getInstance().getUrl(path);
        // Feedback travels in the query string of a GET, encoded as a query value.
        url += ("?content=" + Uri.encode(feedback));
        HTTPCaller.Instance().get(GeneralResultP.class,"feedBack",url,AppState.getInstance().getHeaders(),callback);
    }

    @Override
    public void login(String phone, String password,String random,String auth_code, DataCallback<LoginB> callback) {
        //---------------[login]-----------
        String path = "/api/users/login";
        String url = AppState.getInstance().getUrl(path);
        List<NameValuePair> parameters = new ArrayList<>();

        // Each credential is sent only when non-empty, so one call may carry a password, a random
        // and auth code, or both.
        if (!TextUtils.isEmpty(phone)) {
            parameters.add(new NameValuePair("mobile",phone));
        }
        if (!TextUtils.isEmpty(password)) {
            parameters.add(new NameValuePair("password",password));
        }
        if (!TextUtils.isEmpty(random)) {
            parameters.add(new NameValuePair("random",random));
        }
        if (!TextUtils.isEmpty(auth_code)) {
            parameters.add(new NameValuePair("auth_code",auth_code));
        }

        HTTPCaller.Instance().post(LoginB.class,"login",url,AppState.getInstance().getHeaders(),parameters,callback);
    }

    @Override
    public void register(String phone, String password, String random, String auth_code, DataCallback<LoginB> callback) {
        //---------------[register]-----------
        String path = "/api/users/register";
        String url = AppState.getInstance().getUrl(path);
        List<NameValuePair> parameters = new ArrayList<>();

        // Same field rules and field names as login; only the path differs.
        if (!TextUtils.isEmpty(phone)) {
            parameters.add(new NameValuePair("mobile",phone));
        }
        if (!TextUtils.isEmpty(password)) {
            parameters.add(new NameValuePair("password",password));
        }
        if (!TextUtils.isEmpty(random)) {
            parameters.add(new NameValuePair("random",random));
        }
        if (!TextUtils.isEmpty(auth_code)) {
            parameters.add(new NameValuePair("auth_code",auth_code));
        }

        HTTPCaller.Instance().post(LoginB.class,"login",url,AppState.getInstance().getHeaders(),parameters,callback);
    }

    @Override
    public void fetchCategoriesList(DataCallback<CategoriesP> callback) {
        String url = AppState.getInstance().getUrl("api/users/get_interest_course");
        // The interest course list is requested by a post with no form parameters.
        HTTPCaller.Instance().post(CategoriesP.class,"interestCourse",url,AppState.getInstance().getHeaders(),null,callback);
    }

    @Override
    public void createStudent(String name, String age, String category, DataCallback<CategoriesP> callback) {
        String path = "/api/users/create_student";
        String url = AppState.getInstance().getUrl(path);
        List<NameValuePair> parameters = new ArrayList<>();

        // Empty arguments are left out; category goes under the interest_course field name, the
        // same name updateProfile uses.
        if (!TextUtils.isEmpty(name)) {
            parameters.add(new NameValuePair("name",name));
        }
        if (!TextUtils.isEmpty(age)) {
            parameters.add(new NameValuePair("age",age));
        }
        if (!TextUtils.isEmpty(category)) {
            parameters.add(new NameValuePair("interest_course",category));
        }

        HTTPCaller.Instance().post(CategoriesP.class,"interestCourse",url,AppState.getInstance().getHeaders(),parameters,callback);

    }

    @Override
    public void fetchDetails(String productNo, String productId, DataCallback<DetailsP> callback) {
        String path = "/api/products/show";
        String url = AppState.getInstance().getUrl(path);
        List<NameValuePair> parameters = new ArrayList<>();
        // Either identifier or both may be sent; with both empty the post has no parameters.
        if (!TextUtils.isEmpty(productNo)) {
            parameters.add(new NameValuePair("product_no",productNo));
        }

        if (!TextUtils.isEmpty(productId)) {
            parameters.add(new NameValuePair("product_id",productId));
        }

        HTTPCaller.Instance().post(DetailsP.class,"courseDetails",url,AppState.getInstance().getHeaders(),parameters,callback);
    }

    @Override
    public void logout(DataCallback<ProfileP> callback) {
        // Logout posts no parameters and does not itself clear the stored sid.
        String path = "api/users/logout";
        String url = AppState.getInstance().getUrl(path);
        HTTPCaller.Instance().post(ProfileP.class,"logout",url,AppState.getInstance().getHeaders(),null,callback);
    }

    @Override
    public void fetchAgeRanges(DataCallback<AgeB> callback) {
        String path = "/api/users/get_ages";
        String url = AppState.getInstance().getUrl(path);
        // Age ranges are fetched by a post with no parameters.
        HTTPCaller.Instance().post(AgeB.class,"getAgeList",url,AppState.getInstance().getHeaders(),null,callback);
    }

    @Override
    public void fetchScript(String productNo, DataCallback<ScriptB> callback) {
        // The script path sits under /m/ rather than /api/, and product_no is sent only when
        // non-empty.
        String path = "/m/users/get_script";
        String url = AppState.getInstance().getUrl(path);
        List<NameValuePair> parameters = new ArrayList<>();
        if (!TextUtils.isEmpty(productNo)) {
            parameters.add(new NameValuePair("product_no",productNo));
        }
        HTTPCaller.Instance().post(ScriptB.class,"getScript",url,AppState.getInstance().getHeaders(),parameters,callback);
    }

}

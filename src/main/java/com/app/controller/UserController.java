package com.app.controller;

import com.app.model.AccountModel;
import com.app.model.protocol.ClientThemesP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.PaymentsP;
import com.app.model.protocol.ProtocolUrlListP;
import com.app.model.protocol.UpdateP;
import com.app.model.protocol.bean.ThirdLogin;
import com.app.weex.WeexCallback;

/**
 * 用户接口
 */
public interface UserController {

    /**
     * 重置
     */
    void reset();


    /**
     * 初始化
     */
    void init();

    /**
     * 移除数据
     */
    void removeKey(String key);

    /**
     * 加载数据
     */
    void load();

    /**
     * 加载用户数据
     */
    void load(String key);

    /**
     * 同步数据
     */
    void sync();

    /**
     * 通过第三方登录
     *
     * @param loginP 登录数据
     */
    void thirdPartyLogin(ThirdLogin loginP, String callbackId, WeexCallback callback);

    /**
     * 更新数据
     */
    void update();

    /**
     * 功能开关
     */
    void setEnabled(boolean enabled, DataCallback<Boolean> callback);

    /**
     * 是否可用
     */
    boolean isValid(String key);

    /**
     * 是否存在<br>
     */
    boolean hasFlag(String key);

    /**
     * 设置开关
     */
    void setFlag(String key, boolean isEnable);

    /**
     * Runs the weex script found under the given key and reports through the callback.
     */
    void callWeexWithKey(String key, WeexCallback callback);

    /**
     * Runs the given weex content directly and reports through the callback.
     */
    void callWeex(String weex, WeexCallback callback);

    /**
     * 保存其它资料，可以随心添加key值
     */
    void saveUserField(String key, String value);

    /**
     * 打开地址
     */
    void openUrl(String url);

    /**
     * 释放
     */
    void release();

    /**
     * 设置当前用户的账户
     */
    void setAccountModel(AccountModel accountModel);

    /**
     * 获取协议地址控制器
     */
    ProtocolController getProtocolController();

    /**
     * 提交表单
     *
     * @param ids      推送消息的id,逗号分隔
     * @param pushCodes 推送码,逗号分隔
     * @param action   arrived或clicked
     * @param callback 回调
     */
    void submitForm(String ids, String pushCodes, String action, DataCallback<GeneralResultP> callback);

    /**
     * 获取通用接口
     */
    void fetchGeneralResult(DataCallback<GeneralResultP> callback);

    /**
     * 获取协议地址
     */
    void fetchProtocolUrls(final DataCallback<ProtocolUrlListP> callback);

    /**
     * 登陆成功
     *
     * @param user     用户
     * @param password 密码
     * @param enabled  是否有效
     */
    void saveCredentials(String user, String password, String autologin, boolean enabled);

    /**
     * 设置登录状态
     */
    void setLoggedIn(boolean loggedIn);

    /**
     * 退出登录
     */
    void logout();

    /**
     * 清空当前用户数据
     */
    void clearSession();

    /**
     * 传递给界面的参数
     */
    void onPushMessage(Object payload);

    /**
     * 检测更新
     *
     * @param isShow   是否显示检查的过程和结果
     */
    void checkUpdate(boolean isShow, DataCallback<UpdateP> callback);

    /**
     * 获取后台模板
     */
    void loadClientThemes(DataCallback<ClientThemesP> callback);

    /**
     * 请求支付信息
     */
    void requestPayment(String path, DataCallback<PaymentsP> callback);

    /**
     * 处理网页中的链接(app://)
     *
     * @return 是否已处理
     */
    boolean handleUrl(String url);

    /**
     * 被强制下线
     */
    void forceOffline();

    /**
     * 打开出错时服务器给出的地址
     */
    void openErrorUrl(String url);
}

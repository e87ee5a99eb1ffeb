package com.app.controller;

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

/**
 * 用户资料功能接口
 */
public interface UserProfileController {

    /**
     * 第三方登陆
     */
    void thirdPartyLogin(ThirdLogin loginB, DataCallback<UserP> callback);

    /**
     * 获取通用接口
     */
    void fetchGeneralResult(DataCallback<GeneralResultP> callback);

    /**
     * 登录接口
     *
     * @param phone    手机
     * @param password 密码
     * @param callback 回调
     */
    void login(String phone, String password, String random, String authCode, DataCallback<LoginB> callback);

    /**
     * 注册接口
     */
    void register(String phone, String password, String random, String authCode, DataCallback<LoginB> callback);

    /**
     * 获取验证码
     *
     * @param phone    手机号
     * @param callback 回调
     */
    void requestAuthCode(String phone, DataCallback<AuthCodeP> callback);

    /**
     * 发送意见反馈
     */
    void sendFeedback(String content, DataCallback<GeneralResultP> callback);

    /**
     * 获取分类列表
     */
    void fetchCategoriesList(DataCallback<CategoriesP> callback);

    /**
     * 退出登录
     */
    void logout(DataCallback<ProfileP> callback);

    /**
     * 获取详情
     */
    void fetchDetails(String productNo, String productId, DataCallback<DetailsP> callback);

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
     * 上报程序状态(前台0,后台1)
     */
    void reportClientStatus(String clientStatus, DataCallback<GeneralResultP> callback);

    /**
     * 保存键值
     */
    void saveUserField(String key, String value);

    /**
     * 创建学生资料
     */
    void createStudent(String name, String age, String interestCourse, DataCallback<CategoriesP> callback);

    /**
     * 获取个性化属性设置
     */
    void fetchProfile(DataCallback<ProfileP> callback);

    /**
     * 个性化相关数据提交
     */
    void updateProfile(String name, String birthday, String mobile, String random, String authCode, String age, String interestCourse, DataCallback<ProfileP> callback);

    /**
     * 年龄状态相关
     */
    void fetchAgeRanges(DataCallback<AgeB> callback);

    /**
     * 根据key获取相关
     */
    void fetchScript(String productNo, DataCallback<ScriptB> callback);

    /**
     * Uploads the picture at the given path as the avatar and delivers the user through the callback.
     */
    void uploadAvatar(String path, DataCallback<UserP> callback);


    /**
     * 检测更新
     */
    public void checkUpdate(DataCallback<UpdateP> callback);

    /**
     * 把推送的客户端id注册到服务器
     */
    void registerClientId(String sessionId, String clientId);
}

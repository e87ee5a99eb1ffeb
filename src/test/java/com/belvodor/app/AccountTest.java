/*
 * Drives the account screens under Robolectric against the shared StubServer, checking the
 * AppState login flag, toasts, started activities and the profile the server returns. Each test
 * begins with a new random sid and the flag cleared. The helpers chain screens the way the app
 * does: click idles the main looper, next waits for the started Intent, checks it and builds that
 * activity, and register or passwordLogin walk whole flows. Replies come from background requests,
 * so checks on them poll through AppTestSupport.waitFor. Refusals made on screen are asserted
 * right after the click.
 */
package com.belvodor.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.activity.LoginActivity;
import com.app.activity.RegisterActivity;
import com.app.activity.UserInfoActivity;
import com.app.controller.ControllerFactory;
import com.app.controller.ControllerLocator;
import com.app.controller.DataCallback;
import com.app.model.AppState;
import com.app.model.protocol.ProfileP;
import com.app.util.PreferenceUtil;
import com.base.app.edu.R;
import com.belvodor.app.activity.MainActivity;
import com.belvodor.app.activity.MoreActivity;
import com.belvodor.app.activity.UpdateInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account jobs through their screens against the stand-in server: SMS code, register, create
 * student, login by password and by code, logout, sign-in required, third-party login buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        // Points the app at the shared StubServer before every test, then opens a new logged-out
        // session.
        AppTestSupport.server();
        newSession();
    }

    /** A new session on the stand-in, not logged in. */
    private static void newSession() {
        // A random UUID gives the app a sid no earlier test used, and the local login flag is
        // cleared to match.
        AppState.getInstance().saveSid(UUID.randomUUID().toString());
        AppState.getInstance().setLoggedIn(false);
    }

    private static String newMobile() {
        // Builds an 11-digit number that starts with 13. nextInt(899999999) gives 0 to 899999998,
        // so the suffix runs from 100000000 to 999999998, and 0 gives 13100000000. Random numbers
        // keep tests from hitting an account that is already registered.
        return "13" + (100000000 + new Random().nextInt(899999999));
    }

    /** The latest toast's text: the app's own layout toasts and plain ones. */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // A null toast also goes to the fallback, so no view is looked up when no toast has been
        // shown.
        if (t == null || t.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) t.getView().findViewById(R.id.txt_toast_message)).getText().toString();
    }

    private static void click(Activity a, int id) {
        // Clearing the toasts first means toast() afterwards reports only what this click
        // produced, not one left over from an earlier step.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        // Idling runs the click's main-thread work, but replies to background requests may arrive
        // later, which is why clickAndWait and next poll.
        shadowOf(a.getMainLooper()).idle();
    }

    private static void clickAndWait(Activity a, int id, String expectedToast) {
        click(a, id);
        // Polls until the toast text equals the expected text; waitFor fails the test after its
        // 20-second limit.
        AppTestSupport.waitFor(() -> expectedToast.equals(toast()));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Peeking leaves the Intent queued until it has arrived, and getNextStartedActivity then
        // removes it, so a later call to next does not see it again.
        AppTestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails if the app started a different screen than the one expected.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The new activity is built from the very Intent the app sent, so its extras reach it, and
        // setup takes it through create, start and resume.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String sendCode(Activity a, String mobile) {
        type(a, R.id.et_phone, mobile);
        // The success toast appears only after the server has answered, so the code for this
        // number is read from the server only after the wait.
        clickAndWait(a, R.id.tv_get_verification_code, a.getString(R.string.send_verification_code_success));
        return AppTestSupport.server().smsCode(mobile);
    }

    private static LoginActivity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static RegisterActivity openRegister() {
        LoginActivity login = openLogin();
        // The register screen is reached through the login screen's link, the same path a user
        // takes.
        click(login, R.id.txt_go_to_register);
        return next(login, RegisterActivity.class);
    }

    /** Registers through the register screen; returns the UserInfoActivity it goes on to. */
    private static UserInfoActivity register(String mobile, String pwd) {
        RegisterActivity reg = openRegister();
        // The code is requested on this screen first, so the field holds the server's current code
        // for the number.
        type(reg, R.id.et_verification_code, sendCode(reg, mobile));
        type(reg, R.id.et_pwd, pwd);
        click(reg, R.id.tv_register);
        UserInfoActivity info = next(reg, UserInfoActivity.class);
        // Registering must close the register screen as it opens UserInfoActivity.
        assertTrue(reg.isFinishing());
        return info;
    }

    /** LoginActivity's password form, opened through RegisterActivity's link as the app does. */
    private static LoginActivity passwordLogin(String mobile, String pwd) {
        RegisterActivity reg = openRegister();
        click(reg, R.id.to_login_by_pwd);
        LoginActivity login = next(reg, LoginActivity.class);
        // Opened from the register screen's link, the login screen must show its password form;
        // opened directly, it shows the code form, as the code-login test checks.
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_pwd_login).getVisibility());
        type(login, R.id.pwd_et_phone, mobile);
        type(login, R.id.pwd_et_pwd, pwd);
        // Returns without waiting, because the caller decides whether to expect UserInfoActivity
        // or the login screen simply finishing.
        click(login, R.id.pwd_tv_login);
        return login;
    }

    private static ProfileP profile() {
        // The callback fires only once the reply arrives, so the reference holds its value for the
        // poll below. A null value keeps the test waiting until the timeout.
        final AtomicReference<ProfileP> result = new AtomicReference<ProfileP>();
        ControllerLocator.getUserProfileController().fetchProfile(new DataCallback<ProfileP>() {
            @Override
            public void dataCallback(ProfileP p) {
                result.set(p);
            }
        });
        AppTestSupport.waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void smsCodeIsSentAndCountsDownOnLoginAndPhoneEditorShortNumberRefused() {
        LoginActivity login = openLogin();
        // A seven-digit number fails the app's own phone check, so the toast appears at once and
        // the server records no code for it.
        type(login, R.id.et_phone, "1380013");
        click(login, R.id.tv_get_verification_code);
        assertEquals(login.getString(R.string.phone_no_null), toast());
        assertNull(AppTestSupport.server().smsCode("1380013"));

        // The server's codes are six characters long.
        assertEquals(6, sendCode(login, newMobile()).length());
        TextView button = login.findViewById(R.id.tv_get_verification_code);
        // Three seconds pass on the main looper's clock. The regex accepts 55 to 58, so the exact
        // tick the countdown lands on does not matter.
        shadowOf(login.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(button.isEnabled());
        assertTrue(button.getText().toString().matches("5[5-8]s后重新发送"));
        // After sixty more seconds the countdown is over and the button takes taps again.
        shadowOf(login.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(button.isEnabled());

        // the phone editor of the personal page (UpdateInfoActivity, click_type "phone")
        ControllerFactory.getAppController().putTemp("click_type", "phone");
        // The editor is built only after the temp value is in place, so it starts in its phone
        // mode.
        UpdateInfoActivity editor = Robolectric.buildActivity(UpdateInfoActivity.class).setup().get();
        assertEquals(6, sendCode(editor, newMobile()).length());
        // Sending a code starts the same countdown on the editor's button, which is disabled
        // straight after.
        assertFalse(editor.findViewById(R.id.tv_get_verification_code).isEnabled());
    }

    @Test
    public void registerLogsInAndOpensUserInfo() {
        register(newMobile(), "secret");
        // Registering alone leaves the app logged in and sets the login_success temp value. The
        // profile request answering error 0 shows the server accepts the session.
        assertTrue(AppState.getInstance().isLoggedIn());
        assertEquals(Boolean.TRUE, ControllerFactory.getAppController().getTemp("login_success", true));
        assertEquals(0, profile().getError());
    }

    @Test
    public void userInfoCreatesStudentThenLoginClosesAtOnce() {
        String mobile = newMobile();
        UserInfoActivity info = register(mobile, "secret");
        ListView interests = info.findViewById(R.id.lv_interest);
        Spinner age = info.findViewById(R.id.sp_student_age);
        // The interest list and age spinner fill from server replies, so the test waits for both
        // before submitting.
        AppTestSupport.waitFor(() -> interests.getCount() > 0 && age.getCount() > 0);
        // Submitting with an empty name is refused on screen with its toast.
        click(info, R.id.tv_submit_student);
        assertEquals(info.getString(R.string.edit_nicknames_cannot_be_empty), toast());

        type(info, R.id.et_student_name, "小明");
        // Spinner position 4 and checked positions 0 and 2 come back from the profile below as age
        // 5 and interests "1,3".
        age.setSelection(4);
        interests.setItemChecked(0, true);
        interests.setItemChecked(2, true);
        click(info, R.id.tv_submit_student);
        // Creating the student finishes the screen once the server replies, and the is_has_student
        // preference then records it.
        AppTestSupport.waitFor(info::isFinishing);
        assertTrue(PreferenceUtil.getInstance().getBoolean("is_has_student"));
        ProfileP p = profile();
        assertEquals("小明", p.getStudent().getName());
        assertEquals(5, p.getStudent().getAge());
        assertEquals("1,3", p.getStudent().getInterest_course());

        // logging in to an account that has a student just closes the login screen
        newSession();
        // newSession above gave a new sid, so this password login has to establish the session on
        // its own.
        LoginActivity login = passwordLogin(mobile, "secret");
        AppTestSupport.waitFor(login::isFinishing);
        // Nothing was started: for an account with a student, the login screen only finishes.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(AppState.getInstance().isLoggedIn());
    }

    @Test
    public void loginByPasswordAndByCodeOpenUserInfoForAnAccountWithoutStudent() {
        String mobile = newMobile();
        register(mobile, "secret");

        newSession();
        // The account never got a student, so the password login goes on to UserInfoActivity
        // instead of just closing.
        next(passwordLogin(mobile, "secret"), UserInfoActivity.class);
        assertTrue(AppState.getInstance().isLoggedIn());
        // The preference stays false because this account never created a student.
        assertFalse(PreferenceUtil.getInstance().getBoolean("is_has_student"));
        assertEquals(0, profile().getError());

        newSession();
        LoginActivity login = openLogin();
        // Opened directly, the login screen shows the code form first.
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_auth_code_login).getVisibility());
        type(login, R.id.et_verification_code, sendCode(login, mobile));
        click(login, R.id.tv_login);
        next(login, UserInfoActivity.class);
        assertTrue(login.isFinishing());
        assertTrue(AppState.getInstance().isLoggedIn());
        assertEquals(0, profile().getError());
    }

    @Test
    public void logoutClearsLoginAndOpensLogin() {
        register(newMobile(), "secret");
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // Logout must open the login screen and clear the local flag. The server session ends too,
        // so the profile request then answers -101.
        click(more, R.id.tv_logout);
        next(more, LoginActivity.class);
        assertFalse(AppState.getInstance().isLoggedIn());
        assertEquals(-101, profile().getError());
    }

    @Test
    public void personalCallOfALoggedOutSessionOpensLogin() {
        // The local flag says logged in, but the new sid has no login on the server. Tapping the
        // personal tab must find this out, clear the flag and open the login screen.
        AppState.getInstance().setLoggedIn(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tv_person);
        next(main, LoginActivity.class);
        assertFalse(AppState.getInstance().isLoggedIn());
    }

    @Test
    public void weixinAndQqButtonsSayTheAppIsNotInstalled() {
        LoginActivity login = openLogin();
        // Neither third-party app is installed in the test environment, so each button shows only
        // its not-installed toast.
        click(login, R.id.ll_weixin);
        assertEquals(login.getString(R.string.wx_not_installed), toast());
        click(login, R.id.ll_qq);
        assertEquals(login.getString(R.string.qq_not_installed), toast());
    }

    @Test
    public void loginAndRegisterRefuseBadInputOnScreenAndShowServerReasons() {
        String mobile = newMobile();
        register(mobile, "secret");
        newSession();

        LoginActivity login = openLogin();
        // The on-screen checks come in order: an empty phone, then an empty code, then a code
        // typed before one was requested. Each gets its own toast.
        click(login, R.id.tv_login);
        assertEquals(login.getString(R.string.phone_no_null), toast());
        type(login, R.id.et_phone, mobile);
        click(login, R.id.tv_login);
        assertEquals(login.getString(R.string.verification_code_no_null), toast());
        type(login, R.id.et_verification_code, "123456");
        click(login, R.id.tv_login);
        assertEquals(login.getString(R.string.bindphone_get_the_captcha), toast());
        sendCode(login, mobile);
        // A code has now been requested but the typed one is wrong. The refusal text comes from
        // the server reply, hence the wait.
        clickAndWait(login, R.id.tv_login, "验证码错误");

        click(login, R.id.txt_login_by_pwd);
        type(login, R.id.pwd_et_phone, mobile);
        // An empty password and a three-letter one get the same pwd_no_null toast, so short
        // passwords are refused on screen too.
        for (String pwd : new String[]{"", "abc"}) {
            type(login, R.id.pwd_et_pwd, pwd);
            click(login, R.id.pwd_tv_login);
            assertEquals(login.getString(R.string.pwd_no_null), toast());
        }
        type(login, R.id.pwd_et_pwd, "wrong1");
        // A wrong password reaches the server, whose refusal text is shown, and the app stays
        // logged out.
        clickAndWait(login, R.id.pwd_tv_login, "密码错误");
        assertFalse(AppState.getInstance().isLoggedIn());

        RegisterActivity reg = openRegister();
        // A code is requested but not typed yet, so the empty-code check is met while the phone
        // and password are valid.
        String code = sendCode(reg, newMobile());
        type(reg, R.id.et_pwd, "secret");
        // The latest dialog is remembered so the check below can show that none of the refused
        // taps opened a new progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        click(reg, R.id.tv_register);
        assertEquals(reg.getString(R.string.verification_code_no_null), toast());
        type(reg, R.id.et_verification_code, code);
        for (String pwd : new String[]{"", "abc"}) {
            type(reg, R.id.et_pwd, pwd);
            click(reg, R.id.tv_register);
            assertEquals(reg.getString(R.string.pwd_no_null), toast());
        }
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertFalse(AppState.getInstance().isLoggedIn());
    }
}

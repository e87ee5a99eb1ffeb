/*
 * Robolectric tests for the person tab and the pages it opens, each run on a fresh account that
 * setUp signs up through UserProfileController calls waited on by await. openPerson builds
 * MainActivity on the person tab and keeps its controller in main. A test taps a row, builds the
 * started page by hand with start and drives it, then back hands the page's result to the main
 * screen and resumes it, the way a real return would. offline points the app at a closed port to
 * drive failure paths, and the server call at the start of setUp points it back for the next test.
 */
package com.belvodor.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.activity.AboutUsActivity;
import com.app.activity.AdviceUsActivity;
import com.app.activity.CropBaseActivity;
import com.app.activity.DetailsActivity;
import com.app.activity.MyLessonActivity;
import com.app.activity.WebActivity;
import com.app.controller.ControllerLocator;
import com.app.controller.DataCallback;
import com.app.controller.UserProfileController;
import com.app.model.AppState;
import com.app.model.param.WebParams;
import com.app.model.protocol.AuthCodeP;
import com.app.model.protocol.ProfileP;
import com.app.model.protocol.bean.ProductB;
import com.belvodor.app.activity.EditActivity;
import com.belvodor.app.activity.MainActivity;
import com.belvodor.app.activity.MoreActivity;
import com.belvodor.app.activity.UpdateInfoActivity;
import com.belvodor.app.edu.R;
import com.handmark.pulltorefresh.library.extras.recyclerview.PullToRefreshRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import static com.belvodor.app.AppTestSupport.server;
import static com.belvodor.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The personal page (person tab) and the screens it opens, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonPageTest {
    /**
     * Added to the time in newMobile so two numbers made in the same microsecond still differ;
     * static so it keeps counting across test instances.
     */
    private static int accounts = 0;
    private final UserProfileController users = ControllerLocator.getUserProfileController();
    private String mobile;
    /**
     * Kept as the controller, not the activity, so tests can pause and resume the main screen
     * around the pages it starts.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a fresh account on a fresh session: activate, register with the SMS code, create the student
        mobile = newMobile();
        await(users::fetchGeneralResult);
        final AuthCodeP code = (AuthCodeP) await(cb -> users.requestAuthCode(mobile, cb));
        await(cb -> users.register(mobile, "1234", code.getRandom(), server().smsCode(mobile), cb));
        await(cb -> users.createStudent("小明", "5", null, cb));
    }

    private static String newMobile() {
        // Always 137 followed by eight digits: microseconds plus the counter, kept below 100000000
        // and zero-padded, so a value of 1234 gives 13700001234.
        return String.format("137%08d", (System.nanoTime() / 1000 + accounts++) % 100000000);
    }

    /** Makes the call through the app's controller and waits for its reply. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object await(Consumer<DataCallback> call) {
        // box[0] holds the reply and box[1] whether it came, since the lambda cannot assign to
        // locals; once the callback has run the reply is returned as is, null included.
        final Object[] box = {null, false};
        call.accept(obj -> {
            box[0] = obj;
            box[1] = true;
        });
        waitFor(() -> (Boolean) box[1]);
        return box[0];
    }

    /** Points the app at a port where nothing listens (setUp points it back). */
    private static void offline() throws Exception {
        // Port 0 makes the system pick a free port; the socket closes when the try ends, so
        // nothing listens there afterwards.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty(AppState.SERVER_URL_KEY, "http://localhost:" + s.getLocalPort());
        }
    }

    private static String get(String url) throws Exception {
        // A plain HTTP GET from the test itself, outside the app, with the body decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void setText(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps the view that shows this text. */
    private static void tapText(Activity a, String text) {
        // Searches the whole window; the first match is clicked, and no match throws.
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** The text of the latest toast (the app's own toasts show it in a view). */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // A toast made with plain text returns that text; one built on the app's custom view has
        // no plain text and is read from txt_toast_message; no toast gives null.
        if (t == null || ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
        return ((TextView) t.getView().findViewById(R.id.txt_toast_message)).getText().toString();
    }

    private static boolean dialogShowing() {
        // Only the most recent dialog counts; an earlier one still open is not seen.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    /** The main screen on the person tab, its profile shown. */
    private MainActivity openPerson() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity m = main.get();
        m.findViewById(R.id.tv_person).performClick();
        // The id label starts with "id: " only after the profile reply has filled the tab.
        waitFor(() -> text(m, R.id.txt_id).startsWith("id: "));
        return m;
    }

    /** Taps a row; the page it starts. */
    private static Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Null when the tap started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Fails unless the intent names the expected page, then builds and sets up that page from
        // it.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The main screen comes back from a page it started: the result, then onResume. */
    private void back(Activity page, Intent request) {
        // The page must already have set its result; it is delivered before resume, the order of a
        // real return, and callers pause main before starting the page so the resume is a valid
        // lifecycle step.
        shadowOf(main.get()).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        main.resume();
    }

    @Test
    public void profileFillsTheTabAndReloadsEachTimeItShows() {
        MainActivity m = openPerson();
        // The name, age and number come from the account setUp made.
        assertEquals("小明", text(m, R.id.txt_nickname_child));
        assertEquals("5岁", text(m, R.id.txt_birthday));
        assertEquals(mobile, text(m, R.id.txt_mobile));

        // The name changes on the server without the screen knowing; switching to the home tab and
        // back must fetch the profile again to show it.
        await(cb -> users.updateProfile("小红", null, null, null, null, null, null, cb));
        m.findViewById(R.id.tv_home).performClick();
        m.findViewById(R.id.tv_person).performClick();
        waitFor(() -> "小红".equals(text(m, R.id.txt_nickname_child)));
    }

    /** Taps the avatar and the picker's button; the page the picker starts for its result. */
    private IntentForResult pick(MainActivity m, int button) {
        // The avatar tap opens a popup window; the chosen button inside it is clicked, and the
        // page it starts for a result is returned.
        m.findViewById(R.id.imgView_avatar).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(button).performClick();
        return shadowOf(m).getNextStartedActivityForResult();
    }

    /** Stands in for the system's media provider, which turns a file:// camera target into its own uri. */
    public static class MediaStand extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void avatarIsTakenCroppedUploadedAndShown() throws Exception {
        // Registered under the media store's authority before the camera is chosen, so calls made
        // to that authority reach MediaStand.
        Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
        final MainActivity m = openPerson();
        final ImageView avatar = (ImageView) m.findViewById(R.id.imgView_avatar);
        final Drawable before = avatar.getDrawable();
        IntentForResult camera = pick(m, R.id.btn_camera_pop_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A real PNG is written at the path the camera was told to save to, so the cropper has an
        // image file to open.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(photo.getPath()));
        // Pausing first matches leaving the app for the camera; a RESULT_OK with no data makes the
        // main screen start the cropper with the photo's path.
        main.pause();
        shadowOf(m).receiveResult(camera.intent, Activity.RESULT_OK, null);

        IntentForResult crop = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(photo.getPath(), crop.intent.getStringExtra("path"));
        final CropBaseActivity cropper = start(CropBaseActivity.class, crop.intent);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.crop_title), text(cropper, R.id.txt_top_center));
        // The cropper asks for a permission once set up; Robolectric records the request without
        // answering, so the test grants it by calling the result method itself.
        waitFor(() -> shadowOf(cropper).getLastRequestedPermission() != null);
        PermissionsRequest asked = shadowOf(cropper).getLastRequestedPermission();
        cropper.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Saving writes the crop to the new_path file and finishes with RESULT_OK; that file must
        // not be empty.
        cropper.findViewById(R.id.btn_top_right).performClick();
        assertTrue(cropper.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        assertTrue(new File(crop.intent.getStringExtra("new_path")).length() > 0);

        back(cropper, crop.intent);
        // The upload is over when the avatar has a new drawable and the loading dialog has closed;
        // the profile then names an uploaded file under /files/.
        waitFor(() -> avatar.getDrawable() != before && !dialogShowing());
        String url = ((ProfileP) await(users::fetchProfile)).getUser().getAvatar_small_url();
        assertTrue(url, url.contains("/files/"));

        // The popup's normal button must leave the avatar on the launcher icon picture.
        pick(m, R.id.btn_camera_pop_normal);
        assertEquals(R.mipmap.ic_launcher, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void failedUploadEndsLoadingWithMessageAndKeepsAvatar() throws Exception {
        final MainActivity m = openPerson();
        ImageView avatar = (ImageView) m.findViewById(R.id.imgView_avatar);
        Drawable before = avatar.getDrawable();
        IntentForResult album = pick(m, R.id.btn_camera_pop_album);
        // An album pick returns a data uri; a PNG in the cache directory is the picked picture,
        // and the main screen then starts the cropper for it.
        File picture = new File(m.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(m).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        IntentForResult crop = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(CropBaseActivity.class.getName(), crop.intent.getComponent().getClassName());

        // The cropper is never run: going offline before its result arrives makes the upload fail,
        // which must end with the error toast, no dialog and the old drawable.
        offline();
        shadowOf(m).receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitFor(() -> m.getString(R.string.error_request_fail).equals(toast()));
        assertFalse(dialogShowing());
        assertEquals(before, avatar.getDrawable());
    }

    @Test
    public void nameIsSavedThePageClosesAndTheNewNameShows() {
        MainActivity m = openPerson();
        // Opens EditActivity for a result, prefilled with the current name; the page finishes only
        // after saving, hence the wait.
        m.findViewById(R.id.layout_editName).performClick();
        IntentForResult request = shadowOf(m).getNextStartedActivityForResult();
        main.pause();
        final EditActivity edit = start(EditActivity.class, request.intent);
        assertEquals("小明", text(edit, R.id.et_nickname));
        setText(edit, R.id.et_nickname, "小刚");
        tapText(edit, edit.getString(R.string.save));
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        back(edit, request.intent);
        waitFor(() -> "小刚".equals(text(m, R.id.txt_nickname_child)));
    }

    @Test
    public void ageIsChosenFromTheServersListAndSent() {
        MainActivity m = openPerson();
        Intent intent = tap(m, R.id.layout_birthday);
        main.pause();
        final UpdateInfoActivity page = start(UpdateInfoActivity.class, intent);
        final ViewGroup wheel = (ViewGroup) page.findViewById(R.id.wsv_select_age);
        final ViewGroup rows = (ViewGroup) wheel.getChildAt(0);
        // the wheel opens and closes on each tap; it shows the 12 ages (and a blank row at each end) once they are in
        waitFor(() -> {
            page.findViewById(R.id.txt_student_age).performClick();
            return wheel.getVisibility() == View.VISIBLE && rows.getChildCount() == 14;
        });
        assertEquals("7岁", ((TextView) rows.getChildAt(7)).getText().toString());
        // Row heights stay 0 until laid out, and the scroll below is measured in rows.
        waitFor(() -> rows.getChildAt(0).getHeight() > 0);
        // the finger leaves the wheel on the seventh age
        wheel.scrollTo(0, 6 * rows.getChildAt(0).getHeight());
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> "7岁".equals(text(page, R.id.txt_student_age)));
        // Submitting sends the age and closes the page; back must then show the new age on the
        // tab.
        page.findViewById(R.id.tv_submit_age).performClick();
        waitFor(page::isFinishing);
        back(page, intent);
        waitFor(() -> "7岁".equals(text(m, R.id.txt_birthday)));
    }

    @Test
    public void ageListThatFailsToLoadIsToldAndLeavesTheWheelEmpty() throws Exception {
        Intent intent = tap(openPerson(), R.id.layout_birthday);
        // Going offline after the tap but before the page is built makes its age-list request
        // fail: the error toast shows, the wheel holds only its two blank rows, and the label
        // keeps age 5.
        offline();
        final UpdateInfoActivity page = start(UpdateInfoActivity.class, intent);
        waitFor(() -> page.getString(R.string.error_request_fail).equals(toast()));
        page.findViewById(R.id.txt_student_age).performClick();
        assertEquals(2, ((ViewGroup) ((ViewGroup) page.findViewById(R.id.wsv_select_age)).getChildAt(0)).getChildCount());
        assertEquals("5岁", text(page, R.id.txt_student_age));
    }

    @Test
    public void phoneIsBoundWithTheSmsCode() {
        MainActivity m = openPerson();
        Intent intent = tap(m, R.id.layout_phone_number);
        main.pause();
        final UpdateInfoActivity page = start(UpdateInfoActivity.class, intent);
        final String next = newMobile();
        setText(page, R.id.et_phone, next);
        // a code typed before one was asked for is refused
        setText(page, R.id.et_verification_code, "123456");
        page.findViewById(R.id.tv_submit_phone).performClick();
        waitFor(() -> "请输入验证码".equals(toast()));
        assertFalse(page.isFinishing());
        // The get-code button turning disabled shows the request was made; the code the server
        // recorded for the new number then passes and the page closes.
        page.findViewById(R.id.tv_get_verification_code).performClick();
        waitFor(() -> !page.findViewById(R.id.tv_get_verification_code).isEnabled());
        setText(page, R.id.et_verification_code, server().smsCode(next));
        page.findViewById(R.id.tv_submit_phone).performClick();
        waitFor(page::isFinishing);
        back(page, intent);
        waitFor(() -> next.equals(text(m, R.id.txt_mobile)));
    }

    /** A finger pulls the view down (dy > 0) or up, then lets go. */
    private static void drag(View v, float dy) {
        // Unlike FeaturedTabTest.drag, the gesture starts at the view's centre and every event has
        // time 0. With dy 400 on a 600 px high view, the moves run from y 340 to 700 in 40 px
        // steps.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    @Test
    public void myLessonsShowTheTipThenBookedTrialsPagedAndOpenDetails() throws Exception {
        Intent intent = tap(openPerson(), R.id.layout_my_trial);
        final MyLessonActivity lessons = start(MyLessonActivity.class, intent);
        final String none = lessons.getString(R.string.courselist_you_have_not_applied_for_auditions);
        final PullToRefreshRecyclerView pull = (PullToRefreshRecyclerView) lessons.findViewById(R.id.pull_refresh_recyclerview);
        final RecyclerView list = pull.getRefreshableView();
        // With no booked trials the list shows a single row carrying the not-applied tip.
        waitFor(() -> list.getChildCount() == 1 && none.equals(((TextView) list.getChildAt(0)
                .findViewById(R.id.txt_no_more_courses)).getText().toString()) && list.isShown());

        // six trials booked: two pages of five
        for (int id = 101; id <= 106; id++) {
            get(server().url() + "/m/users/create_order?product_id=" + id + "&sid=" + AppState.getInstance().getSid());
        }
        // Pulling down reloads the first page of five; at the last row, pulling up loads the
        // sixth.
        drag(pull, 400);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        list.scrollToPosition(4);
        waitFor(() -> !list.canScrollVertically(1));
        drag(pull, -400);
        waitFor(() -> list.getAdapter().getItemCount() == 6 && list.getChildCount() > 0);
        list.scrollToPosition(0);
        waitFor(() -> !list.canScrollVertically(-1));

        // The first row is the last trial booked, product 106, which the details page receives as
        // product number P106.
        list.getChildAt(0).performClick();
        Intent details = shadowOf(lessons).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("P106", ((ProductB) details.getSerializableExtra("param")).getProduct_no());
    }

    @Test
    public void feedbackIsSentEncodedAndConfirmed() {
        Intent intent = tap(openPerson(), R.id.layout_feedback);
        final AdviceUsActivity advice = start(AdviceUsActivity.class, intent);
        // The text has spaces at both ends and &, #, % and + inside, all of which change meaning
        // if sent unencoded in a form or query; the server must record it trimmed and intact,
        // prefixed with the user id and ": ".
        setText(advice, R.id.et_content, " 课程很好 & 老师#1 100%+ ");
        advice.findViewById(R.id.tv_submit_feedback).performClick();
        // The confirmation layout shows after the reply, and the loading dialog must be gone by
        // then.
        waitFor(() -> advice.findViewById(R.id.layout_confirm).getVisibility() == View.VISIBLE);
        assertFalse(dialogShowing());
        assertTrue(server().feedback().toString(), server().feedback().contains(
                ((ProfileP) await(users::fetchProfile)).getUser().getId() + ": 课程很好 & 老师#1 100%+"));
    }

    @Test
    public void emptyFeedbackIsRefused() {
        AdviceUsActivity advice = start(AdviceUsActivity.class, tap(openPerson(), R.id.layout_feedback));
        setText(advice, R.id.et_content, "   ");
        // Only spaces count as empty: the refusal toast shows at once, no dialog opens, and the
        // submit button stays enabled.
        advice.findViewById(R.id.tv_submit_feedback).performClick();
        assertEquals(advice.getString(R.string.feedback_results_please_fill_in_the_content), toast());
        assertFalse(dialogShowing());
        assertTrue(advice.findViewById(R.id.tv_submit_feedback).isEnabled());
    }

    /** The about page opens in the web page screen, on the stand-in's page for this session. */
    private void assertAboutPage(Intent intent) throws Exception {
        // The url is the server's about_us page with the session's sid, the web view loads it, and
        // the page fetched directly contains the app's about-us title.
        String url = ((WebParams) intent.getSerializableExtra("param")).getUrl();
        assertEquals(server().url() + "/m/users/about_us?sid=" + AppState.getInstance().getSid(), url);
        WebActivity web = start(WebActivity.class, intent);
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(get(url).contains(web.getString(R.string.personal_about_us)));
    }

    @Test
    public void aboutOpensTheAboutPageAndAboutUsOpensOnItsOwn() throws Exception {
        assertAboutPage(tap(openPerson(), R.id.layout_about_us));
        // AboutUsActivity also starts without any intent and shows that title.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals(about.getString(R.string.personal_about_us), text(about, R.id.txt_top_center));
    }

    @Test
    public void moreOpensAboutAndFeedback() throws Exception {
        Intent intent = tap(openPerson(), R.id.layout_more_info);
        // a theme colour in the app's config paints the page's title
        AppState.getInstance().getConfig().getTheme().setThemeColor("#ff8800");
        MoreActivity more;
        try {
            more = start(MoreActivity.class, intent);
        } finally {
            AppState.getInstance().getConfig().getTheme().setThemeColor(null);
        }
        assertEquals(0xffff8800, ((ColorDrawable) more.findViewById(R.id.txt_top_center).getBackground()).getColor());
        // The more page's about row opens the same web page, its feedback row opens
        // AdviceUsActivity, and touching the top-left icon finishes the page.
        assertAboutPage(tap(more, R.id.layout_about_us));
        assertEquals(AdviceUsActivity.class.getName(), tap(more, R.id.layout_feedback).getComponent().getClassName());
        AppTestSupport.touch(more, R.id.iv_top_left);
        assertTrue(more.isFinishing());
    }
}

/*
 * Exercises the course screens under Robolectric against the StubServer. It covers the home list
 * with paging and banners, the category picker and its result, course lists with footer tags,
 * category tabs, the details page and its apply button, the no-network dialogs, and empty or
 * failing lists. Pages are built straight from an Intent carrying a Serializable "param", and
 * param reads that extra back from whatever Intent a click started, after checking the target
 * class. Pulls are simulated by calling the list's OnRefreshListener2 through reflection. Tests
 * that point app.server.url at a path that does not answer rely on tearDown to point it back.
 */
package com.belvodor.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.activity.ClassSelectionActivity;
import com.app.activity.CourseListActivity;
import com.app.activity.CourseListClassifyActivity;
import com.app.activity.DetailsActivity;
import com.app.activity.WebActivity;
import com.app.controller.ControllerLocator;
import com.app.form.CourseListParam;
import com.app.helper.DebugFlags;
import com.app.model.AppState;
import com.app.model.param.WebParams;
import com.app.model.protocol.bean.CategoriesB;
import com.app.model.protocol.bean.ProductB;
import com.app.presenter.DetailsPresenter;
import com.belvodor.app.activity.MainActivity;
import com.belvodor.app.edu.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Random;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The course jobs: home list, filter, course lists, category tabs, details and apply.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
        // the home tab first: the default person tab sends a signed-out user to the login page
        AppState.getInstance().getConfig().defaultTab = 0;
        // This static flag is reset so every test starts with it false, whatever an earlier test
        // left in it.
        DebugFlags.dialogShowing = false;
    }

    @After
    public void tearDown() {
        AppTestSupport.server(); // points the app back at the stand-in after the tests that take it away
    }

    /** What a pull on the list does: the list shows its spinner and its listener is told. */
    @SuppressWarnings("unchecked")
    static void pull(PullToRefreshBase<?> view, boolean up) throws Exception {
        // Only lists that can be pulled both ways are used here, and the assert catches a list set
        // to one direction.
        assertEquals(PullToRefreshBase.Mode.BOTH, view.getMode());
        // The listener field is private in the library, so it is read by reflection, and this name
        // must match the library's field.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        // Puts the list into its refreshing state, so callers can wait on isRefreshing for the
        // reply to end it.
        view.setRefreshing(false);
        PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) f.get(view);
        // up is a pull from the bottom and asks for the next page; down reloads the first page, as
        // the 9 and 5 row counts in the home test show.
        if (up) {
            l.onPullUpToRefresh(view);
        } else {
            l.onPullDownToRefresh(view);
        }
    }

    /** The products that a list shows (null for the closing tips row), header rows left out. */
    static int rows(PullToRefreshListView view) {
        ListView list = view.getRefreshableView();
        // A list with no adapter yet counts as 0. Header and footer views are subtracted, so only
        // data rows remain, the null tips row included.
        return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static <T extends Activity> T open(Class<T> page, Serializable param) {
        // Every page here reads its input from the "param" extra, so a test can open any screen
        // directly without going through its caller.
        return Robolectric.buildActivity(page, new Intent().putExtra("param", param)).setup().get();
    }

    static PullToRefreshListView list(View root, String tag) {
        // The list is found by its tag, so the same lookup works in the main window and in a
        // fragment's view.
        return (PullToRefreshListView) root.findViewWithTag(tag);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void homeListPagesOpensDetailsAndShortcuts() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final PullToRefreshListView list = list(main.getWindow().getDecorView(), "pull_refresh_recyclerview_trial");
        // Waits for the first page of 5 rows.
        AppTestSupport.waitFor(() -> rows(list) == 5);
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.viewGroup)).getChildCount()); // a dot a banner

        // Pulling up loads page two: 9 rows, and the last is the null tips row checked next.
        pull(list, true);
        AppTestSupport.waitFor(() -> !list.isRefreshing());
        assertEquals(9, rows(list));
        ListView lv = list.getRefreshableView();
        assertNull(lv.getAdapter().getItem(lv.getHeaderViewsCount() + 8));
        // A further pull up finds no more pages and shows the end toast at once, before the
        // refresh state ends.
        pull(list, true);
        assertEquals("没有更多了", toast());
        AppTestSupport.waitFor(() -> !list.isRefreshing());
        // Pulling down reloads the first page and brings the list back to 5 rows.
        pull(list, false);
        AppTestSupport.waitFor(() -> !list.isRefreshing());
        assertEquals(5, rows(list));

        ViewPager banners = (ViewPager) main.findViewById(R.id.vp_banner);
        ((View) banners.getAdapter().instantiateItem(banners, 1)).performClick();
        // Banner page 1 opens the details page for P105. The click only records the Intent, whose
        // param is read back here.
        assertEquals("P105", ((ProductB) param(shadowOf(main).getNextStartedActivity(), DetailsActivity.class)).getProduct_no());
        // The adapter builds the row at header + 1 afresh, and tapping its root opens the details
        // for P102.
        View row = lv.getAdapter().getView(lv.getHeaderViewsCount() + 1, null, lv);
        row.findViewById(R.id.layout_root).performClick();
        assertEquals("P102", ((ProductB) param(shadowOf(main).getNextStartedActivity(), DetailsActivity.class)).getProduct_no());

        // The three shortcut views open the course list with types 2, 12 and 13, and the teenagers
        // one also carries its title.
        main.findViewById(R.id.layout_course_hot).performClick();
        assertEquals(2, ((CourseListParam) param(shadowOf(main).getNextStartedActivity(), CourseListActivity.class)).type);
        main.findViewById(R.id.layout_course_teenagers).performClick();
        CourseListParam children = param(shadowOf(main).getNextStartedActivity(), CourseListActivity.class);
        assertEquals(12, children.type);
        assertEquals(main.getString(R.string.trial_children_course), children.title);
        main.findViewById(R.id.layout_course_adult).performClick();
        assertEquals(13, ((CourseListParam) param(shadowOf(main).getNextStartedActivity(), CourseListActivity.class)).type);
    }

    @Test
    public void filterPicksCategoryThenResets() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final PullToRefreshListView list = list(main.getWindow().getDecorView(), "pull_refresh_recyclerview_trial");
        AppTestSupport.waitFor(() -> rows(list) == 5);

        // pick taps the filter, builds the picker from the Intent the app started for a result and
        // waits for its 5 categories.
        ClassSelectionActivity picker = pick(main);
        GridView grid = (GridView) picker.findViewById(R.id.grid_course);
        // Grid position 4 is the category the later comment gives as id 5. Tapping it finishes the
        // picker with a result.
        grid.performItemClick(null, 4, 4);
        // The result is not delivered on its own here, so returnResult passes the picker's result
        // to the main screen.
        returnResult(main, picker);
        AppTestSupport.waitFor(() -> rows(list) == 3); // 体育运动 (id 5): two courses and the tips row
        assertEquals("体育运动", text(main.findViewById(R.id.txt_lessons_variety)));

        picker = pick(main);
        AppTestSupport.touch(picker, R.id.iv_top_left); // back: no result, the filter stays
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());

        picker = pick(main);
        assertEquals("英语启蒙", ((CategoriesB) ((GridView) picker.findViewById(R.id.grid_course)).getItemAtPosition(0)).getName());
        // The top-right button clears the filter, so the list goes back to all 5 rows and the
        // label to the all-courses text.
        AppTestSupport.touch(picker, R.id.btn_top_right);
        returnResult(main, picker);
        AppTestSupport.waitFor(() -> rows(list) == 5);
        assertEquals(main.getString(R.string.trial_all_courses), text(main.findViewById(R.id.txt_lessons_variety)));

        // the picker's other modes: ages for type 5, and no param ends it
        final GridView ages = (GridView) open(ClassSelectionActivity.class, new CourseListParam(5)).findViewById(R.id.grid_course);
        // Type 5 loads five age entries instead of categories.
        AppTestSupport.waitFor(() -> ages.getCount() == 5);
        assertEquals("3岁", ((CategoriesB) ages.getItemAtPosition(0)).getName());
        // Built without any param, the picker finishes at once.
        assertTrue(Robolectric.buildActivity(ClassSelectionActivity.class).setup().get().isFinishing());
    }

    @Test
    public void courseListPagesFooterTagsAndHotIcon() throws Exception {
        // The title comes from the param, not from the server.
        CourseListActivity page = open(CourseListActivity.class, new CourseListParam(13, "成人课程"));
        final PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.pull_refresh_recyclerview_courselist);
        AppTestSupport.waitFor(() -> rows(list) == 5);
        assertEquals("成人课程", text(page.findViewById(R.id.txt_top_center)));
        pull(list, true);
        AppTestSupport.waitFor(() -> rows(list) == 9 && !list.isRefreshing());
        pull(list, true);
        AppTestSupport.waitFor(() -> !list.isRefreshing());
        assertEquals("没有更多了", toast());

        // a row reused for another product shows that product's hot icon (P101 is hot, P103 not)
        ListView lv = list.getRefreshableView();
        View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
        // Index 2 of getCompoundDrawables is the right-hand drawable, which is present for P101 at
        // the first position.
        assertNotNull(((TextView) row.findViewById(R.id.txt_name)).getCompoundDrawables()[2]);
        // Passing the previous row as convertView makes the adapter reuse it for the third
        // product, and the right-hand drawable must be gone.
        row = lv.getAdapter().getView(lv.getHeaderViewsCount() + 2, row, lv);
        assertEquals("创意美术体验课", text(row.findViewById(R.id.txt_name)));
        assertNull(((TextView) row.findViewById(R.id.txt_name)).getCompoundDrawables()[2]);

        // the footer's category tags open that category's list
        GridView tags = (GridView) page.findViewById(R.id.gridView);
        lv.setSelection(lv.getCount() - 2); // the list laid out down to its footer (the last row is the spinner's)
        // 100 ms of looper time lets the list lay out down to its footer, which holds the tag
        // grid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(5, tags.getChildCount());
        // The first tag's started Intent carries type 4, and that param is then used to open the
        // category's list.
        tags.getAdapter().getView(0, null, tags).findViewById(R.id.txt_name).performClick();
        CourseListParam english = param(shadowOf(page).getNextStartedActivity(), CourseListActivity.class);
        assertEquals(4, english.type);
        page = open(CourseListActivity.class, english);
        final PullToRefreshListView englishList = (PullToRefreshListView) page.findViewById(R.id.pull_refresh_recyclerview_courselist);
        AppTestSupport.waitFor(() -> rows(englishList) == 3); // P101, P106 and the tips row
        assertEquals("英语启蒙", text(page.findViewById(R.id.txt_top_center)));
    }

    @Test
    public void categoryTabsListEachCategoryAndOpenDetails() throws Exception {
        CourseListClassifyActivity page = open(CourseListClassifyActivity.class, new CourseListParam(4));
        final ViewGroup tabs = (ViewGroup) page.findViewById(R.id.rg_nav_content);
        // The tabs are built after the server replies, so the wait is for all six: the first is
        // the all tab, and one follows per category.
        AppTestSupport.waitFor(() -> tabs.getChildCount() == 6);
        assertEquals("全部", text(tabs.getChildAt(0)));
        tabs.getChildAt(2).performClick(); // 数学思维
        final ViewPager pager = (ViewPager) page.findViewById(R.id.mViewPager);
        // Tapping a tab moves the pager to the same index.
        assertEquals(2, pager.getCurrentItem());
        // The one-element array lets the lambda hand out the list it found, since captured locals
        // must be effectively final.
        final PullToRefreshListView[] list = new PullToRefreshListView[1];
        AppTestSupport.waitFor(() -> {
            // The fragment's view may not exist until the pager has laid it out, so a null view
            // keeps the wait going.
            Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, 2);
            list[0] = f.getView() == null ? null : list(f.getView(), "pull_refresh_recyclerview_courselist");
            return list[0] != null && rows(list[0]) == 3; // P102, P108 and the tips row
        });
        ListView lv = list[0].getRefreshableView();
        // Row header + 1 is P108, the second product of that category.
        lv.getAdapter().getView(lv.getHeaderViewsCount() + 1, null, lv).findViewById(R.id.layout_root).performClick();
        assertEquals("P108", ((ProductB) param(shadowOf(page).getNextStartedActivity(), DetailsActivity.class)).getProduct_no());
    }

    @Test
    public void detailsLoadThenApplyBooksTrialOrOpensCoursePage() throws Exception {
        // A new sid and a registration made by direct requests, so the apply checks run logged in
        // without going through the screens.
        AppState.getInstance().saveSid(UUID.randomUUID().toString());
        String mobile = "139" + (10000000 + new Random().nextInt(89999999));
        // The code request's reply carries a random value that the registration must send back,
        // and split takes it out of the JSON text.
        String random = call("/api/students/get_verification_code", "mobile=" + mobile).split("\"random\":\"")[1].split("\"")[0];
        call("/api/users/register", "mobile=" + mobile + "&password=secret&random=" + random
                + "&auth_code=" + AppTestSupport.server().smsCode(mobile));

        ProductB banner = new ProductB(); // as a banner or a row gives it
        banner.setProduct_no("P101");
        DetailsActivity page = details(banner);
        assertEquals("趣味英语启蒙课", text(page.findViewById(R.id.tv_detail_course_title)));
        assertEquals(page.getString(R.string.tv_course_category) + "英语启蒙", text(page.findViewById(R.id.tv_course_category)));
        page.findViewById(R.id.tv_details_go_apply).performClick();
        String url = web(param(shadowOf(page).getNextStartedActivity(), WebActivity.class));
        // Without a student, apply opens the create_order page with product_id 101 and the
        // session's sid.
        assertTrue(url, url.contains("/m/users/create_order?product_id=101&sid="));
        // Loading that URL in the same session must return the expected success text.
        assertTrue(call(url, null).contains("预约成功"));

        // with a student the product's own page opens (its URL has a query already)
        call("/api/students/update", "name=Tom");
        // This time the product is given only by id 102, and the page fetches the rest, including
        // the P102 number.
        ProductB byId = new ProductB();
        byId.setProduct_id(102);
        page = details(byId);
        page.findViewById(R.id.tv_details_go_apply).performClick();
        // The apply tap stores a script in the app controller's temp values that sets the page
        // title to the course name.
        assertEquals("document.title='逻辑数学思维课';", ControllerLocator.getAppController().getTemp("script", false));
        url = web(param(shadowOf(page).getNextStartedActivity(), WebActivity.class));
        // The product's URL already has a query, so product_id and sid follow it with &.
        assertTrue(url, url.contains("/m/products/apply?product_no=P102&product_id=102&sid="));
        assertTrue(call(url, null).contains("预约成功"));
    }

    /** Opens the details page and waits for the course and its script. */
    static DetailsActivity details(ProductB product) throws Exception {
        final DetailsActivity page = open(DetailsActivity.class, product);
        // The presenter is private and is read by reflection. The wait ends once it holds a
        // script, and the details layout is then checked to be visible.
        final Field presenter = DetailsActivity.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        AppTestSupport.waitFor(() -> ((DetailsPresenter) presenter.get(page)).getScript() != null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_details).getVisibility());
        return page;
    }

    /** The URL that the web page opens for the params. */
    static String web(WebParams params) {
        WebActivity page = open(WebActivity.class, params);
        // The WebView shadow records the last URL passed to loadUrl, so the page's choice of URL
        // is read without anything being loaded.
        return shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /** A request to the stand-in in this session, as the web page or the account screens make it. */
    static String call(String url, String form) throws Exception {
        // Paths are resolved against the StubServer, and full URLs, such as one returned by web,
        // are used as given.
        HttpURLConnection c = (HttpURLConnection) new URL(url.startsWith("http") ? url
                : AppTestSupport.server().url() + url).openConnection();
        // The sid header ties the request to the app's current session, so the registration, the
        // student update and the apply pages share one login.
        c.setRequestProperty("sid", AppState.getInstance().getSid());
        // A form makes this a POST with the body written as UTF-8; without one the request stays a
        // GET.
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // A body with an error field must carry error 0, and bodies without one, such as web
            // pages, pass.
            assertTrue(body, !body.contains("\"error\":") || body.contains("\"error\":0"));
            return body;
        }
    }

    @Test
    public void noNetworkShowsDialogAndPollsUntilItIsBack() throws Exception {
        // The real network info is kept so it can be put back near the end.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        System.setProperty("app.server.url", AppTestSupport.server().url() + "/down"); // no reply either

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no network, the home screen shows this dialog, and its positive button starts
        // polling with a toast.
        AlertDialog home = netDialog(null, R.string.net_unable);
        home.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.net_unable_opening_net), toast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12)); // ten polls, then the settings offer
        netDialog(home, R.string.net_unable_prompt).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second dialog's positive button opens the wireless settings.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // A course list opened while still offline brings up a new network dialog.
        CourseListActivity page = open(CourseListActivity.class, new CourseListParam(2));
        netDialog(home, R.string.net_unable).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Each 1300 ms step covers about one poll, given ten polls in 12 s above: first still
        // offline, then, once the network is back, the success toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(page.getString(R.string.net_unable_opening_net), toast());
        shadowOf(cm).setActiveNetworkInfo(up);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(page.getString(R.string.net_unable_open_net_success), toast());
    }

    /** Waits for a network dialog other than the last one, showing the message. */
    static AlertDialog netDialog(final AlertDialog last, int message) {
        // The dialog must differ from the last one, so one already on screen is not mistaken for
        // the new one, and it must be showing.
        AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != last
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(message), shadowOf(d).getMessage().toString());
        Context owner = d.getContext(); // a dialog shows only in a page's window
        // Dialog contexts can wrap the page, so base contexts are unwrapped until an Activity or a
        // non-wrapper is reached.
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        // An application context at the end of the chain fails here.
        assertTrue(owner instanceof Activity);
        return d;
    }

    @Test
    public void emptyOrFailedCourseListShowsNoContent() throws Exception {
        // Category id 99 has no courses on the server, which gives an empty list.
        CategoriesB none = new CategoriesB();
        none.setId(99);
        CourseListParam empty = new CourseListParam(4);
        empty.setCategory(none);
        CourseListActivity page = open(CourseListActivity.class, empty);
        final View noContent = page.findViewById(R.id.layout_no_content);
        AppTestSupport.waitFor(() -> noContent.getVisibility() == View.VISIBLE);
        assertEquals(page.getString(R.string.courselist_there_is_no_course), toast());

        // With the server URL pointed at /down, the request fails and the same no-content view
        // shows with the request-failed toast.
        System.setProperty("app.server.url", AppTestSupport.server().url() + "/down");
        page = open(CourseListActivity.class, new CourseListParam(2));
        final View failed = page.findViewById(R.id.layout_no_content);
        AppTestSupport.waitFor(() -> failed.getVisibility() == View.VISIBLE);
        assertEquals(page.getString(R.string.error_request_fail), toast());
        final PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.pull_refresh_recyclerview_courselist);
        // A pull down on the failed list must still end its refresh.
        pull(list, false);
        AppTestSupport.waitFor(() -> !list.isRefreshing());
    }

    /** Taps the home filter and opens the picker it starts for a result. */
    static ClassSelectionActivity pick(MainActivity main) {
        // The filter starts the picker for a result; peeking leaves that Intent queued so
        // returnResult can take it later.
        main.findViewById(R.id.txt_spinner).performClick();
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        param(intent, ClassSelectionActivity.class);
        ActivityController<ClassSelectionActivity> c = Robolectric.buildActivity(ClassSelectionActivity.class, intent);
        // The calling activity is set before setup, so the picker has the main screen as its
        // caller from creation on.
        shadowOf(c.get()).setCallingActivity(main.getComponentName());
        ClassSelectionActivity picker = c.setup().get();
        AppTestSupport.waitFor(() -> ((GridView) picker.findViewById(R.id.grid_course)).getCount() == 5);
        return picker;
    }

    static void returnResult(MainActivity main, ClassSelectionActivity picker) {
        assertTrue(picker.isFinishing());
        // Passes the picker's result code and data to the main screen's onActivityResult, matched
        // to the request it started.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The text of the latest toast (the app's toasts show a layout of their own). */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // The message view is looked up only when the toast has a view. Otherwise, or when that
        // view has no message field, the recorded text is used.
        View v = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.txt_toast_message);
        return v == null ? ShadowToast.getTextOfLatestToast() : text(v);
    }

    /** The "param" of a started page, after checking which page it is. */
    @SuppressWarnings("unchecked")
    static <T> T param(Intent intent, Class<?> page) {
        // The target page is checked first so a wrong screen fails here rather than in a cast, and
        // the unchecked cast then gives the caller's expected type.
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return (T) intent.getSerializableExtra("param");
    }
}

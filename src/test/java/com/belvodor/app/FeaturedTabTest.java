/*
 * Robolectric tests drive the articles tab of MainActivity against the local test server and check
 * what its list, category tabs and toasts show. setUp runs the launcher first so that start-up
 * finishes before MainActivity is built. Each test then calls openTab, which fills root and list;
 * only after that may row, title, tabs, waitForRows or pull be used. Rows are read through adapter
 * positions and toasts through the app's own toast layout, while pull fakes a finger drag that
 * either reloads the first page or asks for the next one.
 */
package com.belvodor.app;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.app.activity.WebActivity;
import com.app.fragment.FeaturedFragment;
import com.app.model.AppState;
import com.app.model.param.WebParams;
import com.belvodor.app.activity.LauncherActivity;
import com.belvodor.app.activity.MainActivity;
import com.belvodor.app.edu.R;
import com.handmark.pulltorefresh.library.extras.recyclerview.PullToRefreshRecyclerView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

import static com.belvodor.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The articles tab (FeaturedFragment) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FeaturedTabTest {
    /**
     * Built in setUp; the empty-list test replaces it with a fresh activity on each pass.
     */
    private MainActivity main;
    /**
     * The fragment's view and the RecyclerView inside its pull-to-refresh wrapper, both set by
     * openTab and stale once main is replaced until openTab runs again.
     */
    private View root;
    private RecyclerView list;

    @Before
    public void setUp() {
        AppTestSupport.server();
        // the home tab first: the default person tab sends a signed-out user to the login page
        AppState.getInstance().getConfig().defaultTab = 0;
        // Both permissions are granted up front so any check the app makes for them during
        // start-up succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // start-up activates the device, which gives the session id that follows are counted on
        final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Robolectric only records the intent the launcher starts, so waiting for it marks the end
        // of start-up; MainActivity is then built by hand.
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Points the app back at the stand-in server after a test that pointed it elsewhere. */
    @After
    public void tearDown() {
        AppTestSupport.server();
    }

    /**
     * The fragment joins the fragment manager only after its transaction runs, so the wait polls
     * until it exists and has a view before root and list are read.
     */
    private void openTab() {
        main.findViewById(R.id.tv_featured).performClick();
        waitFor(() -> featured() != null && featured().getView() != null);
        root = featured().getView();
        list = ((PullToRefreshRecyclerView) root.findViewById(R.id.pull_refresh_recyclerview_featured))
                .getRefreshableView();
    }

    /**
     * Scans the attached fragments and returns null until the articles fragment is there, which
     * lets openTab poll it.
     */
    private Fragment featured() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FeaturedFragment) return f;
        }
        return null;
    }

    private RadioGroup tabs() {
        return (RadioGroup) root.findViewById(R.id.rg_nav_content);
    }

    /**
     * Both conditions are needed: the adapter count shows the page arrived, and a laid-out child
     * means view holders exist, since findViewHolderForAdapterPosition returns null for rows not
     * yet laid out.
     */
    private void waitForRows(final int count) {
        waitFor(() -> list.getAdapter().getItemCount() == count && list.getChildCount() > 0);
    }

    /**
     * Works only for a position currently laid out; a row scrolled off screen has no view holder
     * and this throws a NullPointerException.
     */
    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.txt_title)).getText().toString();
    }

    /**
     * The app's toasts carry a custom view, so the text comes from its txt_toast_message; null
     * while no toast has been shown lets waitFor keep polling.
     */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.txt_toast_message)).getText().toString();
    }

    /** A finger drag over the view, from (x1, y1) to (x2, y2). */
    static void drag(View v, float x1, float y1, float x2, float y2) {
        // Every event shares downTime t so the view sees one gesture; the ten moves are 10 ms
        // apart and the up comes at 120 ms. Each move is a linear step: dragging y from 10 to 310,
        // the third move lands at 10 + 300 * 3 / 10 = 100.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /**
     * With down true the list goes to its first row and the drag runs from near the top to near
     * the bottom, a pull-to-refresh; with down false it goes to the last row and the drag runs
     * upward to ask for more. For a 600 px wrapper the upward drag runs from y 590 to y 10.
     */
    private void pull(boolean down) {
        View ptr = root.findViewById(R.id.pull_refresh_recyclerview_featured);
        list.scrollToPosition(down ? 0 : list.getAdapter().getItemCount() - 1);
        // The drag may start only once the list can no longer scroll that way (-1 is up, 1 is
        // down); otherwise the list would scroll instead of the wrapper pulling.
        waitFor(() -> !list.canScrollVertically(down ? -1 : 1));
        float h = ptr.getHeight();
        drag(ptr, 100, down ? 10 : h - 10, 100, down ? h - 10 : 10);
    }

    @Test
    public void classifiesBecomeTabsOnceAndEachTabPagesItsArticles() {
        // The first category has two pages: five rows, then four more for nine, and a third pull
        // only shows the last-page toast with the count unchanged. Pulling down reloads just page
        // one, back to five rows.
        openTab();
        waitForRows(5);
        assertEquals(3, tabs().getChildCount());
        assertTrue(((RadioButton) tabs().getChildAt(0)).isChecked());
        assertEquals("如何培养孩子的阅读习惯", title(0));

        pull(false);
        waitForRows(9);
        pull(false);
        waitFor(() -> "已经是最后一页了".equals(toast()));
        assertEquals(9, list.getAdapter().getItemCount());
        pull(true);
        waitForRows(5);

        // The third category holds four articles; the tab count staying at three shows the
        // categories become tabs only once, not again on each load.
        tabs().getChildAt(2).performClick();
        waitForRows(4);
        assertEquals("英语启蒙从几岁开始", title(0));
        assertEquals(3, tabs().getChildCount());
        assertTrue(((RadioButton) tabs().getChildAt(2)).isChecked());
    }

    @Test
    public void rowOpensTheArticleWithTheSid() {
        openTab();
        waitForRows(5);
        row(0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The sid comes from AppState after the device activation done in setUp; the first row's
        // article has id 1 on the server.
        String url = AppTestSupport.server().url() + "/m/articles/1?sid=" + AppState.getInstance().getSid();
        assertEquals(url, ((WebParams) web.getSerializableExtra("param")).getUrl());
        // Building WebActivity from the captured intent checks that the page loads the same url in
        // its WebView.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void followCountsOnceWhenTheServerAgrees() {
        openTab();
        waitForRows(5);
        LinearLayout follow = (LinearLayout) row(0).findViewById(R.id.layout_follow);
        assertEquals("12", ((TextView) follow.getChildAt(1)).getText().toString());
        // The count stays 12 right after the tap: it changes only after the server's reply, marked
        // by the success toast, and the icon then turns to the red follow picture.
        follow.performClick();
        assertEquals("12", ((TextView) follow.getChildAt(1)).getText().toString());
        waitFor(() -> "关注成功".equals(toast()));
        waitFor(() -> "13".equals(followCount()));
        // The row is looked up again rather than reusing follow, since the list may have rebound
        // row 0 after the update.
        ImageView icon = (ImageView) ((LinearLayout) row(0).findViewById(R.id.layout_follow)).getChildAt(0);
        assertEquals(R.mipmap.feature_article_follow_red, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // A second follow on the same article gets the already-followed toast and the count stays
        // 13.
        row(0).findViewById(R.id.layout_follow).performClick();
        waitFor(() -> "您已关注过这篇文章".equals(toast()));
        assertEquals("13", followCount());
    }

    private String followCount() {
        return ((TextView) ((LinearLayout) row(0).findViewById(R.id.layout_follow)).getChildAt(1)).getText().toString();
    }

    @Test
    public void failedLoadShowsNoContentAndATapReloads() {
        // Appending /down to the server url makes the tab's requests fail; tearDown restores the
        // url afterwards.
        System.setProperty("app.server.url", AppTestSupport.server().url() + "/down");
        openTab();
        final View noContent = root.findViewById(R.id.layout_no_content);
        waitFor(() -> noContent.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, root.findViewById(R.id.layout_content).getVisibility());

        // Points the app back at the working server before the tap on the no-content layout asks
        // for a reload.
        AppTestSupport.server();
        noContent.performClick();
        waitForRows(5);
        assertEquals(View.GONE, noContent.getVisibility());
        assertEquals(3, tabs().getChildCount());
    }

    @Test
    public void emptyListSaysSoAndShowsNoContent() throws Exception {
        // A one-element array, so the anonymous handler sees the value the loop puts in it on each
        // pass.
        final String[] classifies = {""};
        // Port 0 lets the system choose a free port, read back below through getAddress().
        HttpServer empty = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        empty.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                // The reply has error 0, one page and no articles, followed by whatever
                // classifies[0] holds: nothing, or an empty classifies array.
                byte[] body = ("{\"error\":0,\"current_page\":1,\"total_page\":1,\"weixin_articles\":[]"
                        + classifies[0] + "}").getBytes();
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        empty.start();
        try {
            System.setProperty("app.server.url", "http://localhost:" + empty.getAddress().getPort());
            // without classifies, then with an empty classify list
            for (String c : new String[]{"", ",\"classifies\":[]"}) {
                classifies[0] = c;
                ShadowToast.reset();
                main = Robolectric.buildActivity(MainActivity.class).setup().get();
                openTab();
                waitFor(() -> "暂无文章".equals(toast()));
                assertEquals(0, list.getAdapter().getItemCount());
                assertEquals(View.VISIBLE, root.findViewById(R.id.layout_no_content).getVisibility());
                assertEquals(0, tabs().getChildCount());
            }
        } finally {
            // Stopped with no delay in finally, so the server goes away even when an assertion
            // fails.
            empty.stop(0);
        }
    }
}

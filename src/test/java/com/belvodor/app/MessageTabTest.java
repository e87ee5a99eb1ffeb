/*
 * Robolectric tests for the messages tab, which lists push messages held by MessageManager and
 * makes no server call. Messages go in through push, which stores them as the push job would. The
 * tab then shows them newest first below a header row at list position 0, so message rows start at
 * position 1. Row readers idle the main looper first so pending list updates are laid out, and
 * saved reads the count the manager writes to the msgList preferences; a read message is
 * recognised here by its room_id becoming ">_<".
 */
package com.belvodor.app;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.activity.DetailsActivity;
import com.app.activity.WebActivity;
import com.app.fragment.MessageFragment;
import com.app.helper.AppHelper;
import com.app.model.AppState;
import com.app.model.param.WebParams;
import com.app.model.protocol.MsgP;
import com.app.model.protocol.bean.ProductB;
import com.app.service.MessageManager;
import com.belvodor.app.activity.MainActivity;
import com.belvodor.app.edu.R;
import com.common.json.JsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static com.belvodor.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The messages tab (MessageFragment): push messages kept by MessageManager, no server call. */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {
    /**
     * Built in setUp; list is set by openTab and may be read only after it.
     */
    private MainActivity main;
    private ListView list;

    @Before
    public void setUp() {
        AppTestSupport.server();
        // MessageManager is a singleton; it gets the application context before any message is
        // stored or the activity is built.
        MessageManager.instance().setContext(RuntimeEnvironment.getApplication());
        // the home tab first: the default person tab sends a signed-out user to the login page
        AppState.getInstance().getConfig().defaultTab = 0;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Stores a push message the way the push job does (AppHelper.postMessage). */
    private static void push(String json) {
        AppHelper.postMessage(JsonUtil.fromJson(json, MsgP.class));
    }

    /**
     * created_at is 1500000000 + n, so a higher n is newer. msg(2, null) gives
     * {"id":"2","created_at":1500000002,"body":"message 2"}; a non-null clientUrl adds a
     * client_url field.
     */
    private static String msg(int n, String clientUrl) {
        return "{\"id\":\"" + n + "\",\"created_at\":" + (1500000000 + n) + ",\"body\":\"message " + n + "\""
                + (clientUrl == null ? "" : ",\"client_url\":\"" + clientUrl + "\"") + "}";
    }

    /**
     * Waits for the fragment to be attached with a view, then takes its ListView by the
     * android.R.id.list id.
     */
    private void openTab() {
        main.findViewById(R.id.txt_message).performClick();
        waitFor(() -> fragment() != null && fragment().getView() != null);
        list = (ListView) fragment().getView().findViewById(android.R.id.list);
    }

    private Fragment fragment() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) return f;
        }
        return null;
    }

    private View row(int position) {
        // Idling the looper lets queued adapter changes lay out before reading. The adapter
        // position becomes a child index by subtracting the first visible position: position 5
        // with position 3 first on screen is child 2, and an off-screen position gives null.
        shadowOf(main.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private String body(int position) {
        TextView text = (TextView) row(position).findViewById(R.id.txt_content);
        // The header row has no txt_content, so this yields null there instead of failing.
        return text == null ? null : text.getText().toString();
    }

    /**
     * VISIBLE marks an unread message and INVISIBLE a read one, as the tests below expect.
     */
    private int dot(int position) {
        return row(position).findViewById(R.id.view_red_dot).getVisibility();
    }

    private void click(int position) {
        // The position is passed both as the item position and as its id.
        list.performItemClick(row(position), position, position);
    }

    private static int saved() {
        // -1 means the manager has written no list yet.
        return RuntimeEnvironment.getApplication().getSharedPreferences("msgList", Context.MODE_PRIVATE)
                .getInt("msgList_size", -1);
    }

    @Test
    public void showsNewestFirstAndMarksAllRead() {
        // The tab is clicked before the first push so message 1 arrives while the fragment is
        // still being attached; it must still appear.
        main.findViewById(R.id.txt_message).performClick();
        // a message that comes while the tab is still being attached
        push(msg(1, null));
        openTab();
        for (int i = 2; i <= 12; i++) push(msg(i, null));
        // Twelve messages plus the header row make 13; position 1 holds message 12, the newest,
        // and the tab badge counts all 12 as unread.
        assertEquals(13, list.getCount());
        assertEquals(View.GONE, row(0).findViewById(R.id.txt_no_more_courses).getVisibility());
        assertEquals("message 12", body(1));
        assertEquals("message 11", body(2));
        assertEquals(View.VISIBLE, dot(1));
        TextView tabDot = (TextView) main.findViewById(R.id.view_notification_red_dot);
        assertEquals(View.VISIBLE, tabDot.getVisibility());
        assertEquals("12", tabDot.getText().toString());

        // scrolled down, every row still shows its own message
        list.scrollListBy(row(1).getHeight() + row(0).getHeight());
        int last = list.getLastVisiblePosition();
        assertEquals("message " + (13 - last), body(last));

        // The top-right button marks every message read: the dots and the tab badge go INVISIBLE,
        // and the stored copy loaded back through loadMsgList carries the read mark.
        fragment().getView().findViewById(R.id.btn_top_right).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, dot(list.getLastVisiblePosition()));
        assertEquals(View.INVISIBLE, tabDot.getVisibility());
        ArrayList<MsgP> stored = new ArrayList<>();
        MessageManager.instance().loadMsgList(stored);
        assertEquals(">_<", stored.get(0).getRoom_id());
    }

    @Test
    public void rowOpensWhatItsMessageNamesAndIsRead() {
        // Newest first, message 3 (no client_url, null room_id) is row 1, the about_us link row 2
        // and the product link row 3; getMsgList keeps the oldest first, so message 3 sits at
        // index 2.
        push(msg(1, "url://m/products/show?product_no=P003"));
        push(msg(2, "url://m/users/about_us?x=1"));
        push("{\"id\":\"3\",\"body\":\"message 3\",\"room_id\":null}");
        openTab();

        // A message without a link starts nothing but is still marked read.
        click(1);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(">_<", MessageManager.getMsgList().get(2).getRoom_id());

        click(2);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(AppTestSupport.server().url() + "/m/users/about_us?x=1&sid=" + AppState.getInstance().getSid(),
                ((WebParams) web.getSerializableExtra("param")).getUrl());
        assertEquals(View.INVISIBLE, dot(2));

        click(3);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        // A products/show link opens the details page for the product_no taken from its query.
        assertEquals("P003", ((ProductB) details.getSerializableExtra("param")).getProduct_no());
        assertEquals(">_<", MessageManager.getMsgList().get(0).getRoom_id());
    }

    @Test
    public void swipeDeletesAndSavesDownToTheLastMessage() {
        push(msg(1, null));
        push(msg(2, null));
        openTab();

        // Removing row 1 deletes the newest message, leaving message 1 there and one message
        // saved; removing that too leaves only the header with its no-more text and a saved count
        // of 0.
        delete(1);
        assertEquals("message 1", body(1));
        assertEquals(1, saved());
        delete(1);
        assertEquals(1, list.getCount());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.txt_no_more_courses).getVisibility());
        assertEquals(0, saved());
    }

    private void delete(int position) {
        View row = row(position);
        // The swipe runs across the row's vertical middle from 20 px inside the right edge to 20
        // px from the left; the button found by its text must then have a parent at translationX 0
        // before it is clicked.
        float y = row.getTop() + row.getHeight() / 2f;
        FeaturedTabTest.drag(list, list.getWidth() - 20, y, 20, y);
        ArrayList<View> found = new ArrayList<>();
        row.findViewsWithText(found, "删除", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(0f, ((View) found.get(0).getParent()).getTranslationX(), 0f);
        found.get(0).performClick();
    }

    @Test
    public void pullDownRedraws() {
        openTab();
        // Adding straight to the manager's list does not go through postMessage, so message 1
        // shows only after the pull-down on the tab's pull-to-refresh view redraws the list.
        MessageManager.getMsgList().add(JsonUtil.fromJson(msg(1, null), MsgP.class));
        FeaturedTabTest.drag(fragment().getView().findViewById(R.id.pull_refresh_recyclerview), 100, 10, 100, 300);
        waitFor(() -> "message 1".equals(body(1)));
    }
}

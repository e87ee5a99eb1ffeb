/*
 * Drives the app's push path end to end under Robolectric. setUp resets the push singletons by
 * reflection, hands the recorded type-0 start intent to a real EduService, runs the launcher until
 * it starts another activity, then brings MainActivity up and relays any further service starts.
 * Each test delivers JSON payloads through PushManager.deliverPayload and checks the result
 * through the tip window, the red dot, posted notifications, started activities and the requests
 * the test server records. Background cases pause and stop MainActivity and then replay service
 * starts with toService, because the service only sees intents passed to it by hand. Conditions
 * are polled in real time with AppTestSupport.waitFor, while tip timers are moved on with the main
 * looper's idleFor.
 */
package com.belvodor.app;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.activity.LoginActivity;
import com.app.activity.WebActivity;
import com.app.model.AppState;
import com.app.model.protocol.MsgP;
import com.app.model.param.WebParams;
import com.app.msg.PushMsgManager;
import com.app.service.MessageManager;
import com.belvodor.app.activity.LauncherActivity;
import com.belvodor.app.activity.MainActivity;
import com.belvodor.app.adapter.NotifyListAdapter;
import com.belvodor.app.edu.EduService;
import com.belvodor.app.edu.R;
import com.belvodor.app.presenter.MessageListPresenter;
import com.belvodor.stubs.server.StubServer;
import com.igexin.sdk.PushManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages, with the push stand-in handing over the client id and the payloads: the app
 * starts its service (type 0), which starts the push SDK; then the launcher activates, and the
 * main screen is in front.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    /**
     * Taken from AppTestSupport.server() in every setUp; device fields, call counts and push
     * receipts are all read from it.
     */
    private StubServer server;
    private Application app;
    private EduService service;
    private ActivityController<MainActivity> main;
    /**
     * Session id read from AppState only after MainActivity and the pending service starts have
     * run; payloads, device lookups and receipt matching all key on it.
     */
    private String sid;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the push singletons live on between tests: stop the last worker and start anew
        Field running = PushMsgManager.class.getDeclaredField("running");
        running.setAccessible(true);
        // The flag is set on the instance getInstance returns now, before clearInstance nulls the
        // static field, so it reaches the worker left from the previous test.
        running.set(PushMsgManager.getInstance(), false);
        clearInstance(PushMsgManager.class);
        clearInstance(PushManager.class);
        // The message list is static and outlives a test, so it is emptied for the size and index
        // checks below.
        MessageManager.getMsgList().clear();
        // Robolectric's stand-in animation can't run on a window's root view (the tip)
        ShadowView.setUseRealViewAnimations(true);

        // The -1 default makes a missing type extra fail the check instead of passing as 0.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(EduService.class.getName(), start.getComponent().getClassName());
        assertEquals(0, start.getIntExtra("type", -1));
        // startCommand(0, 1) runs onStartCommand with flags 0 and start id 1; the built service is
        // kept so toService can feed it later intents.
        service = Robolectric.buildService(EduService.class, start).create().startCommand(0, 1).get();
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // getNextStartedActivity removes the intent it returns, so the launcher's start of the
        // next screen is consumed here and not seen by openedUrl later.
        AppTestSupport.waitFor(() -> shadowOf(app).getNextStartedActivity() != null);
        launcher.pause().stop().destroy();
        // MainActivity is built directly rather than from the launcher's intent, after the
        // launcher has been destroyed.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        toService();
        sid = AppState.getInstance().getSid();
    }

    /**
     * Nulls the static field named instance; null is passed as the target because the field is
     * static.
     */
    private static void clearInstance(Class<?> cls) throws Exception {
        Field f = cls.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Hands the service what the app sent it (Robolectric only records started services). */
    private void toService() {
        Intent i;
        // Drains the queue; intents for other services are dropped, and each EduService intent is
        // passed on with flags 0 and start id 1.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(EduService.class.getName())) {
                service.onStartCommand(i, 0, 1);
            }
        }
    }

    /**
     * Builds a payload by plain concatenation, so arguments must not contain quotes; for id 41 the
     * body is Lesson 41 and push_code is c41, which is what receipts later matches.
     */
    private void push(String sid, String id, String clientUrl) throws Exception {
        push("{\"sid\":\"" + sid + "\",\"id\":\"" + id + "\",\"title\":\"Trial\",\"body\":\"Lesson " + id
                + "\",\"client_url\":\"" + clientUrl + "\",\"push_code\":\"c" + id + "\"}");
    }

    private void push(String payload) throws Exception {
        // Every call, even for a malformed or foreign-session payload, asserts that delivery
        // returns true, so dropping is checked by what the app shows, not here.
        assertTrue(PushManager.getInstance().deliverPayload(app, payload.getBytes("UTF-8")));
    }

    /**
     * Looks through every root view the window manager holds for one containing rl_tips; null
     * means no tip is shown, which tests assert directly.
     */
    private View tip() {
        ShadowWindowManagerImpl wm = Shadow.extract(main.get().getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v.findViewById(R.id.rl_tips) != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * Callers wait for tip() to be non-null first, since this reads straight through it.
     */
    private String tipText() {
        return ((TextView) tip().findViewById(R.id.tv_video_content)).getText().toString();
    }

    private int notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    /**
     * Consumes started activities until one of the given class; returns an empty string when it
     * carries no param extra and null when none is found.
     */
    private String openedUrl(Class<?> cls) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (i.getComponent().getClassName().equals(cls.getName())) {
                return i.getSerializableExtra("param") == null ? "" : ((WebParams) i.getSerializableExtra("param")).getUrl();
            }
        }
        return null;
    }

    /**
     * ids and push codes are compared as whole comma-joined strings, so a batch of 81 and 82 must
     * read 81,82 and c81,c82 in that order.
     */
    private int receipts(String ids, String pushCodes, String action) {
        int n = 0;
        for (Map<String, String> r : server.pushReceipts()) {
            if (sid.equals(r.get("sid")) && ids.equals(r.get("ids")) && pushCodes.equals(r.get("push_codes"))
                    && action.equals(r.get("action"))) {
                n++;
            }
        }
        return n;
    }

    /**
     * Waits in real time, not looper time: 1000 ms becomes 1,000,000,000 ns added to the start.
     */
    private void pass(long millis) {
        final long end = System.nanoTime() + millis * 1_000_000L;
        AppTestSupport.waitFor(() -> System.nanoTime() > end);
    }

    @Test
    public void clientIdFromTheStartIsStoredAndUploadedOnceWithTheSid() {
        String cid = PushManager.getInstance().getClientId();
        assertEquals(cid, AppState.getInstance().getClientId());
        // The one-second wait after the first upload shows no second upload of the same client id
        // follows.
        AppTestSupport.waitFor(() -> server.calls(sid, "api/users/push_token") > 0);
        assertEquals(cid, server.device(sid).get("push_token"));
        assertEquals("getui", server.device(sid).get("push_from"));
        pass(1000);
        assertEquals(1, server.calls(sid, "api/users/push_token"));
    }

    @Test
    public void inTheForegroundAPayloadIsListedWithTheRedDotAndATipWhoseTapOpensItAndReportsClicked() throws Exception {
        push(sid, "41", "url://m/users/about_us?x=1");
        final TextView dot = main.get().findViewById(R.id.view_notification_red_dot);
        AppTestSupport.waitFor(() -> tip() != null && dot.getVisibility() == View.VISIBLE);
        // One payload gives a dot count of 1 and, while MainActivity is in front, no system
        // notification.
        assertEquals("1", dot.getText().toString());
        assertEquals("Lesson 41", tipText());
        assertEquals("41", MessageManager.getMsgList().get(0).getId());
        assertEquals(0, notifications());

        // Tapping the tip closes it and opens WebActivity; since the link already has a query, the
        // sid is appended with an ampersand.
        tip().findViewById(R.id.rl_tip_click).performClick();
        assertNull(tip());
        assertTrue(openedUrl(WebActivity.class).endsWith("m/users/about_us?x=1&sid=" + sid));
        // Opening a message is expected to leave this exact room id on it.
        assertEquals(">_<", MessageManager.getMsgList().get(0).getRoom_id());
        // The dot hides and exactly one clicked receipt carries id 41 and code c41.
        AppTestSupport.waitFor(() -> dot.getVisibility() != View.VISIBLE && receipts("41", "c41", "clicked") == 1);
    }

    @Test
    public void closingATipStopsItsTimerSoTheNextTipKeepsItsTime() throws Exception {
        push(sid, "51", "url://m/users/about_us");
        push(sid, "52", "url://m/users/about_us");
        AppTestSupport.waitFor(() -> tip() != null && MessageManager.getMsgList().size() == 2);
        // Five seconds of looper time run on the first tip before it is closed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        tip().findViewById(R.id.iv_cliose_click).performClick();
        assertEquals("Lesson 52", tipText());
        // The second tip survives 7 s after the close and is gone by 12 s, so its time counts from
        // when it appears; a timer left from the first tip would end it early.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("Lesson 52", tipText());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(tip());
    }

    @Test
    public void goingToTheBackgroundWhileTheNextTipsIconLoadsLeavesThatTipToItsTimer() throws Exception {
        push(sid, "53", "url://m/users/about_us");
        // Payload 54 has a relative icon_url and no title, so its tip waits on the icon while tip
        // 53 is closed.
        push("{\"sid\":\"" + sid + "\",\"id\":\"54\",\"body\":\"Lesson 54\",\"icon_url\":\"/images/tip54.png\","
                + "\"client_url\":\"url://m/users/about_us\",\"push_code\":\"c54\"}");
        AppTestSupport.waitFor(() -> tip() != null && MessageManager.getMsgList().size() == 2);
        tip().findViewById(R.id.iv_cliose_click).performClick();
        // Going to the background just after the close must not drop the pending tip; it still
        // appears and its own timer removes it within 12 s.
        main.pause().stop();
        toService();
        AppTestSupport.waitFor(() -> tip() != null);
        assertEquals("Lesson 54", tipText());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertNull(tip());
    }

    @Test
    public void inTheBackgroundAPayloadPostsOneNotificationWhoseTapOpensIt() throws Exception {
        // client_status on the device record reads 0 while in front and must turn 1 once the stop
        // is relayed to the service.
        AppTestSupport.waitFor(() -> "0".equals(server.device(sid).get("client_status")));
        main.pause().stop();
        toService();
        AppTestSupport.waitFor(() -> "1".equals(server.device(sid).get("client_status")));

        push(sid, "61", "url://m/users/about_us?y=2");
        AppTestSupport.waitFor(() -> notifications() == 1 && MessageManager.getMsgList().size() == 1);
        // The half-second wait shows the single payload posts no second notification.
        pass(500);
        assertEquals(1, notifications());
        assertNull(tip());

        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        n.contentIntent.send();
        // send only queues the start, so the main looper is idled before reading started
        // activities.
        shadowOf(getMainLooper()).idle();
        assertTrue(openedUrl(WebActivity.class).endsWith("m/users/about_us?y=2&sid=" + sid));
        assertEquals(">_<", MessageManager.getMsgList().get(0).getRoom_id());
    }

    @Test
    public void aLogoutPayloadLogsTheAccountOutAndOpensLogin() throws Exception {
        // Set true first so the wait observes the logout payload turning it false; LoginActivity
        // is opened with no param, hence the empty string.
        AppState.getInstance().setLoggedIn(true);
        push(sid, "71", "app://users/logout");
        AppTestSupport.waitFor(() -> !AppState.getInstance().isLoggedIn());
        assertEquals("", openedUrl(LoginActivity.class));
    }

    @Test
    public void arrivedReceiptsAreBatchedAndResentUntilTheServerAnswers() throws Exception {
        // A freed port refuses connections, so the first receipt batch cannot be delivered.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("app.server.url", "http://localhost:" + closed.getLocalPort());
        push(sid, "81", "url://m/users/about_us");
        push(sid, "82", "url://m/users/about_us");
        // 10 s after the last payload the batch goes out, and fails while the server is away
        pass(12500);
        // Once AppTestSupport.server() is called again, the retried batch must arrive exactly once
        // with both ids, and two more seconds must bring no duplicate.
        AppTestSupport.server();
        AppTestSupport.waitFor(() -> receipts("81,82", "c81,c82", "arrived") == 1);
        pass(2000);
        assertEquals(1, receipts("81,82", "c81,c82", "arrived"));

        // a payload that comes while the server's OK is on its way is sent in the next batch
        final List<String> bodies = new CopyOnWriteArrayList<String>();
        // Records each request body and holds the reply for two seconds before answering with
        // error 0.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", ex -> {
            bodies.add(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] ok = "{\"error\":0,\"error_code\":0}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, ok.length);
            ex.getResponseBody().write(ok);
            ex.close();
        });
        slow.start();
        try {
            System.setProperty("app.server.url", "http://127.0.0.1:" + slow.getAddress().getPort());
            push(sid, "83", "url://m/users/about_us");
            AppTestSupport.waitFor(() -> bodies.toString().contains("c83"));
            // 84 is pushed while the request carrying c83 is still waiting for its reply, and must
            // show up in a later request body.
            push(sid, "84", "url://m/users/about_us");
            AppTestSupport.waitFor(() -> bodies.toString().contains("c84"));
        } finally {
            // Stopped in finally so the port is released even if a wait throws.
            slow.stop(0);
        }
    }

    @Test
    public void aRegisteredMessageListGetsTheDeliveredMessagesAndShowsThem() throws Exception {
        final List<MsgP> got = new CopyOnWriteArrayList<MsgP>();
        // Overrides keep delivered messages in got, which the adapter then reads; the empty
        // callback ignores the presenter's empty-state notice.
        MessageListPresenter list = new MessageListPresenter(empty -> { }) {
            @Override
            public void onMessage(MsgP msg) {
                got.add(msg);
            }

            @Override
            public List<MsgP> getMessages() {
                return got;
            }

            @Override
            public MsgP getMessage(int index) {
                return got.get(index);
            }
        };
        // Registered before the push so the delivery reaches onMessage.
        list.register();
        push("{\"sid\":\"" + sid + "\",\"id\":\"95\",\"body\":\"Lesson 95\",\"client_url\":\"url://m/users/about_us\","
                + "\"icon_url\":\"" + server.url() + "/files/95.png\"}");
        AppTestSupport.waitFor(() -> got.size() == 1);
        NotifyListAdapter adapter = new NotifyListAdapter(main.get(), list);
        assertEquals(1, adapter.getCount());
        // A null convertView makes the adapter inflate a fresh row for index 0.
        View row = adapter.getView(0, null, new ListView(main.get()));
        assertEquals("Lesson 95", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void payloadsForAnotherSessionOrMalformedAreDropped() throws Exception {
        // A foreign sid and a payload that is not JSON are both accepted by delivery yet must
        // leave no list entry and no tip; only 92 is listed and shown.
        push("another-sid", "91", "url://m/users/about_us");
        push("{not json");
        push(sid, "92", "url://m/users/about_us");
        AppTestSupport.waitFor(() -> tip() != null && MessageManager.getMsgList().size() == 1);
        assertEquals("92", MessageManager.getMsgList().get(0).getId());
        assertEquals("Lesson 92", tipText());
    }
}

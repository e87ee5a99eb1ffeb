/*
 * Exercises the update flow end to end under Robolectric. Tapping the person tab's version row
 * sends a command intent to EduService; the test creates the service itself, runs the command, and
 * then reads the dialogs, toasts, notifications and started activities that follow. tapVersionRow
 * returns the command, service() creates the service for it, shownDialog waits for the n-th
 * dialog, and stepToInstaller pumps the main looper until the installer's view intent appears. The
 * last test checks that the start command's launcher shortcut is broadcast only once across two
 * starts.
 */
package com.belvodor.app;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.app.controller.ControllerFactory;
import com.app.core.R;
import com.app.download.DownloadTask;
import com.app.model.AppState;
import com.app.model.protocol.UpdateP;
import com.app.service.YYServiceMain;
import com.app.widget.DownloadNotifier;
import com.app.widget.UpdateDialogHelper;
import com.belvodor.app.activity.MainActivity;
import com.belvodor.app.edu.EduService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Update check, download and install (the person tab's version row), and the home-screen shortcut.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * MIME type that the installer intent must carry for a package archive.
     */
    private static final String APK = "application/vnd.android.package-archive";
    private Application app;

    @Before
    public void setUp() {
        AppTestSupport.server();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The main screen, its person tab, the version row tapped: the command that it sends. */
    private Intent tapVersionRow() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(com.belvodor.app.edu.R.id.tv_person).performClick();
        // Idling lets the person tab fill its views before txt_version is read.
        shadowOf(getMainLooper()).idle();
        // the row shows the version that the app tells the update server
        assertEquals(AppState.getInstance().getConfig().version,
                ((TextView) main.findViewById(com.belvodor.app.edu.R.id.txt_version)).getText().toString());
        // Drops services started while the screen was set up, so the next started service is the
        // one sent by the row tap.
        shadowOf(app).clearStartedServices();
        main.findViewById(com.belvodor.app.edu.R.id.layout_version).performClick();
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(EduService.class.getName(), command.getComponent().getClassName());
        return command;
    }

    /** The app's service, created as the system would create it for the command. */
    private static ServiceController<EduService> service(Intent command) {
        // Only create() runs here; each test calls startCommand itself, so it can record dialog
        // and toast counts before the command runs.
        return Robolectric.buildService(EduService.class, command).create();
    }

    private static String text(Object window, int id) {
        // Accepts either a dialog or an inflated view, because toasts and notifications hand back
        // views while the update screens are dialogs.
        View v = window instanceof Dialog ? ((Dialog) window).findViewById(id) : ((View) window).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The index-th dialog shown in this test, once it is shown. */
    private static Dialog shownDialog(final int index) {
        // The index counts dialogs from the start of the test, so callers pass the count taken
        // before an action plus an offset.
        AppTestSupport.waitFor(() -> ShadowDialog.getShownDialogs().size() > index);
        return ShadowDialog.getShownDialogs().get(index);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Runs the main looper one task at a time until the package installer is started; notes on the
     * way whether a notification was up.
     */
    private Intent stepToInstaller(boolean[] notified) throws InterruptedException {
        // Twenty seconds in nanoseconds; once that passes, the loop gives up with an
        // AssertionError.
        long end = System.nanoTime() + 20_000_000_000L;
        while (System.nanoTime() < end) {
            // Started activities are consumed one by one, and any that is not ACTION_VIEW is
            // dropped.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
                return started;
            }
            // Checked after every task, because a notification may be posted and cancelled between
            // two checks; the array lets the caller read the flag after the return.
            notified[0] |= notifications().size() > 0;
            // When the looper has nothing queued, work off the main thread may still be running,
            // so the loop sleeps briefly instead of spinning.
            if (shadowOf(getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(getMainLooper()).runOneTask();
            }
        }
        throw new AssertionError("the installer was not started");
    }

    private static void assertApkInstalled(Intent install) {
        assertEquals(APK, install.getType());
        // Both servers used in these tests send 4096 bytes for the package. Reading the install
        // URI's path as a local file and checking its length shows that the whole download was
        // written.
        assertEquals(4096, new File(install.getData().getPath()).length());
    }

    @Test
    public void versionRowShowsProgressThenTheNewerVersion() {
        Intent check = tapVersionRow();
        assertEquals(3, check.getIntExtra("type", -1));
        // The count taken before the command makes shownDialog(shown) the check's progress dialog
        // and shownDialog(shown + 1) the tip that follows it.
        int shown = ShadowDialog.getShownDialogs().size();
        service(check).startCommand(0, 1);
        ProgressDialog progress = (ProgressDialog) shownDialog(shown);
        assertEquals("正在检查更新...", shadowOf(progress).getMessage());

        Dialog tip = shownDialog(shown + 1);
        // By the time the tip appears, the progress dialog is dismissed.
        assertFalse(progress.isShowing());
        assertEquals("发现新版本 1.2", text(tip, R.id.txt_update_tip_title));
        assertTrue(text(tip, R.id.txt_update_tip_feature).contains("课程列表按年龄筛选"));
        View ignore = tip.findViewById(R.id.btn_update_tip_ignore);
        // The ignore button is visible here because this update is not forced; the forced-update
        // test expects it to be GONE.
        assertEquals(View.VISIBLE, ignore.getVisibility());
        ignore.performClick();
        assertFalse(tip.isShowing());
    }

    @Test
    public void upToDateAppGetsTheServersMessage() {
        ServiceController<EduService> service = service(tapVersionRow());
        // Set after the tap, so the row still showed the old version; the server compares the
        // version it receives, and when that is not older than its newest it answers with an empty
        // file_url and this reason.
        AppState.getInstance().getConfig().version = "1.2"; // the app reports the newest version
        int shown = ShadowDialog.getShownDialogs().size();
        int toasts = ShadowToast.shownToastCount();
        service.startCommand(0, 1);
        AppTestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // The toast uses a custom view, so its text is read from txt_toast_message and not from
        // the toast's own text.
        assertEquals("已是最新版本", text(ShadowToast.getLatestToast().getView(), R.id.txt_toast_message));
        assertFalse(shownDialog(shown).isShowing()); // the check's progress
        // Only the progress dialog was shown, meaning no update tip followed.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void updateDownloadsWithNotificationThenInstalls_failedDownloadNotifies() throws Exception {
        Intent check = tapVersionRow();
        int shown = ShadowDialog.getShownDialogs().size();
        service(check).startCommand(0, 1);
        Dialog tip = shownDialog(shown + 1);
        tip.findViewById(R.id.btn_update_tip_update).performClick();
        assertFalse(tip.isShowing());
        // The tip's update button sends a type-2 download command, which the test runs in a fresh
        // service.
        Intent down = shadowOf(app).getNextStartedService();
        assertEquals(2, down.getIntExtra("type", -1));
        service(down).startCommand(0, 1);

        boolean[] notified = new boolean[1];
        assertApkInstalled(stepToInstaller(notified));
        assertTrue(notified[0]);
        // A notification was up during the download, and none remain once the installer has
        // started.
        assertEquals(0, notifications().size());

        // A second download names a file the server does not hold; the server answers 404 for
        // unknown files, so this path ends in failure.
        DownloadTask missing = new DownloadTask();
        missing.setName("edu 9.9");
        missing.setShowNotify(true);
        missing.setUrl(AppState.getInstance().getUrl("/files/edu-9.9.apk"));
        ControllerFactory.getAppController().startDownload(missing);
        service(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        AppTestSupport.waitFor(() -> notifications().size() == 1);
        // The notification's RemoteViews are inflated so the failure text shown to the user can be
        // read.
        View failed = notifications().getAllNotifications().get(0).contentView.apply(app, null);
        assertEquals("下载失败：edu 9.9", text(failed, R.id.txt_download_name));
        // A failed download starts no installer.
        assertNull(shadowOf(app).getNextStartedActivity());

        // an installable download without notification, in a service that never made the notifier
        Field main = YYServiceMain.class.getDeclaredField("_instance");
        // Setting the static _instance field to null by reflection makes the next download run
        // without any earlier YYServiceMain instance.
        main.setAccessible(true);
        main.set(null, null);
        DownloadTask quiet = new DownloadTask();
        // autoInstall is set without showNotify, so the installer must still start even though no
        // notification is made.
        quiet.setAutoInstall(true);
        quiet.setUrl(AppState.getInstance().getUrl("/files/edu-1.2.apk"));
        ControllerFactory.getAppController().startDownload(quiet);
        service(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        assertApkInstalled(stepToInstaller(new boolean[1]));
    }

    @Test
    public void forcedUpdateDownloadsInPlaceThenOffersInstall() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        final UpdateP[] reply = new UpdateP[1];
        // The callback stores the reply in the array, and the test waits until it is filled.
        ControllerFactory.getAppController().getUserController().checkUpdate(true, p -> reply[0] = p);
        AppTestSupport.waitFor(() -> reply[0] != null);
        reply[0].force_update = 1; // the stand-in's newest version is not forced; this reply is made so
        UpdateDialogHelper.getInstance().showUpdateTipDialog(ControllerFactory.getAppController(), reply[0], null);
        Dialog tip = ShadowDialog.getLatestDialog();
        // A forced update hides the ignore button, so the tip offers only the update.
        assertEquals(View.GONE, tip.findViewById(R.id.btn_update_tip_ignore).getVisibility());
        tip.findViewById(R.id.btn_update_tip_update).performClick();

        // In a forced update, the click opens a download dialog instead of closing into a service
        // command.
        Dialog down = ShadowDialog.getLatestDialog();
        assertEquals("正在下载 V1.2", text(down, R.id.txt_update_down_title));
        assertApkInstalled(stepToInstaller(new boolean[1]));
        // Idling after the installer starts lets the dialog's last progress update reach its
        // views.
        shadowOf(getMainLooper()).idle();
        assertTrue(down.isShowing());
        assertEquals("V1.2 下载完成", text(down, R.id.txt_update_down_title));
        assertEquals(View.VISIBLE, down.findViewById(R.id.btn_update_down_install).getVisibility());
        // Only the unit is checked, because the measured speed varies from run to run.
        assertTrue(text(down, R.id.txt_update_down_speed).endsWith("B/s"));
    }

    @Test
    public void slowDownloadOfUnknownSizeShowsProgressFromZero() throws Exception {
        // a server that tells no size and sends the body a second late: speed and size still 0
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A response length of 0 in sendResponseHeaders makes HttpServer send the body chunked, so
        // the client learns no size.
        slow.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 0);
            try {
                // The sleep runs on the server's handler thread, not on the test thread.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            ex.getResponseBody().write(new byte[4096]);
            ex.close();
        });
        slow.start();
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            UpdateP forced = new UpdateP();
            forced.file_url = "http://127.0.0.1:" + slow.getAddress().getPort() + "/edu-1.2.apk";
            forced.force_update = 1;
            UpdateDialogHelper.getInstance().showUpdateTipDialog(ControllerFactory.getAppController(), forced, null);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_tip_update).performClick();
            // stepToInstaller pumps the main looper for the whole slow download.
            assertApkInstalled(stepToInstaller(new boolean[1]));
        } finally {
            // stop(0) in finally frees the port even when an assertion fails.
            slow.stop(0);
        }
        new DownloadNotifier(app, 0, -1).cancelNotification(new DownloadTask()); // nothing reported yet
        new DownloadNotifier(app, 0, -1).notifyProgress(new DownloadTask()); // nothing fetched yet
        // After these two calls exactly one notification is up, so notifyProgress posts one even
        // for a task with nothing fetched.
        assertEquals(1, notifications().size());
    }

    @Test
    public void firstStartMakesTheShortcutOnce() {
        // Two passes are made. The first consumes the start commands already sent while the app
        // set up; the second calls startApp again to act as a second start.
        for (int start = 0; start < 2; start++) {
            if (start == 1) { // the app's second start
                ControllerFactory.getAppController().startApp(app, AppState.getInstance().getConfig());
            }
            Intent command = null;
            // Drains every started service. Only type-0 commands count, and at most one may be
            // sent per start.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (i.getIntExtra("type", -1) == 0) {
                    assertNull(command); // once a start
                    command = i;
                }
            }
            service(command).startCommand(0, 1);
        }
        List<Intent> shortcuts = new ArrayList<Intent>();
        // Collects every INSTALL_SHORTCUT broadcast from both starts; finding exactly one proves
        // that the second start did not make the shortcut again.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
                shortcuts.add(i);
            }
        }
        assertEquals(1, shortcuts.size());
        Intent open = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        Intent.ShortcutIconResource icon = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        // The icon is compared by resource name, which is what an icon resource extra carries.
        assertEquals(app.getResources().getResourceName(com.belvodor.app.edu.R.mipmap.ic_launcher), icon.resourceName);
    }
}

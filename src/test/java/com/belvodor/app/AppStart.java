/*
 * Runs the app from its launcher Intent under Robolectric with native graphics and follows each
 * screen the app starts until it reaches MainActivity. It then prints the visible texts of that
 * screen and writes a PNG of it. A server already answering on localhost port 8686 is used as it
 * is; otherwise the shared StubServer is started. Each screen along the way is passed either by
 * the Intent it starts on its own or by tapping its tv_goto_main view.
 */
package com.belvodor.app;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvodor.app.activity.LauncherActivity;
import com.belvodor.app.edu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher would (README: mvn -q test -Dtest=AppStart), against the stand-in
 * server running on the default address, or one started here: splash, guide, main screen; prints
 * the main screen's texts and saves target/app-start.png. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // A 200 from the products endpoint counts as a running server. Anything else, including a
        // refused connection, starts the StubServer.
        if (!running("http://localhost:8686/api/products")) {
            AppTestSupport.server();
        }
        // Both permissions are granted before the first screen is built, so it starts with them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        android.app.Activity activity = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Only the simple name is compared, so any activity class named MainActivity ends the
        // walk.
        while (!activity.getClass().getSimpleName().equals("MainActivity")) {
            final android.app.Activity current = activity;
            // Waits until the screen has either started the next one itself or shows the skip
            // view.
            AppTestSupport.waitFor(() -> shadowOf(current).peekNextStartedActivity() != null
                    || current.findViewById(R.id.tv_goto_main) != null);
            View skip = current.findViewById(R.id.tv_goto_main);
            if (skip != null) {
                skip.performClick();
            }
            Intent next = shadowOf(current).getNextStartedActivity();
            System.out.println("-> " + next.getComponent().getShortClassName());
            // The class is loaded by the name in the started Intent, and that Intent is passed on,
            // so each screen is built as the app asked for it.
            activity = Robolectric.buildActivity((Class<? extends android.app.Activity>)
                    Class.forName(next.getComponent().getClassName()), next).setup().get();
        }
        // Three seconds of real time pass while waitFor keeps idling the looper, so late replies
        // and timed work settle before the capture.
        long end = System.nanoTime() + 3_000_000_000L;
        AppTestSupport.waitFor(() -> System.nanoTime() > end);
        View root = activity.getWindow().getDecorView();
        System.out.println("Main screen:");
        print(root);
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw
        // render real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static boolean running(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Only a half-second connect timeout is set, and any exception, such as a refused
            // connection, counts as not running.
            c.setConnectTimeout(500);
            return c.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    private static void print(View view) {
        // Hidden views and everything under them are skipped, and TextViews with empty text print
        // nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

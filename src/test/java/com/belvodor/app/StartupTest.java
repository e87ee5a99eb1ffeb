/*
 * Drives the app's cold start under Robolectric: the first launch goes to the guide screen, the
 * guide's button leads to the main screen, and a second launch skips the guide. launch() builds
 * the launcher activity with a MAIN/LAUNCHER intent and returns the intent it starts. Each step
 * then builds the next screen from the intent that the previous screen produced, so the test
 * follows the same route a user would.
 */
package com.belvodor.app;

import android.Manifest;
import android.content.Intent;

import com.app.activity.LoginActivity;
import com.app.model.AppState;
import com.belvodor.app.activity.FirstLauncherActivity;
import com.belvodor.app.activity.LauncherActivity;
import com.belvodor.app.activity.MainActivity;
import com.belvodor.app.edu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
        // Grants both permissions before any activity is built, so code that checks them during
        // start-up finds them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private Intent launch() {
        final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The launcher may start its next screen only after setup returns, so the wait peeks
        // without consuming; the get below then consumes that intent.
        AppTestSupport.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void activatesShowsGuideOnceThenMainScreenWithTabs() {
        Intent first = launch();
        // A non-empty sid shows that the first launch obtained a session before it moved on.
        assertFalse(AppState.getInstance().getSid().isEmpty());
        assertEquals(FirstLauncherActivity.class.getName(), first.getComponent().getClassName());

        FirstLauncherActivity guide = Robolectric.buildActivity(FirstLauncherActivity.class, first).setup().get();
        guide.findViewById(R.id.tv_goto_main).performClick();
        // The click starts the main screen through the guide activity, so the intent is read from
        // the guide's shadow.
        Intent fromGuide = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), fromGuide.getComponent().getClassName());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, fromGuide).setup();
        assertNotNull(main.get().findViewById(R.id.tv_home));
        assertNotNull(main.get().findViewById(R.id.tv_featured));
        assertNotNull(main.get().findViewById(R.id.txt_message));
        assertTrue("opens on AppConfig.defaultTab", main.get().findViewById(R.id.tv_person).isSelected());
        // the person tab asks a signed-out user to log in
        AppTestSupport.waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

        // A second launch in the same test must go straight to MainActivity; only the state left
        // by the first run can make it skip the guide.
        Intent second = launch();
        assertEquals(MainActivity.class.getName(), second.getComponent().getClassName());
    }
}

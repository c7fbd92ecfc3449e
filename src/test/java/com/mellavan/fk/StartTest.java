/*
 * Robolectric tests of the app's start-up, driving time on the paused main looper with idleFor.
 * launch() finds the launcher activity through the package manager and brings it to resumed.
 * overlay() and overlayImage() read the splash overlay from the window manager. The tests share
 * one flag: the "first" int in the "isfirst" preferences. It is 0 on a fresh install, becomes 1
 * after the privacy agreement, and at 1 the splash goes straight to MainActivity with no dialog.
 */
package com.mellavan.fk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The app's start: Robolectric, its host here, launches it from the manifest's launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the launcher activity that the manifest names, as a device's launcher would. */
    static Activity launch() throws Exception {
        // getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER activity; with none it
        // returns null and getComponent() below throws.
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, resume and makes the window visible, so the splash has
        // already added its overlay when this returns.
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** The splash overlay that BaseSplashActivity adds beside the activity's own window, or null. */
    static RelativeLayout overlay(Activity splash) {
        // The overlay sits in the window manager, not in the activity's content view, so it is
        // found among the views the shadow window manager holds; the first RelativeLayout wins.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(splash.getWindowManager())).getViews()) {
            if (v instanceof RelativeLayout) return (RelativeLayout) v;
        }
        // Null once the overlay has been removed, which is how the tests check that it is gone.
        return null;
    }

    /**
     * Expects the overlay to be present with an ImageView holding a BitmapDrawable as its first
     * child; otherwise this throws.
     */
    static Bitmap overlayImage(Activity splash) {
        ImageView image = (ImageView) overlay(splash).getChildAt(0);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void freshInstallShowsSplashThenPrivacyAndAgreeOpensGame() throws Exception {
        // Application is this package's own class, not android.app.Application, so this checks
        // that the manifest names it.
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
        Activity splash = launch();
        assertTrue(splash instanceof SplashActivity);

        Bitmap first = overlayImage(splash);
        assertNotNull(first);

        // At 2 s on the looper clock the splash has moved to a different image but has not yet
        // asked for privacy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(first.sameAs(overlayImage(splash)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // At 4 s the overlay is gone and the privacy dialog is up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(overlay(splash));
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(privacy.isShowing());

        // Agreeing runs the dialog's positive callback; idle() runs whatever it posted.
        privacy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The stored 1 is what laterStartGoesStraightToGame presets to skip the dialog.
        assertEquals(1, splash.getSharedPreferences("isfirst", Context.MODE_PRIVATE).getInt("first", 0));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity game = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The game activity registered itself as the player's current activity while it was
        // created.
        assertSame(game, UnityPlayer.currentActivity);
    }

    @Test
    public void backDuringSplashEndsItQuietly() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // Finishing before any timer fires acts like Back; destroy must take the overlay off the
        // window manager.
        splash.finish();
        controller.pause().stop().destroy();
        assertNull(overlay(splash));

        // 4 s covers both splash steps: timers left over from the finished splash must not show
        // the dialog or start the game.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void laterStartGoesStraightToGame() throws Exception {
        // commit() writes synchronously, so the flag is set before the splash reads it, as after
        // an earlier agreement.
        RuntimeEnvironment.getApplication().getSharedPreferences("isfirst", Context.MODE_PRIVATE)
                .edit().putInt("first", 1).commit();
        Activity splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}

/*
 * Checks the launcher activity: it starts the system's live-wallpaper preview for ClassicWatchS
 * and finishes, and when no app handles that preview it shows a toast instead.
 */
package com.brivetro.watchsquarelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The launcher asks for the live-wallpaper preview of ClassicWatchS and closes. */
    @Test
    public void launcherOpensTheWallpaperPreviewAndFinishes() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // Robolectric records started intents rather than starting them, so the intent can be read
        // back here.
        Intent sent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, sent.getAction());
        assertEquals(new ComponentName(activity, ClassicWatchS.class),
                sent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertTrue(activity.isFinishing());
    }

    /** A system with no live-wallpaper preview gets the toast instead of a crash. */
    @Test
    public void launcherWithoutAPreviewShowsTheToastAndFinishes() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves. Nothing here handles the preview action, so startActivity fails as
        // it would on such a system.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals(activity.getString(R.string.wallpaper_cant_load), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}

/*
 * Prints the app's main path end to end instead of asserting anything. It starts the launcher and
 * reads the preview intent, then hosts the wallpaper that the intent names. It prints the third
 * frame's drawing, its texts with positions and its rectangles. Last it finds the wallpaper's
 * settings activity through its service metadata and lists that screen's top-level keys and
 * titles.
 */
package com.brivetro.watchsquarelite;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * The start: does the phone's part. Taps the launcher icon, shows the wallpaper that MainActivity
 * asks for, prints what a frame drew, then opens the wallpaper's settings screen and prints it.
 * Run it with: mvn -q test -Dtest=Phone
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

    @Test
    public void start() throws Exception {
        Activity launcher = Robolectric.setupActivity(MainActivity.class);
        Intent preview = Shadows.shadowOf(launcher).getNextStartedActivity();
        ComponentName wallpaper = preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        System.out.println("MainActivity sent " + preview.getAction() + " for " + wallpaper.flattenToShortString()
                + (launcher.isFinishing() ? " and finished" : ""));

        // The service class comes from the intent, so a change to what MainActivity names changes
        // what is shown here.
        WallpaperHost host = new WallpaperHost(Class.forName(wallpaper.getClassName()).asSubclass(WallpaperService.class));
        // Two frames are run and dropped first; only the third is printed.
        host.frame();
        host.frame();
        ShadowLegacyCanvas frame = host.frame();
        System.out.println("\nA frame of " + wallpaper.getShortClassName() + " drew:\n" + frame.getDescription());
        for (int i = 0; i < frame.getTextHistoryCount(); i++) {
            ShadowLegacyCanvas.TextHistoryEvent text = frame.getDrawnTextEvent(i);
            System.out.println("text \"" + text.text + "\" at (" + text.x + "," + text.y + ")");
        }
        // Rectangles drawn with a paint are printed as bars.
        for (int i = 0; i < frame.getRectPaintHistoryCount(); i++) {
            System.out.println("bar " + frame.getDrawnRect(i).rect);
        }

        Intent bind = new Intent(WallpaperService.SERVICE_INTERFACE).setComponent(wallpaper);
        // GET_META_DATA is needed so WallpaperInfo can read the wallpaper's XML and its settings
        // activity. get(0) throws if no service matches the component.
        ResolveInfo resolved = launcher.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA).get(0);
        WallpaperInfo info = new WallpaperInfo(launcher, resolved);
        System.out.println("\nSettings activity of the wallpaper: " + info.getSettingsActivity());
        // The cast fails with a ClassCastException if the settings activity is not a
        // PreferenceActivity.
        PreferenceActivity settings = (PreferenceActivity) Robolectric.buildActivity(
                Class.forName(info.getSettingsActivity()).asSubclass(Activity.class)).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            System.out.println(screen.getPreference(i).getKey() + ": " + screen.getPreference(i).getTitle());
        }
    }
}

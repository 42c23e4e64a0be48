/*
 * Runs the ClassicWatchS engine through WallpaperHost and checks each frame from the Robolectric
 * canvas shadow: drawables by their resource names in the description, text by the drawn-text
 * history. The hand angle is read from the rotate value that the description records for the
 * minute hand. Preferences committed while the engine runs show up in the next frame. Theme and
 * composition writes also rewrite other keys, and these tests check both the stored keys and the
 * drawing.
 */
package com.brivetro.watchsquarelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class ClassicWatchSTest {

    private final SharedPreferences settings = RuntimeEnvironment.getApplication()
            .getSharedPreferences(RR.Preferences.PREFERENCES, Context.MODE_PRIVATE);

    /**
     * Finds the first minute-hand drawable name followed by a digit, then takes the rotate value
     * later on the same line: "w_s_c_watch_minut_al_2 … rotate=90" gives 90. The assert fails when
     * no minute hand was drawn.
     */
    private static int minuteHandAngle(String drawn) {
        Matcher m = Pattern.compile("w_s_c_watch_minut_al_\\d[^\\n]*rotate=(\\d+)").matcher(drawn);
        assertTrue(drawn, m.find());
        return Integer.parseInt(m.group(1));
    }

    /** A frame holds the band, dial, hands at the current time, date and weekday cards and both lines. */
    @Test
    public void drawsTheWatchEveryFramePeriod() {
        WallpaperHost host = new WallpaperHost(ClassicWatchS.class);

        // Six degrees per minute: 12:15 gives 90. The minute is read before and after the frame,
        // so a minute rollover during the frame still lets one of the two match.
        int before = 6 * Calendar.getInstance().get(Calendar.MINUTE);
        ShadowLegacyCanvas frame = host.frame();
        int after = 6 * Calendar.getInstance().get(Calendar.MINUTE);
        String drawn = frame.getDescription();

        assertTrue(drawn, drawn.contains("using matrix Matrix[pre=[scale 1.0 -1.0]")); // band links
        // No keys are stored, so these _al_2 variants are what the engine draws with its defaults.
        assertTrue(drawn, drawn.contains("drawable/w_s_c_watch_back_al_2"));
        assertTrue(drawn, drawn.contains("drawable/w_s_c_watch_case_al_2"));
        assertTrue(drawn, drawn.contains("drawable/w_s_c_watch_hour_al_2"));
        assertTrue(drawn, drawn.contains("drawable/w_s_c_watch_second_al_2"));
        int minute = minuteHandAngle(drawn);
        assertTrue(minute + " not in " + before + ".." + after, minute == before || minute == after);
        assertTrue(drawn, drawn.contains("drawable/da_di_d_1"));
        // The trailing space stops "we_di_d_1_ru" from matching the same check.
        assertTrue(drawn, drawn.contains("drawable/we_di_d_1 "));
        assertEquals("CLASSIC", frame.getDrawnTextEvent(0).text);
        assertEquals("WATCH S", frame.getDrawnTextEvent(1).text);
        // Exactly two text draws per frame, the upper and the lower line.
        assertEquals(2, frame.getTextHistoryCount());
        // A later frame also draws, so the engine keeps scheduling its next frame.
        assertTrue(host.frame().getTextHistoryCount() > 0);
    }

    @Test
    public void stopsDrawingWhenHiddenOrDestroyed() {
        WallpaperHost host = new WallpaperHost(ClassicWatchS.class);
        host.engine.onVisibilityChanged(false);
        // Each state change is followed by one dropped frame, and the second frame is the one
        // checked.
        host.frame();
        assertEquals(0, host.frame().getTextHistoryCount());

        host.engine.onVisibilityChanged(true);
        host.frame();
        assertEquals(2, host.frame().getTextHistoryCount());

        host.engine.onDestroy();
        host.frame();
        assertEquals(0, host.frame().getTextHistoryCount());
    }

    /** A key written while the engine runs is drawn in the next frame. */
    @Test
    public void redrawsWithAChangedSetting() {
        WallpaperHost host = new WallpaperHost(ClassicWatchS.class);
        host.frame();

        // Case "0" should switch the case drawable to ca_5 and drop every w_s_c_watch_case_al_
        // variant; the trailing space keeps the ca_5 match exact.
        settings.edit().putString(RR.Preferences.PREF_CASE, "0").commit();
        String drawn = host.frame().getDescription();

        assertTrue(drawn, drawn.contains("drawable/ca_5 "));
        assertFalse(drawn, drawn.contains("w_s_c_watch_case_al_"));
    }

    /** A theme writes its bundle of keys and the wallpaper draws with them. */
    @Test
    public void themeWritesItsBundleAndIsDrawn() {
        WallpaperHost host = new WallpaperHost(ClassicWatchS.class);

        // Writing theme "4" is enough: the engine rewrites the bundled keys itself, and the frame
        // that follows draws the _al_1 parts and date card da_di_d_2.
        settings.edit().putString(RR.Preferences.PREF_THEME, "4").commit();
        String drawn = host.frame().getDescription();

        assertEquals("3", settings.getString(RR.Preferences.PREF_BACKGROUND, null));
        assertEquals("4", settings.getString(RR.Preferences.PREF_CASE, null));
        assertEquals("4", settings.getString(RR.Preferences.PREF_DATE, null));
        assertEquals("3", settings.getString(RR.Preferences.PREF_TEXT_UP_COLOR, null));
        assertTrue(drawn, drawn.contains("drawable/w_s_c_watch_case_al_1"));
        assertTrue(drawn, drawn.contains("drawable/w_s_c_watch_hour_al_1"));
        assertTrue(drawn, drawn.contains("drawable/w_s_c_watch_second_al_1"));
        assertTrue(drawn, drawn.contains("drawable/da_di_d_2"));
    }

    @Test
    public void themeOutsideZeroToFourGetsTheLastBundle() {
        // The case is first set to "0" so that the "5" read below can only have been written by
        // the theme.
        settings.edit().putString(RR.Preferences.PREF_CASE, "0").commit();
        // The host is kept only so the running engine receives the theme change. No frame is run,
        // so the bundle is written when the change is committed, not while drawing.
        new WallpaperHost(ClassicWatchS.class);

        settings.edit().putString(RR.Preferences.PREF_THEME, "9").commit();

        assertEquals("4", settings.getString(RR.Preferences.PREF_BACKGROUND, null));
        assertEquals("5", settings.getString(RR.Preferences.PREF_CASE, null));
        assertEquals("5", settings.getString(RR.Preferences.PREF_DATE, null));
        assertEquals("2", settings.getString(RR.Preferences.PREF_TEXT_UP_COLOR, null));
    }

    /** A composition writes the date keys; the date moves beside the centre and the weekday goes. */
    @Test
    public void compositionWritesTheDateKeysAndIsDrawn() {
        WallpaperHost host = new WallpaperHost(ClassicWatchS.class);
        ShadowLegacyCanvas frame = host.frame();
        String stacked = frame.getDescription();
        float stackedTextY = frame.getDrawnTextEvent(0).y;

        // The composition key is declared on ClassicWatchS itself, not among the RR.Preferences
        // names.
        settings.edit().putString(ClassicWatchS.PREF_COMPOSITION, "1").commit();
        frame = host.frame();

        assertEquals("0", settings.getString(RR.Preferences.PREF_DATE_ALIGN, null));
        assertFalse(settings.getBoolean(RR.Preferences.PREF_WEEK_ENABLE, true));
        assertTrue(settings.getBoolean(RR.Preferences.PREF_DATE_ENABLE, false));
        assertTrue(stacked, stacked.contains("drawable/we_di_d_1 "));
        assertFalse(frame.getDescription().contains("drawable/we_di_d_1 "));
        // beside the centre, the text lines move apart to clear the date
        assertTrue(frame.getDrawnTextEvent(0).y < stackedTextY);
    }

    @Test
    public void textColoursFollowTheirIndexAndOthersAreGreen() {
        // Index 1 picks its own colour, while 7 matches no colour index and falls back to the one
        // asserted for the lower line.
        settings.edit().putString(RR.Preferences.PREF_TEXT_UP_COLOR, "1")
                .putString(RR.Preferences.PREF_TEXT_DOWN_COLOR, "7").commit();
        ShadowLegacyCanvas frame = new WallpaperHost(ClassicWatchS.class).frame();

        assertEquals(0xddd71010, frame.getDrawnTextEvent(0).paint.getColor());
        assertEquals(0xcc04d32b, frame.getDrawnTextEvent(1).paint.getColor());
    }

    @Test
    public void switchedOffTextAndCardsAreNotDrawn() {
        settings.edit().putBoolean(RR.Preferences.PREF_TEXT_ENABLE, false)
                .putBoolean(RR.Preferences.PREF_DATE_ENABLE, false).commit();
        ShadowLegacyCanvas frame = new WallpaperHost(ClassicWatchS.class).frame();

        assertEquals(0, frame.getTextHistoryCount());
        assertFalse(frame.getDescription().contains("drawable/da_di_d_"));
        // Switching the date off leaves the weekday card, which has its own switch.
        assertTrue(frame.getDescription().contains("drawable/we_di_d_1 "));
    }

    @Test
    public void anyDateLanguageButZeroTakesTheRussianWeekdays() {
        // Any language value other than 0 picks the drawables ending in _ru; "2" is one such
        // value.
        settings.edit().putString(RR.Preferences.PREF_DATE_LANGUAGES, "2").commit();
        String drawn = new WallpaperHost(ClassicWatchS.class).frame().getDescription();

        assertTrue(drawn, drawn.contains("drawable/we_di_d_1_ru"));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeScreenBuildsTheLandscapeBand() {
        // Under the land qualifier the host's surface takes the landscape screen size, and the
        // band is then built with the horizontal mirror rather than the vertical one.
        String drawn = new WallpaperHost(ClassicWatchS.class).frame().getDescription();

        assertTrue(drawn, drawn.contains("using matrix Matrix[pre=[scale -1.0 1.0]"));
        assertFalse(drawn, drawn.contains("using matrix Matrix[pre=[scale 1.0 -1.0]"));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeWithRotationKeepsTheVerticalBand() {
        // With background rotation on, the vertical band is kept even on a landscape screen.
        settings.edit().putBoolean(RR.Preferences.PREF_BACKGROUND_ROTATION_ENABLE, true).commit();
        String drawn = new WallpaperHost(ClassicWatchS.class).frame().getDescription();

        assertTrue(drawn, drawn.contains("using matrix Matrix[pre=[scale 1.0 -1.0]"));
    }
}

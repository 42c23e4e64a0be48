/*
 * Drives the wallpaper's settings activity as a user would and checks what reaches the shared
 * preferences file that the wallpaper reads. tap finds a preference's row in the activity's list
 * and clicks it. openList taps a list preference and builds every row of the dialog it opens.
 * checkedRow reports which of those rows has its radio button set. JUnit makes a new instance for
 * each test, so each test runs the field initialisers again and gets a freshly set-up activity.
 */
package com.brivetro.watchsquarelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ClassicWatchSSettingsTest {

    /**
     * Opens the same file the activity writes, so a value committed by a tap or a dialog can be
     * read back here at once.
     */
    private final SharedPreferences settings = RuntimeEnvironment.getApplication()
            .getSharedPreferences(RR.Preferences.PREFERENCES, Context.MODE_PRIVATE);
    /**
     * setupActivity runs the activity through create, start and resume, so the preference screen
     * and its list exist before any test body starts.
     */
    private final ClassicWatchSSettings activity = Robolectric.setupActivity(ClassicWatchSSettings.class);

    /** Taps the row of a preference in the settings list, as a user would. */
    private void tap(Preference preference) {
        // Rows are matched by identity against the adapter's items. A preference that isn't a row
        // gets no click, and the test then fails later on a missing dialog or value.
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) list.performItemClick(null, i, i);
        }
    }

    /**
     * Casting the latest dialog to AlertDialog assumes the tap opened a list dialog. getView with
     * a null convertView inflates each row anew, so every row exists, even those a screen would
     * not show.
     */
    private View[] openList(String key) {
        tap(activity.findPreference(key));
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ListAdapter adapter = rows.getAdapter();
        View[] views = new View[adapter.getCount()];
        for (int i = 0; i < views.length; i++) views[i] = adapter.getView(i, null, rows);
        return views;
    }

    /**
     * Returns the single checked row, or -1 when none is checked. The assert inside fails if a
     * second row is also checked: rows 0 and 2 both checked stop the loop at i = 2.
     */
    private static int checkedRow(View[] rows) {
        int checked = -1;
        for (int i = 0; i < rows.length; i++) {
            if (((RadioButton) rows[i].findViewById(R.id.rbCheck)).isChecked()) {
                assertEquals(-1, checked);
                checked = i;
            }
        }
        return checked;
    }

    /** The screen shows every preference, bound to the wallpaper's file, and asks for the banner. */
    @Test
    public void opensWithThePreferencesBoundToTheWallpaperFile() {
        PreferenceScreen screen = activity.getPreferenceScreen();
        // Counts only the screen's direct children: the 12 list preferences found by the icon-list
        // test are among these 19.
        assertEquals(19, screen.getPreferenceCount());
        // The layout must keep the standard android.R.id.list id for the list the activity shows.
        assertEquals(activity.getListView(), activity.findViewById(android.R.id.list));
        // The AdView used here keeps whatever loadAd received, so a non-null request shows the
        // activity called loadAd.
        assertNotNull(((AdView) activity.findViewById(R.id.adView)).getAdRequest());

        tap(activity.findPreference(RR.Preferences.PREF_TEXT_ENABLE));

        // The default of true means this passes only if false was actually stored, so one tap
        // switched the text off.
        assertFalse(settings.getBoolean(RR.Preferences.PREF_TEXT_ENABLE, true));
    }

    /** The dialog shows the lines, OK saves both and closes, and the wallpaper draws them. */
    @Test
    public void textDialogSavesBothLinesAndTheWallpaperDrawsThem() {
        // The host is created first so the engine is already running when OK commits the lines and
        // can draw them in the next frames.
        WallpaperHost wallpaper = new WallpaperHost(ClassicWatchS.class);
        tap(activity.findPreference(RR.Preferences.PREF_TEXT_DIALOG));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText up = dialog.findViewById(R.id.editTextUp);
        EditText down = dialog.findViewById(R.id.editTextDown);
        assertEquals("CLASSIC", up.getText().toString());
        assertEquals("WATCH S", down.getText().toString());

        up.setText("AUTOMATIC");
        down.setText("25 JEWELS");
        dialog.findViewById(R.id.rlOk).performClick();

        assertFalse(dialog.isShowing());
        assertEquals("AUTOMATIC", settings.getString(RR.Preferences.PREF_TEXT_UP, null));
        assertEquals("25 JEWELS", settings.getString(RR.Preferences.PREF_TEXT_DOWN, null));
        wallpaper.frame();
        assertEquals("AUTOMATIC", wallpaper.frame().getDrawnTextEvent(0).text);
        assertEquals("25 JEWELS", wallpaper.frame().getDrawnTextEvent(1).text);

        // Reopening the dialog shows the saved line, so the dialog reads the preferences each time
        // it opens.
        tap(activity.findPreference(RR.Preferences.PREF_TEXT_DIALOG));
        up = ShadowDialog.getLatestDialog().findViewById(R.id.editTextUp);
        assertEquals("AUTOMATIC", up.getText().toString());
    }

    /** Every icon list shows its names with icons, the stored row checked; a tap saves its position. */
    @Test
    public void iconListsShowTheStoredRowAndSaveTheTappedOne() {
        PreferenceScreen screen = activity.getPreferenceScreen();
        int lists = 0;
        for (int p = 0; p < screen.getPreferenceCount(); p++) {
            if (!(screen.getPreference(p) instanceof ListPreference)) continue;
            ListPreference preference = (ListPreference) screen.getPreference(p);
            String key = preference.getKey();
            // Storing "1" before the list opens lets the check below prove that the dialog marks
            // the stored position.
            settings.edit().putString(key, "1").commit();

            View[] rows = openList(key);

            assertEquals(key, preference.getEntries().length, rows.length);
            for (int i = 0; i < rows.length; i++) {
                assertEquals(preference.getEntries()[i], ((TextView) rows[i].findViewById(R.id.tvNamesValue)).getText());
                assertNotNull(key, ((ImageView) rows[i].findViewById(R.id.ivIcon)).getDrawable());
            }
            assertEquals(key, 1, checkedRow(rows));

            // Clicking the last row should store its position as a string: a list of 5 rows stores
            // "4".
            rows[rows.length - 1].performClick();

            assertEquals(key, String.valueOf(rows.length - 1), settings.getString(key, null));
            assertFalse(key, ShadowDialog.getLatestDialog().isShowing());
            lists++;
        }
        // Fails if a list preference was added or removed without updating this count.
        assertEquals(12, lists);
    }

    /**
     * Nothing is stored here, so these rows come from the defaults alone: row 1 for the upper text
     * colour and the theme, row 0 for the case.
     */
    @Test
    public void unsetValueChecksTheSecondRowForColourAndThemeAndTheFirstElsewhere() {
        assertEquals(1, checkedRow(openList(RR.Preferences.PREF_TEXT_UP_COLOR)));
        assertEquals(1, checkedRow(openList(RR.Preferences.PREF_THEME)));
        assertEquals(0, checkedRow(openList(RR.Preferences.PREF_CASE)));
    }

    @Test
    public void storedValueMatchingNoEntryChecksNoRow() {
        // "9" matches no entry of this list, so no row may be checked and checkedRow must return
        // -1 rather than fail.
        settings.edit().putString(RR.Preferences.PREF_CLOCK_ARROW_S, "9").commit();

        assertEquals(-1, checkedRow(openList(RR.Preferences.PREF_CLOCK_ARROW_S)));
    }
}

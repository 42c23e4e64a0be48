/*
 * Hosts the settings screen: it binds the preference tree to a named preferences file, loads a
 * banner ad and opens a custom dialog for editing two text values. Clicking the text-dialog
 * preference fills two edit boxes from stored values or string-resource defaults, and the OK area
 * writes both back in one commit. A shared-preference change listener is registered in onCreate
 * and removed in onDestroy.
 */
package com.brivetro.watchsquarelite;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class ClassicWatchSSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * These fields are reassigned each time the text dialog opens, so the OK handler reads the
     * boxes of the dialog currently shown.
     */
    private EditText editTextUp, editTextDown;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        setContentView(R.layout.activity_settings);
        // Must come before addPreferencesFromResource so the inflated preferences read and write
        // this file instead of the default one.
        getPreferenceManager().setSharedPreferencesName(RR.Preferences.PREFERENCES); // имя файла настроек
        addPreferencesFromResource(R.xml.settings);
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        Preference preferenceTextDialog = findPreference(RR.Preferences.PREF_TEXT_DIALOG);

        // Assumes PREF_TEXT_DIALOG exists in the settings XML, since findPreference returns null
        // otherwise.
        preferenceTextDialog.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                final Dialog dialog = new Dialog(ClassicWatchSSettings.this, R.style.AppTheme);
                dialog.setTitle(R.string.dialog_text_title);

                View view = getLayoutInflater().inflate(R.layout.text_dialog, null, false);

                editTextUp = (EditText) view.findViewById(R.id.editTextUp);
                editTextDown = (EditText) view.findViewById(R.id.editTextDown);

                SharedPreferences pref = getPreferenceManager().getSharedPreferences();
                // When a key has never been saved, the edit box shows the matching string resource
                // instead.
                String text_up = pref.getString(RR.Preferences.PREF_TEXT_UP, getResources().getString(R.string.pref_logo_title));
                String text_down = pref.getString(RR.Preferences.PREF_TEXT_DOWN, getResources().getString(R.string.pref_logo_summury));

                editTextUp.setText(text_up);
                editTextDown.setText(text_down);

                RelativeLayout btnOk = (RelativeLayout) view.findViewById(R.id.rlOk);

                btnOk.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        String text_up = editTextUp.getText().toString();
                        String text_down = editTextDown.getText().toString();

                        SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
                        editor.putString(RR.Preferences.PREF_TEXT_UP, text_up);
                        editor.putString(RR.Preferences.PREF_TEXT_DOWN, text_down);
                        // commit writes both keys synchronously before the dialog closes.
                        editor.commit();

                        dialog.dismiss();
                    }
                });

                dialog.setContentView(view);
                dialog.show();

                // Returning false reports the click as not consumed, so the preference's default
                // click handling still runs.
                return false;
            }
        });

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }

    @Override
    protected void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
}

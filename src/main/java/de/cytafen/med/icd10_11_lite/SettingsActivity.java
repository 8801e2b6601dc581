/*
 * Builds its whole screen from the preferences XML resource; the PreferenceActivity framework
 * persists each switch, and no code here reads them.
 */
package de.cytafen.med.icd10_11_lite;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Switches for the sections DetailActivity shows, stored in the default shared preferences.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}

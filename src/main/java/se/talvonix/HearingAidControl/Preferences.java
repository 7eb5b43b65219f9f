/*
 * Settings screen built from the checkboxpref XML, whose values MainActivity reads from the
 * default shared preferences.
 */
package se.talvonix.HearingAidControl;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Preferences extends PreferenceActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.checkboxpref);
    }
}

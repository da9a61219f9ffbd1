/*
 * Shows the app's preferences in a PreferenceFragmentCompat placed straight into the activity's
 * content view, with no layout file of its own.
 */
package project.app.creativeminds.autocallrecorder;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

/**
 * Holds the one setting, pref_notification, which CallRecordingService reads.
 */
public class Settings_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The pref_notification switch from this resource starts checked, and unchecking it
            // stops the Call Recorded notification.
            setPreferencesFromResource(R.xml.preferences, rootKey);
        }
    }
}

package music.wish.player.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import music.wish.player.R;
import music.wish.player.view.AppRun;
import music.wish.player.view.activity.MainActivity;

/** What the settings screen writes is what Settings2's readers, and the screen itself, read back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static PreferenceFragment open(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        // Without executing the pending transaction, findFragmentByTag returns null.
        activity.getFragmentManager().executePendingTransactions();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("SettingsFragment");
    }

    /** Flips a checkbox as a tap does: the listener first, then the box. */
    private static boolean flip(PreferenceFragment screen, int key) {
        CheckBoxPreference box = (CheckBoxPreference) screen.findPreference(screen.getString(key));
        boolean value = !box.isChecked();
        // The intended value is returned even if the listener rejects it, so a rejection shows up
        // as a failed assert.
        if (box.getOnPreferenceChangeListener().onPreferenceChange(box, value)) {
            box.setChecked(value);
        }
        return value;
    }

    /** Settings2 keeps its preferences across Robolectric's applications: put the defaults back. */
    @After
    public void restoreDefaults() {
        // Even a failed test must not leave flipped values for the next one.
        Settings2.setPopupSize(0);
        Settings2.setMusicOnly(false);
        Settings2.setAutoPlay(true);
        Settings2.setWifiOnly(false);
    }

    @Test
    public void eachValueTheScreenWritesIsTheOneItsReaderGets() throws Exception {
        MainActivity activity = AppRun.start();
        PreferenceFragment screen = open(activity);

        ListPreference size = (ListPreference) screen.findPreference(screen.getString(R.string.pref_popup_player_size));
        // The stored entry "Medium" reads back as popup size 2.
        if (size.getOnPreferenceChangeListener().onPreferenceChange(size, "Medium")) {
            size.setValue("Medium");
        }
        boolean musicOnly = flip(screen, R.string.pref_search_music_only);
        boolean autoPlay = flip(screen, R.string.pref_auto_play);
        boolean wifiOnly = flip(screen, R.string.pref_wifi_only);

        assertEquals(2, Settings2.getPopupSize());
        assertEquals(musicOnly, Settings2.isMusicOnly());
        assertEquals(autoPlay, Settings2.isAutoPlay());
        assertEquals(wifiOnly, Settings2.getWifiOnly());

        // Reopening builds new Preference objects, so the values below come from storage, not from
        // the old screen.
        activity.getFragmentManager().popBackStackImmediate();
        screen = open(activity);
        assertEquals("Medium", ((ListPreference) screen.findPreference(screen.getString(R.string.pref_popup_player_size))).getValue());
        assertEquals(musicOnly, ((CheckBoxPreference) screen.findPreference(screen.getString(R.string.pref_search_music_only))).isChecked());
        assertEquals(autoPlay, ((CheckBoxPreference) screen.findPreference(screen.getString(R.string.pref_auto_play))).isChecked());
        assertEquals(wifiOnly, ((CheckBoxPreference) screen.findPreference(screen.getString(R.string.pref_wifi_only))).isChecked());
    }
}

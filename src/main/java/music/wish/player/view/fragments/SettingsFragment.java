/*
 * Loads the preference screen from XML, seeds each preference from Settings2 and writes every
 * change back to it. The popup-size list maps its text value to an index from 0 to 3. If the
 * player service is running and its instance exists, the player view is re-added. Each listener
 * returns true so the preference keeps the new value.
 */
package music.wish.player.view.fragments;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import music.wish.player.R;
import music.wish.player.WishApplication;
import music.wish.player.util.Settings2;
import music.wish.player.player.PlayerService;

public class SettingsFragment extends PreferenceFragment {

    private static final String TAG = SettingsFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        ListPreference popup_size_pref = (ListPreference) findPreference(getString(R.string.pref_popup_player_size));
        // The stored size is used as an entry index, so it must lie within the list's entries.
        popup_size_pref.setValueIndex(Settings2.getPopupSize());
        popup_size_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                String newState = (String) newValue;

                // Maps the chosen value, e.g. "Medium" gives 2. A value matching none of the four
                // strings keeps 0, the same as "Extra Small".
                int size = 0;

                if (newState.equals("Extra Small")) {
                    size = 0;
                }

                if (newState.equals("Small")) {
                    size = 1;
                }

                if (newState.equals("Medium")) {
                    size = 2;
                }

                if (newState.equals("Large")) {
                    size = 3;
                }

                Settings2.setPopupSize(size);

                // The player view is re-added only when the service is running and its instance is
                // available.
                if(WishApplication.isServiceRunning(PlayerService.class)){
                    if(WishApplication.getPlayerService() != null) {
                        PlayerService.addPlayerView();
                    }
                }

                // Returning true lets the list store and show the new value.
                return true;
            }
        });

        // The checkbox is seeded from Settings2, not from its own stored preference.
        boolean isSearchMusicOnly = Settings2.isMusicOnly();

        CheckBoxPreference pref_search_music_only = (CheckBoxPreference) findPreference(getString(R.string.pref_search_music_only));
        pref_search_music_only.setChecked(isSearchMusicOnly);
        pref_search_music_only.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {

                // The new checkbox state arrives as a Boolean and is unboxed before saving.
                boolean newState = ((Boolean) o).booleanValue();

                Settings2.setMusicOnly(newState);

                return true;
            }
        });

        // The auto-play checkbox is seeded from Settings2 as well.
        boolean isAutoPlay = Settings2.isAutoPlay();

        CheckBoxPreference pref_auto_play = (CheckBoxPreference) findPreference(getString(R.string.pref_auto_play));
        pref_auto_play.setChecked(isAutoPlay);
        pref_auto_play.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {

                boolean newState = ((Boolean) o).booleanValue();

                // The change is written to Settings2, and returning true lets the checkbox take
                // the new state.
                Settings2.setAutoPlay(newState);

                return true;
            }
        });

        // The Wi-Fi-only checkbox likewise starts from the value held in Settings2.
        boolean isWifiOnly = Settings2.getWifiOnly();

        CheckBoxPreference pref_wifi_only = (CheckBoxPreference) findPreference(getString(R.string.pref_wifi_only));
        pref_wifi_only.setChecked(isWifiOnly);
        pref_wifi_only.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {

                boolean newState = ((Boolean) o).booleanValue();

                Settings2.setWifiOnly(newState);

                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}

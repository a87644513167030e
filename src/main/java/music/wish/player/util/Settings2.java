/*
 * Static accessors over the private "SETTINGS_FILE" preferences, which are opened lazily on first
 * use. Playlist id, playing mode and Wi-Fi-only are cached in static fields after their first read
 * and updated by their setters. The other values are read from preferences on each call. Every
 * setter writes through with commit, which saves synchronously on the calling thread.
 */
package music.wish.player.util;

import android.content.SharedPreferences;

import music.wish.player.WishApplication;
import music.wish.player.repository.PlaylistsDataProvider;

public class Settings2
{
	private static Boolean wifiOnly;
	private static Long playlistId;
	private static Integer playingMode;
	private static SharedPreferences preferences;
	private static boolean autoPlay;
	private static int popupSize;
	private static boolean musicOnly;

	private static SharedPreferences getPreferences()
	{
		if (preferences == null)
		{
			preferences = WishApplication.getInstance().getSharedPreferences("SETTINGS_FILE",
					WishApplication.MODE_PRIVATE);
		}
		return preferences;
	}

	private static SharedPreferences.Editor getEditor()
	{
		return getPreferences().edit();
	}

	public static void setPlaylistId(Long id)
	{
		playlistId = id;
		// putLong unboxes id, so passing null throws. The same holds for the setters of playing
		// mode and Wi-Fi-only.
		getEditor().putLong("SETTING_PLAYLIST_ID", id).commit();
	}

	public static Long getPlaylistId()
	{
		if (playlistId == null)
		{
			// -1 marks that no playlist was stored. It matches no listed playlist, so it triggers
			// the fallback below.
			playlistId = getPreferences().getLong("SETTING_PLAYLIST_ID", -1);
		}
		
		boolean playlistExists = false;
		if(playlistId != null)
		{
			PlaylistsDataProvider data = WishApplication.getInstance().getPlaylistsDataProvider();
        	// Scans every playlist, and the id is kept only if some playlist has it.
        	for(int i = 0; i < data.getCount(); i++)
        	{
        		if(data.getItem(i).id.longValue() == playlistId.longValue())
        		{
        			playlistExists = true;
        		}
        	}
        }
        
        // Falls back to the first listed playlist, or to 1 when the list is empty. The choice is
        // saved through setPlaylistId, so the returned field holds the new id.
        if(!playlistExists)
        {
        	PlaylistsDataProvider data = WishApplication.getInstance().getPlaylistsDataProvider();
        	if(data.getCount() > 0)
        	{
	            setPlaylistId(data.getItem(0).id);
	        }
	        else
	        {
	            setPlaylistId(1L);
	        }
		}
		
		return playlistId;
	}

	public static void setPlayingMode(Integer playingMode)
	{
		Settings2.playingMode = playingMode;
		getEditor().putInt("SETTING_PLAYING_MODE", playingMode).commit();
	}

    public static Integer getPlayingMode()
    {
        if (playingMode == null)
        {
            playingMode = getPreferences().getInt("SETTING_PLAYING_MODE", 0);
        }
        return playingMode;
    }

	public static void setWifiOnly(Boolean wifiOnly)
	{
		Settings2.wifiOnly = wifiOnly;
		getEditor().putBoolean("SETTING_WIFI_ONLY", wifiOnly).commit();
	}

    public static Boolean getWifiOnly()
    {
        if (wifiOnly == null)
        {
            wifiOnly = getPreferences().getBoolean("SETTING_WIFI_ONLY", false);
        }
        return wifiOnly;
    }

    public static boolean isAutoPlay()
    {
        // Read on every call, so a value written by setAutoPlay is seen at once. The field only
        // holds the last value read.
        Settings2.autoPlay = getPreferences().getBoolean("SETTING_AUTOPLAY", true);
        return Settings2.autoPlay;
    }

    public static void setAutoPlay(boolean autoPlay)
    {
    	Settings2.getEditor().putBoolean("SETTING_AUTOPLAY", autoPlay).commit();
	}
	
    public static int getPopupSize()
    {
        Settings2.popupSize = getPreferences().getInt("SETTING_POPUPSIZE", 0);
        return Settings2.popupSize;
    }

    public static void setPopupSize(int popupSize)
    {
    	Settings2.getEditor().putInt("SETTING_POPUPSIZE", popupSize).commit();
	}	
	
	public static boolean isMusicOnly()
    {
        Settings2.musicOnly = getPreferences().getBoolean("SETTING_MUSICONLY", false);
        return Settings2.musicOnly;
    }

    public static void setMusicOnly(boolean musicOnly)
    {
    	Settings2.getEditor().putBoolean("SETTING_MUSICONLY", musicOnly).commit();
	}

	public static void setRegionCode(String regionCode)
	{
		getEditor().putString("SETTING_REGIONCODE", regionCode).commit();
	}

	public static String getRegionCode()
	{
		// An empty string means no region was chosen, and DimensionHelper.getCountryCode then uses
		// the device locale.
		return getPreferences().getString("SETTING_REGIONCODE", "");
	}
	
	public static boolean hasLockScreen()
    {
		return getPreferences().getBoolean("SETTING_HASLOCKSCREEN", false);
    }
    
    public static void setHasLockScreen(boolean hasLockScreen)
    {
		getEditor().putBoolean("SETTING_HASLOCKSCREEN", hasLockScreen).commit();
	}

    public static String getOAuthToken()
    {
        return getPreferences().getString("SETTING_OAUTH_TOKEN", "");
    }

    public static void setOAuthToken(String token)
    {
        getEditor().putString("SETTING_OAUTH_TOKEN", token).commit();
    }
}

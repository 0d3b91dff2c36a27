/*
 * Holds app settings in a lazily created singleton mirrored to one SharedPreferences file: load
 * copies stored values into fields, setters change only memory, and save writes the fields back in
 * one commit. Two values are JSON, the config file through a Jackson ObjectMapper and the social
 * profile through JSONObject. Offline download flags are stored as separate boolean keys sharing a
 * prefix, gathered into a map on load and spread back out on save. The map is created in load, so
 * load must run before the download flag methods are used.
 */
package com.lansavex.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lansavex.library.model.network.response.ConfigFileResponse;
import com.lansavex.library.settings.SettingsHomeFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PrefManager {
    
    /**
     * Each download flag is stored as this prefix plus the theme identifier, e.g. theme -1 becomes
     * "DOWNLOAD_MAP_-1".
     */
    private static final String KEY_PREF_DOWNLOAD_MAP_PREFIX = "DOWNLOAD_MAP_";

    private static PrefManager instance;

    /* Shared Preferences */
    public static final String SHARED_FILE = "sharedPreferences";
    public static final String KEY_PREF_SETUP_DONE = "kcsh";
    public static final String KEY_PREF_THEME_ID = "ktp";
    public static final String KEY_PREF_CONFIG_FILE_STRING = "kcfs";
    public static final String KEY_PREF_LAST_USER_POSITION_LAT = "kflup_lat";
    public static final String KEY_PREF_LAST_USER_POSITION_LON = "kflup_lon";
    public static final String KEY_PREF_FLEXIBILITY_COUNTER = "kpfc";
    public static final String KEY_PREF_LAST_USER_SOCIAL_TYPE = "kplust";
    public static final String KEY_PREF_LAST_USER_SOCIAL_PROFILE = "kplusp";
    public static final String KEY_PREF_ARGEO_RADIUS = "kpar";
    public static final String KEY_PREF_CONFIG_FILE_DATE_STRING = "kcfds";
    
    public static final String KEY_PREF_DEMO_MODE_ID = "kpdm";
    
    /**
     * Passed as themeIdentifier to the download flag methods, where they become the map keys "-1"
     * and "-2".
     */
    public static final long THEME_MAP_OFFLINE_IDENTIFIER = -1;
    public static final long THEME_SHARED_MEDIA_IDENTIFIER = -2;
    
    private boolean firstSyncDone;
    private ConfigFileResponse configFileResponse;
    private String lastUserPositionLat;
    private String lastUserPositionLon;
    private String lastUserSocialType;
    private JSONObject lastSocialProfileResponse;
    private String themeId;
    private int flexibilityCounter;
    private boolean inDemoMode;
    
    private int argeoRadius;
    private String configFileDate;
    
    private Map<String, Boolean> downloadedContentsMap;
    
    public static PrefManager getInstance() {
        if (instance == null) {
            instance = new PrefManager();
        }
        return instance;
    }

    /**
     * Only drops the singleton; a new instance keeps Java default field values, including a null
     * download map, until load.
     */
    public static void freeResources() {
        if (instance != null) {
            instance = null;
        }
    }
    
    
    public SharedPreferences getSharedPreferences(Context localContext) {
        SharedPreferences pref = localContext.getSharedPreferences(PrefManager.SHARED_FILE, 0);
        return pref;
    }

    public PrefManager load(Context localContext) {
        SharedPreferences pref = this.getSharedPreferences(localContext);
        this.inDemoMode = pref.getBoolean(KEY_PREF_DEMO_MODE_ID, false);
        this.firstSyncDone = pref.getBoolean(KEY_PREF_SETUP_DONE, false);
        this.themeId = pref.getString(KEY_PREF_THEME_ID, null);
        String configFileResponseString = pref.getString(KEY_PREF_CONFIG_FILE_STRING, null);

        // Parsed only while the field is null, so a later load keeps the object already in memory;
        // a parse failure is printed and leaves the field null.
        if (configFileResponse == null && configFileResponseString != null) {
            ObjectMapper mapper = new ObjectMapper();
            try {
            	configFileResponse = mapper.readValue(configFileResponseString, ConfigFileResponse.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        this.lastUserPositionLat = pref.getString(KEY_PREF_LAST_USER_POSITION_LAT, null);
        this.lastUserPositionLon = pref.getString(KEY_PREF_LAST_USER_POSITION_LON, null);
        // Defaults apply when a key is absent: 7 for the counter, and the first entry of
        // SettingsHomeFragment.ARGEO_RADIUS for the radius.
        this.flexibilityCounter = pref.getInt(KEY_PREF_FLEXIBILITY_COUNTER, 7);
        this.lastUserSocialType = pref.getString(KEY_PREF_LAST_USER_SOCIAL_TYPE, null);
        this.configFileDate = pref.getString(KEY_PREF_CONFIG_FILE_DATE_STRING, null);
        this.argeoRadius = pref.getInt(KEY_PREF_ARGEO_RADIUS, Integer.valueOf(SettingsHomeFragment.ARGEO_RADIUS[0]));
        
        String lastSocialProfileResponseString = pref.getString(KEY_PREF_LAST_USER_SOCIAL_PROFILE, null);
        // Same rule as the config file: parsed only when the field is null, and a string that
        // fails to parse leaves it null.
        if(this.lastSocialProfileResponse == null && lastSocialProfileResponseString != null) {
        	try {
				this.lastSocialProfileResponse = new JSONObject(lastSocialProfileResponseString);
			} catch (Throwable e) {
				e.printStackTrace();
			}
        }
        loadDownloadedContentsMap(pref);
        return this;
    }
    
    /**
     * Rebuilds the map from scratch, so flags set in memory but not yet saved are dropped. Any key
     * containing the prefix counts, and every occurrence of the prefix is stripped from it.
     */
    private synchronized void loadDownloadedContentsMap(SharedPreferences pref) {
    	this.downloadedContentsMap = new HashMap<String, Boolean>();
		Map<String, Object> allSharedPrefStoredObjects = (Map<String, Object>) pref.getAll();
		
		if(allSharedPrefStoredObjects != null && allSharedPrefStoredObjects.keySet() != null) {
			for(String s : allSharedPrefStoredObjects.keySet()) {
				if(s.contains(KEY_PREF_DOWNLOAD_MAP_PREFIX))
				{
					String key = s.replace(KEY_PREF_DOWNLOAD_MAP_PREFIX, "");
					Boolean value = pref.getBoolean(s, false);
					downloadedContentsMap.put(key, value);
				}
			}
		}
    }

    public PrefManager save(Context localContext) {
        SharedPreferences.Editor editor = this.getSharedPreferences(localContext).edit();

        editor.putBoolean(KEY_PREF_DEMO_MODE_ID, this.inDemoMode);
        editor.putBoolean(KEY_PREF_SETUP_DONE, this.firstSyncDone);
        editor.putString(KEY_PREF_THEME_ID, this.themeId);
    
        // A null config writes nothing, so the stored string stays and a later load with a null
        // field parses it again.
        if(this.configFileResponse != null) {
        	ObjectMapper mapper = new ObjectMapper();
        	try {
				String configFileResponseString = mapper.writeValueAsString(this.configFileResponse);
				editor.putString(KEY_PREF_CONFIG_FILE_STRING, configFileResponseString);
			} catch (JsonProcessingException e) {
				e.printStackTrace();
			}
        }
        // SharedPreferences treats putString with null as a remove, so null coordinates, social
        // type or date clear their keys.
        editor.putString(KEY_PREF_LAST_USER_POSITION_LAT, this.lastUserPositionLat);
        editor.putString(KEY_PREF_LAST_USER_POSITION_LON, this.lastUserPositionLon);
        editor.putInt(KEY_PREF_FLEXIBILITY_COUNTER, this.flexibilityCounter);
        editor.putString(KEY_PREF_LAST_USER_SOCIAL_TYPE, this.lastUserSocialType);
        editor.putInt(KEY_PREF_ARGEO_RADIUS, this.argeoRadius);
        editor.putString(KEY_PREF_CONFIG_FILE_DATE_STRING, this.configFileDate);
        // As with the config file, a null profile leaves the stored string untouched.
        if(this.lastSocialProfileResponse != null) {
        	try {
        		editor.putString(KEY_PREF_LAST_USER_SOCIAL_PROFILE, this.lastSocialProfileResponse.toString());
        	} catch (Exception e) {
				e.printStackTrace();
			}
        }
        // Flags go into the same editor so everything lands in the single commit below.
        saveDownloadedContentsMap(editor);
        editor.commit();
        return this;
    }
    
    private synchronized void saveDownloadedContentsMap(SharedPreferences.Editor editor) {
    	// Only keys present in the map are written; stored flags are never removed here.
    	if(downloadedContentsMap != null && downloadedContentsMap.keySet() != null) {
    		for(String s : downloadedContentsMap.keySet()) {
    			editor.putBoolean(KEY_PREF_DOWNLOAD_MAP_PREFIX + s, downloadedContentsMap.get(s));
    		}
    	}
    	
    }
    
    public PrefManager reset(Context localContext, boolean reload) {
        // Changes memory only; with reload true, load reads KEY_PREF_SETUP_DONE back from storage
        // and replaces this false with the stored value. The config and profile objects are kept,
        // because load fills them only when null.
        this.firstSyncDone = false;
        if (reload)
            this.load(localContext);
        return this;
    }

    public boolean isInDemoMode() {
        return inDemoMode;
    }

    public PrefManager setInDemoMode(boolean value) {
        this.inDemoMode = value;
        return this;
    }
    
    public boolean isFirstSyncDone() {
        return firstSyncDone;
    }

    public PrefManager setFirstSyncDone(boolean value) {
        this.firstSyncDone = value;
        return this;
    }

    public String getThemeId() {
        return themeId;
    }

    public PrefManager setThemeId(String themeId) {
        this.themeId = themeId;
        return this;
    }

	public ConfigFileResponse getConfigFile() {
		return configFileResponse;
	}

	public void setConfigFile(ConfigFileResponse configFileResponse) {
		this.configFileResponse = configFileResponse;
	}
    
	public String getLastUserPositionLat() {
		return lastUserPositionLat;
	}

	public void setLastUserPositionLat(String lastUserPositionLat) {
		this.lastUserPositionLat = lastUserPositionLat;
	}

	public String getLastUserPositionLon() {
		return lastUserPositionLon;
	}

	public void setLastUserPositionLon(String lastUserPositionLon) {
		this.lastUserPositionLon = lastUserPositionLon;
	}
	
	public int getFlexibilityCounter() {
		return flexibilityCounter;
	}

	public void setFlexibilityCounter(int flexibilityCounter) {
		this.flexibilityCounter = flexibilityCounter;
	}
	
	public String getLastUserSocialType() {
		return lastUserSocialType;
	}

	public void setLastUserSocialType(String lastUserSocialType) {
		this.lastUserSocialType = lastUserSocialType;
	}

	public JSONObject getLastSocialProfileResponse() {
		return lastSocialProfileResponse;
	}

	public void setLastSocialProfileResponse(JSONObject lastSocialProfileResponse) {
		this.lastSocialProfileResponse = lastSocialProfileResponse;
	}

	/**
	 * Returns the live map, so changes made through it are written on the next save.
	 */
	protected Map<String, Boolean> getDownloadedContentsMap() {
		return downloadedContentsMap;
	}

	protected void setDownloadedContentsMap(
			Map<String, Boolean> downloadedContentsMap) {
		this.downloadedContentsMap = downloadedContentsMap;
	}

	public boolean isOfflineContentDownloaded(long themeIdentifier) {
		// Unknown identifiers count as not downloaded.
		Boolean returnValue = downloadedContentsMap.get(String.valueOf(themeIdentifier));
		if(returnValue == null) {
			returnValue = false;
		}
		return returnValue;
	}

	public void setOfflineContentDownloaded(long themeIdentifier, boolean value) {
		// Changes memory only; save persists it.
		downloadedContentsMap.put(String.valueOf(themeIdentifier), value);
	}
	
	public int getArgeoRadius() {
		return argeoRadius;
	}

	public void setArgeoRadius(int argeoRadius) {
		this.argeoRadius = argeoRadius;
	}
	
	public String getConfigFileDate() {
		return configFileDate;
	}

	public void setConfigFileDate(String configFileDate) {
		this.configFileDate = configFileDate;
	}
	
}

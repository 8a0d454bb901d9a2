/*
 * Settings screen built from the preferences resource, with summaries that show the current stored
 * values. The change listener is registered in onResume and removed in onPause, so summaries
 * refresh on each change only while the screen is visible. onResume also loads tabletsettings
 * before filling the summaries, so updateSummaries needs onResume to have run first.
 */
package jp.co.renviza.phonetransfer.prefs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import jp.co.renviza.phonetransfer.R;

public class Settings extends PreferenceActivity implements
			SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * The first four keys and defaults match those in ContactPreference, so both classes read and
	 * write the same stored entries.
	 */
	public static final String PREF_PHONE_NUM = "phone_number";	
    public static final String DEFAULT_PHONE_NUM = "";
    
    public static final String PREF_SERVER = "server";	
    public static final String DEFAULT_SERVER = "10.0.0.254";
    
    public static final String PREF_TEL_SENDPORT = "telephone_sendport";	
    public static final String DEFAULT_TEL_SENDPORT = "51007";
    
    public static final String PREF_TEL_SENDPASS = "telephone_sendpass";	
    public static final String DEFAULT_TEL_SENDPASS = "";
    
    public static final String PREF_UNIT_MODE = "unit_mode";
    public static final String DEFAULT_UNIT_MODE = "0";
    
    private SharedPreferences tabletsettings;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.preferences);
	}
	
    @Override
    protected void onStart() {
    	super.onStart();
    }
	
    @Override
    public void onResume() {
        super.onResume();
        tabletsettings = PreferenceManager.getDefaultSharedPreferences(this);
        tabletsettings.registerOnSharedPreferenceChangeListener(this);
        // Called after registering, so the screen shows the current values even if nothing changes
        // while it is open.
        updateSummaries();
     } 

    @Override
    protected void onPause() {
        super.onPause();
        tabletsettings.unregisterOnSharedPreferenceChangeListener(this);
    }
	
 
    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {
    	updateSummaries();
    }
	
	public void updateSummaries()
	{
		// An empty value shows a not-set placeholder; otherwise the stored value itself is shown.
		if(tabletsettings.getString(PREF_PHONE_NUM, DEFAULT_PHONE_NUM).equals("")){
			getPreferenceScreen().findPreference(PREF_PHONE_NUM).setSummary("未設定");						
		}
		else{
			getPreferenceScreen().findPreference(PREF_PHONE_NUM).setSummary(tabletsettings.getString(PREF_PHONE_NUM, DEFAULT_PHONE_NUM));	
		}

		if(tabletsettings.getString(PREF_SERVER, DEFAULT_SERVER).equals("")){
			getPreferenceScreen().findPreference(PREF_SERVER).setSummary("未設定");						
		}
		else{
			getPreferenceScreen().findPreference(PREF_SERVER).setSummary(tabletsettings.getString(PREF_SERVER, DEFAULT_SERVER));	
		}

		if(tabletsettings.getString(PREF_TEL_SENDPORT, DEFAULT_TEL_SENDPORT).equals("")){
			getPreferenceScreen().findPreference(PREF_TEL_SENDPORT).setSummary("未設定");						
		}
		else{
			// Parsing and re-formatting drops leading zeros, e.g. "051007" shows as "51007"; a
			// stored value that is not a decimal integer shows as it is.
			try {
				getPreferenceScreen().findPreference(PREF_TEL_SENDPORT).setSummary(Integer.toString(Integer.parseInt(tabletsettings.getString(PREF_TEL_SENDPORT, DEFAULT_TEL_SENDPORT))));	
			} catch (NumberFormatException e) {
				getPreferenceScreen().findPreference(PREF_TEL_SENDPORT).setSummary(tabletsettings.getString(PREF_TEL_SENDPORT, DEFAULT_TEL_SENDPORT));
			}
		}
		
		if(tabletsettings.getString(PREF_TEL_SENDPASS, DEFAULT_TEL_SENDPASS).equals("")){
			getPreferenceScreen().findPreference(PREF_TEL_SENDPASS).setSummary("未設定");						
		}
		else{
			// A stored password gets a blank summary, so its text is never displayed here.
			getPreferenceScreen().findPreference(PREF_TEL_SENDPASS).setSummary("");	
		}
	}

	/**
	 * Sets the summary of a list setting. For each entry of the value array val that equals the
	 * stored string, the summary becomes the entry at the same index of the display array disp, so
	 * both arrays must line up index by index. With no match the summary is left unchanged.
	 */
	private void ListSummaries(String key, String def, int val, int disp) {
		for (int i = 0; i < getResources().getStringArray(val).length; i++) {
			if (tabletsettings.getString(key, def).equals(
					getResources().getStringArray(val)[i])) {
				this.getPreferenceScreen()
						.findPreference(key)
						.setSummary(
								getResources().getStringArray(disp)[i]);
			}
		}
	}
}

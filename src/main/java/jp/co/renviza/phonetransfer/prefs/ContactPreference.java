/*
 * Writes default settings into the app's default shared preferences on first launch.
 * onInitPreference must run before initSetting, because it is what loads mSharedPreferences. It
 * then checks the fast_set flag and calls initSetting only while that flag is unset. initSetting
 * stores the defaults together with fast_set set to true, so later launches keep whatever the user
 * has changed.
 */
package jp.co.renviza.phonetransfer.prefs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.co.renviza.phonetransfer.ContactActivity;

public class ContactPreference {
	
    public static final String PREF_FAST_SET = "fast_set";
	
	//１回目起動用
	public static final String DEFAULT_SERVER = "10.0.0.254";
	public static final String PREF_SERVER = "server";	
    
    public static final String DEFAULT_TEL_SENDPORT = "51007";
	public static final String PREF_TEL_SENDPORT = "telephone_sendport";	
    
    public static final String DEFAULT_TEL_SENDPASS = "";
    public static final String PREF_TEL_SENDPASS = "telephone_sendpass";	
    
    public static final String PREF_PHONE_NUM = "phone_number";	
    
    public static final String DEFAULT_PHONE_NUM = "";
	public static final String PREF_USERNAME = "username";	
    
    public static final String DEFAULT_USERNAME = "";
	 
	public static final Boolean DEFAULT_FAST_SET = true;
	
	private SharedPreferences mSharedPreferences = null;
	private Activity          mActivity = null;
	
	public ContactPreference(ContactActivity contactActivity){
		mActivity = contactActivity;
	}
	
    public void onInitPreference(){
    	mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);

    	// Reads false when the key does not exist yet, and that is what marks a first launch.
    	if(!mSharedPreferences.getBoolean(PREF_FAST_SET, false)){ //１回目起動の場合
    		initSetting();
    	}
    }
    
    public void initSetting(){
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.putString(PREF_PHONE_NUM, DEFAULT_PHONE_NUM);
		edit.putString(PREF_TEL_SENDPORT, DEFAULT_TEL_SENDPORT);
		edit.putString(PREF_TEL_SENDPASS, DEFAULT_TEL_SENDPASS);
		edit.putString(PREF_USERNAME, DEFAULT_USERNAME);
		edit.putString(PREF_SERVER, DEFAULT_SERVER);
		
		edit.putBoolean(PREF_FAST_SET, DEFAULT_FAST_SET);
		// commit writes synchronously, so the flag and the defaults are stored before this method
		// returns.
		edit.commit();
    }
}

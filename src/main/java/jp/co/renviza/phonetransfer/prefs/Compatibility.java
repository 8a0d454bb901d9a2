/*
 * Reports whether the running Android API level reaches a given minimum, for callers that branch
 * between system versions.
 */
package jp.co.renviza.phonetransfer.prefs;

import android.os.Build;

/**
 * API level checks for code that differs between Android versions.
 */
public class Compatibility {

	/**
	 * @param apiLevel API level required
	 * @return true when the running system is at least that API level
	 */
	public static boolean isCompatible(int apiLevel) {
		return Build.VERSION.SDK_INT >= apiLevel;
	}
}

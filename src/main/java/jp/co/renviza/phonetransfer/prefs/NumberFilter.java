/*
 * Limits a field to decimal digits, at most five of them.
 */
package jp.co.renviza.phonetransfer.prefs;

/**
 * Port number: digits only, at most 5 (DialogCheckPreference checks 1 to 65535 on OK).
 */
public class NumberFilter extends CharacterFilter {

	public NumberFilter() {
		super("0-9", 5);
	}
}

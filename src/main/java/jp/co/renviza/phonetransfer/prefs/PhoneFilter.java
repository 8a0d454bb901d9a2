/*
 * Allows digits, star, hash and the listed punctuation, four at most; the hyphen is escaped for
 * the regex class.
 */
package jp.co.renviza.phonetransfer.prefs;

/**
 * Extension: dial characters only, at most 4 (MessageSend sends it in 4 bytes). The symbols
 * + - ( ) / , . ; pass here and are refused by DialogCheckPreference on OK.
 */
public class PhoneFilter extends CharacterFilter {

	public PhoneFilter() {
		super("0-9*#+\\-()/,.;", 4);
	}
}

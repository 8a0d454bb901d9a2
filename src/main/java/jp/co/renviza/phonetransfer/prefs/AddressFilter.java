/*
 * Limits a text field to digits and dots, at most fifteen characters.
 */
package jp.co.renviza.phonetransfer.prefs;

/**
 * PBX address: an IPv4 address, digits and dots, at most 15 characters.
 */
public class AddressFilter extends CharacterFilter {

	public AddressFilter() {
		super("0-9.", 15);
	}
}

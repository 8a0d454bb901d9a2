/*
 * Allows only characters from space through tilde, sixteen at most.
 */
package jp.co.renviza.phonetransfer.prefs;

/**
 * Password: printable ASCII only, at most 16 (MessageSend sends it as 16 single bytes).
 */
public class PasswordFilter extends CharacterFilter {

	public PasswordFilter() {
		super(" -~", 16);
	}
}

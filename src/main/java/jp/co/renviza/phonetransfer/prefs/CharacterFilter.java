/*
 * Strips each edit down to an allowed character set, then lets the inherited LengthFilter cap the
 * field length.
 */
package jp.co.renviza.phonetransfer.prefs;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops typed characters outside the allowed set, then keeps the field within its length.
 */
class CharacterFilter extends InputFilter.LengthFilter {

	/** Regular expression class body of the allowed characters, e.g. "0-9." */
	private final String mAllowed;

	CharacterFilter(String allowed, int max) {
		super(max);
		mAllowed = allowed;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Drops characters outside the class; mAllowed sits between the brackets unescaped, so a
		// literal hyphen must be escaped.
		String kept = source.subSequence(start, end).toString().replaceAll("[^" + mAllowed + "]", "");
		// Dropped characters therefore never count toward the maximum.
		CharSequence limited = super.filter(kept, 0, kept.length(), dest, dstart, dend);
		if (limited != null) {
			return limited;
		}
		// null keeps the source as typed
		return kept.length() == end - start ? null : kept;
	}
}

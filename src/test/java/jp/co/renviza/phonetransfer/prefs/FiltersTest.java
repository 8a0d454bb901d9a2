/*
 * Checks the four filters both by typing one character at a time and by pasting a whole string. A
 * typed character is dropped on its own, while a paste is cleaned first and then cut to the
 * remaining length.
 */
package jp.co.renviza.phonetransfer.prefs;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

	/** Types the text one character at a time into a field with the filter. */
	private static String type(InputFilter filter, String text) {
		// Each append passes through the filter, as a single keystroke into a text field would.
		SpannableStringBuilder field = new SpannableStringBuilder();
		field.setFilters(new InputFilter[] { filter });
		for (char c : text.toCharArray()) {
			field.append(c);
		}
		return field.toString();
	}

	/** Pastes the text at once into a field that holds before. */
	private static String paste(InputFilter filter, String before, String text) {
		SpannableStringBuilder field = new SpannableStringBuilder(before);
		field.setFilters(new InputFilter[] { filter });
		field.append(text);
		return field.toString();
	}

	@Test
	public void filtersKeepAllowedCharactersWithinLength() {
		assertEquals("192.168.1.1", type(new AddressFilter(), "192.168.1.1a :"));
		assertEquals("123.123.123.123", type(new AddressFilter(), "123.123.123.1234"));
		// The paste is cleaned as a whole: a0.0b.1 becomes 0.0.1 and joins 10. to give 10.0.0.1.
		assertEquals("10.0.0.1", paste(new AddressFilter(), "10.", "a0.0b.1"));

		assertEquals("65535", type(new NumberFilter(), "65a5.35"));
		// A pasted six-digit run is cut to its first five digits.
		assertEquals("12345", paste(new NumberFilter(), "", "123456"));

		assertEquals("1*#-", type(new PhoneFilter(), "1a*#-5"));
		// The space is not a dial character, so only 1, 0, ( and , fill the four places.
		assertEquals("10(,", type(new PhoneFilter(), "1 0(,"));

		assertEquals("pass word_123456", type(new PasswordFilter(), "pass word_1234567890"));
		// Katakana lie outside space to tilde and are dropped before the length check.
		assertEquals("abc", paste(new PasswordFilter(), "", "パスabc"));
	}
}

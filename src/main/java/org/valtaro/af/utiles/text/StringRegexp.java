/*
 * Static regular-expression and string helpers built on java.util.regex: replacing, finding and
 * collecting matches, changing the first character's case, left padding and re-decoding text. Some
 * helpers catch and print exceptions and return a default, while replaceWithValue,
 * replaceWithRegularExpression and searchPatternMatches let a PatternSyntaxException or a null
 * source propagate.
 */
package org.valtaro.af.utiles.text;

import java.io.UnsupportedEncodingException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringRegexp {

	public static String replaceWithValue(String source, String patternExp,
			String value) {

		Pattern pattern = Pattern.compile(patternExp);// Compiling Pattern
		Matcher matcher = pattern.matcher(source);// Create Matcher for the source

		String output = matcher.replaceAll(value);

		return output;

	}

	public static String replaceWithRegularExpression(String source,
			String patternExp, String replacement) {

		Pattern pattern = Pattern.compile(patternExp);// Compiling Pattern
		Matcher matcher = pattern.matcher(source);// Create Matcher for the source

		StringBuffer buf = new StringBuffer(); // Create StringBuffer class object

		// Loop Control
		// Each match in source is replaced with the given text and the
		// output is stored in buf

		while (matcher.find()) {
			// The replacement is read as a Matcher replacement string, so $1 inserts group 1 and a
			// literal $ or backslash must be escaped; the loop gives the same result as
			// replaceAll.
			matcher.appendReplacement(buf, replacement);
		}

		// call appendtail method
		matcher.appendTail(buf);

		String result = buf.toString();
		return result;

	}

	public static String firstCharacterToUpperCase(String source) {

		if ((source != null) && (source.length() >= 1)) {
			// "abc" gives "Abc"; null and empty strings are returned unchanged.
			return (source.substring(0, 1).toUpperCase() + source.substring(1));
		} else {
			return source;
		}

	}

	public static String firstCharacterToLowerCase(String source) {

		if ((source != null) && (source.length() >= 1)) {
			return (source.substring(0, 1).toLowerCase() + source.substring(1));
		} else {
			return source;
		}

	}

	public static String getPatternSubstring(String source, String pattern) {

		String result = "";

		try {

			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(source);
			if (m.find()) {

				result = m.group();

			}

		} catch (Exception ex) {
			System.out.println(ex.toString());
		}

		return result;
	}

	public static boolean containsExpression(String source, String pattern) {

		boolean found = false;

		try {

			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(source);
			found = m.find();

		} catch (Exception ex) {
			System.out.println(ex.toString());
		}

		return found;
	}

	public static String decode(String source) {

		String result = source;

		try {

			// Reads each char back as an ISO-8859-1 byte and decodes those bytes as UTF-8, so
			// UTF-8 text misread as Latin-1, such as "Ã©", becomes "é".
			result = new String(source.getBytes("ISO-8859-1"), "UTF-8");

		} catch (UnsupportedEncodingException uee) {
			System.out.println(uee.toString());
		}

		return result;
	}

	public static String padLeft(String source, String variant, int elements) {

		String result = source;

		try {

			// padLeft("7", "0", 2) gives "007"; a zero or negative count leaves the source
			// unchanged.
			for (int i = 0; i < elements; i++) {
				result = variant + result;
			}

		} catch (Exception ex) {
			System.out.println(ex.toString());
		}

		return result;
	}

	public static String padLeftForLength(String source, String variant,
			int length) {

		String result = source;

		try {

			// A source already at or above length gives zero or negative elements, so it is
			// returned as is; a null source is caught and returned as null.
			int elements = length - source.length();

			result = padLeft(source, variant, elements);

		} catch (Exception ex) {
			System.out.println(ex.toString());
		}

		return result;
	}

	public static Vector<String> searchPatternMatches(String source, String patternExp) {

		Vector matches = new Vector();

		Pattern pattern = Pattern.compile(patternExp); 
		Matcher matcher = pattern.matcher(source); 
		while (matcher.find()) {

			String groupFound = matcher.group();
			matches.add(groupFound);

		}

		return matches;

	}
}

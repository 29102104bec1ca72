/*
 * Joins string arrays with a delimiter and splits a string on a single character, optionally
 * keeping empty tokens. Both are stateless static helpers.
 */
package com.googlecode.garvivex.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Some utilities for handling csv fields etc.
 * 
 */
public class CSVUtil {

	/**
	 * Private constructor, so the class is never instantiated.
	 */
	private CSVUtil() {
	}

	/**
	 * a more simple implementation of implode
	 * 
	 * @param values
	 *            the string values which should be imploded
	 * @param delimiter
	 *            the delimiter which should be placed between the strings
	 * @return the imploded values to one single String
	 */
	public static String implode(String[] values, String delimiter) {
		StringBuilder implodedValue = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			// The delimiter goes before every element except the first, so {"a","b"} with ","
			// gives "a,b", and an empty array gives "".
			if (i != 0)
				implodedValue.append(delimiter);
			implodedValue.append(values[i]);
		}
		return implodedValue.toString();
	}

	/**
	 * splits a string at the given separator.<br>
	 * if preserveAllTokens is set, empty strings between adjacent separators
	 * are kept as tokens
	 * 
	 * @param s
	 *            the string which should be splitted
	 * @param separator
	 *            the separator where the string should be splitted
	 * @param preserveAllTokens
	 *            whether empty tokens should be kept
	 * @return an array of strings
	 */
	public static String[] split(String s, char separator, boolean preserveAllTokens) {
		// Null input gives null, not an empty array, while "" gives an empty array.
		if (s == null)
			return null;
		int len = s.length();
		if (len == 0)
			return new String[0];
		List<String> list = new ArrayList<String>();
		int i = 0, start = 0;
		boolean match = false;
		boolean lastMatch = false;
		while (i < len) {
			if (s.charAt(i) == separator) {
				// Without preserveAllTokens, a token is emitted only if a non-separator char was
				// seen since the last cut, so "a,,b" gives [a, b] and leading separators are
				// skipped. With it, "a,,b" gives [a, "", b].
				if (match || preserveAllTokens) {
					list.add(s.substring(start, i));
					match = false;
					lastMatch = true;
				}
				start = ++i;
				continue;
			}
			lastMatch = false;
			match = true;
			i++;
		}
		// Emits the trailing token. With preserveAllTokens, a string ending in a separator adds an
		// empty last token through lastMatch, so "a," gives [a, ""], but without the flag it gives
		// [a].
		if (match || (preserveAllTokens && lastMatch)) {
			list.add(s.substring(start, i));
		}
		return list.toArray(new String[list.size()]);
	}
}

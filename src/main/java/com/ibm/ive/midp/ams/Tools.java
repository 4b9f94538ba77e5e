/*
 * Static string helpers: replacing and removing substrings, padding and trimming with a chosen
 * character or string, ASCII character-class tests, and random strings. Each random helper draws
 * through getRandomInt from one shared Random. fill is padRight applied to an empty string. Each
 * strip pair trims the right end first, then the left. The char and int overloads turn the
 * character into a one-character string for the comparison.
 */
package com.ibm.ive.midp.ams;

import java.util.Random;

public class Tools {
	/**
	 * Created once when the class loads, so all random helpers draw from a single sequence.
	 */
	private static Random rand = new Random();
	
	/**
	 * Replaces every occurrence, scanning on after each replacement, so "a.b.c" with "." to "/"
	 * gives "a/b/c". An empty search text replaces nothing.
	 */
	public static String changeAll(String from, String to, String target) {
		int inx = -1;
		String s1 = "";
		String s2 = ""; 
		String result = target;
		int lenFrom = from.length();
		int lenTo = to.length();
		int lenTarget = target.length();
		
		// Nothing to replace if the target is shorter than the search string, or nothing is searched
		if (lenTarget < lenFrom || lenFrom == 0)
			return target;
		
		inx = target.indexOf(from);
		if (inx == -1)
			return target;
		
		if (inx > 0)
			s1 = target.substring(0, inx);

		if (inx + lenFrom <= lenTarget)
			s2 = target.substring(inx + lenFrom);
		
		// The replacement itself is not searched again.
		result = s1 + to + changeAll(from, to, s2);
		return result;
	}
	
	/**
	 * A count of zero or less returns an empty string because padRight's loop does not run;
	 * fill('-', 3) gives "---".
	 */
	public static String fill(char fillCharacter, int count) {
		return padRight("", fillCharacter, count);
	}
	
	public static String getRandomAlphaNumericString(int length) {
		return getRandomString(length, "abcdefghijklmnopqrstuvwxyz0123456789");
	}
	
	/**
	 * from and to are inclusive for getRandomInt, so each character is one of the 26 lowercase
	 * ASCII letters.
	 */
	public static String getRandomAlphaString(int length) {
		if (length <= 0)
			return "";
		
		int i = 0;
		int from = 'a';
		int to = 'z';
		String s = "";
		
		for (i = 0; i < length; ++i) {
			s += (char) getRandomInt(from, to);
		}
		
		return s;
	}
	
	public static String getRandomHexSequence(int length) {
		int i = 0;
		String s = "";
		String hexChars = "0123456789ABCDEF";
		
		// An odd length is rounded up, so 3 gives four hex digits; a negative odd length has
		// remainder -1 in Java, stays unchanged and yields an empty string.
		if (length%2 == 1)
			length++;
		for (i = 0; i < length; ++i)
			s += hexChars.charAt(getRandomInt(0, hexChars.length() - 1));
		return s;
	}
	
	/**
	 * Both bounds are inclusive; to must not be less than from, or the remainder divisor becomes
	 * zero or negative.
	 */
	public static int getRandomInt(int from, int to) {
		int j = rand.nextInt();
		// Mapping with -(j + 1) instead of negating turns Integer.MIN_VALUE into
		// Integer.MAX_VALUE, so j is never negative before the remainder; from 0, to 15 then
		// yields 0..15.
		if (j < 0)
			j = -(j + 1);
		
		j = j % (to - from + 1);
		return j + from;
	}
	
	public static String getRandomNumericString(int length) {
		return getRandomString(length, "0123456789");
	}
	
	public static String getRandomString(int length, String selection) {
		if (length <= 0)
			return "";
		
		int i = 0;
		int from = 0;
		int to = selection.length();
		String s = "";
		
		for (i = 0; i < length; ++i)
			s += selection.charAt(getRandomInt(from, to - 1));
		return s;
	}
	
	public static boolean isAlpha(char ch) {
		// 97-122 and 65-90 are ASCII 'a'-'z' and 'A'-'Z'; letters outside ASCII are rejected.
		if ((ch >= 97) && (ch <= 122))
			return true;
		else if ((ch >= 65) && (ch <= 90))
			return true;
		else
			return false;
	}
	
	/**
	 * An empty token has no failing character and returns true, as do the other String tests.
	 */
	public static boolean isAlpha(String token) {
		for (int i = 0; i < token.length(); i++) {
			if (!isAlpha(token.charAt(i)))
				return false;
		}
		
		return true;
	}
	
	public static boolean isAlphaNum(char ch) {
		if (isAlpha(ch) || isNumeric(ch))
			return true;
		return false;
	}
	
	public static boolean isAlphaNum(String token) {
		for (int i = 0; i < token.length(); i++) {
			if (!isAlphaNum(token.charAt(i)))
				return false;
		}
		
		return true;
	}
	
	public static boolean isNumeric(char ch) {
		if ((ch >= 48) && (ch <= 57))
			return true;
		else
			return false;
	}
	
	public static boolean isNumeric(String token) {
		for (int i = 0; i < token.length(); i++) {
			if (!isNumeric(token.charAt(i)))
				return false;
		}
		
		return true;
	}
	
	/**
	 * A string already at or past length comes back unchanged and is never cut; padLeft("7", '0',
	 * 3) gives "007".
	 */
	public static String padLeft(String aString, char padCharacter, int length) {
		String s = aString;

		int count = length - aString.length();
		for (int i = 0; i < count; ++i)
			s = padCharacter + s;
		
		return s;
	}
	
	public static String padRight(String aString, char padCharacter, int length) {
		String s = aString;

		int count = length - aString.length();
		for (int i = 0; i < count; ++i)
			s += padCharacter;
		
		return s;
	}

	public static String strip(String aString, char trimCharacter) {
		String s = stripRight(aString, trimCharacter);
		s = stripLeft(s, trimCharacter);
		return s;
	}
	
	public static String strip(String aString, int trimCharacter) {
		String s = stripRight(aString, trimCharacter);
		s = stripLeft(s, trimCharacter);
		return s;
	}
	
	public static String strip(String aString, String trimString) {
		String s = stripRight(aString, trimString);
		s = stripLeft(s, trimString);
		return s;
	}
	
	public static String stripAll(String string) {
		return stripAll(string, ' ');
	}
	
	public static String stripAll(String string, char ch) {
		String s = "";
		char t;
		int len = string.length();
		
		for (int i = 0; i < len; ++i) {
			t = string.charAt(i);
			if (t != ch)
				s += t;
		}
		
		return s;
	}
	
	public static String stripAll(String string, int ch) {
		String s = "";
		char t;
		int len = string.length();
		
		for (int i = 0; i < len; ++i) {
			t = string.charAt(i);
			// t widens to int here, so a ch outside the char range never matches and the string is
			// copied whole.
			if (t != ch)
				s += t;
		}
		
		return s;
	}
	
	/**
	 * Unlike changeAll, it rescans the whole result after each removal, so text joined by a
	 * removal goes too: "aabb" with "ab" becomes "ab", then "". An empty stripThis removes
	 * nothing, so the result equals the target and recursion stops.
	 */
	public static String stripAll(String target, String stripThis) {
		int inx = -1;
		String s1 = "";
		String s2 = ""; 
		String result = target;
		int lenString = stripThis.length();
		int lenTarget = target.length();
		
		// Can we eliminate this string instantly
		if (lenTarget < lenString)
			return target;
		
		// Did we find the exact string
		if (target.equals(stripThis))
			return "";
		
		inx = target.indexOf(stripThis);
		if (inx == -1)
			return target;
		
		if (inx > 0)
			s1 = target.substring(0, inx);

		if (inx + lenString <= lenTarget)
			s2 = target.substring(inx + lenString);
		
		result = s1 + s2;
		if (!result.equals(target))
			return stripAll(result, stripThis);
		else
			return result;
	}
	
	public static String stripLeft(String aString) {
		String s = aString;
		
		// Only the space character is removed; tabs and other whitespace stay.
		while (s.length() >= 1 && s.startsWith(" "))
			s = s.substring(1);
		return s;
	}
	
	public static String stripLeft(String aString, char trimCharacter) {
		String s = aString;
		StringBuffer t = new StringBuffer();
		t.append(trimCharacter);
		String trimString = new String(t);
		
		while (s.length() >= 1 && s.startsWith(trimString))
			s = s.substring(1);
		return s;
	}
	
	public static String stripLeft(String aString, int trimCharacter) {
		String s = aString;
		StringBuffer t = new StringBuffer();
		t.append((char) trimCharacter);
		String trimString = new String(t);
		
		while (s.length() >= 1 && s.startsWith(trimString))
			s = s.substring(1);
		return s;
	}
	
	public static String stripLeft(String aString, String trimString) {
		String s = aString;
		
		int len = trimString.length();
		// The len > 0 test prevents an endless loop on an empty trimString, since every string
		// starts with "" and substring(0) changes nothing.
		while (len > 0 && s.length() >= len && s.startsWith(trimString))
			s = s.substring(len);
		return s;
	}
	
	public static String stripRight(String aString) {
		String s = aString;
		
		while (s.length() >= 1 && s.substring(s.length() - 1).equals(" "))
			s = s.substring(0, s.length() - 1);
		return s;
	}	

	public static String stripRight(String aString, char trimCharacter) {
		String s = aString;
		StringBuffer t = new StringBuffer();
		t.append(trimCharacter);
		String trimString = new String(t);
		
		while (s.length() >= 1 && s.substring(s.length() - 1).equals(trimString))
			s = s.substring(0, s.length() - 1);
		return s;
	}	
	
	public static String stripRight(String aString, int trimCharacter) {
		String s = aString;
		StringBuffer t = new StringBuffer();
		t.append((char) trimCharacter);
		String trimString = new String(t);
		
		while (s.length() >= 1 && s.substring(s.length() - 1).equals(trimString))
			s = s.substring(0, s.length() - 1);
		return s;
	}	
	
	public static String stripRight(String aString, String trimString) {
		String s = aString;
		
		int len = trimString.length();
		// len > 0 guards against an endless loop on an empty trimString, as in stripLeft.
		while (len > 0 && s.length() >= len && s.substring(s.length() - len).equals(trimString))
			s = s.substring(0, s.length() - len);
		return s;
	}
}

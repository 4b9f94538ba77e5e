/*
 * Holds a dotted version such as "1.2.3" as a fixed count of int tokens, three from getNumTokens,
 * and compares versions. The constructor reads that count before initialize sizes the array.
 * Missing tokens stay zero and extra ones are dropped. Ordering compares zero-padded expanded
 * strings, while equals compares tokens directly. Each String overload parses its argument into a
 * new Version first.
 */
package com.ibm.ive.midp.ams;

public class Version {
	/** The number of significant tokens used to tokenize this version representation */
	protected int numTokens = 0;
	/** The tokenized intArray representation of this version number */
	private int[] tokens = null;
	/**
	 * Disallow any automatic constructor
	 */
	private Version() {
		// Not currently used
	}
	
	public Version(String version) {
		numTokens = getNumTokens();
		initialize(version);
	}
	
	public String asCondensedString() {
		String temp = "";
		
		// A zero version, including one built from null or blank text, condenses to an empty
		// string, not "0.0.0".
		if (!isZero()) {
			for (int i = 0; i < numTokens; i++) {
				temp += "" + tokens[i];
				if ((i+1) < numTokens)
					temp += ".";
			}
			
			return temp;
		}
		
		return temp;
	}
	
	public String asExpandedString() {
		String temp = "";
		
		for (int i = 0; i < numTokens; i++) {
			// Four-digit padding makes string order follow numeric order: 1.10.0 gives
			// "0001.0010.0000", which sorts after 1.9.0's "0001.0009.0000". This holds only for
			// tokens of at most four digits, since padLeft never truncates.
			temp += padLeft("" + tokens[i], '0', 4);
			if ((i+1) < numTokens)
				temp += ".";
		}
		
		return temp;
	}
	
	public int[] asIntArray() {
		// Returns the internal array itself, so a caller's changes alter this Version.
		return tokens;
	}
	
	public boolean earlierThan(Version targetVersion) {
		if (asExpandedString().compareTo(targetVersion.asExpandedString()) < 0)
			return true;
		return false;
	}
	
	public boolean earlierThan(String v) {
		return earlierThan(new Version(v));
	}
	
	public boolean equalOrEarlierThan(Version targetVersion) {
		if (equals(targetVersion))
			return true;
		return earlierThan(targetVersion);
	}
	
	public boolean equalOrEarlierThan(String v) {
		return equalOrEarlierThan(new Version(v));
	}
	
	public boolean equalOrLaterThan(Version targetVersion) {
		if (equals(targetVersion))
			return true;
		return laterThan(targetVersion);	
	}
	
	public boolean equalOrLaterThan(String v) {
		return equalOrLaterThan(new Version(v));
	}

	/**
	 * Taking a Version overloads rather than overrides Object.equals, so collections such as
	 * HashMap keep identity equality; only numTokens entries are compared.
	 */
	public boolean equals(Version targetVersion) {
		int[] tempArray = targetVersion.asIntArray();
	
		for (int i = 0; i < numTokens; i++) {
			if (tokens[i] != tempArray[i])
				return false;
		}
		
		return true;
	}
	
	public boolean equals(String v) {
		return equals(new Version(v));
	}
	
	public int getNumTokens() {
		return 3;
	}
	
	private void initialize(String version) {
		this.tokens = new int[numTokens];
		for (int i = 0; i < numTokens; i++)
			tokens[i] = 0;

		if ((version == null) || (version.trim().length() == 0))
			return;
		
		tokens = getTokens(version, numTokens);
	}
	
	private boolean isNumeric(char ch) {
		if ((ch >= '0') && (ch <= '9'))
			return true;
		else
			return false;
	}
	
	private boolean isNumeric(String token) {
		for (int i = 0; i < token.length(); i++) {
			if (!isNumeric(token.charAt(i)))
				return false;
		}
		
		return true;
	}
	
	public boolean isZero() {
		for (int i = 0; i < numTokens; i++) {
			if (tokens[i] != 0)
				return false;
		}
		
		return true;
	}
	
	public boolean laterThan(Version targetVersion) {
		if (asExpandedString().compareTo(targetVersion.asExpandedString()) > 0)
			return true;
		return false;
	}
	
	public boolean laterThan(String v) {
		return laterThan(new Version(v));
	}
	
	private String padLeft(String aString, char padCharacter, int length) {
		String s = aString;

		int count = length - aString.length();
		for (int i = 0; i < count; ++i)
			s = padCharacter + s;
		
		return s;
	}
	
	public String toString() {
		return asCondensedString();
	}
	
	private int[] getTokens(String s, int maxTokens) {
		int[] parts = new int[maxTokens];
		int i = 0;
		int count = 0;
		char ch = 0;
		String t = "";
		int len = s.length();
		
		for (i = 0; i < len; i++) {
			ch = s.charAt(i);
			if (ch == '.') {
				if (count < maxTokens)
					parts[count] = Integer.parseInt(t);
				count++;
				t = "";
			}
			else
				t += ch;
		}
		
		// The trailing token belongs at the position following the last separator
		if (t.length() > 0 && count < maxTokens) 
			parts[count] = Integer.parseInt(t);
		
		return parts;
	}
}

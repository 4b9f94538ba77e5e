/*
 * Checks that Tools.changeAll replaces each match once without rescanning inserted text, and
 * returns the text unchanged for an empty pattern.
 */
package com.ibm.ive.midp.ams;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ToolsTest {

	@Test
	public void changeAllReplacesEachOccurrenceOnce() {
		assertEquals("a/b/c", Tools.changeAll(".", "/", "a.b.c"));
		assertEquals("baanaanaa", Tools.changeAll("a", "aa", "banana"));
		assertEquals("abc", Tools.changeAll("", "x", "abc"));
	}
}

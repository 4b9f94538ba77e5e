/*
 * Tests that ToneSequenceCompiler.compileToMidi turns ToneControl byte sequences into a timed
 * event array and rejects malformed ones.
 */
package com.ibm.ive.microedition.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import javax.microedition.media.control.ToneControl;

import org.junit.Test;

public class ToneSequenceCompilerTest {

	@Test
	public void compilesNotesRestsBlocksAndRepeatsIntoTimedMidi() {
		// Block 0 holds C4 for 2, is played once, then a rest of 1 and note 62 repeated twice;
		// with tempo 15 and resolution 40, durations 2 and 1 come out as delays 200 and 100.
		byte[] sequence = { ToneControl.VERSION, 1, ToneControl.TEMPO, 15, ToneControl.RESOLUTION, 40,
				ToneControl.BLOCK_START, 0, ToneControl.C4, 2, ToneControl.BLOCK_END, 0,
				ToneControl.PLAY_BLOCK, 0, ToneControl.SET_VOLUME, 50, ToneControl.SILENCE, 1,
				ToneControl.REPEAT, 2, 62, 1 };
		int on = 0x7F3C93, off = 0x7F3C83, restOn = 0x003C93, restOff = 0x003C83;
		int noteOn = 0x3F3E93, noteOff = 0x3F3E83;
		assertArrayEquals(new int[] { 0, on, 200, off, 0, restOn, 100, restOff, 0, noteOn, 100, noteOff,
				0, noteOn, 100, noteOff }, ToneSequenceCompiler.compileToMidi(sequence, 3, 0));
	}

	@Test
	public void rejectsAnInvalidSequence() {
		// Rejected cases: a bare TEMPO pair, version 2, a block ended under another number,
		// playing undefined block 5, a note with no duration, and a block that plays itself.
		byte[][] invalid = { { ToneControl.TEMPO, 30 }, { ToneControl.VERSION, 2 },
				{ ToneControl.VERSION, 1, ToneControl.BLOCK_START, 0, ToneControl.C4, 8, ToneControl.BLOCK_END, 1 },
				{ ToneControl.VERSION, 1, ToneControl.PLAY_BLOCK, 5 }, { ToneControl.VERSION, 1, ToneControl.C4 },
				{ ToneControl.VERSION, 1, ToneControl.BLOCK_START, 0, ToneControl.PLAY_BLOCK, 0, ToneControl.BLOCK_END, 0,
						ToneControl.PLAY_BLOCK, 0 } };
		for (int i = 0; i < invalid.length; i++) {
			try {
				ToneSequenceCompiler.compileToMidi(invalid[i], 0, 0);
				fail("sequence " + i + " was accepted");
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}

/*
 * Translates a ToneControl tone sequence into a flat int array of timed MIDI note events.
 * compileToMidi builds a compiler whose compile pass checks the header, reads optional tempo and
 * resolution, records each block definition as start and end offsets into fSequence, then plays
 * the main sequence; playSequence and playBlock walk the bytes recursively and playNote appends
 * four ints per note. Reading past the end of a truncated sequence raises
 * ArrayIndexOutOfBoundsException, which getMidiSequence turns into IllegalArgumentException.
 */
package com.ibm.ive.microedition.media;

import com.ibm.ive.midp.MidpMsg;

import java.util.Vector;

import javax.microedition.media.control.ToneControl;

public class ToneSequenceCompiler {

	private byte[] fSequence;
	private int fMidiChannel;
	private int fTempo;
	private int fResolution;
	private int fVolume;
	private int fMsPerDuration;
	private int fBlockDefs[][];
	private int fProgram;

	public static int[] compileToMidi(byte[] sequence, int chan, int program) {
		// -1 selects the default program from Settings.
		if (-1 == program) {
			program = Settings.getDefaultMidiProgram();
		}
		ToneSequenceCompiler tsc = new ToneSequenceCompiler(sequence, chan, program);
		return (tsc.getMidiSequence());
	}

	private ToneSequenceCompiler(byte[] sequence, int chan, int program) {
		fSequence = sequence;
		fMidiChannel = chan;
		// These apply when the sequence omits TEMPO or RESOLUTION: tempo 30, that is 120 beats per
		// minute, and resolution 64.
		fTempo = 30;
		fResolution = 64;
		fVolume = 100;
		fBlockDefs = new int[128][];
		fProgram = program;
	}

	private void playNote(Vector v, int note, int duration) {
		int midiBytes;

		// Volume 0..100 scales to MIDI velocity 0..127: 100 gives 127, 50 gives 63.
		int volume = fVolume * 127 / 100;
		if (note == ToneControl.SILENCE) {
			// Rest
			note = ToneControl.C4;
			volume = 0;
		}
		// Each note is four ints: delay 0, note-on word, delay of duration * fMsPerDuration ms,
		// note-off word. A word packs velocity, note and status into bits 16-23, 8-15 and 0-7:
		// note 60 at velocity 127 on channel 0 gives note-on 0x7F3C90.
		v.addElement(new Integer(0));
		midiBytes = (volume << 16) | (note << 8) | (0x90 | fMidiChannel);
		v.addElement(new Integer(midiBytes));
		v.addElement(new Integer(duration * fMsPerDuration));
		midiBytes = (volume << 16) | (note << 8) | (0x80 | fMidiChannel);
		v.addElement(new Integer(midiBytes));
	}

	private void playBlock(Vector v, int blockNumber) {
		int blockDef[] = fBlockDefs[blockNumber];

		if (blockDef == null) {
			throw new IllegalArgumentException(MidpMsg.getString("ToneSequenceCompiler.playBlock.IllegalArgumentException"));
		}
		// The stored range starts after the block number and ends before its BLOCK_END byte, so
		// neither marker is played.
		playSequence(v, blockDef[0], blockDef[1]);
	}

	private void playSequence(Vector v, int pc, int stop) {
		int i;
		while (pc < stop) {
			switch (fSequence[pc]) {
			case ToneControl.PLAY_BLOCK:
				pc++;
				int blockNumber = fSequence[pc];
				pc++;
				if (blockNumber < 0 || blockNumber > 127) {
					throw new IllegalArgumentException(MidpMsg.getString("ToneSequenceCompiler.playSequence.iae1"));
				}
				playBlock(v, blockNumber);
				break;
			case ToneControl.SET_VOLUME:
				pc++;
				// The new volume stays in the field for all later notes, including after a block
				// returns.
				fVolume = fSequence[pc];
				pc++;
				if (fVolume < 0 || fVolume > 100) {
					throw new IllegalArgumentException(MidpMsg.getString("ToneSequenceCompiler.playSequence.iae2"));
				}
				break;
			case ToneControl.REPEAT:
				pc++;
				int repeatCount = fSequence[pc];
				pc++;
				int note = fSequence[pc];
				pc++;
				int duration = fSequence[pc];
				pc++;
				if (repeatCount < 2 || repeatCount > 127) {
					throw new IllegalArgumentException(MidpMsg.getString("ToneSequenceCompiler.playSequence.iae3"));
				}
				if (note < -1 || note > 127) {
					throw new IllegalArgumentException(MidpMsg.getString("ToneSequenceCompiler.playSequence.iae4"));
				}
				if (duration < 1 || duration > 127) {
					throw new IllegalArgumentException(MidpMsg.getString("ToneSequenceCompiler.playSequence.iae5"));
				}
				// REPEAT emits repeatCount separate notes: 3 gives twelve ints.
				for (i = 0; i < repeatCount; i++) {
					playNote(v, note, duration);
				}
				break;
			default:
				// Any other byte is a note, with -1 (SILENCE) allowed as a rest, followed by its
				// duration.
				note = fSequence[pc];
				pc++;
				duration = fSequence[pc];
				pc++;
				if (note < -1 || note > 127) {
					throw new IllegalArgumentException(MidpMsg.getString("ToneSequenceCompiler.playSequence.iae6"));
				}
				if (duration < 1 || duration > 127) {
					throw new IllegalArgumentException(MidpMsg.getString("ToneSequenceCompiler.playSequence.iae7"));
				}
				playNote(v, note, duration);
			}
		}
	}

	private void compile(Vector v) {

		int pc = 0;

		if (fSequence[pc] != ToneControl.VERSION) {
			throw new IllegalArgumentException(MidpMsg.getString("ToneSequenceCompiler.compile.iae1"));
		}
		pc++;
		if (fSequence[pc] != 1) {
			throw new IllegalArgumentException(MidpMsg.getString("ToneSequenceCompiler.compile.iae2"));
		}
		pc++;
		// Optional tempo
		if (fSequence[pc] == ToneControl.TEMPO) {
			pc++;
			fTempo = fSequence[pc];
			if (fTempo < 5 || fTempo > 127) {
				throw new IllegalArgumentException(MidpMsg.getString("ToneSequenceCompiler.compile.iae3"));
			}
			pc++;
		}
		// Optional resolution
		if (fSequence[pc] == ToneControl.RESOLUTION) {
			pc++;
			fResolution = fSequence[pc];
			if (fResolution < 1 || fResolution > 127) {
				throw new IllegalArgumentException(MidpMsg.getString("ToneSequenceCompiler.compile.iae4"));
			}
			pc++;
		}
		// milliseconds per duration unit: a whole note (4 beats at fTempo * 4 beats
		// per minute) divided by the resolution
		fMsPerDuration = 240000 / (fResolution * fTempo * 4);

		while (fSequence[pc] == ToneControl.BLOCK_START) {
			pc++;
			int blockNumber = fSequence[pc];
			pc++;
			if (blockNumber < 0 || blockNumber > 127) {
				throw new IllegalArgumentException(MidpMsg.getString("ToneSequenceCompiler.compile.iae5"));
			}
			if (fBlockDefs[blockNumber] != null) {
				throw new IllegalArgumentException(MidpMsg.getString("ToneSequenceCompiler.compile.iae6"));
			}
			// The block is registered before its body is scanned, so a self-reference would pass
			// the null check below and needs its own test; since only earlier blocks can be named,
			// block calls cannot recurse.
			fBlockDefs[blockNumber] = new int[2];
			fBlockDefs[blockNumber][0] = pc;
			while (true) {
				if (fSequence[pc] == ToneControl.BLOCK_END) {
					fBlockDefs[blockNumber][1] = pc;
					pc++;
					if (fSequence[pc] != blockNumber) {
						// mismatched block_start and block_end
						throw new IllegalArgumentException(MidpMsg.getString("ToneSequenceCompiler.compile.iae9"));
					}
					if (fBlockDefs[blockNumber][1] == fBlockDefs[blockNumber][0]) {
						throw new IllegalArgumentException(MidpMsg.getString("ToneSequenceCompiler.compile.iae10"));
					}
					pc++;
					break;
				}
				// skip over the block rather than play it now
				switch (fSequence[pc]) {
				case ToneControl.PLAY_BLOCK:
					pc++;
					int blockNum = fSequence[pc];
					pc++;
					if (blockNum < 0 || blockNum > 127) {
						throw new IllegalArgumentException(MidpMsg
								.getString("ToneSequenceCompiler.compile.iae7"));
					}
					// A referenced block must already be registered, and no block plays itself.
					if (fBlockDefs[blockNum] == null || blockNum == blockNumber) {
						throw new IllegalArgumentException(MidpMsg
								.getString("ToneSequenceCompiler.compile.iae8"));
					}
					break;
				// Inside a definition operands are only skipped; playSequence checks them when the
				// block is played.
				case ToneControl.SET_VOLUME:
					pc++;
					pc++;
					break;
				case ToneControl.REPEAT:
					pc++;
					pc++;
					pc++;
					pc++;
					break;
				default:
					pc++;
					pc++;
					break;
				}
			}
		}
		// The main sequence runs from the first byte after the last block definition to the end of
		// the array.
		playSequence(v, pc, fSequence.length);
	}

	private int[] getMidiSequence() {
		int i;

		Vector v = new Vector();
		try {
			compile(v);
		}
		catch (ArrayIndexOutOfBoundsException e) {
			throw new IllegalArgumentException(MidpMsg.getString("ToneSequenceCompiler.getMidiSequence.iae"));
		}
		int[] result = new int[v.size()];
		for (i = 0; i < result.length; i++) {
			result[i] = ((Integer) v.elementAt(i)).intValue();
		}
		return (result);
	}
}

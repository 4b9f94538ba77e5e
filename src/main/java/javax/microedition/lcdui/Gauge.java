/*
 * Keeps a gauge's maximum and current value under MIDP's rules and passes each change to an
 * attached GaugePeer. An interactive gauge needs a positive maximum. A non-interactive gauge may
 * also use INDEFINITE, and then its value is one of the four state codes 0 to 3 rather than a
 * level. In all other cases the value is clamped into 0..max. The remaining methods tell form
 * layout whether the gauge fits in an Alert and how it aligns and breaks rows.
 */
package javax.microedition.lcdui;

public class Gauge extends Item {

	public static final int CONTINUOUS_IDLE = 0;
	public static final int CONTINUOUS_RUNNING = 2;
	public static final int INCREMENTAL_IDLE = 1;
	public static final int INCREMENTAL_UPDATING = 3;
	public static final int INDEFINITE = -1;

	boolean fInteractive;
	int fMax;
	int fValue;
	GaugePeer fPeer;

	public Gauge(String label, boolean interactive, int maxValue, int initialValue) {
		super (label);

		fInteractive = interactive;
		
		if (fInteractive) {
			if (maxValue <= 0) throw new IllegalArgumentException();
		}
		else {
			if (maxValue <= 0 && maxValue != INDEFINITE) throw new IllegalArgumentException();
			if (maxValue == INDEFINITE && (initialValue < CONTINUOUS_IDLE || initialValue > INCREMENTAL_UPDATING)) 
				throw new IllegalArgumentException();
		}

		fMax = maxValue;
		// A definite gauge clamps the start value to max here and to 0 below: max 10 with initial
		// 15 gives 10, and initial -3 gives 0. An indefinite state code has already been checked
		// to be 0..3, so it passes unchanged.
		if (fInteractive || (!fInteractive && fMax != INDEFINITE))
			fValue	= (initialValue > fMax) ? fMax : initialValue;
		else
			fValue = initialValue;
		
		fValue	= (fValue < 0) ? 0 : fValue; 

		if (fPeer != null) fPeer.newMaxValue(fMax);
		if (fPeer != null) fPeer.newValue(fValue);
	}

	public int getMaxValue() {
		return fMax;
	}

	public int getValue() {
		return fValue;
	}

	public boolean isInteractive() {
		return fInteractive;
	}

	public void setMaxValue(int maxValue) {
		if (fInteractive) {
			if (maxValue <= 0) throw new IllegalArgumentException();
		}
		else {
			if (maxValue <= 0 && maxValue != INDEFINITE) throw new IllegalArgumentException();
		}

		// Entering indefinite resets the level to 0, which reads as CONTINUOUS_IDLE.
		if (!fInteractive && fMax != INDEFINITE && maxValue == INDEFINITE)
			fValue = 0;
		// Leaving indefinite, the state code is no level: the value starts at 0.
		else if (!fInteractive && fMax == INDEFINITE && maxValue != INDEFINITE)
			fValue = 0;
		else if ((fInteractive || (!fInteractive && maxValue != INDEFINITE)) && 
					(fValue > maxValue)) 
			fValue = maxValue;

		// fMax is stored before the peer is told, because the peer classifies the gauge by calling
		// getMaxValue.
		fMax = maxValue;
		if (fPeer != null) fPeer.newMaxValue(fMax);
	}

	public void setValue(int value) {
		if (fInteractive || (!fInteractive && fMax != INDEFINITE)) {
			// Example: with max 50, value 80 stores 50 and value -1 stores 0.
			fValue = (value > fMax) ? fMax : value;
			fValue = (fValue < 0) ? 0 : fValue; 
		}
		else if (!fInteractive && fMax == INDEFINITE) {
			if (value < CONTINUOUS_IDLE || value > INCREMENTAL_UPDATING) throw new IllegalArgumentException();
			fValue = value;
		}

		if (fPeer != null) fPeer.newValue(fValue);
	}

	boolean isAlertCompatible() {
		// True only for a non-interactive gauge with no screen, no commands, no listener, no
		// label, no locked preferred size and the default layout.
		if (!isInteractive() && getScreen() == null &&
			(fCommands == null || fCommands.size() == 0) &&
			 fCommandListener == null && getLabel() == null && 
			 fPreferredHeight == -1 && fPreferredWidth == -1 &&
			 getLayout() == LAYOUT_DEFAULT) return true;
		else return false;
	}

	int getType() {
		return TYPE_GAUGE;
	}
	int getHAlignment() {
		// Without LAYOUT_2 the alignment is fixed at LAYOUT_LEFT, whatever the layout bits say.
		if ((fLayout & LAYOUT_2) != 0) return super.getHAlignment();
		else
			return LAYOUT_LEFT;
	}
	boolean wantsNewlineBefore () {
		// Either bit is enough, so with LAYOUT_2 set both newline queries return true.
		if ((fLayout & (LAYOUT_NEWLINE_BEFORE | LAYOUT_2)) != 0) return true;
		else return false;
	}
	boolean wantsNewlineAfter () {
		if ((fLayout & (LAYOUT_NEWLINE_AFTER | LAYOUT_2)) != 0) return true;
		else return false;
	}
	
}

/*
 * Adapts a Gauge to a form by wrapping a painted progress bar in a CustomItemPeer. The gauge is
 * classed as interactive, definite non-interactive or indefinite. getPeers compares the current
 * class with fType and rebuilds lazily when it has changed. Gauge setters call newMaxValue and
 * newValue, which either update the bar in place or lay the form out again so the bar is rebuilt.
 * A CONTINUOUS_RUNNING gauge registers fRunnable with the shell's animator, and both dispose paths
 * unregister it.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.Rectangle;

import java.util.Vector;

class GaugePeer implements IItemPeer {
	private static final int TYPE_INTERACTIVE	= 0;
	private static final int TYPE_NONINTERACTIVE = 1;
	private static final int TYPE_INDEFINITE = 2;

	private int fType;
	private Gauge fGauge;
	private ItemPeer fItemPeer;
	private FormPeer fForm;
	private PaintedProgressBar fBar;
	Runnable fRunnable;

	public GaugePeer(FormPeer parent, Gauge gauge) {
		fGauge = gauge;
		// Registering here is what lets Gauge setters reach this peer.
		fGauge.fPeer = this;
		fForm = parent;
		fType = getType(gauge);
	}
	private int getType(Gauge gauge) {
		if (gauge.isInteractive()) 		return TYPE_INTERACTIVE;
		if (gauge.getMaxValue() == Gauge.INDEFINITE) 	return TYPE_INDEFINITE;
		else 						 	return TYPE_NONINTERACTIVE;
	}

	private void rebuildItemPeer(WinPeer parent, Gauge gauge) {
		// Disposing first drops the old item peer and unregisters any running animation before the
		// replacement is built.
		dispose();
		switch (fType) {
			case TYPE_INTERACTIVE:
				fBar = new PaintedProgressBar(gauge, gauge.getMaxValue(), gauge.getValue(), true);
				fItemPeer = new CustomItemPeer(fForm, fBar);
				break;
			case TYPE_NONINTERACTIVE:
				fBar = new PaintedProgressBar(gauge, gauge.getMaxValue(), gauge.getValue(), false);
				fItemPeer = new CustomItemPeer(fForm, fBar);
				break;
			case TYPE_INDEFINITE:
				int value = gauge.getValue();
				switch (value) {
					case Gauge.INCREMENTAL_UPDATING:
					case Gauge.INCREMENTAL_IDLE:
					case Gauge.CONTINUOUS_IDLE:
						// Idle and incremental indefinite gauges show a fixed bar filled to 5 of
						// 10.
						fBar = new PaintedProgressBar(gauge, 10, 5, false);
						fItemPeer = new CustomItemPeer(fForm, fBar);
						break;
					case Gauge.CONTINUOUS_RUNNING:
						// A continuous running gauge starts empty, and the animator advances it by
						// calling increment.
						fBar = new PaintedProgressBar(gauge, 100, 0, false);
						fRunnable = new Runnable() {
							public void run() {
								fBar.increment();
							} };
						fForm.fShell.getAnimator().add(fRunnable);
						fItemPeer = new CustomItemPeer(fForm, fBar) {
							// Disposing this item peer directly also unregisters the animation, so
							// the animator never keeps stepping a discarded bar.
							public void dispose() {
								super.dispose();
								if (fRunnable != null) {
									fForm.fShell.getAnimator().remove(fRunnable);
									fRunnable = null;
								}
							}
						};
						break;
				}
				break;
			default:
				fItemPeer = new LabelPeer(fForm, MidpMsg.getString("GaugePeer.rebuildItemPeer"), 0, gauge);
				break;
		}
	}

	void newMaxValue(int max) {
		int newType = getType(fGauge);
		// A type change lays the form out again, which builds the bar of the new type. Within one
		// type the bar just takes the new max.
		if (newType != fType) {
			fForm.layout();
		} else {
			if (fBar != null) fBar.setMax(max);
		}
	}

	void newValue(int value) {
		int max = fGauge.getMaxValue();
		// A definite gauge just passes the clamped value to the bar.
		if (fGauge.isInteractive() || (!fGauge.isInteractive() && max != Gauge.INDEFINITE)) {
			if (fBar != null) fBar.setValue(value);
		}
		else {
			int newType = getType(fGauge);
			if (newType != fType) {
				fForm.layout();
			} else if ((value == Gauge.CONTINUOUS_RUNNING) != (fRunnable != null)) {
				// Starting or stopping the animation builds the bar anew.
				dispose();
				fForm.layout();
			} else {
				// Each set to INCREMENTAL_UPDATING advances the bar by one step. An unchanged idle
				// state needs nothing.
				if (value == Gauge.INCREMENTAL_UPDATING) fBar.increment();
			}
		}
	}

	public Vector getPeers(int spaceLeftInRow, int fullWidth) {
		// The width arguments are not used. A class change disposes the old peer so that the next
		// line rebuilds it.
		int type = getType(fGauge);
		if (type != fType) {
			dispose();
			fType = type;
		}

		if (fItemPeer == null) rebuildItemPeer (fForm, fGauge);
		Vector v = new Vector ();
		v.addElement (fItemPeer);
		return v;
	}
	public void dispose() {
		if (fRunnable != null) {
			fForm.fShell.getAnimator().remove(fRunnable);
			fRunnable = null;
		}
		if (fItemPeer != null) {
			fItemPeer.dispose();
			fItemPeer = null;
		}
	}
	public Rectangle getBounds() {
		if (fItemPeer != null) return fItemPeer.getBounds();
		else return new Rectangle(0, 0, 0, 0);
	}
}

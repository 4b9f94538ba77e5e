/*
 * Gives each MIDlet one Display, kept in a static table keyed by the MIDlet, that tracks the
 * current and previous Displayable. setCurrent records the change, forwards it to the peer when
 * one is attached and signals the application manager. callSerially queues runnables in a vector
 * and posts one shared runnable that drains the queue. Device queries go to Device; while fPeer is
 * null, color queries return 0 and backlight or vibration requests return false.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.IMIDletAccessor;
import com.ibm.ive.midp.MIDletManager;
import com.ibm.ive.midp.MidpMsg;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public class Display {

	public static final int ALERT = 3;
	public static final int CHOICE_GROUP_ELEMENT = 2;
	public static final int LIST_ELEMENT = 1;
	public static final int COLOR_BACKGROUND = 0;
	public static final int COLOR_BORDER = 4;
	public static final int COLOR_FOREGROUND = 1;
	public static final int COLOR_HIGHLIGHTED_BACKGROUND = 2;
	public static final int COLOR_HIGHLIGHTED_BORDER = 5;
	public static final int COLOR_HIGHLIGHTED_FOREGROUND = 3;
    private Displayable fCurrent = null;
    private Displayable fPrevious = null;
	/**
	 * Created lazily by getDisplay; maps each MIDlet to its single Display.
	 */
	private static Hashtable gDisplayTable = null;
	private MIDlet fMidlet;
	private IMIDletAccessor fAccessor;
	private Runnable fSerialRunnable;
	DisplayPeer fPeer;
	private Vector fRunnableQueue;
	
	private Display(MIDlet m) {
		fMidlet = m;
		fAccessor = MIDletManager.getAccessor(m);
	}

    public Displayable getCurrent(){
        return fCurrent;
    }

    public int getBorderStyle(boolean highlighted){
		return highlighted ? Graphics.SOLID : Graphics.DOTTED;
    }

    public int getColor(int colorSpecifier){
	    // Valid specifiers are the six constants 0 to 5.
	    if (colorSpecifier < COLOR_BACKGROUND || colorSpecifier > COLOR_HIGHLIGHTED_BORDER) {
	        throw new IllegalArgumentException();
	    }
		
		if (fPeer == null) {
			return 0;
		}
		
		return fPeer.getSpecifiedColor(colorSpecifier);
    }

    public boolean flashBacklight(int duration){
	    if (duration < 0) {
	        throw new IllegalArgumentException();
	    }
		
		if (fPeer == null) {
			return false;
		}
		
		// Backlight and vibration act only while the MIDlet is active. Otherwise they report
		// false.
		if(fAccessor.getState() != MIDletManager.MIDLET_ACTIVE) {
        	return false;
		}
    
    	return Device.flashBacklight(duration);
    }

    public boolean vibrate(int duration) {
		if (duration < 0) {
	    	throw new IllegalArgumentException();
		}
		
		if(fPeer == null) {
			return false;
        }
        
        // Vibration follows the same active-state rule as the backlight.
        if(fAccessor.getState() != MIDletManager.MIDLET_ACTIVE) {
            return false;
        }

        return Device.vibrate(duration);
    }

    public int numAlphaLevels(){
		return Device.numAlphaLevels();
    }
    
    public void setCurrentItem(Item item){
	    if (item == null) throw new NullPointerException();
					
		// Only items on a non-Alert screen qualify; the screen is then cast to Form, so any other
		// screen type would fail the cast.
		if (item.getScreen() == null || item.getScreen().getDisplayableType() == ALERT) {
			throw new IllegalStateException(MidpMsg.getString("Display.setCurrentItem.NonItem"));
		}
	    Form f = (Form)item.getScreen();
		
		f.setCurrentItem(item);
		setCurrent(f);
    }

    public static Display getDisplay(MIDlet m){
        if (m == null) {
			throw new NullPointerException();
		}
		if(gDisplayTable == null) {
			gDisplayTable = new Hashtable();
		}
		// Repeated calls with the same MIDlet return the same Display instance.
		if (gDisplayTable.containsKey(m)) {
			return (Display)gDisplayTable.get(m);
		}
		else
		{
			Display newDisplay = new Display(m);
			gDisplayTable.put(m, newDisplay); 
			return newDisplay;
		}
    }

    public int getBestImageHeight(int imageType){
	    if (imageType < LIST_ELEMENT || imageType > ALERT) {
			throw new IllegalArgumentException();
		}
		switch (imageType) {
			case LIST_ELEMENT :
			case CHOICE_GROUP_ELEMENT :
				return Device.getIconHeight();
			case ALERT :
				// Alert images get a third of the display height, so a 320-pixel display gives
				// 106.
				return Device.getDisplayHeight() / 3;
		}
		return 0;
    }

    public int getBestImageWidth(int imageType){
	    if (imageType < LIST_ELEMENT || imageType > ALERT) {
			throw new IllegalArgumentException();
		}
		switch (imageType) {
			case LIST_ELEMENT :
			case CHOICE_GROUP_ELEMENT :
				return Device.getIconWidth();
			case ALERT :
				// Alert images get half the display width, so 240 pixels gives 120.
				return Device.getDisplayWidth() / 2;
		}
		return 0;
    }

    public boolean isColor(){
		// Two colors means black and white only.
		if(numColors() > 2) {	//more than black and white
			return true;
		}
		return false;
    }

	public int numColors() {
		return Device.getNumColors();
	}

    public void setCurrent(Alert a, Displayable nextDisplayable){
        if(nextDisplayable == null || a == null) {
			throw new NullPointerException();
		}
		if (nextDisplayable instanceof Alert) {
			throw new IllegalArgumentException();
		}
		
		// The next displayable is stored as previous so it can be shown once the alert ends; this
		// is why it may not itself be an Alert.
		fPrevious = nextDisplayable;
		fCurrent = a;
		if (fPeer != null) {
			fPeer.setCurrent(a);
		}

		AppManager.gAppManager.signal();
    }

    public void setCurrent(Displayable d){
		if(d == null) {
			return;
		}
	
		// Ignoring the current displayable keeps fPrevious from being overwritten with the current
		// one.
		if(d == fCurrent) {
			return;
		}
		
		fPrevious = fCurrent;
		fCurrent = d;
		if (fPeer != null) {
			fPeer.setCurrent(d);
		}

		AppManager.gAppManager.signal();
    }

    public void callSerially(Runnable r){
        if(r == null) {
			return;
		}
		
		addRunnable(r);
		// The same runnable is posted on each call; a run that finds the queue already drained
		// does nothing.
		AppManager.postSerialRunnable(getSerialRunnable());
    }
    
    private Runnable getSerialRunnable() {
		if (fSerialRunnable == null) {
			fSerialRunnable = new Runnable() {
				public void run() {
					callSerialRunnables();
				}
			};
		}
		
		return fSerialRunnable;
	}
	
    private void callSerialRunnables() {
    	if (fRunnableQueue == null) {
    		return;
    	}
    	
    	// The count is taken on entry, so runnables added during this pass wait for the next
    	// posted run. Each element is removed before it runs, so one that throws runs once.
    	for (int size = fRunnableQueue.size(); size > 0; --size) {
			Runnable r = (Runnable) fRunnableQueue.elementAt(0);
			fRunnableQueue.removeElementAt(0);    		
			r.run();
    	}
    }
    
    /**
     * Locks the Display while creating the queue and the queue itself while appending.
     */
    private synchronized void addRunnable(Runnable r) {
		if (fRunnableQueue == null) {
			fRunnableQueue = new Vector();
		}
		
		synchronized(fRunnableQueue) {
			fRunnableQueue.addElement(r);
		}
	}
	
    /**
     * Package access lets other classes return to the screen stored by either setCurrent.
     */
    Displayable getPrevious(){
        return fPrevious;
    }

}

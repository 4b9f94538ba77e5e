package javax.microedition.lcdui;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The Animator is the auxiliary class used by Display
 * to perform animations on parts of the screen independent
 * of other animations.  Runnables are periodically executed in
 * the Animator's private thread.  The Animator is created lazily on behalf of 
 * a particular Display.  It cleans itself up when no more Runnables need
 * to be tracked.
 */
final class Animator implements Runnable {
	private static final int TIMEOUT = 200;
	/**
	 * Holds one Animator per Display. The table is dropped when the last animator shuts down.
	 */
	private static Hashtable gAnimators;
	private Displayable fDisplayable;
	private Vector fRunnables;
	private boolean fRunning;
	private boolean fFinished;
	private Thread fThread;
	private Object fSyncObject;

	private Animator(){
		// The animator itself serves as the lock and wait/notify monitor.
		fSyncObject = this;
	}
	
	/**
	 * Blocks until a runnable is added. Then it runs every runnable every 200 ms and exits once
	 * the list is empty.
	 */
	public void run(){
		waitForRunnables();
		while(fRunning){
			// Runs the runnables under the lock, so add and remove wait until the pass finishes;
			// the list is found empty under it too, so an add then starts a new thread.
			synchronized(fSyncObject){
				if (fRunnables == null || fRunnables.size() == 0){
					fRunning = false;
					break;
				}
				int size = fRunnables.size();
				for (int i = 0; i < size; i++){
					Runnable r = (Runnable)fRunnables.elementAt(i);
					r.run();
				}
			}
			try{
				Thread.sleep(TIMEOUT);
			} catch (InterruptedException ie) {
			}
			
		}
	}
	
	private void start(){
		if (!fRunning){
			fThread = new Thread(this);
			fRunning = true;
			fThread.start();
		}
	}
	
	private void stop(){
		synchronized(fSyncObject){
			fRunning = false;
			fThread = null;
			fRunnables = null;
			fSyncObject.notifyAll();
		}
	}
	
	private void waitForRunnables(){
		synchronized(fSyncObject){
			while(fRunnables == null || fRunnables.size() == 0){
				try{
					fSyncObject.wait();
				}catch (InterruptedException ie){
				}
			}
		}
	}
	
	void add(Runnable r){
		if (fRunnables == null ){
			fRunnables = new Vector();
		}
		boolean start = false;
		synchronized(fSyncObject){
			if (fRunnables.size() == 0){
				start = true;
			}
			fRunnables.addElement(r);
			fSyncObject.notifyAll();
		}
		// A thread is started only when the list goes from empty to non-empty and none is running.
		if (start && !fRunning){
			start();
		}
	}

	void remove(Runnable r){
		if (fRunnables == null || fRunnables.size() == 0){
			return;
		}
		synchronized(fSyncObject){
			if (!fRunnables.contains(r)) return;
			fRunnables.removeElement(r);
		}
	}
	
	void shutdown(Display display){
		stop();
		fRunnables = null;
		if (gAnimators != null && gAnimators.containsKey(display)){
			gAnimators.remove(display);
			if (gAnimators.size() == 0){
				gAnimators = null;
			}
		}
	}
	
	static Animator getAnimator(Display display){
		if (gAnimators == null){
			gAnimators = new Hashtable();
		}
		if (gAnimators.containsKey(display)){
			return (Animator)gAnimators.get(display);
		}else{
			Animator newAnimator = new Animator();
			gAnimators.put(display, newAnimator);
			return newAnimator;
		}
	}
}

package javax.microedition.lcdui;

import com.ibm.ive.midp.Rectangle;

/**
 * Responsible for merging requests coming from
 * one single call-chain to keep the callstack small.
 */
class RepaintManager
{
	IRepaintable fRepaint;
	private Rectangle fDirtyRectangle;
	private Runnable fRepaintRunnable;
	
	public RepaintManager(IRepaintable repaint)
	{
		fRepaint = repaint;
		fDirtyRectangle = null;
	}
	
	public Runnable getRepaintRunnable()
	{
		if (fRepaintRunnable == null)
		{
			fRepaintRunnable = new Runnable() 
			{
				public void run()
				{
					performRepaint();					
				}
			};
		}
		return fRepaintRunnable;
	}
	
	private void performRepaint()
	{
		Rectangle dirtyRectangle;
		synchronized (this)
		{	
			// A queued runnable can run after the rectangle was already taken, so it may find
			// nothing to do.
			if (fDirtyRectangle == null) // nothing grown yet.
				return;
			
			// Take and clear under the lock, so requests arriving during the paint start a new
			// rectangle and queue a new runnable.
			dirtyRectangle = fDirtyRectangle;
			fDirtyRectangle = null;
		}

		// Painting happens outside the lock, so other threads calling scheduleRepaint are not
		// blocked.
		fRepaint.performRepaint(dirtyRectangle.x, dirtyRectangle.y, dirtyRectangle.width, dirtyRectangle.height);		
	}
	
	/**
	 * Aggregate dirty rectangle and schedule thread for repaint.
	 * @param repaintRect
	 */
	public void scheduleRepaint(Rectangle repaintRect)
	{
		boolean wasClean = false;	
		synchronized (this)		
		{
			// Only the first request since the last flush queues a runnable. Later ones just grow
			// the pending rectangle.
			if (fDirtyRectangle == null)
			{	
				fDirtyRectangle = repaintRect;
				wasClean = true;
			}
			else
			{
				fDirtyRectangle = fDirtyRectangle.union(repaintRect);
			}
		}
		
		if (!wasClean)
			return;
		
		Display display = fRepaint.getDisplay();
		while (display == null)
		{
			// no display; can't handle repaint request; remove rectangle, unless another thread
			// merged its request meanwhile: then the display is looked up again for that one
			synchronized (this)
			{
				if (fDirtyRectangle == repaintRect)
				{
					fDirtyRectangle = null;
					return;
				}
				repaintRect = fDirtyRectangle;
			}
			display = fRepaint.getDisplay();
		}
		display.callSerially(getRepaintRunnable());
	}
	
	/**
	 * Wait for any repaints to happen.
	 */
	public void waitForRepaints()
	{
		// If no repaints scheduled, no need to wait.
		synchronized (this)
		{
			if (fDirtyRectangle == null)
				return;
		}

		// Make sure thread is not calling. In that case, we'd block the whole display!

		final Object[] waiter = new Object[1];

		// Waiting from the paint thread would deadlock, because the notifying runnable could never
		// run.
		Thread paintThread = fRepaint.getPaintThread();
		// No paint thread? No display? --> Nothing to flush anymore.
		if (paintThread == null)
			return;

		// can't wait from same thread --> no need because we're already done (yield is internal on single thread)
		if (paintThread.equals(Thread.currentThread()))
			return;
		
		Display display = fRepaint.getDisplay();
		if (display == null)
			return;
			
		waiter[0] = new Object();

		// If there are repaints scheduled, they will be done before the following code gets executed:
		display.callSerially(new Runnable()
			{
				public void run()
				{
					synchronized (waiter)
					{
						waiter[0] = null;
						waiter.notifyAll();
					}
				}
			});

		// Wait for the runnable to finish, meaning the repaints are done.	
		synchronized(waiter)
		{
			// The loop covers spurious wakeups. Interrupts are ignored and waiting continues until
			// the flag clears.
			while (waiter[0] != null)
			{
				try
				{
					waiter.wait();
				}
				catch (InterruptedException ignored)
				{
				}
			}
		}
	}

}

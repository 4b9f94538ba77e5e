package com.ibm.ive.midp;

import java.util.Vector;

/**
 * A simple queue, from which objects can be extracted using a blocking call.
 * 
 * <p>You can <code>postObject()</code> an object <code>o</code> 
 * to the queue, and elements are kept in posting order.  You can <code>getNextObject()</code>
 * to retrieve the next object, <code>getNextObjectTimeout()</code> to wait a limited time,
 * or <code>getNextObjectNoWait()</code> to retrieve it without blocking.
 * <code>close()</code> closes the queue.</p>
 *
 */
public class BlockingQueue {
    /**
     * fVector and fIsClosed are only touched while holding this queue's monitor, the same monitor
     * that wait and notifyAll use.
     */
    private Vector fVector = new Vector();
    private boolean fIsClosed = false;

    /**
     * Post an object to this <code>BlockingQueue</code>.
     * 
     * <p>If this queue is closed, the object <code>o</code> is not 
     * posted to the queue, and the method will return immediately.</p>
     *
     * @param o object to post to the queue
     * @throws IllegalArgumentException if <code>o</code> is <code>null</code>
     */
    public void postObject(Object o) {
        if (o == null) throw new IllegalArgumentException();
        synchronized(this) {
            // Objects posted after close() are silently dropped.
            if (fIsClosed) return;
            fVector.addElement(o);
            // Wakes every waiter. Only one takes the object; in getNextObject the others find the
            // vector empty and wait again.
            notifyAll();
        } 
    }

    /**
     * Get the next non-null item posted to this queue.
     *
     * <p>This method will block until one of the following:
     * <ul>
     * <li> an object <code>o</code> has been posted to this queue via a call
     *       to {@link #postObject(Object)}.
     * <li> the <code>close()</code> method is called.
     * </ul>
     * @return the next object posted to this queue, or <code>null</code>
     *         if a call to <code>close()</code> is made.
     */
    public Object getNextObject(int ignored) {
        synchronized (this) {
            if (fIsClosed) return null;
            
            // Waits until an object is posted or the queue is closed. After an interrupt, or a
            // wake-up with nothing queued, it waits again.
            while (fVector.size() == 0 && !fIsClosed) {
                try {
					this.wait();
				} catch (InterruptedException e) {
				}
            }
            
            // Checked again after waking, because close() may have done the waking. A closed queue
            // returns null even if objects remain.
            if (fIsClosed) return null;
            Object obj = fVector.elementAt(0);
            fVector.removeElementAt(0);
            return obj;
        }
    }

    /**
     * Get the next non-null object posted to this queue,
     * or timeout in <code>timeout</code> milliseconds.
     *
     * @param timeout  the time, in mS, after which this method will
     *                 return <code>null</code>.  A timeout of 0 means
     *                 "wait forever".
     * @return the next object posted to this queue, or <code>null</code>
     *         the queue has been closed or if no object is posted to the
     *         queue in <code>timeout</code> milliseconds.
     */
    public Object getNextObjectTimeout(int timeout) {
        synchronized (this) {
            if (fIsClosed) return null;
            
            if (fVector.size() == 0) {
                try {
					// wait(0) waits without limit, which is why a timeout of 0 means wait forever.
					// A negative timeout makes wait throw IllegalArgumentException.
					this.wait(timeout);
				} catch (InterruptedException e) {
				}
            }
            
            if (fIsClosed) return null;
            if (fVector.size() == 0) return null;
            Object obj = fVector.elementAt(0);
            fVector.removeElementAt(0);
            return obj;
        }
    }

    /**
     * Get the next non-null object posted to this queue, if one is present.
     *
     * <p>This method will not block waiting for the next object to be posted.
     *
     * <p>This method should be used to quickly flush all of the pending objects
     * on this queue.
     *
     * @return the next object posted to this queue, or null if the queue contains no objects,
     *         or the queue has been closed
     */
    public Object getNextObjectNoWait() {
        synchronized(this) {
            if (fIsClosed) return null;
            if (fVector.size() == 0) return null;
            Object obj = fVector.elementAt(0);
            fVector.removeElementAt(0);
            return obj;
        }
    } 

    /**
     * Checks to see if the queue has been closed.
     *
     * @return <code>true</code> if this queue has been closed
     */
    public boolean isClosed() {
        synchronized (this) {
            return fIsClosed;
        }
    }

    /**
     * Notify threads waiting on the queue that it has been closed, and
     * wake up any threads blocked in a call to <code>getNextObject()</code>.
     *
     * <p>This method is typically called to terminate a thread processing
     * items on this queue.
     */
    public void close() {
        synchronized(this) {
            // Objects still in the vector stay there, but no get method returns them from now on.
            fIsClosed = true;
            this.notifyAll();
        }
    }
}

/*
 * Two threads block in getNextObject(0) on one queue; a single posted object must wake exactly one
 * of them, and close() must then release the other with null.
 */
package com.ibm.ive.midp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BlockingQueueTest {

	@Test
	public void aWaitingConsumerGetsAnObjectOrNullOnlyWhenClosed() throws Exception {
		final BlockingQueue queue = new BlockingQueue();
		final Object[] results = new Object[2];
		Thread[] consumers = new Thread[2];
		for (int i = 0; i < 2; i++) {
			final int index = i;
			consumers[i] = new Thread(() -> results[index] = queue.getNextObject(0));
			consumers[i].start();
		}
		// Posting only after both threads are WAITING makes sure the object goes to a blocked
		// consumer, not to one that has yet to call.
		for (Thread consumer : consumers) {
			while (consumer.getState() != Thread.State.WAITING) Thread.sleep(5);
		}
		queue.postObject("posted");
		Thread.sleep(300);
		assertTrue("one consumer still waits", consumers[0].isAlive() != consumers[1].isAlive());
		queue.close();
		for (Thread consumer : consumers) consumer.join(1000);
		assertEquals("posted", results[0] != null ? results[0] : results[1]);
		assertNull(results[0] != null ? results[1] : results[0]);
	}
}

/*
 * Defines the media player interface that Player operations and PlayerListener callbacks work
 * through: a life cycle of realize, prefetch, start, stop, deallocate and close, with media time,
 * duration, content type, loop count and listeners.
 */
package javax.microedition.media;

public interface Player extends Controllable {
	/**
	 * State values in life-cycle order, from UNREALIZED up to STARTED; CLOSED is 0, and
	 * TIME_UNKNOWN stands for a time or duration that cannot be told.
	 */
	public static final int UNREALIZED = 100;
	public static final int REALIZED = 200;
	public static final int PREFETCHED = 300;
	public static final int STARTED = 400;
	public static final int CLOSED = 0;
	public static final long TIME_UNKNOWN = -1;

	public void realize() throws MediaException;
	public void prefetch() throws MediaException;
	public void start() throws MediaException;
	public void stop() throws MediaException;
	public void deallocate();
	public void close();
	public long setMediaTime(long now) throws MediaException;
	public long getMediaTime();
	public int getState();
	public long getDuration();
	public String getContentType();
	public void setLoopCount(int count);
	public void addPlayerListener(PlayerListener playerListener);
	public void removePlayerListener(PlayerListener playerListener);
}

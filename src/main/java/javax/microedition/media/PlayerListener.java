/*
 * Defines the callback through which a Player reports what happened to it.
 */
package javax.microedition.media;

public interface PlayerListener {
	public static final String STARTED = "started"; //$NON-NLS-1$
	public static final String STOPPED = "stopped"; //$NON-NLS-1$
	public static final String END_OF_MEDIA = "endOfMedia"; //$NON-NLS-1$
	public static final String DURATION_UPDATED = "durationUpdated"; //$NON-NLS-1$
	public static final String DEVICE_UNAVAILABLE = "deviceUnavailable"; //$NON-NLS-1$
	public static final String DEVICE_AVAILABLE = "deviceAvailable"; //$NON-NLS-1$
	public static final String VOLUME_CHANGED = "volumeChanged"; //$NON-NLS-1$
	public static final String ERROR = "error"; //$NON-NLS-1$
	public static final String CLOSED = "closed"; //$NON-NLS-1$

	/**
	 * The event is one of the string constants above, passed along with event data whose kind
	 * depends on the event.
	 */
	public void playerUpdate(Player player, String event, Object eventData);
}

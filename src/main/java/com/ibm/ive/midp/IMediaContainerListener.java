package com.ibm.ive.midp;

/**
 * Told where on the screen a media container shows, and when it is hidden.
 */
public interface IMediaContainerListener {
	public void showMedia(int x, int y, int width, int height);
	public void hideMedia();
}

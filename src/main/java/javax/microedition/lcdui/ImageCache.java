package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.Util;

/**
 * <p>The <code>ImageCache</code> keeps a least-recently-used list of images and
 * freezes the oldest unlocked ones when the pixel or image limits are exceeded.</p>
 */
class ImageCache {
	
  	/**
  	 * Pixel budget; cacheImage may raise it and nothing lowers it.
  	 */
  	private static int gMaxPixelCount = Device.getImageCacheMaximum();
  	private static int gPixelCount = 0;
  	private static int gMaxImageCount = 200;
  
  	/** Use this to shut the image cache off */  	
  	static boolean gUseCache = true;
  
  	/**
  	 * gFirst is the least recently used image and gLast the most recent; lock moves an image to
  	 * gLast.
  	 */
  	private static Image gFirst;
  	private static Image gLast;
  
  	private static int gListSize;

  	// Performance counters
  	private static int gPerfFreezeOperations = 0;
  	private static int gPerfLargestImageSize = 0;
  	private static int gPerfSmallestImageSize = Integer.MAX_VALUE;
  	private static int gPerfLastImageSize;
  
  	/**
  	* Lock image, preventing it from freezing. The image is thawed and moved to the
  	* end of the list. This has to be in a synchronized method because the calls here
  	* need to be atomic.
  	* @param image The image to operate upon.
  	*/
  	static synchronized void lock(Image image) {
    	// Uncached images never enter the list.
    	if (!image.canCache()) return;
    	image.thaw();
    	image.setLocked(true);
    	// An image that is already last needs no move.
    	if (image != gLast) {  // Speed optimization
			ImageCache.listRemove(image);
			ImageCache.cacheImage(image);
    	}
  	}
  
  	/**
  	* Unlock image, allowing it to freeze. This has to be in a synchronized method
  	* because of race conditions if we don't.
  	* @param image The image to operate upon.
  	*/
  	static synchronized void unlock(Image image) {
    	if (!image.canCache()) return;
    	image.setLocked(false);
  	}
  
  	/**
  	* Just remove the image from the list. This occurs when the Image is disposed.
  	* If the Image's fCanCache flag is false then the Image isn't in the cache at all,
  	* so don't need to do anything. Note that this can happen when an uncached Image
  	* is disposed.
  	*/
  	static synchronized void remove(Image image) {
    	if (!image.canCache()) return;
    	ImageCache.listRemove(image);
  	}
 	 
  	/**
  	* Add a newly created image to the cache.
  	* @param image The new Image object
  	*/
  	static synchronized void register(Image image) {
  		if (!image.canCache()) return;
  		ImageCache.cacheImage(image);
  	}
  
  	/*
  	* The following routines should be kept private because otherwise the values
  	* of gFirst, gLast, and gListSize might be incorrect.
  	*/
  
	/**
  	* Add an image to the cache, and freeze if necessary.
  	* @param image The image to operate upon.
  	*/
  	private static void cacheImage(Image image) {
	  	int size = image.getWidth() * image.getHeight();
	  	// Example: with a maximum of 10000, a 12000-pixel image raises the maximum to 30000 and
	  	// nothing is frozen.
	  	if (size >= gMaxPixelCount) {
      	// The image is a large fraction of the maximum cache size, so absorb it
      	// by growing the maximum to 2.5 times its size instead of freezing.
      		gMaxPixelCount = (5 * size / 2);
	  	} else if (gPixelCount + size > gMaxPixelCount) {
      		// Freeze other images
      		int freePixels = gMaxPixelCount - gPixelCount;
	      	// Frees only the shortfall: maximum 10000, 9000 in use, a 3000-pixel image needs 2000
	      	// freed. Failure is fatal.
	      	boolean success = cleanup(size - freePixels);
      	if (!success)
			Util.fatalError("cacheImage: cleanup " + size + " pixels failed");
	  	}
	  	// The image count is also bounded; at the limit at least one unlocked image must go.
	  	if (gListSize == gMaxImageCount) {
      		// We're full...discard least-recently-used
      		boolean success = cleanup(1);
      		if (!success)
				Util.fatalError("cacheImage: cleanup one Image failed");
	  	}
	  	listAppend(image);
  	}
  
  	/**
  	* Freeze unlocked images, oldest first, until <code>targetPixelCount</code> pixels
  	* have been freed.
  	* @param targetPixelCount the number of pixels to make available
  	* @return whether enough pixels were freed
  	*/
  	private static boolean cleanup(int targetPixelCount) {
	  	int count = 0;
	  	Image image;
	  	Image nextImage = null;
	  	// Walks from the oldest image and stops once enough pixels are freed.
	  	for (image = gFirst; (image != null) && (count < targetPixelCount);
			 image = nextImage) {
      		// listRemove clears fNext, so the successor is saved first.
      		nextImage = image.fNext;  // We're going to twiddle the next pointer, so save it
      		if (!image.isLocked()) {
				image.freeze();
				ImageCache.listRemove(image);
				gPerfFreezeOperations++;
				// listRemove has already subtracted these pixels from gPixelCount; count only
				// tracks progress toward the target.
				count += image.getWidth() * image.getHeight();
    		}
      	}
  	
  		// False when the list ran out, for example when every remaining image is locked.
  		if (count < targetPixelCount)
    		return false;
  		return true;
	}
  
 	/**
  	* Remove an Image from the list, maintaining its next and prev pointers.
  	* If listRemove gets called when the element isn't in the list, just return
  	* and leave our state unchanged.
  	*/
  	private static void listRemove(Image image) {
  		// If image is not there, just return
    	if (!image.fIsCached)
      	return;
  
    	if (image.fPrev != null)
      		image.fPrev.fNext = image.fNext;
    	if (image.fNext != null)
      		image.fNext.fPrev = image.fPrev;
  
    /* If it's first, update first. If it's last, update last. */
    	if (gFirst == image)
      		gFirst = image.fNext;
    	if (gLast == image)
      		gLast = image.fPrev;
    
    	image.fPrev = null;
    	image.fNext = null;
      	image.fIsCached = false;
      	gListSize--;
      	// Subtracts the same product listAppend added, which holds only while the image's
      	// dimensions are unchanged.
      	gPixelCount -= image.getWidth() * image.getHeight();
	}

  	/**
  	* Append the specified Image to the list
  	*/
  	private static void listAppend(Image image) {
  		// If image is null, just return without doing anything
    	if (image == null) {
      		return;
    	}
  
    	// Guards against a double append, which would break the links and double-count the image
    	// and its pixels.
    	if (image.fIsCached) {
      	// Already in the list
        return;
     	}
    	if (gFirst == null) {
      		gFirst = image;
      		gLast = image;
      		image.fPrev = null; // No effect except correctness
      		image.fNext = null; // No effect except correctness
    	} else {
      		gLast.fNext = image;
      		image.fPrev = gLast;
      		image.fNext = null;
      		gLast = image;
    	}
    	image.fIsCached = true;
    	gListSize++;
    	int size = image.getWidth() * image.getHeight();

    	// Performance monitoring
    	if (size > gPerfLargestImageSize)
      		gPerfLargestImageSize = size;
    	if (size < gPerfSmallestImageSize)
      		gPerfSmallestImageSize = size;
    
    	gPerfLastImageSize = size;
    	gPixelCount += size;
  	}
}

/*
 * Image wraps an ImagePeer that holds the pixel data. Each public factory checks its arguments,
 * builds a peer and returns null if the peer factory does. While ImageCache.gUseCache is set, the
 * factory then registers the new image, which appends it to the cache's least-recently-used list
 * and may freeze older unlocked images. Factories that copy another image hold the source peer's
 * fLock, thaw the source if it is frozen and refreeze it afterwards. The createUncachedImage
 * variants clear fCanCache, which turns every ImageCache call on that image into a no-op.
 */
package javax.microedition.lcdui;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.game.Sprite;

public class Image {
  /*
   * Wraps the underlying ImagePeer, which holds the platform-specific image data.
   */
  ImagePeer fPeer;
  
  /** Whether this image may be placed in the image cache */
  private boolean fCanCache = true;
  
  /**
   * Set by ImageCache.lock and unlock; ImageCache.cleanup skips locked images when it frees
   * pixels.
   */
  boolean fLocked;
  /**
   * True only while the image is on the ImageCache list, so listAppend and listRemove can ignore a
   * repeated call.
   */
  boolean fIsCached;
  
  /**
   * Neighbours in the ImageCache list; only the cache's list routines change fPrev and fNext.
   */
  Image fPrev;
  Image fNext;
  
  Image() {
  }
  
  Image(ImagePeer imageToWrap) {
    if (imageToWrap == null) throw new NullPointerException();
    fPeer = imageToWrap;
    // Back-link so the peer can reach its wrapper.
    imageToWrap.fImage = this;
  }
  
  public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
    // Example: offset 10 and length 20 in a 25-byte array gives 30 > 25 and throws.
    if (imageOffset < 0 || imageLength < 0 || imageOffset + imageLength > imageData.length)
      throw new ArrayIndexOutOfBoundsException();
    ImagePeer peer = ImagePeer.createImage(imageData, imageOffset, imageLength);
    if (peer == null)
      return null;
    Image newImage = new Image(peer);
    // Registration waits until the Image exists because the cache sizes each entry from getWidth()
    // * getHeight(). It may freeze other images, and it calls Util.fatalError if it cannot free
    // enough pixels.
    if (ImageCache.gUseCache)
      ImageCache.register(newImage);
    return newImage;
  }

  public static Image createImage(int width, int height) {
    if (width <= 0 || height <= 0)
      throw new IllegalArgumentException();
    ImagePeer peer = ImagePeer.createImage(width, height);
    if (peer == null)
      return null;
    Image newImage = new Image(peer);
    if (ImageCache.gUseCache)
      ImageCache.register(newImage);
    return newImage;
  }

  public static Image createImage(InputStream stream) throws IOException {
    if (stream == null)
      throw new NullPointerException();
    ImagePeer peer = ImagePeer.createImage(stream);
    if (peer == null)
      return null;
    Image newImage = new Image(peer);
    if (ImageCache.gUseCache)
      ImageCache.register(newImage);
    return newImage;
  }

  public static Image createImage(String name) throws IOException {
    if (name == null)
      throw new NullPointerException();
    ImagePeer peer = ImagePeer.createImage(name);
    if (peer == null)
      return null;
    Image newImage = new Image(peer);
    if (ImageCache.gUseCache)
      ImageCache.register(newImage);
    return newImage;
  }

  public static Image createImage(Image source) {
    if (source == null)
      throw new NullPointerException();
    
    ImagePeer peer = null;
    
    // Perform entire operation atomically in order to protect source
    synchronized (source.fPeer.fLock) {
      // Records whether the source was frozen so that its state after the copy matches its state
      // before.
      boolean refreeze = false;
      if (source.fPeer.isFrozen()) {
        source.thaw();
        refreeze = true;
      }
      
      peer = ImagePeer.createImage(source.fPeer);    
      
      if (refreeze) {
        source.freeze();
      }
      
      // This return comes after the refreeze, so a failed copy still leaves the source as it was.
      if (peer == null)
        return null;
    }
    
    Image newImage = new Image(peer);
    if (ImageCache.gUseCache)
      ImageCache.register(newImage);
    return newImage;
  }

  public static Image createImage(Image image, int x, int y, int width, int height, int transform) {
    if (image == null)
      throw new NullPointerException();
    if (width <= 0 || height <= 0)
      throw new IllegalArgumentException();
    // Example: on a 100x50 source, x 90 with width 20 reaches 110 > 100 and throws.
    if (x < 0 || y < 0 || x + width > image.fPeer.getWidth() || y + height > image.fPeer.getHeight())
      throw new IllegalArgumentException();
    // Only the eight Sprite transform constants are accepted; any other value throws.
    switch (transform) {
      case Sprite.TRANS_NONE :
      case Sprite.TRANS_MIRROR_ROT180 :
      case Sprite.TRANS_MIRROR :
      case Sprite.TRANS_ROT180 :
      case Sprite.TRANS_MIRROR_ROT270 :
      case Sprite.TRANS_ROT90 :
      case Sprite.TRANS_ROT270 :
      case Sprite.TRANS_MIRROR_ROT90 :
        break;
      default :
        throw new IllegalArgumentException();
    }
    ImagePeer peer = null;
    
    // Perform entire operation atomically in order to protect source
    synchronized (image.fPeer.fLock) {
      boolean refreeze = false;
      if (image.fPeer.isFrozen()) {
        image.thaw();
        refreeze = true;
      }
      
      peer = ImagePeer.createImage(image.fPeer, x, y, width, height, transform);
      
      if (refreeze) {
        image.freeze();
      }
      
      if (peer == null)
        return null;
    }
    
    Image newImage = new Image(peer);
    if (ImageCache.gUseCache)
      ImageCache.register(newImage);
    return newImage;
  }
  
  public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
    if (rgb == null)
      throw new NullPointerException();
    if (width <= 0 || height <= 0)
      throw new IllegalArgumentException();
    // Example: width 4 and height 3 need at least 12 ints.
    if (rgb.length < width * height)
      throw new ArrayIndexOutOfBoundsException();
    ImagePeer peer = ImagePeer.createRGBImage(rgb, width, height, processAlpha);
    if (peer == null)
      return null;
    Image newImage = new Image(peer);
    if (ImageCache.gUseCache)
      ImageCache.register(newImage);
    return newImage;
  }
  
  void freeze() {
    fPeer.freeze();
  }

  public Graphics getGraphics() {
    if (!isMutable())
      throw new IllegalStateException();
    // The peer receives fCanCache, so images outside the cache are flagged to it.
    Graphics g = fPeer.getGraphics(fCanCache);
    // Clip, colour, font and stroke are reset on every call, so each Graphics starts from the same
    // state.
    g.setClip(0, 0, getWidth(), getHeight());
    g.setColor(0, 0, 0);
    g.setFont(Font.getDefaultFont());
    g.setStrokeStyle(Graphics.SOLID);
    return g;
  }

  public int getHeight() {
    return fPeer.getHeight();
  }

  public void getRGB(int rgbData[], int offset, int scanlength, int x, int y, int width, int height) {
    if (rgbData == null)
      throw new NullPointerException();
    if (x < 0 || y < 0)
      throw new IllegalArgumentException();
    // If width or height is zero or negative, the bounds checks are skipped and the request goes
    // straight to the peer.
    if (width > 0 && height > 0) {
      if (x + width > fPeer.getWidth() || y + height > fPeer.getHeight())
        throw new IllegalArgumentException();
      // The magnitude of scanlength must be at least width; scanlength 5 with width 8 throws, and
      // so does -5.
      if (scanlength >= 0 && scanlength < width ||
          scanlength < 0 && -scanlength < width)
        throw new IllegalArgumentException();
      // Every row from offset + (height - 1) * scanlength to offset + width - 1 must lie in the
      // array: length 28, offset 0, scanlength 10, width 8, height 3 passes (last index 27).
      if (offset < 0 || offset + width > rgbData.length || 
          offset + (height - 1) * scanlength < 0 || offset + (height - 1) * scanlength + width > rgbData.length)
        throw new ArrayIndexOutOfBoundsException();
    }
    fPeer.getRGB(rgbData, offset, scanlength, x, y, width, height);
  }

  public int getWidth() {
    return fPeer.getWidth();
  }
  
  boolean isLocked() {
    return fLocked;
  }

  public boolean isMutable() {
    return fPeer.isMutable();
  }
  
  void setLocked(boolean newValue) {
    fLocked = newValue;
  }
  
  void thaw() {
    fPeer.thaw();
  }
  
  void dispose() {
    // listRemove subtracts getWidth() * getHeight() from the cache's pixel count, so removal runs
    // before the peer is disposed.
    synchronized (fPeer) {
      if (ImageCache.gUseCache)
        ImageCache.remove(this);
      fPeer.dispose();
    }
  }
  
  boolean canCache() {
    return fCanCache;
  }
  
  /**
   * This factory never registers the image with ImageCache.
   */
  static Image createUncachedImage(int width, int height) {
    // Doesn't do much checking because it's only called internally
    ImagePeer peer = ImagePeer.createImage(width, height);
    if (peer == null)
      return null;
    Image newImage = new Image(peer);
    // With fCanCache false, ImageCache.register, lock, unlock and remove all return at once for
    // this image.
    newImage.fCanCache = false;
    return newImage;
  }
  
  static Image createUncachedImage(Image source) {
    if (source == null)
      throw new NullPointerException();

    ImagePeer peer = null;
    
    // Perform entire operation atomically in order to protect source
    synchronized (source.fPeer.fLock) {
      boolean refreeze = false;
      if (source.fPeer.isFrozen()) {
        source.thaw();
        refreeze = true;
      }
      
      peer = ImagePeer.createImage(source.fPeer);
      
      if (refreeze) {
        source.freeze();
      }
      
      if (peer == null)
        return null;
    }

    Image newImage = new Image(peer);
    newImage.fCanCache = false;
    return newImage;
  }
}

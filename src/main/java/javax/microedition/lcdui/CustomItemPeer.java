package javax.microedition.lcdui;

import com.ibm.ive.midp.Callback;
import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.IMediaContainerListener;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.Util;
import com.ibm.ive.midp.win.OS;
import com.ibm.ive.midp.win.PAINTSTRUCT;
import com.ibm.ive.midp.win.RECT;
import com.ibm.ive.midp.win.TCHAR;

import java.util.Vector;

/**
 * This class is the GUI kit specific implementation of a CustomItem.
 *
 * A CustomItem provides its own rendering in a custom item peer as well
 * as traversal handling. It also receives key and pointer events.
 *
 * Pointer events inside the item's content area cause the item to be
 * traversed in (ie. grabbing focus) and are then delivered to the item.
 */
class CustomItemPeer extends ItemPeer implements IItemPeer {

    /*********************************************************************
    *                       CONSTANTS
    **********************************************************************/

    /**
     * The width of the sunken border of this item
     */
    protected static final int BORDER_WIDTH = 2;

    /**
     * Support horizontal traversal when true; disabled by default
     */
    private final static boolean SUPPORT_H_TRAVERSAL = false;
    
    /**
     * Support vertical traversal when true; enabled by default.
     */
    private final static boolean SUPPORT_V_TRAVERSAL = true;
    
    /**
     * Support internal traversal when
     * SUPPORT_H_TRAVERSAL or SUPPORT_V_TRAVERSAL
     * is true; by default all traversals are supported
     */
    private final static boolean gSupportTraversal =
        SUPPORT_H_TRAVERSAL || SUPPORT_V_TRAVERSAL;

    /*********************************************************************
     *                         PRIVATE FIELDS
     *********************************************************************/

    /**
     * The custom item for this peer-
     */
    private CustomItem fCustomItem;

    /**
     * The last key code that was pressed.
     */
    private int fLastKeycodeDown = 0;

    /**
     * Width and height of the custom item peer
     */
    private int fWidth, fHeight;
    
    /**
     * Set to true when custom item is visible; otherwise false.
     */
    private boolean fIsVisible;
    
    /**
     * Set to true when a key went down that is not handled on WM_KEYDOWN;
     * handling of the key down is delayed until the following WM_CHAR
     */
    private boolean fDeferred;
    
    /**
     * Set to true when the key is down.
     */
    private boolean fDown;

    /**
     * Set to true when the custom item supports internal traversal;
     * otherwise false.
     */
    private boolean fSupportsInternalTraversal;
    
    /**
     * This image is used as the double buffer for this item.
     */
    private Image fImageBuffer;

    /**
     * The graphics context for fImageBuffer
     */
    private Graphics fBufferGraphics;

    /**
     * The form peer that this item is on
     */
    FormPeer fForm;
    
    /*******************************************************************
     *                 STATIC FIELDS
     ********************************************************************/

    /**
     * Boolean flag used to specify whether the current device has key
     * repeat events.
     */
    private static boolean gHasKeyRepeatEvents = Device.hasKeyRepeatEvents();

    /**
     * Bit-mask value containing the interaction modes supported by this class.
     */
    private static int gInteractionModes = 0;

    /**
     * Create a CustomItem Peer.
     *
     * @param parent Form peer that this custom item peer will be contained in.
     * @param item The custom item.
     */
    public CustomItemPeer(FormPeer parent, CustomItem item) {
        super(parent, item, 13);

        fCustomItem = item;
        fCustomItem.fPeer = this;

        fForm = parent;

        // the image buffer is created once with the size of the display
        fImageBuffer = Image.createUncachedImage(Device.getDisplayWidth(), Device.getDisplayHeight());

        // get the image buffer graphics object and set the destination for it
        fBufferGraphics = fImageBuffer.getGraphics();
        fBufferGraphics.fPeer.fHasDisplayDest = true;
    }

    /**
     * Notifies the item that this item is about to be shown.
     */
    private void show() {
        fCustomItem.showNotify();
        // show the media if applicable
		if (fCustomItem.isMediaItem) {            
            RECT rect = new RECT();
            // GetWindowRect yields screen coordinates, so a rectangle of (10, 50)-(110, 90)
            // becomes showMedia(10, 50, 100, 40).
            OS.GetWindowRect(fHandle, rect);
            
            ((IMediaContainerListener) fCustomItem).
                    showMedia(rect.left, rect.top, 
                              rect.right - rect.left,
                              rect.bottom - rect.top);
		}
    }

    /**
     * Notifies the item that this item is about to be hidden.
     */
    private void hide() {
        fCustomItem.hideNotify();
		// The cast relies on isMediaItem being true only for items that implement
		// IMediaContainerListener.
		if (fCustomItem.isMediaItem) {
            ((IMediaContainerListener) fCustomItem).hideMedia();
		}
    }

    /**
     * Called when this component need to be disposed.
     * Dispose the resources used.
     */
    public synchronized void dispose() {
        // The whole of dispose holds this monitor, so the queued runnable cannot enter its
        // synchronized block until lock.wait() below releases it; hideNotify therefore runs only
        // after the buffer and super.dispose() have been released.
        final Object lock = this;
        
        // must be disposed in the right order
        Runnable r = new Runnable() {
            
            public void run() {
                synchronized(lock) {
                    // Cleared before hide() so that the wait loop at the end of dispose ends once
                    // notifyAll wakes it.
                    fIsVisible = false;
                    hide();
                    lock.notifyAll();
                }                           
            }
        };
        AppManager.postSerialRunnable(r);
        
        // dispose of the image and graphics
        if (fImageBuffer != null) {
            // Both fields are set together in the constructor and cleared together here, so
            // testing fImageBuffer covers both; nulling them makes later callPaint calls return
            // early, and since callPaint is synchronized it cannot run during this block.
            fBufferGraphics.dispose();
            fImageBuffer.dispose();
            fBufferGraphics = null;
            fImageBuffer = null;
        }
        
        // let super class do the rest of the work
        super.dispose(); 
        
        // now wait for the hide to complete
        while(fIsVisible) {
            // A loop rather than a single wait, and InterruptedException is swallowed, so dispose
            // returns only once fIsVisible is false; if it is already false, dispose does not wait
            // at all.
            try
            {
                lock.wait();
            } 
            catch (InterruptedException e) {}
        }
    }

    /**
     * Determine the nominal height of a CustomItem when it is rendered
     * in a native window.
     *
     * @param width The width of the custom item, in pixels.
     */
    int getNativePreferredHeight(int width) {
        // For example, a preferred content height of 30 gives 34.
        int height = fCustomItem.getPrefContentHeight(width);
        // add border thickness around the custom item
        return (height + 2 * BORDER_WIDTH);
    }

    /**
     * Determine the nominal width of a CustomItem when it is rendered
     * in a native window.
     *
     * @param height The height of the custom item, in pixels.
     */
    int getNativePreferredWidth(int height) {
        int width = fCustomItem.getPrefContentWidth(height);
        // add border thickness around the custom item
        return (width + 2 * BORDER_WIDTH);
    }
        
    /**
     * Invalidate the layout of this item.
     */
    void invalidate() {
        // TODO: Can't find this method
        Util.bodyUnimplemented();
        fForm.layout();

        // traverse to the custom item again if it has the
        // focus at time of invalidation
        if (OS.GetFocus() == fHandle) {
            fForm.traverseItem(this, CustomItem.NONE);
            
            // TODO: Whenever that can't find method is fixed
            // then this *may* have to be repainted as well
            Util.bodyUnimplemented();
        }
    }

    /**
     * Handle Window events to deliver to the custom item
     *
     * @param hWnd handle for window that received this message
     * @param msg Message that activate this call back
     * @param wparam Parameter for the message
     * @param lparam Parameter for the message
     *
     * @return Platform specific return code
     */
    int windowProc(int hWnd, int msg, int wparam, int lparam) {        
        // Item callbacks are posted through AppManager.postSerialRunnable instead of being called
        // here, so the window procedure returns without running application code; message values
        // are copied into locals for the runnables, while fields are read when each runnable runs.
        switch (msg) {
            case OS.WM_MOVE: {
                 
                // determine if item is scrolled into view: if the top of this
                // item is below the bottom of the form, then set 
                // fIsVisible to false; if it's visible on the form, set 
                // it to true
                int y = (lparam >> 16) & 0xffff;
                
                // Only the item's top is compared with the form's bottom, so an item scrolled
                // above the form still counts as visible; with a form height of 300, y = 300 hides
                // it and y = 299 shows it, and a negative top masked to 16 bits (-10 becomes
                // 65526) counts as hidden.
                Runnable r = new Runnable() {
                    public void run() {
                        boolean oldVisible = fIsVisible;
                        if (y >= fForm.getHeight()) {
                            fIsVisible = false;
                        }
                        else {
                            fIsVisible = true;
                        }
                        
                        // issue update to peer if visibility changes
                        if (oldVisible != fIsVisible) {
                            // showNotify or hideNotify fires only when visibility changes, so
                            // repeated moves within the visible range do not repeat it.
                            if (fIsVisible) {
                                show();
                            }
                            else {
                                hide();
                            }
                        }
                    }
                };
                AppManager.postSerialRunnable(r);
               
                break;
            }
            case OS.WM_SIZE: {
                final int width   = lparam & 0xffff;
                final int height  = (lparam >> 16) & 0xffff;

                Runnable r = new Runnable() {
                    public void run() {
                        // sizeChanged receives the content size with the border removed on each
                        // side: a 100x40 window gives sizeChanged(96, 36); nothing happens when
                        // the size is unchanged.
                        if (fHeight != height || fWidth != width) {
                            fWidth  = width;
                            fHeight = height;
                            fCustomItem.sizeChanged(fWidth - 2*BORDER_WIDTH,
                                                    fHeight - 2*BORDER_WIDTH);
                            fCustomItem.repaint();
                        }
                    }
                };
                AppManager.postSerialRunnable(r);
                
                break;
            }
            case OS.WM_SETFOCUS: {
                // Returning here skips DefWindowProcW for focus messages.
                fForm.setSelectedItem(fCustomItem.getSelectedItem());
                return 1;
            }
            case OS.WM_KILLFOCUS: {
                // Losing window focus is handled as traversing out of the item.
                traverseOut();
                return 1;
            }
            case OS.WM_PAINT:
                {
                    // keep the update area invalid after the default
                    // processing so that it is still known to handlePaint
                    if (OS.IsWinCE) {
                        // DefWindowProcW validates the update area, so it is read beforehand and
                        // invalidated again afterwards; otherwise BeginPaint in handlePaint would
                        // see an empty area.
                        RECT updateRect = new RECT();
                        OS.GetUpdateRect(fHandle, updateRect, false);
                        
                        OS.DefWindowProcW(fHandle, msg, wparam, lparam);
                        
                        OS.InvalidateRect(fHandle, updateRect, false);
                    } else {
                        int hRgn1 = OS.CreateRectRgn(0, 0, 0, 0);
                        OS.GetUpdateRgn(fHandle, hRgn1, false);
                        OS.DefWindowProcW(fHandle, msg, wparam, lparam);
                        OS.InvalidateRgn(fHandle, hRgn1, false);
                        // The temporary region is only a container for GetUpdateRgn and is freed
                        // once the area has been re-invalidated.
                        OS.DeleteObject(hRgn1);
                    }
                    
                    // After the break, DefWindowProcW runs again at the end of windowProc; by then
                    // BeginPaint and EndPaint in handlePaint have validated the area.
                    handlePaint();
                }    
                break;
            
            // Handle key pressed event
            case OS.WM_KEYDOWN: {
                
                final int keycode = CanvasPeer.wparamToKeycode(wparam);
                
                // return if not a key we handle
                if (keycode == 0) {
                    return 0;
                }
                
                Runnable r = new Runnable() {
                    public void run() {
                        // This switches on the virtual key in wparam, not on the mapped keycode;
                        // arrow keys and F8/F9 are delivered here, while every other mapped key
                        // waits for the matching WM_CHAR.
                        switch (wparam) {
                            case OS.VK_LEFT:
                            case OS.VK_RIGHT:
                            case OS.VK_UP:
                            case OS.VK_DOWN:
                            case OS.VK_F8:
                            case OS.VK_F9:
                            {
                                // these keys are handled right away
                                handleKeyDown(keycode, lparam);
                                break;
                            }
                            default:
                            {
                                // defer handle key down until the
                                // following WM_CHAR is processed
                                fDeferred = true;
                                // fDeferred and fDown are set together; WM_CHAR delivers the press
                                // only while both are still set, so a WM_KEYUP handled first
                                // (which clears fDown) suppresses it.
                                fDown = true;
                                break;
                            }
                        }
                    }
                };
                AppManager.postSerialRunnable(r);
                return 0;
            }
            case OS.WM_KEYUP: {
                
                // WM_KEYUP must be preceded by WM_KEYDOWN
                if (fLastKeycodeDown == 0) {
                    return 0;
                }
                
                int keycode = CanvasPeer.wparamToKeycode(wparam);
                
                // return if not a key we handle
                if (keycode == 0) {
                    return 0;
                }
                
                Runnable r = new Runnable() {
                    public void run() {
                        // indicate not down
                        fDown = false;
                        // The reported key is the last one pressed, read when the runnable runs,
                        // not the keycode of this WM_KEYUP.
                        fCustomItem.keyReleased(fLastKeycodeDown);
                    }
                };
                AppManager.postSerialRunnable(r);
                return 0;
            }
            case OS.WM_CHAR: {
                
                final int keycode = CanvasPeer.wparamToKeycode(wparam);
                
                // return if not a key we handle
                if (keycode == 0) {
                    return 0;
                }
                Runnable r = new Runnable() {
                    public void run() {
                        // may not be deferred...
                        if (!fDeferred) {
                            // A WM_CHAR with no deferred key-down is dropped, and clearing
                            // fDeferred limits each key-down to one delivery.
                            return;
                        }
                        fDeferred = false;
                        if (fDown) {
                            handleKeyDown(keycode, lparam);
                        }
                    }
                };
                AppManager.postSerialRunnable(r);
                return 0;
            }
            case OS.WM_MOUSEMOVE: {
                // Converts window coordinates to content coordinates. With fWidth 100 the content
                // spans window x 2..97 (content 0..95); window x 1 or 98 is dropped. A negative
                // window coordinate masked to 16 bits becomes large and fails the upper bound.
                int x = (lparam & 0xffff) - BORDER_WIDTH;
                int y = ((lparam >> 16) & 0xffff) - BORDER_WIDTH;
                
                // ignore pointer drag outside custom item peer outer bounds
                if (x < 0 || y < 0) {
                    return 0;
                }
                if (x >= fWidth - 2 * BORDER_WIDTH || 
                    y >= fHeight - 2 * BORDER_WIDTH ) { 
                    return 0;
                }
                
                Runnable r = new Runnable() {
                    public void run() {
                        // wparam holds the button state at the time of the message, so only drags
                        // made with the left button down reach the item.
                        if ((wparam & OS.MK_LBUTTON) != 0) {
                            fCustomItem.pointerDragged(x, y);
                        }
                    }
                };
                AppManager.postSerialRunnable(r);
                return 0;
            }
            case OS.WM_LBUTTONDOWN: {
                int x = (lparam & 0xffff) - BORDER_WIDTH;
                int y = ((lparam >> 16) & 0xffff) - BORDER_WIDTH;

                // do nothing if outside custom item peer's outer bounds
                if (x < 0 || y < 0) {
                    return 0;
                }
                if (x >= fWidth - 2 * BORDER_WIDTH || 
                    y >= fHeight - 2 * BORDER_WIDTH ) { 
                    return 0;
                }
  
                // Focus is taken synchronously, before the press is queued, so the item is
                // traversed in before pointerPressed runs.
                if (OS.GetFocus() != fHandle) {
                    // traverse to this custom item peer
                    fForm.traverseItem(this, CustomItem.NONE);
                }
                
                Runnable r = new Runnable() {
                    public void run() {
                        fCustomItem.pointerPressed(x, y);
                    }
                };
                AppManager.postSerialRunnable(r);
                return 0;
            }
            case OS.WM_LBUTTONUP: {
                int x = (lparam & 0xffff) - BORDER_WIDTH;
                int y = ((lparam >> 16) & 0xffff) - BORDER_WIDTH;

                // do nothing if outside custom item peer's outer bounds
                if (x < 0 || y < 0) {
                    return 0;
                }
                if (x >= fWidth - 2 * BORDER_WIDTH || 
                    y >= fHeight - 2 * BORDER_WIDTH ) { 
                    return 0;
                }

                // As with the press, the item is traversed in before pointerReleased is queued.
                if (OS.GetFocus() != fHandle) {
                    // traverse to this custom item peer
                    fForm.traverseItem(this, CustomItem.NONE);
                }
                Runnable r = new Runnable() {
                    public void run() {
                        fCustomItem.pointerReleased(x, y);
                    }
                };
                AppManager.postSerialRunnable(r);
                return 0;
            }
        }

        return OS.DefWindowProcW(hWnd, msg, wparam, lparam);
    }

    /**
     * Calls CustomItem.paint on this custom item, clipped to the given
     * rectangle
     * @param x location of left of the update rectangle, in pixels
     * @param y location of top of the update rectangle, in pixels
     * @param width width of the update rectangle, in pixels
     * @param height height of the update rectangle, in pixels
     */
    synchronized void callPaint(int x, int y, int width, int height) {
        if (fBufferGraphics == null) {
            return;
        }
        
        if (fBufferGraphics.fPeer.isDisposed()) {
            return;
        }
        
        // An empty rectangle skips painting but still invalidates and posts the wake-up below. The
        // buffer is shared across calls, so colour, clip, font and stroke are reset on every call.
        if (width > 0 && height > 0) {        
            // We reset the color to black, otherwise what is there when we start painting the custom items changes
            // from one call to the next.
            fBufferGraphics.setColor(0);
        
            // we set the graphics clip to the updated rect
            fBufferGraphics.setClip(x, y, width, height);
            
            // we set the font of the graphics to be the system default
            fBufferGraphics.setFont(Font.getDefaultFont());
            
            // we set the stroke style to be SOLID
            fBufferGraphics.setStrokeStyle(Graphics.SOLID);
            
            try {
                // fWidth and fHeight stay 0 until the first WM_SIZE runnable runs, so paint is not
                // called before then; an exception from the item's paint is reported through
                // handleException and does not propagate to the caller.
                if (fWidth > 0 && fHeight > 0) {
                    // call paint with the buffer graphics object
                    fCustomItem.paint(fBufferGraphics, 
                                      fWidth - 2 * BORDER_WIDTH,
                                      fHeight - 2 * BORDER_WIDTH);
                }
            } catch(Exception e) {
                AppManager.gAppManager.handleException("Uncaught Exception in " +
                                            "CustomItem.paint()", e);
            }
        }

        // invalidate this item's HWND
        RECT invRect = new RECT();
        // Content coordinates back to window coordinates: callPaint(10, 5, 20, 8) invalidates (12,
        // 7)-(32, 15).
        invRect.left   = x + BORDER_WIDTH;
        invRect.top    = y + BORDER_WIDTH;
        invRect.right  = invRect.left + width;
        invRect.bottom = invRect.top + height;
        if (OS.IsWinCE) {
            OS.InvalidateRect(fHandle, invRect, true);
        } else {
            int flags = OS.RDW_INVALIDATE | OS.RDW_ERASE | OS.RDW_ALLCHILDREN | OS.RDW_FRAME;
            OS.RedrawWindow(fHandle, invRect, 0, flags);
        }
            
        // wakeup the paint thread which will draw the invalidated rectangle
        OS.PostMessageW(fForm.fShell.fHandle, 1029, 
                        fHandle, 0);
    }

    /**
     * Paints the seam and the custom item.
     */
    protected void handlePaint() {
        PAINTSTRUCT ps = new PAINTSTRUCT();

        // get the paint DC
        int hDC = OS.BeginPaint(fHandle, ps);
        if (hDC == 0) {
            Util.fatalError(MidpMsg.getString("CustomItemPeer.handlePaint.fatalError"));
        }

        // paint the background for the dirty region        
        RECT dirtyRect = new RECT();
        OS.SetRect(dirtyRect, ps.left, ps.top, ps.right, ps.bottom);
        // The background fill comes first; the blit below starts at the border offset, so the
        // border ring keeps the background and any focus rectangle drawn on it.
        OS.FillRect(hDC, dirtyRect, getBackgroundColor());
        // get whether the item has the focus
        boolean hasFocus = (OS.GetFocus() == fHandle);
        
        if (hasFocus) {
            // Items that traverse internally show their own focus; only items without internal
            // traversal get the window focus rectangle.
            if (!fSupportsInternalTraversal) {
                // if this item has the focus, draw the focus rect
                // around the outer perimeter of the item
                RECT rect = new RECT();
                OS.SetRect(rect, 0, 0, fWidth, fHeight);
                OS.DrawFocusRect(hDC, rect);
            }
        }
        
        // determine the interesection of the drawable client rect and the size
        // of the dirty region
        int x = Math.max(0, ps.left - BORDER_WIDTH);
        // The dirty area is mapped to buffer coordinates and clipped to the content. With fWidth
        // 100 and a dirty span from 50 to 60: x = 48 and width = min(60, 98) - max(50, 2) = 10,
        // blitted to window x 50.
        int y = Math.max(0, ps.top - BORDER_WIDTH);
        int width = Math.min(ps.right , fWidth - BORDER_WIDTH)   -
                    Math.max(ps.left, BORDER_WIDTH);
        int height = Math.min(ps.bottom, fHeight - BORDER_WIDTH)  -
                     Math.max(ps.top, BORDER_WIDTH);
            
        // paint the image
        OS.BitBlt(hDC, x + BORDER_WIDTH, y + BORDER_WIDTH, width,
                  height, fImageBuffer.fPeer.getMemDC(), x, y,
                  OS.SRCCOPY);
            
        // release the PAINT DC
        OS.EndPaint(fHandle, ps);
    }

    /**
     * Handle a key down event.
     *
     * @param keycode The key that was down.
     * @param lparam The parameter from the Windows message that was passed in.
     */
    private void handleKeyDown(final int keycode, int lparam) {

        // Save this scan code so we can detect a corresponding keyReleased()
        // event.
        fLastKeycodeDown = keycode;

        // If the key was already down before this message then it is a
        // repeated key event.
        if ((lparam & 0x40000000) != 0) {
            // Repeats are delivered only when the device reports key repeat events; otherwise they
            // are dropped rather than turned into presses.
            if (gHasKeyRepeatEvents) {
                fCustomItem.keyRepeated(keycode);
            }
        } else {
            fCustomItem.keyPressed(keycode);
        }
    }

    /* (non Javadoc)
     * 
     * @see ItemPeer#defaultBackground()
     */
    int defaultBackground() {
        if (OS.IsWinCE) {
            return OS.GetSysColor (OS.COLOR_WINDOW);
        }
        return OS.GetSysColor (OS.COLOR_BTNFACE);
    }

    /**
     * Return the callback that delivers window messages to windowProc.
     */
    Callback getWindowCallback() {
        return new Callback(this, "windowProc", 4); //$NON-NLS-1$
    }

    /**
     * Return the window class for the Custom Item Peer.
     */
    TCHAR getWindowClass () {
        return new TCHAR (0, "STATIC", true); //$NON-NLS-1$
    }

    /**
     * Get the minimum allowable height of this custom item as allowed
     * by the GUI kit.
     */
    int getMinimumHeight() {
        return 2 * BORDER_WIDTH + fCustomItem.getMinContentHeight();
    }

    /**
     * Get the minimum allowable width of this custom item as allowed
     * by the GUI kit.
     */
    int getMinimumWidth() {
        return 2 * BORDER_WIDTH + fCustomItem.getMinContentWidth();
    }

    /**
     * Get a list of the custom item peer that form this item.
     */
    public Vector getPeers(int spaceLeftInRow, int fullWidth) {
        Vector vector = new Vector();
        // The item always occupies a single peer, whatever the row space.
        vector.addElement(this);
        return vector;
    }

    /**
     * Gets a game action corresponding to the given key code.
     *
     * @param keycode the key code
     * @return a corresponding game action
     */
    static int getGameAction(int keycode) {
        
        // Pocket PC uses the default actions; other devices use the
        // keypad mapping.
        if (OS.IsPPC) {
            return Canvas.getDefaultGameAction(keycode);
        }
        return Canvas.getKeypadGameAction(keycode);
    }

    /**
     * Get the modes of interaction the device or GUI kit uniquely supports.
     */
    static int getInteractionModes() {

        // 0 means "not computed yet", because the first assignment always sets the nonzero
        // KEY_PRESS and KEY_RELEASE bits; the result is shared by all peers, and a concurrent
        // first call only repeats the same work.
        if (gInteractionModes == 0) {

    		// All platforms support key press and release.
            gInteractionModes = CustomItem.KEY_PRESS | CustomItem.KEY_RELEASE;

    		// If the device supports a pen then set the corresponding interface
            // bits.
            if (Device.hasPointerEvents()) {
                gInteractionModes |= CustomItem.POINTER_PRESS | CustomItem.POINTER_RELEASE;
            }
            if (Device.hasPointerDragEvents()) {
                gInteractionModes |= CustomItem.POINTER_DRAG;
            }

    		// If the device has key repeat events then set the corresponding
            // bits.
            if (gHasKeyRepeatEvents) {
                gInteractionModes |= CustomItem.KEY_REPEAT;
            }

    		// Set the vertical traversal flag - always true for this item
            gInteractionModes |= CustomItem.TRAVERSE_VERTICAL;
    	}

        return gInteractionModes;
    }
    
    /******************************************************************************
     *                           IMPLEMENTED METHODS
     *****************************************************************************/

    /* (non-Javadoc)
     * 
     * @see ItemPeer#traverse(int, int, int, int[])
     */
    public boolean traverse(int dir, int viewportWidth, int viewportHeight,
                                int[] visRect_inout)
    {
        boolean retraverse = false;
        
        // lookup KP mapped direction variable for KP traversals
        if (dir == Canvas.UP) {
            dir = SUPPORT_V_TRAVERSAL ? Canvas.UP : Canvas.LEFT;
        }
        if (dir == Canvas.LEFT) {
            dir = SUPPORT_V_TRAVERSAL ? Canvas.DOWN : Canvas.RIGHT;
        }    
        
        // test whether this custom item already has the focus
        boolean hasFocus = (OS.GetFocus() == fHandle);
        if (gSupportTraversal) {
            // a focused item without internal traversal returns false so
            // that the traversal leaves the item
            if (dir != CustomItem.NONE &&
                hasFocus && !fSupportsInternalTraversal) {
                // Once focused, an item that reported no internal traversal on entry leaves on any
                // directional traversal without being asked.
                return false;
            }
        }
        
        // set supports of internal traversal based on whether the item does
        // or doesn't have focus; this is necessary for traversals into/out of
        // the custom item; initial value false means that a traversal that
        // reaches the custom item without focus always issues repaint; the
        // return value from traverseXX determines whether repaint is needed
        // on traversal, either in or out
        boolean supported = fCustomItem.traverse(dir, viewportWidth,
                                     viewportHeight, visRect_inout);
        // fSupportsInternalTraversal keeps the answer from the call that entered the item; calls
        // made while it is focused do not change it.
        if (!hasFocus) {
            fSupportsInternalTraversal = supported;
        }
         
        // if supports internal traversal return true
        if (hasFocus) {
            // While focused, the item's own return value decides whether traversal stays inside
            // it.
            retraverse = supported;
        }
        else {
            // set the focus in this item for the following reasons:
            // 1. customItem does not support traversal
            // 2. item has internal traversal but it's traversal direction is
            //    NONE, indicating "remain here"
            
            // set the focus in this item and return true to get traverse into
            // getting position invoked next
            setFocus();
            // An item without internal traversal gets its whole window repainted to show the focus
            // rectangle, and the visible rectangle covers the full window, border included.
            if (!supported) {
                if (OS.IsWinCE) {
                    OS.InvalidateRect(fHandle, null, true);
                } else {
                    int flags = OS.RDW_INVALIDATE | OS.RDW_ERASE |
                        OS.RDW_ALLCHILDREN | OS.RDW_FRAME;
                    OS.RedrawWindow(fHandle, null, 0, flags);
                }
                
                // wakeup the paint thread which will draw the invalidated
                // rectangle
                OS.PostMessageW(fForm.fShell.fHandle, 1029, 
                                fHandle, 0);
                // set visrect to the client rectangle of this windows and
                // return true to signal repaint
                visRect_inout[0] = 0;
                visRect_inout[1] = 0;
                visRect_inout[2] = fWidth;
                visRect_inout[3] = fHeight;
            }
            // Entering the item always returns true.
            retraverse = true;
        }
        
        return retraverse;
    }
    
    /* (non-Javadoc)
     * 
     * @see ItemPeer#traverseOut()
     */
    public void traverseOut() {
        fCustomItem.traverseOut();
        if (!fSupportsInternalTraversal) {
            // either customItem does not support traversal, or it's traversal
            // direction is NONE on traverseOut; either way a repaint is needed
            // to remove the focus indicator
            fCustomItem.repaint();
        }
    }
}

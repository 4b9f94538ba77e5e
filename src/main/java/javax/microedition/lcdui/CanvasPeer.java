/*
 * Bridges an MIDP Canvas to a Win32 window. windowProc takes native messages and either repaints
 * the damaged area or copies it from an off-screen buffer; key, pointer, size and hot-key messages
 * become Runnables posted to AppManager's serial queue, so Canvas callbacks run in arrival order.
 * callPaint draws by one of three routes fixed at construction: a GameCanvas's own buffer, a
 * shell-sized image buffer for double-buffered canvases, or a DC fetched for the window.
 * fPaintFinished is cleared by showNotify and hideNotify and set by callPaint, and it controls
 * isShown and when media bounds are computed and shown.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Callback;
import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.Util;
import com.ibm.ive.midp.win.OS;
import com.ibm.ive.midp.win.PAINTSTRUCT;
import com.ibm.ive.midp.win.RECT;
import com.ibm.ive.midp.win.TCHAR;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * Win32 implementation of Canvas.
 */
class CanvasPeer extends DisplayablePeer
{

	// Win32 VK_ constants from WINUSER.H
	static final int WPARAM_WIN_KEY_LEFT   = 0x25;
	static final int WPARAM_WIN_KEY_RIGHT  = 0x27;
	static final int WPARAM_WIN_KEY_UP     = 0x26;
	static final int WPARAM_WIN_KEY_DOWN   = 0x28;
	static final int WPARAM_DESK_FIRE      = 0x20; // VK_SPACE
	static final int WPARAM_WINCE_FIRE	   = 0x0D; // VK_RETURN

	static final int WPARAM_SP_STAR = 0x77;
	static final int WPARAM_SP_POUND = 0x78;

	/**
	 * Window class returned by getWindowClass; the name differs between WinCE and desktop Windows.
	 */
	private static TCHAR gCanvasClass = new TCHAR(0, OS.IsWinCE ? "Dialog" : "#32770", true);

	private Canvas fCanvas;

	/**
	 * Set only for a GameCanvas. When true, handleKeyDown and the hot-key path stop before the
	 * Canvas callbacks if keyDown returns true, and key-up skips keyReleased for any key with a
	 * game action.
	 */
	private boolean fSuppressGameKeys;
	private boolean fIsGameCanvas;
	/**
	 * fDeferred and fDown hold a key press that waits for the following WM_CHAR: key-down sets
	 * both, key-up clears fDown, and the WM_CHAR runnable calls handleKeyDown only if fDown is
	 * still true.
	 */
	private boolean fDeferred;
	private boolean fDown;
	/**
	 * Last code passed to keyPressed or keyRepeated. keyReleased reports this value rather than
	 * the released key; 0 means nothing was pressed yet, and key-up is then ignored.
	 */
	private int 	fLastKeycodeDown = 0;
	/**
	 * False from showNotify or hideNotify until the next callPaint ends. While it is false,
	 * isShown returns false and the next paint recomputes media bounds and shows media.
	 */
	private boolean fPaintFinished; 
	private Image fImageBuffer;
	private Graphics fBufferGraphics;
	private Graphics  fGameCanvasGraphics = null;
	private GameCanvas fGameCanvas = null;

	private static boolean gHasKeyRepeatEvents = Device.hasKeyRepeatEvents();

	/**
	 * Screen bounds of the window from GetWindowRect, cached by calculateMediaBounds and handed to
	 * showMedia; setBounds compares new bounds against them.
	 */
	int fX;
	int fY;
	int fWidth;
	int fHeight;

	/**
	 * Creates the Canvas, and sets the parent widget.
	 */
	CanvasPeer(ShellPeer parent, Canvas canvas, int x, int y, int width, int height)
	{
		super(parent, canvas, x, y, width, height);

		fCanvas = canvas;
		fPaintFinished = false;
		fIsGameCanvas = false;
		fSuppressGameKeys = false;
		
		// A GameCanvas draws into its own buffer and never gets fImageBuffer, so WM_PAINT takes
		// the direct path for it.
		if (canvas instanceof GameCanvas){
			fIsGameCanvas = true;
			fGameCanvas = (GameCanvas) fCanvas;
			fSuppressGameKeys = fCanvas.isKeySuppressed(fGameCanvas);
			fGameCanvasGraphics = getGraphicsFromGameCanvas(fGameCanvas);
		} else {
			if (canvas.isDoubleBuffered())
			{
				/*If we are doublebuffered, create an uncachedImage
				 *that uses the display dest, and has shell dimensions
				 */
				fImageBuffer = Image.createUncachedImage(Device.getShellWidth(),
					Device.getShellHeight());
				// The buffer covers the whole shell, so paint coordinates index it directly and
				// handleBufferedPaint copies the same rectangle from it.
				fBufferGraphics = fImageBuffer.getGraphics();
				if (fBufferGraphics.fPeer != null)
					fBufferGraphics.fPeer.fHasDisplayDest = true;
			}
		}
		
		if(OS.IsPPC) {
			// hot keys 65..68 for the four application buttons
			OS.RegisterHotKey(fHandle, 65, 4104, 193);
			OS.RegisterHotKey(fHandle, 66, 4104, 194);
			OS.RegisterHotKey(fHandle, 67, 4104, 195);
			OS.RegisterHotKey(fHandle, 68, 4104, 196);
		}

	}

	public synchronized void dispose()
	{
		if(OS.IsPPC) {
			OS.UnregisterHotKey(fHandle, 65);
			OS.UnregisterHotKey(fHandle, 66);
			OS.UnregisterHotKey(fHandle, 67);
			OS.UnregisterHotKey(fHandle, 68);
		}
		// The Graphics is disposed before the image that backs it. Nulling both makes the buffered
		// branch of callPaint skip through its fBufferGraphics null check.
		if (fImageBuffer != null)
		{
			fBufferGraphics.dispose();
			fImageBuffer.dispose();
			fBufferGraphics = null;
			fImageBuffer = null;
		}

		fCanvas.fMediaAccessor.hideMedia();
		super.dispose();
	}

	void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x, y, width, height);

		// Media is moved only when the bounds differ from the cached ones and a paint has
		// finished; before that, callPaint computes and shows them itself.
		if (x != fX || y != fY || width != fWidth || height != fHeight)
		{
			if (fPaintFinished)
			{
				calculateMediaBounds();
				callShowMedia();				
			}
		}
	}

	private void calculateMediaBounds()
	{
		final RECT rect = new RECT();
		OS.GetWindowRect(fHandle, rect);
		fX = rect.left;
		fY = rect.top;
		fWidth = rect.right - rect.left;
		fHeight = rect.bottom - rect.top;
		
	}

	private void callShowMedia()
	{
		fCanvas.fMediaAccessor.showMedia(fX, fY, fWidth, fHeight);
	}

	boolean isShown()
	{
		// A canvas counts as shown only after a paint has completed since it was last shown or
		// hidden.
		if (super.isShown() && fPaintFinished)
			return true;
		else
			return false;
	}

	void showNotify()
	{
		fPaintFinished = false;
	}

	void hideNotify()
	{
		fPaintFinished = false;
	}

	/**
	 * True when the key maps to a nonzero game action; a code the mapping rejects with
	 * IllegalArgumentException counts as not a game key.
	 */
	private boolean isGameKey(int keycode)
	{
		try
		{
			if ( getGameAction( keycode ) != 0 )
				return true;
		} catch (IllegalArgumentException e)
		{	
		}

		return false;
	}

	static int getKeyCode( int gameAction )
	{
		return Canvas.getDefaultKeyCode( gameAction );
	}

	static int getGameAction( int keycode )
	{
		if (Device.useKeypadGameActions())
			return Canvas.getKeypadGameAction( keycode );
		else
			return Canvas.getDefaultGameAction( keycode );
	}

	/**
	 * Calls DefWindowProcW for this window.
	 */
	int callWindowProc(int msg, int wParam, int lParam)
	{
		return OS.DefWindowProcW(fHandle, msg, wParam, lParam);
	}

	void setFullScreenMode(final boolean fullScreen)
	{
		OS.PostMessageW( fShell.fHandle, 1027, 0, 0 );
	}

	/**
	 * Maps a key wParam or hot-key id to a MIDP key code; 0 means unmapped and callers drop the
	 * event. For example 0x25 gives -3, both 66 and 98 give 66, and both 0x0D and 0x20 give -5.
	 */
	static int wparamToKeycode( int wparam )
	{
		switch ( wparam )
		{
			case WPARAM_DESK_FIRE:
			case WPARAM_WINCE_FIRE:
				return -5;

			case WPARAM_SP_STAR:
			case 42:
				return Canvas.KEY_STAR;

			case 35:
			case WPARAM_SP_POUND:
				return Canvas.KEY_POUND;

			case 48:
				return Canvas.KEY_NUM0;
			case 49:
				return Canvas.KEY_NUM1;
			case 50:
				return Canvas.KEY_NUM2;
			case 51:
				return Canvas.KEY_NUM3;
			case 52:
				return Canvas.KEY_NUM4;
			case 53:
				return Canvas.KEY_NUM5;
			case 54:
				return Canvas.KEY_NUM6;
			case 55:
				return Canvas.KEY_NUM7;
			case 56:
				return Canvas.KEY_NUM8;
			case 57:
				return Canvas.KEY_NUM9;

			case WPARAM_WIN_KEY_LEFT:
				return -3;

			case WPARAM_WIN_KEY_RIGHT:
				return -4;

			case WPARAM_WIN_KEY_UP:
				return -1;

			case WPARAM_WIN_KEY_DOWN:
				return -2;

			case 65:
			case 97:
				return 65;

			case 66:
			case 98:
				return 66;

			case 67:
			case 99:
				return 67;

			case 68:
			case 100:
				return 68;
		}

		return 0;

	}

	int windowProc(int hwnd, int msg, final int wparam, final int lparam)
	{
		switch (msg)
		{
		case OS.WM_PAINT:
			//validate the window damage; the actual painting is handed on
			//to the event queue painter

			if ( OS.IsWinCE )
			{
				// The damaged area is read before default processing validates it, then
				// invalidated again so that BeginPaint still reports it in ps.
				RECT rect = new RECT();
				OS.GetUpdateRect( fHandle, rect, false );

				callWindowProc( OS.WM_PAINT, wparam, lparam );
				OS.InvalidateRect( fHandle, rect, false );
			}
			else
			{
				// The empty region is filled by GetUpdateRgn and deleted once it has been
				// invalidated again.
				int rgn = OS.CreateRectRgn( 0, 0, 0, 0  );
				OS.GetUpdateRgn( fHandle, rgn, false );

				callWindowProc( OS.WM_PAINT, wparam, lparam );
				OS.InvalidateRgn( fHandle, rgn, false );
				OS.DeleteObject( rgn );
			}

			PAINTSTRUCT ps = new PAINTSTRUCT();

			int hDC = OS.BeginPaint (fHandle, ps);

			if (hDC == 0)
			{
				Util.fatalError( MidpMsg.getString( "CanvasPeer.windowProc.fatalError" ) );
			}

			// ps holds the rectangle to paint; for example, left 10 and right 50 give a width of
			// 40.
			int width = ps.right - ps.left;
			int height = ps.bottom - ps.top;


			if ( fImageBuffer == null )
			{
				handleDirectPaint( hDC, ps.left, ps.top, width, height );
			}
			else
			{
				handleBufferedPaint( hDC, ps.left, ps.top, width, height );
			}

			OS.EndPaint( fHandle, ps );

			return 0;

		case OS.WM_KEYDOWN:
		{
			Runnable r = new Runnable()
			{
				public void run() {
					int keycode = wparamToKeycode( wparam );
					if ( keycode == 0 )
						return;

					// Arrow, star and pound keys are handled at once. Other keys wait for WM_CHAR,
					// which calls handleKeyDown only if the key is still down.
					switch ( wparam )
					{
					case WPARAM_WIN_KEY_LEFT:
					case WPARAM_WIN_KEY_RIGHT:
					case WPARAM_WIN_KEY_UP:
					case WPARAM_WIN_KEY_DOWN:
					case WPARAM_SP_STAR:
					case WPARAM_SP_POUND:
						CanvasPeer.this.handleKeyDown(keycode, lparam);
						break;
					default:
						CanvasPeer.this.fDeferred = true;
						CanvasPeer.this.fDown = true;
						break;
					}
				}
			};

			/*Key events must execute synchronously*/
			AppManager.postSerialRunnable( r );

			Thread.yield();

			return 0;
		}

		case OS.WM_KEYUP:
		{
			Runnable r = new Runnable() {

				public void run() {
					if (CanvasPeer.this.fLastKeycodeDown == 0)
						return;

					int keycode = wparamToKeycode(wparam);
					if ( keycode == 0 )
						return;

					// fDown is cleared before the suppression check, so a press still waiting for
					// WM_CHAR is cancelled even for a suppressed game key.
					CanvasPeer.this.fDown = false;

					if (CanvasPeer.this.fSuppressGameKeys && CanvasPeer.this.isGameKey(keycode))
						return;

					CanvasPeer.this.fCanvas.keyReleased(CanvasPeer.this.fLastKeycodeDown);
				}
			};

			/*Key events must execute synchronously*/
			AppManager.postSerialRunnable( r );

			return 0;
		}
		case OS.WM_CHAR:
		{//handle only if the matching key down was deferred
			Runnable r = new Runnable() {

				public void run() {
					int keycode = wparamToKeycode(wparam);
					if ( keycode == 0 )
						return;

					if (!fDeferred)
						return;

					fDeferred = false;

					if (fDown)
						handleKeyDown(keycode, lparam);
				}
			};

			/*Key events must execute synchronously*/
			AppManager.postSerialRunnable( r );

			Thread.yield();
			return 0;
		}

		case OS.WM_MOUSEMOVE:
		{
			// lparam packs x in the low 16 bits and y in the high 16 bits; 0x00140032 gives x 50
			// and y 20.
			final int x = lparam & 0xffff;
			final int y = (lparam>>16) & 0xffff;

			// A move is reported as a drag only while the left button is down; other moves are
			// dropped.
			if ((wparam & OS.MK_LBUTTON) != 0)
			{
				Runnable r = new Runnable() {
					public void run() {
						CanvasPeer.this.fCanvas.pointerDragged(x, y);
					}
				};
				AppManager.postSerialRunnable(r);
			}


			return 0;
		}

		case OS.WM_LBUTTONDOWN:
		{
			final int x = lparam & 0xffff;
		final int y = (lparam>>16) & 0xffff;

		Runnable r = new Runnable() {
			public void run() {
				CanvasPeer.this.fCanvas.pointerPressed(x, y);
			}
		};
		AppManager.postSerialRunnable(r);

		return 0;
		}

		case OS.WM_LBUTTONUP:
		{
			final int x = lparam & 0xffff;
		final int y = (lparam>>16) & 0xffff;

		Runnable r = new Runnable() {
			public void run() {
				CanvasPeer.this.fCanvas.pointerReleased(x, y);
			}
		};
		AppManager.postSerialRunnable(r);

		return 0;
		}

		case OS.WM_SIZE:
		{
			Runnable r = new Runnable()
			{
				public void run() {
					CanvasPeer.this.handleSizeChanged(lparam);
				}
			};
			AppManager.postSerialRunnable(r);
			// break rather than return, so DefWindowProcW still runs for WM_SIZE after the size
			// change is queued.
			break;
		}

		case OS.WM_HOTKEY:
		{
			// Suppression is decided on the message thread before anything is posted; a consumed
			// hot key produces no Canvas callback.
			if(fIsGameCanvas 
					&& fCanvas.keyDown((GameCanvas)fCanvas, wparam)
					&& fSuppressGameKeys)
				return 0;
			
			Runnable r = new Runnable() {
				public void run() {
					// 0x1000 in the modifiers marks a key release
					if ((lparam & 0x1000) == 0x1000)
						CanvasPeer.this.fCanvas.keyReleased(wparamToKeycode(wparam));
					else
						CanvasPeer.this.fCanvas.keyPressed(wparamToKeycode(wparam));
				}
			};
			AppManager.postSerialRunnable(r);
			return 0;
		}

		default:
			// Unhandled message
		}

		return OS.DefWindowProcW(hwnd, msg, wparam, lparam);
	}

	/**
	 * Paints the region x, y, width, height. An exception from paint goes to AppManager and does
	 * not stop the flush, DC release or media steps that follow.
	 */
	synchronized void callPaint(int x, int y, int width, int height )
	{
		if (fIsGameCanvas){			
			try
			{				
				fCanvas.paint( fGameCanvasGraphics );				
			} catch (Exception e)
			{
				AppManager.gAppManager.handleException( "Uncaught Exception in Canvas.paint()", e );
			}			
			fGameCanvas.flushGraphics(x, y, width, height);
		}
		else if (fImageBuffer == null)
		{
			// On the first paint after show or hide, the region is also invalidated, so Windows
			// sends a WM_PAINT for it.
			if ( !fPaintFinished )
			{
				if( OS.IsWinCE )
				{
					RECT rect = new RECT();
					rect.left = x;
					rect.top = y;
					rect.right = x + width;
					rect.bottom = y + height;

					OS.InvalidateRect(fHandle, rect, false);
				}
				else
				{
					int rgn = OS.CreateRectRgn(x, y, x + width, y + height);
					OS.InvalidateRgn(fHandle, rgn, false);
					OS.DeleteObject(rgn);
				}
			}

			int hDC = OS.GetDC( fHandle );
			if ( hDC == 0 )
				return;

			Graphics screenGraphics = (new GraphicsPeer( hDC, fHandle )).getGraphics();

			// Each paint starts from a reset state: black, no translation, clip to the region,
			// default font and solid stroke.
			screenGraphics.setColor( 0x000000 );
			screenGraphics.fData.fX = 0;
			screenGraphics.fData.fY = 0;
			screenGraphics.setClip( x, y, width, height );
			screenGraphics.setFont( Font.getDefaultFont() );
			screenGraphics.setStrokeStyle( Graphics.SOLID );

			try
			{
				fCanvas.paint( screenGraphics );
			}
			catch (Exception e)
			{
				AppManager.gAppManager.handleException( "Uncaught Exception in Canvas.paint()", e );
			}

			screenGraphics.dispose();
			OS.ReleaseDC( fHandle, hDC );

			if ( !fPaintFinished )
			{
				calculateMediaBounds();			
				callShowMedia();				
			}
		}
		// the buffer graphics may already be disposed
		else if(fBufferGraphics != null && !fBufferGraphics.fPeer.isDisposed())
		{
			fBufferGraphics.setColor( 0x000000 );
			fBufferGraphics.fData.fX = 0;
			fBufferGraphics.fData.fY = 0;
			fBufferGraphics.setClip( x, y, width, height );
			fBufferGraphics.setFont( Font.getDefaultFont() );
			fBufferGraphics.setStrokeStyle( Graphics.SOLID );

			try
			{
				fCanvas.paint( fBufferGraphics );
			}
			catch (Exception e)
			{
				AppManager.gAppManager.handleException( "Uncaught Exception in Canvas.paint()", e );
			}

			// Drawing has reached only the buffer, so the region is handed to the shell to
			// repaint.
			fShell.postRepaintMessage(x, y, width, height);
		}

		// Set at the end of every branch, even when the buffered branch was skipped.
		fPaintFinished = true;

	}

	/**
	 * The Graphics of the GameCanvas's off-screen buffer, as its protected getGraphics gives it.
	 */
	private Graphics getGraphicsFromGameCanvas(GameCanvas game)
	{
		try
		{
			// getGraphics is protected, hence reflection; any reflective failure becomes a
			// RuntimeException, which makes the constructor fail.
			java.lang.reflect.Method method = GameCanvas.class.getDeclaredMethod("getGraphics", new Class[0]); //$NON-NLS-1$
			method.setAccessible(true);
			return (Graphics) method.invoke(game, new Object[0]);
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * A Graphics drawing straight onto this canvas's window; disposing it releases the DC.
	 */
	Graphics getDisplayGraphics()
	{
		// A zero handle means there is no window, so no DC can be fetched.
		if (fHandle == 0)
			return null;
		Graphics g = (new GraphicsPeer(OS.GetDC(fHandle), fHandle)).getGraphics();
		g.setFont(Font.getDefaultFont());
		return g;
	}

	private void handleKeyDown(int keycode, int lparam)
	{
		// A suppressed game key returns before fLastKeycodeDown is updated, so the next key-up
		// releases the earlier code.
		if (fIsGameCanvas 
				&& fCanvas.keyDown((GameCanvas)fCanvas, keycode) 
				&& fSuppressGameKeys)
			return;
		
		fLastKeycodeDown = keycode;
		
		// bit 30 of lparam: the key was already down
		if ( ( lparam & 0x40000000 ) != 0 )
		{
			// Auto-repeat messages are dropped unless the device supports key-repeat events.
			if ( gHasKeyRepeatEvents )
				fCanvas.keyRepeated( keycode );
		}
		else
			fCanvas.keyPressed( keycode );
	}
	
	private int handleDirectPaint(int hdc, int x, int y, int width, int height) {
		// Nothing is drawn while WM_PAINT is handled; the Canvas is asked to repaint the damaged
		// area instead.
		fCanvas.repaint(x, y, width, height);
		return 0;
	}

	private int handleBufferedPaint(int hdc, int x, int y, int width, int height) {
		OS.BitBlt(hdc, x, y, width, height, fImageBuffer.fPeer.getMemDC(), x, y, OS.SRCCOPY);

		// Media is shown after the first copy to the window since the canvas was shown or hidden.
		if ( !fPaintFinished )
		{
			calculateMediaBounds();			
			callShowMedia();			
		}

		return 0;
	}

	TCHAR getWindowClass()
	{
		return gCanvasClass;
	}

	int widgetStyle()
	{
		return super.widgetStyle();
	}

	Callback getWindowCallback()
	{
		// The name and argument count match windowProc's four int parameters.
		return new Callback( this, "windowProc", 4 );
	}

}

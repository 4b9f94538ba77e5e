/*
 * Part of the stand-in for Win32 (see OS): the screen. It composes a top-level window (what the
 * program painted, the system controls, the caption and the menu bar) into an image, and where
 * a display is present and AWT is not headless it shows each visible top-level window in a
 * java.awt.Frame whose mouse, keys and menus are posted back as window messages.
 */
package com.ibm.ive.midp.win;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Hashtable;

public final class Screen {
	static final boolean gShown = !GraphicsEnvironment.isHeadless();
	static final Hashtable gFrames = new Hashtable();
	static final Hashtable gMenus = new Hashtable();
	static final Hashtable gKeysDown = new Hashtable();
	static {
		// Loaded once before a frame shows: loading them later, while AWT lays out a menu bar, deadlocks.
		if (gShown) GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
	}

/** The top-level window as it would show on the screen, frame and menu bar included. */
public static BufferedImage compose(int hwnd) {
	Win win = OS.win(hwnd);
	if (win == null) return null;
	BufferedImage image = new BufferedImage(Math.max(1, win.width), Math.max(1, win.height), BufferedImage.TYPE_INT_RGB);
	Graphics2D g = image.createGraphics();
	g.setColor(Controls.FACE);
	g.fillRect(0, 0, win.width, win.height);
	if (win.isTopLevel()) {
		g.setColor(new Color(0x0a246a));
		g.fillRect(Win.FRAME, Win.FRAME, win.width - 2 * Win.FRAME, Win.CAPTION);
		g.setColor(Color.white);
		g.drawString(win.text, Win.FRAME + 3, Win.FRAME + 14);
		Controls.Menu menu = (Controls.Menu) Gdi.get(win.menu);
		if (menu != null) {
			g.setColor(Color.black);
			int x = Win.FRAME + 4;
			for (int i = 0; i < menu.items.size(); i++) {
				String label = (String) ((Object[]) menu.items.elementAt(i))[0];
				g.drawString(label, x, Win.FRAME + Win.CAPTION + 14);
				x += g.getFontMetrics().stringWidth(label) + 10;
			}
		}
	}
	draw(g, win, 0, 0);
	g.dispose();
	return image;
}

static void draw(Graphics2D g, Win win, int x, int y) {
	Graphics2D child = (Graphics2D) g.create(x, y, win.width, win.height);
	child.drawImage(win.surface(), win.clientX(), win.clientY(), null);
	if (win.scrollBar) {
		int left = win.clientX() + win.clientWidth(), height = win.clientHeight();
		child.setColor(Controls.FACE);
		child.fillRect(left, win.clientY(), OS.SCROLLBAR_WIDTH, height);
		int range = Math.max(1, win.scrollMax - win.scrollMin + 1);
		child.setColor(Color.gray);
		child.fillRect(left + 2, win.clientY() + height * (win.scrollPos - win.scrollMin) / range, OS.SCROLLBAR_WIDTH - 4,
				Math.max(8, height * win.scrollPage / range));
	}
	if (win.border() > 0) {
		child.setColor(Color.gray);
		child.drawRect(0, 0, win.width - 1, win.height - 1);
	}
	Graphics2D client = (Graphics2D) child.create(win.clientX(), win.clientY(), win.clientWidth(), win.clientHeight());
	for (int i = 0; i < win.children.size(); i++) {
		Win c = (Win) win.children.elementAt(i);
		if ((c.style & OS.WS_VISIBLE) != 0) draw(client, c, c.x, c.y);
	}
	client.dispose();
	child.dispose();
}

/** The visible top-level windows' handles. */
public static int[] topLevelWindows() {
	java.util.Vector handles = new java.util.Vector();
	for (Enumeration e = OS.gWindows.elements(); e.hasMoreElements();) {
		Win win = (Win) e.nextElement();
		if (win.isTopLevel() && win.isVisible()) handles.addElement(new Integer(win.handle));
	}
	int[] result = new int[handles.size()];
	for (int i = 0; i < result.length; i++) result[i] = ((Integer) handles.elementAt(i)).intValue();
	return result;
}

/** The text of the window, its class name and what its control holds, for reading the screen. */
public static String describe(int hwnd) {
	Win win = OS.win(hwnd);
	if (win == null) return null;
	StringBuffer text = new StringBuffer(win.text);
	if (win.data instanceof Controls.DateTime) text.append(Controls.dateText((Controls.DateTime) win.data));
	if (win.data instanceof Controls.ListView) {
		Controls.ListView list = (Controls.ListView) win.data;
		for (int i = 0; i < list.items.size(); i++) {
			Controls.Item item = (Controls.Item) list.items.elementAt(i);
			text.append(i == 0 ? "" : "\n").append(item.text); //$NON-NLS-1$ //$NON-NLS-2$
			if ((item.state & OS.LVIS_SELECTED) != 0) text.append(" [selected]"); //$NON-NLS-1$
			if ((item.state & OS.LVIS_STATEIMAGEMASK) == 0x2000) text.append(" [checked]"); //$NON-NLS-1$
		}
	}
	return text.toString();
}

/** The handles of the window's visible descendants, depth first. */
public static int[] descendants(int hwnd) {
	java.util.Vector handles = new java.util.Vector();
	collect(OS.win(hwnd), handles);
	int[] result = new int[handles.size()];
	for (int i = 0; i < result.length; i++) result[i] = ((Integer) handles.elementAt(i)).intValue();
	return result;
}

static void collect(Win win, java.util.Vector handles) {
	if (win == null) return;
	for (int i = 0; i < win.children.size(); i++) {
		Win child = (Win) win.children.elementAt(i);
		if (!child.isVisible()) continue;
		handles.addElement(new Integer(child.handle));
		collect(child, handles);
	}
}

/** True when the window's thread waits for messages with none to handle and nothing to paint. */
public static boolean idle(int hwnd) {
	Win win = OS.win(hwnd);
	if (win == null || !win.thread.isAlive()) return true;
	OS.Queue queue = OS.queue(win.thread);
	synchronized (queue) {
		return queue.waiting && queue.posted.isEmpty() && queue.sent.isEmpty() && OS.paintable(win.thread) == null;
	}
}

public static String className(int hwnd) {
	Win win = OS.win(hwnd);
	return win == null ? null : win.className;
}

/** The labels and command ids of a window's menu bar: "Menu/Item=id" lines. */
public static String menus(int hwnd) {
	Win win = OS.win(hwnd);
	StringBuffer text = new StringBuffer();
	if (win != null) menus(text, "", (Controls.Menu) Gdi.get(win.menu)); //$NON-NLS-1$
	return text.toString();
}

static void menus(StringBuffer text, String prefix, Controls.Menu menu) {
	if (menu == null) return;
	for (int i = 0; i < menu.items.size(); i++) {
		Object[] item = (Object[]) menu.items.elementAt(i);
		int id = ((Integer) item[1]).intValue();
		if ((((Integer) item[2]).intValue() & OS.MF_POPUP) != 0) {
			menus(text, prefix + item[0] + "/", (Controls.Menu) Gdi.get(id)); //$NON-NLS-1$
		} else {
			text.append(prefix).append(item[0]).append('=').append(id).append('\n');
		}
	}
}

static void beep() {
	if (gShown) java.awt.Toolkit.getDefaultToolkit().beep();
}

static void toFront(Win win) {
	Frame frame = (Frame) gFrames.get(new Integer(win.root().handle));
	if (frame != null) {
		frame.toFront();
		frame.requestFocus();
	}
}

/** Something in the window changed: its frame, if shown, is brought up to date. */
static void changed(Win win) {
	if (!gShown || win == null) return;
	final Win root = win.root();
	if (!root.isTopLevel()) return;
	java.awt.EventQueue.invokeLater(new Runnable() {
		public void run() {
			update(root);
		}
	});
}

static void update(final Win root) {
	Integer key = new Integer(root.handle);
	Frame frame = (Frame) gFrames.get(key);
	boolean alive = OS.win(root.handle) != null && root.isVisible();
	if (!alive) {
		if (frame != null) frame.dispose();
		gFrames.remove(key);
		gMenus.remove(key);
		return;
	}
	if (frame == null) {
		frame = new Frame() {
			public void paint(Graphics g) {
				BufferedImage image = compose(root.handle);
				if (image != null) g.drawImage(image, getInsets().left - Win.FRAME,
						getInsets().top - Win.FRAME - Win.CAPTION - (root.menu != 0 ? Win.CAPTION : 0), null);
			}
			public void update(Graphics g) {
				paint(g);
			}
		};
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				OS.PostMessageW(root.handle, OS.WM_CLOSE, 0, 0);
			}
		});
		final Frame f = frame;
		frame.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				mouse(f, root, OS.WM_LBUTTONDOWN, e);
			}
			public void mouseReleased(MouseEvent e) {
				mouse(f, root, OS.WM_LBUTTONUP, e);
			}
		});
		frame.addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(MouseEvent e) {
				mouse(f, root, OS.WM_MOUSEMOVE, e);
			}
		});
		frame.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				key(root, OS.WM_KEYDOWN, e);
			}
			public void keyReleased(KeyEvent e) {
				key(root, OS.WM_KEYUP, e);
			}
		});
		gFrames.put(key, frame);
		// Sized before its menu bar is set: a bar laid out at no width can lose its later menus.
		frame.setSize(root.width, root.height);
		frame.setVisible(true);
	}
	frame.setTitle(root.text);
	// A new menu bar closes an open menu: it is set only when the menu changed.
	String menus = menus(root.handle);
	if (!menus.equals(gMenus.put(key, menus))) frame.setMenuBar(menuBar(root));
	frame.setSize(root.width - 2 * Win.FRAME + frame.getInsets().left + frame.getInsets().right,
			root.height - 2 * Win.FRAME - Win.CAPTION - (root.menu != 0 ? Win.CAPTION : 0)
					+ frame.getInsets().top + frame.getInsets().bottom);
	frame.repaint();
}

static MenuBar menuBar(final Win root) {
	Controls.Menu menu = (Controls.Menu) Gdi.get(root.menu);
	if (menu == null) return null;
	MenuBar bar = new MenuBar();
	for (int i = 0; i < menu.items.size(); i++) {
		Object[] item = (Object[]) menu.items.elementAt(i);
		Menu popup = new Menu((String) item[0]);
		Controls.Menu sub = (Controls.Menu) Gdi.get(((Integer) item[1]).intValue());
		for (int k = 0; sub != null && k < sub.items.size(); k++) {
			Object[] entry = (Object[]) sub.items.elementAt(k);
			final int id = ((Integer) entry[1]).intValue();
			MenuItem menuItem = new MenuItem((String) entry[0]);
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					OS.PostMessageW(root.handle, OS.WM_COMMAND, id, 0);
				}
			});
			popup.add(menuItem);
		}
		bar.add(popup);
	}
	return bar;
}

/** Posts a mouse message to the deepest visible window under the point. */
static void mouse(Frame frame, Win root, int msg, MouseEvent e) {
	int x = e.getX() - frame.getInsets().left, y = e.getY() - frame.getInsets().top;
	Win target = root;
	boolean found = true;
	while (found) {
		found = false;
		for (int i = target.children.size() - 1; i >= 0; i--) {
			Win c = (Win) target.children.elementAt(i);
			if (c.isVisible() && x >= c.x && y >= c.y && x < c.x + c.width && y < c.y + c.height) {
				x -= c.x + c.clientX();
				y -= c.y + c.clientY();
				target = c;
				found = true;
				break;
			}
		}
	}
	OS.PostMessageW(target.handle, msg, msg == OS.WM_LBUTTONUP ? 0 : OS.MK_LBUTTON, (x & 0xffff) | (y << 16));
}

/**
 * Posts a key to the focused window of this shell, with the character it types; a key down of a
 * key that is already down has bit 30 set, as a held key's repeats have.
 */
static void key(Win root, int msg, KeyEvent e) {
	Win target = OS.win(OS.GetFocus());
	if (target == null || target.root() != root) target = root;
	int vk = e.getKeyCode() == KeyEvent.VK_ENTER ? OS.VK_RETURN : e.getKeyCode() == KeyEvent.VK_DELETE ? OS.VK_DELETE : e.getKeyCode();
	char ch = e.getKeyChar() == '\n' ? '\r' : e.getKeyChar();
	int typed = msg == OS.WM_KEYDOWN && ch != KeyEvent.CHAR_UNDEFINED && ch != 127 ? ch : 0;
	Integer code = new Integer(vk);
	boolean repeat = msg == OS.WM_KEYDOWN && gKeysDown.put(code, code) != null;
	if (msg == OS.WM_KEYUP) gKeysDown.remove(code);
	OS.post(target.thread, new int[] {target.handle, msg, vk, repeat ? 0x40000001 : 1, typed});
}
}

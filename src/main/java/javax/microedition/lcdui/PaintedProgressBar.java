package javax.microedition.lcdui;

/**
 * The painted bar of a Gauge on a form: value of max filled from the left. An interactive bar
 * changes its gauge's value with left and right or a pointer press, and tells the form.
 */
class PaintedProgressBar extends CustomItem {
	private static final int HEIGHT = 12;
	private Gauge fGauge;
	private int fMax;
	private int fValue;
	private boolean fInteractive;
	private boolean fFocused;
	private int fWidth;

PaintedProgressBar(Gauge gauge, int max, int value, boolean interactive) {
	super(null);
	fGauge = gauge;
	fMax = max;
	fValue = value;
	fInteractive = interactive;
}

/** One step on; past the maximum it starts again at 0. */
void increment() {
	fValue = fValue >= fMax ? 0 : fValue + 1;
	repaint();
}

void setMax(int max) {
	fMax = max;
	if (fValue > max) fValue = max;
	repaint();
}

void setValue(int value) {
	fValue = value;
	repaint();
}

Item getSelectedItem() {
	return fGauge;
}

public int getLayout() {
	return fGauge.getLayout() | Item.LAYOUT_EXPAND | Item.LAYOUT_2;
}

protected int getMinContentWidth() {
	return 20;
}

protected int getMinContentHeight() {
	return HEIGHT;
}

protected int getPrefContentWidth(int height) {
	return Math.max(20, fGauge.fPreferredWidth);
}

protected int getPrefContentHeight(int width) {
	return HEIGHT;
}

protected void paint(Graphics g, int width, int height) {
	g.setColor(0xffffff);
	g.fillRect(0, 0, width, height);
	g.setColor(0x0a246a);
	g.fillRect(0, 0, fMax <= 0 ? 0 : width * fValue / fMax, height);
	g.setColor(0);
	g.drawRect(0, 0, width - 1, height - 1);
}

/** An interactive bar takes the focus; then left and right change the value, up and down leave. */
protected boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect) {
	if (!fInteractive) return false;
	if (!fFocused) {
		fFocused = true;
		return true;
	}
	if (dir == Canvas.LEFT || dir == Canvas.RIGHT) {
		change(dir == Canvas.LEFT ? fValue - 1 : fValue + 1);
		return true;
	}
	return false;
}

protected void traverseOut() {
	fFocused = false;
}

protected void keyPressed(int keyCode) {
	int action = getGameAction(keyCode);
	if (fInteractive && (action == Canvas.LEFT || action == Canvas.RIGHT)) change(action == Canvas.LEFT ? fValue - 1 : fValue + 1);
}

protected void sizeChanged(int width, int height) {
	fWidth = width;
}

protected void pointerPressed(int x, int y) {
	if (fInteractive && fWidth > 0) change((x * fMax + fWidth / 2) / fWidth);
}

/** Sets the value within 0..max, on the gauge as well, and tells the form. */
private void change(int newValue) {
	int value = Math.max(0, Math.min(fMax, newValue));
	if (value == fValue) return;
	fValue = value;
	fGauge.fValue = value;
	repaint();
	fGauge.notifyStateChanged();
}
}

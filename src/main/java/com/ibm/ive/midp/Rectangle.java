package com.ibm.ive.midp;

/**
 * A rectangle with its top left corner, width and height.
 */
public class Rectangle {
	public int x, y, width, height;

public Rectangle(int x, int y, int width, int height) {
	this.x = x;
	this.y = y;
	this.width = width;
	this.height = height;
}

/**
 * The common part of both rectangles; its width or height is 0 or less when they do not meet.
 */
public Rectangle intersection(Rectangle r) {
	int left = Math.max(x, r.x);
	int top = Math.max(y, r.y);
	// In long: a width such as Integer.MAX_VALUE must not wrap the right edge round.
	long right = Math.min((long) x + width, (long) r.x + r.width);
	long bottom = Math.min((long) y + height, (long) r.y + r.height);
	return new Rectangle(left, top, (int) (right - left), (int) (bottom - top));
}

/**
 * The smallest rectangle holding both.
 */
public Rectangle union(Rectangle r) {
	int left = Math.min(x, r.x);
	int top = Math.min(y, r.y);
	int right = Math.max(x + width, r.x + r.width);
	int bottom = Math.max(y + height, r.y + r.height);
	return new Rectangle(left, top, right - left, bottom - top);
}

public boolean intersects(Rectangle r) {
	return !intersection(r).isEmpty();
}

public boolean isEmpty() {
	return width <= 0 || height <= 0;
}
}

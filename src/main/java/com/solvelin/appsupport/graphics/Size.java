package com.solvelin.appsupport.graphics;

/**
 * A width and a height, as public fields.
 */
public class Size {
	public int width, height;

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}
}

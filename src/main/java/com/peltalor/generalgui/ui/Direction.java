package com.peltalor.generalgui.ui;

/**
 * Directions of the shape icons, numbered round the compass in eighths of a turn:
 * 1 points down, 3 right, 5 up and 7 left, the even numbers lying between them.
 */
public class Direction {

	/**
	 * Returns the rotation, in radians, that turns a shape pointing right into the given
	 * direction (screen coordinates, y growing downwards).
	 * @param direction the direction, 1 to 8
	 * @return the angle in radians
	 */
	public static double getAngle(int direction) {
		// Example: 3 gives π/2 − π/2 = 0, pointing right; 5 gives −π/2, pointing up on screen.
		return Math.PI / 2 - (direction - 1) * Math.PI / 4;
	}
}

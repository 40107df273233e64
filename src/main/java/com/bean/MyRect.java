/*
 * Immutable pair of floats, a left and a right edge, set only in the constructor.
 */
package com.bean;

public class MyRect {
	private float left;
	private float right;

	public MyRect(float left, float right) {
		this.left = left;
		this.right = right;
	}

	public float getLeft() {
		return left;
	}

	public float getRight() {
		return right;
	}
}

package com.talsarel.jellynopuzzle;

/**
 * A structural spring of the jelly mesh between two of its nodes.
 */
public class Spring {
	/**
	 * Indices of the two end nodes, and the length the spring rests at.
	 */
	public int startIndex;
	public int endIndex;
	public float restLength;

	public Spring(int startIndex, int endIndex, float restLength) {
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.restLength = restLength;
	}
}

/*
 * Holds a fixed list of twelve level numbers, from 8 to 70 in ascending order, added once by the
 * constructor.
 */
package com.talsarel.jellynopuzzle.facebook;

import java.util.ArrayList;

public class FbPublishLevels extends ArrayList<Integer> {
	private static final long serialVersionUID = 1L;

	public FbPublishLevels() {
		populateLevels();
	}

	private void populateLevels() {
		add(8);
		add(10);
		add(16);
		add(19);
		add(25);
		add(28);
		add(34);
		add(39);
		add(50);
		add(55);
		add(63);
		add(70);
	}
}

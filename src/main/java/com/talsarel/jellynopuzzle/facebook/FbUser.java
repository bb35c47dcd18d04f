/*
 * Holds one user's name, role (ME or FRIEND), avatar, rank and layout values; callers set the
 * public position and size fields directly and read them back through the Placeable getters.
 */
package com.talsarel.jellynopuzzle.facebook;

import android.graphics.Bitmap;

import com.talsarel.jellynopuzzle.RandomUtils;
import com.talsarel.jellynopuzzle.menu.Placeable;

public class FbUser implements Placeable {

	public enum Role {ME, FRIEND}

	public int seed;
	public String name;

	public Bitmap avatar;

	public Role role;

	public int rank;
	public float posX;
	public float posY;

	public int row;
	public int column;
	public int width;
	public int height;

	public FbUser(String name, Role role) {
		this.name = name;
		this.role = role;
		// The seed is drawn once per instance, at construction.
		this.seed = RandomUtils.generateRandFloat();
	}

	@Override
	public float getPosX() {
		return posX;
	}

	@Override
	public float getPosY() {
		return posY;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}
}

package com.talsarel.jellynopuzzle;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * A rectangular button of the game screen or the level map, with its active (touched) and
 * pressed (toggled) state.
 */
public class GameButton extends RectF {
	public int type;
	public int behavior;
	private Bitmap bitmap;
	private boolean active = false;
	private boolean pressed = false;

	public GameButton(float left, float top, float right, float bottom, Bitmap bitmap) {
		super(left, top, right, bottom);
		this.bitmap = bitmap;
	}

	/**
	 * Buttons made here have no bitmap, so getBitmap returns null; the other constructor leaves
	 * type and behavior at 0.
	 */
	public GameButton(float left, float top, float right, float bottom, int type, int behavior) {
		super(left, top, right, bottom);
		this.type = type;
		this.behavior = behavior;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isPressed() {
		return pressed;
	}

	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}
}

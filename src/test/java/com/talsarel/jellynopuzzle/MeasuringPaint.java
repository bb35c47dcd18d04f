package com.talsarel.jellynopuzzle;

import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

/**
 * Host setup: Robolectric's legacy Paint measures a string as its length whatever the text size,
 * so code that grows a size until the text fits never ends. Here a glyph is half the size wide.
 */
@Implements(Paint.class)
public class MeasuringPaint extends ShadowPaint {
	@Implementation
	protected float measureText(String text) {
		return text.length() * getTextSize() * 0.5f;
	}
}

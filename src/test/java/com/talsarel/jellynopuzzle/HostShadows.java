package com.talsarel.jellynopuzzle;

import android.graphics.Bitmap;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowPaint;

/** Host setup: where Robolectric's legacy graphics differ from a device, in ways the app trips on. */
public final class HostShadows {
	/**
	 * Robolectric measures a string as its length whatever the text size, so code that grows a
	 * size until the text fits never ends. Here a glyph is half the size wide.
	 */
	@Implements(Paint.class)
	public static class MeasuringPaint extends ShadowPaint {
		@Implementation
		protected float measureText(String text) {
			// "abc" at text size 20 measures 30.
			return text.length() * getTextSize() * 0.5f;
		}
	}

	/**
	 * Robolectric writes a text description of every drawing into the target bitmap, and copies
	 * the source's into it, so a game that redraws cached bitmaps every frame slows to a crawl.
	 */
	@Implements(Bitmap.class)
	public static class QuietBitmap extends ShadowLegacyBitmap {
		/**
		 * All three description methods are overridden, so no description is kept or copied.
		 */
		@Override
		public void appendDescription(String text) {
		}

		@Override
		public String getDescription() {
			return "";
		}

		@Override
		public void setDescription(String text) {
		}
	}
}

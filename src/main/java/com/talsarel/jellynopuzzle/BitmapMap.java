package com.talsarel.jellynopuzzle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

/**
 * Sprite cache keyed by (category, index). Each sprite is the drawable named
 * "bm&lt;category&gt;_&lt;index&gt;" (a negative index as "n&lt;-index&gt;"), decoded on first use.
 * Categories follow GameItem's types (1 walls, 3 background images, 5 and 6 wall edges, 7 joins,
 * 11 and 16 jelly sheets, 17 gray blocks); 10 holds the map's buttons.
 */
public class BitmapMap {
	/** Keyed by category * 1000 + index; a sprite with no drawable is kept as null, looked up once. */
	private final HashMap<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();

	public Bitmap getBitmap(int category, int index, Context context) {
		// Category 11, index 3 gives key 11003; the name built below is "bm11_3", and index -2
		// gives "bm11_n2".
		Integer key = category * 1000 + index;
		Bitmap bitmap = bitmaps.get(key);
		// A cached null means no drawable exists and is not looked up again; a recycled bitmap is
		// decoded afresh.
		if (bitmap == null ? !bitmaps.containsKey(key) : bitmap.isRecycled()) {
			String name = "bm" + category + "_" + (index < 0 ? "n" + -index : String.valueOf(index));
			Resources res = context.getResources();
			int id = res.getIdentifier(name, "drawable", context.getPackageName());
			bitmap = id == 0 ? null : BitmapFactory.decodeResource(res, id);
			// A drawable that exists but fails to decode is not cached, so the next call tries it
			// again.
			if (bitmap != null || id == 0)
				bitmaps.put(key, bitmap);
		}
		return bitmap;
	}

	public void recycleAll() {
		for (Bitmap bitmap : bitmaps.values()) {
			if (bitmap != null)
				bitmap.recycle();
		}
		// After this every sprite is decoded again on its next getBitmap.
		bitmaps.clear();
	}

	/** Decodes a resource at the largest power-of-two reduction that stays at least reqW x reqH. */
	public Bitmap decodeSampledBitmap(Resources res, int resId, int reqW, int reqH) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		int sample = 1;
		// A 2000 x 1000 source asked for 500 x 250 gets sample 4 (500 x 250); a zero or negative
		// request keeps full size.
		while (reqW > 0 && reqH > 0 && options.outWidth / (sample * 2) >= reqW
				&& options.outHeight / (sample * 2) >= reqH)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeResource(res, resId, options);
	}
}

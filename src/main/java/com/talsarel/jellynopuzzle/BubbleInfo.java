/*
 * Holds one background image's size, start and end positions, parallax factors, progress, speed
 * and angle as public mutable fields that drawing code reads and changes directly. Each
 * constructor fills a different subset of fields and sets layer to classify the object. The
 * parallax form gives TYPE_SEMIFIXED, the forms with progress and speed give TYPE_MOVABLE, the
 * spin-only form gives TYPE_ROTATION_ONLY and the position-only form gives TYPE_FIXED. Fields a
 * constructor does not set keep their declared defaults, such as speed 0.5 and progress 0.
 */
package com.talsarel.jellynopuzzle;

/**
 * Placement and motion of one background image.
 */
public class BubbleInfo {
	public static final int TYPE_MOVABLE = 0;
	public static final int TYPE_FIXED = 1;
	public static final int TYPE_SEMIFIXED = 2;
	/**
	 * This default is never what ends up stored, because every constructor assigns layer itself.
	 */
	public int layer = TYPE_FIXED;
	
	/**
	 * Shares the value 2 with TYPE_SEMIFIXED, so a test on layer cannot tell a spin-only object
	 * from a parallax one.
	 */
	public static final int TYPE_ROTATION_ONLY = 2;//TYPE_SEMIFIXED
	
	public boolean rotating = false;
	
	public boolean visible = false;
	public boolean selected = false;
	
	// image indices
	public static final int IMG_CLOUD = 0;
	public static final int IMG_STAR = 1;
	public static final int IMG_MOUNTAIN = 2;
	public static final int IMG_GHOST = 3;
	public static final int IMG_GRASS = 4;
	public static final int IMG_GREENFLUFF = 5;
	public static final int IMG_STARRING = 6;
	public static final int IMG_SKY = 7;
	public static final int IMG_BLOCKS = 8;
	public static final int IMG_SMALL_CLOUDS = 9; 
	public static final int IMG_BLUE_CLOUD = 10; 
	public static final int IMG_LIGHT_BLUE_CLOUD = 11;
	public static final int IMG_SUN = 12;
	public static final int IMG_GHOST2 = 13; 
	public static final int IMG_WHITE_STAR = 14; 
	public static final int IMG_BALLOON = 15;
	public static final int IMG_SNOW = 16;
	
	
	/**
	 * startX and startY are set by every constructor, but only the parallax and moving forms
	 * assign endX and endY, so they stay 0 for fixed and spin-only objects.
	 */
	public float width;
	public float height;
	public float startX;
	public float startY;
	public float endX;
	public float endY;
	public float parallaxX;
	public float parallaxY;
	public float progressX = 0;
	public float progressY = 0;
	public float speed = 0.5f;
	
	public float angle = 0;
	
	public int bitmapId;
	public boolean flashing = false;
	public boolean pinned = false;
	public boolean finished = false;
	
	/**
	 * Parallax form: no progress or speed is taken, so progress stays 0 and speed keeps its 0.5
	 * default.
	 */
	public BubbleInfo(int bitmapId, float width, float height, float startX, float startY, float endX, float endY, float parallaxX, float parallaxY) {
		this.bitmapId = bitmapId;
		this.width = width;
		this.height = height;
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
		this.parallaxX = parallaxX;
		this.parallaxY = parallaxY;
		layer = TYPE_SEMIFIXED;
	}
	
	/**
	 * Moving form: the caller supplies progress and speed, while rotating and flashing stay false.
	 */
	public BubbleInfo(int bitmapId, float width, float height, float startX, float startY, float endX, float endY, float progressX, float progressY, float speed) {
		this.bitmapId = bitmapId;
		this.width = width;
		this.height = height;
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
		this.progressX = progressX;
		this.progressY = progressY;
		this.speed = speed;
		layer = TYPE_MOVABLE;
	}

	//flipped
	public BubbleInfo(int bitmapId, float width, float height, float startX, float startY, float endX, float endY, float progressX, float progressY, float speed, boolean rotating) {
		this.bitmapId = bitmapId;
		this.width = width;
		this.height = height;
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
		this.progressX = progressX;
		this.progressY = progressY;
		this.speed = speed;
		this.rotating = rotating;
		
		layer = TYPE_MOVABLE;
	}
	
	//flipped
	public BubbleInfo(int bitmapId, float width, float height, float startX, float startY, float endX, float endY, float progressX, float progressY, float speed, boolean rotating, boolean flashing) {
		this.bitmapId = bitmapId;
		this.width = width;
		this.height = height;
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
		this.progressX = progressX;
		this.progressY = progressY;
		this.speed = speed;
		this.rotating = rotating;
		this.flashing = flashing;
		layer = TYPE_MOVABLE;
	}
	
	//only spinning
	public BubbleInfo(int bitmapId, float width, float height, float startX, float startY, float speed) {
		this.bitmapId = bitmapId;
		this.width = width;
		this.height = height;
		this.startX = startX;
		this.startY = startY;
		this.speed = speed;
		layer = TYPE_ROTATION_ONLY;
		
		// Spin-only form: no end point or parallax is taken, rotation is forced on, and the angle
		// starts at 0 with the caller's speed kept.
		rotating = true;
		angle = 0;
	}
	
	/**
	 * Static form: rotation stays off and speed keeps its 0.5 default.
	 */
	public BubbleInfo(int bitmapId, float width, float height, float startX, float startY) {
		this.bitmapId = bitmapId;
		this.width = width;
		this.height = height;
		this.startX = startX;
		this.startY = startY;
		layer = TYPE_FIXED;
		
		rotating = false;
		angle = 0;
	}
}

package com.talsarel.jellynopuzzle;

/**
 * Placement and motion of one background image.
 */
public class BubbleInfo {
	public static final int TYPE_MOVABLE = 0;
	/**
	 * Default type for any instance whose constructor does not set one.
	 */
	public static final int TYPE_FIXED = 1;
	public static final int TYPE_SEMIFIXED = 2;
	public int type = TYPE_FIXED;
	
	/**
	 * Same value as TYPE_SEMIFIXED, so a type check cannot tell a spin-only image from a semifixed
	 * one.
	 */
	public static final int TYPE_ROTATION_ONLY = 2;//TYPE_SEMIFIXED
	
	public boolean flipped = false;
	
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
	
	
	public float x;
	public float y;
	public float width;
	public float height;
	public float originX;
	public float originY;
	public float rotationX;
	public float rotationY;
	public float moveRangeX = 0;
	public float moveRangeY = 0;
	/**
	 * Kept at 0.5 by the constructors that take no speed argument.
	 */
	public float rotationSpeed = 0.5f;
	
	public float rotation = 0;
	
	public int imageIndex;
	public boolean locked = false;
	
	public BubbleInfo(int imageIndex, float x, float y, float width, float height, float originX, float originY, float rotationX, float rotationY) {
		this.imageIndex = imageIndex;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.originX = originX;
		this.originY = originY;
		this.rotationX = rotationX;
		this.rotationY = rotationY;
		// This constructor sets the rotation point and leaves the move ranges at 0.
		type = TYPE_SEMIFIXED;
	}
	
	public BubbleInfo(int imageIndex, float x, float y, float width, float height, float originX, float originY, float moveRangeX, float moveRangeY, float speed) {
		this.imageIndex = imageIndex;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.originX = originX;
		this.originY = originY;
		this.moveRangeX = moveRangeX;
		this.moveRangeY = moveRangeY;
		this.rotationSpeed = speed;
		type = TYPE_MOVABLE;
	}

	//flipped
	public BubbleInfo(int imageIndex, float x, float y, float width, float height, float originX, float originY, float moveRangeX, float moveRangeY, float speed, boolean flipped) {
		this.imageIndex = imageIndex;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.originX = originX;
		this.originY = originY;
		this.moveRangeX = moveRangeX;
		this.moveRangeY = moveRangeY;
		this.rotationSpeed = speed;
		this.flipped = flipped;
		
		type = TYPE_MOVABLE;
	}
	
	//flipped
	public BubbleInfo(int imageIndex, float x, float y, float width, float height, float originX, float originY, float moveRangeX, float moveRangeY, float speed, boolean flipped, boolean locked) {
		this.imageIndex = imageIndex;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.originX = originX;
		this.originY = originY;
		this.moveRangeX = moveRangeX;
		this.moveRangeY = moveRangeY;
		this.rotationSpeed = speed;
		this.flipped = flipped;
		this.locked = locked;
		type = TYPE_MOVABLE;
	}
	
	//only spinning
	public BubbleInfo(int imageIndex, float x, float y, float width, float height, float speed) {
		this.imageIndex = imageIndex;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.rotationSpeed = speed;
		type = TYPE_ROTATION_ONLY;
		
		flipped = true;
		rotation = 0;
	}
	
	/**
	 * A static image: no movement or speed, type TYPE_FIXED, not flipped.
	 */
	public BubbleInfo(int imageIndex, float x, float y, float width, float height) {
		this.imageIndex = imageIndex;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		type = TYPE_FIXED;
		
		flipped = false;
		rotation = 0;
	}
}

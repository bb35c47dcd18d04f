/*
 * Holds one mesh point's position, velocity and accumulated force as Vector2 values, plus an
 * integer mass that starts at 1 and that JellyMesh raises when neighbouring meshes share the
 * point.
 */
package com.talsarel.jellynopuzzle;

public class Particle {
	
	public Vector2 position = new Vector2();
	public Vector2 velocity = new Vector2();
	public Vector2 force = new Vector2();
	int mass = 1;
	

	public int getMass() {
		return mass;
	}
	
	public float getX(){
		return this.position.x;
	}
	
	public float getY(){
		return this.position.y;
	}
	
	public void setMass(int mass) {
		this.mass = mass;
	}
	
	public void setPosition(float x, float y) {
		this.position.set(x, y);
	}

	/**
	 * Returns the value written so it can feed another setter in one expression, as the mesh
	 * clamping code does.
	 */
	public float setX(float x) {
		this.position.x = x;
		return x;
	}
	
	public float setY(float y) {
		this.position.y = y;
		return y;
	}  

    // Constructor with given values
    public Particle(float x, float y) {
		position.set(x, y);
	}
    
    // Constructor with default values
    public Particle(){
    	position.set(0, 0);
    }


    
}

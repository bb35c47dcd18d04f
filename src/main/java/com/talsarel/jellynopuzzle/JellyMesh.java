package com.talsarel.jellynopuzzle;

import android.graphics.RectF;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Soft body made of a 3x3 grid of particles, indexed row by row (index = row*3 + column), so
 * index/3 is the row and index%3 the column. Edge particles may be the same objects as a
 * neighbour's, so moving one moves both.
 */
public class JellyMesh extends GameItem {
	public Particle[] nodes = new Particle[9];
	/**
	 * Two floats per node, 9 nodes; shared by buildVertices and buildOutlineVertices, so each call
	 * overwrites what the other wrote.
	 */
	public float[] vertices = new float[18];
	public float[] boundsVertices = new float[18];
	public int[] texIds = new int[18];
	/**
	 * Static, so every mesh shares one spring set; generateSpringConstants must run before
	 * applySprings or the array holds nulls.
	 */
	private static Spring[] springs = new Spring[24];
	public FloatBuffer texCoordBuffer;
	public static final short[] INDICES = {0,1,2,3,4,5,6,7,8,1};
	/**
	 * Triangle fan around centre node 4, walking the ring 0,1,2,5,8,7,6,3 and ending on 0 again to
	 * close it: 10 indices give 8 triangles. Needs the vertex buffer in node-index order, as
	 * buildVertices writes it.
	 */
	public static final byte[] INDICES_b = {4,0,1,2,5,8,7,6,3,0};
	public static float springConst = 0.24f; 
	private static float diagonal = 0;
	public static float dampingFactor = 0.75f;
	public static boolean firstToRenderUsingParticles = true;
	public static boolean isReversing = true;
	private float nodeStiffness;
	/**
	 * Shared loop counter for several methods; a method that loops on it must not call another
	 * that does, or the outer loop is cut short.
	 */
	private int current;
	private float springForce;
	private FloatBuffer vertexBuffer; // buffer holding the vertex coordinates
	private ByteBuffer triangleIndexBuffer; // buffer holding the indices
	private ByteBuffer outlineIndexBuffer;
	private Vector2 vSpringForce = new Vector2(0f, 0f);
	private Vector2 vOffset = new Vector2(0f, 0f);
	private Vector2 vDelta = new Vector2(0f, 0f);
	private Vector2 vVelocityDelta = new Vector2(0f, 0f);
	public int selected = -1;
	public boolean clamped = false;
	/**
	 * One UV pair per node in node-index order, in half steps, so the texture spans the grid once.
	 */
	float[] texCoords = {0, 0, 0.5f, 0, 1, 0,
		   				  0, 0.5f, 0.5f, 0.5f, 1, 0.5f,
		   				  0, 1, 0.5f, 1, 1, 1};
	byte defaultIndex = -1;
	byte[] outlineIndices = { -1, -1, -1, 0, 0, -1,
			   				  -1, 0, 0, 0, 0, 0, -1, 0,
			   				  -1, 0, -1,
			   				  -1, -1, 0, 0, -1,
			   				  -1, 0, 0, 0, 0, 0, -1, 0,
			   				  -1, 0, -1, -1, -1, 0};
	
	
	/**Constructs a JellyMesh object.
	 * @param centerX:int X location at the center of the item
	 * @param centerY:int Y location at the center of the item
	 * @param width:int Width of the object
	 * @param height:int Height of the object
	 * @param type:int Block Type
	 */
	public JellyMesh(int centerX, int centerY, int width, int height, int type) {
		super(centerX, centerY, width, height, type);
		initBuffers();
	}
	
	/**Create and initialize the unique spring constants for each of the jelly mesh structural springs
	 *  
     */
	public static void generateSpringConstants() {
		// spring constants: look over to determine where we will need springs
		springs[0] = new Spring(0, 1, GameView.size.x/2f);   //to bottom left
		springs[1] = new Spring(1, 2, GameView.size.x/2f);   //to bottom center
		springs[2] = new Spring(3, 4, GameView.size.x/2f);   //to center left
		springs[3] = new Spring(4, 5, GameView.size.x/2f);   //to center center
		springs[4] = new Spring(6, 7, GameView.size.x/2f);   //to top left
		springs[5] = new Spring(7, 8, GameView.size.x/2f);   //to top center
		springs[6] = new Spring(0, 3, GameView.size.y/2f);   //to left top 
		springs[7] = new Spring(1, 4, GameView.size.y/2f);	//to left center
		springs[8] = new Spring(2, 5, GameView.size.y/2f);	//to right top
		springs[9] = new Spring(3, 6, GameView.size.y/2f);	//to left bottom
		springs[10] = new Spring(4, 7, GameView.size.y/2f);	//to center bottom
		springs[11] = new Spring(5, 8, GameView.size.y/2f);	//to right bottom
		
		// Short diagonal springs, resting at half the diagonal length.
		diagonal = (float)Math.sqrt(Math.pow(GameView.size.x, 2) + Math.pow(GameView.size.y, 2));
		springs[12] = new Spring(0, 4, diagonal/2);   
		springs[13] = new Spring(1, 5, diagonal/2);
		springs[14] = new Spring(3, 7, diagonal/2);
		springs[15] = new Spring(4, 8, diagonal/2);
		springs[16] = new Spring(1, 3, diagonal/2);
		springs[17] = new Spring(2, 4, diagonal/2);
		springs[18] = new Spring(4, 6, diagonal/2);
		springs[19] = new Spring(5, 7, diagonal/2);
		
		// Two more spring constants on the long diagonals.
		springs[20] = new Spring(0, 8, diagonal);
		springs[21] = new Spring(2, 6, diagonal);
		
		// Springs across the middle column and the middle row
		springs[22] = new Spring(1, 7, (float)GameView.size.y); //center up and down
		springs[23] = new Spring(3, 5, (float)GameView.size.x); //center right and left
	}
	
	
	/**Initialize Vertex buffers*/
	private void initBuffers() {
        // a float has 4 bytes so we allocate for each coordinate 4 bytes
        ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        vertexByteBuffer.order(ByteOrder.nativeOrder());
        // allocates the memory from the byte buffer
        vertexBuffer = vertexByteBuffer.asFloatBuffer();
        // fill the vertexBuffer with the vertices
        vertexBuffer.put(vertices);
        // set the cursor position to the beginning of the buffer
        vertexBuffer.position(0);
        
        // one byte per index
        triangleIndexBuffer = ByteBuffer.allocateDirect(INDICES_b.length);
        triangleIndexBuffer.put(INDICES_b);
        triangleIndexBuffer.position(0);
        
        // one byte per index
        outlineIndexBuffer = ByteBuffer.allocateDirect(outlineIndices.length);
        outlineIndexBuffer.put(outlineIndices);
        outlineIndexBuffer.position(0);
        
        // a float has 4 bytes so we allocate for each coordinate 4 bytes
        ByteBuffer textureByteBuffer = ByteBuffer.allocateDirect(texCoords.length * 4);
        textureByteBuffer.order(ByteOrder.nativeOrder());
        // allocates the memory from the byte buffer
        texCoordBuffer = textureByteBuffer.asFloatBuffer();
        // fill the texCoordBuffer with the texture coordinates
        texCoordBuffer.put(texCoords);
        // set the cursor position to the beginning of the buffer
        texCoordBuffer.position(0);
    }
	
	/**Set, or extend, the given rectangle to the bounds of the outer nodes.  */
	private void updateBounds(RectF rect){
		// When false, the rect grows to include this mesh (union); when true it is replaced by
		// this mesh's outer bounds.
		if (!firstToRenderUsingParticles){
			rect.union(Math.min(nodes[0].getX(), Math.min(nodes[3].getX(), nodes[6].getX())), 
		   				  Math.min(nodes[0].getY(), Math.min(nodes[1].getY(), nodes[2].getY())),
		   				  Math.max(nodes[2].getX(), Math.max(nodes[5].getX(), nodes[8].getX())),
		   				  Math.max(nodes[6].getY(), Math.max(nodes[7].getY(), nodes[8].getY())));				
		}else{
			rect.set(Math.min(nodes[0].getX(), Math.min(nodes[3].getX(), nodes[6].getX())), 
			   				  Math.min(nodes[0].getY(), Math.min(nodes[1].getY(), nodes[2].getY())),
			   				  Math.max(nodes[2].getX(), Math.max(nodes[5].getX(), nodes[8].getX())),
			   				  Math.max(nodes[6].getY(), Math.max(nodes[7].getY(), nodes[8].getY())));
		}
	}
	
	/**Set the given vertex of the array to the given x-y coordinates.
     *  @param data: float[]
     *  @param index: int
     *  @param x:float
     *  @param y:float
     */
	private static void putVertex(float[] data, int index, float x, float y){
		// Flat x,y layout: node n sits at 2n and 2n+1.
		data[(index*2) + 0] = x;
		data[(index*2) + 1] = y;
	}
	
	
	/**Link the left edge to another object
     * @param: GameItem
     * @return void 
     */
	public void attachLeft(GameItem o) {
		if (o == null){
			return;
		}
		// Clamp all nodes to the left of the objects rightmost location.
		if (o.type == TYPE_JELLY){
			if (getScreenPos(0).getX() < o.getScreenPos(2).getX()){
				o.getScreenPos(2).setX(getScreenPos(0).setX(getScreenPos(0)
						.getX() + 
						(o.getScreenPos(2).getX() - getScreenPos(0).getX()) / 2));
			}
				
			if (getScreenPos(3).getX() < o.getScreenPos(5).getX())
				o.getScreenPos(5).setX(getScreenPos(3).setX(
						getScreenPos(3).getX() + 
						(o.getScreenPos(5).getX() - getScreenPos(3).getX()) / 2));
			
			if (getScreenPos(6).getX() < o.getScreenPos(8).getX())
				o.getScreenPos(8).setX(getScreenPos(6).setX(
						getScreenPos(6).getX() + 
						((o.getScreenPos(8).getX() - getScreenPos(6).getX()) / 2)));
		}else if (o != null){
			// Otherwise only this mesh moves, pushed out to the other's right edge.
			if (getScreenPos(0).getX() < o.getScreenPos(2).getX())
				getScreenPos(0).setX(o.getScreenPos(2).getX());
				
			if (getScreenPos(3).getX() < o.getScreenPos(5).getX())
				getScreenPos(3).setX(o.getScreenPos(5).getX());
			
			if (getScreenPos(6).getX() < o.getScreenPos(8).getX())
				getScreenPos(6).setX(o.getScreenPos(8).getX());
		}
	}
	
	
	/**Apply the Spring Function*/
	public void applySprings(){
		
		//iterate through each spring
		for (current = 0; current<springs.length; current++){
	        // normalized direction from the spring's start node to its end node
			nodes[springs[current].endIndex].position.difference(nodes[springs[current].startIndex].position, vSpringForce).normalize();
			// Stretch force: (current length - rest length) * k, positive when stretched. E.g.
			// length 50, rest 40, k 0.24 gives 2.4.
			springForce = (nodes[springs[current].endIndex].position.difference(nodes[springs[current].startIndex].position, vDelta).length()-springs[current].restLength) * springConst;
			// scale spring force by spring constant and magnitude to resting state
			vSpringForce.scaledInto(springForce, vVelocityDelta);
			// apply spring force to velocity of one vertex and reverse the force for the other
			// first find relative velocity of this spring
			springForce = nodes[springs[current].startIndex].velocity
									.difference(nodes[springs[current].endIndex].velocity, vDelta)
									.dot(vSpringForce) * -springConst;
			// apply this normalized velocity along the direction of the spring
			vVelocityDelta.add(vSpringForce.scaledInto(springForce, vDelta));
			// divide by the combined mass of both nodes
			vVelocityDelta.divide(nodes[springs[current].startIndex].getMass() + nodes[springs[current].endIndex].getMass());
			
			// Equal and opposite: start gains what end loses, so the spring adds no net force.
			nodes[springs[current].startIndex].force.add(vVelocityDelta);
			nodes[springs[current].endIndex].force.subtract(vVelocityDelta);
		}
	}
	
	
	/**Link the right edge to another object
     * @param: GameItem
     * @return void 
     */
	public void attachRight(GameItem o){
		if (o == null){
			return;
		}
		// Clamp all nodes to the left of the objects leftmost location.
		if (o.type == TYPE_JELLY){
			// Mirror of attachLeft: type 11 neighbours meet halfway, others only push this mesh's
			// right column back.
			if (o.getScreenPos(0).getX() < getScreenPos(2).getX())
				getScreenPos(2).setX(o.getScreenPos(0).setX(
						o.getScreenPos(0).getX() + 
						((getScreenPos(2).getX() - o.getScreenPos(0).getX()) / 2)));
			
			if (o.getScreenPos(3).getX() < getScreenPos(5).getX())
				getScreenPos(5).setX(o.getScreenPos(3).setX(
						o.getScreenPos(3).getX() + 
						((getScreenPos(5).getX() - o.getScreenPos(3).getX()) / 2)));
			
			if (o.getScreenPos(6).getX() < getScreenPos(8).getX())
				getScreenPos(8).setX(o.getScreenPos(6).setX(
						o.getScreenPos(6).getX() + 
						((getScreenPos(8).getX() - o.getScreenPos(6).getX()) / 2)));
		}else if (o != null){
			if (getScreenPos(2).getX() > o.getScreenPos(0).getX())
				getScreenPos(2).setX(o.getScreenPos(0).getX());
			
			if (getScreenPos(5).getX() > o.getScreenPos(3).getX())
				getScreenPos(5).setX(o.getScreenPos(3).getX());
			
			if (getScreenPos(8).getX() > o.getScreenPos(6).getX())
				getScreenPos(8).setX(o.getScreenPos(6).getX());
		}
	}
	
	
	/**Link the top edge to another object
     * @param: GameItem item
     * @return void 
     */
	public void attachAbove(GameItem item){
		// Type 11 items are skipped; others push this top row down to the item's bottom row.
		if (item.type != TYPE_JELLY){
			// Clamp all nodes to the bottom of the objects topmost location.
			if (getScreenPos(0).getY() < item.getScreenPos(6).getY())
				getScreenPos(0).setY(item.getScreenPos(6).getY());
			
			if (getScreenPos(1).getY() < item.getScreenPos(7).getY())
				getScreenPos(1).setY(item.getScreenPos(7).getY());
			
			if (getScreenPos(2).getY() < item.getScreenPos(8).getY())
				getScreenPos(2).setY(item.getScreenPos(8).getY());
		}
	}
	
	
	/**Keep the object positioned on the bottom of the forked object
     * @param: GameItem other
     * @return void 
     */
	public void constrainVertical(GameItem other){
		if (other.type == TYPE_JELLY){
			// Overlap is split in half, both sides moving to the midpoint.
			if (getScreenPos(6).getY() > other.getScreenPos(0).getY()) {
				other.getScreenPos(0).setY(getScreenPos(6).setY(
						other.getScreenPos(0).getY() + 
						(getScreenPos(6).getY()-other.getScreenPos(0).getY()) / 2));
			}
			if (getScreenPos(7).getY() > other.getScreenPos(1).getY()) {
				other.getScreenPos(1).setY(getScreenPos(7).setY(
						other.getScreenPos(1).getY() + 
						(getScreenPos(7).getY()-other.getScreenPos(1).getY()) / 2));
			}
			if (getScreenPos(8).getY() > other.getScreenPos(2).getY()){
				other.getScreenPos(2).setY(getScreenPos(8).setY(
						other.getScreenPos(2).getY() + 
						(getScreenPos(8).getY()-other.getScreenPos(2).getY()) / 2));
			}
			// Once clamped, keep nodes 6-8 from going below the other's nodes 0-2 in y
	        if (spriteIndex == 1 || clamped) {
	        	clamped = true;
	        	if (getScreenPos(6).getY() < other.getScreenPos(0).getY())
	        		getScreenPos(6).setY(other.getScreenPos(0).getY());
	        	
	        	if (getScreenPos(7).getY() < other.getScreenPos(1).getY())
	        		getScreenPos(7).setY(other.getScreenPos(1).getY());
	        	
	        	if (getScreenPos(8).getY() < other.getScreenPos(2).getY())
	        		getScreenPos(8).setY(other.getScreenPos(2).getY());
	        }
			
		}else{
			// Non-type-11: every row of this mesh is held at or above the other's top row.
			if (getScreenPos(6).getY() > other.getScreenPos(0).getY())
				getScreenPos(6).setY(other.getScreenPos(0).getY());
			
			
			if (getScreenPos(7).getY() > other.getScreenPos(1).getY())
				getScreenPos(7).setY(other.getScreenPos(1).getY());
			
			if (getScreenPos(8).getY() > other.getScreenPos(2).getY())
				getScreenPos(8).setY(other.getScreenPos(2).getY());
			
			// Clamp nodes 3-5 as well.
			if (getScreenPos(3).getY() > other.getScreenPos(0).getY())
				getScreenPos(3).setY(other.getScreenPos(0).getY());
			
			if (getScreenPos(4).getY() > other.getScreenPos(1).getY())
				getScreenPos(4).setY(other.getScreenPos(1).getY());
			
			if (getScreenPos(5).getY() > other.getScreenPos(2).getY())
				getScreenPos(5).setY(other.getScreenPos(2).getY());
			
			// And nodes 0-2.
			if (getScreenPos(0).getY() > other.getScreenPos(0).getY())
				getScreenPos(0).setY(other.getScreenPos(0).getY());
			
			if (getScreenPos(1).getY() > other.getScreenPos(1).getY())
				getScreenPos(1).setY(other.getScreenPos(1).getY());
			
			if (getScreenPos(2).getY() > other.getScreenPos(2).getY())
				getScreenPos(2).setY(other.getScreenPos(2).getY());	
			
		}
	}
	
	
	/**Draw the JellyMesh
     *  @param: GL10 gl
     *  @return void 
     */
	@Override
	public void draw(GL10 gl) {
		// Without a ready texture nothing is drawn this frame; the texture is loaded and drawing
		// starts on a later frame.
		if (textureHandle[0] != -1 && textureReady) {
			
			// Vertices are rebuilt only while moving; a still mesh reuses the last upload.
			if (moving){
			 vertexBuffer.put(buildVertices());
		     vertexBuffer.position(0);
			}

		    
		    // Point to our vertex buffer
		    gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			
			gl.glEnable(GL10.GL_TEXTURE_2D);
		
			// Enable blending
			gl.glEnable(GL10.GL_BLEND);
			// Standard alpha blending so transparent texels let the background show.
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureHandle[0]);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		    // Draw the mesh as a triangle fan around the center node
		    gl.glDrawElements(gl.GL_TRIANGLE_FAN, 
		    				   		INDICES_b.length, 
		    				   		GL10.GL_UNSIGNED_BYTE, 
		    				   		triangleIndexBuffer);
		  
		    // Disable the vertices buffer.
		    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		    // Disable the texture coordinate buffer.	
		    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		}
		else{	
			// Load the texture			
			int resetTextureHandle = loadTexture(gl)[0]; 
		} 
	}	
	
	
	/**Returns the node at the given index, creating it if missing.
     *  @param: int vIndex
     *  @return Particle 
     */
	@Override
	public Particle getScreenPos(int vIndex){
		// Creates missing nodes on demand, so this never returns null.
		if (nodes[vIndex] == null){
			nodes[vIndex] = new Particle();
		}
		return nodes[vIndex];

	}
	
	
	/**Perform parent object constraint operation.
     *  @param: GameItem other
     *  @return: void
     */
	@Override
	public void onLinked(GameItem other) {
		
		if (other == null){
			return;
		}
		
		// Right column becomes the same particles as the other's left column; each shared node
		// gains mass so springs move it less.
		nodes[2] = other.getScreenPos(0);
		nodes[5] = other.getScreenPos(3);
		nodes[8] = other.getScreenPos(6);
		nodes[2].setMass(nodes[2].getMass() + 1);
		nodes[5].setMass(nodes[5].getMass() + 1);
		nodes[8].setMass(nodes[8].getMass() + 1);
		
		if (findConnection(UP) != null){
			if (findConnection(UP).type == TYPE_JELLY || findConnection(UP).type == TYPE_GRAY){
				other = findConnection(UP);
				other.setVertex(8, nodes[2]);
				nodes[2].setMass(nodes[2].getMass() + 1);

				if (other.findConnection(RIGHT) != null){
					if (other.findConnection(RIGHT).type == TYPE_JELLY || other.findConnection(RIGHT).type == TYPE_GRAY){
						other = other.findConnection(RIGHT);
						other.setVertex(6, nodes[2]);
						// Mass is capped at 4 only on this second hop; the earlier increments are
						// not capped.
						if (nodes[2].getMass() < 4){
							nodes[2].setMass(nodes[2].getMass() + 1);
						}
					}
				}
			}
		}
		
		if (findConnection(DOWN) != null){
			if (findConnection(DOWN).type == TYPE_JELLY || findConnection(DOWN).type ==  TYPE_GRAY){
				other = findConnection(DOWN);
				other.setVertex(2, nodes[8]);
				nodes[8].setMass(nodes[8].getMass() + 1);

				if (other.findConnection(RIGHT) != null){
					if (other.findConnection(RIGHT).type == TYPE_JELLY || other.findConnection(RIGHT).type ==  TYPE_GRAY){
						other = other.findConnection(RIGHT);
						other.setVertex(0, nodes[8]);
						if (nodes[8].getMass() < 4){
							nodes[8].setMass(nodes[8].getMass() + 1);
						}
					}
				}
			}
		}
		
		adjustVertical(other);	
	}
	
	
	/**Perform parent object un-link operation
     *  @param: GameItem other
     *  @return: void
     */
	@Override
	public void onUnlinked(GameItem other) {
		if (other == null){
			return;
		}
		// Top row becomes the other's bottom row, with the same mass increments as onLinked.
		nodes[0] = other.getScreenPos(6);
		nodes[1] = other.getScreenPos(7);
		nodes[2] = other.getScreenPos(8);
		nodes[0].setMass(nodes[0].getMass() + 1);
		nodes[1].setMass(nodes[1].getMass() + 1);
		nodes[2].setMass(nodes[2].getMass() + 1);
		
		if (findConnection(LEFT) != null){
			if (findConnection(LEFT).type ==  TYPE_JELLY || findConnection(LEFT).type ==  TYPE_GRAY){
				other = findConnection(LEFT);
				other.setVertex(2, nodes[0]);
				nodes[0].setMass(nodes[0].getMass() + 1);

				if (other.findConnection(UP) != null){
					if (other.findConnection(UP).type ==  TYPE_JELLY || other.findConnection(UP).type ==  TYPE_GRAY){
						other = other.findConnection(UP);
						other.setVertex(8, nodes[0]);
						if (nodes[0].getMass() < 4){
							nodes[0].setMass(nodes[0].getMass() + 1);
						}
					}
				}
			}
		}
		
		if (findConnection(RIGHT) != null){
			if (findConnection(RIGHT).type ==  TYPE_JELLY || findConnection(RIGHT).type ==  TYPE_GRAY){
				other = findConnection(RIGHT);
				other.setVertex(0, nodes[2]);
				nodes[2].setMass(nodes[2].getMass() + 1);

				if (other.findConnection(UP) != null){
					if (other.findConnection(UP).type ==  TYPE_JELLY || other.findConnection(UP).type ==  TYPE_GRAY){
						other = other.findConnection(UP);
						other.setVertex(6, nodes[2]);
						if (nodes[2].getMass() < 4){
							nodes[2].setMass(nodes[2].getMass() + 1);
						}
					}
				}
			}
		}
		
		adjustHorizontal(other);
	}
	
	
	/**reset/ redraw the JellyMesh
     *  @return: void
     */
	@Override
	public void reset() {
		for (current = 0; current<nodes.length; current++){
			// Replaces every particle, so any sharing with neighbours ends.
			nodes[current] = new Particle();
			
			// now reset the nodes.
			nodes[current].setPosition(super.getCenterX() + columnOffset(current), super.getCenterY() + rowOffset(current));
			nodes[current].force.reset();
			nodes[current].velocity.reset();
		}
		
		offsetY = 0;
		offsetX = 0;
	}
	
	
	/**Update the screen position based on the position and velocity of the JellyMesh particles
     *  @return: void
     */
	@Override
	public void updateLayout() {
		// Unlike reset, keeps existing particles so shared nodes stay shared while snapping to
		// rest.
		for (current = 0; current<nodes.length; current++){
			
			if (nodes[current] == null){
				nodes[current] = new Particle();
			}
			
			// now reset the nodes.
			nodes[current].setPosition(super.getCenterX() + columnOffset(current), super.getCenterY() + rowOffset(current));
			nodes[current].force.reset();
			nodes[current].velocity.reset();
		}
		
		offsetY = 0;
		offsetX = 0;
	}
	
	
	/**Set the jelly mesh particle at the given vertex index
     * @param index: int 
     * @param particle: Particle
     * @return: void 
     */
	@Override
	public void setVertex(int index, Particle particle) {
		nodes[index] = particle;
	}
	
	
	/**Update the JellyMesh particle System
     *  @return: boolean
     */
	@Override
	public boolean update() {
		rotation = 0;
		for (current = 0; current<nodes.length; current++){
			// set to center position of this node.
			vOffset.set(super.getCenterX() + columnOffset(current), super.getCenterY() + rowOffset(current));
			// stiffen the pull for each further row of nodes
			nodeStiffness = ((int)(current/3)*springConst)/2;
			
			// Pull toward rest position, scaled by stiffness and divided by mass.
			vOffset.difference(nodes[current].position, vDelta);
			vDelta.scale((springConst + nodeStiffness)/nodes[current].getMass());

			nodes[current].force.add(vDelta);

			// Damping first, then forces, then the force is cleared so it applies once per step.
			nodes[current].velocity.scale(dampingFactor);
			// update current node's velocity based on forces
			nodes[current].velocity.add(nodes[current].force);
			// reset forces before calculating next iteration
			nodes[current].force.reset();
			// Apply the velocity.
			nodes[current].position.add(nodes[current].velocity);				
			// Pin the node to its rest position while stuck
			if (stuck){
				nodes[current].setX(super.getCenterX() + columnOffset(current));
				nodes[current].setY(super.getCenterY() + rowOffset(current));
			}	
    		
			if (nodes[current].velocity.x != 0 || nodes[current].velocity.y != 0){

				// stop particles that barely move
				if (Math.abs(nodes[current].velocity.x) < 0.01f)
					nodes[current].velocity.x = 0;
				if (Math.abs(nodes[current].velocity.y) < 0.01f)
					nodes[current].velocity.y = 0;
				
				// Only ever set true here; update never clears moving.
				if (nodes[current].velocity.x != 0 || nodes[current].velocity.y != 0)
					moving = true;

		     	// Largest pull this step, also raising the shared static maximum.
		     	rotation = Math.max(Math.max(Math.abs(vDelta.x),Math.abs(vDelta.y)), 
					     				rotation);
		     	GameItem.staticAcceleration = Math.max(rotation, GameItem.staticAcceleration);
			}
			
		}
		
		if (!moving){
			clamped = false;
		}
		return moving;
	}

	
	/**Build Bounding Vertices for this JellyMesh.
     * 
     *  @param width: int
     *  @param height: int
     *  @return float[] 
     */
	public float[] buildBoundsVertices(int width, int height){
		// Integer division: width 5 gives 2. Order is centre then the ring from top left, as the
		// fan uses.
		putVertex(boundsVertices,0, width/2, height/2);
		putVertex(boundsVertices,1, 0, 0);
		putVertex(boundsVertices,2, width/2, 0);
		putVertex(boundsVertices,3, width, 0);
		putVertex(boundsVertices,4, width, height/2);
    	putVertex(boundsVertices,5, width, height);
    	putVertex(boundsVertices,6, width/2, height);
    	putVertex(boundsVertices,7, 0, height);
    	putVertex(boundsVertices,8, 0, height/2);
		
		return boundsVertices;
	}
	
	/**Build Outline Vertices for this JellyMesh. 
     * 
     *  @return float[] 
     */
	public float[] buildOutlineVertices(){
		
		// Writes ring order into the shared vertices array, overwriting buildVertices' layout.
		putVertex(vertices,0, nodes[4].getX(), nodes[4].getY());
		putVertex(vertices,1, nodes[0].getX(), nodes[0].getY());
		putVertex(vertices,2, nodes[1].getX(), nodes[1].getY());
		putVertex(vertices,3, nodes[2].getX(), nodes[2].getY());
		putVertex(vertices,4, nodes[5].getX(), nodes[5].getY());
    	putVertex(vertices,5, nodes[8].getX(), nodes[8].getY());
    	putVertex(vertices,6, nodes[7].getX(), nodes[7].getY());
    	putVertex(vertices,7, nodes[6].getX(), nodes[6].getY());
    	putVertex(vertices,8, nodes[3].getX(), nodes[3].getY());

		return vertices;
	}
	
	/**Get Outline Vertices for the JellyMesh.
     * 
     *  @param: RectF rect
     *  @return float[] 
     */
	public float[] getOutlineVertices(RectF rect){

		updateBounds(rect);
		return buildOutlineVertices();
	}
	
	/**Builds Vertices for the jellyMesh
     *  @return float[] 
     */
	public float[] buildVertices(){

    	putVertex(vertices,0, nodes[0].getX(), nodes[0].getY());
    	putVertex(vertices,1, nodes[1].getX(), nodes[1].getY());
    	putVertex(vertices,2, nodes[2].getX(), nodes[2].getY());
    	putVertex(vertices,3, nodes[3].getX(), nodes[3].getY());
    	putVertex(vertices,4, nodes[4].getX(), nodes[4].getY());
    	putVertex(vertices,5, nodes[5].getX(), nodes[5].getY());
    	putVertex(vertices,6, nodes[6].getX(), nodes[6].getY());
    	putVertex(vertices,7, nodes[7].getX(), nodes[7].getY());
    	putVertex(vertices,8, nodes[8].getX(), nodes[8].getY());
    	
    	return vertices;
	}
	
	/**Adjust vertical nodes of the jellyMesh used for item stacking/ item fork lifting
     *  @param GameItem other
     *  @return void 
     */	
	public void adjustVertical(GameItem other){
		// While isReversing is set, no push is applied.
		if (isReversing){
			return;
		}
		
			// getScreenPos fills nodes lazily, so these checks only guard nodes set to null
			// elsewhere.
			if (nodes[0] != null && nodes[1] != null && nodes[2] != null && nodes[3] != null && nodes[4] != null && nodes[5] != null && nodes[6] != null && nodes [7] != null){
		
				// Push nodes 2 and 8 apart vertically.
				if (!stuck)
					if (type == TYPE_JELLY){
						// A 25-unit vertical kick in opposite directions, only for type 11 and
						// only when not stuck.
						nodes[2].velocity.y -= LevelStore.NUDGEVALUE;
						nodes[8].velocity.y += LevelStore.NUDGEVALUE;
					}
				
			}
			// Looks up the other item's nodes; getScreenPos creates missing ones
			if (other.getScreenPos(0) != null && other.getScreenPos(1) != null && other.getScreenPos(2) != null && other.getScreenPos(3) != null && other.getScreenPos(4) != null && other.getScreenPos(5) != null && other.getScreenPos(6) != null && other.getScreenPos(7) != null ){
			}
	}
	
	/**Adjust horizontal nodes of the jellyMesh used for velocity calculations
     *  @param GameItem other
     *  @return void 
     */	
	public void adjustHorizontal(GameItem other){
		if (isReversing){
			return;
		}
		
			if (nodes[0] != null && nodes[1] != null && nodes[2] != null && nodes[3] != null && nodes[4] != null && nodes[5] != null && nodes[6] != null && nodes [7] != null){
		
				// Push nodes 0 and 2 apart horizontally.
				if (!stuck)
					if (type ==  TYPE_JELLY){
						nodes[0].velocity.x -= LevelStore.NUDGEVALUE;
						nodes[2].velocity.x += LevelStore.NUDGEVALUE;
					}
				
			}
	}
	
	/**Shift Jelly nodes horizontally the distance specified.  
     *  @param shiftDistance: float
     *  @return void 
     */
	public void shiftNodes(float shiftDistance){
		for (current = 0; current<nodes.length; current++){
			// Only still, unstuck meshes are nudged; shiftDistance goes into velocity, not
			// position.
			if (!stuck && !moving){
				nodes[current].velocity.x -= shiftDistance;
			}		
		}
	}
	
}

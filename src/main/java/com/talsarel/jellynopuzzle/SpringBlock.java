/*
 * Models a jelly block as nine particles in a 3x3 grid, with index 4 at the centre, placed around
 * the item's cell and shared with neighbouring blocks. update pulls the centre particle back
 * toward the cell centre with a spring force and damping and holds it on the cell's x. It then
 * places the other eight particles at fixed half-cell offsets around the centre. onLinked and
 * onUnlinked copy particle references from another item and hand them to neighbours through
 * setVertex, so adjacent blocks move the same edge or corner particle. reset and updateLayout both
 * snap the particles back to the grid position; reset builds new particles, while updateLayout
 * reuses the existing ones.
 */
package com.talsarel.jellynopuzzle;

public class SpringBlock extends GameItem {

    /**
     * Particle slots in the same 0..8 order as GameItem.getScreenPos. After linking, a slot can
     * hold the same object as a neighbour's node, and any slot may be null until first used.
     */
    public Particle[] nodes = new Particle[9];
    private int currentIndex;

    /**
     * Scratch vectors reused on every update call.
     */
    private Vector2 tmpPos = new Vector2(0, 0);
    private Vector2 tmpTarget = new Vector2(0, 0);
    private Vector2 tmpForce = new Vector2(0, 0);
    
    private float halfSpring;

    public SpringBlock(int X, int Y, int newType, int newColour) {
        super(X, Y, newType, newColour);

    }

    @Override
    public Particle getScreenPos(int position) {
        // Returns the live particle itself, so a caller that keeps it shares that node with this
        // block.
        if (nodes[position] != null) {
            // No need to recalculate drawing point we just return the last point
            return nodes[position];
        }
        // A missing slot gets a new Particle that is not placed at its vertex here.
        nodes[position] = new Particle();
        return nodes[position];
    }

    /**
     * Get the location of body particle
     */
    @Override
    public float getCenterX() {
        // Once the centre particle exists, the centre follows it; before that, GameItem's grid
        // formula is used.
        if (nodes[4] != null) {
            return nodes[4].getX();
        }
        return super.getCenterX();
    }

    /**
     * Get the location of body particle
     */
    @Override
    public float getCenterY() {
        if (nodes[4] != null) {
            return nodes[4].getY();
        }
        return super.getCenterY();
    }

    @Override
    public void onLinked(GameItem item) {

        // This block's right column (2, 5, 8) becomes the same particles as the linked item's left
        // column (0, 3, 6), and each gains one unit of mass.
        nodes[2] = item.getScreenPos(0);
        nodes[5] = item.getScreenPos(3);
        nodes[8] = item.getScreenPos(6);

        nodes[2].setMass(nodes[2].getMass() + 1);
        nodes[5].setMass(nodes[5].getMass() + 1);
        nodes[8].setMass(nodes[8].getMass() + 1);

        // Re-link the nodes
        if (findConnection(UP) != null
                && (findConnection(UP).type == TYPE_JELLY || findConnection(UP).type == TYPE_GRAY)) {

            // When the block above is jelly or gray, its bottom-right vertex is set to the shared
            // top-right particle. If that block's right-hand neighbour is also jelly or gray, it
            // gets the particle as its bottom-left vertex; that second mass increment only happens
            // while the mass is below 4.
            GameItem connecteditem = findConnection(UP);

            connecteditem.setVertex(8,nodes[2]);
            nodes[2].setMass(nodes[2].getMass() + 1);

                if (connecteditem.findConnection(RIGHT) != null
                        && (connecteditem.findConnection(RIGHT).type == TYPE_JELLY || connecteditem.findConnection(RIGHT).type == TYPE_GRAY)) {
                    
                    connecteditem.findConnection(RIGHT).setVertex(6, nodes[2]);
                    if (nodes[2].getMass()<4)nodes[2].setMass(nodes[2].getMass() + 1);
                }
                
        }
        if (findConnection(DOWN) != null
                && (findConnection(DOWN).type == TYPE_JELLY || findConnection(DOWN).type == TYPE_GRAY)) {

            // Mirror case below: the lower block's top-right vertex 2 and its right neighbour's
            // top-left vertex 0 become this block's bottom-right particle.
            GameItem connectedItem = findConnection(DOWN);
            connectedItem.setVertex(2,nodes[8]);
            nodes[8].setMass(nodes[8].getMass() + 1);

                if (connectedItem.findConnection(RIGHT) != null
                        && (connectedItem.findConnection(RIGHT).type == TYPE_JELLY || connectedItem.findConnection(RIGHT).type == TYPE_GRAY)) {
                    
                    connectedItem.findConnection(RIGHT).setVertex(0, nodes[8]);
                    if (nodes[8].getMass()<4)nodes[8].setMass(nodes[8].getMass() + 1);
                }
                
        }
    }

    @Override
    public void onUnlinked(GameItem item) {
        // Takes the other item's bottom row (6, 7, 8) as this block's top row (0, 1, 2), adding
        // one unit of mass to each.
        nodes[0] = item.getScreenPos(6);
        nodes[1] = item.getScreenPos(7);
        nodes[2] = item.getScreenPos(8);

        nodes[0].setMass(nodes[0].getMass() + 1);
        nodes[1].setMass(nodes[1].getMass() + 1);
        nodes[2].setMass(nodes[2].getMass() + 1);
        
        // Re-link the nodes
        if (findConnection(LEFT) != null && (findConnection(LEFT).type == TYPE_JELLY || findConnection(LEFT).type == TYPE_GRAY)) {
            
            // A jelly or gray left neighbour takes the shared top-left particle as its top-right
            // vertex, and that neighbour's upper neighbour takes it as its bottom-right vertex,
            // with the same mass cap below 4.
            GameItem connectedItem = findConnection(LEFT);
            connectedItem.setVertex(2,nodes[0]);
            nodes[0].setMass(nodes[0].getMass() + 1);

            if (connectedItem.findConnection(UP) != null
                    && (connectedItem.findConnection(UP).type == TYPE_JELLY || connectedItem.findConnection(UP).type == TYPE_GRAY)) {                
                connectedItem.findConnection(UP).setVertex(8,nodes[0]);
                if (nodes[0].getMass()<4)nodes[0].setMass(nodes[0].getMass() + 1);
            }   
            
        }
        if (findConnection(RIGHT) != null
                && (findConnection(RIGHT).type == TYPE_JELLY || findConnection(RIGHT).type == TYPE_GRAY)) {               
            // Right-hand counterpart: vertex 0 of the right neighbour and vertex 6 of that
            // neighbour's upper neighbour become this block's top-right particle.
            GameItem connectedItem = findConnection(RIGHT);
            connectedItem.setVertex(0,nodes[2]);
            nodes[2].setMass(nodes[2].getMass() + 1);
            if (connectedItem.findConnection(UP) != null
                    && (connectedItem.findConnection(UP).type == TYPE_JELLY || connectedItem.findConnection(UP).type == TYPE_GRAY)) {
                
                connectedItem.findConnection(UP).setVertex(6,nodes[2]);
                if (nodes[2].getMass()<4)nodes[2].setMass(nodes[2].getMass() + 1);
            }
        }
    }

    /**
     * Rebuild the spring mesh at the item's grid position
     */
    @Override
    public void reset() {
        // Every slot gets a fresh Particle, so nodes shared with neighbours stop being shared.
        // Positions use GameItem's grid formula because the overridden getCenterX would read the
        // old centre particle.
        for (currentIndex = 0; currentIndex < nodes.length; currentIndex++) {
            nodes[currentIndex] = new Particle();
            nodes[currentIndex].setPosition(super.getCenterX() + columnOffset(currentIndex), super.getCenterY() + rowOffset(currentIndex));
            nodes[currentIndex].force.reset();
            nodes[currentIndex].velocity.reset();
        }
        // The offsets are cleared only after the particles have been placed, so the last offset
        // still shows in the new layout.
        offsetY = 0f;
        offsetX = 0f;
    }

    @Override
    public void updateLayout() {
        // Same placement as reset, but the existing particle objects are kept, so links to
        // neighbours survive and only positions, forces and velocities are reset.
        for (currentIndex = 0; currentIndex < nodes.length; currentIndex++) {
            if (nodes[currentIndex] == null) {
                nodes[currentIndex] = new Particle();
            }
            nodes[currentIndex].setPosition(super.getCenterX() + columnOffset(currentIndex), super.getCenterY() + rowOffset(currentIndex));
            nodes[currentIndex].force.reset();
            nodes[currentIndex].velocity.reset();
        }
        offsetY = 0f;
        offsetX = 0f;
    }

    @Override
    public void setVertex(int i, Particle node) {
        nodes[i] = node;
    }

    /**
     * Simply update the spring mesh
     */
    @Override
    public boolean update() {
        // Animate towards the offset center position
        moving = false;
        // Calculate the spring force
        if (nodes[4] == null) {
            nodes[4] = new Particle();
        }
        // columnOffset(4) and rowOffset(4) are both 0, so the target is the cell centre in pixels.
        tmpTarget.set(super.getCenterX() + columnOffset(4), super.getCenterY() + rowOffset(4));
        // The spring factor is 1.5 times springConst divided by the centre's mass; e.g.
        // springConst 0.2 and mass 2 give 0.3 / 2 = 0.15 per pixel of distance.
        halfSpring = JellyMesh.springConst * 1.0f / 2.0f;
        tmpTarget.difference(nodes[4].position, tmpForce);
        tmpForce.scale((JellyMesh.springConst + halfSpring) / nodes[4].getMass());
        nodes[4].force.add(tmpForce);
        // Add damping
        nodes[4].velocity.scale(JellyMesh.dampingFactor);

        nodes[4].velocity.add(nodes[4].force);

        nodes[4].force.reset();

        // The damped velocity, which has already taken the force, moves the position. The x
        // coordinate is then pinned to the cell centre, so only vertical displacement remains; a
        // stuck block is pinned on y as well.
        nodes[4].position.add(nodes[4].velocity);
        nodes[4].setX(super.getCenterX() + columnOffset(4));
        if (stuck) {
            nodes[4].setX(super.getCenterX() + columnOffset(4));
            nodes[4].setY(super.getCenterY() + rowOffset(4));
        }
        
        // Velocity components smaller than 0.01 in magnitude are zeroed, and the block reports
        // moving only if a component is still non-zero afterwards.
        if (nodes[4].velocity.x != 0f || nodes[4].velocity.y != 0f) {
            if (Math.abs(nodes[4].velocity.x) < 0.01f) {
                nodes[4].velocity.x = 0f;
            }
            if (Math.abs(nodes[4].velocity.y) < 0.01f) {
                nodes[4].velocity.y = 0f;
            }
            if (nodes[4].velocity.x != 0f || nodes[4].velocity.y != 0f) {
                moving = true;
            }
        }

        // Place the outer nodes around the centre node
        for (currentIndex = 0; currentIndex < nodes.length; currentIndex++) {
            if (nodes[currentIndex] == null) {
                nodes[currentIndex] = new Particle();
            }
            // Outer nodes are set relative to the centre in half-cell steps, so a node shared with
            // a neighbour ends up wherever the block that updated it last put it.
            if (currentIndex != 4) {
                nodes[currentIndex].setX(nodes[4].getX() + columnOffset(currentIndex));
                nodes[currentIndex].setY(nodes[4].getY() + rowOffset(currentIndex));
            }
        }

        return moving;
    }
    
    /**
     * Vertical pixel distance of the centre particle from the cell centre; 0 before the centre
     * exists.
     */
    public float getOffsetY() {
        if (nodes[4] != null) {
            return nodes[4].getY() - super.getCenterY();
        }
        return 0;
    }

    /**
     * Puts every particle at its grid vertex and adds delta / 2 to each y; e.g. delta 20 moves the
     * whole mesh 10 px in y. Velocities and forces are left as they are.
     */
    public void spread(float delta) {
        for (currentIndex = 0; currentIndex < nodes.length; currentIndex++) {
            if (nodes[currentIndex] == null) {
                nodes[currentIndex] = new Particle();
            }
            nodes[currentIndex].setX(super.getCenterX() + columnOffset(currentIndex));
            nodes[currentIndex].setY(super.getCenterY() + rowOffset(currentIndex) + delta / 2.0f);
        }
    }
}

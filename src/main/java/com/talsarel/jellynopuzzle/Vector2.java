/*
 * Mutable two-dimensional float vector. add, subtract, scale, normalize, set, divide and reset
 * change this vector and return it for chaining. scaledInto and difference write into a vector the
 * caller passes in and leave this one unchanged.
 */
package com.talsarel.jellynopuzzle;

public class Vector2 {
    float x;
    float y;

    Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector2 add(Vector2 that) {
        this.x += that.x;
        this.y += that.y;
        return this;
    }

    public Vector2 subtract(Vector2 that) {
        this.x -= that.x;
        this.y -= that.y;
        return this;
    }

    public Vector2 scaledInto(float that, Vector2 out) {
        out.x = this.x * that;
        out.y = this.y * that;
        return out;
    }

    public Vector2 scale(float that) {
        this.x *= that;
        this.y *= that;
        return this;
    }

    public Vector2 difference(Vector2 that, Vector2 dest) {
        dest.x = this.x - that.x;
        dest.y = this.y - that.y;
        return dest;
    }

    /**
     * No square root is taken, unlike length.
     */
    public float lengthSquared() {
        return this.x * this.x + this.y * this.y;
    }

    public float length() {
        return (float) Math.sqrt(this.x * this.x + this.y * this.y);
    }

    /**
     * A zero vector stays (0, 0) instead of being divided by a zero length.
     */
    public Vector2 normalize() {
        float l = this.lengthSquared();
        if (l == 0) {
            this.set(0, 0);
        } else {
            this.divide(this.length());
        }
        return this;
    }

    public float dot(Vector2 that) {
        return this.x * that.x + this.y * that.y;
    }

    public Vector2() {
        this.x = 0;
        this.y = 0;
    }

    public Vector2 set(float sx, float sy) {
        this.x = sx;
        this.y = sy;
        return this;
    }

    public Vector2 divide(float that) {
        return this.set(this.x / that, this.y / that);
    }

    public Vector2 reset() {
        this.x = 0;
        this.y = 0;
        return this;
    }
}

/*
 * Levels start LOCKED, and Level.getIconId picks locked or opened icon art from this state.
 */
package com.talsarel.jellynopuzzle.menu.map.item;

public enum State   {
    LOCKED,
    OPENED
}

/*
 * Grid shape of a menu: column and row counts and cell size.
 */
package com.talsarel.jellynopuzzle.menu;

public interface MenuLayout {
    int getColumns();
    int getRows();
    float getCellWidth();
    float getCellHeight();
}

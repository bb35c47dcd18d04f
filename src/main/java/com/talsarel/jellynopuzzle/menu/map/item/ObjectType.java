/*
 * Tags map objects by kind; MapBoard.findItemIndex only returns hits on LEVEL items.
 */
package com.talsarel.jellynopuzzle.menu.map.item;

public enum ObjectType {LEVEL, PATH, LOGO, BUTTON, BACKGROUND, LABEL, TRAINING}

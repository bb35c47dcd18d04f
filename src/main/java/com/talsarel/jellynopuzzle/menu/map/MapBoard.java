package com.talsarel.jellynopuzzle.menu.map;

import android.content.Context;
import android.graphics.RectF;

import com.talsarel.jellynopuzzle.GameButton;
import com.talsarel.jellynopuzzle.LevelStore;
import com.talsarel.jellynopuzzle.menu.map.item.ObjectType;

import mapitem.LevelNode;

import java.util.ArrayList;

/**
 * Board elements in the map
 *
 */
public class MapBoard {
	/**
	 * Lifts buttons 5 and 12; any positive value lifts button 12 by another 5.
	 */
	public static int ADDOFSET = 65;
	
	static public final int MAXBOARDPOS_X = 7;
	private int itemIndex; 
	private int buttonSpacing = 0;

	public BoardItem items[];
	public GameButton buttons[];

	/**
	 * Board indices of the visible board, scaled by board size to turn touches into map
	 * coordinates.
	 */
	public int offsetX = 0, offsetY;
	private int cellWidth, cellHeight;
	private int boardWidth, boardHeight;

	// Integer entries looked up by index
	private ArrayList entries = new ArrayList();

	// Creates a new MapBoard object.
	public MapBoard(int cellWidth, int cellHeight, int height, int width,
			int currentPosX) {
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		this.offsetX = currentPosX;
		this.boardHeight = height;
		this.boardWidth = width;
	}

	// Loads all objects from the level set into this
	// board
	public void loadItems(ArrayList nodes) {
		items = new BoardItem[nodes.size()];

        RectF rt = new RectF();
        for(itemIndex = 0; itemIndex < nodes.size(); itemIndex++) {
            // Sets the items dimension according to its current position
            // and stretches items on the outer cells over the margin
            // left between the 12x8 grid and the board width/height
            rt.set(((LevelNode)nodes.get(itemIndex)).getPosX() == 0 ? -(boardWidth - (cellWidth * 12))/2 : 0,
                    ((LevelNode)nodes.get(itemIndex)).getPosY() == 0 ? -(boardHeight - (cellHeight * 8))/2 : 0,
                    ((LevelNode)nodes.get(itemIndex)).getPosX() == 11 ? (boardWidth - (cellWidth * 12))/2 : 0,
                    ((LevelNode)nodes.get(itemIndex)).getPosY() == 7 ? (boardHeight - (cellHeight * 8))/2 : 0);

            // Map coordinates, e.g. column 3 on board 2 with cellWidth 80 and boardWidth 1000
            // gives left 240+2000=2240 and right 2320.
            items[itemIndex] = new BoardItem((cellWidth*((LevelNode)nodes.get(itemIndex)).getPosX())+(((LevelNode)nodes.get(itemIndex)).getGridX()*boardWidth) + rt.left,
                    (cellHeight*((LevelNode)nodes.get(itemIndex)).getPosY())+(((LevelNode)nodes.get(itemIndex)).getGridY()*boardHeight) + rt.top,
                    (cellWidth*(((LevelNode)nodes.get(itemIndex)).getPosX()+1))+(((LevelNode)nodes.get(itemIndex)).getGridX()*boardWidth) + rt.right,
                    (cellHeight*(((LevelNode)nodes.get(itemIndex)).getPosY()+1))+(((LevelNode)nodes.get(itemIndex)).getGridY()*boardHeight)+ rt.bottom,
                    ((LevelNode)nodes.get(itemIndex)).getGridX(), ((LevelNode)nodes.get(itemIndex)).getGridY());

            // copy object data
            items[itemIndex].type = ((LevelNode)nodes.get(itemIndex)).getType();
        }

        // Creates the buttons: rectangle, button type and behavior
        // (0 = placed on the screen, 1 = placed on the current board)
        
        this.buttons = new GameButton[14];
		
		// Button heights use cellWidth, not cellHeight, so the corner buttons are square.
		this.buttonSpacing = this.cellWidth/6;
		this.buttons[0] = new GameButton(boardWidth - cellWidth,
				0, boardWidth, cellWidth,
				6, 0);

		this.buttons[1] = new GameButton(boardWidth - cellWidth - cellWidth,
				0, boardWidth - cellWidth, cellWidth,
                5, 0);

		this.buttons[2] = new GameButton(boardWidth - cellWidth,
				boardHeight - cellWidth, boardWidth, boardHeight,
                10, 0);

		this.buttons[3] = new GameButton(cellWidth + buttonSpacing,
				 boardHeight - cellWidth+buttonSpacing, 
				 cellWidth*2 - buttonSpacing, boardHeight - buttonSpacing,
                 7, 0);

		this.buttons[4] = new GameButton(0,
				 0, 
				 cellWidth, cellWidth,
                 15, 0);
		
		this.buttons[5] = new GameButton(cellWidth*4.1f,
				cellHeight*4.85f - ADDOFSET,
				cellWidth*7.9f,
				cellHeight*6.15f - ADDOFSET,
                11, 1);
		
		// All sides -1 give an empty rectangle, which RectF.contains never matches.
		this.buttons[6] = new GameButton(-1,
				-1,
				-1,
				-1,
                12, 1);

		this.buttons[7] = new GameButton(buttonSpacing,
				 boardHeight - cellWidth + buttonSpacing,
				 cellWidth - buttonSpacing,
				 boardHeight - buttonSpacing,
                 8, 0);
		
		// Buttons 8 to 11 are half a cell wide, each 3/4 cell left of the last. With cellWidth 80,
		// button 8 spans boardWidth-220 to boardWidth-180 and y 20 to 60.
		this.buttons[8] = new GameButton(boardWidth - cellWidth - cellWidth - (cellWidth*3/4),
				 cellWidth/4,
				 boardWidth - cellWidth - cellWidth - (cellWidth/4),
				 (cellWidth*3)/4,
                 16, 1);
		
		this.buttons[9] = new GameButton(boardWidth - cellWidth - cellWidth - (cellWidth*3/4) - (cellWidth*3/4),
				 cellWidth/4,
				 boardWidth - cellWidth - cellWidth - (cellWidth/4) - (cellWidth*3/4),
				 (cellWidth*3)/4,
                 21, 1);

		this.buttons[10] = new GameButton(boardWidth - cellWidth - cellWidth - (cellWidth*3/4) - (cellWidth*3/4)- (cellWidth*3/4),
				 cellWidth/4,
				 boardWidth - cellWidth - cellWidth - (cellWidth/4) - (cellWidth*3/4)- (cellWidth*3/4),
				 (cellWidth*3)/4,
                 22, 1);
		
		this.buttons[11] = new GameButton(boardWidth - cellWidth - cellWidth - (cellWidth*3/4) - (cellWidth*3/4)- (cellWidth*3/4) - (cellWidth*3/4),
				 cellWidth/4,
				 boardWidth - cellWidth - cellWidth - (cellWidth/4) - (cellWidth*3/4)- (cellWidth*3/4) - (cellWidth*3/4),
				 (cellWidth*3)/4,
                 23, 1);
		
		// Sits below button 5 with the same horizontal span.
		this.buttons[12] = new GameButton(cellWidth*4.1f,
				cellHeight*6.25f - ADDOFSET - (ADDOFSET > 0 ? 5 : 0),
				cellWidth*7.9f,
				cellHeight*7.35f - ADDOFSET - (ADDOFSET > 0 ? 5 : 0),
                18, 1);

		this.buttons[13] = new GameButton(cellWidth,
				 0, 
				 cellWidth*2, cellWidth,
                 24, 0);
	}

	// Inserts a new entry at given index
	public void insertEntry(int index, int page) {
		// Later entries shift up by one; index must be 0 to size or ArrayList throws.
		entries.add(index, Integer.valueOf(page));
	}

	// Returns false if the first type 24 button is pressed, true otherwise
	public boolean canLeave() {
		// Only the first type 24 button decides, which is button 13.
		for (int index = 0; index < buttons.length; index++) {
			if (buttons[index].type == 24)
				return !buttons[index].isPressed();
		}
		
		return true;
	}

	// Returns the index of the level item at (x,y) on the current board, or -1.
	private int hitIndex;

	/**
	 * Requires loadItems first. Outer items reach into a neighbouring board's margin, so the grid
	 * check drops hits that belong to other boards.
	 */
	public int findItemIndex(float x, float y) {
			for (hitIndex = 0; hitIndex < items.length; hitIndex++)
				if ((items[hitIndex]).contains((offsetX * boardWidth) + x, (offsetY * boardHeight) + y)) {
					BoardItem tmp = items[hitIndex];

					if (tmp.type == ObjectType.LEVEL) {
						if (tmp.gridX == offsetX && tmp.gridY == offsetY) return hitIndex;
					}
				}

			return -1;
	}
	
	// Returns rectangle for object at index
	public RectF getItemRect(int index) {
		// Returns the stored item itself, not a copy.
		return (items[index]);
	}

	// Checks if there is a button at position (x,y) and returns its index, or -1.
	public int findButtonIndex(float x, float y) {
		// The first match in array order wins; behaviors other than 0 and 1 never match.
		for (hitIndex = 0; hitIndex < buttons.length; hitIndex++) {
			GameButton tmp = buttons[hitIndex];
			if (tmp.behavior == 1) {
				if (tmp.contains((offsetX * boardWidth) + x, (offsetY * boardHeight)
						+ y)) return hitIndex;
			} else if (tmp.behavior == 0){
				if (tmp.contains(x,y)) return hitIndex;
			}
		}
		
		return -1;
	}

	// Returns rectangle for button at index
	public RectF getButtonRect(int index) {
		return (RectF) (buttons[index]);
	}

	// Returns the entry at index, or 0 if there is none
	public int getEntry(int index) {
		// Only the upper bound is checked; a negative index still throws.
		if (index < entries.size()) {
			return ((Integer) (entries.get(index))).intValue();
		} else {
			return 0;
		}
	}

	// Sets the type 24 buttons pressed when disabled.
	public void setAdsButtonsEnabled(boolean enabled) {
		// Pressed marks a disabled button, so the flag is inverted.
		enabled = !enabled;

		for (int index = 0; index < buttons.length; index++) {
			if (buttons[index].type == 24)
				buttons[index].setPressed(enabled);
		}
	}

	// Updates menu button settings
	public void refreshButtons(Context context, boolean hasSound) {
		for (int index = 0; index < buttons.length; index++) {
			// Pressed means the setting is off. Buttons 21, 22 and 23 all follow hasSound, and
			// type 12 is always pressed.
			if (buttons[index].type == 16)
				buttons[index].setPressed(!LevelStore.getHWRendering(context));
			else if (buttons[index].type == 21)
				buttons[index].setPressed(!hasSound);
			else if (buttons[index].type == 22)
				buttons[index].setPressed(!hasSound);
			else if (buttons[index].type == 23)
				buttons[index].setPressed(!hasSound);
			else if (buttons[index].type == 12)
				buttons[index].setPressed(true);
			else if (buttons[index].type == 24)
					buttons[index].setPressed(!LevelStore.getAds(context));
		}
	}

	// Sets the type 21, 22 and 23 buttons pressed when disabled.
	public void setNavigationEnabled(boolean enabled) {
		enabled = !enabled;

		for (int index = 0; index < buttons.length; index++) {
			if (buttons[index].type == 21
					|| buttons[index].type == 22
					|| buttons[index].type == 23)
				buttons[index].setPressed(enabled);
		}
	}

	// Defines a board item
	private class BoardItem extends RectF {
		public ObjectType type;
		public boolean highlighted = false;
		public int gridX, gridY;

		public BoardItem(float w, float h, float widthPos, float heightPos, int gridX, int gridY) {
			super(w, h, widthPos, heightPos);
			this.gridX = gridX;
			this.gridY = gridY;
		}
	}
}

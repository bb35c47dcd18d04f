package mapitem;

import com.talsarel.jellynopuzzle.menu.map.item.ObjectType;
import com.talsarel.jellynopuzzle.menu.map.item.State;

/**
 * An item of the level map: a level or a path piece, placed on a world's grid.
 */
public interface LevelNode {
    String getLabel();

    String getParent();

    boolean isSelected();

    void setSelected(boolean selected);

    boolean isSelectable();

    State getState();

    void setState(State state);

    int getIndex();

    /**
     * Grid coordinates are whole cells; the position getters below return floats.
     */
    int getGridX();

    int getGridY();

    float getPosX();

    float getPosY();

    int getIconId();

    ObjectType getType();

    boolean isDone();

    void setDone(boolean done);
}

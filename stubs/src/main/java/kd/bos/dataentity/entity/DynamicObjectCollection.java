// Stand-in of the host platform's DynamicObjectCollection: the rows of one entry of a bill.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;

    private final String entryName;

    public DynamicObjectCollection(String entryName) {
        this.entryName = entryName;
    }

    /** Adds an empty row of this entry and returns it. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(entryName);
        add(row);
        return row;
    }

    DynamicObjectCollection copy() {
        DynamicObjectCollection copy = new DynamicObjectCollection(entryName);
        for (DynamicObject row : this) {
            copy.add(row.copy());
        }
        return copy;
    }
}

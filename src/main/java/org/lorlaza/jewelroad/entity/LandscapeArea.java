/*
 * Describes a stretch of landscape: its type, its length, an optional array of indices and a count
 * of town notes. Each of the three constructors sets a different subset of these fields.
 */
package org.lorlaza.jewelroad.entity;

import org.lorlaza.jewelroad.constants.LandscapeType;

public class LandscapeArea {

    private LandscapeType type;
    private int areaLength;
    private int[] lsIndices;
    private int notesForTown;

    public LandscapeArea(LandscapeType type, int areaLength, int... indices) {
        this.type = type;
        this.areaLength = areaLength;
        lsIndices = indices;
    }

    /**
     * A call with one trailing int, such as (type, 4, 2), resolves here rather than to the varargs
     * constructor, because Java prefers non-varargs overloads. lsIndices then stays null.
     */
    public LandscapeArea(LandscapeType type, int areaLength, int notesForTown) {
        this.type = type;
        this.areaLength = areaLength;
        this.notesForTown = notesForTown;

    }

    /**
     * The argument order differs from the other constructors: notesForTown comes before areaLength
     * here.
     */
    public LandscapeArea(LandscapeType type, boolean hasNotes,
                         int notesForTown, int areaLength, int... indices) {
        this.type = type;
        this.areaLength = areaLength;
        this.notesForTown = notesForTown;
        lsIndices = indices;
    }

    public LandscapeType getType() {
        return type;
    }

    public int getAreaLength() {
        return areaLength;
    }

    public int getNotesForTown() {
        return notesForTown;
    }

    /**
     * Returns the stored array itself, so changes made by a caller affect this area.
     */
    public int[] getLsIndices() {
        return lsIndices;
    }
}

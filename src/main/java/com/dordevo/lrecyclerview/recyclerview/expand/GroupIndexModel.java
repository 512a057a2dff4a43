/*
 * Records where one flat adapter row falls: its group, its child index (-1 for a parent row) and
 * that group's child count.
 */
package com.dordevo.lrecyclerview.recyclerview.expand;

public class GroupIndexModel {
    public int groupIndex;
    public int childIndex;
    public int childCount;

    public GroupIndexModel(int groupIndex, int childIndex, int childCount) {
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
        this.childCount = childCount;
    }
}

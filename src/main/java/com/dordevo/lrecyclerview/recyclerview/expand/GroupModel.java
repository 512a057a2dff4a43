/*
 * One group: a parent value, its children and whether the children are shown.
 */
package com.dordevo.lrecyclerview.recyclerview.expand;

import java.util.List;

public class GroupModel<P, C> {
    public P parent;
    public List<C> childs;
    public boolean isExpand = false;
}

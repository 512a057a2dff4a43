/*
 * Adapter that flattens a list of groups into rows: each group gives one parent row, followed by
 * one row per child when it is expanded. getItemViewType walks the groups to classify a flat
 * position. getItemCount counts rows and also refills mIndexMap, which maps each flat position to
 * its group and child. switchExpand reads that map, so getItemCount must have run after the last
 * data change before switchExpand is called. Parent rows are reported as sticky headers.
 */
package com.dordevo.lrecyclerview.recyclerview.expand;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;

import com.dordevo.lrecyclerview.ItemDecoration.sticky.StickyHeader;

import java.util.List;

public abstract class BaseGroupExpandAdapter<P, C, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements StickyHeader {

    protected Context mContext;
    protected List<GroupModel<P, C>> mDatas;

    protected static final int ITEM_VIEW_TYPE_PARENT = 0;
    protected static final int ITEM_VIEW_TYPE_CHILD = 1;
    /**
     * Keyed by flat row position; parent rows are stored with childIndex -1.
     */
    protected SparseArray<GroupIndexModel> mIndexMap;

    @Override
    public boolean isStickyHeader(int position) {
        return getItemViewType(position) == ITEM_VIEW_TYPE_PARENT;
    }

    public BaseGroupExpandAdapter(Context context, List<GroupModel<P, C>> datas) {
        this.mContext = context;
        this.mDatas = datas;
        this.mIndexMap = new SparseArray<>();
    }

    public void setData(List<GroupModel<P, C>> datas) {
        mDatas = datas;
        // Stale positions are dropped here; the map is rebuilt on the next getItemCount call.
        mIndexMap.clear();
        notifyDataSetChanged();
    }

    public List<GroupModel<P, C>> getData() {
        return mDatas;
    }

    //返回父项或子项两种item类型
    @Override
    public int getItemViewType(int position) {
        // lastChild holds the flat position of the current group's parent row. With group A
        // expanded with 2 children and group B after it, position 0 is a parent, 1 and 2 are
        // children and 3 is B's parent.
        int lastChild = 0;
        for (GroupModel model : mDatas) {
            if (position == lastChild++)
                return ITEM_VIEW_TYPE_PARENT;
            if (model.childs != null && model.isExpand)
                lastChild += model.childs.size();
            if (position < lastChild)
                return ITEM_VIEW_TYPE_CHILD;
        }
        // Reached for a position past the last row, or for any position when there are no groups.
        throw new IllegalArgumentException("getItemViewType exception");
    }

    @Override
    public int getItemCount() {
        if (mDatas == null || mDatas.isEmpty())
            return 0;
        int count = 0;
        for (int i = 0; i < mDatas.size(); i++) {
            GroupModel model = mDatas.get(i);
            int start = count + 1;
            int end = count + 1;//count代表父项位置,end代表该组之后的下一个位置
            // childCount is the full child list size even when the group is collapsed.
            mIndexMap.put(end - 1, new GroupIndexModel(i, -1, model.childs == null ? 0 : model.childs.size()));
            if (model.childs != null && model.isExpand) {
                end += model.childs.size();
            }
            //建立映射map
            for (int j = start; j < end; j++) {
                mIndexMap.put(j, new GroupIndexModel(i, j - start, model.childs == null ? 0 : model.childs.size()));
            }
            // Trace: group 0 expanded with 2 children maps 0 to (0,-1,2), 1 to (0,0,2) and 2 to
            // (0,1,2), and count becomes 3, so group 1's parent lands at 3.
            count = end;
        }
        return count;
    }

    public void switchExpand(int position) {
        // Both parent and child rows resolve to their group, so either can toggle it; a position
        // missing from the map makes indexModel null and the next line throws.
        GroupIndexModel indexModel = mIndexMap.get(position);
        int groupIndex = indexModel.groupIndex;
        mDatas.get(groupIndex).isExpand = !mDatas.get(groupIndex).isExpand;
        notifyDataSetChanged();
    }
}

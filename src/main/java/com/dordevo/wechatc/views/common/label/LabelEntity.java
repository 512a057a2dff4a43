/*
 * A Gson model for one label that carries both the parent category (labelId, labelName, choose)
 * and a child option (labelChildId, labelChildName). Its static helpers turn a list of selected
 * tags into strings. Both helpers first sort the passed list in place by labelId, so the caller's
 * list order changes. Tags whose data is null are skipped.
 */
package com.dordevo.wechatc.views.common.label;

import android.text.TextUtils;

import com.dordevo.wechatc.tag.Tag;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LabelEntity {

    @SerializedName("ad_label_id")
    public int labelId;
    @SerializedName("ad_label_name")
    public String labelName;
    /**
     * CustomLabelFragment treats "0" as single-choice; any other value means multi-choice.
     */
    @SerializedName("ad_choose")
    public String choose;
    @SerializedName("ad_label_info_id")
    public int labelChildId;
    @SerializedName("ad_label_info_name")
    public String labelChildName;
    @SerializedName("ad_label_time")
    public String labeTime;
    @SerializedName("merchant_id")
    public String merchantId;
    @SerializedName("ad_label_sort")
    public String lableSort;

    public List<LabelEntity> childs;

    /** Orders tags by their label's labelId; tags without a label come first. */
    private static final Comparator<Tag<LabelEntity>> BY_LABEL_ID = new Comparator<Tag<LabelEntity>>() {
        @Override
        public int compare(Tag<LabelEntity> o1, Tag<LabelEntity> o2) {
            LabelEntity d1 = o1.getExpandData(), d2 = o2.getExpandData();
            // Built from null flags: a null and a non-null entry give 0 - 1 = -1, and two nulls
            // give 0.
            if (d1 == null || d2 == null) return (d1 == null ? 0 : 1) - (d2 == null ? 0 : 1);
            return d1.labelId - d2.labelId;
        }
    };

    /**
     * Child ids in the same category are joined with ',' and categories with '|'. Sorted (labelId,
     * childId) pairs (1,10), (1,11), (2,20) give "10,11|20"; null or empty input gives "".
     */
    public static String spliceLabels(List<Tag<LabelEntity>> tags) {
        String result = "";
        if (tags!=null && !tags.isEmpty()) {
            ArrayList<Integer> parentIds = new ArrayList<>();
            Collections.sort(tags, BY_LABEL_ID);
            for (Tag<LabelEntity> tag : tags) {
                LabelEntity data = tag.getExpandData();
                if (data==null)  continue;
                // A category is recognised by its labelId already being in parentIds, so the sort
                // keeps each category's ids together.
                if (parentIds.contains(data.labelId)){
                    if (result.endsWith(",")) {
                        result+= data.labelChildId;
                    } else {
                        result+= ","+data.labelChildId;
                    }
                } else {
                    parentIds.add(data.labelId);
                    if (!TextUtils.isEmpty(result)) {
                        if (!result.endsWith("|")) {
                            result+= "|"+ data.labelChildId;
                        } else {
                            result+= data.labelChildId;
                        }
                    } else result+= data.labelChildId;
                }
            }
        }
        return result;
    }

    /**
     * Joins child names with ',' in labelId order; null or empty input gives "".
     */
    public static String spliceLabelsWithComma(List<Tag<LabelEntity>> tags) {
        String result = "";
        if (tags!=null && !tags.isEmpty()) {
            Collections.sort(tags, BY_LABEL_ID);
            for (Tag<LabelEntity> tag : tags) {
                LabelEntity data = tag.getExpandData();
                if (data==null)  continue;
                if (TextUtils.isEmpty(result)) {
                    result+= data.labelChildName;
                } else  if (result.endsWith(",")) {
                        result+= data.labelChildName;
                    } else {
                    result+= ","+data.labelChildName;
                }

            }
        }
        return result;
    }
}

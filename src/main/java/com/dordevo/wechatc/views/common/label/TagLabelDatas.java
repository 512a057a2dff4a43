/*
 * A result holder for label categories; CustomLabelFragment reads only tags, and both lists start
 * empty, not null.
 */
package com.dordevo.wechatc.views.common.label;

import com.dordevo.wechatc.tag.Tag;

import java.util.ArrayList;
import java.util.List;

//标签数据源
public class TagLabelDatas {
    public List<Tag<LabelEntity>> tags = new ArrayList<>();//用于加载数据源
    public List<LabelEntity> labelEntities = new ArrayList<>();
    public long lastRequestTime;//最后一次请求的时间

}

/*
 * Holds one static TagLabelDatas instance that the whole app shares.
 */
package com.dordevo.wechatc.common;

import com.dordevo.wechatc.views.common.label.TagLabelDatas;

/**
 * 加载一些固定的页面数据
 */

public class DatasManager {

    public static TagLabelDatas tagLabelDatas = new TagLabelDatas();

}

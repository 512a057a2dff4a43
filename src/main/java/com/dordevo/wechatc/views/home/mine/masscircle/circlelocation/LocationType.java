package com.dordevo.wechatc.views.home.mine.masscircle.circlelocation;

import java.io.Serializable;

/**
 * 定位类型
 */
public enum LocationType implements Serializable {
    /**
     * 不显示地理位置
     */
    NONE,
    /**当前位置*/
    CURRENT,
    /**自定义位置*/
    CUSTOM
}

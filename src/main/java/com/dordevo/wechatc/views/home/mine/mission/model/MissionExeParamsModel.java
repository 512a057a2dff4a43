package com.dordevo.wechatc.views.home.mine.mission.model;

/**
 * 信息体3(信息完成参数对象)
 * ID	|	主键
 * 安排结果	|	rematk
 */

public class MissionExeParamsModel {
    /**
     * A long, unlike the int id in MissionDetailModel, so ids beyond int range still fit here.
     */
    public long id ;
    public String rematk;
}

package com.dordevo.wechatc.views.home.mine.mission.model;

import java.util.List;

/**
 * 记录其数据结构(详情)
 * id	|	记录编号
 *
 * status	|	跟进状态
 * customerName	|	微信昵称
 * remindTimeStr	|	提醒时间字符串
 * remark	|	跟进内容
 * returnvisitTimeStr	|	回访时间字符串
 * remindTitle	|	跟进描述
 * followupsiTuation	|	跟进情况
 *
 * addTime	|	跟进时间
 * addTimeStr	|	添加时间字符串
 *
 * arrangePeople	|	安排人
 * weixin	|	客户微信
 * returnvisitTime   |	回访时间
 * isAlways	|	是否长期提醒
 * remindTime	|	提醒时间
 * recipient	|	抄送人
 */
public class MissionDetailModel {
    /**
     * Field names are kept as they appear in the record layout above, odd spellings such as
     * followupsiTuation included.
     */
    public int id;
    public int status;
    public String customerName;
    public String remindTimeStr;
    public String remark;
    public String returnvisitTimeStr;
    public String remindTitle;
    public String followupsiTuation;
    public String addTime;
    public String addTimeStr;
    public String arrangePeople;
    public String weixin;
    public String returnvisitTime;
    /**
     * Primitive field, so it reads false whenever no value has been set.
     */
    public boolean isAlways;
    public String remindTime;
    /**
     * Null until something assigns it; check before iterating.
     */
    public List<String> recipient;

}

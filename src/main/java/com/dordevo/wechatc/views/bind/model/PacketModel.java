/*
 * One packet from the packet list request for a department; a departgroupid of -1 marks the
 * placeholder added locally at index 0.
 */
package com.dordevo.wechatc.views.bind.model;

/**
 * 功能描述:子列表Model
 */
public class PacketModel {
    public long departgroupid;
    public String departgroupname;
    public String departname;
    public String merchant_id;
    public String changedate;
}

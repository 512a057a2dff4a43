/*
 * One department from the department list request; a departid of -1 marks the local placeholder.
 */
package com.dordevo.wechatc.views.bind.model;

/**
 * 功能描述:请求分组响应Model
 */
public class DepartmentModel {
    public long departid;
    public String departname;
    public String merchant_id;
    public String changedate;
}

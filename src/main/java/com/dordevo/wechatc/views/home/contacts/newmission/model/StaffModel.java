/*
 * Plain holder of two public string fields, code and name, with no behaviour.
 */
package com.dordevo.wechatc.views.home.contacts.newmission.model;

public class StaffModel {

    public String code;
    public String name;
}

/*
 * Plain mutable holder with public fields and no behaviour; nothing here checks or fills the
 * values, and the recipient list may be null.
 */
package com.dordevo.wechatc.views.home.contacts.newmission.model;

import java.util.List;

public class MissionParamsModel {
    public long adWecharId;
    public String remindTime;
    public boolean isAlways;
    public String remindTitle;
    public String weixin;
    public String returnvisitTime;
    public String followupsiTuation;
    public List<String> recipient;
}

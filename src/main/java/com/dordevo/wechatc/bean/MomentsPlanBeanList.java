/*
 * Response list of Moments plans; values starts empty rather than null when the constructor runs.
 */
package com.dordevo.wechatc.bean;

import java.util.ArrayList;

public class MomentsPlanBeanList {
    public boolean succeed;
    public String errmsg;
    public ArrayList<MomentsPlanBean> values = new ArrayList<>();
}

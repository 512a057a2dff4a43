/*
 * Holds only the succeed flag that response beans such as CommonBean extend.
 */
package com.dordevo.wechatc.bean;

public class CommonBaseBean {

    /**
     * succeed : true
     */

    public boolean succeed;
}

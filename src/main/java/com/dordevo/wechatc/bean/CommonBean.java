/*
 * Adds a single string values payload to the inherited succeed flag.
 */
package com.dordevo.wechatc.bean;

public class CommonBean extends CommonBaseBean {

    /**
     * succeed : true
     */

    public String values;
}

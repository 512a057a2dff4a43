/*
 * Wraps a succeed flag, msgTime, a String errmsg and a list of KnowledgeLibBean items.
 */
package com.dordevo.wechatc.bean;

import java.util.ArrayList;

public class KnowledgeLibListBean {

	public boolean succeed;
	public String msgTime;
	public String errmsg;
	public ArrayList<KnowledgeLibBean> values;

}

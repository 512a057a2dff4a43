/*
 * Package-private holder of a label id, a merchant id, a label name and an ad_choose int.
 */
package com.dordevo.wechatc.bean;

/**
 * 未设置的标签
 * */
class LableClassBean {

	public String ad_label_id;
	public String merchant_id;
	public String ad_label_name;
	public int ad_choose;
}

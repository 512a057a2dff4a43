package com.dordevo.wechatc.bean;

/**
 * 数据库中存储的客户上次的链接员工
 * */
public class LastConnectedStaffBean {

	public String ad_friend_wenober; // 好友微信号
	/**
	 * ad_wechat_id is a String here but an int in GatheringBean.
	 */
	public String ad_wechat_id; // 服务器端: 客户微信自增ID
	public String last_staff_code; // 上次共同的员工编号
	public String bind_staff_code; // 最后绑定的员工编号
	public long lastTime; // 上次绑定的时间
}

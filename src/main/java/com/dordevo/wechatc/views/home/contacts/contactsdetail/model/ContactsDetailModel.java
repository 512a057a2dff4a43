package com.dordevo.wechatc.views.home.contacts.contactsdetail.model;

import java.util.List;

/**
 * Public unchecked fields; until set, references are null and numbers 0.
 */
public class ContactsDetailModel {

  public long id;
  /// <summary>
  /// 类型
  /// </summary>
  public int type;

  /// <summary>
  /// 记录类型
  /// </summary>
  public int status;
  public String statusName;

  /// <summary>
  /// 状态
  /// </summary>
  public int statusType;
  public String addtimeStr;

  public String addtime;
  /// <summary>
  /// 内容
  /// </summary>
  public String content;

  public String operationPeople;

  public String operationLater;

  //需要操作
  public String returnvisitTime;

  //安排给
  public String arrangePeople;

  //接待安排收件人显示数据
  public String recipientData;

  /// <summary>
  /// 接待人
  /// </summary>
  public String recipientPeople;

  public List<String> recipient;
}

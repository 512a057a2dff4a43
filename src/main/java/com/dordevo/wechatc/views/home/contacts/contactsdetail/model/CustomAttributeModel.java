package com.dordevo.wechatc.views.home.contacts.contactsdetail.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Serializable, so every field type must be too, which is why AttributeModel also implements it.
 * selectText and selectTime are overwritten in place by the edit adapter.
 */
public class CustomAttributeModel implements Serializable {

  public long id;

  /// <summary>
  /// 属性名称
  /// </summary>
  public String customName;

  /// <summary>
  ///  1:文本
  ///  2:日期
  ///  3:单选
  ///  4:多选
  /// </summary>
  public int customType;

  /// <summary>
  /// 属性长度
  /// </summary>
  public int customLength;

  /// <summary>
  /// 日期格式
  /// </summary>
  public String customDateformat;

  //文本信息
  public String selectText;

  //时间选择
  public Date selectTime;

  public boolean customIsred;

  /// <summary>
  /// 自定义属性JSON
  /// </summary>
  public List<AttributeModel> customValJsonStr;


  /**
   * Static, so it serializes without an outer instance. isChecked is the option state toggled by
   * the choice adapters.
   */
  public static class AttributeModel implements Serializable {
    public String key;
    public String value;
    public boolean isChecked;
  }
}

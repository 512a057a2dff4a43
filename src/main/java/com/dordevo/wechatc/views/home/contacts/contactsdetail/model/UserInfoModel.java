package com.dordevo.wechatc.views.home.contacts.contactsdetail.model;

import com.dordevo.wechatc.views.common.model.AreaModel;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Serializable, so AreaModel and every value stored in the extend maps must also be serializable,
 * or writing this object throws NotSerializableException. Reference fields stay null until set.
 */
public class UserInfoModel implements Serializable {

  public String accounts;
  /// <summary>
  /// 来源
  /// </summary>
  public int source;

  public String sourceStr;

  /// <summary>
  /// 客户名称
  /// </summary>
  public String name;

  /// <summary>
  /// 性别
  /// </summary>
  public String sex;

  /// <summary>
  /// 手机
  /// </summary>
  public String moble;

  /// <summary>
  /// 固定电话
  /// </summary>
  public String mobletwo;

  /// <summary>
  /// 固定电话
  /// </summary>
  public String moblethree;

  /// <summary>
  /// 公司名称
  /// </summary>
  public String company;

  public String nick;

  /// <summary>
  /// 职称
  /// </summary>
  public String chenwei;

  /// <summary>
  /// 微信
  /// </summary>
  public String weiXin;

  /// <summary>
  /// QQ
  /// </summary>
  public String qq;

  /// <summary>
  /// 邮箱
  /// </summary>
  public String email;

  /// <summary>
  /// 生日
  /// </summary>
  public String birthdy;

  /// <summary>
  /// 地址
  /// </summary>
  public String address;

  /// <summary>
  /// 省
  /// </summary>
  public AreaModel provinceModel;

  /// <summary>
  /// 市
  /// </summary>
  public AreaModel cityModel;

  /// <summary>
  /// 区
  /// </summary>
  public AreaModel areaModel;

  /// <summary>
  /// 街道
  /// </summary>
  public AreaModel streetModel;

  /// <summary>
  /// 拓展信息
  /// </summary>
  public List<LinkedHashMap<String, Object>> extend;

  public String potoh;

  //社会关系评估
  public String data;

  public boolean isupdater;

  public boolean ispassword;

}

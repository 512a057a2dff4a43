/*
 * API endpoint paths and base addresses, held as public static String fields. Most values are
 * relative paths with no host. ROOT_URL, PERMISSION_URL, LOCAL_URL, isLocal, loginPermission and
 * fansSendMsg are full addresses. The fields are not final, so they can be reassigned at run time.
 * Values built from others, such as LOCAL_URL, isLocal and loginPermission, are computed once when
 * the class initializes. Reassigning ROOT_URL or PERMISSION_URL later does not change them.
 */
package com.dordevo.wechatc.common;

public class Urls {
    /**
     * Ends in a slash, so loginPermission further down appends a path that has no leading slash
     * and gets exactly one separator.
     */
    public static String PERMISSION_URL = "https://auth.permission.example/"; //登录地址
    /**
     * Ends in "/api/". Relative paths in this class are written without a leading slash, as
     * isLocal's concatenation shows, so joining the two leaves one slash between base and path.
     */
    public static String ROOT_URL = "https://api.portal.example/api/"; //正式
    /**
     * Copies ROOT_URL's value at class initialization; after that it is a separate field that does
     * not follow changes to ROOT_URL.
     */
    public static String LOCAL_URL = ROOT_URL; //登录地址
    /**
     * Built by plain concatenation, so it is ROOT_URL followed directly by "LoginY3". It lacks the
     * "?format=json" suffix that the login path carries.
     */
    public static String isLocal = ROOT_URL + "LoginY3"; //登录地址


    //login
    public static String login = "LoginY3?format=json";


    //租户自定义更新所属商家（开通权限 产品/员工）
    public static String updateAffiliation = "chatbanding";


    //获取客户基础标签
    public static String labelCategories = "GetWeiChart/label_categories";

    //获取所有客户标签
    public static String allLabelInfo = "GetWeiChart/ad_label_info/";

    //客户营销管理

    //获取可执行任务列表
    public static String getMineMission = "ChargeDaffaires/GetListForMy";

    //获取租户层次相关自定义属性
    public static String getCustomAttributeList = "User_level/GetCustomAttributeList";

    //获取个人资料
    public static String getUserInfo = "User_Info/GetUserInfo";

    //修改用户个人资料
    public static String updateUserInfo = "User_Info/UpdateUserInfo";


    //获取客户详情
    public static String getUserDetail = "User_Info/GetUserDetail";

    //记录任务
    public static String addMissionRecord = "ChargeDaffaires/AddRecord";
    //获取任务详情
    public static String getMissionDetail = "ChargeDaffaires/GetModel";
    //执行任务
    public static String executeMission = "ChargeDaffaires/Exe";
    //获取联系状态行为
    public static String getFollowUpStateList = "FollowupRecord/GetFollowupStatusList";
    //添加联系记录
    public static String addFollowUpRecord = "FollowupRecord/AddRecord";
    //获取员工列表
    public static String getStaffList = "ChargeDaffaires/GetStaffList";

    //朋友圈大规模营销相关接口

    //营销
    public static String mass = "mass";
    //获取通讯录好友
    public static String getMassFriends = "mass/getstafffan";
    //提交大规模加友
    public static String submitMassFriendTask = "mass/SendAddMes";
    //获取朋友圈记录
    public static String getMassCircleRecords = "Friends/getsendfriend";
    //提交大规模营销-提交营销记录
    public static String submitMassCircleTask = "Friends/sendfriend";
    //重新发送
    public static String resendMassCircleTask = "Friends/appresend";
    //删除
    public static String deleteMassCircleTask = "Friends/delfriend";
    //获取朋友圈记录-营销详细
    public static String getCircleRecordDetail = "Friends/getstaffclient";

    //加好友 机器人列表
    public static String getAddFriendMachineList = "User_Info/GetMachineList";
    //加好友 机器人加好友请求
    public static String addFriend = "User_Info/AddFriend";
    //查看加好友记录
    public static String getAddFriendRecord = "User_Info/GetAddFriendrecord";


    //login permission
    public static String loginPermission = PERMISSION_URL + "v1/stafflocal/staffpermission";


    //获取粉丝列表
    public static String getFansList = "WxProducts/getWxMinafan";
    //获取粉丝总量统计
    public static String getFansCount = "WxProducts/getWxMinafanCount";
    //获取粉丝聊天列表(左侧列表)
    public static String getFansConversationList = "WxProducts/getconnectionlist";
    //获取粉丝未回复聊天列表
    public static String getNoReplyFansConversationList = "WxProducts/GetMinaReply";
    //给粉丝发送消息
    public static String fansSendMsg = "https://msg.portal.example/api/v1/WxMessage/Send";
    //保存发送粉丝消息
    public static String savaFansSendMsg = "GetWeiChart/SenadMes";


    //获取粉丝详情
    public static String getFansDetailInfo = "WxProducts/GetWxMinaModel";
    //获取粉丝聊天记录
    public static String getFansChatRecord = "WxProducts/GetWxMinaChatting";


    //高级设置公海
    public static String getHighSeasList = "GetWeiChart/getPublicfan";
    //获取公海客户/重复客户总量
    public static String getHighSeasCount = "GetWeiChart/getPublicfanCount";


    //获取重复客户列表
    public static String getRepeatFriendList = "GetWeiChart/GetfriendAllDetails";

    //知识库分类
    public static String getKnowledgeCategoryList = "GetWeiChart/getcategorieList";
    //获取二级知识库目录
    public static String getKnowledgeChildList = "GetWeiChart/getknowledge";


    //知识库收藏列表
    public static String getKnowledgeCollectionList = "knowledge";
    //删除收藏内容
    public static String deleteKnowledgeCollectCategroy = "knowledge/delknowledge";


    //修改客户资源自定义属性值
    public static String updateCustomerResource = "User_Info/UpdateUserData";
    //获取客户资源类型
    public static String customerResourceTypeList = "User_Info/GetclienttypeList";

}

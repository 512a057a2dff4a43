/*
 * Fetches a group chat's details from the server, caches them per chat room ID together with the
 * time they were stored, and reports every outcome to DatasSupport's chatListener.
 * loadChatRoomDetails answers from the cache when a non-sync call finds an entry stored less than
 * 30 seconds ago. Otherwise it sends an asynchronous GET. The callback parses the response, splits
 * the member IDs and display names, and pairs them into member beans through
 * buildChatRoomMemberDatas. The bean is cached only when the response reports success, and every
 * failure path passes null to the listener. Both maps are shared between the calling thread and
 * the network callback thread, so they are read and written under the instance monitor.
 * getChatRoomDetails reads the cache without fetching.
 */
package com.dordevo.wechatc.service.support;

import android.text.TextUtils;

import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.bean.ChatRoomDetailInfoBean;
import com.dordevo.wechatc.bean.ChatRoomInfoBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.http.HttpUtils;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class ChatRoomDetailsSupport {
    //以每个群ID为key，聊天室详情Bean为value
    private HashMap<String, ChatRoomInfoBean> chatRoomInfoMap=new HashMap<>();
    /**
     * Time in milliseconds at which each chat room's bean was stored; it is always written in the
     * same synchronized block as chatRoomInfoMap, so the two maps stay paired.
     */
    private HashMap<String,Long> chatRoomDetailsTimeMap=new HashMap<>();

    /**
     * 加载聊天室详情数据
     * @param chatRoomId 聊天室ID
     * @param isSync     是否是同步加载
     * @param wechatId 所属微信号ID
     */
    public void loadChatRoomDetails(final String chatRoomId, boolean isSync, final String wechatId){
        Long saveTime;
        final ChatRoomInfoBean saveBean;
        // Both values are read under one lock so the timestamp and the bean come from the same
        // store made by a callback.
        synchronized (this) {
            saveTime=chatRoomDetailsTimeMap.get(chatRoomId);
            saveBean=chatRoomInfoMap.get(chatRoomId);
        }
        // Example: an entry stored at 100000 ms and checked at 120000 ms gives 130000 > 120000, so
        // the cached bean is used; checked at 130000 ms the test fails and a request is sent. A
        // sync call always skips the cache.
        if(!isSync && saveTime!= null && saveTime+30000>System.currentTimeMillis() && saveBean != null){
            //3、若不是同步请求且短期内获取过群详情，则取本地数据显示
            if(DatasSupport.getInstance().chatListener != null) {
                DatasSupport.getInstance().chatListener.setChatRoomDetail(chatRoomId,saveBean);
            }
            return;
        }
        final String url = Urls.LOCAL_URL + "GetWeiChart/qunliao/?access_token=" + SPUtils.getString("access_token", "")+"&ad_chatroom_name="+chatRoomId+"&ad_wechat_id="+wechatId;
        Request request = new Request.Builder().url(url).get().build();
        // enqueue returns at once; the result reaches the listener later from OkHttp's callback
        // thread, so callers must not expect the cache to be filled when this method returns.
        NetUtils.client.newCall(request).enqueue(new MCallBack(){

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                // A network failure leaves the cache untouched, so an earlier entry for this room
                // stays readable through getChatRoomDetails.
                HttpUtils.writeRequestLog("获取群聊详情",url,"GET","","服务器异常!",e.getMessage());
                if(DatasSupport.getInstance().chatListener != null) {
                    DatasSupport.getInstance().chatListener.setChatRoomDetail(chatRoomId,null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if(response.code()==HttpURLConnection.HTTP_OK){
                    String respStr;
                    try {
                        // A failure while reading the body is handled like a network failure: it
                        // is logged and null is reported.
                        respStr=response.body().string();
                    }catch (IOException e){
                        HttpUtils.writeRequestLog("获取群聊详情",url,"GET","","服务器异常!",e.getMessage());
                        if(DatasSupport.getInstance().chatListener != null) {
                            DatasSupport.getInstance().chatListener.setChatRoomDetail(chatRoomId,null);
                        }
                        return;
                    }
                    ChatRoomDetailInfoBean detailInfoBean;
                    ChatRoomInfoBean chatRoomInfoBean;
                    try {
                        //1、取群成员列表及昵称列表,同时将json数据转换后的bean中的字符串数据置空
                        detailInfoBean= GsonUtils.gson.fromJson(respStr,ChatRoomDetailInfoBean.class);
                        // If the body parses to null or getValues returns null, the resulting
                        // exception falls into the catch below and is reported as a data handling
                        // failure.
                        chatRoomInfoBean=detailInfoBean.getValues();
                        String chatRoomMemberList=chatRoomInfoBean.ad_chatroom_memberlist;
                        String chatRoomDisplayNames=chatRoomInfoBean.ad_chatroom_displayname;
                        // The raw strings are copied to locals and cleared, so the bean that may
                        // be cached keeps only the parsed member data.
                        chatRoomInfoBean.ad_chatroom_memberlist=null;
                        chatRoomInfoBean.ad_chatroom_displayname=null;
                        //2、若不包含“114"状态码,则过滤手机号
                        if(!LoginSupport.INSTANCE.mineBean.status.contains("114")) {
                            chatRoomDisplayNames = ObjectsUtils.matchPhoneNum(chatRoomDisplayNames);
                        }
                        //2、若群成员列表为空，则直接置null回调
                        if(TextUtils.isEmpty(chatRoomMemberList)) {
                            if (DatasSupport.getInstance().chatListener != null) {
                                DatasSupport.getInstance().chatListener.setChatRoomDetail(chatRoomId, null);
                            }
                            HttpUtils.writeRequestLog("获取群聊详情",url,"GET","","请求失败!群成员列表数据为空",respStr);
                            return;
                        }
                        //3、解析成员信息，构建Map和List数据，并为内部群成员bean填充其他数据
                        HashMap<String, ChatRoomInfoBean.MemberBean> memberBeanHashMap = chatRoomInfoBean.memberBeanHashMap;
                        ArrayList<ChatRoomInfoBean.MemberBean> memberBeanArrayList = chatRoomInfoBean.getMemberBeanArrayList();
                        // Member IDs are separated by ';'. For example "a;b;c" gives three IDs,
                        // and because split drops trailing empty strings "a;b;" gives two.
                        String[] latest_chatroom_memberlist=chatRoomMemberList.split(";");
                        List<String> latest_chatroom_diplayname;
                        // The name source is chosen here. When the JSON name array is empty, the
                        // raw string split on "、" is used. Otherwise the array is parsed, with a
                        // fallback to the raw string when the array is null, empty or not valid
                        // JSON.
                        if(TextUtils.isEmpty(chatRoomInfoBean.ad_chatroom_real_displayname)){
                            if(TextUtils.isEmpty(chatRoomDisplayNames)){
                                if(DatasSupport.getInstance().chatListener != null) {
                                    DatasSupport.getInstance().chatListener.setChatRoomDetail(chatRoomId,null);
                                }
                                HttpUtils.writeRequestLog("获取群聊详情",url,"GET","","请求失败!群成员昵称列表数据为空",respStr);
                                return;
                            }else{
                                latest_chatroom_diplayname=new ArrayList<>();
                                // Example: "Tom、Amy" becomes ["Tom", "Amy"], which is then paired
                                // with the IDs by index.
                                String[] displayname= chatRoomDisplayNames.split("、");
                                for(int i=0;i<displayname.length; i++){
                                    latest_chatroom_diplayname.add(displayname[i]);
                                }
                                buildChatRoomMemberDatas(memberBeanHashMap, memberBeanArrayList, latest_chatroom_memberlist, latest_chatroom_diplayname);
                            }
                        }else{
                            try {
                                // The parsed list is also kept on the bean. When it is empty but
                                // not null, the fallback below appends the raw names into this
                                // same list. When it is null, only the local variable gets the new
                                // list.
                                chatRoomInfoBean.chatRoomDisplayName= GsonUtils.gson.fromJson(chatRoomInfoBean.ad_chatroom_real_displayname, new TypeToken<List<String>>(){}.getType());
                                latest_chatroom_diplayname=chatRoomInfoBean.chatRoomDisplayName;
                                if(latest_chatroom_diplayname == null || latest_chatroom_diplayname.size() <= 0){
                                    if(latest_chatroom_diplayname == null){
                                        latest_chatroom_diplayname=new ArrayList<>();
                                    }
                                    // This branch never checked chatRoomDisplayNames for
                                    // emptiness. An empty string splits into one empty name, and a
                                    // null string throws into the outer catch.
                                    String[] displayname= chatRoomDisplayNames.split("、");
                                    for(int i=0;i<displayname.length; i++){
                                        latest_chatroom_diplayname.add(displayname[i]);
                                    }
                                }
                                buildChatRoomMemberDatas(memberBeanHashMap, memberBeanArrayList, latest_chatroom_memberlist, latest_chatroom_diplayname);
                            }catch (JsonSyntaxException e){
                                // Catching the JSON error here lets a malformed name array fall
                                // back to the raw names instead of failing the whole load.
                                e.printStackTrace();
                                latest_chatroom_diplayname=new ArrayList<>();
                                String[] displayname= chatRoomDisplayNames.split("、");
                                for(int i=0;i<displayname.length; i++){
                                    latest_chatroom_diplayname.add(displayname[i]);
                                }
                                buildChatRoomMemberDatas(memberBeanHashMap, memberBeanArrayList, latest_chatroom_memberlist, latest_chatroom_diplayname);
                            }
                        }
                    }catch (Exception e){
                        if(DatasSupport.getInstance().chatListener != null) {
                            DatasSupport.getInstance().chatListener.setChatRoomDetail(chatRoomId,null);
                        }
                        HttpUtils.writeRequestLog("获取群聊详情",url,"GET","","请求失败!数据处理异常",respStr);
                        return;
                    }
                    // Parsing and member building run before the succeed flag is checked. A false
                    // flag skips caching and falls through to the failure report below.
                    if(detailInfoBean.getSucceed()) {
                        // This locks the outer instance, which is the same monitor used by the
                        // synchronized (this) blocks in the outer methods.
                        synchronized (ChatRoomDetailsSupport.this) {
                            chatRoomDetailsTimeMap.put(chatRoomId, System.currentTimeMillis());//存储关联的时间戳
                            chatRoomInfoMap.put(chatRoomId, chatRoomInfoBean);
                        }
                        HttpUtils.writeRequestLog("获取群聊详情",url,"GET","","请求成功",respStr);
                        //若一切顺利，则返回数据
                        if(DatasSupport.getInstance().chatListener != null) {
                            DatasSupport.getInstance().chatListener.setChatRoomDetail(chatRoomId,chatRoomInfoBean);
                        }
                        return;
                    }
                }
                // Reached for any non-200 status, or for a 200 response whose succeed flag is
                // false.
                HttpUtils.writeRequestLog("获取群聊详情",url,"GET","","请求失败!请求状态异常",GsonUtils.gson.toJson(response));
                response.close();
                if(DatasSupport.getInstance().chatListener != null) {
                    DatasSupport.getInstance().chatListener.setChatRoomDetail(chatRoomId,null);
                }
            }
        });
    }
    /**
     * 构建群聊数据
     * @param memberBeanHashMap       群聊成员的ID与其bean实体类的关系映射图
     * @param memberBeanArrayList     群聊成员的bean实体类构成的集合
     * @param memberIdListArr         群聊列表中的成员ID数组
     * @param displayNameList            群聊列表中的成员昵称列表
     */
    private void buildChatRoomMemberDatas(
            HashMap<String, ChatRoomInfoBean.MemberBean> memberBeanHashMap,
            ArrayList<ChatRoomInfoBean.MemberBean> memberBeanArrayList,
            String[] memberIdListArr,
            List<String> displayNameList) {
        // Names are paired with IDs by index, up to the shorter length. Example: 3 IDs and 2 names
        // give loopNum 2, so the third ID gets no bean. A duplicate ID leaves the later bean in
        // the map, while the list keeps both.
        int loopNum=memberIdListArr.length > displayNameList.size()?displayNameList.size():memberIdListArr.length;
        for(int j=0;j<loopNum; j++){
            ChatRoomInfoBean.MemberBean memberBean = new ChatRoomInfoBean.MemberBean();
            memberBean.menberId = memberIdListArr[j];
            memberBean.menberName = displayNameList.get(j);
            memberBeanHashMap.put(memberIdListArr[j], memberBean);
            memberBeanArrayList.add(memberBean);
        }
    }

    /**
     * 获取群聊详情
     * @param chatRoomId 群聊ID
     * @return 群聊对象
     */
    public ChatRoomInfoBean getChatRoomDetails(String chatRoomId){
        // A null or empty ID returns null without reading the map. Otherwise the cached bean is
        // returned regardless of its age, and no fetch is ever started.
        if(TextUtils.isEmpty(chatRoomId)){
            return null;
        }else{
            synchronized (this) {
                return chatRoomInfoMap.get(chatRoomId);
            }
        }
    }
}

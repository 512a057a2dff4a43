/*
 * Builds the data for the department and packet picker. It requests the department list, puts a
 * placeholder entry with id -1 at index 0, then starts one packet list request per entry. It then
 * blocks on a CountDownLatch until each packet request has answered, so onSuccess gets a fully
 * filled list in department order. The two volatile position fields are shared between the
 * department loop and the packet callbacks, reset at the start of each load, and hold the default
 * selection taken from LoginSupport's mineBean.
 */
package com.dordevo.wechatc.views.bind;

import android.text.TextUtils;

import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.views.bind.model.BindModel;
import com.dordevo.wechatc.views.bind.model.DepartmentModel;
import com.dordevo.wechatc.views.bind.model.PacketModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 功能描述:绑定分组/客服页面总体:逻辑相关支持类
 */
public enum BindPageSupport {

    INSTANCE;

    /**
     * Index into the BindModel list passed to onSuccess, counting the placeholder at index 0.
     */
    private volatile int selectDepartmentPosition = 0;
    /**
     * Index into the childs list of the default department, also counting its placeholder at index
     * 0; it is written from packet callbacks.
     */
    private volatile int selectPacketPosition = 0;

    /**
     * A null department result becomes an empty list whatever isSuccess says, so the callback
     * still gets one entry holding the placeholder; onFailure is only called when the wait on the
     * latch is interrupted.
     */
    public void getBindPageDatas(Callback callback) {
        ApiManager.getDepartmentList(new ApiManager.RequestCallBack() {
            @Override
            public void onGetDepartmentListResult(boolean isSuccess, List<DepartmentModel> resultListData, String errorMessage) {
                List<DepartmentModel> departmentList = resultListData;
                if (departmentList == null) {
                    departmentList = new ArrayList<>();
                }
                {
                    DepartmentModel parent = new DepartmentModel();
                    parent.departid = -1;
                    parent.departname = "全部";
                    // Inserting at 0 shifts each server entry by one: if the user's departId is
                    // "7" and the department with id 7 is the server's second entry, the default
                    // position becomes 2.
                    departmentList.add(0,parent);
                }

                // One count per entry, placeholder included, so the count is at least 1 and equals
                // the number of getPacketList calls made below.
                final CountDownLatch latch = new CountDownLatch(departmentList.size());
                final List<BindModel> bindModelList = new ArrayList<>();
                // Reset before any packet request starts, so a default from an earlier load does
                // not remain.
                selectDepartmentPosition = 0;
                selectPacketPosition = 0;
                for (int i = 0; i < departmentList.size(); i++) {
                    DepartmentModel departmentModel = departmentList.get(i);
                    BindModel bindModel = new BindModel();
                    bindModel.parent = departmentModel;
                    bindModelList.add(bindModel);
                    final boolean isDefualtDepartment;
                    // The position is only set on a match. With no match, the position stays 0,
                    // the "all" entry.
                    if(!TextUtils.isEmpty(LoginSupport.INSTANCE.mineBean.departId)&&
                            TextUtils.equals(LoginSupport.INSTANCE.mineBean.departId,""+departmentModel.departid)){
                        selectDepartmentPosition = i;
                        isDefualtDepartment = true;
                    }else{
                        isDefualtDepartment = false;
                    }
                    getPacketList(latch,departmentModel,bindModel,isDefualtDepartment);
                }
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    callback.onFailure("请求超时!");
                    return;
                }
                callback.onSuccess(bindModelList,selectDepartmentPosition,selectPacketPosition);
            }
        });
    }

    /**
     * Requests the packets of one department, the placeholder's id -1 included, and counts the
     * latch down once when its callback runs, which the department loop waits for.
     */
    private void getPacketList(final CountDownLatch countDownLatch,DepartmentModel departmentModel,final BindModel bindModel,final boolean isDefualtDepartment) {
        ApiManager.getPacketList(departmentModel.departid, new ApiManager.RequestCallBack() {
            @Override
            public void onGetPacketListResult(boolean isSuccess, List<PacketModel> resultListData, String errorMessage) {
                List<PacketModel> packetList = resultListData;
                if(packetList==null){
                    packetList = new ArrayList<>();
                }
                {
                    PacketModel allPacket = new PacketModel();
                    allPacket.departgroupid = -1;
                    allPacket.departgroupname = "全部";
                    packetList.add(0,allPacket);
                }
                // Only the default department's packets can set selectPacketPosition; the loop has
                // no break, so the last matching packet wins.
                if(isDefualtDepartment) {
                    for (int i = 0; i < packetList.size(); i++) {
                        PacketModel packetModel = packetList.get(i);
                        if (!TextUtils.isEmpty(LoginSupport.INSTANCE.mineBean.departId) &&
                                TextUtils.equals(LoginSupport.INSTANCE.mineBean.packetId, "" + packetModel.departgroupid)) {
                            selectPacketPosition = i;
                        }
                    }
                }
                // childs is set before countDown, so once await returns each BindModel has its
                // list.
                bindModel.childs = packetList;
                countDownLatch.countDown();
            }
        });
    }

    interface Callback{
        void onSuccess(List<BindModel> bindModelList,int selectDepartmentPosition,int selectPacketPosition);
        void onFailure(String errorMessage);
    }
}

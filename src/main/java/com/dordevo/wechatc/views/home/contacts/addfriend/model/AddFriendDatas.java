/*
 * Holds a list of add-friend devices and the time of the last request.
 */
package com.dordevo.wechatc.views.home.contacts.addfriend.model;

import java.util.List;

public class AddFriendDatas {
    public List<AddFriendMachineModel> mDatas;
    public long lastRequestTime;
}

/*
 * Public mutable holder pairing a friend list with a letter-to-position map like the fragment's
 * spellMap, plus the time of the last request.
 */
package com.dordevo.wechatc.views.common.contacts;

import com.dordevo.wechatc.bean.FriendBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendDatas {

    public long lastRequestTime;
    public List<FriendBean> friendBeans = new ArrayList<>();
    public Map<String, Integer> spellMap = new HashMap<>();

}

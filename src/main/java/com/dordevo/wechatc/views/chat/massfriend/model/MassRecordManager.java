/*
 * Shares one static, mutable list of mass-message records process-wide.
 */
package com.dordevo.wechatc.views.chat.massfriend.model;

import java.util.ArrayList;
import java.util.List;

public class MassRecordManager {
    public static List<MassFriendRecordModel> massRecords = new ArrayList<>();
}

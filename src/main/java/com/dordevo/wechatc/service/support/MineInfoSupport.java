package com.dordevo.wechatc.service.support;

import android.os.Handler;
import android.os.Looper;

import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.bean.MineBean;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.app.LogUtils;

import java.util.ArrayList;

/**
 * The staff member's own profile (LoginSupport.INSTANCE.mineBean): reloading it, and keeping it in
 * step with settings saved on the server by other screens.
 */
public class MineInfoSupport {

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Loads GetWeiChart/Myinfo_info again (through LoginSupport) and tells the listeners
     * setMineBean(0) on success.
     */
    public void getMineBeanData() {
        LoginSupport.INSTANCE.getUserInfo(new LoginSupport.LoginCallback() {
            @Override
            public void loginSuccess() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (DatasSupport.OnDataChangeListener listener : new ArrayList<>(DatasSupport.getInstance().dataListener)) {
                            listener.setMineBean(0);
                        }
                    }
                });
            }

            @Override
            public void loginFailure(String errorMsg) {
                LogUtils.e("MineInfoSupport", "获取个人信息失败:" + errorMsg);
            }
        });
    }

    /**
     * Call modes saved with GetWeiChart/updateexttype; ad_exttype is rewritten to match.
     */
    public static void setCallMode(int pcMode, int appMode) {
        MineBean mineBean = LoginSupport.INSTANCE.mineBean;
        if (mineBean == null) {
            return;
        }
        mineBean.pcMode = pcMode;
        mineBean.appMode = appMode;
        // Same form as the server's: {"mobiletype":"1","pctype":"1"}.
        mineBean.ad_exttype = "{\"mobiletype\":\"" + appMode + "\",\"pctype\":\"" + pcMode + "\"}";
    }

    /**
     * The bound order-system (Y3) account.
     */
    public static void setY3User(String y3user) {
        MineBean mineBean = LoginSupport.INSTANCE.mineBean;
        if (mineBean != null) {
            mineBean.y3user = y3user;
        }
    }

    /**
     * The bound own-order account.
     */
    public static void setOtherUser(String otherUser) {
        MineBean mineBean = LoginSupport.INSTANCE.mineBean;
        if (mineBean != null) {
            mineBean.ad_self_user = otherUser;
        }
    }

    /**
     * Most contacts one mass message may go to (ad_m_max_mass).
     */
    public static long getMaxMassNubmers() {
        MineBean mineBean = LoginSupport.INSTANCE.mineBean;
        return mineBean == null ? 0 : mineBean.adMMaxMass;
    }

    /**
     * Whether one more contact may be selected when selectedCount are selected already.
     */
    public static boolean isCanSelectMoreContacts(int selectedCount) {
        return selectedCount < getMaxMassNubmers();
    }
}

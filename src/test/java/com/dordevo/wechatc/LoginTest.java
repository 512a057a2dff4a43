package com.dordevo.wechatc;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.views.home.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Launch (automatic login) and log in; the licence check stays in force. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private PortalServer portal;

    @Before
    public void setUp() {
        portal = AppTestSupport.portal();
    }

    private Activity login(String account, String password) {
        Activity login = AppTestSupport.start(LoginActivity.class, null);
        ((TextView) login.findViewById(R.id.tv_name)).setText(account);
        ((EditText) login.findViewById(R.id.tv_pw)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        return login;
    }

    @Test
    public void licenceRefusalIsShownAndNothingIsStored() {
        login(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        AppTestSupport.waitFor(() -> "该商户授权已过期,请联系业务续费！".equals(AppTestSupport.lastToast()));
        assertEquals(1, portal.requests("api/LoginY3").size());
        assertEquals("", SPUtils.getString("access_token", ""));
        assertEquals("", SPUtils.getString("cipher", ""));
        assertNull(AppTestSupport.followStarted());
    }

    @Test
    public void permissionRefusalShowsTheServersMessage() {
        login("nobody", "x");
        AppTestSupport.waitFor(() -> "该账号未开通登录权限".equals(AppTestSupport.lastToast()));
        assertTrue(portal.requests("api/LoginY3").isEmpty());
    }

    @Test
    public void emptyAccountIsRefusedOnScreen() {
        login("", "x");
        assertEquals("账号为空", AppTestSupport.lastToast());
        assertTrue(portal.requests().isEmpty());
    }

    @Test
    public void launchWithAStoredSessionChecksTheLicenceAgainAndLogsOut() {
        AppTestSupport.loginBehindLicence();   // account and cipher stored, as after a login
        assertEquals(AppTestSupport.ACCOUNT, SPUtils.getString("account", ""));
        portal.clear();
        AppTestSupport.start(com.dordevo.wechatc.views.home.launch.LaunchActivity.class, null);
        AppTestSupport.waitFor(() -> "该商户授权已过期,请联系业务续费！".equals(AppTestSupport.lastToast()));
        assertEquals(1, portal.requests("api/LoginY3").size());
        assertEquals("", SPUtils.getString("cipher", ""));
        assertEquals(LoginActivity.class, AppTestSupport.followStarted().getClass());
    }

    @Test
    public void launchWithoutStoredAccountOpensLogin() {
        AppTestSupport.start(com.dordevo.wechatc.views.home.launch.LaunchActivity.class, null);
        assertEquals(LoginActivity.class, AppTestSupport.followStarted().getClass());
    }
}

package com.dordevo.wechatc.views.home;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dordevo.wechatc.App;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.FriendRequestDetailsActivity;
import com.dordevo.wechatc.activity.SingleMomentsActivity;
import com.dordevo.wechatc.activity.SystemNotificationActivity;
import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.adapter.MainPagerAdapter;
import com.dordevo.wechatc.common.base.BaseActivity1;
import com.dordevo.wechatc.listener.MOnCheckedChangeListener;
import com.dordevo.wechatc.service.AuthorizationNoticeService;
import com.dordevo.wechatc.service.MPushService;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.app.DateUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.notification.NotificationUtils;
import com.dordevo.wechatc.views.chat.ChatActivity;
import com.dordevo.wechatc.views.home.contacts.ContactsFrament;
import com.dordevo.wechatc.views.home.conversation.MainConnFragment;
import com.dordevo.wechatc.views.home.message.MainChatFragment;
import com.dordevo.wechatc.views.home.mine.MainSettingFragment;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main screen with four tabbed fragments, unread badges, the logout receiver and the authorization
 * service hookup.
 */
public class HomeActivity extends BaseActivity1 {

    public RadioGroup rg;
    public ViewPager vp;

    //聊天页面
    public ImageView iv_main_chat;
    //通讯录页面
    public ImageView iv_main_friend;
    //联系人页面
    public ImageView iv_main_conn;
    //设置页面
    public ImageView iv_main_setting;

    //聊天页面选中
    public ImageView iv_main_chat_check;
    //新朋友页面选中
    public ImageView iv_main_friend_check;
    //联系列表页面选中
    public ImageView iv_main_conn_check;
    //设置页面选中
    public ImageView iv_main_setting_check;

    public MainChatFragment mainChatFragment;
    public ContactsFrament contactsFrament;
    public MainConnFragment mainConnFragment;
    public MainSettingFragment mainSettingFragment;
    public TextView iv_main_unread;
    public TextView iv_main_unread_friend;
    private long lastPressBackTime;

    private MOnCheckedChangeListener mOnCheckedChangeListener;
    private AuthorizationNoticeService.OnAuthorizationListener authListener;

    //----------------------------------服务 STR----------------------------
    private AuthorizationNoticeService authService;
    /**
     * authService stays null until onServiceConnected runs; onDestroy uses that to decide whether
     * to unbind.
     */
    public ServiceConnection serviceConnection = new MServiceConnection();
    //----------------------------------服务 END----------------------------
    private Map<String, String> mPermissions = new HashMap<>();// 权限Map
    //登出广播
    private LogoutBroadcastReceiver logoutBroadcastReceiver = new LogoutBroadcastReceiver();
    /**
     * Fragments register here to receive selectTop; adding the same callback again has no effect.
     */
    private List<Callback> callbacks=new ArrayList<>();
    private boolean isOpenedPush;

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_layout_home;
    }

    @Override
    protected void initParams() {

        // When started from a push, opens the page that matches the protocol over this screen.
        Intent intent = getIntent();
        if (null != intent) {


            isOpenedPush = intent.getBooleanExtra("isOpenedPush", false);
            String protocol = intent.getStringExtra("protocol");
            Intent localIntent=new Intent();

            if (isOpenedPush) {

                // The protocol starts with the type (e.g. "wchatc://new_msg?") and goes on with the
                // item's JSON; any other value opens nothing.
                if(protocol != null && protocol.startsWith("wchatc://new_msg?")){

                    //跳转到个人聊天
                    if(intent.getBooleanExtra("isJumpToChat",false)){
                        localIntent.setClass(mContext, ChatActivity.class);
                    }else {

                        localIntent.setClass(mContext, SystemNotificationActivity.class);
                    }

                }else if(protocol != null && protocol.startsWith("wchatc://friend_request?")){

                    localIntent.setClass(mContext, FriendRequestDetailsActivity.class);

                }else if(protocol != null && protocol.startsWith("wchatc://sns_comment?")){

                    localIntent.setClass(mContext, SingleMomentsActivity.class);
                }

                //只有匹配到目标页面时才跳转
                if (localIntent.getComponent() != null) {
                    // The target reads the item from the extras the notification put in.
                    localIntent.putExtras(intent);
                    startActivity(localIntent);
                }
            }

        }
    }

    @Override
    protected void initView() {

        iv_main_chat = findViewById(R.id.iv_main_chat);
        iv_main_friend = findViewById(R.id.iv_main_friend);
        iv_main_conn = findViewById(R.id.iv_main_conn);
        iv_main_setting = findViewById(R.id.iv_main_setting);

        iv_main_chat_check = findViewById(R.id.iv_main_chat_check);
        iv_main_friend_check = findViewById(R.id.iv_main_friend_check);
        iv_main_conn_check = findViewById(R.id.iv_main_conn_check);
        iv_main_setting_check = findViewById(R.id.iv_main_setting_check);
        iv_main_unread = findViewById(R.id.iv_main_unread);
        iv_main_unread_friend = findViewById(R.id.iv_main_new_friend);

        vp = findViewById(R.id.main_vp);
        rg = findViewById(R.id.rg);
        ArrayList<Fragment> list = new ArrayList<>();
        list.add(mainChatFragment = MainChatFragment.newInstance());
        list.add(contactsFrament = ContactsFrament.newInstance());
        list.add(mainConnFragment = MainConnFragment.newInstance());
        list.add(mainSettingFragment = MainSettingFragment.newInstance());

        vp.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), list));
        // A limit of 3 with four pages keeps every tab's fragment alive, so switching tabs does
        // not recreate them.
        vp.setOffscreenPageLimit(3);
        //注册广播
        IntentFilter intentFilter = new IntentFilter("action.logout");
        // Paired with unregisterReceiver in onDestroy; a logout broadcast closes this screen.
        registerReceiver(logoutBroadcastReceiver, intentFilter);
        bindService(new Intent(this, AuthorizationNoticeService.class), serviceConnection, BIND_AUTO_CREATE);
        startService(new Intent(this, MPushService.class));
    }

    @Override
    protected void initListener() {
        // The listener is attached before rg.check, so the first tab is selected through it like a
        // user tap.
        mOnCheckedChangeListener =new MOnCheckedChangeListener(this);
        rg.setOnCheckedChangeListener(mOnCheckedChangeListener);
        rg.check(R.id.rb1);
    }

    @Override
    protected void initData() {
        // Runtime permission requests only exist from API 23; older systems grant them at install.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        mPermissions.clear();
        mPermissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "读写手机存储");
        mPermissions.put(Manifest.permission.READ_PHONE_STATE, "获取手机信息");
        mPermissions.put(Manifest.permission.PROCESS_OUTGOING_CALLS, "电话权限");


        List<String> reqPermissions = new ArrayList<>();
        // Keys come from a HashMap, so the request order is not fixed. Only permissions not yet
        // granted are asked for.
        for (String permission : mPermissions.keySet()) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                reqPermissions.add(permission);
            }
        }
        if (reqPermissions.size() > 0) {
            // Request code 0 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, reqPermissions.toArray(new String[reqPermissions.size()]), 0);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 0) {

            List<String> permissionList = new ArrayList<>();
            if (grantResults.length > 0) {

                // The permissions and grantResults arrays line up by index.
                for (int i = 0; i < grantResults.length; i++) {

                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        //未获取该权限

                        permissionList.add(permissions[i]);

                    }

                }
            }

            if (permissionList.isEmpty()){

                ToastUtils.showShort(mContext,"权限已获取");
            }else {

                String desc = "";
                for (String permission : permissionList) {
                    // shouldShowRequestPermissionRationale returns false after the user chose not
                    // to be asked again. Only those permissions are named in the toast.
                    boolean show = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                    if (!show){

                        if (TextUtils.isEmpty(desc)){

                            // Permission names shown to the user come from mPermissions, joined
                            // with "、". Example: two blocked permissions give "读写手机存储、获取手机信息".
                            desc = mPermissions.get(permission);

                        }else {

                            desc = desc+"、"+mPermissions.get(permission);
                        }

                    }
                }

                ToastUtils.showLong(mContext,desc+"权限已被禁止,请打开相应权限!");
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (RongIMClient.getInstance().getCurrentConnectionStatus().getValue() == 2) {

            // Asks another part of the app, through a broadcast, to connect when the status value
            // is 2.
            sendBroadcast(new Intent("action.CONNECT_RONG"));
        }

    }

    @Override
    public void onDestroy() {
        // Unbinds only after onServiceConnected has set authService. The listener is removed first
        // so the service stops calling back into this screen.
        if (null != serviceConnection && null != authService) {
            authService.removeListener(authListener);
            unbindService(serviceConnection);
        }
        if (null != logoutBroadcastReceiver) unregisterReceiver(logoutBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * 切换页面
     */
    public void pageChanged(int i) {
        LogUtils.et("App",Thread.currentThread().getId());

        // Switches without animation. Only the chat tab recomputes its badge on selection.
        vp.setCurrentItem(i, false);
        switch (i){

            case 0:
                int num = DatasSupport.getInstance().computeUnreadNum();
                initUnreadNum(num);
                break;
        }

    }

    /**
     * 初始化是否有未读消息
     */
    public void initUnreadNum(int unreadNum) {

        // The badge is capped at "99+". Example: 150 shows "99+", 7 shows "7". INVISIBLE keeps its
        // layout space.
        if (unreadNum > 0) {
            iv_main_unread.setVisibility(View.VISIBLE);
            if (unreadNum > 99) {
                iv_main_unread.setText("99+");
            } else {
                iv_main_unread.setText(unreadNum+"");
            }
        } else {
            iv_main_unread.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 初始化是否有新朋友请求
     */
    public void initFriendRequestUnReadNum(int unreadNum) {

        // Same capping rule as initUnreadNum, applied to the friend request badge.
        if (unreadNum > 0) {
            iv_main_unread_friend.setVisibility(View.VISIBLE);
            if (unreadNum > 99) {
                iv_main_unread_friend.setText("99+");
            } else {
                iv_main_unread_friend.setText(unreadNum+"");
            }
        } else {
            iv_main_unread_friend.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onBackPressed() {
        // Exits only when two presses come within 2000 ms; the first press only records the time
        // and shows a hint.
        if (System.currentTimeMillis() - lastPressBackTime < 2000) {
            finish();
        } else {
            lastPressBackTime = System.currentTimeMillis();
            ToastUtils.showShort(mContext, "再按一次退出");
        }
    }

    //----------------------------------------登出广播 STR-------------------------------------
    public class LogoutBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    //----------------------------------------登出广播 END-------------------------------------
    //-------------------------------授权服务STR------------------------------------
    public class MServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to AuthorizationBinder, so this connection only fits
            // AuthorizationNoticeService.
            AuthorizationNoticeService.AuthorizationBinder binder = (AuthorizationNoticeService.AuthorizationBinder) service;
            authService = binder.getService();

            // Keeps the listener in authListener so onDestroy can remove the same instance.
            authService.setListener(authListener = new MOnAuthorizationListener());
            Intent intent = new Intent(mContext, AuthorizationNoticeService.class);
            startService(intent);//启动绑定服务之后就直接执行onStartCommand方法
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }
    //--------------------------------授权服务END-----------------------------------

    //--------------------------------AuthorizationNoticeService.OnAuthorizationListener STR-----------------------
    public class MOnAuthorizationListener extends AuthorizationNoticeService.OnAuthorizationListener {

        @Override
        public void sendSystemMaturityNotice(long endTime) {

            //如果在后台那么就自己弹出通知
            if (App.getInstance().isBackground()) {
                NotificationUtils.getInstance().showAuthtNotification(endTime);
                return;
            }
            AlertDialog dialog = new AlertDialog.Builder(mContext).setMessage("").setTitle("系统通知")
                    .setMessage("客户端授权即将于" + DateUtils.format(endTime, "yyyy-MM-dd HH:mm:ss") + "过期\n请联系业务续费！")
                    .setPositiveButton("确定", null).create();
            dialog.show();
        }

        @Override
        public void logout() {
            // Sends the logout data before clearing the local session and showing the expiry
            // message.
            LoginSupport.INSTANCE.logoutPostData();
            LoginSupport.INSTANCE.logout(mContext, "客户端授权已经到期！请联系业务续费！");

        }
    }
    //-------------------------------END-----------------------------------------------------

    public void selectTop(int number) {

        // Sends the tapped tab number to every registered callback in the order they were added.
        for (Callback callback : callbacks) {
            callback.selectTop(number);
        }

    }

    public void addCallback(Callback callback) {

        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public interface Callback{

        public void selectTop(int number);

        public boolean onBackPress();
    }
}

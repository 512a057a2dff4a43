/*
 * Shows the app's release notes as a scrolling list, newest release first, under a title that
 * carries the installed version name. onCreate lets the base activity set up, then init wires the
 * views, the adapter and the back button, and initData fills the shared list field that the
 * adapter reads. The adapter reads that list directly on every call, so filling it later in the
 * same onCreate call still shows every entry. Tapping the back icon finishes the activity.
 */
package com.dordevo.wechatc.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.base.BaseBaseActivity;

import java.util.ArrayList;

/**
 * 功能介绍：
 */
public class FuncActivity extends BaseBaseActivity implements View.OnClickListener {

    private ListView lv_func;
    private TextView tv_title;
    /**
     * Written only by initData and read by the adapter; insertion order is display order, so index
     * 0 is the newest release.
     */
    ArrayList<FuncIntroduction> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init looks views up by id, which only works once the content view exists, so it must
        // come after the base class has run its own setup.
        super.onCreate(savedInstanceState);
        // The adapter is attached while the list is still empty. This works only because initData
        // fills it before the ListView's first layout pass, which happens after onCreate returns.
        // Entries added later, after the list is on screen, would need notifyDataSetChanged.
        init();
        initData();
    }

    /**
     * Finds the list and the title, attaches the adapter, registers this activity as the back
     * icon's click listener and builds the title text.
     */
    private void init() {
        lv_func = (ListView) findViewById(R.id.lv_func);
        tv_title = (TextView) findViewById(R.id.tv_title);
        lv_func.setAdapter(new MBaseAdapter());
        findViewById(R.id.iv_back).setOnClickListener(this);
        try {
            // Flags 0 requests only the basic package record for this app itself; versionName
            // comes from the app's manifest.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;

            tv_title.setText("功能介绍(当前版本"+ version +")");

        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to the plain heading without a version when the package lookup throws.
            tv_title.setText("功能介绍");
            e.printStackTrace();
        }
    }

    /**
     * Hard-coded release history, appended newest first because the ListView shows items in list
     * order. To add a release, put a new block at the top. The installed version in the title is
     * not compared with these entries.
     */
    private void initData() {
        // Each block needs its own new object. The list stores references, so reusing one instance
        // would make every row show the last values written.
        FuncIntroduction funcIntroduction = new FuncIntroduction();
        funcIntroduction.versionName = "2.8.0.0";
        funcIntroduction.upgradeContent = "修复和优化已知问题";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.versionName = "2.7.0.0";
        funcIntroduction.upgradeContent = "修复和优化已知问题";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.versionName = "2.6.0.0";
        funcIntroduction.upgradeContent = "修复和优化已知问题";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.versionName = "2.5.8.0";
        funcIntroduction.upgradeContent = "修复和优化已知问题";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.versionName = "2.5.7.0";
        funcIntroduction.upgradeContent = "修复和优化已知问题";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.versionName = "2.5.5.0";
        funcIntroduction.upgradeContent = "修复和优化已知问题";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.versionName = "2.5.4.0";
        funcIntroduction.upgradeContent = "优化链接标题带|发送失败,优化绑定员工部门和分组列表显示问题,修复和优化已知问题";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.versionName = "2.5.2.0";
        funcIntroduction.upgradeContent = "修复和优化已知问题";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.versionName = "2.5.1.0";
        funcIntroduction.upgradeContent = "修复和优化已知问题";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.versionName = "2.5.0.2";
        funcIntroduction.upgradeContent = "修复和优化已知问题";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.versionName = "2.5.0.1";
        funcIntroduction.upgradeContent = "修复和优化已知问题";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.versionName = "2.5.0.0";
        // One long string per release; the semicolons are only text and are not split into
        // separate rows, so the row's TextView wraps the whole string.
        funcIntroduction.upgradeContent = "新增联系人页面群聊入口;新增联系人页面公海相关功能;聊天界面新增不通运营机重复好友、公众号和小程序粉丝列表切换聊天;新增联系人页面长按置顶功能;新增媒体信息长按保存为客户资料;客户资料页面新增媒体信息入口;新增群发内容插入称谓;更新密码修改规则;新增聊天界面本地文件选择发送;新增联系人搜索条目长按置顶功能;新增转账拒收功能;修复和优化已知问题;修复和优化已知问题";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.versionName = "2.4.0.1";
        funcIntroduction.upgradeContent = "修复和优化已知问题";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.versionName = "2.4.0.0";
        funcIntroduction.upgradeContent = "新增聊天界面、朋友圈图片和视频转发;新增聊天界面视频保存;新增朋友圈图片、视频保存;新增聊天界面多图发送;修复和优化已知问题";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.versionName = "2.3.0.0";
        funcIntroduction.upgradeContent = "修复和优化已知问题";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.versionName = "2.2.0.3";
        funcIntroduction.upgradeContent = "修复和优化已知问题";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.versionName = "2.2.0.2";
        funcIntroduction.upgradeContent = "聊天内容链接支持复制;聊天内容详情改为双击显示;修复和优化其他问题";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.versionName = "2.2.0.1";
        funcIntroduction.upgradeContent = "修复和优化已知问题";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.versionName = "2.2.0.0";
        funcIntroduction.upgradeContent = "新增待办执行人默认选择自己;修复群聊客户名错乱问题;发送本地图片红米Note3机型适配;修复和优化其他已知问题";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.versionName = "2.1.1.0";
        funcIntroduction.upgradeContent = "修复公众号粉丝数据重复问题;添加好友页面新增备注名填写;客户资料页面新增展示客户来源;搜索消息和联系人新增展示机号;群发消息好友列表新增展示客户微信号;客户资料页面微信电话点击新增无订单权限有显示号码权限调起呼叫;修复和优化其他已知问题";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.versionName = "2.1.0.4";
        funcIntroduction.upgradeContent = "修复和优化已知问题";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.versionName = "2.1.0.3";
        funcIntroduction.upgradeContent = "修复和优化已知问题";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.versionName = "2.1.0.2";
        funcIntroduction.upgradeContent = "修复新绑定好友聊天记录问题;修改群发消息好友选择列表为分页加载;户资料微信电话增加客点击跳转订单系统功能;修复和优化其他已知问题";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.versionName = "2.1.0.1";
        funcIntroduction.upgradeContent = "修复语音录制问题;修复未读消息小红点错落问题;修复和优化其他已知问题";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.versionName = "2.1.0.0";
        funcIntroduction.upgradeContent = "新增语音发送功能;修复群发朋友圈图片丢失的问题;客户资料页面新增显示微信号绑定手机号;修复其他已知问题";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.versionName = "2.0.0.0";
        funcIntroduction.upgradeContent = "消息列表新增公众号、小程序;聊天界面新增公众号、小程序粉丝文本、图片和视频聊天功能;联系人新增公众号和小程序粉丝列表;会话管理新增公众号、小程序会话以及公众号、小程序条件筛选;搜索页面新增公众号、小程序搜索;修复已知问题";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        // From this block on, the two fields are assigned in the opposite order; this has no
        // effect on the result.
        funcIntroduction.upgradeContent = "新增群消息免打扰功能-群资料列表中新增免打扰设置开关;新增消息铃声和震动开关;新增朋友圈点赞不提醒开关;我的页面新增设置页面;修复客户资料不能删除问题;优化待办功能,增加新增待办和完成待办聊天消息推送;图片查看保存按钮新增字体描边";
        funcIntroduction.versionName = "1.9.0.0";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.upgradeContent = "修复客户详情页修改标签按钮不出现的问题,修复一些已知问题";
        funcIntroduction.versionName = "1.8.0.8";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.upgradeContent = "修复客户详情页标签修改标签按钮不出现的问题,修复一些已知问题";
        funcIntroduction.versionName = "1.8.0.7";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.upgradeContent = "优化登录权限判断,修复一些已知问题";
        funcIntroduction.versionName = "1.8.0.6";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.upgradeContent = "修复和优化一些已知问题";
        funcIntroduction.versionName = "1.8.0.5";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.upgradeContent = "紧急修复料聊天界面无数据的问题";
        funcIntroduction.versionName = "1.8.0.4";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.upgradeContent = "修复和优化一些已知问题";
        funcIntroduction.versionName = "1.8.0.3";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.upgradeContent = "修复发送视频资源链接有时不正确的问题,优化和修复一些其他已知问题";
        funcIntroduction.versionName = "1.8.0.2";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.upgradeContent = "修复聊天收藏图片和保存图片不显示的问题，优化视频第一帧显示，优化群发消息顺序选择功能，修复其他已知问题";
        funcIntroduction.versionName = "1.8.0.1";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.upgradeContent = "客户资料页面新增客户资料的展示、编辑、新增代办、新增跟进以及代办、跟进显示功能,我的页面新增我的代办页面,新增代办处理页面,新增群发消息记录页面,新增群发消息页面,新增客户授权到期提醒功能、到期登录限制功能,新增聊天选取本地视频和录制视频发送功能,优化发送视频、群发朋友圈和群发消息视频显示逻辑";
        funcIntroduction.versionName = "1.8.0.0";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.upgradeContent = "重做发送朋友圈页面，新增群发朋友圈功能，新增添加好友功能，新增添加好友，新增添加好友记录列表页面";
        funcIntroduction.versionName = "1.7.9.0";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.upgradeContent = "多个图片地址链接切换,优化图片显示功能";
        // Older versions use three-part names instead of four; they are shown as plain text and
        // never parsed or sorted, so any format works.
        funcIntroduction.versionName = "1.7.8";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.upgradeContent = "修复了app进入后台同时接收到多个通知时,一直弹出聊天界面的问题";
        funcIntroduction.versionName = "1.7.7";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.upgradeContent = "修复了一些已知问题,优化了一些功能";
        funcIntroduction.versionName = "1.7.6";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.upgradeContent = "修复了一些已知问题";
        funcIntroduction.versionName = "1.7.5";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.upgradeContent = "新增了创建和解散群聊功能(需微助手升级至4.9.4以上),新增了发送小程序功能";
        funcIntroduction.versionName = "1.7.4";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.upgradeContent = "新增了群聊功能（需微助手升级至4.8.4及以上）,新增了群发列表,优化了部分界面";
        funcIntroduction.versionName = "1.7.3";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.upgradeContent = "修复了一些已知问题";
        funcIntroduction.versionName = "1.7.2";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.upgradeContent = "优化界面布局,修复了一些已知问题";
        funcIntroduction.versionName = "1.7.1";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.upgradeContent = "支持了自有订单系统,修复了一些已知问题";
        funcIntroduction.versionName = "1.7.0";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.upgradeContent = "新增查看小视频功能";
        funcIntroduction.versionName = "1.6.9";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.upgradeContent = "新增重新添加已删除好友功能(需微助手升级至4.6.4及以上)";
        funcIntroduction.versionName = "1.6.8";
        list.add(funcIntroduction);

        funcIntroduction = new FuncIntroduction();
        funcIntroduction.upgradeContent = "新增同步标签功能（需微助手升级至4.5.9及以上）";
        funcIntroduction.versionName = "1.6.7";
        list.add(funcIntroduction);
    }

    @Override
    public int contentLayoutResId() {
        // The layout returned here must contain lv_func, tv_title and iv_back, because init casts
        // and uses each of them by id.
        return R.layout.activity_func_introduction;
    }


    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener, so any other id falls through and
        // does nothing.
        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;
        }
    }
    /**
     * Plain two-field record for one release. Being an inner class, its private fields are
     * reachable from initData and from the adapter's getView.
     */
    private class FuncIntroduction{
        private String versionName;

        private String upgradeContent;
    }

    /**
     * Builds one row per list entry. getCount reads the list size on each call, so the row count
     * always matches whatever the list holds at layout time.
     */
    private class MBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero while the list is empty, in which case the ListView asks for no rows and
            // getView is never called.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Recycles rows through the holder pattern, so each row's views are inflated and looked up
         * only once.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A fresh row inflates its layout inside the holder and stores the holder as the
            // view's tag. A recycled row gets its holder back from that tag. This relies on the
            // adapter having a single row type, so every convertView passed back was built here
            // and carries a ViewHolder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = viewHolder.view;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The ListView only asks for positions from 0 to getCount() minus 1, so this read
            // stays in range. Data comes straight from the list, not through getItem.
            FuncIntroduction funcIntroduction = list.get(position);

            // Both fields are set on every call, because a recycled row still shows the text of
            // the entry it last displayed.
            viewHolder.versionName.setText(funcIntroduction.versionName );
            viewHolder.upgradeContent.setText(funcIntroduction.upgradeContent);
            return convertView;
        }
        /**
         * Holds one inflated func_item row and its two text views so that recycling skips the
         * findViewById calls.
         */
        private class ViewHolder {
            private final View view;
            private TextView versionName;
            private TextView upgradeContent;
            public ViewHolder() {
                // With a null parent, the layout attributes on func_item's root are dropped and
                // the ListView gives the row default layout params. The activity serves as the
                // inflation context.
                view = View.inflate(FuncActivity.this, R.layout.func_item, null);
                versionName = (TextView)view.findViewById(R.id.tv_version);
                upgradeContent = (TextView)view.findViewById(R.id.tv_upgrade_content);
            }
        }
    }
}

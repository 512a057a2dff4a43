package com.dordevo.wechatc.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.base.BaseBaseActivity;

import java.util.ArrayList;

/**
 * 帮助中心: questions about the app's screens, answered by text kept in the app. Tapping a question
 * shows or hides its answer.
 */
public class HelpActivity extends BaseBaseActivity implements View.OnClickListener {

    private ListView lv_help;
    private final ArrayList<HelpItem> list = new ArrayList<>();
    private MBaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        init();
    }

    private void init() {
        ((TextView) findViewById(R.id.tv_title)).setText("帮助中心");
        findViewById(R.id.iv_back).setOnClickListener(this);
        lv_help = (ListView) findViewById(R.id.lv_help);
        lv_help.setAdapter(adapter = new MBaseAdapter());
        lv_help.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HelpItem item = list.get(position);
                item.expanded = !item.expanded;
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void add(String question, String answer) {
        HelpItem item = new HelpItem();
        item.question = question;
        item.answer = answer;
        list.add(item);
    }

    private void initData() {
        add("如何开始接待客户?", "在\"我的\"页面打开接线开关即可接入新会话。进线权重为0时无法接线,请联系管理员设置进线权重。");
        add("会话列表怎么看?", "\"会话\"页分为\"会话\"和\"未回\"两个列表,点击筛选按钮可按条件筛选,列表会定时自动刷新。点击会话即可进入聊天。");
        add("聊天中可以发送哪些内容?", "可发送文字、表情和语音;点击\"+\"可发送图片、视频、文件、位置,以及知识库中的文本、链接、名片和小程序等。单条文字不能超过2000字。");
        add("如何操作一条聊天消息?", "长按消息可复制、收藏、撤回、保存、转发给其他客户或保存为客户资料;双击文字消息可查看全文;点击图片查看大图,原图未上传时可发起上传原图的任务。");
        add("如何绑定或接管客户?", "在聊天页点击\"+\"中的绑定,选择部门和分组后绑定员工。客户已绑定其他员工时,需要相应权限才能接管。");
        add("如何查看和编辑客户资料?", "在聊天页点击右上角进入客户详情,可查看客户资料、待办、跟进和归属记录,修改标签和备注,新建待办和跟进记录。");
        add("联系人页有哪些功能?", "可按标签筛选好友,查看公众号和小程序粉丝、群聊和公海客户;长按联系人可置顶聊天;新的好友申请在好友申请页中处理。");
        add("如何查看客户的朋友圈?", "在聊天页点击\"+\"中的朋友圈,可查看客户朋友圈并点赞、评论和回复;点击获取更多可让运营机上传最新的朋友圈。");
        add("如何群发朋友圈和群发消息?", "在\"我的\"页面进入群发朋友圈或群好友管理,可查看发送记录并新建群发;群发朋友圈需要开通相应权限。");
        add("如何设置消息提醒?", "在\"我的 > 设置\"中可开关点赞提醒、震动、铃声等提醒方式。");
        add("如何修改密码?", "使用初始密码登录时需要先修改密码;也可随时在\"我的 > 修改密码\"中修改。");
        add("遇到问题怎么办?", "在\"我的 > 关于\"中可检查更新、查看功能介绍,或发送日志给技术支持人员排查问题。");
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.screen_activity_help;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private static class HelpItem {
        private String question;
        private String answer;
        private boolean expanded;
    }

    private class MBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = viewHolder.view;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            HelpItem item = list.get(position);
            viewHolder.tv_question.setText(item.question);
            viewHolder.tv_answer.setText(item.answer);
            viewHolder.tv_answer.setVisibility(item.expanded ? View.VISIBLE : View.GONE);
            return convertView;
        }

        private class ViewHolder {
            private final View view;
            private final TextView tv_question;
            private final TextView tv_answer;

            ViewHolder() {
                view = View.inflate(HelpActivity.this, R.layout.screen_item_help, null);
                tv_question = (TextView) view.findViewById(R.id.tv_question);
                tv_answer = (TextView) view.findViewById(R.id.tv_answer);
            }
        }
    }
}

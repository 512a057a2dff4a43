package com.dordevo.wechatc;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dordevo.wechatc.views.chat.ChatActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.rong.imlib.RongIMClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Payment collection and refund tasks from the chat's "+" grid. */
@RunWith(RobolectricTestRunner.class)
public class ChatPaymentTest {

    private ChatActivity chat;

    @Before
    public void openChatWithZhangSan() {
        AppTestSupport.loginBehindLicence();
        RongIMClient.clearSentMessages();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("name", "张三");
        intent.putExtra("fullId", "f1—op001");
        chat = AppTestSupport.start(ChatActivity.class, intent);
        AppTestSupport.waitFor(() -> chat.friendDetail != null && chat.chatBaseAdapter.getCount() > 0);
        chat.findViewById(R.id.iv_chat_more).performClick();
        AppTestSupport.settle(100);
    }

    /** Taps the "+" grid item with this name (the grid ignores taps less than 1 s apart). */
    private void tapFunction(String name) {
        AppTestSupport.settle(1100);
        GridView grid = chat.findViewById(R.id.gv_chat_function);
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            android.view.View item = adapter.getView(i, null, grid);
            if (name.equals(((TextView) item.findViewById(R.id.tv_function)).getText().toString())) {
                grid.performItemClick(item, i, 0);
                return;
            }
        }
        throw new AssertionError("no " + name + " in the grid");
    }

    private JSONObject onlyTask() throws Exception {
        AppTestSupport.waitFor(() -> RongIMClient.getSentMessages().size() > 0);
        AppTestSupport.settle(300);
        assertEquals(1, RongIMClient.getSentMessages().size());
        RongIMClient.SentMessage sent = RongIMClient.getSentMessages().get(0);
        assertEquals("op001", sent.targetId);
        JSONObject task = new JSONObject(sent.content).getJSONArray("taskList").getJSONObject(0);
        assertEquals("f1—op001", task.getString("friendId"));
        assertEquals("wxid_c1", task.getString("originalWeChatId"));
        return task;
    }

    @Test
    public void gatheringSendsOneTaskAndIsThrottledForFiveSeconds() throws Exception {
        tapFunction("收款");
        JSONObject task = onlyTask();
        assertEquals(18, task.getInt("taskType"));
        assertEquals("wxid_c1", task.getString("taskRemark"));
        assertEquals("发送任务<收款>", chat.chatBaseAdapter.list.get(chat.chatBaseAdapter.getCount() - 1).ad_chatting_content);

        tapFunction("收款");
        assertEquals("操作过于频繁", AppTestSupport.lastToast());
        AppTestSupport.settle(300);
        assertEquals(1, RongIMClient.getSentMessages().size());
    }

    @Test
    public void refundIsSentOnlyAfterConfirmation() throws Exception {
        tapFunction("退款");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.settle(300);
        assertTrue(RongIMClient.getSentMessages().isEmpty());

        // cancelling does not start the 5 s window: the dialog comes back at once
        tapFunction("退款");
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject task = onlyTask();
        assertEquals(66, task.getInt("taskType"));

        tapFunction("退款");
        assertEquals("操作过于频繁", AppTestSupport.lastToast());
    }
}

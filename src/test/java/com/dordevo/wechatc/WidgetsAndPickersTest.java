package com.dordevo.wechatc;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.dordevo.lrecyclerview.recyclerview.LuRecyclerView;
import com.dordevo.wechatc.activity.DetailsActivity;
import com.dordevo.wechatc.activity.LabelActivity;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.views.chat.ChatActivity;
import com.dordevo.wechatc.views.home.HomeActivity;
import com.dordevo.wechatc.views.home.contacts.newmission.NewMissionActivity;
import com.dordevo.wechatc.views.home.mine.mission.MineMissionActivity;
import com.dordevo.wechatc.widget.LoadingLayout;
import com.dordevo.wheelview.view.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import standin.portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shared widgets and pickers, through the screens that use them: a paged list, tags, the time
 * picker and the contacts side bar (with DateUtils' server-time rows and CharacterParser's index).
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsAndPickersTest {

    private PortalServer portal;
    private TimeZone zone;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        AppTestSupport.loginBehindLicence();
        portal = AppTestSupport.portal();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void missionListLoadsTheNextPageAtItsEndUntilAPageIsEmpty() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        MineMissionActivity missions = AppTestSupport.start(MineMissionActivity.class, new Intent());
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(missions).contains("回访张三的订单"));
        View tab = missions.getSupportFragmentManager().getFragments().get(0).getView();   // 我执行的
        LuRecyclerView list = tab.findViewById(R.id.lrv_content);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));   // the first load ends

        dragUp(list);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(missions).contains("给李四寄样品"));
        assertEquals("2", lastPost().jsonField("page"));
        assertEquals("2", lastPost().jsonField("type"));
        View second = list.getLayoutManager().findViewByPosition(1);   // appended after 张三's row
        assertNotNull(find(second, "给李四寄样品"));
        // The server's UTC time 2024-04-30 16:30 shows as local (UTC+8) date and time.
        assertTrue(find(second, "05-01") != null && find(second, "00:30:00") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        dragUp(list);   // page 3 is empty: the end of the list
        AppTestSupport.waitFor(() -> {   // this tab's own footer, the list's last item
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return find(list, "已经全部为你呈现了") != null;
        });
        assertEquals("3", lastPost().jsonField("page"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        int asked = portal.requests("api/ChargeDaffaires/GetListForMy").size();
        dragUp(list);
        AppTestSupport.settle(200);
        assertEquals(asked, portal.requests("api/ChargeDaffaires/GetListForMy").size());
        assertEquals(3, list.getAdapter().getItemCount());   // the two rows and the footer
    }

    @Test
    public void aLinkTappedAgainAfterAPauseOpensAgain() {
        int[] clicks = {0};
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        android.text.SpannableString link = new android.text.SpannableString("http://www.shop.example/");
        link.setSpan(new android.text.style.ClickableSpan() {
            @Override
            public void onClick(View widget) {
                clicks[0]++;
            }
        }, 0, link.length(), 0);
        text.setText(link, TextView.BufferType.SPANNABLE);
        text.setLayoutParams(new ViewGroup.LayoutParams(480, 100));
        text.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        text.layout(0, 0, 480, 100);
        long down = SystemClock.uptimeMillis() + 100000;              // far from any earlier press
        for (int tap = 1; tap <= 2; tap++, down += 600) {              // two taps 600 ms apart
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                MotionEvent event = MotionEvent.obtain(down, down + (action == MotionEvent.ACTION_UP ? 50 : 0), action, 5, 5, 0);
                com.dordevo.wechatc.widget.textiew.LongClickLinkMovementMethod.getInstance()
                        .onTouchEvent(text, (android.text.Spannable) text.getText(), event);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertEquals(tap, clicks[0]);
        }
    }

    @Test
    public void labelsTakenBackInTheirGroupOrTheTopRowAreNotSaved() {
        LabelActivity label = openLabels();
        ViewGroup groups = label.findViewById(R.id.lin_filtrate);
        click(find(groups, "VIP"));
        click(find(groups, "普通"));
        click(find(groups, "展会"));
        TextView vip = find(groups, "VIP");
        assertTrue(((Checkable) vip).isChecked());
        click(vip);                                                   // unchecked in its group
        assertFalse(((Checkable) vip).isChecked());
        View chosen = label.findViewById(R.id.tlv_label);             // the top row of chosen labels
        assertTrue(find(chosen, "VIP") == null && find(chosen, "普通") != null);
        click(find(chosen, "展会"));                                    // taken out of the top row
        assertFalse(((Checkable) find(groups, "展会")).isChecked());
        label.findViewById(R.id.tv_label_save).performClick();
        AppTestSupport.waitFor(label::isFinishing);
        assertEquals("[\"11\"]", portal.requests("api/GetWeiChart/UpdateUserInfo").get(0).param("val"));
    }

    @Test
    public void reminderTimeIsTheDateTurnedOnThePickerWheels() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewMissionActivity.launch(host, "wxid_c1", 1001L);
        Activity mission = AppTestSupport.start(NewMissionActivity.class, shadowOf(host).getNextStartedActivityForResult().intent);
        mission.findViewById(R.id.rl_notification_date).performClick();
        AppTestSupport.settle(100);
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup wheels = picker.findViewById(R.id.widget_picker_wheels);
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        while (!new GregorianCalendar().isLeapYear(year)) year++;

        turn((WheelView) wheels.getChildAt(0), String.valueOf(year));
        turn((WheelView) wheels.getChildAt(1), "2");
        assertEquals(29, ((WheelView) wheels.getChildAt(2)).getItemsCount());   // the days of a leap February
        turn((WheelView) wheels.getChildAt(2), "29");
        turn((WheelView) wheels.getChildAt(3), "08");
        turn((WheelView) wheels.getChildAt(4), "30");
        turn((WheelView) wheels.getChildAt(5), "00");
        picker.findViewById(R.id.widget_picker_submit).performClick();
        assertEquals(year + "-02-29 08:30:00", ((TextView) mission.findViewById(R.id.tv_notification_date)).getText().toString());
    }

    @Test
    @Config(qualifiers = "land")   // a short list, so that a jump shows
    public void sideBarLetterScrollsTheContactsToTheFirstFriendOfThatLetter() {
        HomeActivity home = AppTestSupport.start(HomeActivity.class, new Intent());
        run(600);
        home.findViewById(R.id.rb2).performClick();
        run(600);
        View contacts = home.contactsFrament.getView();
        ListView friends = contacts.findViewById(R.id.lv_main_friend);
        View sideBar = contacts.findViewById(R.id.sb_main_friend);
        TextView letter = contacts.findViewById(R.id.tv_main_friend_choose);
        assertEquals(0, friends.getFirstVisiblePosition());

        // 27 entries A..Z, #: "Z" is the 26th, "L" the 12th.
        touch(sideBar, MotionEvent.ACTION_DOWN, 25);
        assertEquals("Z", letter.getText().toString());
        assertEquals(View.VISIBLE, letter.getVisibility());
        assertTrue(friendRowShown(friends, "张三"));
        touch(sideBar, MotionEvent.ACTION_MOVE, 11);
        assertEquals("李四", ((TextView) friends.getChildAt(0).findViewById(R.id.tv_main_friend_name)).getText().toString());
        assertEquals(0, friends.getChildAt(0).getTop());
        assertEquals("L", ((TextView) friends.getChildAt(0).findViewById(R.id.tv_main_friend_indicator)).getText().toString());
        touch(sideBar, MotionEvent.ACTION_UP, 11);
        assertEquals(View.INVISIBLE, letter.getVisibility());
    }

    // ---- helpers ------------------------------------------------------------------------------

    private PortalServer.RecordedRequest lastPost() {
        List<PortalServer.RecordedRequest> all = portal.requests("api/ChargeDaffaires/GetListForMy");
        return all.get(all.size() - 1);
    }

    /** A finger drawn upwards over the list, as when reading on to its end. */
    private static void dragUp(View list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() * 0.8f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y - 150, 0));
        AppTestSupport.settle(100);
    }

    /** The chat with 张三, its details, then the label screen, as a person opens them. */
    private static LabelActivity openLabels() {
        Application app = RuntimeEnvironment.getApplication();
        ChatActivity chat = AppTestSupport.start(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("fullId", "f1\u2014op001"));
        LoadingLayout loading = chat.findViewById(R.id.loadingLayout);
        AppTestSupport.waitFor(() -> loading.getLoadStatus() == LoadingLayout.LOAD_COMPLETED);
        AppTestSupport.settle(500);
        chat.findViewById(R.id.iv_chat_details).performClick();
        AppTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        DetailsActivity details = (DetailsActivity) AppTestSupport.followStarted();
        AppTestSupport.waitFor(() -> DatasSupport.getInstance().getLabelTypeNameList().size() == 2);
        details.findViewById(R.id.lin_label_title).performClick();
        return (LabelActivity) AppTestSupport.followStarted();
    }

    /** Turns a wheel to the item with that text by tapping the items above or below the middle. */
    private static void turn(WheelView wheel, String item) {
        int target = -1;
        for (int i = 0; i < wheel.getItemsCount(); i++) if (item.equals(wheel.getItem(i))) target = i;
        assertTrue(item, target >= 0);
        float itemHeight = wheel.getHeight() / 5f;
        assertTrue(itemHeight > 0);
        for (int taps = 0; wheel.getCurrentItem() != target; taps++) {
            assertTrue(item, taps < 100);
            int step = Math.max(-2, Math.min(2, target - wheel.getCurrentItem()));
            float y = wheel.getHeight() / 2f + step * itemHeight;
            long t = SystemClock.uptimeMillis();
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, y, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, y, 0));
        }
    }

    /** A touch on the side bar at the middle of its entry. */
    private static void touch(View sideBar, int action, int entry) {
        float y = sideBar.getHeight() * (entry + 0.5f) / 27;
        long t = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, sideBar.getWidth() / 2f, y, 0));
        AppTestSupport.settle(50);
    }

    /** Whether the list shows the whole row of that friend. */
    private static boolean friendRowShown(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView n = row.findViewById(R.id.tv_main_friend_name);
            if (n != null && name.equals(n.getText().toString())) return row.getTop() >= 0 && row.getBottom() <= list.getHeight();
        }
        return false;
    }

    /** Runs the main looper with the clock moving, for the app's delayed posts. */
    private static void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            AppTestSupport.settle(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void click(View v) {
        assertNotNull(v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        AppTestSupport.settle(50);
    }

    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}

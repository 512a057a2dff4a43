/*
 * Shows drop-down list windows anchored under a view, one kind of window per item type, and
 * reports the user's pick back to the caller. Each show method inflates the shared list layout,
 * binds a fresh adapter for its item type, and then builds and shows the window, or closes it if
 * its static field already holds one, so repeated calls toggle. A window lives in a public static
 * field that its dismiss listener clears. The friend-channel and knowledge adapters also read that
 * field to close the window after a pick. Callers hear about selection, showing and dismissal
 * through the OnItemSelectListener subclass they pass in.
 */
package com.dordevo.wechatc.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordevo.lrecyclerview.recyclerview.base.BaseRecyclerAdapter;
import com.dordevo.lrecyclerview.recyclerview.base.BaseViewHolder;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.utils.app.DensityUtils;
import com.dordevo.wechatc.views.common.model.AreaModel;
import com.dordevo.wechatc.views.home.contacts.addfriend.model.AddFriendMachineModel;
import com.dordevo.wechatc.views.home.contacts.newfollowup.model.FollowUpStateModel;
import com.dordevo.wechatc.views.home.contacts.newmission.model.StaffModel;
import com.dordevo.wechatc.views.home.mine.masscircle.model.RecordDetialFilterModel;
import com.dordevo.wechatc.views.knowledge.model.KnowledgeCategoryModel;

import java.util.List;

/**
 * Holds only static members, so there is at most one window of each kind at a time across every
 * screen that calls it.
 */
public class PopupWindowUtils {

    /**
     * One window per list kind, held until it is dismissed. A click handler dismisses whichever
     * window the field holds at that moment.
     */
    public static PopupWindow friendChannelsPopup;
    public static PopupWindow knowledgeTypePopup;
    public static PopupWindow addFriendPopupWindow;
    public static PopupWindow addFriendTypePopupWindow;
    public static PopupWindow circleRecordDetialPopuWindow;
    public static PopupWindow executePersonPopup;
    public static PopupWindow followUpStatePopup;
    public static PopupWindow areasPopup;

    /**
     * Toggles the friend-channel list below parentView. The first call shows it and fires
     * onPopupShow, and a call while it is shown closes it. The listener must not be null, because
     * it is called on show and on dismiss without a check; the adapter also reports picks to it.
     */
    public static void showFriendChannelList(final Context context, View parentView,
                                             List<FriendBean> data, final OnItemSelectListener<FriendBean> listener) {
        // Inflated with no parent, so the root's layout params are not applied against a
        // container; the window's own width and height set its size.
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_layout_list, null);
        RecyclerView rvContent = (RecyclerView) contentView.findViewById(R.id.rv_content);
        rvContent.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // A new adapter on every call means the list always shows the data passed now, even when a
        // cached window is reused.
        FriendChannelAdapter adapter = new FriendChannelAdapter(context, data, listener);
        rvContent.setAdapter(adapter);
        // The window is built when none is cached and held in a static field until it is
        // dismissed. Width, height, background and outside-touch come from the call that builds
        // it. A call made while it is showing swaps in freshly inflated content but keeps that width.
        if (friendChannelsPopup == null) {
            friendChannelsPopup = new PopupWindow(context);
            friendChannelsPopup.setContentView(contentView);
            // The window copies the anchor's current width; an anchor that has not been laid out
            // yet reports 0.
            friendChannelsPopup.setWidth(parentView.getWidth());
            friendChannelsPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            friendChannelsPopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.colorWhite)));
            // Together with the background drawable, this lets a touch outside the window dismiss
            // it, which runs the dismiss listener set below.
            friendChannelsPopup.setOutsideTouchable(true);
        } else {
            friendChannelsPopup.setContentView(contentView);
        }
        // Replaced on every call, so only the most recent caller's listener hears the dismissal.
        // Clearing the field makes the next call build a new window with the anchor's width at
        // that time, instead of reusing a closed one.
        friendChannelsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                friendChannelsPopup = null;
                listener.onPopupDismiss();
            }
        });
        // Dismissal clears the field, so a window found here is normally the one on screen, and
        // this call closes it. For example, tapping the anchor twice shows the list and then
        // closes it.
        if (friendChannelsPopup.isShowing()) {
            friendChannelsPopup.dismiss();
            listener.onPopupDismiss();
        } else {
            // showAsDropDown puts the window's top-left corner at the anchor's bottom-left corner;
            // the platform shifts it if it would go off screen.
            friendChannelsPopup.showAsDropDown(parentView);
            listener.onPopupShow();
        }
    }

    /**
     * Same toggle flow as the friend-channel list, for knowledge categories. KnowledgeTypeAdapter
     * closes the window through knowledgeTypePopup once a category is picked.
     */
    public static void showKnowledgeTypeList(final Context context, View parentView,
                                             List<KnowledgeCategoryModel> data, final OnItemSelectListener<KnowledgeCategoryModel> listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_layout_list, null);
        RecyclerView rvContent = (RecyclerView) contentView.findViewById(R.id.rv_content);
        rvContent.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        KnowledgeTypeAdapter adapter = new KnowledgeTypeAdapter(context, data, listener);
        rvContent.setAdapter(adapter);
        if (knowledgeTypePopup == null) {
            knowledgeTypePopup = new PopupWindow(context);
            knowledgeTypePopup.setContentView(contentView);
            knowledgeTypePopup.setWidth(parentView.getWidth());
            knowledgeTypePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            knowledgeTypePopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.colorWhite)));
            knowledgeTypePopup.setOutsideTouchable(true);
        } else {
            knowledgeTypePopup.setContentView(contentView);
        }
        knowledgeTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The field is cleared before the caller is notified, so a listener that calls
                // this method again from onPopupDismiss gets a newly built window.
                knowledgeTypePopup = null;
                listener.onPopupDismiss();
            }
        });
        if (knowledgeTypePopup.isShowing()) {
            knowledgeTypePopup.dismiss();
            listener.onPopupDismiss();
        } else {
            knowledgeTypePopup.showAsDropDown(parentView);
            listener.onPopupShow();
        }
    }

    /**
     * Same toggle flow, for add-friend machines. Its adapter only reports the pick, so the window
     * stays open until an outside touch, another call to this method, or code that dismisses
     * addFriendPopupWindow.
     */
    public static void showAddFriendMachineList(final Context context, View parentView,
                                             List<AddFriendMachineModel> data, final OnItemSelectListener<AddFriendMachineModel> listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_layout_list, null);
        RecyclerView rvContent = (RecyclerView) contentView.findViewById(R.id.rv_content);
        rvContent.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        AddFrendMachineAdapter adapter = new AddFrendMachineAdapter(context, data, listener);
        rvContent.setAdapter(adapter);
        if (addFriendPopupWindow == null) {
            addFriendPopupWindow = new PopupWindow(context);
            addFriendPopupWindow.setContentView(contentView);
            addFriendPopupWindow.setWidth(parentView.getWidth());
            addFriendPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            addFriendPopupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.colorWhite)));
            addFriendPopupWindow.setOutsideTouchable(true);
        } else {
            addFriendPopupWindow.setContentView(contentView);
        }
        addFriendPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                addFriendPopupWindow = null;
                listener.onPopupDismiss();
            }
        });
        if (addFriendPopupWindow.isShowing()) {
            addFriendPopupWindow.dismiss();
            listener.onPopupDismiss();
        } else {
            addFriendPopupWindow.showAsDropDown(parentView);
            listener.onPopupShow();
        }
    }


    /**
     * Same toggle flow, with plain strings as items. Each string is shown as it is, and a pick
     * leaves the window open, as in the machine list.
     */
    public static void showAddFriendTypeList(final Context context, View parentView,
                                                List<String> data, final OnItemSelectListener<String> listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_layout_list, null);
        RecyclerView rvContent = (RecyclerView) contentView.findViewById(R.id.rv_content);
        rvContent.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        AddFriendTypeAdapter adapter = new AddFriendTypeAdapter(context, data, listener);
        rvContent.setAdapter(adapter);
        if (addFriendTypePopupWindow == null) {
            addFriendTypePopupWindow = new PopupWindow(context);
            addFriendTypePopupWindow.setContentView(contentView);
            addFriendTypePopupWindow.setWidth(parentView.getWidth());
            addFriendTypePopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            addFriendTypePopupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.colorWhite)));
            addFriendTypePopupWindow.setOutsideTouchable(true);
        } else {
            addFriendTypePopupWindow.setContentView(contentView);
        }
        addFriendTypePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                addFriendTypePopupWindow = null;
                listener.onPopupDismiss();
            }
        });
        if (addFriendTypePopupWindow.isShowing()) {
            addFriendTypePopupWindow.dismiss();
            listener.onPopupDismiss();
        } else {
            addFriendTypePopupWindow.showAsDropDown(parentView);
            listener.onPopupShow();
        }
    }

    /**
     * Same toggle flow, for the record-detail filter. The parameters are not declared final, but
     * the listener is never reassigned, so the anonymous dismiss listener can still capture it.
     */
    public static void showCircleRecordDetailFilter(Context context,View parentView,
                                                    List<RecordDetialFilterModel> data,
                                                     OnItemSelectListener<RecordDetialFilterModel> listener){
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_layout_list, null);
        RecyclerView rvContent = (RecyclerView) contentView.findViewById(R.id.rv_content);
        rvContent.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        CircleRecordDetialFilterAdapter adapter = new CircleRecordDetialFilterAdapter(context, data, listener);
        rvContent.setAdapter(adapter);
        if (circleRecordDetialPopuWindow == null) {
            circleRecordDetialPopuWindow = new PopupWindow(context);
            circleRecordDetialPopuWindow.setContentView(contentView);
            circleRecordDetialPopuWindow.setWidth(parentView.getWidth());
            circleRecordDetialPopuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            circleRecordDetialPopuWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.colorWhite)));
            circleRecordDetialPopuWindow.setOutsideTouchable(true);
        } else {
            circleRecordDetialPopuWindow.setContentView(contentView);
        }
        circleRecordDetialPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                circleRecordDetialPopuWindow = null;
                listener.onPopupDismiss();
            }
        });
        if (circleRecordDetialPopuWindow.isShowing()) {
            circleRecordDetialPopuWindow.dismiss();
            listener.onPopupDismiss();
        } else {
            circleRecordDetialPopuWindow.showAsDropDown(parentView);
            listener.onPopupShow();
        }
    }

    /**
     * Same toggle flow, for staff members shown by name. A pick is reported but does not close the
     * window.
     */
    public static void showExecutePersonPopup(Context context,View parentView,
                                                    List<StaffModel> data,
                                                    OnItemSelectListener<StaffModel> listener){
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_layout_list, null);
        RecyclerView rvContent = (RecyclerView) contentView.findViewById(R.id.rv_content);
        rvContent.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        ExecutePersonAdapter adapter = new ExecutePersonAdapter(context, data, listener);
        rvContent.setAdapter(adapter);
        if (executePersonPopup == null) {
            executePersonPopup = new PopupWindow(context);
            executePersonPopup.setContentView(contentView);
            executePersonPopup.setWidth(parentView.getWidth());
            executePersonPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            executePersonPopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.colorWhite)));
            executePersonPopup.setOutsideTouchable(true);
        } else {
            executePersonPopup.setContentView(contentView);
        }
        executePersonPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                executePersonPopup = null;
                listener.onPopupDismiss();
            }
        });
        if (executePersonPopup.isShowing()) {
            executePersonPopup.dismiss();
            listener.onPopupDismiss();
        } else {
            executePersonPopup.showAsDropDown(parentView);
            listener.onPopupShow();
        }
    }

    /**
     * Same toggle flow, for follow-up states shown by name. A pick is reported but does not close
     * the window.
     */
    public static void showFollowUpStatePopup(Context context,View parentView,
                                                    List<FollowUpStateModel> data,
                                                    OnItemSelectListener<FollowUpStateModel> listener){
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_layout_list, null);
        RecyclerView rvContent = (RecyclerView) contentView.findViewById(R.id.rv_content);
        rvContent.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        FollowUpStateAdapter adapter = new FollowUpStateAdapter(context, data, listener);
        rvContent.setAdapter(adapter);
        if (followUpStatePopup == null) {
            followUpStatePopup = new PopupWindow(context);
            followUpStatePopup.setContentView(contentView);
            followUpStatePopup.setWidth(parentView.getWidth());
            followUpStatePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            followUpStatePopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.colorWhite)));
            followUpStatePopup.setOutsideTouchable(true);
        } else {
            followUpStatePopup.setContentView(contentView);
        }
        followUpStatePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                followUpStatePopup = null;
                listener.onPopupDismiss();
            }
        });
        if (followUpStatePopup.isShowing()) {
            followUpStatePopup.dismiss();
            listener.onPopupDismiss();
        } else {
            followUpStatePopup.showAsDropDown(parentView);
            listener.onPopupShow();
        }
    }

    /**
     * Same toggle flow, for areas. Unlike the other lists, the window has a fixed height, so a
     * long list scrolls inside the RecyclerView instead of growing the window.
     */
    public static void showAreasPopup(Context context,View parentView,
                                              List<AreaModel> data,
                                              OnItemSelectListener<AreaModel> listener){
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_layout_list, null);
        RecyclerView rvContent = (RecyclerView) contentView.findViewById(R.id.rv_content);
        rvContent.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        AreasAdapter adapter = new AreasAdapter(context, data, listener);
        rvContent.setAdapter(adapter);
        if (areasPopup == null) {
            areasPopup = new PopupWindow(context);
            areasPopup.setContentView(contentView);
            areasPopup.setWidth(parentView.getWidth());
            // The height is set when the window is built, so the fixed size holds while it is cached.
            areasPopup.setHeight(DensityUtils.dp2px(context,200));
            areasPopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.colorWhite)));
            areasPopup.setOutsideTouchable(true);
        } else {
            areasPopup.setContentView(contentView);
        }
        areasPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Cleared here, so the fixed height is set again whenever the next call has to
                // build a new window.
                areasPopup = null;
                listener.onPopupDismiss();
            }
        });
        if (areasPopup.isShowing()) {
            areasPopup.dismiss();
            listener.onPopupDismiss();
        } else {
            areasPopup.showAsDropDown(parentView);
            listener.onPopupShow();
        }
    }

    /**
     * Abstract only so that callers must subclass it; all three callbacks do nothing by default,
     * so callers override just the ones they need. onPopupShow comes right after the window is
     * shown. onPopupDismiss comes from the dismiss listener and also directly from the show
     * methods when they close an open window.
     */
    public abstract static class OnItemSelectListener<T> {
        public void onItemSelect(T t) {
        }

        public void onPopupShow() {
        }

        public void onPopupDismiss() {
        }
    }

    /**
     * Binds friends into rows whose label is the remark, or else the username, followed by the
     * WeChat nickname when one is set.
     */
    static class FriendChannelAdapter extends BaseRecyclerAdapter<FriendBean> {


        private OnItemSelectListener<FriendBean> listner;

        public FriendChannelAdapter(Context context, List<FriendBean> data,OnItemSelectListener<FriendBean> listner) {
            super(context, data);
            this.listner = listner;
        }


        @Override
        protected void bindData(BaseViewHolder holder, int position, FriendBean data) {
            View contentLayout = holder.getView(R.id.content_layout);
            TextView tvFriendName = (TextView) holder.getView(R.id.tv_friend_name);
            String friendName = data.username;
            // An empty remark keeps the username. For example, username "u", remark "R" and
            // nickname "N" give "R (N)", while username "u" with both others empty gives "u".
            if (!TextUtils.isEmpty(data.ad_relation_remark)){
                friendName = data.ad_relation_remark;
            }
            if (!TextUtils.isEmpty(data.ad_wechat_nick)) {
                // The format puts a space before the parenthesis. The machine list concatenates
                // without one.
                friendName += String.format(" (%s)", data.ad_wechat_nick);
            }
            tvFriendName.setText(friendName);
            // One handler per bind holds the item for that row. Rebinding a recycled view replaces
            // both listeners, so a click always reports the row's current item.
            MOnClickListener mOnClickListener = new MOnClickListener(listner, data);
            contentLayout.setOnClickListener(mOnClickListener);
            tvFriendName.setOnClickListener(mOnClickListener);
        }

        @Override
        protected int getLayoutId(int viewType) {
            return R.layout.item_layout_popup_window_friend_channel;
        }


        /**
         * Carries the listener and the bound friend so one instance can serve both clickable views
         * of a row.
         */
        public class MOnClickListener implements View.OnClickListener {
            private OnItemSelectListener<FriendBean> listner;
            private FriendBean data;

            public MOnClickListener(OnItemSelectListener<FriendBean> listner, FriendBean data) {
                this.listner = listner;
                this.data = data;
            }

            @Override
            public void onClick(View v) {
                if (listner != null) {
                    listner.onItemSelect(data);
                    friendChannelsPopup.dismiss();
                }
            }
        }
    }

    /**
     * Binds knowledge categories by name. Only the name text is clickable, not the whole row, and
     * a pick closes the window through knowledgeTypePopup.
     */
    static class KnowledgeTypeAdapter extends BaseRecyclerAdapter<KnowledgeCategoryModel> {


        private OnItemSelectListener<KnowledgeCategoryModel> listner;

        public KnowledgeTypeAdapter(Context context, List<KnowledgeCategoryModel> data,OnItemSelectListener<KnowledgeCategoryModel> listner) {
            super(context, data);
            this.listner = listner;
        }


        @Override
        protected void bindData(BaseViewHolder holder, int position, final KnowledgeCategoryModel data) {
            TextView tvName = (TextView) holder.getView(R.id.tv_name);
            tvName.setText(data.name);
            tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listner != null) {
                        listner.onItemSelect(data);
                        knowledgeTypePopup.dismiss();
                    }
                }
            });
        }

        @Override
        protected int getLayoutId(int viewType) {
            return R.layout.item_layout_popup_window_knowledge_type;
        }
    }

    /**
     * Binds machines as the device number followed by the day's added-friend count in parentheses.
     * The whole row is clickable.
     */
    static class AddFrendMachineAdapter extends BaseRecyclerAdapter<AddFriendMachineModel> {


        private OnItemSelectListener<AddFriendMachineModel> listner;

        public AddFrendMachineAdapter(Context context, List<AddFriendMachineModel> data,OnItemSelectListener<AddFriendMachineModel> listner) {
            super(context, data);
            this.listner = listner;
        }


        @Override
        protected void bindData(BaseViewHolder holder, int position, final AddFriendMachineModel data) {
            TextView tvMachine = (TextView) holder.getView(R.id.tv_machine);
            // Plain concatenation with no space, e.g. device number 7 with a count of 3 shows
            // "7(3)".
            tvMachine.setText(data.deviceNumber + "(" + data.thisDayAddFriendNumber + ")");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listner != null) {
                        listner.onItemSelect(data);
                    }
                }
            });
        }

        @Override
        protected int getLayoutId(int viewType) {
            // This row layout, with its tv_machine text view, is shared by every adapter from here
            // on, so all of them render the same way.
            return R.layout.item_layout_popup_window_add_friend;
        }
    }

    /**
     * Binds plain strings as row labels. A click on the whole row reports the string.
     */
    static class AddFriendTypeAdapter extends BaseRecyclerAdapter<String> {


        private OnItemSelectListener<String> listner;

        public AddFriendTypeAdapter(Context context, List<String> data,OnItemSelectListener<String> listner) {
            super(context, data);
            this.listner = listner;
        }


        @Override
        protected void bindData(BaseViewHolder holder, int position, final String data) {
            TextView tvMachine = (TextView) holder.getView(R.id.tv_machine);
            tvMachine.setText(data);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listner != null) {
                        listner.onItemSelect(data);
                    }
                }
            });
        }

        @Override
        protected int getLayoutId(int viewType) {
            return R.layout.item_layout_popup_window_add_friend;
        }
    }

    /**
     * Binds record-detail filters by their hint text. A click on the whole row reports the filter
     * and leaves the window open.
     */
    static class CircleRecordDetialFilterAdapter extends BaseRecyclerAdapter<RecordDetialFilterModel> {


        private OnItemSelectListener<RecordDetialFilterModel> listner;

        public CircleRecordDetialFilterAdapter(Context context, List<RecordDetialFilterModel> data,OnItemSelectListener<RecordDetialFilterModel> listner) {
            super(context, data);
            this.listner = listner;
        }


        @Override
        protected void bindData(BaseViewHolder holder, int position, final RecordDetialFilterModel data) {
            TextView tvMachine = (TextView) holder.getView(R.id.tv_machine);
            tvMachine.setText(data.hint);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listner != null) {
                        listner.onItemSelect(data);
                    }
                }
            });
        }

        @Override
        protected int getLayoutId(int viewType) {
            return R.layout.item_layout_popup_window_add_friend;
        }
    }

    /**
     * Binds staff members by name, reusing the machine row layout. A click on the whole row
     * reports the staff member.
     */
    static class ExecutePersonAdapter extends BaseRecyclerAdapter<StaffModel> {


        private OnItemSelectListener<StaffModel> listner;

        public ExecutePersonAdapter(Context context, List<StaffModel> data,OnItemSelectListener<StaffModel> listner) {
            super(context, data);
            this.listner = listner;
        }


        @Override
        protected void bindData(BaseViewHolder holder, int position, final StaffModel data) {
            TextView tvMachine = (TextView) holder.getView(R.id.tv_machine);
            tvMachine.setText(data.name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listner != null) {
                        listner.onItemSelect(data);
                    }
                }
            });
        }

        @Override
        protected int getLayoutId(int viewType) {
            return R.layout.item_layout_popup_window_add_friend;
        }
    }

    /**
     * Binds follow-up states by name, reusing the machine row layout. A click on the whole row
     * reports the state.
     */
    static class FollowUpStateAdapter extends BaseRecyclerAdapter<FollowUpStateModel> {


        private OnItemSelectListener<FollowUpStateModel> listner;

        public FollowUpStateAdapter(Context context, List<FollowUpStateModel> data,OnItemSelectListener<FollowUpStateModel> listner) {
            super(context, data);
            this.listner = listner;
        }


        @Override
        protected void bindData(BaseViewHolder holder, int position, final FollowUpStateModel data) {
            TextView tvMachine = (TextView) holder.getView(R.id.tv_machine);
            tvMachine.setText(data.name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listner != null) {
                        listner.onItemSelect(data);
                    }
                }
            });
        }

        @Override
        protected int getLayoutId(int viewType) {
            return R.layout.item_layout_popup_window_add_friend;
        }
    }

    /**
     * Binds areas by name into the fixed-height areas window. A click on the whole row reports the
     * area and leaves the window open.
     */
    static class AreasAdapter extends BaseRecyclerAdapter<AreaModel> {


        private OnItemSelectListener<AreaModel> listener;

        public AreasAdapter(Context context, List<AreaModel> data,OnItemSelectListener<AreaModel> listener) {
            super(context, data);
            this.listener = listener;
        }


        @Override
        protected void bindData(BaseViewHolder holder, int position, final AreaModel data) {
            TextView tvMachine = (TextView) holder.getView(R.id.tv_machine);
            tvMachine.setText(data.name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener makes the row ignore clicks, but showAreasPopup itself still
                    // needs a listener for its show and dismiss calls.
                    if (listener != null) {
                        listener.onItemSelect(data);
                    }
                }
            });
        }

        @Override
        protected int getLayoutId(int viewType) {
            return R.layout.item_layout_popup_window_add_friend;
        }
    }
}

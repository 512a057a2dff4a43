/*
 * Joins UIHandler and DataHandler by creating both, sending UI requests on to data loads and
 * deletes, and turning DataHandler's listener callbacks into UI updates. No data loads until
 * bindServiceCompleted supplies the two display flags. onDestroy detaches the listener and cancels
 * the most recent request.
 */
package com.dordevo.wechatc.activity.qmsgBranch;

import com.dordevo.wechatc.bean.MassRecordBean;
import com.dordevo.wechatc.common.base.BaseBaseActivity;

import java.util.ArrayList;

public class Presenter {
    private final UIHandler uiHandler;
    private final DataHandler dataHandler = new DataHandler();

    public Presenter(BaseBaseActivity activity) {
        // UIHandler looks up its views as it is built, so the activity's layout must already be
        // set.
        uiHandler = new UIHandler(activity, this);
        init();
    }

    private void init() {
        dataHandler.setOnLoadStateListener(new MOnLoadStateListener());
    }

    public void onDestroy() {
        if (dataHandler != null) {
            dataHandler.setOnLoadStateListener(null);
            // Only the latest stored Call can be cancelled, because DataHandler keeps just one.
            if (dataHandler.getCall() != null && !dataHandler.getCall().isCanceled()) {
                dataHandler.getCall().cancel();
            }
        }
    }

    public void bindServiceCompleted(boolean chatRecordPhonePer, boolean displayNamePhonePer) {
        // The flags are set before the reload so that the first rows drawn already use them.
        uiHandler.setChatRecordPhonePer(chatRecordPhonePer);
        uiHandler.setDisplayNamePhonePer(displayNamePhonePer);
        reloadData();
        uiHandler.reloadDataStart();
    }

    protected void reloadData() {
        dataHandler.loadData(LoadType.RELOAD);
    }

    protected void loadNextPage() {
        dataHandler.loadData(LoadType.LOAD_MORE);
    }

    public void deleteSomeone(int position) {
        dataHandler.deleteSomeone(position);
    }

    public void deleteAll() {
        dataHandler.deleteAll();
    }

    public ArrayList<MassRecordBean> getBeans() {
        return dataHandler.getBeans();
    }

    public class MOnLoadStateListener implements DataHandler.OnLoadStateListener {

        @Override
        public void loadDataSuccessful(LoadType type, int size) {
            if (type == LoadType.RELOAD) {
                // Every successful reload builds a new adapter and binds the list view again,
                // before the refresh spinner and empty view are updated.
                uiHandler.initListView();
                uiHandler.reloadDataCompleted();
            } else {
                // true marks a successful load-more, and size is the number of rows this page
                // added.
                uiHandler.loadMoreDataCompleted(true, size);
            }
        }

        @Override
        public void loadDataFailure(LoadType type) {
            if (type == LoadType.RELOAD) {
                uiHandler.reloadDataFailure();
            } else {
                uiHandler.loadMoreDataFailure();
            }
        }

        @Override
        public void deleteItemSuccessful() {
            uiHandler.deleteItemSuccessful();
        }

        @Override
        public void deleteItemFailure(String message) {
            uiHandler.deleteItemFailure(message);
        }
    }

}

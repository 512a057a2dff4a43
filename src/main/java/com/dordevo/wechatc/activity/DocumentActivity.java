/*
 * Lets the user pick up to five knowledge-library documents from category tabs and hands them back
 * to the caller as a parcelable list. On creation it fetches the category list over the network,
 * stores the names next to an empty pager array, and posts to the handler, which builds the
 * indicator tabs. Pagers are created the first time a tab's view is requested, and they load data
 * each time their tab is selected. The public add, remove and contains methods keep
 * checkedBeanList and the send button's count in step. The confirm dialog returns the whole
 * selection with RESULT_OK, while a result code of 1 from a child activity returns only the
 * current pager's last clicked item, also with code 1.
 */
package com.dordevo.wechatc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.KnowledgeClassListBean;
import com.dordevo.wechatc.bean.KnowledgeLibBean;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.pager.DocumentPager;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.widget.MIndicatorLayout;

import java.util.ArrayList;

import okhttp3.Call;

public class DocumentActivity extends BaseBaseActivity implements View.OnClickListener{

    private MIndicatorLayout mIndicatorLayout;
    private TextView bt_document_send;
    /**
     * Category beans in server order; index i here, in className and in documentPagers all refer
     * to the same tab.
     */
    private ArrayList<KnowledgeClassListBean.KnowledgeClassBean> classList;
    private String[] className;
    /**
     * One slot per tab, null until getPageView first builds that tab's pager.
     */
    private DocumentPager[] documentPagers;
    /**
     * Shared selection in the order it was made, which is the order shown in the dialog and
     * returned; addCheckedBean caps it at five.
     */
    private ArrayList<KnowledgeLibBean> checkedBeanList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        mIndicatorLayout = (MIndicatorLayout) findViewById(R.id.indicator_document);
        bt_document_send = (TextView) findViewById(R.id.bt_document_send);
        bt_document_send.setOnClickListener(this);
        findViewById(R.id.iv_document_back).setOnClickListener(this);
        loadClass();
    }

    //加载 类别
    private void loadClass() {
        // An unparsable or empty reply shows 加载失败 and returns early, leaving the tabs unbuilt
        // and classList null.
        NetWorkRequestUtils.getKnowledgeChannel(5, new NetWorkRequestUtils.RequestCallBack() {
            @Override
            public void setData(String result) {
                KnowledgeClassListBean knowledgeClassListBean = null;
                try {
                    knowledgeClassListBean = GsonUtils.gson.fromJson(result, KnowledgeClassListBean.class);
                } catch (Exception e) {
                }
                if (knowledgeClassListBean == null) {
                    handler.sendEmptyMessage(1);
                    return;
                }
                classList = knowledgeClassListBean.getValues();
                // Both arrays are sized from classList, so every tab position has a name and a
                // pager slot.
                className = new String[classList.size()];
                documentPagers = new DocumentPager[className.length];
                for (int i = 0; i < className.length; i++) {
                    className[i] = classList.get(i).getAd_knowledge_name();
                }
                // Tab building is posted to handler, which is created on the main thread along
                // with the activity, so initConfig runs there whatever thread delivers setData.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void failure(int i) {

            }

            @Override
            public void setCall(Call call) {

            }
        });
    }

    /**
     * what 0 builds the tabs from className; what 1 shows the load-failure toast.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==0){
                mIndicatorLayout.initConfig(className,new MOnPageChangeListener());
            }else if(msg.what==1){
                ToastUtils.showShort(mContext,"加载失败");
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch ( view.getId() ){
            case R.id.bt_document_send:
                sendImgDialog();
                break;
            case R.id.iv_document_back:
                // Backing out returns RESULT_CANCELED with no data, so the caller gets no list.
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 from a child activity triggers the single-item send; other codes are
        // ignored.
        if(resultCode==1){
            //直接发送当前页最后点击的条目
            sendMsg();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //直接发送当前页最后点击的条目
    public void sendMsg(){
        // Uses the pager of the currently shown tab, and returns a one-item list under result code
        // 1 rather than RESULT_OK (-1) as the dialog path does.
        DocumentPager documentPager=documentPagers[mIndicatorLayout.getCurrentItem()];
        ArrayList<KnowledgeLibBean> intentBeanList=new ArrayList<>();
        intentBeanList.add(documentPager.getLastClickBean());
        Intent intent=new Intent();
        intent.putParcelableArrayListExtra("checkedBeanList",intentBeanList);
        setResult(1,intent);
        finish();
    }

    /**
     * 若超过5个返回false
     * */
    public boolean addCheckedBean(KnowledgeLibBean knowledgeLibBean){
        // Checked before adding, so the list never exceeds five: with five held, a sixth returns
        // false and the button stays at 发送(5/5). Duplicates are not rejected here;
        // checkedBeanContains is the separate check.
        if(checkedBeanList.size()>=5){
            return false;
        }
        checkedBeanList.add(knowledgeLibBean);
        refreshCheckedCount();
        return true;
    }

    /**
     * 移除数据
     * */
    public void removeCheckedBean(KnowledgeLibBean knowledgeLibBean){
        // Removes the first element that equals the argument, so this and contains both rely on
        // KnowledgeLibBean's equals.
        checkedBeanList.remove(knowledgeLibBean);
        refreshCheckedCount();
    }

    /**
     * 此数据是否之前已经点过
     * */
    public boolean checkedBeanContains(KnowledgeLibBean knowledgeLibBean){
        return checkedBeanList.contains(knowledgeLibBean);
    }

    public void sendImgDialog(){
        // An empty selection shows a toast and no dialog.
        if(checkedBeanList.size()<=0){
            ToastUtils.showShort(mContext,"未选中文件");
            return;
        }
        StringBuilder stringBuilder=new StringBuilder();
        // Numbers each title from 1, e.g. titles A and B give "1.<A>\n2.<B>\n".
        for(int i=0;i<checkedBeanList.size();i++){
            stringBuilder.append(i+1).append(".")
                    .append("<").append(checkedBeanList.get(i).ad_knowledge_title).append(">\n");
        }
        new AlertDialog.Builder(this)
                .setTitle("发送文件")
                .setMessage(stringBuilder.toString())
                .setNegativeButton("取消",null)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent=new Intent();
                        intent.putParcelableArrayListExtra("checkedBeanList",checkedBeanList);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                })
                .create().show();
    }

    public void refreshCheckedCount(){
        int checkedCount=checkedBeanList.size();
        // For example, three selected shows 发送(3/5); zero shows plain 发送.
        if(checkedCount>0){
            bt_document_send.setText("发送("+checkedCount+"/5)");
        }else {
            bt_document_send.setText("发送");
        }
    }

    private class MOnPageChangeListener implements MIndicatorLayout.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Only pagers already built by getPageView load; a slot still null is skipped. Each
            // selection reloads using the category id at the same position.
            DocumentPager documentPager=documentPagers[position];
            if(documentPager!=null){
                documentPager.loadData(classList.get(position).getAd_categories_id());
            }
            Utils.LogE("testSelected");
        }

        @Override
        public View getPageView(int position) {
            Utils.LogE("testPage", position);
            // Each pager is built once and cached, so later requests return the same view and keep
            // its state.
            DocumentPager documentPager=documentPagers[position];
            if(documentPager==null){
                documentPager=new DocumentPager(DocumentActivity.this);
                documentPagers[position]=documentPager;
            }
            return documentPager.getView();
        }
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_document;
    }
}

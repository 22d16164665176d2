/*
 * Shows a list of data entries for the logged-in user and opens the chosen entry's page in a web
 * view. onCreate builds the list and its adapter, then checks login: a logged-out user is sent to
 * the login screen and this screen closes, otherwise one request fetches the entries with the
 * user's token. Tapping an entry sends a second request keyed by that entry's id and, on code
 * "200", opens the returned URL. Both request subscribers are kept in fields so onDestroy can
 * cancel whichever is still running.
 */
package cn.garlania.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garlania.android.R;
import cn.garlania.android.adapter.DataCenterInfoAdapter;
import cn.garlania.android.bean.BaseRespBean;
import cn.garlania.android.bean.DataBean;
import cn.garlania.android.bean.DataImgReqBean;
import cn.garlania.android.bean.DataImgRespBean;
import cn.garlania.android.bean.Tocken;
import cn.garlania.android.http.HttpMethod;
import cn.garlania.android.utils.T;
import cn.garlania.android.utils.Tools;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class DataCenterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The adapter wraps mDataList itself, so the list must be changed in place and followed by
     * notifyDataSetChanged rather than replaced with a new list.
     */
    private DataCenterInfoAdapter mAdapter;

    private List<DataBean> mDataList;

    /**
     * Subscriber for the entry-list request, held so onDestroy can cancel it.
     */
    Subscriber<BaseRespBean<List<DataBean>>> mLoadDaraSubscriber;

    /**
     * Subscriber for the most recent entry tap; each tap replaces it.
     */
    Subscriber<BaseRespBean<DataImgRespBean>> mDataImgSubscriber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_center);

        // Must run before checkUserLogin, because loadData's callback fills mDataList and
        // mAdapter, which exist only once initView has created them.
        initView();

        checkUserLogin();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops either callback from toasting or starting WebViewActivity after this
        // screen is gone.
        if (mDataImgSubscriber != null && !mDataImgSubscriber.isUnsubscribed()) {
            mDataImgSubscriber.unsubscribe();
        }
        if (mLoadDaraSubscriber != null && !mLoadDaraSubscriber.isUnsubscribed()) {
            mLoadDaraSubscriber.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back_btn:
                finish();
                break;
        }
    }

    private void initView() {
        ListView lvData = (ListView) findViewById(R.id.lv_data);
        TextView tvBackBtn = (TextView) findViewById(R.id.tv_back_btn);

        mDataList = new ArrayList<>();
        mAdapter = new DataCenterInfoAdapter(this, mDataList);
        lvData.setAdapter(mAdapter);
        lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击获取数据连接
                DataBean data = mDataList.get(position);
                // 只等最后一次点击的结果；onDestroy 再取消它
                if (mDataImgSubscriber != null && !mDataImgSubscriber.isUnsubscribed()) {
                    mDataImgSubscriber.unsubscribe();
                }
                mDataImgSubscriber = new Subscriber<BaseRespBean<DataImgRespBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        T.ss("获取数据失败，请稍后重试");
                    }

                    @Override
                    public void onNext(BaseRespBean<DataImgRespBean> dataImgRespBeanBaseRespBean) {
                        // A null or non-"200" code falls to the else branch, because the literal
                        // is the receiver of equals.
                        if ("200".equals(dataImgRespBeanBaseRespBean.getCode())) {
                            WebViewActivity.startWebViewActivity(DataCenterActivity.this,
                                    "数据展示",
                                    dataImgRespBeanBaseRespBean.getData().getDatas_url());
                        } else {
                            T.ss("获取数据失败，请稍后重试");
                        }
                    }
                };
                DataImgReqBean dataImgReqBean = new DataImgReqBean();
                dataImgReqBean.setTocken(Tools.getUserTocken());
                dataImgReqBean.setDatas_id(String.valueOf(data.getDatas_id()));
                HttpMethod.getInstance().datasimg(mDataImgSubscriber,
                        dataImgReqBean);
            }
        });

        tvBackBtn.setOnClickListener(this);
    }

    private void loadData() {
        mLoadDaraSubscriber = new Subscriber<BaseRespBean<List<DataBean>>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A network failure only toasts; the list keeps what it showed before, which is
                // empty on the first load.
                T.ss("获取数据失败，请稍后重试");
            }

            @Override
            public void onNext(BaseRespBean<List<DataBean>> listBaseRespBean) {
                Log.d("getdatas", JSON.toJSONString(listBaseRespBean));
                if ("200".equals(listBaseRespBean.getCode())) {
                    // Clearing first makes a repeat load replace the entries instead of appending
                    // duplicates after the old ones.
                    mDataList.clear();
                    mDataList.addAll(listBaseRespBean.getData());
                    mAdapter.notifyDataSetChanged();
                } else {
                    T.ss("获取数据失败，请稍后重试");
                }
            }
        };

        Tocken tocken = new Tocken();
        tocken.setTocken(Tools.getUserTocken());
        HttpMethod.getInstance().getdatas(mLoadDaraSubscriber, tocken);
    }

    private void checkUserLogin() {
        if (Tools.isUserLogin()) {
            loadData();
        } else {
            // finish() closes this screen so it does not stay under the login screen with an empty
            // list.
            LoginActivity.startLoginActivity(this);
            finish();
        }
    }

    public static void startDataCenterActivity(Context context) {
        Intent intent = new Intent(context, DataCenterActivity.class);
        context.startActivity(intent);
    }
}

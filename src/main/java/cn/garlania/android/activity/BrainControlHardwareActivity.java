/*
 * Shows the brain-control hardware list fetched from the server and opens the chosen item's page
 * in a WebView. initView wires the views, attaches the adapter over mToys and calls getToys, whose
 * subscriber refills mToys in place. A tap sends that toy's id through applicationContent and,
 * when the code is "200", passes the returned toys_url to WebViewActivity. The control button
 * drops a popup below the toolbar, and the back icon closes the screen.
 */
package cn.garlania.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garlania.android.R;
import cn.garlania.android.adapter.BrainControlHardwareAdapter;
import cn.garlania.android.bean.BaseRespBean;
import cn.garlania.android.bean.ToyBean;
import cn.garlania.android.bean.ToysContentReqBean;
import cn.garlania.android.bean.ToysContentRespBean;
import cn.garlania.android.http.HttpMethod;
import cn.garlania.android.utils.DensityUtil;
import cn.garlania.android.utils.LogUtils;
import cn.garlania.android.utils.T;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * 脑控智能硬件
 *
 *
 */
public class BrainControlHardwareActivity extends BaseActivity implements View.OnClickListener {

    private ListView                          mLvBrainHardware;
    private BrainControlHardwareAdapter       mBrainControlHardwareAdapter;
    /**
     * getToys refills this list with clear and addAll and never assigns a new one, and taps index
     * it by position.
     */
    private List<ToyBean>                     mToys;
    private TextView                          mTvControlBtn;
    /**
     * A new popup is created on every showPopupWindow call.
     */
    private PopupWindow                       mPopupWindow;
    private RelativeLayout                    mRlToolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brain_control_hardware);
        initView();
    }

    @Override
    public void onClick(View v) {
        // Handles the back icon and the control button, both registered in initView; other ids
        // fall through.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_control_btn:
                showPopupWindow();
                break;
        }
    }

    private void initView() {
        mLvBrainHardware = (ListView) findViewById(R.id.lv_brain_hardware);
        mTvControlBtn = (TextView) findViewById(R.id.tv_control_btn);
        mRlToolBar = (RelativeLayout) findViewById(R.id.rllayout);
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        mToys = new ArrayList<>();
        mBrainControlHardwareAdapter = new BrainControlHardwareAdapter(this, mToys);
        mLvBrainHardware.setAdapter(mBrainControlHardwareAdapter);
        mLvBrainHardware.setOnItemClickListener(new AdapterView.OnItemClickListener() {//加载Html页面
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position matches mToys because the adapter was built on that same list.
                ToyBean toy = mToys.get(position);
                Subscriber<BaseRespBean<ToysContentRespBean>> subscriber = new Subscriber<BaseRespBean<ToysContentRespBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        T.ss("获取玩具信息失败，请稍后重试");
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(BaseRespBean<ToysContentRespBean> toysContentRespBeanBaseRespBean) {
                        // Putting the literal first means a null code does not throw and counts as
                        // a failure.
                        if ("200".equals(toysContentRespBeanBaseRespBean.getCode())) {
                            String toys_url = toysContentRespBeanBaseRespBean.getData().getToys_url();
                            Log.e("TOYS", "toys_url = " + toys_url);
                            WebViewActivity.startWebViewActivity(BrainControlHardwareActivity.this, "脑控智能硬件", toys_url);
                        } else {
                            T.ss("获取玩具信息失败，请稍后重试");
                        }
                    }
                };
                ToysContentReqBean bean = new ToysContentReqBean();
                // The numeric id is sent as a string in the request bean.
                bean.setToys_id(String.valueOf(toy.getToys_id()));
                HttpMethod.getInstance().applicationContent(subscriber, bean);
            }
        });
        mTvControlBtn.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        // The fetch starts only after the adapter is attached, so its notifyDataSetChanged has a
        // list to redraw.
        getToys();
    }

    //获取脑控硬件
    private void getToys(){
        // onError only shows a toast and leaves mToys as it was.
        Subscriber<BaseRespBean<List<ToyBean>>> subscriber = new Subscriber<BaseRespBean<List<ToyBean>>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                T.ss("获取脑控硬件失败，请稍后重试");
                e.printStackTrace();
            }

            @Override
            public void onNext(BaseRespBean<List<ToyBean>> listBaseRespBean) {
                LogUtils.e("onNext a= " + JSON.toJSONString(listBaseRespBean));
                // 没有玩具时服务端可能不给 data，按空列表处理
                List<ToyBean> toys = listBaseRespBean.getData() == null ? new ArrayList<ToyBean>() : listBaseRespBean.getData();
                // Logs the first element's runtime class, or null when the list is empty, so an
                // empty response cannot throw here.
                LogUtils.e("onNext b= " + JSON.toJSONString(toys) + " type - " + (toys.isEmpty() ? null : toys.get(0).getClass()));
                // Clearing before adding makes a repeated response replace the rows instead of
                // appending to them.
                mToys.clear();
                mToys.addAll(toys);
                LogUtils.e("mToys - " + JSON.toJSONString(mToys));
                LogUtils.e("list size = " + mToys.size());
                mBrainControlHardwareAdapter.notifyDataSetChanged();
            }
        };
        HttpMethod.getInstance().applicationInfo(subscriber);
    }

    private void showPopupWindow(){
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_brain_control_hardware_item, null);
        // DensityUtil converts 220 dp to pixels, so the popup height scales with screen density.
        int height = DensityUtil.dip2px(this, 220);
        // Full width and fixed height; focusable so the popup takes touches and key presses while
        // it is shown.
        mPopupWindow = new PopupWindow(contentView, RelativeLayout.LayoutParams.MATCH_PARENT, height, true);
        mPopupWindow.setContentView(contentView);
        //点击外部消失
        mPopupWindow.setOutsideTouchable(true);

        // Anchored directly under the toolbar with no offset.
        mPopupWindow.showAsDropDown(mRlToolBar, 0, 0);
    }

    /**
     * Lets callers start this screen from any Context without building the intent themselves.
     */
    public static void startBrainControlHardwareActivity(Context context){
        Intent intent = new Intent(context, BrainControlHardwareActivity.class);
        context.startActivity(intent);
    }
}

/*
 * Home screen. It holds a sliding side menu, a pager of two tip pages whose radio indicator
 * follows the page, and entry points to the toy and headband scans. Each resume clears the saved
 * toy, headband and parrot names and addresses, and calls MechanicalCotrolMsg with fixed
 * arguments. The headband scan starts only while the toy device reports connected. The
 * "application" page is added over the home screen on the framework FragmentManager's back stack,
 * which onBackPressed pops first. Destroying the screen disconnects both device connections.
 */
package cn.garlania.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.garlania.android.R;
import cn.garlania.android.adapter.MainHandlerViewPagerAdapter;
import cn.garlania.android.base.BaseApplication;
import cn.garlania.android.fragment.BluetoothTipFragment;
import cn.garlania.android.fragment.BrainTipFragment;
import cn.garlania.android.fragment.MainActivityFragment;
import cn.garlania.android.global.Actions;
import cn.garlania.android.msg.MechanicalCotrolMsg;
import cn.garlania.android.utils.DensityUtil;
import cn.garlania.android.utils.T;
import cn.garlania.android.utils.deviceUtils.KCZBleHeadBandTest;
import cn.garlania.android.utils.deviceUtils.KCZDevice;
import cn.garlania.android.wedget.SlideView;

import java.util.ArrayList;
import java.util.List;

public class MainTabActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Toggled by the slide icon; closed before each menu entry opens another screen.
     */
    private SlideView myview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        myview = (SlideView) findViewById(R.id.menu);

        TextView leftMenuSelf = (TextView) this.findViewById(R.id.left_menu_self);
        TextView leftMenuData = (TextView) this.findViewById(R.id.left_menu_data);
        TextView leftMenuHardWare = (TextView) this.findViewById(R.id.left_menu_hardware);
        TextView leftMenuApplication = (TextView) this.findViewById(R.id.left_menu_application);
        TextView tvBluetooth = (TextView) this.findViewById(R.id.tv_bluetooth);
        TextView tvBrain = (TextView) this.findViewById(R.id.tv_brain);
        ImageView ivControlSlide = (ImageView) this.findViewById(R.id.iv_control_slide);
        TextView tvConnectBtn = (TextView) this.findViewById(R.id.tv_connect_btn);
        ViewPager vpHandleTips = (ViewPager) this.findViewById(R.id.vp_handle_tips);
        final RadioGroup rgIndicator = (RadioGroup) this.findViewById(R.id.rg_indicator);


        leftMenuSelf.setOnClickListener(this);
        leftMenuData.setOnClickListener(this);
        leftMenuHardWare.setOnClickListener(this);
        leftMenuApplication.setOnClickListener(this);
        tvBluetooth.setOnClickListener(this);
        tvBrain.setOnClickListener(this);
        ivControlSlide.setOnClickListener(this);
        tvConnectBtn.setOnClickListener(this);

        // List order fixes page order: page 0 is the Bluetooth tip and page 1 the brain tip.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(BluetoothTipFragment.newInstance());
        fragments.add(BrainTipFragment.newInstance());

        MainHandlerViewPagerAdapter adapter = new MainHandlerViewPagerAdapter(this.getSupportFragmentManager(), fragments);
        vpHandleTips.setAdapter(adapter);

        // Clears any buttons the layout already holds, so the group has exactly one button per
        // page.
        rgIndicator.removeAllViews();
        LayoutInflater inflate = LayoutInflater.from(this);
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //px
        int pxInterval = DensityUtil.dip2px(this, 20) / 2;
        Log.d("MainTabActivity", "pxInterval = " + pxInterval);
        layoutParams.setMargins(pxInterval, 0, pxInterval, 0);

        // With one page or fewer no buttons are added, so no indicator appears.
        if (fragments.size() > 1) {

            for (int i = 0; i < fragments.size(); i++) {
                View rb = inflate.inflate(R.layout.indicator, rgIndicator, false);
                // The id equals the page index, which lets check(0) and check(position) pick the
                // button for that page.
                rb.setId(i);
                rb.setLayoutParams(layoutParams);
                rgIndicator.addView(rb);
            }

            rgIndicator.check(0);
        }

        // Keeps the indicator in step with swipes; landing on page 1 checks the button with id 1.
        vpHandleTips.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                rgIndicator.check(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // value is the pixel size of 1dp; this and the next line only log screen metrics and
        // affect no layout.
        float value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, Resources.getSystem().getDisplayMetrics());
        Log.d("wn", "1dp = " + value + "px" + "--height:" + getWindowManager().getDefaultDisplay().getHeight() + "--width:" + getWindowManager().getDefaultDisplay().getWidth() + "--dpi:" + metrics.densityDpi);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from a scan screen. Any screen reading these
        // keys afterwards sees empty strings until they are saved again.
        BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.TOY_NAME, "");
        BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.TOY_ADDRESS, "");
        BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.BRAIN_NAME, "");
        BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.BRAIN_ADDRESS, "");
        BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.PARROT_NAME, "");
        BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.PARROT_ADDRESS, "");

        MechanicalCotrolMsg.getActionControlMsg(2, 800, 2, 1200, 4, 2300);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // 先退出“应用”页（框架 FragmentManager 的返回栈）
        if (!getFragmentManager().popBackStackImmediate()) {
            // popBackStackImmediate returns false when nothing was popped, and only then does the
            // default Back handling run.
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Both device connections drop when this screen is destroyed, not when it opens a scan
        // screen: the headband scan needs the toy still connected.
        KCZDevice.getInstance(this, null).disConnecte();
        KCZBleHeadBandTest.getInstance(this, null).disConnecte();
        super.onDestroy();
    }

    /**
     * 连接玩具
     */
    public void connectedtoy() {
        // Opens the scan screen in toy mode.
        BleScanActivity.startBleScanActivity(this, Actions.BLE_TYPE_TOY);
    }

    public void connecttougu() {
        // The headband scan needs the toy already connected; otherwise a toast asks for the toy
        // first.
        if (KCZDevice.getInstance(this, null).isConnected()) {
            BleScanActivity.startBleScanActivity(this, Actions.BLE_TYPE_BRAIN);
        } else {
            T.ss("请先连接玩具");
        }
    }

    /**
     * 启动这个Activity
     *
     * @param context
     */
    public static void startMainTabActivity(Context context) {
        Intent intent = new Intent(context, MainTabActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_control_slide:
                Log.e("slide", "onClick");
                myview.toogle();
                break;
            case R.id.left_menu_data:
                myview.closeMenu();
                DataCenterActivity.startDataCenterActivity(this);
                break;
            case R.id.left_menu_hardware:
                myview.closeMenu();
                BrainControlHardwareActivity.startBrainControlHardwareActivity(this);
                break;
            case R.id.left_menu_self:
                myview.closeMenu();
                UserCenterActivity.startUserCenterActivity(this);
                break;
            case R.id.left_menu_application:
                myview.closeMenu();
                // 在主页上显示“应用”页，返回键退出
                if (getFragmentManager().findFragmentById(R.id.fl_application) == null) {
                    getFragmentManager().beginTransaction().add(R.id.fl_application, new MainActivityFragment()).addToBackStack(null).commit();
                }
                break;
            case R.id.tv_bluetooth:
            // Both the Bluetooth entry and the connect button start the toy scan.
            case R.id.tv_connect_btn:
                connectedtoy();
                break;
            case R.id.tv_brain:
                connecttougu();
                break;
        }
    }

}

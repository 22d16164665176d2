/*
 * Shows the logged-in user's profile in a list and lets the user edit gender and region in place
 * before uploading the changes. onCreate builds the views and calls checkUserInfo, which either
 * fetches the profile through HttpMethod into mUserInfoList or starts LoginActivity for a result;
 * onActivityResult then reloads on a successful login or closes the screen. The popup opened from
 * the control button toggles the shared mIsEdite flag through updateEditStatus, which also
 * switches the adapter's edit icons. In edit mode, list taps open pickers that write straight into
 * row views, and saving reads those views back, uploads them, leaves edit mode and fetches the
 * profile again.
 */
package cn.garlania.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.garlania.android.R;
import cn.garlania.android.adapter.UserCenterInfoAdapter;
import cn.garlania.android.base.BaseApplication;
import cn.garlania.android.bean.BaseRespBean;
import cn.garlania.android.bean.CenterUserInfoItemBean;
import cn.garlania.android.bean.China;
import cn.garlania.android.bean.ProvinceBean;
import cn.garlania.android.bean.Tocken;
import cn.garlania.android.bean.UserInfoRespBean;
import cn.garlania.android.http.HttpMethod;
import cn.garlania.android.utils.DensityUtil;
import cn.garlania.android.utils.LogUtils;
import cn.garlania.android.utils.T;
import cn.garlania.android.utils.Tools;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.OptionsPickerView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code handed to LoginActivity by checkUserInfo and the change-account button;
     * onActivityResult reloads only when the result carries this code.
     */
    public static final int REQUEST_CODE = 1;
    private ListView mLvUserInfo;

    private UserCenterInfoAdapter mAdapter;
    private List<CenterUserInfoItemBean> mUserInfoList;
    /**
     * Rebuilt on every showPopupWindow call, so updateEditStatus dismisses whichever instance was
     * shown last.
     */
    private PopupWindow mPopupWindow;
    private ImageView mIvBack;
    private ImageView mIvControlBtn;
    /**
     * True while editing; it decides whether the popup's edit button saves or enters edit mode,
     * which label that button shows, and whether leaving asks for confirmation first.
     */
    private boolean mIsEdite;
    private RoundedImageView mRivHeadIcon;
    private TextView mTvUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        // initView must run before checkUserInfo because the fetch callback writes into
        // mUserInfoList, mAdapter and mTvUserName, which are created there.
        initView();

        checkUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("onActivityResult", "requestCode = " + requestCode + "  resultCode = " + resultCode);
        // Only a successful login result reloads the profile. Any other result, including a
        // cancelled login, closes this screen.
        if (requestCode == REQUEST_CODE && resultCode == LoginActivity.RESULT_CODE_LOGIN_SUCCESS) {
            checkUserInfo();
        } else {
            finish();
        }
    }

    private void initView() {
        mLvUserInfo = (ListView) findViewById(R.id.lv_user_info);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvControlBtn = (ImageView) findViewById(R.id.iv_control_btn);
        mRivHeadIcon = (RoundedImageView) findViewById(R.id.riv_head_icon);
        mTvUserName = (TextView) findViewById(R.id.tv_user_name);

        // The adapter keeps this same list, so later code clears and refills it and calls
        // notifyDataSetChanged instead of building a new adapter.
        mUserInfoList = new ArrayList<>();
        mAdapter = new UserCenterInfoAdapter(this, mUserInfoList);
        mLvUserInfo.setAdapter(mAdapter);

        mIvBack.setOnClickListener(this);
        mIvControlBtn.setOnClickListener(this);

        mLvUserInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {
                // Taps do nothing until the adapter is in edit mode, which updateEditStatus(true)
                // switches on.
                if (mAdapter.isEdit()) {
                    CenterUserInfoItemBean centerUserInfoItemBean = mUserInfoList.get(position);
                    // Chooses the picker by the row's title text; a row whose title matches
                    // neither literal is ignored.
                    switch (centerUserInfoItemBean.getTitle()) {
                        case "性别":
                            LogUtils.e("性别 click");
                            final List<String> list = new ArrayList<String>();
                            list.add("男");
                            list.add("女");
                            OptionsPickerView<String> optionsPickerView = new OptionsPickerView.Builder(UserCenterActivity.this.context, new OptionsPickerView
                                    .OnOptionsSelectListener() {
                                @Override
                                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                    Log.e("onOptionsSelect", "options1 = " + options1 + "  options2 = " + options2 + "  options3 = " + options3);
                                    // The choice is written only into the tapped row's TextView,
                                    // not into mUserInfoList; uploadUserInfo later reads it back
                                    // from the views. For example, options1 = 1 shows the second
                                    // list entry.
                                    UserCenterInfoAdapter.ViewHolder holder = (UserCenterInfoAdapter.ViewHolder) view.getTag();
                                    holder.itemContent.setText(list.get(options1));
                                }
                            })
                                    .setSubmitText("确定")
                                    .setCancelText("取消")
                                    .build();
                            optionsPickerView.setPicker(list);
                            optionsPickerView.show();
                            break;
                        case "所在地区":
                            LogUtils.e("所在地区 click");
                            // The row's holder is passed along so the region picker can write its
                            // result into the same row.
                            UserCenterInfoAdapter.ViewHolder holder = (UserCenterInfoAdapter.ViewHolder) view.getTag();
                            showCitysPicker(UserCenterActivity.this, holder);
                            break;
                    }
                }
            }
        });
    }

    // 展示城市信息
    private void showCitysPicker(Context context, final UserCenterInfoAdapter.ViewHolder holder) {
        // Builds three parallel lists from the city.json asset: province names, each province's
        // area names, and each area's street names. Their indices line up, so picker positions (i,
        // j, k) select mOptions1Items[i], mOptions2Items[i][j] and mOptions3Items[i][j][k]. An
        // IOException is only printed, and then no picker is shown.
        try {
            final ArrayList<ProvinceBean> mOptions1Items = new ArrayList<>();
            final ArrayList<ArrayList<String>> mOptions2Items = new ArrayList<>();
            final ArrayList<ArrayList<ArrayList<String>>> mOptions3Items = new ArrayList<>();
            mOptions1Items.clear();
            mOptions2Items.clear();
            mOptions3Items.clear();
            InputStream is = context.getResources().getAssets().open("city.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // The asset bytes are decoded as GBK before fastjson maps them onto China.
            String data = new String(buffer, "GBK");
            System.out.println(data);
            China chinaJson = JSON.parseObject(data, China.class);
            ArrayList<China.Province> citylist = chinaJson.citylist;
            for (China.Province province : citylist) {
                String p = province.p;
                ArrayList<China.Province.Area> c = province.c;
                // Only the province name p is carried; the other ProvinceBean arguments are fixed
                // values.
                mOptions1Items.add(new ProvinceBean(0, p, "", ""));
                ArrayList<ArrayList<String>> options3Items_01 = new ArrayList<>();//该省的所有地区列表（第二极）
                ArrayList<String> options2Items_01 = new ArrayList<>();
                if (c != null) {
                    for (China.Province.Area area : c) {
                        options2Items_01.add(area.n);
                        ArrayList<China.Province.Area.Street> a = area.a;
                        ArrayList<String> options3Items_01_01 = new ArrayList<>();
                        if (a != null) {
                            for (China.Province.Area.Street street : a) {
                                options3Items_01_01.add(street.s);
                            }
                            options3Items_01.add(options3Items_01_01);
                        } else {
                            // An area without a street list gets one empty-string street, so the
                            // third wheel still has an entry at that area's index.
                            options3Items_01_01.add("");
                            options3Items_01.add(options3Items_01_01);
                        }
                    }
                } else {
                    // A Province without an Area list gets one empty-string area with one
                    // empty-string street, so every level keeps the same index.
                    options2Items_01.add("");
                    ArrayList<String> options3Items_01_01 = new ArrayList<>();
                    options3Items_01_01.add("");
                    options3Items_01.add(options3Items_01_01);
                }
                mOptions2Items.add(options2Items_01);
                mOptions3Items.add(options3Items_01);
            }

            // 弹出选择器
            OptionsPickerView pvOptions = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // 返回的分别是三个级别的选中位置
                    StringBuilder sb = new StringBuilder();
                    // Builds "province-area" and appends "-street" only when the street is
                    // non-empty. So the empty-string placeholders give "province-area" for an area
                    // without streets, and "province-" for a province without areas.
                    sb.append(mOptions1Items.get(options1).getName()).append("-").append(mOptions2Items.get(options1).get(options2));
                    String option3 = mOptions3Items.get(options1).get(options2).get(options3);
                    if (!TextUtils.isEmpty(option3)) {
                        sb.append("-").append(option3);
                    }
                    holder.itemContent.setText(sb.toString());
                }
            })
                    .setSubmitText("确定")
                    .setCancelText("取消")
                    .build();

            // 三级联动效果
            pvOptions.setPicker(mOptions1Items, mOptions2Items, mOptions3Items);
            // 设置默认选中的三级项目
            pvOptions.setSelectOptions(0, 0, 0);
            pvOptions.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * With a stored login (Tools.isUserLogin) the profile is requested using the saved token.
     * Otherwise LoginActivity is started for a result, and its outcome comes back through
     * onActivityResult.
     */
    private void checkUserInfo() {
        if (Tools.isUserLogin()) {
            Subscriber<BaseRespBean<UserInfoRespBean>> subscriber = new Subscriber<BaseRespBean<UserInfoRespBean>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    T.ss("获取用户信息失败，请返回重试");
                    e.printStackTrace();
                }

                @Override
                public void onNext(BaseRespBean<UserInfoRespBean> userInfoRespBeanBaseRespBean) {
                    // Success is only the string code "200"; any other code shows the same toast
                    // as a failed request and leaves the list unchanged.
                    if ("200".equals(userInfoRespBeanBaseRespBean.getCode())) {
                        UserInfoRespBean userInfo = userInfoRespBeanBaseRespBean.getData();

                        // Cleared before refilling so that repeat calls, after a login or a save,
                        // do not duplicate rows.
                        mUserInfoList.clear();

                        mTvUserName.setText(userInfo.getUser_name());

                        CenterUserInfoItemBean centerUserInfoItemBean = new CenterUserInfoItemBean();
                        // The phone number comes from Tools' stored value, not from the response.
                        centerUserInfoItemBean.setContent(Tools.getUserPhone());
                        centerUserInfoItemBean.setTitle(getString(R.string.user_phone_title));
                        mUserInfoList.add(centerUserInfoItemBean);

                        centerUserInfoItemBean = new CenterUserInfoItemBean();
                        int userGender = userInfo.getUser_gender();
                        // A gender of 0 shows the female label and any other value shows the male
                        // one; uploadUserInfo maps the labels back to "0" and "1".
                        String sex = "男";
                        if (userGender == 0) {
                            sex = "女";
                        }
                        centerUserInfoItemBean.setContent(sex);
                        centerUserInfoItemBean.setTitle(getString(R.string.user_sex_title));
                        mUserInfoList.add(centerUserInfoItemBean);

                        centerUserInfoItemBean = new CenterUserInfoItemBean();
                        centerUserInfoItemBean.setContent(String.valueOf(userInfo.getUser_age()));
                        centerUserInfoItemBean.setTitle(getString(R.string.user_age_title));
                        mUserInfoList.add(centerUserInfoItemBean);

                        centerUserInfoItemBean = new CenterUserInfoItemBean();
                        centerUserInfoItemBean.setContent(String.valueOf(userInfo.getUser_address()));
                        centerUserInfoItemBean.setTitle(getString(R.string.user_address_title));
                        mUserInfoList.add(centerUserInfoItemBean);
                        mAdapter.notifyDataSetChanged();

                        String user_img = userInfo.getUser_img();
                        // The avatar is loaded only when the URL is non-empty; otherwise the head
                        // icon keeps whatever it showed before.
                        if (!TextUtils.isEmpty(user_img)) {
                            LogUtils.e("用户头像 - " + user_img);
                            BaseApplication.getInstance().imageLoaderTools.displayImage(user_img, mRivHeadIcon);
                        }


                    } else {
                        T.ss("获取用户信息失败，请返回重试");
                    }
                }
            };
            Tocken tocken = new Tocken();
            tocken.setTocken(Tools.getUserTocken());
            // The request runs asynchronously, and its outcome arrives through the subscriber's
            // onNext or onError.
            HttpMethod.getInstance().userInfo(subscriber, tocken);
        } else {
            LoginActivity.startLoginActivityForResult(this, REQUEST_CODE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finishActivity();
                break;
            case R.id.iv_control_btn:
                showPopupWindow();
                break;
            // This button and tx_edit_btn live in the popup layout; showPopupWindow registers this
            // activity as their click listener.
            case R.id.tv_change_acc_btn:
                // The stored token is cleared before login; if that login is then cancelled,
                // onActivityResult closes the screen.
                Tools.setUserTocken("");
                LoginActivity.startLoginActivityForResult(this, REQUEST_CODE);
                break;
            case R.id.tx_edit_btn:
                // The same popup button saves while editing and enters edit mode otherwise,
                // matching the label chosen in showPopupWindow.
                if (mIsEdite) {
                    LogUtils.e("点了保存按键");
                    uploadUserInfo();
                } else {
                    updateEditStatus(true);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through finishActivity so that leaving while editing asks for confirmation
        // first.
        finishActivity();
    }

    private void finishActivity() {
        if (mIsEdite) {
            // While editing, the positive button discards unsaved row edits and finishes; the
            // negative button only logs and keeps the screen open.
            new AlertDialog.Builder(this).setTitle("提示").setMessage("您正处于编辑信息状态，是否要退出！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.i("alertdialog", " 请保存数据！");
                }
            }).show();
        } else {
            finish();
        }
    }

    private void showPopupWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_user_center_item, null);
        // 150 by 80 dp converted to pixels; the true constructor flag makes the popup focusable.
        int width = DensityUtil.dip2px(this, 150);
        int height = DensityUtil.dip2px(this, 80);
        mPopupWindow = new PopupWindow(contentView, width, height, true);
        mPopupWindow.setContentView(contentView);
        TextView tvEditBtn = (TextView) contentView.findViewById(R.id.tx_edit_btn);
        TextView tvChangeAccBtn = (TextView) contentView.findViewById(R.id.tv_change_acc_btn);
        if (mIsEdite) {
            tvEditBtn.setText("保存");
        } else {
            tvEditBtn.setText("编辑信息");
        }
        tvEditBtn.setOnClickListener(this);
        tvChangeAccBtn.setOnClickListener(this);

        mPopupWindow.setOutsideTouchable(true);
        // Drops below the control button, shifted 10 px right and 20 px down.
        mPopupWindow.showAsDropDown(mIvControlBtn, 10, 20);
    }


    /**
     * Collects values by matching each row's title text against the string resources and reading
     * its content text. The sex labels are mapped to "1" or "0", and any other text is sent as it
     * stands. A field with no matching row stays an empty string. After any response the screen
     * leaves edit mode and fetches the profile again, so the rows show what the server holds.
     */
    private void uploadUserInfo() {
        LogUtils.e("uploadUserInfo - ");
        int count = mLvUserInfo.getCount();
        String userName = "";
        String userAge = "";
        String userSex = "";
        String userAddress = "";
        for (int i = 0; i < count; i++) {
            // Values are read from the row views because the pickers write their choices only
            // there.
            View view = mLvUserInfo.getChildAt(i);
            UserCenterInfoAdapter.ViewHolder holder = (UserCenterInfoAdapter.ViewHolder) view.getTag();
            String title = holder.itemTitle.getText().toString();
            if (title.equals(getString(R.string.user_name_title))) {
                userName = holder.itemContent.getText().toString();
            } else if (title.equals(getString(R.string.user_age_title))) {
                userAge = holder.itemContent.getText().toString();
            } else if (title.equals(getString(R.string.user_sex_title))) {
                userSex = holder.itemContent.getText().toString();
                if ("男".equals(userSex)) {
                    userSex = "1";
                } else if ("女".equals(userSex)) {
                    userSex = "0";
                }
            } else if (title.equals(getString(R.string.user_address_title))) {
                userAddress = holder.itemContent.getText().toString();
            }
        }

        Subscriber<BaseRespBean> subscriber = new Subscriber<BaseRespBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                showErrInfo("网络请求失败，请稍后重试");
            }

            @Override
            public void onNext(BaseRespBean respBean) {
                LogUtils.e(" respBean - " + JSON.toJSONString(respBean));
                // Runs for every response body, whatever its code; only onError keeps the screen
                // in edit mode.
                updateEditStatus(false);
                checkUserInfo();
            }
        };
        HttpMethod.getInstance().uplodeUser(subscriber, Tools.getUserTocken(), userAge, userSex, userAddress, userName, new File("a.png"));
    }

    /**
     * Sets the adapter's icons, then the flag, then closes the popup that triggered the change;
     * the popup has to have been shown first, since mPopupWindow is only created in
     * showPopupWindow.
     */
    private void updateEditStatus(boolean isEdite) {
        mAdapter.showEditIcon(isEdite);
        mIsEdite = isEdite;
        mPopupWindow.dismiss();
    }

    private void showErrInfo(String errInfo) {
        T.ss(errInfo);
    }

    /**
     * Starts this screen from any Context, with no extras.
     */
    public static void startUserCenterActivity(Context context) {
        context.startActivity(new Intent(context, UserCenterActivity.class));
    }
}

package cn.garlania.android.activity;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {
}

/*
 * Empty activity that adds nothing to BaseActivity.
 */
package cn.garlania.android.activity;

public class ExpeCenterActivity extends BaseActivity {
}

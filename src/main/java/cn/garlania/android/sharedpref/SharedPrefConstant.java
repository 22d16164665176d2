/*
 * Name of a shared-preferences file, kept as one public constant.
 */
package cn.garlania.android.sharedpref;

public class SharedPrefConstant {
	 public static final String PREF_NAME="sharedpref";
}

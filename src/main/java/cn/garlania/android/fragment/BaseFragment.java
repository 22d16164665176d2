/*
 * Base for platform (android.app) fragments; it caches the host activity as context in onCreate.
 */
package cn.garlania.android.fragment;

import android.app.Fragment;
import android.os.Bundle;

/**
 * Description: 碎片基类
 */
public class BaseFragment extends Fragment {

    protected android.content.Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context stays null until onCreate runs, so subclasses must not use it earlier.
        context = getActivity();
    }
}

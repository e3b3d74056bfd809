/*
 * A base fragment that gives subclasses shared request code constants and a rootView field. Its
 * onCreateView returns null, so a subclass that shows UI must override it.
 */
package com.jalroVia.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseFragment extends Fragment {
    // 请求码1001-1099
    protected static final int REQUEST_CODE_1001 = 1001;
    protected static final int REQUEST_CODE_1002 = 1002;
    protected static final int REQUEST_CODE_1003 = 1003;
    protected static final int REQUEST_CODE_1004 = 1004;

    protected static final int REQUEST_CODE_100 = 100;
    protected static final int REQUEST_CODE_101 = 101;
    protected static final int REQUEST_CODE_102 = 102;
    protected static final int REQUEST_CODE_103 = 103;
    protected static final int REQUEST_CODE_104 = 104;


    /**
     * Never assigned here; subclasses set it.
     */
    protected View rootView;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }


}

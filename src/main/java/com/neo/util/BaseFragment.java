/*
 * Base fragment that inflates the layout named by layoutId and keeps the resulting view, along
 * with an activity reference handed in by the caller.
 */
package com.neo.util;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseFragment  extends Fragment {
    /**
     * Subclasses must set this before onCreateView runs.
     */
    protected int layoutId;
    private View rootView;
    protected Activity masterActivity;
    public BaseFragment(){}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(layoutId, container, false);
        return rootView;
    }

    public Activity getMasterActivity() {
        return masterActivity;
    }

    public void setMasterActivity(Activity masterActivity) {
        this.masterActivity = masterActivity;
    }

    /**
     * Null until onCreateView has run.
     */
    public View getRootView() {
        return rootView;
    }
}

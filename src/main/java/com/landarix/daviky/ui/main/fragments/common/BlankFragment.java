/*
 * Inflates a fixed placeholder layout and sets the screen title: one title at view creation and
 * another on every visibility-hint change, whether the fragment becomes visible or hidden.
 */
package com.landarix.daviky.ui.main.fragments.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landarix.base.ui.fragment.BaseFragment;
import com.landarix.daviky.R;

public class BlankFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle("PipeVideo");
        return inflater.inflate(R.layout.fragment_blank, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        setTitle("NewPipe");
    }
}

/*
 * Shows the settings screen: it inflates the settings layout, hides the header's back view and
 * sets the title. Tapping the about row opens AboutActivity. initListener reads aboutView, so it
 * relies on initView having run first.
 */
package com.landarix.daviky.ui.main.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.landarix.base.ui.fragment.BaseFragment;
import com.landarix.daviky.R;
import com.landarix.daviky.ui.main.AboutActivity;

public class SettingFragment extends BaseFragment {
    private View aboutView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        initToolbar(view);
        aboutView = view.findViewById(R.id.aboutView);
    }

    private void initToolbar(@NonNull View view){
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // Header setup is skipped when the layout has no toolbar. The back view is null-checked,
        // but the title view is assumed present.
        if(toolbar != null){
            TextView titleView = view.findViewById(R.id.tv_header_title);
            View backView = view.findViewById(R.id.backView);
            if(backView != null)
                backView.setVisibility(View.GONE);

            titleView.setText(getText(R.string.setting));
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        aboutView.setOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            // A detached fragment has no activity, so a tap in that state starts nothing.
            if(activity != null){
                Intent intent = new Intent(activity, AboutActivity.class);
                activity.startActivity(intent);
            }
        });
    }
}

/*
 * About screen: a toolbar with a custom title, a back control, a control that copies the contact
 * email to the clipboard, and two controls that open the user agreement and privacy policy in a
 * browser. layoutId names the layout, and the toolbar and listeners are set up after
 * super.onCreate.
 */
package com.landarix.daviky.ui.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.landarix.base.ui.activity.BaseActivity;
import com.landarix.base.util.ToastUtil;
import com.landarix.daviky.R;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        initListener();
    }

    @Override
    public int layoutId() {
        return R.layout.activity_about;
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Without a toolbar no title is set; when one exists, tv_header_title must be in the
        // layout too.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                // The default home, up and title are hidden because the title is shown in its own
                // TextView.
                supportActionBar.setHomeButtonEnabled(false);
                supportActionBar.setDisplayHomeAsUpEnabled(false);
                supportActionBar.setDisplayShowTitleEnabled(false);
            }
            TextView textView = findViewById(R.id.tv_header_title);
            textView.setText(getText(R.string.about));
        }
    }

    private void initListener() {
        findViewById(R.id.backView).setOnClickListener(v -> finish());
        findViewById(R.id.copyView).setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Without a clipboard service the copy is abandoned and no toast is shown.
            if (clipboard == null) {
                return;
            }
            ClipData clip = ClipData.newPlainText("Daviky", getString(R.string.email_address));
            clipboard.setPrimaryClip(clip);
            ToastUtil.toastCenter(R.string.copy_success);
        });
        findViewById(R.id.userAgreementView).setOnClickListener(v -> {
            // Disables the view before launching, so a quick double tap can't open the page twice.
            antiFastClick(v);
            Uri uri = Uri.parse("http://www.vendor.example/about/download/daviky_useragreement/");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        });
        findViewById(R.id.policyView).setOnClickListener(v -> {
            antiFastClick(v);
            Uri uri = Uri.parse("http://www.vendor.example/about/download/daviky_privacypolicy/");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        });
    }

    /**
     * Turns clicks off and back on after 320 ms, posted to the view's own queue.
     */
    private static void antiFastClick(@NonNull View view) {
        view.setClickable(false);
        view.postDelayed(() -> view.setClickable(true), 320L);
    }
}

/*
 * Base activity that gives each screen one reusable loading dialog and a one-call way to open a
 * page in WebViewActivity with a url and a title.
 */
package com.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.app.ui.activity.WebViewActivity;

public class YYBaseActivity extends FragmentActivity {
    private ProgressDialog loadingDialog;

    public void showLoadingDialog(String message) {
        // The dialog is made once per activity and then reused, so a later call only changes its
        // message and shows it again.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // Does nothing when no dialog has been shown yet.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showWebViewActivity(String url, String title) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }
}

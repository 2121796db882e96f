/*
 * Progress dialog whose only changing part is a time label that callers fill through
 * setTvDownTime.
 */
package com.welvivel.oulinpurifier.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welvivel.oulinpurifier.R;

public class ProgressDialog extends Dialog {

    private TextView tvDownTime;

    public ProgressDialog(Context context) {
        super(context, R.style.alert_dialog);
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_progress);
        tvDownTime = findViewById(R.id.tv_down_time);
    }

    /**
     * Visibility is forced on each call, so the label shows as soon as any text is supplied, even
     * an empty string.
     */
    public void setTvDownTime(String downTime) {
        tvDownTime.setVisibility(View.VISIBLE);
        tvDownTime.setText(downTime);
    }

}

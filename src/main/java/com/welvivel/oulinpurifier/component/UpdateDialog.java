/*
 * Update prompt with a message, an update button and a close icon; callers set the text and both
 * actions, and the close icon is made visible only when a cancel action is set.
 */
package com.welvivel.oulinpurifier.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivel.oulinpurifier.R;

public class UpdateDialog extends Dialog {

    private TextView tvTips;
    private TextView btnUpdate;
    private ImageView ivClose;

    public UpdateDialog(Context context) {
        super(context, R.style.alert_dialog);
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_update);
        tvTips = findViewById(R.id.tv_tips);
        btnUpdate = findViewById(R.id.tv_update);
        ivClose = findViewById(R.id.iv_close);
    }

    public void setContent(String content) {
        tvTips.setText(content);
    }

    /**
     * Calling this also shows the close icon, so skipping it leaves the icon at whatever
     * visibility the layout gives it.
     */
    public void setCancelClick(View.OnClickListener listener) {
        ivClose.setVisibility(View.VISIBLE);
        ivClose.setOnClickListener(listener);
    }

    /**
     * The listener replaces any earlier one; the dialog does not dismiss on its own.
     */
    public void setConfirmClick(View.OnClickListener listener) {
        btnUpdate.setOnClickListener(listener);
    }

}

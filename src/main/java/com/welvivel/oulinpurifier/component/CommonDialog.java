/*
 * Two-button confirm dialog built from a title, a message and a confirm-button label; cancel
 * always dismisses it, while the confirm action comes only from setConfirmClick.
 */
package com.welvivel.oulinpurifier.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.welvivel.oulinpurifier.R;

public class CommonDialog extends Dialog {

    private String title;
    private String content;
    private String right;
    private Context context;
    private TextView tvConfirm;

    /**
     * The fields are assigned before initView runs, so the views it fills read the constructor
     * values.
     */
    public CommonDialog(Context context, String title, String content, String rightStr) {
        super(context, R.style.alert_dialog);
        this.content = content;
        this.title = title;
        this.context = context;
        right= rightStr;
        initView();

    }

    private void initView() {
        setContentView(R.layout.dialog_common);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvContent = findViewById(R.id.tv_content);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);

        tvTitle.setText(title);
        tvContent.setText(content);
        tvConfirm.setText(right);
        // StringUtils.isEmpty is true for null or "", so a missing title hides the title row
        // instead of leaving a blank line.
        if (StringUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialog.this.dismiss();
            }
        });
    }

    /**
     * The listener replaces any earlier one and does not dismiss the dialog by itself; call
     * dismiss inside it if the dialog should close.
     */
    public void setConfirmClick(View.OnClickListener listener) {
        tvConfirm.setOnClickListener(listener);
    }

}

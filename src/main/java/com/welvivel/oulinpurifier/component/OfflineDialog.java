/*
 * Single-action dialog offering a reconnect button whose click behavior is supplied by the caller
 * through setConfirmClick.
 */
package com.welvivel.oulinpurifier.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welvivel.oulinpurifier.R;

public class OfflineDialog extends Dialog {

    private TextView tvReConnect;

    public OfflineDialog(Context context) {
        super(context, R.style.alert_dialog);
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_offline);
        tvReConnect = findViewById(R.id.tv_reconnect);
    }

    /**
     * Nothing else handles the reconnect tap, including dismissal, so the listener must do both.
     */
    public void setConfirmClick(View.OnClickListener listener) {
        tvReConnect.setOnClickListener(listener);
    }

}

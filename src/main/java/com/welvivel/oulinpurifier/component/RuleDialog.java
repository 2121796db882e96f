/*
 * Terms-acceptance dialog: the message carries two tappable links that open RuleActivity and
 * PrivacyActivity and then dismiss the dialog, a check icon toggles acceptance, and cancel exits
 * the app. The confirm action is caller-supplied, and isClickable returns the current tick state
 * for that action to read.
 */
package com.welvivel.oulinpurifier.component;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.welvivel.oulinpurifier.R;
import com.welvivel.oulinpurifier.activity.PrivacyActivity;
import com.welvivel.oulinpurifier.activity.RuleActivity;

public class RuleDialog extends Dialog {

    private TextView tvConfirm;
    private Context context;
    /**
     * Acceptance state; starts unticked and flips on each tap of the check icon.
     */
    private boolean isChecked = false;


    public RuleDialog(Context context) {
        super(context, R.style.alert_dialog);
        this.context = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_rule);
        TextView tvContext =  findViewById(R.id.tv_context);
        tvConfirm = findViewById(R.id.tv_confirm);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        final ImageView ivChecked = findViewById(R.id.iv_checked);

        // Declining exits the whole application rather than only closing the dialog.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.exitApp();
            }
        });

        ivChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon and confirm text color are switched before the flag flips, so this
                // branch reads the old state: ticking paints the confirm text blue, unticking dims
                // it.
                if (isChecked) {
                    ivChecked.setImageResource(R.mipmap.icon_check_off);
                    tvConfirm.setTextColor(Color.parseColor("#54000000"));
                } else {
                    ivChecked.setImageResource(R.mipmap.icon_check_on);
                    tvConfirm.setTextColor(Color.parseColor("#004BFF"));

                }
                isChecked = !isChecked;
            }
        });


        SpannableString content = new SpannableString("欢迎使用欧琳APP!在您使用时，需要连接数据网络或者WLAN网络。在您使用前请认真阅读《用户服务协议》和《隐私政策》，同意并接受全部条款后开始我们的服务");
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.parseColor("#004BFF"));
        // Both links use the dialog's stored context to start their activity, then close the
        // dialog.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, RuleActivity.class);
                context.startActivity(intent);
                RuleDialog.this.dismiss();
            }
        };
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, PrivacyActivity.class);
                context.startActivity(intent);
                RuleDialog.this.dismiss();
            }
        };

        // Span bounds are fixed character indexes into the literal above, so any edit to that text
        // needs them recomputed. Start is inclusive and end exclusive: 43..51 covers indexes 43
        // through 50.
        content.setSpan(clickableSpan, 43, 51, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        content.setSpan(foregroundSpan, 43, 51, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        content.setSpan(clickableSpan1, 52, 58, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        content.setSpan(new ForegroundColorSpan(Color.parseColor("#004BFF")), 52, 58, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        tvContext.setText(content);
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the links would
        // only be colored.
        tvContext.setMovementMethod(LinkMovementMethod.getInstance());

    }

    public boolean isClickable() {
        return isChecked;
    }

    /**
     * Confirm does not check isChecked itself; the listener reads isClickable to learn the tick
     * state.
     */
    public void setConfirmClick(View.OnClickListener listener) {
        tvConfirm.setOnClickListener(listener);
    }

}

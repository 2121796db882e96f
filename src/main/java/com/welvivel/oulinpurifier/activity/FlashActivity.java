/*
 * Launch screen that gates the app on agreement to the user terms. When the "agreeRule" preference
 * is already true it forwards at once. Otherwise it builds a RuleDialog that cannot be cancelled,
 * and onResume shows it. Confirming stores the agreement and forwards, but only while the dialog
 * reports itself clickable. Forwarding opens MainActivity when a "token" preference is non-empty,
 * else LoginActivity.
 */
package com.welvivel.oulinpurifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.welvivel.oulinpurifier.R;
import com.welvivel.oulinpurifier.base.BaseActivity;
import com.welvivel.oulinpurifier.component.RuleDialog;

/**
 * 启动页 首次启动需同意用户协议和隐私政策
 */
public class FlashActivity extends BaseActivity {
    @BindView(R.id.iv_logo)
    ImageView ivLogo;
    /**
     * Stays null once the rules were agreed, which keeps onResume from showing anything.
     */
    private RuleDialog ruleDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_flash;
    }

    @Override
    protected void initArgs(Intent intent) {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // initView runs in onPostCreate, before onResume, so the dialog built below exists by the
        // time onResume first shows it.
        if (SPUtils.getInstance().getBoolean("agreeRule")) {
            goNext();
            return;
        }
        ruleDialog = new RuleDialog(this);
        // The dialog cannot be dismissed by back or an outside touch, so the only way on is the
        // confirm button.
        ruleDialog.setCancelable(false);
        ruleDialog.setConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While isClickable is false, confirming only shows a toast asking the user to
                // read and tick the agreement; nothing is stored.
                if (!ruleDialog.isClickable()) {
                    ToastShow("请先阅读并勾选同意");
                    return;
                }
                SPUtils.getInstance().put("agreeRule", true);
                ruleDialog.dismiss();
                goNext();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 协议链接会关闭对话框，返回本页时再次显示
        if (ruleDialog != null && !ruleDialog.isShowing() && !SPUtils.getInstance().getBoolean("agreeRule")) {
            ruleDialog.show();
        }
    }

    private void goNext() {
        boolean hasToken = !StringUtils.isEmpty(SPUtils.getInstance().getString("token"));
        // The token saved by a successful login decides the target, so a logged-in user skips
        // LoginActivity on later launches.
        startActivity(new Intent(this, hasToken ? MainActivity.class : LoginActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity.onCreate has already set the layout, so binding after super finds the
        // views.
        ButterKnife.bind(this);
    }
}

/*
 * Device settings screen that shows device details and renames the device. It reads the DeviceVo
 * extra in initArgs and prefills the name field from it. initData then fetches the device detail,
 * which overwrites the name and fills brand, type, version and MAC. Renaming posts the trimmed
 * name; on success it toasts the server's message and posts the new name on the default EventBus.
 * The title bar's back arrow uses this activity's click handler, which matches it by R.id.iv_back.
 */
package com.welvivel.oulinpurifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.StringUtils;
import com.lzy.okgo.model.Response;
import com.welvivel.oulinpurifier.R;
import com.welvivel.oulinpurifier.base.BaseActivity;
import com.welvivel.oulinpurifier.component.TitleBar;
import com.welvivel.oulinpurifier.model.DeviceDetailInfoVo;
import com.welvivel.oulinpurifier.model.DeviceVo;
import com.welvivel.oulinpurifier.util.Constants;
import com.welvivel.oulinpurifier.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 设备设置 设备信息和重命名
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private DeviceVo deviceVo;
    private EditText etDevName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initArgs(Intent intent) {
        // initArgs runs in onCreate, before initView and initData, so callers must pass a
        // "deviceVo" extra; both later methods dereference it.
        deviceVo = (DeviceVo) intent.getSerializableExtra("deviceVo");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("设备设置");
        // Passing this sends back-arrow clicks to onClick, where they match case R.id.iv_back
        // because TitleBar puts the listener on that view.
        titleBar.setBackOnclickListener(this);
        etDevName = findViewById(R.id.et_dev_name);
        // Shows the list's name at once; the detail reply replaces it when it arrives.
        etDevName.setText(deviceVo.getDvcnm());
        findViewById(R.id.tv_rename).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Map<String, Object> map = new HashMap<>();
        map.put("did", deviceVo.getDid());
        HttpUtils.okPost(this, Constants.URL_DEV_DETAIL, map, new HttpUtils.OnPostCall() {
            @Override
            public void onSuccess(Response<String> response, String code, String msg) {
                // On a non-"10000" reply the prefilled name stays and the four detail labels keep
                // their layout values.
                if (!"10000".equals(code)) {
                    return;
                }
                DeviceDetailInfoVo info = JSON.parseObject(JSON.parseObject(response.body()).getString("data"), DeviceDetailInfoVo.class);
                etDevName.setText(info.getDvcnm());
                ((TextView) findViewById(R.id.tv_brand)).setText(info.getBnm());
                ((TextView) findViewById(R.id.tv_type)).setText(info.getType());
                ((TextView) findViewById(R.id.tv_version)).setText(info.getVersion());
                ((TextView) findViewById(R.id.tv_mac)).setText(info.getMac());
            }

            @Override
            public void onError(Response<String> response) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_rename:
                // Trimmed before the check, so a name of only spaces such as "   " is rejected
                // with a toast and no request.
                String name = etDevName.getText().toString().trim();
                if (StringUtils.isEmpty(name)) {
                    ToastShow("请输入设备名称");
                    return;
                }
                Map<String, Object> map = new HashMap<>();
                map.put("did", deviceVo.getDid());
                // The key "dvcnm" is the same name field that DeviceVo and the detail reply use.
                map.put("dvcnm", name);
                HttpUtils.okPost(this, Constants.URL_DEV_RENAME, map, new HttpUtils.OnPostCall() {
                    @Override
                    public void onSuccess(Response<String> response, String code, String msg) {
                        // Only code "10000" toasts and broadcasts. The local deviceVo is not
                        // changed, so its getDvcnm still returns the old name.
                        if ("10000".equals(code)) {
                            ToastShow(msg);
                            // DeviceActivity.setDevName 显示新名称
                            EventBus.getDefault().post(name);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {

                    }
                });
                break;
        }
    }
}

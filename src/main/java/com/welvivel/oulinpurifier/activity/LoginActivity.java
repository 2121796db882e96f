/*
 * Signs in with a phone number and an SMS code. A single click handler serves both the get-code
 * and login buttons, and both require a non-empty trimmed phone. A get-code reply with code
 * "10000" starts a TimeCount tied to the get-code view. A login reply with "10000" stores the
 * phone, the token and the raw mqtt JSON in preferences, then moves to MainActivity. The stored
 * token is what FlashActivity checks on later launches to skip this screen.
 */
package com.welvivel.oulinpurifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.lzy.okgo.model.Response;
import com.welvivel.oulinpurifier.R;
import com.welvivel.oulinpurifier.base.BaseActivity;
import com.welvivel.oulinpurifier.util.Constants;
import com.welvivel.oulinpurifier.util.HttpUtils;
import com.welvivel.oulinpurifier.util.MacUtils;
import com.welvivel.oulinpurifier.util.TimeCount;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机号验证码登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText etPhone;
    private EditText etCode;
    private TextView tvGetCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initArgs(Intent intent) {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        etPhone = findViewById(R.id.et_phone);
        etCode = findViewById(R.id.et_code);
        tvGetCode = findViewById(R.id.tv_get_code);
        tvGetCode.setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // The phone check runs before the switch on the view id, so an empty phone blocks both
        // sending a code and logging in.
        String phone = etPhone.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            ToastShow("请输入手机号");
            return;
        }
        // The form starts with the phone for both requests; the login branch adds "code" and "mac"
        // to the same map.
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        switch (v.getId()) {
            case R.id.tv_get_code:
                HttpUtils.okPost(this, Constants.URL_SEND_CODE, map, new HttpUtils.OnPostCall() {
                    @Override
                    public void onSuccess(Response<String> response, String code, String msg) {
                        if ("10000".equals(code)) {
                            // Started only on code "10000"; any other reply code, and any error,
                            // starts nothing.
                            new TimeCount(60000, 1000, tvGetCode).start();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {

                    }
                });
                break;
            case R.id.tv_login:
                // Only login needs the code; an empty code after trimming shows a toast and sends
                // nothing.
                String smsCode = etCode.getText().toString().trim();
                if (StringUtils.isEmpty(smsCode)) {
                    ToastShow("请输入验证码");
                    return;
                }
                map.put("code", smsCode);
                // The login form carries three fields: phone, code and the MAC reported by
                // MacUtils.
                map.put("mac", MacUtils.getMac(this));
                HttpUtils.okPost(this, Constants.URL_LOGIN, map, new HttpUtils.OnPostCall() {
                    @Override
                    public void onSuccess(Response<String> response, String code, String msg) {
                        // A non-"10000" login reply stores nothing and keeps the user on this
                        // screen.
                        if (!"10000".equals(code)) {
                            return;
                        }
                        // data: {"token":"...","mqtt":{"prefix":"ssl","server":"...","sslport":8883,"clientid":"...","salt":"..."}}
                        JSONObject data = JSON.parseObject(response.body()).getJSONObject("data");
                        // Saves the phone captured when the button was clicked, not whatever the
                        // field holds when the reply arrives.
                        SPUtils.getInstance().put("phone", phone);
                        SPUtils.getInstance().put("token", data.getString("token"));
                        // The mqtt object is stored as a JSON string, not as separate preferences.
                        SPUtils.getInstance().put("MQTTConfig", data.getString("mqtt"));
                        // Finishing removes this screen from the back stack, so back from
                        // MainActivity does not return to the login form.
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        finish();
                    }

                    @Override
                    public void onError(Response<String> response) {

                    }
                });
                break;
        }
    }
}

/*
 * Sends Wi‑Fi credentials to a device over EasyLink and then finds that device through the server.
 * On each resume it checks location permissions (and GPS on O and later), then registers a
 * receiver that fills the network name field and stores the connection frequency. Confirm
 * validates input, starts EasyLink, saves or clears the password and starts a 60‑second countdown
 * shown in a progress dialog. If mac is still empty 20 seconds after EasyLink starts, mHandler
 * starts a 2‑second polling loop; a matching server code stops polling, countdown and EasyLink,
 * and the countdown's end posts a timeout that stops polling.
 */
package com.welvivel.oulinpurifier.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.lzy.okgo.model.Response;
import com.welvivel.oulinpurifier.R;
import com.welvivel.oulinpurifier.base.BaseActivity;
import com.welvivel.oulinpurifier.component.CommonDialog;
import com.welvivel.oulinpurifier.component.ProgressDialog;
import com.welvivel.oulinpurifier.component.TitleBar;
import com.welvivel.oulinpurifier.util.Constants;
import com.welvivel.oulinpurifier.util.GpsUtils;
import com.welvivel.oulinpurifier.util.HttpUtils;
import com.welvivel.oulinpurifier.util.WiFi5gManager;

import io.fogcloud.sdk.easylink.api.EasylinkP2P;
import io.fogcloud.sdk.easylink.helper.EasyLinkCallBack;
import io.fogcloud.sdk.easylink.helper.EasyLinkParams;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class AddDeviceActivity extends BaseActivity implements View.OnClickListener,EasyPermissions.PermissionCallbacks{
    private static final String TAG = "9999";
    @BindView(R.id.title_bar)
    TitleBar titleBar;
    @BindView(R.id.et_wifi_name)
    EditText etWifiName;
    @BindView(R.id.et_wifi_pwd)
    EditText etWifiPwd;
    @BindView(R.id.checkbox_0)
    CheckBox checkbox0;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;

    private EasylinkP2P elp2p;//EasyLink配网
    private CountDownTimer timer;
    private String mac = "";//从p2p配网返回的MAC地址
    private ProgressDialog progressDialog;
    /**
     * Sent as the cate and type parameters of every find-device request.
     */
    private String cate = "JSQ";
    private String type = "OLxx";
    private WifiReceiver wifiReceiver;
    /**
     * Chosen by initPermission for the running SDK level; the same array is used for both the
     * check and the request.
     */
    private String[] permissions;
    private String lastWifiName = "";//WifiReceiver最后读到的网络名
    private static final int WIFI_LOCATION = 101;
    /**
     * Matches the location settings screen's return in onActivityResult.
     */
    private static final int GPS_REQUEST_CODE = 102;

    /**
     * Main-thread switch that drives the discovery stages. Returning false also lets the Handler's
     * own handleMessage run, which for a plain Handler does nothing.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Sent right after EasyLink starts. It waits 20 s and moves to polling only if no
                // MAC has arrived by then.
                case 1001:
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (StringUtils.isEmpty(mac))
                            {
                                mHandler.sendEmptyMessage(0);
                            }

                        }
                    }, 20000);
                    break;
                case 0:
                    //通过网络轮询进行设备发现
                    searchDeviceHandler.post(searchDeviceRunnable);

                    break;
                // Posted when the countdown ends. Removing the runnable ends the loop, because
                // each run reposts itself.
                case 4000:
                    ToastShow("连接超时,请重新配置");
                    searchDeviceHandler.removeCallbacks(searchDeviceRunnable);
                    break;
            }
            return false;
        }
    });
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_confirm:
                // WifiReceiver stores the frequency in MHz as text, so "5180" starts with "5" and
                // "2437" does not. This is only a warning, and setup goes on.
                String freq = SPUtils.getInstance().getString("wifiFrequency");
                if(!StringUtils.isEmpty(freq) && freq.startsWith("5")){
                    ToastShow("暂不支持5G Wifi，可能出现配网失败");
                }

                // The name is checked after trimming, the same trimmed value that initEasyP2pLink
                // sends.
                if (StringUtils.isEmpty(etWifiName.getText().toString().trim())) {
                    ToastShow("WIFI名不得为空");
                    return;
                }
                // The password is sent as typed, spaces included. An empty one is rejected.
                String pwd = etWifiPwd.getText().toString();
                if (StringUtils.isEmpty(pwd)) {
                    ToastShow("请输入密码");
                    return;
                }
                // EasyLink starts before message 1001 is sent, so the 20‑second wait counts from
                // the start of the broadcast.
                initEasyP2pLink(pwd);
                //20s后仍未拿到MAC 则开始轮询设备
                mHandler.sendEmptyMessage(1001);
                // initView refills the field from this value next time. Unchecking stores "", so
                // no older password comes back.
                if (checkbox0.isChecked()) {
                    SPUtils.getInstance().put("wifiPwd", pwd);
                } else {
                    SPUtils.getInstance().put("wifiPwd", "");
                }

                progressDialog.show();
                // The timer must already exist here; initView creates it.
                timer.start();
                break;
        }
    }


    private Handler searchDeviceHandler = new Handler();
    /**
     * Each run sends one request and schedules the next one 2 s later, so the loop lasts until
     * removeCallbacks is called in the timeout, success or onDestroy path.
     */
    private Runnable searchDeviceRunnable = new Runnable() {
        @Override
        public void run() {
            searchDevice();
            searchDeviceHandler.postDelayed(searchDeviceRunnable, 2000);
        }
    };

    /**
     * mac is added only once it is known, so before EasyLink reports one the query carries only
     * cate and type.
     */
    private void searchDevice() {
        Map<String, Object> params = new HashMap<>();
        params.put("cate", cate);
        params.put("type", type);
        if(!StringUtils.isEmpty(mac))
            params.put("mac", mac);

        HttpUtils.okPost(this, Constants.URL_FIND_DEVICE, params, new HttpUtils.OnPostCall() {

            @Override
            public void onSuccess(Response<String> response, String retCode, String msg) {
                try {
                    // A body that is not a JSON object throws here, so that response is ignored
                    // and polling carries on.
                    JSONObject jsObj = new JSONObject(response.body());
                    // Either code ends discovery. The dialog is dismissed unless the activity is
                    // finishing, then polling, the countdown and EasyLink are stopped. Any other
                    // code, or onError, leaves polling running.
                    if(retCode.equals("10000") || retCode.equals("80005")){
                        if(!isFinishing())
                            progressDialog.dismiss();
                        searchDeviceHandler.removeCallbacks(searchDeviceRunnable);
                        timer.cancel();
                        stopEasyP2pLink();

                        // Only 10000 navigates. CLEAR_TOP with SINGLE_TOP returns to an existing
                        // MainActivity in the task and removes the activities above it, this one
                        // included.
                        if(retCode.equals("10000") && !isFinishing()){
                            Intent intent = new Intent(AddDeviceActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e){

                }
            }

            @Override
            public void onError(Response<String> response) {

            }
        });
    }

    /**
     * Builds a new EasylinkP2P on the application context on each confirm. elp2p keeps the latest
     * one so stopEasyP2pLink can reach it.
     */
    private void initEasyP2pLink(String password) {
        Log.e(TAG, "开始配网");
        elp2p = new EasylinkP2P(getApplicationContext());
        EasyLinkParams easylinkParams = new EasyLinkParams();

        easylinkParams.runSecond = 60000;
        easylinkParams.ssid = etWifiName.getText().toString().trim();
        easylinkParams.password = password;
        easylinkParams.sleeptime = 20;


        elp2p.startEasyLink(easylinkParams, new EasyLinkCallBack() {
            @Override
            public void onSuccess(int code, String message) {
                Log.e("easyLink--init--success", code + "---deviceSdk------" + message);
                Log.e(TAG, "======================================");
                System.out.println("tester:::" +code+"   "+message);
                Log.e(TAG, message);
                try {
                    // The SDK message is read as JSON and a non-empty "MAC" value is stored. A
                    // missing key throws, and mac keeps its previous value.
                    JSONObject jsonObject = new JSONObject(message);
                    String macTemp = jsonObject.getString("MAC");
                    if (!StringUtils.isEmpty(macTemp)) {
                        mac = macTemp;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "onSuccess: " + e.toString());
                    e.printStackTrace();
                }
                // The SDK code is forwarded as the message's what. A code equal to 1001, 0 or 4000
                // runs that case, and any other code does nothing.
                Message message1 = new Message();
                message1.what = code;
                mHandler.sendMessage(message1);
            }

            @Override
            public void onFailure(int code, String message) {
                Log.e("developer", "failure  " + message);
                Log.i("easyLink--init--failure", code + "----deviceSdk-----" + message);
            }

        });
    }

    /**
     * elp2p is null until confirm is first pressed, and both the success path and onDestroy call
     * this method.
     */
    private void stopEasyP2pLink() {
        if (elp2p != null) {
            elp2p.stopEasyLink(new EasyLinkCallBack() {

                @Override
                public void onSuccess(int code, String message) {
                    Log.i("easyLink--stop--success", code + "----deviceSdk-----" + message);
                }

                @Override
                public void onFailure(int code, String message) {
                    Log.i("easyLink--stop--failure", code + "----deviceSdk----" + message);
                }
            });
        }
    }

    /**
     * Unregisters the receiver from getWifiName, stops the polling loop so it does not keep
     * reposting after the activity is gone, and stops EasyLink.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(wifiReceiver != null){
            unregisterReceiver(wifiReceiver);
        }
        searchDeviceHandler.removeCallbacks(searchDeviceRunnable);
        stopEasyP2pLink();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_device;
    }

    @Override
    protected void initArgs(Intent intent) {

    }

    @Override
    protected void initData() {

    }

    /**
     * Wires the listeners, restores the saved password, then creates the dialog and timer that
     * onClick needs.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        titleBar.setBackOnclickListener(this);
        titleBar.setTitle("连接设备");
        tvConfirm.setOnClickListener(this);
        String wifiPwd = SPUtils.getInstance().getString("wifiPwd");
        if (!StringUtils.isEmpty(wifiPwd)) {
            etWifiPwd.setText(wifiPwd);
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        initEdit();

        initTimer();
    }

    /**
     * Runs the permission check on every resume, so returning from settings or the permission
     * dialog checks again; each pass registers the receiver afresh through getWifiName.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initPermission();
    }

    private void initTimer() {
        // Lasts 60 s with 1 s ticks. l is the remaining milliseconds, so 42500 shows "(42s)".
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                progressDialog.setTvDownTime("请稍等 (" + l / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                // Skips the dismiss and the timeout message when the activity is already closing.
                if (isFinishing()) {
                    return;
                }
                progressDialog.dismiss();
                Log.e(TAG, "onFinish: ");
                Message message = new Message();
                message.what = 4000;
                mHandler.sendMessage(message);

            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //绑定视图
        ButterKnife.bind(this);
    }

    /**
     * 表情过滤
     */
    private void initEdit() {
        // Any inserted chunk that contains a character in these ranges is dropped as a whole, with
        // a toast. Returning null keeps the input as typed.
        InputFilter emoji = new InputFilter() {
            Pattern emojiPattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
                    Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Matcher emojiMatcher = emojiPattern.matcher(source);
                if (emojiMatcher.find()) {
                    ToastShow("不支持输入表情");
                    return "";
                }
                return null;
            }
        };
        // Applies only to the password field. LengthFilter caps it at 50 characters.
        etWifiPwd.setFilters(new InputFilter[]{emoji, new InputFilter.LengthFilter(50)});
    }

    @AfterPermissionGranted(value = WIFI_LOCATION)
    private void initPermission() {
        Log.e(TAG, "initPermission: ");
        // From Android Q, reading the SSID needs fine location. Background location is not asked
        // for, since from Android R a request that joins it to foreground location is refused.
        // Earlier versions ask for coarse location plus network and Wi‑Fi state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.CHANGE_WIFI_STATE};

        } else {
            permissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE
            };
        }
        // On O and later the GPS check runs first and may already call getWifiName. The permission
        // check can call it again, and the guard there replaces the first receiver.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            initGps();
        }
        // With every permission held, the receiver is registered. Otherwise EasyPermissions shows
        // the rationale and requests with WIFI_LOCATION.
        if (EasyPermissions.hasPermissions(this, permissions)) {
           getWifiName();
        } else {
            EasyPermissions.requestPermissions(this, "获取Wifi名称需要开启定位权限",
                    WIFI_LOCATION, permissions);
        }
    }

    /**
     * If GPS is off, a dialog that outside taps can't dismiss opens location settings.
     * onActivityResult then calls this again, so the check repeats until GPS is on.
     */
    private void  initGps(){
        boolean isOPen = GpsUtils.isOPen(this);
        Log.e(TAG, "onPermissionsGranted: " + isOPen);
        if (!isOPen) {
            //去打开gps
            CommonDialog commonDialog = new CommonDialog(this, "获取wifi名",
                    "获取wifi名需要打开GPS", "去打开GPS");
            commonDialog.setCanceledOnTouchOutside(false);
            commonDialog.setConfirmClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, GPS_REQUEST_CODE); // 设置完成后返回到原来的界面

                    commonDialog.dismiss();
                }
            });

            commonDialog.show();
        } else {
            getWifiName();
        }
    }

    /**
     * Each of these broadcasts makes WifiReceiver read the current name again.
     */
    private void getWifiName() {
        //避免重复注册导致旧的receiver无法注销
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
        wifiReceiver = new WifiReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(wifiReceiver, filter);
    }

    /**
     * resultCode is not checked; initGps reads the GPS state again itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //获取wifi
        if (requestCode == GPS_REQUEST_CODE) {
            Log.e(TAG, "onActivityResult: ");
            initGps();
        }
    }

    /**
     * Ignores names that are empty or contain "unknown".
     */
    private class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String wifiName = WiFi5gManager.getWifiName(AddDeviceActivity.this);
            Log.e(TAG, "onReceive: " +wifiName );
            try{
                if (!StringUtils.isEmpty(wifiName) && !wifiName.contains("unknown")) {
                    // Only a change of network overwrites the field, so the user's edits stay.
                    if (!wifiName.equals(lastWifiName)) {
                        etWifiName.setText(wifiName);
                    }
                    // Stored even when unchanged, so the next reading is compared with the latest
                    // network.
                    lastWifiName = wifiName;
                    WifiManager wifi_service = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
                    WifiInfo wifiInfo = wifi_service.getConnectionInfo();
                    // getFrequency gives MHz, so a 2412 MHz link is stored as "2412" for onClick's
                    // 5 GHz warning.
                    String freq = wifiInfo.getFrequency()+"";
                    SPUtils.getInstance().put("wifiFrequency", freq);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}

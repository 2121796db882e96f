/*
 * Shows one purifier's detail screen and lets the user toggle power and wash or reset one chosen
 * filter. Device state arrives two ways: a one-off HTTP fetch in getDevInfo when the view is
 * built, and MQTT messages delivered as EventBus events to getMqttMessage. Both paths feed the
 * same setters, which keep the last power and wash values in fields. Device commands go out only
 * through controlDevice, as HTTP posts carrying the device id. initArgs must run before initView,
 * because initView subscribes to the topic built from the intent and reads the DeviceVo taken from
 * it.
 */
package com.welvivel.oulinpurifier.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.lzy.okgo.model.Response;
import com.welvivel.oulinpurifier.R;
import com.welvivel.oulinpurifier.base.BaseActivity;
import com.welvivel.oulinpurifier.component.CommonDialog;
import com.welvivel.oulinpurifier.component.FilterView;
import com.welvivel.oulinpurifier.component.OfflineDialog;
import com.welvivel.oulinpurifier.component.ProgressDialog;
import com.welvivel.oulinpurifier.model.DeviceInfoVo;
import com.welvivel.oulinpurifier.model.DeviceVo;
import com.welvivel.oulinpurifier.service.MqttService;
import com.welvivel.oulinpurifier.util.Constants;
import com.welvivel.oulinpurifier.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述 设备详情页
 */
public class DeviceActivity extends BaseActivity implements View.OnClickListener{
    @BindView(R.id.tv_device_name)
    TextView tvDeviceName;
    @BindView(R.id.iv_setting)
    ImageView ivSetting;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.ll_wash)
    LinearLayout llWash;
    @BindView(R.id.ll_power)
    LinearLayout llPower;
    @BindView(R.id.ll_reset)
    LinearLayout llReset;
    @BindView(R.id.tv_phone_num)
    TextView tvPhoneNum;
    @BindView(R.id.ll_phone)
    LinearLayout llPhone;
    @BindView(R.id.ll_has_device)
    LinearLayout llHasDevice;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_wash)
    ImageView ivWash;
    @BindView(R.id.iv_power)
    ImageView ivPower;
    @BindView(R.id.iv_refresh)
    ImageView ivRefresh;
    @BindView(R.id.filter_view_1)
    FilterView filterView1;
    @BindView(R.id.filter_view_2)
    FilterView filterView2;
    @BindView(R.id.filter_view_3)
    FilterView filterView3;
    @BindView(R.id.filter_view_4)
    FilterView filterView4;
    @BindView(R.id.filter_view_5)
    FilterView filterView5;
    /**
     * did identifies the device in every HTTP request and in the MQTT topic. All three strings are
     * overwritten from the launching intent in initArgs.
     */
    private String did = "", dvcName = "", myTopic = "";
    private OfflineDialog offlineDialog;
    /**
     * Last applied power and wash values. -1 means no value has been seen yet, so the first update
     * from any source always sets the icon. onClick reads them to choose the toggle command and to
     * refuse wash and reset while power is 0.
     */
    private int power = -1, wash = -1;
    /**
     * Each flag mirrors one filter checkbox and is written only by that checkbox's listener. The
     * reset button reads the flags to decide which filter to reset.
     */
    private boolean filter1 = false;
    private boolean filter2 = false;
    private boolean filter3 = false;
    private boolean filter4 = false;
    private boolean filter5 = false;
    /**
     * Device summary passed in by the caller. It supplies the initial power and online state and
     * is forwarded unchanged to SettingActivity.
     */
    private DeviceVo deviceVo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device;
    }

    @Override
    protected void initArgs(final Intent intent) {
        did = intent.getStringExtra("did");
        dvcName = intent.getStringExtra("dvcName");
        deviceVo = (DeviceVo) intent.getSerializableExtra("deviceVo");
        // MQTT multi-level wildcard: for did "abc" this becomes "smt/abc/#", which matches every
        // subtopic under that device. onDestroy unsubscribes the same string.
        myTopic = "smt/" + did + "/#";
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ivBack.setOnClickListener(this);
        ivSetting.setOnClickListener(this);
        tvPhoneNum.setOnClickListener(this);
        llPower.setOnClickListener(this);
        llReset.setOnClickListener(this);
        llWash.setOnClickListener(this);

        if (!StringUtils.isEmpty(dvcName))
            tvDeviceName.setText(dvcName);

        // The offline dialog's confirm button opens AddDeviceActivity without closing this screen.
        offlineDialog = new OfflineDialog(this);
        offlineDialog.setConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DeviceActivity.this, AddDeviceActivity.class);
                startActivity(intent);
            }
        });
        // Registers with EventBus before subscribing, so the handlers are in place by the time
        // this device's messages start to arrive.
        EventBus.getDefault().register(this);
        MqttService.subscribe(myTopic);
        // Shows the state carried in the intent first. getDevInfo then replaces power, wash,
        // status and filters once the server answers, and later MQTT messages keep them current.
        setPowerView(deviceVo.getIson());
        setOnline(deviceVo.getIsonline());
        getDevInfo();
        initFilterListener();
    }

    private void initFilterListener() {
        // Each of the five listeners records its own flag. When its box becomes checked, it
        // unchecks the other four so the user picks a single filter to reset.
        filterView1.addCheckboxChangeListener(new FilterView.OnChangeListener() {
            @Override
            public void onChange(boolean isCheck) {
                filter1 = isCheck;
                if (isCheck) {
                    filterView2.setCheckBox(false);
                    filterView3.setCheckBox(false);
                    filterView4.setCheckBox(false);
                    filterView5.setCheckBox(false);
                }
                // If any flag is set, the refresh icon is lit; with none set, it goes back to the
                // plain icon.
                if (filter1 || filter2 || filter3 || filter4 || filter5)
                    setRefreshView("1");
                else
                    setRefreshView("0");
            }
        });
        filterView2.addCheckboxChangeListener(new FilterView.OnChangeListener() {
            @Override
            public void onChange(boolean isCheck) {
                filter2 = isCheck;
                if (isCheck) {
                    filterView1.setCheckBox(false);
                    filterView3.setCheckBox(false);
                    filterView4.setCheckBox(false);
                    filterView5.setCheckBox(false);
                }
                if (filter1 || filter2 || filter3 || filter4 || filter5)
                    setRefreshView("1");
                else
                    setRefreshView("0");
            }
        });
        filterView3.addCheckboxChangeListener(new FilterView.OnChangeListener() {
            @Override
            public void onChange(boolean isCheck) {
                filter3 = isCheck;
                if (isCheck) {
                    filterView1.setCheckBox(false);
                    filterView2.setCheckBox(false);
                    filterView4.setCheckBox(false);
                    filterView5.setCheckBox(false);
                }
                if (filter1 || filter2 || filter3 || filter4 || filter5)
                    setRefreshView("1");
                else
                    setRefreshView("0");
            }
        });
        filterView4.addCheckboxChangeListener(new FilterView.OnChangeListener() {
            @Override
            public void onChange(boolean isCheck) {
                filter4 = isCheck;
                if (isCheck) {
                    filterView1.setCheckBox(false);
                    filterView2.setCheckBox(false);
                    filterView3.setCheckBox(false);
                    filterView5.setCheckBox(false);
                }
                if (filter1 || filter2 || filter3 || filter4 || filter5)
                    setRefreshView("1");
                else
                    setRefreshView("0");
            }
        });
        filterView5.addCheckboxChangeListener(new FilterView.OnChangeListener() {
            @Override
            public void onChange(boolean isCheck) {
                filter5 = isCheck;
                if (isCheck) {
                    filterView1.setCheckBox(false);
                    filterView2.setCheckBox(false);
                    filterView3.setCheckBox(false);
                    filterView4.setCheckBox(false);
                }
                if (filter1 || filter2 || filter3 || filter4 || filter5)
                    setRefreshView("1");
                else
                    setRefreshView("0");
            }
        });
    }

    /**
     * Runs on the main thread for each MqttMessage posted to the default EventBus and reads the
     * payload as the JSON of a DeviceInfoVo. The finishing check stops a closing screen from being
     * updated. Any failure is caught and only printed, so a bad message can leave the screen
     * partly updated by the steps that ran before it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMqttMessage(MqttMessage mqttMessage) {
        System.out.println("tester:::device++  " + mqttMessage.toString());
        if (isFinishing())
            return;
        try {
            DeviceInfoVo info = JSONObject.parseObject(mqttMessage.toString(), DeviceInfoVo.class);
            // Power and wash are turned into strings because the two setters compare and parse
            // strings. The current power value is also handed to each filter view together with
            // its remaining percentage.
            setPowerView(info.getPower() + "");
            setWashView(info.getWash() + "");
            setTvStatus(info.getState());
            setFilter1(info.getFilter1Remained(), info.getPower());
            setFilter2(info.getFilter2Remained(), info.getPower());
            setFilter3(info.getFilter3Remained(), info.getPower());
            setFilter4(info.getFilter4Remained(), info.getPower());
            setFilter5(info.getFilter5Remained(), info.getPower());
            // Only this path updates the online state, so the offline dialog reacts to MQTT
            // messages but not to the HTTP fetch.
            setOnline(info.getIsonline());
            // Caches the flow total under the key flowSum in the default shared preferences,
            // replacing any earlier value.
            SPUtils.getInstance().put("flowSum", info.getFlowSum());
        } catch (Exception e) {
            System.out.println("tester::" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Receives every String posted to the default EventBus and shows it as the device name. An
     * empty or null string is ignored, so the current name stays.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setDevName(String devName) {
        if (StringUtils.isEmpty(devName))
            return;
        tvDeviceName.setText(devName);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_setting:
                Intent intent2 = new Intent(DeviceActivity.this, SettingActivity.class);
                intent2.putExtra("deviceVo", deviceVo);
                startActivity(intent2);
                break;
            case R.id.tv_phone_num:
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-000-0000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.ll_power:
                // Sends the opposite of the last known state. With power 1 it sends power 0; with
                // 0 or the initial -1 it sends power 1.
                controlDevice(power == 1 ? "{\"power\":0}" : "{\"power\":1}");
                break;
            case R.id.ll_reset:
                // Reset and wash are refused only while power is exactly 0. The initial -1, before
                // any state has arrived, lets them through.
                if (power == 0){
                    ToastShow("请先打开开关");
                    return;
                }
                if (!filter1&&!filter2&&!filter3&&!filter4&&!filter5){
                    ToastShow("请选中一个滤芯");
                    return;
                }
                // The chain keeps the highest-numbered selected filter. For example, with filter2
                // and filter4 set, cmd4 becomes {"filterReset":4}, and cmd5 copies it because
                // filter5 is false.
                String cmd1 = filter1 ? "{\"filterReset\":1}" : "";
                String cmd2 = filter2 ? "{\"filterReset\":2}" : cmd1;
                String cmd3 = filter3 ? "{\"filterReset\":3}" : cmd2;
                String cmd4 = filter4 ? "{\"filterReset\":4}" : cmd3;
                String cmd5 = filter5 ? "{\"filterReset\":5}" : cmd4;
                // Nothing is sent until the confirm button in this dialog is tapped.
                CommonDialog commonDialog = new CommonDialog(this, "确认复位", "请确认是否已更换好新滤芯，更换好新滤芯后，请点击确认键，进行相对应滤芯寿命复位！", "确认");
                commonDialog.setConfirmClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        commonDialog.dismiss();
                        controlDevice(cmd5);
                    }
                });
                commonDialog.show();
                break;
            case R.id.ll_wash:
                if (power == 0){
                    ToastShow("请先打开开关");
                    return;
                }
                // Same toggle rule as power: wash 1 sends 0, and any other value sends 1.
                controlDevice(wash == 1 ? "{\"wash\":0}" : "{\"wash\":1}");
                break;
        }
    }


    /**
     * Posts the device id and a JSON command string to the control endpoint. A progress dialog
     * stays up from the request until either callback runs. On success code 10000 the server's
     * message is shown as a toast. The local power and wash fields are not changed here; they
     * update when the device's next state arrives.
     */
    private void controlDevice(final String cmd) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.show();
        Log.e("MainFragment", "controlDevice: " + cmd);
        Map<String, Object> map = new HashMap<>();
        map.put("did", did);
        map.put("cmd", cmd);
        HttpUtils.okPost(this, Constants.URL_DEV_CONTROL, map, true, new HttpUtils.OnPostCall() {
            @Override
            public void onSuccess(Response<String> response, String code, String msg) {
                dialog.dismiss();
                if (code.equals("10000")) {
                    ToastShow(msg);
                    // After a successful filter reset, all five checkboxes are cleared so the old
                    // selection cannot be sent again.
                    if (cmd.contains("filterReset")){
                        filterView1.setCheckBox(false);
                        filterView2.setCheckBox(false);
                        filterView3.setCheckBox(false);
                        filterView4.setCheckBox(false);
                        filterView5.setCheckBox(false);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Fetches the device's current state once by HTTP. The JSON body's data field is parsed into a
     * DeviceInfoVo and applied through the same setters as MQTT updates, except the online state.
     * A non-success code, a missing data field, a parse failure or a network error leaves the
     * screen unchanged.
     */
    private void getDevInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("did", did);
        HttpUtils.okPost(this, Constants.URL_DEV_INFO, map, new HttpUtils.OnPostCall() {
            @Override
            public void onSuccess(Response<String> response, String code, String msg) {
                if ("10000".equals(code)) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        if (jsonObject.containsKey("data")) {
                            DeviceInfoVo info = JSONObject.parseObject(jsonObject.getString("data"), DeviceInfoVo.class);
                            setPowerView(info.getPower() + "");
                            setWashView(info.getWash() + "");
                            setTvStatus(info.getState());
                            setFilter1(info.getFilter1Remained(), info.getPower());
                            setFilter2(info.getFilter2Remained(), info.getPower());
                            setFilter3(info.getFilter3Remained(), info.getPower());
                            setFilter4(info.getFilter4Remained(), info.getPower());
                            setFilter5(info.getFilter5Remained(), info.getPower());
                            SPUtils.getInstance().put("flowSum", info.getFlowSum());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Another device's screen must not receive this device's messages.
        EventBus.getDefault().unregister(this);
        // Removes the wildcard subscription that initView made, using the topic string built in
        // initArgs.
        MqttService.unsubscribe(myTopic);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigns every @BindView field through DeviceActivity_ViewBinding, which searches the
        // window's decor view. Every bound id must therefore already be in the displayed layout.
        ButterKnife.bind(this);

    }

    /**
     * "0" shows the offline dialog if it is not already showing. "1" dismisses it only while it is
     * showing and the activity is not finishing. Any other value, including null, leaves it as it
     * is.
     */
    private void setOnline(String state) {
        if ("0".equals(state) && !offlineDialog.isShowing()) {
            offlineDialog.show();
        } else if ("1".equals(state) && offlineDialog.isShowing() && !isFinishing()) {
            offlineDialog.dismiss();
        }
    }

    /**
     * Skips work when the parsed value equals the stored one. For example, the first "1" sets
     * power from -1 to 1 and shows the on icon, and a second "1" returns early. Any value other
     * than "1" shows the off icon.
     */
    private void setPowerView(String data) {
        if (power == Integer.parseInt(data)) {
            return;
        }
        power = Integer.parseInt(data);
        if ("1".equals(data)) {
            ivPower.setImageResource(R.mipmap.icon_power_on);
        } else {
            ivPower.setImageResource(R.mipmap.icon_power_off);
        }
    }


    /**
     * Same caching as setPowerView, applied to the wash field and wash icon.
     */
    private void setWashView(String data) {
        if (wash == Integer.parseInt(data)) {
            return;
        }
        wash = Integer.parseInt(data);
        if ("1".equals(data)) {
            ivWash.setImageResource(R.mipmap.icon_wash_on);
        } else {
            ivWash.setImageResource(R.mipmap.icon_wash_off);
        }
    }

    /**
     * Switches only the refresh icon; it is driven by the filter checkbox listeners, not by device
     * state.
     */
    private void setRefreshView(String data) {
        if ("1".equals(data)) {
            ivRefresh.setImageResource(R.mipmap.icon_refresh_on);
        } else {
            ivRefresh.setImageResource(R.mipmap.icon_refresh);
        }
    }

    /**
     * 设置状态
     *
     * @param data 0=>无状态 1=>待机 2=>制水 3=>冲洗 4=>检修
     */
    private void setTvStatus(int data) {
        // data indexes this array directly, so it must be 0 to 4. For example, 2 builds 净水器 + 制水 +
        // 中, and 0 leaves the middle word empty.
        String[] stateStr = {"", "待机", "制水", "冲洗", "检修"};
        String str = "净水器" + stateStr[data] + "中";
        tvStatus.setText(str);
    }

    /**
     * setFilter1 to setFilter5 differ only in which FilterView receives the remaining percentage
     * and the current power value.
     */
    private void setFilter1(int percent, int power) {
        filterView1.setPercent(percent, power);
    }

    private void setFilter2(int percent, int power) {
        filterView2.setPercent(percent, power);
    }

    private void setFilter3(int percent, int power) {
        filterView3.setPercent(percent, power);
    }

    private void setFilter4(int percent, int power) {
        filterView4.setPercent(percent, power);
    }

    private void setFilter5(int percent, int power) {
        filterView5.setPercent(percent, power);
    }

}

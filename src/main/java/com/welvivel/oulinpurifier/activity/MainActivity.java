/*
 * Home screen listing the account's devices. The list is fetched again on every onResume, so
 * coming back from other screens shows current data. Toggling a row's switch posts a power command
 * for that device id. Tapping a row opens DeviceActivity, and tv_add opens AddDeviceActivity. Each
 * creation also starts MqttService and checks once for an app update, showing an UpdateDialog when
 * the server's version string differs from this app's.
 */
package com.welvivel.oulinpurifier.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.AppUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lzy.okgo.model.Response;
import com.welvivel.oulinpurifier.R;
import com.welvivel.oulinpurifier.adapter.DeviceAdapter;
import com.welvivel.oulinpurifier.base.BaseActivity;
import com.welvivel.oulinpurifier.component.UpdateDialog;
import com.welvivel.oulinpurifier.model.AppUpdateVo;
import com.welvivel.oulinpurifier.model.DeviceVo;
import com.welvivel.oulinpurifier.service.MqttService;
import com.welvivel.oulinpurifier.util.Constants;
import com.welvivel.oulinpurifier.util.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 首页 设备列表
 */
public class MainActivity extends BaseActivity {
    /**
     * Created empty in initView and filled only by getDevices.
     */
    private DeviceAdapter deviceAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initArgs(Intent intent) {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with an empty list; rows appear only after the first successful
        // device-list reply.
        deviceAdapter = new DeviceAdapter(R.layout.item_device, new ArrayList<>());
        deviceAdapter.addSwitchChangeListener(new DeviceAdapter.SwitchCheckedListener() {
            @Override
            public void onChange(boolean isChecked, String did) {
                Map<String, Object> map = new HashMap<>();
                map.put("did", did);
                // The command is a JSON string sent as one form value; for example, switching on
                // device "d1" posts did=d1 and cmd={"power":1}.
                map.put("cmd", isChecked ? "{\"power\":1}" : "{\"power\":0}");
                // Both callbacks are empty, so a rejected or failed command is neither reported
                // nor reverted here, and the list is not reloaded.
                HttpUtils.okPost(MainActivity.this, Constants.URL_DEV_CONTROL, map, new HttpUtils.OnPostCall() {
                    @Override
                    public void onSuccess(Response<String> response, String code, String msg) {

                    }

                    @Override
                    public void onError(Response<String> response) {

                    }
                });
            }
        });
        deviceAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                DeviceVo deviceVo = deviceAdapter.getItem(position);
                Intent intent = new Intent(MainActivity.this, DeviceActivity.class);
                // Sends the id and name as separate extras and also the whole DeviceVo, which
                // travels because it is Serializable.
                intent.putExtra("did", deviceVo.getDid());
                intent.putExtra("dvcName", deviceVo.getDvcnm());
                intent.putExtra("deviceVo", deviceVo);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(deviceAdapter);
        findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AddDeviceActivity.class));
            }
        });
        // Runs in initView, so the service is started again each time this activity is created.
        startService(new Intent(this, MqttService.class));
    }

    @Override
    protected void initData() {
        // initData runs once per creation, while getDevices runs on every resume.
        checkUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getDevices();
    }

    private void getDevices() {
        // Uses the okPost overload with no form map; the list request sends no parameters.
        HttpUtils.okPost(this, Constants.URL_DEV_LIST, new HttpUtils.OnPostCall() {
            @Override
            public void onSuccess(Response<String> response, String code, String msg) {
                if ("10000".equals(code)) {
                    String data = JSON.parseObject(response.body()).getString("data");
                    // setList replaces the rows; a non-"10000" reply leaves the current list
                    // unchanged.
                    deviceAdapter.setList(JSON.parseArray(data, DeviceVo.class));
                }
            }

            @Override
            public void onError(Response<String> response) {

            }
        });
    }

    /**
     * 服务器给出最新版本，与本应用版本不同时提示更新。forcible 为 "1" 时不可关闭
     */
    private void checkUpdate() {
        // Unlike the other calls, this one passes a full URL built by Constants.getServerHost,
        // through okPostCusMap.
        HttpUtils.okPostCusMap(this, Constants.getServerHost(Constants.URL_UPDATE), new HashMap<>(), new HttpUtils.OnPostCall() {
            @Override
            public void onSuccess(Response<String> response, String code, String msg) {
                // Returns if the activity is already finishing, because showing a dialog on a
                // finishing activity's window can fail.
                if (!"10000".equals(code) || isFinishing()) {
                    return;
                }
                AppUpdateVo appUpdateVo = JSON.parseObject(JSON.parseObject(response.body()).getString("data"), AppUpdateVo.class);
                // Only string equality is tested, so any difference prompts, including a server
                // version older than the app, for example "1.0.2" against "1.0.3".
                if (appUpdateVo.getAppver().equals(AppUtils.getAppVersionName())) {
                    return;
                }
                UpdateDialog updateDialog = new UpdateDialog(MainActivity.this);
                updateDialog.setContent(appUpdateVo.getUpdmemo());
                // When forcible is "1", the dialog cannot be cancelled and no cancel handler is
                // set; any other value lets the cancel button dismiss it.
                if ("1".equals(appUpdateVo.getForcible())) {
                    updateDialog.setCancelable(false);
                } else {
                    updateDialog.setCancelClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateDialog.dismiss();
                        }
                    });
                }
                updateDialog.setConfirmClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the download link with ACTION_VIEW and does not dismiss the
                        // dialog, so a forced update is still showing when the user returns.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUpdateVo.getDwnlnk())));
                    }
                });
                updateDialog.show();
            }

            @Override
            public void onError(Response<String> response) {

            }
        });
    }
}

/*
 * Binds each DeviceVo to a list row showing its name, an online or offline label and an on/off
 * switch, and forwards only user-made switch toggles to a registered SwitchCheckedListener along
 * with the device's id. The owner must call addSwitchChangeListener before any toggle can reach a
 * row, because the switch callback calls the listener directly.
 */
package com.welvivel.oulinpurifier.adapter;

import android.util.Log;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welvivel.oulinpurifier.R;
import com.welvivel.oulinpurifier.model.DeviceVo;

import java.util.List;

public class DeviceAdapter extends BaseQuickAdapter<DeviceVo, BaseViewHolder> {

    public SwitchCheckedListener switchCheckedListener;
    public DeviceAdapter(int layoutResId, List<DeviceVo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final DeviceVo item) {
        helper.setText(R.id.tv_device_name, item.getDvcnm());

        // Only the exact string "1" counts as online; null or any other value shows the offline
        // label.
        if ("1".equals(item.getIsonline())) {
            helper.setText(R.id.tv_device_status, "在线");
        } else {
            helper.setText(R.id.tv_device_status, "离线");
        }

        // The switch state is set before the new listener is attached, so a listener left over
        // from this row's earlier item can still fire here; the isPressed guard below drops that
        // call.
        final Switch switch1 = helper.getView(R.id.switch_1);
        if ("1".equals(item.getIson())) {
            switch1.setChecked(true);
        } else {
            switch1.setChecked(false);
        }

        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e("TAG", "onCheckedChanged isPressed  isChecked： " + switch1.isPressed() + " " +isChecked);
                // only react to changes made by the user, not programmatic ones
                if (!switch1.isPressed()) {
                    return;
                }
                // item is the value captured for this binding, so the id reported is the device
                // currently shown in this row.
                switchCheckedListener.onChange(isChecked, item.getDid());
            }
        });
    }

    public void addSwitchChangeListener(SwitchCheckedListener switchCheckedListener) {
        this.switchCheckedListener = switchCheckedListener;
    }

    /**
     * Callback receiving the new switch state and the toggled device's did.
     */
    public interface SwitchCheckedListener {
        void onChange(boolean isChecked, String did);
    }

}

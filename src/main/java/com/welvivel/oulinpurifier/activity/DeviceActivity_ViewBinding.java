/*
 * Connects DeviceActivity's @BindView fields to the views in its layout and clears them again. The
 * one-argument constructor searches the activity window's decor view. The two-argument constructor
 * searches any given root, looking up each id, checking its type and storing it in the matching
 * field. unbind nulls those same fields and may run only once per binding.
 */
package com.welvivel.oulinpurifier.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvivel.oulinpurifier.R;
import com.welvivel.oulinpurifier.component.FilterView;

public class DeviceActivity_ViewBinding implements Unbinder {
  private DeviceActivity target;

  /**
   * Uses the decor view as the search root, so the activity's content view must already be set
   * when this runs.
   */
  public DeviceActivity_ViewBinding(DeviceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DeviceActivity_ViewBinding(DeviceActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is missing under source or the view has another
    // type, naming the field from the quoted text. All eighteen ids must therefore exist in the
    // layout.
    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
    target.ivSetting = Utils.findRequiredViewAsType(source, R.id.iv_setting, "field 'ivSetting'", ImageView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    target.llWash = Utils.findRequiredViewAsType(source, R.id.ll_wash, "field 'llWash'", LinearLayout.class);
    target.llPower = Utils.findRequiredViewAsType(source, R.id.ll_power, "field 'llPower'", LinearLayout.class);
    target.llReset = Utils.findRequiredViewAsType(source, R.id.ll_reset, "field 'llReset'", LinearLayout.class);
    target.tvPhoneNum = Utils.findRequiredViewAsType(source, R.id.tv_phone_num, "field 'tvPhoneNum'", TextView.class);
    target.llPhone = Utils.findRequiredViewAsType(source, R.id.ll_phone, "field 'llPhone'", LinearLayout.class);
    target.llHasDevice = Utils.findRequiredViewAsType(source, R.id.ll_has_device, "field 'llHasDevice'", LinearLayout.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.ivWash = Utils.findRequiredViewAsType(source, R.id.iv_wash, "field 'ivWash'", ImageView.class);
    target.ivPower = Utils.findRequiredViewAsType(source, R.id.iv_power, "field 'ivPower'", ImageView.class);
    target.ivRefresh = Utils.findRequiredViewAsType(source, R.id.iv_refresh, "field 'ivRefresh'", ImageView.class);
    target.filterView1 = Utils.findRequiredViewAsType(source, R.id.filter_view_1, "field 'filterView1'", FilterView.class);
    target.filterView2 = Utils.findRequiredViewAsType(source, R.id.filter_view_2, "field 'filterView2'", FilterView.class);
    target.filterView3 = Utils.findRequiredViewAsType(source, R.id.filter_view_3, "field 'filterView3'", FilterView.class);
    target.filterView4 = Utils.findRequiredViewAsType(source, R.id.filter_view_4, "field 'filterView4'", FilterView.class);
    target.filterView5 = Utils.findRequiredViewAsType(source, R.id.filter_view_5, "field 'filterView5'", FilterView.class);
  }

  @Override
  public void unbind() {
    DeviceActivity target = this.target;
    // target is cleared before the fields are, so a second unbind throws IllegalStateException
    // instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops each view reference so the activity no longer holds the views of its layout.
    target.tvDeviceName = null;
    target.ivSetting = null;
    target.tvStatus = null;
    target.llWash = null;
    target.llPower = null;
    target.llReset = null;
    target.tvPhoneNum = null;
    target.llPhone = null;
    target.llHasDevice = null;
    target.ivBack = null;
    target.ivWash = null;
    target.ivPower = null;
    target.ivRefresh = null;
    target.filterView1 = null;
    target.filterView2 = null;
    target.filterView3 = null;
    target.filterView4 = null;
    target.filterView5 = null;
  }
}

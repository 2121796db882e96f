/*
 * Compound view showing one filter's name, a percent label, a checkbox and a bar whose height
 * follows the percent inside a fixed track. Values come from XML attributes at inflation or later
 * through the setters. Checkbox changes are relayed to a single OnChangeListener set with
 * addCheckboxChangeListener.
 */
package com.welvivel.oulinpurifier.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivel.oulinpurifier.R;

public class FilterView extends LinearLayout {

    private OnChangeListener onChangeListener;

    private TextView tvFilterName;
    private TextView tvPercent;
    private CheckBox checkBox;
    private RelativeLayout rlTrack;
    private RelativeLayout rlBar;

    public FilterView(Context context) {
        super(context);
        initView(context, null);
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public FilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * All three constructors route here; with no attrs only the inflated layout's own defaults
     * apply.
     */
    private void initView(Context context, AttributeSet attrs) {
        View root =  LayoutInflater.from(context).inflate(R.layout.filter_view, this);
        tvFilterName = root.findViewById(R.id.tv_filter_name);
        tvPercent = root.findViewById(R.id.tv_percent);
        checkBox = root.findViewById(R.id.checkbox_0);
        rlTrack = root.findViewById(R.id.rl_track);
        rlBar = root.findViewById(R.id.rl_bar);

        // The attribute percent defaults to 0 and is drawn in mode 1, so a filter declared in XML
        // gets the level colors.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FilterView);
            tvFilterName.setText(ta.getString(R.styleable.FilterView_filterName));
            tvPercent.setText(ta.getInteger(R.styleable.FilterView_filterPercent, 0) + "%");
            // This setChecked runs before the listener is attached below, so the XML value never
            // reaches onChangeListener.
            checkBox.setChecked(ta.getBoolean(R.styleable.FilterView_filterChecked, false));

            setPercent(ta.getInteger(R.styleable.FilterView_filterPercent, 0), 1);
            ta.recycle();

        }

        // Programmatic changes through setCheckBox also trigger this callback, not only user taps,
        // so a listener must be registered before either happens.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onChangeListener.onChange(isChecked);
            }
        });
    }

    public void setTvFilterName(String name) {
        tvFilterName.setText(name);
    }

    /**
     * mode 0 draws the bar brown and leaves the text color as it is; any other mode picks colors
     * by level.
     */
    public void setPercent(int percent, int mode) {
        // Clamps input to 0..100 so the bar never exceeds the track or goes negative; for example
        // 130 shows "100%" and a full bar.
        if (percent > 100) {
            percent = 100;
        } else if (percent < 0) {
            percent = 0;
        }

        tvPercent.setText(percent + "%");

        // scale the bar height to the track height by percent
        int filterHeight = rlTrack.getLayoutParams().height;
        int filterWidth = rlTrack.getLayoutParams().width;
        // Uses the track's layout-param height, so the track needs a fixed pixel height there.
        // Integer math floors: a 200-pixel track at 37% gives 200 * 37 / 100 = 74 pixels. The
        // width is copied from the track so both line up.
        int height = filterHeight * percent / 100;

        ViewGroup.LayoutParams layoutParams = rlBar.getLayoutParams();
        layoutParams.width = filterWidth;
        layoutParams.height = height;
        rlBar.setLayoutParams(layoutParams);

        if (mode == 0) {
            rlBar.setBackgroundResource(R.drawable.bg_et_brown_corner_8);
        } else {
            // Levels: 0 gives red text, 1 to 20 yellow text with a yellow bar, above 20 black text
            // with a blue bar; for example 15 takes the yellow branch. At 0 the bar already has
            // zero height, so only the text color is set.
            if (percent == 0) {
                tvPercent.setTextColor(Color.parseColor("#B91313"));
            } else if (percent <=20 ) {
                tvPercent.setTextColor(Color.parseColor("#CF9200"));
                rlBar.setBackgroundResource(R.drawable.bg_et_yellow_corner_8);
            } else {
                tvPercent.setTextColor(Color.parseColor("#000000"));
                rlBar.setBackgroundResource(R.drawable.bg_et_blue_corner_8);
            }
        }
    }

    public void setCheckBox(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void addCheckboxChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }


    public interface  OnChangeListener {
        void onChange(boolean isChecked);
    }
}

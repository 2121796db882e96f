/*
 * Compound title bar that inflates R.layout.title_bar into itself and exposes setters for the
 * title text and the back arrow's click listener.
 */
package com.welvivel.oulinpurifier.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivel.oulinpurifier.R;

/**
 * A back arrow (R.id.iv_back) and a title.
 */
public class TitleBar extends LinearLayout {

    private TextView tvTitle;
    private View ivBack;

    /**
     * Only the two-argument constructor exists, so the bar is built by XML inflation. Inflating
     * with this as root attaches the layout's children to this LinearLayout.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        View root = LayoutInflater.from(context).inflate(R.layout.title_bar, this);
        tvTitle = root.findViewById(R.id.tv_title);
        ivBack = root.findViewById(R.id.iv_back);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * Callers can branch on the clicked view's id, R.id.iv_back.
     */
    public void setBackOnclickListener(View.OnClickListener listener) {
        ivBack.setOnClickListener(listener);
    }
}

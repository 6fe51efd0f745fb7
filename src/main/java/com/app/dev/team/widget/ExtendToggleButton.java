/*
 * A ToggleButton whose background is tinted with one of two color resources, depending on whether
 * it is checked. Each constructor calls initView, which re-applies the current checked state
 * through the overridden setChecked, so the tint is correct from the start.
 */
package com.app.dev.team.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.app.dev.team.screenrecorder.R;

public class ExtendToggleButton extends ToggleButton {

	public ExtendToggleButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	public ExtendToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	public ExtendToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ExtendToggleButton(Context context) {
		super(context);
		initView();
	}
	
	@SuppressWarnings("deprecation")
	private void initView() {
		 // Applies the tint of the state the view was constructed with.
		 setChecked(isChecked());
	}
    
    @Override
    public void setChecked(boolean checked) {
        // The tint is set before super.setChecked. SRC_ATOP paints the color only over the
        // background's opaque pixels, and the view must have a background.
        if (checked) {
        	getBackground().setColorFilter(getResources().getColor(R.color.color_checked), PorterDuff.Mode.SRC_ATOP);
        } else {
        	getBackground().setColorFilter(getResources().getColor(R.color.color_uncheck), PorterDuff.Mode.SRC_ATOP);
        }
        super.setChecked(checked);
    }
}

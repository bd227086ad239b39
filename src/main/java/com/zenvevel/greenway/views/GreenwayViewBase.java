/*
 * A linear layout base whose checked state lives in an optional CheckBox and controls whether a
 * related layout is visible.
 */
package com.zenvevel.greenway.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class GreenwayViewBase extends LinearLayout implements View.OnClickListener {
	
	 protected static final String TAG = "GreenwayViewBase";
	 public boolean inGreenway;
	 CheckBox cb;
	 RelativeLayout cbyearrl;  
	 boolean hideExtra;
	 
	public GreenwayViewBase(Context context) {
		super(context);
	}
	public GreenwayViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public GreenwayViewBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle); 
	 }
	@Override
	 public void onClick(View view) { 
	}
	/**
	 * Shows cbyearrl only when b is true and hideExtra is false. cbyearrl is used without a null
	 * check, so it must be set before this is called.
	 */
	public void setChecked(boolean b) {
		if (cb!=null) {
			 cb.setChecked(b);
		}
		
		if (b) {
			cbyearrl.setVisibility(VISIBLE);
			 
		}else {
			cbyearrl.setVisibility(GONE);
			
		}
		if (hideExtra) {
			cbyearrl.setVisibility(GONE);
		}
	}
	/**
	 * Reports false when no checkbox has been set.
	 */
	public boolean isChecked() {
		
		if (cb!=null) {
			return cb.isChecked();
		}
		return false;
	}
	

}

/*
 * A wrapping layout of toggleable circles, built from a text-array attribute, that acts as a
 * single- or multi-choice question. The constructor reads the styled attributes, inflates one
 * circle per entry and registers itself as each circle's checked listener. onCheckedChanged then
 * enforces single choice and the negative option, forwards events to the optional listener and
 * refreshes the required-state background. setValue and setValues reset the group and then check
 * matching circles, while getValue, getValues and getTagValue read the checked state back from the
 * children. Only children whose class is exactly ToggleButtonCircle take part in these scans.
 */
package com.zenvevel.greenway.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.zenvevel.journeymap.R;

import java.util.ArrayList;

public class GreenwayCircleGroup extends FlowLayout implements CompoundButton.OnCheckedChangeListener {

	 private static final String TAG = "GreenwayCircleGroup";
	/**
	 * Overwritten in the constructor, where the attribute default is true; when false, checking
	 * one circle unchecks the others.
	 */
	boolean allowMultiple=false;
	/**
	 * When true, a checked circle tagged "otherbutton" reports the text of otherEditText instead
	 * of its own label.
	 */
	private boolean has_other=false;
	private boolean required;
	CharSequence[] entries;
	private float fontSize;
	/**
	 * Shown, focused and given a cursor at the end of its text when the "otherbutton" circle is
	 * checked.
	 */
	EditText otherEditText=null;
	
	OnCustomEventListener mListener;
	
	 /**
	  * Receives the tag of each circle as it is checked (onCircled) or unchecked (onCleared),
	  * including circles that the group itself unchecks.
	  */
	 public interface OnCustomEventListener {
	        public void onCircled(String tag);
	        public void onCleared(String tag);
	    }
	 public void setCustomEventListener(OnCustomEventListener eventListener) {
	        mListener = eventListener;
	    }
	
	public GreenwayCircleGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.GreenwayCircleGroup, 0, 0);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		has_negative =  array.getBoolean(R.styleable.GreenwayCircleGroup_circleHasNegative,false);
		allowMultiple =  array.getBoolean(R.styleable.GreenwayCircleGroup_circleAllowMultiple,true);
		has_other =  array.getBoolean(R.styleable.GreenwayCircleGroup_circleHasOther,false);
		required =  array.getBoolean(R.styleable.GreenwayCircleGroup_circleRequired,false);
	

		// Each entry is either "label" or "label;tag". The label becomes both the on and off text,
		// and the tag is what setValue matches and what events report. For example, "Yes;1" shows
		// Yes with tag "1", while "Maybe" gets the tag "Maybe".
		entries = array.getTextArray(R.styleable.GreenwayCircleGroup_circleEntries);
		// getDimension gives pixels, applied below as such; 30sp when the attribute is absent.
		fontSize= array.getDimension(R.styleable.GreenwayCircleGroup_circleFontSize,TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, getResources().getDisplayMetrics()));
		array.recycle();
	
		
		
		if (entries!=null) {
				    for (int i=0;i<entries.length; i++)
		        {
		        	    	String s = (String)entries[i];
		        	    	String[] values = s.split(";");
		        	    	// Inflated without attaching, so only the circle found inside it is
		        	    	// added to this layout below.
		        	    	View newChildLayout = inflater.inflate(R.layout.basecircleobject, this, false);
		    				ToggleButtonCircle circle = newChildLayout.findViewById(R.id.tb);
		    			
		    				circle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		    				
		    			circle.setTextOn(values[0]);
		    			circle.setTextOff(values[0]);
		    			
		    			if (values.length>1) {
		    				circle.setTag(values[1]);
		    			} else {
		    				circle.setTag(values[0]);
		    			}
		    			
		    			circle.setOnCheckedChangeListener(this);
		    			circle.setChecked(false);
		    			circle.setLayoutParams(new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		    
		    			addView(circle);	
		    				
		    			
		    				
		        	
	       }
				    
		}
		
		// Runs after the circles exist so that isValid can see them; with no circle checked, a
		// required group starts with the red box.
		drawRequiredBackground();
	} 
	 public GreenwayCircleGroup(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle); 
		 }

		
		/**
		 * Uses the red box when the group is required and no circle is checked, and the gray box
		 * otherwise. It is called after every change to the checked state or the required flag.
		 */
		private void drawRequiredBackground() {
			if (required == true && isValid()==false) {
				this.setBackground(getResources().getDrawable(R.drawable.redbox5));
			}else {
				this.setBackground(getResources().getDrawable(R.drawable.graybox));
			}
			invalidate();
			
	}
		
		public void reset() {
			for (int i=0;i<getChildCount();i++) {
				View c = this.getChildAt(i);
				// The exact class comparison skips other children and any subclass of
				// ToggleButtonCircle.
				if (c != null && c.getClass() == ToggleButtonCircle.class) {
					ToggleButtonCircle b = (ToggleButtonCircle) c;
					b.setChecked(false);
				}
			}
			 
			drawRequiredBackground();
		}
		
		/**
		 * Matches by label (getTextOn), unlike setValue, which matches by tag. Each circle whose
		 * label equals any given value is checked. Under single choice, each check unchecks the
		 * others through onCheckedChanged, so only the last match stays checked.
		 */
		public void setValues(String values[]) {
			reset();
			for (int i=0;i<values.length;i++) {
				for (int j=0;j<getChildCount();j++) {
					View c = this.getChildAt(j);
					if (c != null && c.getClass() == ToggleButtonCircle.class) {
						
						if (values[i].equals(((ToggleButtonCircle) c).getTextOn())) {
							
							((ToggleButtonCircle) c).setChecked(true);
						}
					}
				}
			}
			 
			drawRequiredBackground();
			this.invalidate();
		}
			
		/**
		 * Matches by tag, so for the entry "Yes;1" the call needs "1", not "Yes"; every circle
		 * with an equal tag is checked.
		 */
		@SuppressLint("NewApi")
		public void setValue(String value) {
			reset();
			for (int i=0;i<getChildCount();i++) {
				View c = this.getChildAt(i);
				if (c != null && c.getClass() == ToggleButtonCircle.class) {
					((ToggleButtonCircle) c).setChecked(false);
					break;
				}
			}
			
			for (int i=0;i<getChildCount();i++) {
				View c = this.getChildAt(i);
				if (c != null && c.getClass() == ToggleButtonCircle.class) {
					
					if (value.equals(((ToggleButtonCircle) c).getTag())) {
						
						((ToggleButtonCircle) c).setChecked(true);
					}
				}
			}
			
			drawRequiredBackground();
			this.invalidate();
		}

		/**
		 * Converts the number to its decimal text, so setValue(1) selects the circle tagged "1".
		 */
		public void setValue(int value) {
				setValue(value+"");
				
			}
		/**
		 * Returns the label of the first checked circle in child order. For the "otherbutton"
		 * circle when has_other is set, it returns the text of otherEditText instead. Returns null
		 * when nothing is checked.
		 */
		public String getValue() {
			
			for (int i=0;i<getChildCount();i++) {
				View c = this.getChildAt(i);
				
				if (c != null && c.getClass() == ToggleButtonCircle.class) {
					ToggleButtonCircle b= (ToggleButtonCircle) c;
				
					if (b.isChecked()) {
						
				
					if (has_other==true && c.getTag().equals("otherbutton")) {
					
						return otherEditText.getText().toString();
					}else {
						return (String) b.getText();
					}
				}
				}
			}
			return null;
		}
		
		
		
		/**
		 * Collects the same strings as getValue, but for every checked circle, in child order; the
		 * list is empty when none is checked.
		 */
		public ArrayList getValues( ) {
			ArrayList<String> selected = new ArrayList<String>();
			for (int i=0;i<getChildCount();i++) {
				View c = this.getChildAt(i);
				if (c != null && c.getClass() == ToggleButtonCircle.class) {
					ToggleButtonCircle b= (ToggleButtonCircle) c;
					
					if (b.isChecked()) {
		
						if (has_other==true && c.getTag().equals("otherbutton")) {
						
							selected.add(otherEditText.getText().toString());
						}else {
							selected.add((String) b.getText());
						}
					}
				}
			}
			return selected;
		}
		
		
		 
	    /**
	     * Parses the tag of the last checked circle as an integer. It returns 0 when none is
	     * checked or the tag is not numeric; for example, tag "3" gives 3 and tag "Yes" gives 0.
	     */
	    public int getTagValue() { 
	       
	        int value=0;
	                                            
	                for (int i=0;i<getChildCount();i++) {
				        	
				        	View c = this.getChildAt(i);
				
						if (c != null && c.getClass() == ToggleButtonCircle.class) {
				        	 ToggleButtonCircle b= (ToggleButtonCircle) c;
				        	    
				        	    if (b.isChecked()) {
				        	    		try{
				        	    			Log.d(TAG," entry was matched, tag="+b.getTag());
				        	    			value=Integer.valueOf((String) b.getTag());
				        	    		}catch (Exception e) {
				        	    			Log.e(TAG,""+e);
				        	    			value=0;
				        	    		}
				        	    }
						}
	                }
	        return value;
	    }

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			String tag=(String) buttonView.getTag();
			// Single choice clears the others only when a circle is checked; the negative option
			// clears them whether it is being checked or unchecked.
			boolean clearAllTags=!allowMultiple && isChecked;
			if (has_negative && tag.equals(negative_string)) clearAllTags=true;
			Log.d(TAG,"clicked on entry : "+tag+" clearAllTags="+clearAllTags);
			boolean shouldShowOtherEditText=isChecked && tag.equals("otherbutton");
		    
				  if ( mListener != null) {
			      
			           // Notify the listener that the button was toggled.
			          if(isChecked) {
			                mListener.onCircled(tag);
			          }
			          else {
			                mListener.onCleared(tag);
			          }
			    }
				    // A checked circle plays its animation, and an unchecked one resets its fill
				    // to zero.
				    if (buttonView instanceof ToggleButtonCircle) {
				    	if (isChecked) {
				    		((ToggleButtonCircle) buttonView).startAnim();
				    	} else {
				    		((ToggleButtonCircle) buttonView).setPercentage(0);
				    	}
				    }
				   
				
				if (clearAllTags) {
					
					// Each setChecked(false) that changes a circle re-enters this method with
					// isChecked false, so the listener gets onCleared for that circle and its
					// animation resets.
					for (int i=0;i<getChildCount();i++) {
			        	View c = this.getChildAt(i);
			        	if (c != null && c.getClass() == ToggleButtonCircle.class) {
			        		if (tag.equals(c.getTag()) == false) {
			        			((ToggleButtonCircle) c).setChecked(false);
			        		}
			        	}
					}
				
				}
				
				// Treats the last child as the negative option, so the negative entry has to be
				// the final item in the entries.
				if (isChecked && has_negative && !tag.equals(negative_string)) {
					// uncheck negative option since an option was selected
					View c = this.getChildAt(getChildCount()-1);
			        	if (c != null && c.getClass() == ToggleButtonCircle.class) {
			        		
			        			((ToggleButtonCircle) c).setChecked(false);
				
					}
					// keep the selected option checked
			        	buttonView.setChecked(true);
				}
				
		            // Only checking the "otherbutton" circle reveals the field; unchecking it does
		            // not hide the field here.
		            if (otherEditText != null &&  shouldShowOtherEditText==true) {
		            	otherEditText.setVisibility(VISIBLE);
		            	otherEditText.setSelection(otherEditText.getText().length());
		            	otherEditText.requestFocus();

	      
		            }
		            drawRequiredBackground();
		}
		public boolean isRequired() {
			return required;
		}
		public void setRequired(boolean required) {
			this.required = required;
			drawRequiredBackground();
			this.postInvalidate();
		}
		/**
		 * A group that is not required is always valid; otherwise, at least one checked circle is
		 * needed.
		 */
		public boolean isValid() {
			if (!required ) {
				return true;
			}
			boolean found=false;
			for (int i=0;i<getChildCount();i++) {
				View c = this.getChildAt(i);
				if (c != null && c.getClass() == ToggleButtonCircle.class) {
					if (((ToggleButtonCircle) c).isChecked()) {
						found=true;
					}
				}
			}
			return found;
		}
		

		
		private final static String negative_string="Negative";
		
		private boolean has_negative;
}

/*
 * CircleGroup is a RadioGroup that builds one ToggleButtonCircle per XML entry and keeps the
 * circles' checked states consistent. It is its own checked-change listener, so every check or
 * uncheck, whether from a tap, reset or setValue(s), goes through onCheckedChanged. Checking a
 * circle starts its animation and reports the tag to the host through onCircled once the animation
 * ends. Unchecking reports through onCleared straight away. Single-choice mode and the negative
 * circle clear the other circles, and after each change the background is redrawn red or gray from
 * the required flag and isValid.
 */
package com.zenvevel.greenway.views;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.zenvevel.journeymap.R;

import java.util.ArrayList;

public class CircleGroup extends RadioGroup implements CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "GreenwayCircleGroup";
    /**
     * Gets onCircled and onCleared with the circle's tag; while it is null, changes are not
     * reported.
     */
    OnCustomEventListener mListener;
    private static final String negative_string="Negative";
    /**
     * When false, checking a circle unchecks the others and disables the checked circle until it
     * is unchecked again.
     */
    boolean allowMultiple=false;
    private boolean has_negative,has_other,required;
    /**
     * Shown and focused when the circle tagged "otherbutton" is checked; getValue and getValues
     * read its text instead of that circle's label when has_other is set.
     */
    EditText otherEditText=null;
    private float fontSize;
    CharSequence [] entries;

    public CircleGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes come from the theme with no default style; the TypedArray is recycled in the
        // finally block even if building the circles throws.
        TypedArray a = context.getTheme().obtainStyledAttributes( attrs, R.styleable.GreenwayCircleGroup, 0, 0);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);

        try {
            has_negative=a.getBoolean( R.styleable.GreenwayCircleGroup_circleHasNegative,false);
            allowMultiple=a.getBoolean( R.styleable.GreenwayCircleGroup_circleAllowMultiple,false);
            has_other=a.getBoolean( R.styleable.GreenwayCircleGroup_circleHasOther,false);
            required=a.getBoolean( R.styleable.GreenwayCircleGroup_circleRequired,false);
            entries=a.getTextArray(R.styleable.GreenwayCircleGroup_circleEntries);
            // getDimension gives pixels, applied below as such. Falls back to 20sp when the
            // attribute is absent.
            fontSize=a.getDimension( R.styleable.GreenwayCircleGroup_circleFontSize,TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));

            // With no circleEntries no circles are created, but the group still gets its
            // background below.
            if (entries !=null) {
                for (int i = 0; i < entries.length; ++i) {
                    String circle_with_tag = (String) entries[i];
                    // Example: "Yes;1" gives parts ["Yes","1"], so the label is Yes and the tag is
                    // 1; "Maybe" gives ["Maybe"], used as both label and tag. Parts after the
                    // second are ignored.
                    String[] parts = circle_with_tag.split(";");
                    Log.d(TAG, "splitGot an entry : "+circle_with_tag);
                    Log.d(TAG, "splitGot an parts.length : "+parts.length);
                    Log.d(TAG, "splitGot an parts[0] : "+parts[0]);
                    if(parts.length>1)
                        Log.d(TAG, "splitGot an parts[1] : "+parts[1]);
                    // generate the child
                    View newChildLayout = inflater.inflate(R.layout.basecircleobject, this, false);
                    ToggleButtonCircle circle = newChildLayout.findViewById(R.id.tb);
                    circle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                    circle.setTextOn(parts[0]);
                    circle.setTextOff(parts[0]);

                    // an entry "label;tag" uses the part after ';' as tag, otherwise the label itself
                    if (parts.length>1)
                        circle.setTag(parts[1]);
                    else
                        circle.setTag(parts[0]);

                    // From here on, every checked change of this circle runs this group's
                    // onCheckedChanged.
                    circle.setOnCheckedChangeListener(this);
                    circle.setChecked(false);
                    circle.setEnabled(true);
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    circle.setLayoutParams(params);
                    addView(circle);
                }
            }
            // Sets the starting background, red when required, since no circle is checked yet.
            drawRequiredBackground();
        } finally {
            a.recycle();
        }


    }

    public void setCustomEventListener(CircleGroup.OnCustomEventListener eventListener) {
        mListener = eventListener;
    }

    // Interface for callback to host.
    public interface OnCustomEventListener {
        void onCircled(String toggleOnString);
        void onCleared(String toggleOffString);
    }


    /**
     * Called after every state change so the red or gray box always reflects whether a required
     * group has a selection.
     */
    private void drawRequiredBackground()
    {
        if(required && !isValid())
            setBackground(getResources().getDrawable(R.drawable.redbox5));
        else
            setBackground(getResources().getDrawable(R.drawable.graybox));
        invalidate();
    }

    /**
     * The exact-class test skips any other child views. Each circle that was checked fires
     * onCheckedChanged, so the host gets onCleared for it.
     */
    public void reset()
    {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v != null && v.getClass() == ToggleButtonCircle.class) {
                ((ToggleButtonCircle)v).setChecked(false);
            }
        }
        drawRequiredBackground();
    }

    /**
     * Matches by label (getTextOn), not by tag. With entry "Yes;1", setValues({"Yes"}) checks it
     * but setValues({"1"}) does not. In single-choice mode each new match clears the earlier ones,
     * so the last match wins.
     */
    public void setValues(String entries[])
    {
        reset();

        for (int j=0;j<entries.length;j++) {
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                if (v != null && v.getClass() == ToggleButtonCircle.class) {
                    if (entries[j].equals(((ToggleButtonCircle) v).getTextOn())) {
                        ((ToggleButtonCircle) v).setChecked(true);
                    }
                }
            }
        }
        drawRequiredBackground();
        invalidate();
    }

    /**
     * Matches by tag. With entry "Yes;1", setValue("1") checks that circle and setValue("Yes")
     * checks none.
     */
    public void setValue(String entry)
    {
        reset();
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v != null && v.getClass() == ToggleButtonCircle.class) {
                ((ToggleButtonCircle) v).setChecked(false);
                break;
            }
        }

        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v != null && v.getClass() == ToggleButtonCircle.class) {
                if (entry.equals(((ToggleButtonCircle) v).getTag())) {
                    ((ToggleButtonCircle) v).setChecked(true);
                }
            }
        }
        drawRequiredBackground();
        invalidate();

    }

    /**
     * The int is turned into its decimal text, so setValue(3) checks the circle tagged "3".
     */
    public void setValue(int entry)
    {
        setValue(""+entry);
    }

    /**
     * Returns the first checked circle in child order, or null when none is checked.
     */
    public String getValue()
    {
        for (int i=0;i<getChildCount();i++)
        {
            View v=getChildAt(i);
            if(v !=null && v.getClass()==ToggleButtonCircle.class)
            {
                ToggleButtonCircle tb=(ToggleButtonCircle)v;
                if(tb.isChecked())
                {
                    if(has_other  && v.getTag().equals("otherbutton"))
                        return otherEditText.getText().toString();
                    else
                        return (String)tb.getText();
                }
            }
        }
        return null;
    }


    /**
     * Collects every checked circle's label, or the other text, in child order; the list is empty
     * when nothing is checked.
     */
    public ArrayList getValues()
    {
        ArrayList entries=new ArrayList();
        for (int i=0;i<getChildCount();i++)
        {
            View v=getChildAt(i);
            if(v !=null && v.getClass()==ToggleButtonCircle.class)
            {
                ToggleButtonCircle tb=(ToggleButtonCircle)v;
                if(tb.isChecked())
                {
                    if(has_other  && v.getTag().equals("otherbutton"))
                        entries.add(otherEditText.getText().toString());
                    else
                        entries.add((String)tb.getText());
                }
            }
        }
        return entries;
    }

    /**
     * The loop does not stop at a match, so the tag of the last checked circle wins. Returns ""
     * when none is checked or the tag is not a String, since the cast failure is caught.
     */
    public String getTagValue()
    {
        String entry="";
        for (int i=0;i<getChildCount();i++)
        {
            View v=getChildAt(i);
            if(v !=null && v.getClass()==ToggleButtonCircle.class)
            {
                ToggleButtonCircle tb=(ToggleButtonCircle)v;
                if(tb.isChecked())
                {
                    try {
                        Log.d(TAG, " entry was matched, tag="+tb.getTag());
                        entry = (String) tb.getTag();
                    }catch (Exception e)
                    {
                        Log.e(TAG,""+ e);
                        entry="";
                    }
                }
            }
        }
        return entry;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        final String tb_tag=(String)buttonView.getTag();

        // The negative circle forces clearing even when multiple choices are allowed, and on
        // uncheck as well as on check.
        boolean clearAllTags=(!allowMultiple && isChecked);

        if(has_negative && tb_tag.equals(negative_string))
            clearAllTags=true;

        Log.d(TAG, "clicked on entry : "+tb_tag+ " clearAllTags="+clearAllTags);

        boolean shouldShowOtherEditText=(isChecked && tb_tag.equals("otherbutton"));

        if(buttonView instanceof ToggleButtonCircle)
            if(isChecked)
            {
                final ToggleButtonCircle toggleButtonCircle=(ToggleButtonCircle)buttonView;
                // onCircled waits for the animation to end; isChecked is the value captured when
                // this change happened.
                toggleButtonCircle.addAnimListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if(mListener !=null && isChecked)
                            mListener.onCircled(tb_tag);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                toggleButtonCircle.startAnim();


            }
            else {
                ((ToggleButtonCircle) buttonView).setPercentage(0);
                if(mListener !=null)
                    mListener.onCleared(tb_tag);
            }

        // A disabled checked circle cannot be unchecked by tapping it, so single-choice mode
        // always keeps the selection until another circle is chosen.
        if(!allowMultiple)
        {
            if(isChecked)
                buttonView.setEnabled(false);
            else
                buttonView.setEnabled(true);

        }
        // Circles are compared by tag, so circles sharing the clicked tag stay checked. Each
        // setChecked(false) re-enters this method for that circle, which fires onCleared and
        // re-enables it.
        if(clearAllTags)
            for (int i=0;i<getChildCount();i++)
            {
                View v=getChildAt(i);
                if(v !=null && v.getClass()==ToggleButtonCircle.class)
                {
                    if(!tb_tag.equals(v.getTag()))
                    {
                        ((ToggleButtonCircle)v).setChecked(false);
                    }
                }
            }
        // the negative circle is the last child; unselect it when another circle is chosen
        if(isChecked && has_negative && !tb_tag.equals(negative_string))
        {
             // Only checked when it is a ToggleButtonCircle; any other last child is left as it
             // is.
             View v=getChildAt(getChildCount()-1);
            if(v !=null && v.getClass()==ToggleButtonCircle.class)
            {
              ((ToggleButtonCircle)v).setChecked(false);
            }
            // Re-asserts the clicked circle's check; when it is already checked, CompoundButton
            // does not notify listeners again.
            buttonView.setChecked(true);
        }
        if(otherEditText !=null) {
            if(shouldShowOtherEditText) {
                otherEditText.setVisibility(VISIBLE);
                // Puts the cursor after any text already typed so the user can continue it.
                otherEditText.setSelection(otherEditText.getText().length());
                otherEditText.requestFocus();
            }
        }

        drawRequiredBackground();

    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Redraws the background at once so turning required on shows red for an empty group.
     */
    public void setRequired(boolean required) {
        this.required = required;
        drawRequiredBackground();
        postInvalidate();
    }

    /**
     * A group that is not required is always valid; otherwise at least one circle must be checked.
     */
    public boolean isValid() {

        if(!required)
            return true;

        boolean valid=false;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v != null && v.getClass() == ToggleButtonCircle.class) {
                if (((ToggleButtonCircle) v).isChecked())
                    valid=true;
            }
        }
        return valid;
    }
}

/*
 * A vertical LinearLayout that inflates controls_roundbg_options into itself and uses its first
 * child as a title TextView. Its rounded-corner background and the title's text color both follow
 * the pressed, focused and enabled states. Colors, corner radii, title and the enabled flag come
 * from the Options styleable at construction. setEnable rebuilds both the background and the text
 * colors. The flag is separate from View.setEnabled and only swaps the color roles.
 */
package zalnorix.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import zalnorix.asge.activity.R;

public class CustomCorneredLayout extends LinearLayout{
	
	/**
	 * The pressed color defaults to the usual color, which defaults to white. Both radii default
	 * to 0, which gives square corners.
	 */
	private int valueLeftCorners=0, valueRightCorners =0, valuePressedColor, valueUsualColor;
	private TextView mTitleText;
	private boolean isEnable = true;
	
	public CustomCorneredLayout(Context context) {
        this(context, null);
    }

    public CustomCorneredLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In edit mode no attributes are read and nothing is inflated, so mTitleText stays null.
        if (!isInEditMode()) {
            // Indices follow the Options styleable order: 0 title, 1 usual color, 2 pressed color,
            // 3 left corners, 4 right corners, 5 enabled flag.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Options, 0, 0);
            a.getString(0);
            valueUsualColor = a.getColor(1, Color.WHITE);
            valuePressedColor = a.getColor(2, valueUsualColor);
            valueLeftCorners = a.getInteger(3, 0);
            valueRightCorners = a.getInteger(4, 0);
            String title = a.getString(0);
            isEnable = a.getBoolean(5, true);
            
            a.recycle();

            setOrientation(VERTICAL);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.controls_roundbg_options, this, true);

            // The inflated layout must put the title TextView first, or this cast fails.
            mTitleText = (TextView) this.getChildAt(0);
            mTitleText.setText(title);
            
            // A missing or empty title hides the title view entirely, so it takes no space.
            if(title==null || title.length()==0){
            	mTitleText.setVisibility(View.GONE);
            }
            setBackgroundColors();
            
        }
    }
    
    public boolean isEnable() {
		return isEnable;
	}

	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
		setBackgroundColors();
	}

	@SuppressLint("NewApi")
	private void setBackgroundColors(){
    	// setBackground exists only from API 16; older versions use the deprecated
    	// setBackgroundDrawable.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
    		this.setBackgroundDrawable(getDrawableForBackground());
		else
			super.setBackground(getDrawableForBackground());
		
		mTitleText.setTextColor(setDrawableForTextView());
    }
    private ColorStateList setDrawableForTextView() {
    	
	    // ColorStateList takes the first matching row, so disabled outranks focused and focused
	    // outranks pressed. The wildcard row catches anything left.
	    int[][] states = new int[][] {
	            new int[] {-android.R.attr.state_enabled}, // disabled
	            new int[] {android.R.attr.state_focused}, // focus
	            new int[] {android.R.attr.state_pressed}, 
	            new int[] {-android.R.attr.state_pressed},
	            StateSet.WILD_CARD 
	    };
	    
	    int[] colors;
	    // Text colors mirror the background so they contrast. With usual white, pressed blue and
	    // the flag on, an idle view shows blue text on white and a pressed one white text on blue.
	    // With the flag off, the pairs swap.
	    if(!isEnable){
	    	colors = new int[] {
	           valuePressedColor, valuePressedColor, valuePressedColor,  valueUsualColor,  valueUsualColor
	    	};
	    }else {
	    	colors = new int[] {
	    			valueUsualColor, valueUsualColor, valueUsualColor, valuePressedColor, valuePressedColor
	    	};
	    }
	    ColorStateList myList = new ColorStateList(states, colors);
		return myList;
	}
	
    @SuppressWarnings("deprecation")
	private StateListDrawable getDrawableForBackground(){
    	// shapeSelected serves the pressed, focused and disabled states. It is filled with the
    	// pressed color when the flag is on and the usual color when it is off.
    	GradientDrawable shapeSelected = new GradientDrawable();
        // Radii are x,y pairs clockwise from top-left, so the left value rounds top-left and
        // bottom-left, and the right value rounds top-right and bottom-right.
        shapeSelected.setCornerRadii(new float[] { valueLeftCorners,valueLeftCorners ,valueRightCorners, valueRightCorners, valueRightCorners, valueRightCorners,valueLeftCorners,valueLeftCorners});
        shapeSelected.setStroke(1, valueUsualColor);
        if(!isEnable){
            shapeSelected.setColor(valueUsualColor);
        }else {
        	shapeSelected.setColor(valuePressedColor);
        }

        // shapeUsual uses the opposite fill, which gives the idle look; both shapes share the
        // 1-pixel outline in the usual color.
        GradientDrawable shapeUsual = new GradientDrawable();
        shapeUsual.setCornerRadii(new float[] { valueLeftCorners,valueLeftCorners ,valueRightCorners, valueRightCorners, valueRightCorners, valueRightCorners,valueLeftCorners,valueLeftCorners});
        shapeUsual.setStroke(1, valueUsualColor);
        if(!isEnable){
            shapeUsual.setColor(valuePressedColor);
        }else {
        	shapeUsual.setColor(valueUsualColor);
        }
        
        StateListDrawable states = new StateListDrawable();
        
        // StateListDrawable uses the first matching entry, so order sets precedence. Since any
        // state is either pressed or not, the last entry catches all the rest.
        states.addState(new int[] {android.R.attr.state_pressed}, shapeSelected);
        states.addState(new int[] {android.R.attr.state_focused}, shapeSelected);
        states.addState(new int[] {-android.R.attr.state_enabled}, shapeSelected);
        states.addState(new int[] {-android.R.attr.state_pressed}, shapeUsual);
        
        return states;
    }
}

/*
 * Wraps a control's content view with optional left and right caption labels and places them on an
 * absolute layout by moving a cursor held by the build listener. The constructor creates each
 * label only when its width percentage is positive, styles it from the control flags, registers it
 * with the listener and then runs the layout pass. The layout pass sizes everything as percentages
 * of the container width and places the labels at the cursor. It then either ends the row or moves
 * the cursor across it, recording the line's row count and height for the next newline.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.View.MeasureSpec;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import pelsaTra.iface.vReader.CalculatorDocument.Checkbox;
import pelsaTra.iface.vReader.CalculatorDocument.ControlFlags;
import pelsaTra.iface.vReader.CalculatorDocument.Labelbox;
import pelsaTra.vReader.controls.iCalculatorBuildListener;

import zalnorix.asge.activity.R;

public class ControlView 
{
	public AbstractView view;
	/**
	 * Left caption, created only when the control's left width is positive, so it stays null
	 * otherwise and each later use checks for that.
	 */
	public TextView leftLabel;
	public TextView rightLabel;
	
	
	public ControlView( Activity main,AbstractView content,iCalculatorBuildListener listener)
	{
		view = content;
		
		
		if(view.control.GetLWidth()>0)
		{
			leftLabel = new TextView(main);
			leftLabel.setGravity(Gravity.CENTER_VERTICAL);
			leftLabel.setText( view.control.GetLLabel() );
			leftLabel.setTextColor(Color.BLACK);
			leftLabel.setPadding(5, 0, 0, 0);
			leftLabel.setBackgroundColor(main.getResources().getColor(R.color.vreader_label_bg));
			
			if((view.control.GetFlags()&ControlFlags.cfLeftLabelBold.i)!=0)
				leftLabel.setTypeface(Typeface.DEFAULT_BOLD);
			
			// For the left label the right-align flag sets RIGHT alone, replacing the vertical
			// centering set above; the right label combines both.
			if((view.control.GetFlags()&ControlFlags.cfLeftLabelAlignRight.i)!=0)
				leftLabel.setGravity(Gravity.RIGHT);

			leftLabel.setTextSize((float)view.textSize);
				
			listener.addConntrollerView(leftLabel,  null);
		}
		
		if(view.control.GetRWidth()>0)
		{

			rightLabel = new TextView(main);
			rightLabel.setGravity(Gravity.CENTER_VERTICAL);
			rightLabel.setText( view.control.GetRLabel() );
			rightLabel.setTextColor(Color.BLACK);
			rightLabel.setPadding(5, 0, 0, 0);
			rightLabel.setBackgroundColor(main.getResources().getColor(R.color.vreader_label_bg));
		
		
			if((view.control.GetFlags()&ControlFlags.cfRightLabelBold.i)!=0)
				rightLabel.setTypeface(Typeface.DEFAULT_BOLD);
		

			if((view.control.GetFlags()&ControlFlags.cfRightLabelAlignRight.i)!=0)
				rightLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

			rightLabel.setTextSize((float)view.textSize);
	
			listener.addConntrollerView(rightLabel,  null);
		}
		
		layoutWithViewController(main, listener);
		
	}
	
	public void layoutWithViewController( Activity main,iCalculatorBuildListener listener)
	{
		view.layoutWithViewController(main, listener);
		// Control width is a percentage of the container width, and label widths are a percentage
		// of that: 50 of an 800-pixel container gives 400, and a label width of 30 then gives 120.
		int width = (view.control.GetWidth() * listener.getContainerWidthForControl(null)) / 100;

		int maxHeight = 0;
		if(leftLabel!=null)
		{
			int controlwidth = (view.control.GetLWidth() * width) / 100;
			// The caption is measured wrapped to the label width, then raised to at least one row
			// height.
			maxHeight = getHeight(main, leftLabel.getText().toString(), (int)view.textSize , controlwidth);
			Log.i("maxHeight"+maxHeight, "roqHeight:"+listener.getRowHeight());
			if(maxHeight<listener.getRowHeight())
				maxHeight = listener.getRowHeight();
			
			leftLabel.setLayoutParams(
						new AbsoluteLayout.LayoutParams(	
							controlwidth-listener.getBorder(),
							maxHeight-listener.getBorder(),
							listener.getCursor().x-listener.getBorder(),
							listener.getCursor().y+listener.getBorder()));
			
		}
		
		if(rightLabel!=null)
		{
			int controlwidth = (view.control.GetRWidth() * width) / 100;
			maxHeight = getHeight(main, rightLabel.getText().toString(),(int)view.textSize , controlwidth);

			Log.i("maxHeight"+maxHeight, "roqHeight:"+listener.getRowHeight());
			if(maxHeight<listener.getRowHeight())
				maxHeight = listener.getRowHeight();
			
			// The right label is aligned to the right end of the control's span: cursor x plus
			// width minus its own width, e.g. 0 + 400 - 120 = 280 before the border is subtracted.
			rightLabel.setLayoutParams(
					new AbsoluteLayout.LayoutParams(	
							controlwidth-listener.getBorder(),
							maxHeight-listener.getBorder(),
							listener.getCursor().x+width-controlwidth-listener.getBorder(),
							listener.getCursor().y+listener.getBorder()));

		}
		
		
		Log.e("LinesCount:"+view.control.GetType(), view.control.GetLLabel()+" f:"+view.control.GetHeight());
		if( (view.control.GetFlags()&ControlFlags.cfNewLine.i)!=0 )
		{
			int linesCount = view.control.GetHeight();
			int controllHeight = listener.getRowHeight()*view.control.GetHeight();
			// If the line built so far is taller than this control's rows, the newline uses that
			// line's height and count. Both are reset for the next line either way.
			if(listener.getCurrenttLineHeight()>controllHeight)
			{
				controllHeight = listener.getCurrenttLineHeight();
				linesCount = listener.getCurrentLineCount();
			}
			listener.setCurrentLinesCount(0);
			listener.setCurrentLinesHeight(0);
			
			Log.e("LinesCount:"+view.control.GetType(), view.control.GetLLabel()+" f:"+view.control.GetHeight());
			listener.handleNewline( linesCount, controllHeight );	
			
			// For a multi-row checkbox the cursor moves up by its rows times the row height, then
			// down by two borders plus maxHeight, which is the right label's height when that
			// label exists, else the left label's, else 0.
			if(view.control instanceof Checkbox && view.control.GetHeight()>1)
			{
				listener.getCursor().y -= view.control.GetHeight()*listener.getRowHeight();
				listener.getCursor().y += listener.getBorder()*2 + maxHeight;
			}
		}
		else
		{
			// Staying on the same line: the next control starts where this span ends, and the
			// line's count and height are overwritten with this control's values for the next
			// newline to use.
			listener.getCursor().x += width;
			listener.setCurrentLinesCount( view.control.GetHeight());
			if(view.control instanceof Labelbox)
				listener.setCurrentLinesHeight(getHeight(main, ((Labelbox)view.control).GetValue(), (int)view.textSize, width));
			else
				listener.setCurrentLinesHeight(listener.getRowHeight()*view.control.GetHeight() - listener.getBorder()*2);
		}

	}
	
	/**
	 * Measures the text in a scratch TextView that is never attached: width may not exceed the
	 * given pixels and height is unbounded, so the result is the full height of the wrapped text.
	 */
	public	static	int getHeight(Context context, String text,int textSize, int deviceWidth) {
			
	        TextView textView = new TextView(context);
	        textView.setText(text);
	        textView.setTextSize(textSize);
	         
	        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(deviceWidth, MeasureSpec.AT_MOST);
	        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	        textView.measure(widthMeasureSpec, heightMeasureSpec);
	         
	        return textView.getMeasuredHeight();
	    }
	 
	/**
	 * Shifts both labels by the same offset as the content view by changing their existing layout
	 * params, so it relies on the layout pass having set them.
	 */
	public void moveBy( int dx, int dy )
	{
		if(leftLabel!=null)
		{
			AbsoluteLayout.LayoutParams lp =(AbsoluteLayout.LayoutParams)leftLabel.getLayoutParams();
			lp.x +=dx;
			lp.y +=dy;
		}
			
		if(rightLabel!=null)
		{
			AbsoluteLayout.LayoutParams lp =(AbsoluteLayout.LayoutParams)rightLabel.getLayoutParams();
			lp.x +=dx;
			lp.y +=dy;
		}
		
		view.moveBy(dx, dy);
	}
	

}

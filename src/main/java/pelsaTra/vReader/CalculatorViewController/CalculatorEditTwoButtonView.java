/*
 * Shows a numeric edit box beside two buttons for one control, and registers all three with the
 * build listener. Layout gives the edit half of the usable width and each button a quarter, and it
 * records the button positions in firstX and secondX. moveBy keeps those positions in step with
 * the views, and changeCoordinates later uses them so that a single visible button can fill both
 * slots. changeCoordinates therefore relies on layout having run first, because layout sets the
 * params and the widths it reads.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.controls.iCalculatorBuildListener;

import zalnorix.asge.activity.R;

public class CalculatorEditTwoButtonView extends AbstractView {
	public EditText edit;
	public RelativeLayout buttonFirst;
	private TextView buttonTextFirst;
	public RelativeLayout buttonSecond;
	private TextView buttonTextSecond;
	
	/**
	 * A quarter of the usable width, set by layout; it stays zero until layout runs.
	 */
	private int buttonsWidth;
	/**
	 * The layout x of the first and second button slots. moveBy shifts them, so changeCoordinates
	 * places the buttons where they are now rather than at their first layout.
	 */
	private int firstX;
	private int secondX;

	@SuppressLint("NewApi")
	public CalculatorEditTwoButtonView(Activity owner, CalculatorDocument.Control control,
			iCalculatorBuildListener viewListener) {

		super(owner, control);
		this.edit = new EditText(owner);
		edit.setImeOptions(EditorInfo.IME_ACTION_DONE);

		// The hint is set only when the cfPlaceholder flag is on and the placeholder text is not
		// empty.
		if ((control.GetFlags() & CalculatorDocument.ControlFlags.cfPlaceholder.i) != 0) {
			String placeholder = control.GetPlaceholderValue();
			if (placeholder.length() > 0)
				edit.setHint(placeholder);
		}

		// Accepts unsigned decimal numbers only, while the single edit box also accepts a sign.
		edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		edit.setTextColor(Color.BLACK);
		edit.setTextSize(textSize);
		
		// setBackground exists from API 16 onward; older versions need setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			edit.setBackground(owner.getResources().getDrawable(R.drawable.vreader_edittext_bg));
		} else {
			edit.setBackgroundDrawable(owner.getResources().getDrawable(R.drawable.vreader_edittext_bg));
		}
		

		buttonFirst = (RelativeLayout) owner.getLayoutInflater().inflate(R.layout.vreader_btn_view, null);
		buttonTextFirst = (TextView) buttonFirst.findViewById(R.id.vreader_tv);
		buttonTextFirst.setTextSize(textSize);

		buttonSecond = (RelativeLayout) owner.getLayoutInflater().inflate(R.layout.vreader_btn_view, null);
		buttonTextSecond = (TextView) buttonSecond.findViewById(R.id.vreader_tv);
		buttonTextSecond.setTextSize(textSize-1);
		
		// The views are registered in the order edit, first button, second button.
		viewListener.addConntrollerView(edit,control);
		viewListener.addConntrollerView(buttonFirst, control);
		viewListener.addConntrollerView(buttonSecond, control);
	}

	@Override
	public void layoutWithViewController(Activity owner, iCalculatorBuildListener list) {
		int superWidth = list.getContainerWidthForControl(control);
		
		int width = control.GetWidth() * superWidth / 100;
		int lEmpty = control.GetLWidth() * width / 100;
		int rEmpty = control.GetRWidth() * width / 100;
		width = width - (lEmpty + rEmpty);
		

		edit.setLayoutParams(new AbsoluteLayout.LayoutParams(width/2, list.getRowHeight()*control.GetHeight()- list.getBorder(), list.getCursor().x+lEmpty, list.getCursor().y + list.getBorder()));
		
		// Trace with usable width 200, cursor x c, border b and left margin l. The edit is 100
		// wide at c+l, the first button is 50 wide at c+b+l+100, and the second is at c+2b+l+150.
		// The cursor ends at c+3b, so each border step shifts the button that follows.
		buttonsWidth = width / 4;
		list.getCursor().x += list.getBorder();
		firstX = list.getCursor().x+lEmpty+width/2;
		buttonFirst.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonsWidth, list.getRowHeight()*control.GetHeight()- list.getBorder(), firstX, list.getCursor().y +  list.getBorder()));
		
		list.getCursor().x +=  list.getBorder();
		secondX = list.getCursor().x+lEmpty+width/2 + buttonsWidth;
		buttonSecond.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonsWidth, list.getRowHeight()*control.GetHeight()- list.getBorder(), secondX, list.getCursor().y + list.getBorder()));
		list.getCursor().x += list.getBorder();
	}

	@Override
	public void moveBy(int x, int y) {
		firstX += x;
		secondX += x;
		AbsoluteLayout.LayoutParams params = ((AbsoluteLayout.LayoutParams) edit.getLayoutParams());
		params.x += x;
		params.y += y;

		params = ((AbsoluteLayout.LayoutParams) buttonFirst.getLayoutParams());
		params.x += x;
		params.y += y;
		

		params = ((AbsoluteLayout.LayoutParams) buttonSecond.getLayoutParams());
		params.x += x;
		params.y += y;
	}

	
	public void setFirstText(String str) {
		buttonTextFirst.setText(str);
	}
	

	public void setSecondText(String str) {
		buttonTextSecond.setText(str);
	}


	// a single visible button takes the space of both
	public void changeCoordinates() {
		
		// When both buttons are visible, each gets back its quarter width and the second returns
		// to its slot. When only one is visible, it gets twice the width at the first slot. When
		// neither is visible, nothing changes.
		if (buttonSecond.getVisibility() == View.VISIBLE && buttonFirst.getVisibility() == View.VISIBLE) {
			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) buttonFirst.getLayoutParams();
			params.width = buttonsWidth;
			
			params = (AbsoluteLayout.LayoutParams) buttonSecond.getLayoutParams();
			params.width = buttonsWidth;
			params.x = secondX;
		} else if (buttonSecond.getVisibility() == View.VISIBLE && buttonFirst.getVisibility() != View.VISIBLE) {
			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) buttonSecond.getLayoutParams();
			params.width = buttonsWidth*2;
			params.x = firstX;
		} else if (buttonSecond.getVisibility() != View.VISIBLE && buttonFirst.getVisibility() == View.VISIBLE) {
			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) buttonFirst.getLayoutParams();
			params.width = buttonsWidth*2;
		}
	}

	/**
	 * The color applies to both button labels; the edit text stays black.
	 */
	public void setTextColor(int color) {
		buttonTextFirst.setTextColor(color);
		buttonTextSecond.setTextColor(color);
	}

}

/*
 * Creates a numeric EditText for a control, styles it and gives it an optional hint from the
 * control, then registers it with the build listener. On layout it is placed at the cursor using
 * the control's width percentages and row height.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.controls.iCalculatorBuildListener;

import zalnorix.asge.activity.R;

public class CalculatorEditboxView extends AbstractView {
	public EditText edit;

	@SuppressLint("NewApi")
	public CalculatorEditboxView(Activity owner, CalculatorDocument.Control control, iCalculatorBuildListener viewListener) {
		super(owner, control);

		edit = new EditText(owner);
		
		edit.setTextColor(Color.BLACK);
		edit.setTextSize(textSize);
		
		// The hint is set only when the cfPlaceholder flag is set and the text is not empty.
		if ((control.GetFlags() & CalculatorDocument.ControlFlags.cfPlaceholder.i) != 0) {
			String placeholder = control.GetPlaceholderValue();
			if (placeholder.length() > 0) 
				edit.setHint(placeholder);
			
		}
		
		edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Accepts signed decimal numbers, and the keyboard shows a Done action.
		edit.setInputType( InputType.TYPE_CLASS_NUMBER 
				| InputType.TYPE_NUMBER_FLAG_SIGNED
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		
		// setBackground exists from API 16 onward; earlier versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			edit.setBackground(owner.getResources().getDrawable(R.drawable.vreader_edittext_bg));
		} else {
			edit.setBackgroundDrawable(owner.getResources().getDrawable(R.drawable.vreader_edittext_bg));
		}

		
		viewListener.addConntrollerView(edit,control);
	}

	@Override
	public void layoutWithViewController(Activity owner, iCalculatorBuildListener list) {
		int superWidth = list.getContainerWidthForControl(control);
		
		int width = control.GetWidth() * superWidth / 100;
		int lEmpty = control.GetLWidth() * width / 100;
		int rEmpty = control.GetRWidth() * width / 100;
		width = width - (lEmpty + rEmpty);
		
		// The height is the row height times the number of rows the control spans, minus one
		// border; for example, 40 × 2 − 4 = 76. The y position sits one border below the cursor.
		edit.setLayoutParams(new AbsoluteLayout.LayoutParams(width, list.getRowHeight()*control.GetHeight() - list.getBorder(), list.getCursor().x + lEmpty, list.getCursor().y + list.getBorder()));
		
		list.getCursor().x += list.getBorder();
	}

	@Override
	public void moveBy(int x, int y) {
		// The existing params are changed in place.
		AbsoluteLayout.LayoutParams params = ((AbsoluteLayout.LayoutParams) edit.getLayoutParams());
		params.x += x;
		params.y += y;
		
	}

}

/*
 * Creates a CheckBox for a control and places it at the listener's cursor. Its width comes from
 * the control's width percentages but is never narrower than the listener's checkbox side, which
 * also sets its height.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.app.Activity;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.controls.iCalculatorBuildListener;

public class CalculatorCheckboxView  extends AbstractView{
	public CheckBox check;


	public CalculatorCheckboxView(Activity activity, CalculatorDocument.Control control, iCalculatorBuildListener viewListener) {
		super(activity, control);
		check = new CheckBox(activity);
		viewListener.addConntrollerView(check, control);
	}

	@Override
	public void layoutWithViewController(Activity activity, iCalculatorBuildListener viewListener) {
		int superWidth = viewListener.getContainerWidthForControl(control);
		
		int fullWidth = control.GetWidth() * superWidth / 100;
		int lEmpty = control.GetLWidth() * fullWidth / 100;
		int rEmpty = control.GetRWidth() * fullWidth / 100;
		int width = fullWidth - (lEmpty + rEmpty);
		
		// widen to the checkbox size and shrink the right margin accordingly
		if (width < viewListener.getCheckboxSide()) {
			int change = viewListener.getCheckboxSide() - width;
			width += change;
			
			// The margin given up for the extra width is stored back on the control as a
			// percentage, so later layouts start from it. For example, fullWidth 100, rEmpty 40
			// and change 10 give 30.
			int rEmptyNew = (rEmpty - change) * 100 / fullWidth;
			control.SetRWidth(rEmptyNew);
		}
		
		check.setLayoutParams(new AbsoluteLayout.LayoutParams(width, viewListener.getCheckboxSide(), viewListener.getCursor().x+lEmpty, viewListener.getCursor().y + viewListener.getBorder()));
		
		// The cursor is advanced by the border only.
		viewListener.getCursor().x += viewListener.getBorder();
	}

	@Override
	public void moveBy(int x, int y) {
		AbsoluteLayout.LayoutParams params = ((AbsoluteLayout.LayoutParams) check.getLayoutParams());
		params.x += x;
		params.y += y;
	}

}

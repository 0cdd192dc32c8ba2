/*
 * Builds a button for a control from the vreader_btn_view layout and registers it with the build
 * listener. On layout it is placed at the listener's cursor; moveBy shifts the placed position,
 * and setText and setTextColor change the text view inside.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.app.Activity;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.controls.iCalculatorBuildListener;

import zalnorix.asge.activity.R;

public class CalculatorButtonView extends AbstractView {
	public RelativeLayout but;

	public CalculatorButtonView(Activity owner, CalculatorDocument.Control control, iCalculatorBuildListener viewListener) {
		super(owner, control);
		but = (RelativeLayout) owner.getLayoutInflater().inflate(R.layout.vreader_btn_view, null);
		TextView tv = ((TextView) but.findViewById(R.id.vreader_tv));
		
		tv.setTextSize(textSize);
		viewListener.addConntrollerView(but, control);
	}
	
	@Override
	public void layoutWithViewController(Activity owner, iCalculatorBuildListener viewListener) {
		int superWidth = viewListener.getContainerWidthForControl(control);
		
		// Control sizes are percentages. With a container of 400, GetWidth 50 gives 200, and
		// GetLWidth 10 and GetRWidth 5 give margins of 20 and 10, leaving 170. Integer division
		// truncates at each step.
		int width = control.GetWidth() * superWidth / 100;
		int lEmpty = control.GetLWidth() * width / 100;
		int rEmpty = control.GetRWidth() * width / 100;
		width = width - (lEmpty + rEmpty);
		
		but.setLayoutParams(new AbsoluteLayout.LayoutParams(width, viewListener.getRowHeight()*control.GetHeight() - viewListener.getBorder(), viewListener.getCursor().x+lEmpty, viewListener.getCursor().y + viewListener.getBorder()));
		
		// Only the border is added to the cursor x; the button's own width is not.
		viewListener.getCursor().x += viewListener.getBorder();
	}

	@Override
	public void moveBy(int x, int y) {
		AbsoluteLayout.LayoutParams params = ((AbsoluteLayout.LayoutParams) but.getLayoutParams());
		
		params.x += x;
		params.y += y;
	}
	
	public void setText(String str) {
		((TextView) but.findViewById(R.id.vreader_tv)).setText(str);
	}

	public void setTextColor(int color) {
		((TextView) but.findViewById(R.id.vreader_tv)).setTextColor(color);
	}
	

}

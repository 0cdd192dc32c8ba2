/*
 * Shows a control's text as a vertically centred black label with its own background color. The
 * label is bold when the cfLeftLabelBold flag is set, and layout places it at the cursor. A static
 * helper measures how tall a text renders at a given size and width.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.controls.iCalculatorBuildListener;

import zalnorix.asge.activity.R;

public class CalculatorLabelView extends AbstractView {
	private TextView label; 

	public CalculatorLabelView(Activity owner, CalculatorDocument.Control control, iCalculatorBuildListener viewListener) {
		super(owner, control);

		// The control must be a Labelbox; any other type makes this cast throw ClassCastException.
		CalculatorDocument.Labelbox lc = (CalculatorDocument.Labelbox) control;
		
		label = new TextView(owner);
		label.setText(lc.GetValue());
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setTextColor(Color.BLACK);
		
		if ((lc.GetFlags() & CalculatorDocument.ControlFlags.cfLeftLabelBold.i) != 0)
			label.setTypeface(Typeface.DEFAULT_BOLD);
		
		label.setTextSize(textSize);
		// One text line is allowed for each row the control spans.
		label.setLines(control.GetHeight());
		
		label.setBackgroundColor(owner.getResources().getColor(R.color.vreader_label_bg));
		
		viewListener.addConntrollerView(label,control);
	}

	@Override
	public void layoutWithViewController(Activity act, iCalculatorBuildListener list) {
		int superWidth = list.getContainerWidthForControl(control);
		
		int width = control.GetWidth() * superWidth / 100;
		int lEmpty = control.GetLWidth() * width / 100;
		int rEmpty = control.GetRWidth() * width / 100;
		width = width - (lEmpty + rEmpty);
		
		label.setLayoutParams(new AbsoluteLayout.LayoutParams(width, list.getRowHeight()*control.GetHeight() - list.getBorder(), list.getCursor().x+lEmpty, list.getCursor().y + list.getBorder()));
		list.getCursor().x += list.getBorder();
		// setPadding takes pixels, so the 7 does not scale with screen density.
		label.setPadding(7, 0, 0, 0);
	}

	// measures the height a text would take at the given size and maximum width
	public static int getHeight(Context owner, String text, int size, int width) {
		// The TextView is only measured and never attached. setTextSize takes sp here, the width
		// is an upper bound (AT_MOST) and the height is unbounded, so the result is the full
		// height of the wrapped text in pixels.
		TextView label = new TextView(owner);
		label.setText(text);
		label.setTextSize(size);
		int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		label.measure(widthSpec, heightSpec);

		return label.getMeasuredHeight();
	}

	@Override
	public void moveBy(int x, int y) {
		AbsoluteLayout.LayoutParams params = ((AbsoluteLayout.LayoutParams) label.getLayoutParams());
		
		params.x += x;
		params.y += y;
	}
}

/*
 * Shows a document label as a non-input controller; it holds no value, so setDefaultValue does
 * nothing, and redrawing only re-lays out an existing view.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.app.Activity;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.controls.iCalculatorBuildListener;

public class LabelController extends AbstractController {
	
	public LabelController(Activity main, CalculatorDocument.Control control, iCalculatorBuildListener l) {
		super(main, control);
		view = new ControlView(main, new CalculatorLabelView(main, control, l), l);
	}
	
	public void redrowControllerView(Activity main, iCalculatorBuildListener l){
		if (view != null) {
			view.layoutWithViewController(main, l);
		}
	}
	
	public void setDefaultValue() {
	}
}

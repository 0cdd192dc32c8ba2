/*
 * Input controller holding a double value_ that output controllers read as a numeric parameter; it
 * adds no behaviour of its own, and redrawing re-lays out the view only when one has been created.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.app.Activity;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.controls.iCalculatorBuildListener;

public class NumericController extends InputController {
	public double value_;
	
	public NumericController(Activity main, CalculatorDocument.Control control, iCalculatorBuildListener listener) {
		super(main, control, listener);
	}

	@Override
	public void setDefaultValue() {
		
	}

	@Override
	public void redrowControllerView(Activity main,
			iCalculatorBuildListener listener) {
		if (view != null) {
			view.layoutWithViewController(main, listener);
		}
	}
	
	
}

/*
 * Input controller holding a String value_; it creates no view itself, so redrowControllerView
 * only re-lays out a view after one has been assigned.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.app.Activity;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.controls.iCalculatorBuildListener;

public class StringController extends InputController{
	public String value_;
	
	public StringController(Activity main, CalculatorDocument.Control control,
			iCalculatorBuildListener l) {
		super(main, control, l);
		
		
		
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

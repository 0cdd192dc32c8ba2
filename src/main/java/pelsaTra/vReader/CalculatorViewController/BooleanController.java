/*
 * Input controller that holds one boolean state in value_, which subclasses such as
 * CheckboxController write. Redrawing passes the call to the view only once a view has been
 * assigned.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.app.Activity;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.controls.iCalculatorBuildListener;

public class BooleanController extends InputController {
	public BooleanController(Activity owner,
			CalculatorDocument.Control control, iCalculatorBuildListener viewListener) {
		super(owner, control, viewListener);
	}

	@Override
	public void redrowControllerView(Activity owner, iCalculatorBuildListener viewListener) {
		if(view!=null) view.layoutWithViewController(owner, viewListener);
	}

	@Override public void setDefaultValue() {	}
	public boolean value_;

}

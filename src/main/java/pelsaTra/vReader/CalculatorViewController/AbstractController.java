/*
 * Base for calculator controllers. Each one keeps the document control it serves, a ControlView
 * that subclasses must assign, and isInput/isOutput flags that others test before casting. Layout
 * and move calls are forwarded to that view, so the view must be set before either call is made.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.app.Activity;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.controls.iCalculatorBuildListener;
import pelsaTra.vReader.pelsaTra_2;

public abstract class AbstractController {
	public ControlView view;
	public boolean isInput = false;
	public boolean isOutput = false;
	
	protected CalculatorDocument.Control control; 
	public final String SHARE_PPREFERENSE_NAME;
	
	public AbstractController(Activity owner, CalculatorDocument.Control control) {
		this.control = control;
		// The prefix is the bookName_ of the pelsaTra_2 instance followed by an underscore, read
		// once when the controller is built.
		SHARE_PPREFERENSE_NAME = pelsaTra_2.getInstance().bookName_ + "_";
	}

	public abstract void setDefaultValue();

	public void layoutWithViewController(Activity owner, iCalculatorBuildListener viewListener) {
		view.layoutWithViewController(owner, viewListener);
	}

	public void moveBy(int x, int y) {
		view.moveBy(x, y);
	}
	

	public abstract void redrowControllerView(Activity owner,iCalculatorBuildListener viewListener);
}

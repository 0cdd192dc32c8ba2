/*
 * Base for the widgets drawn for a calculator control. It keeps the control and a text size that
 * subclasses apply, and it requires each subclass to implement moveBy; layout does nothing unless
 * overridden.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.app.Activity;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.controls.iCalculatorBuildListener;

import zalnorix.bll.ApplicationPDB;

public abstract class AbstractView {
	public CalculatorDocument.Control control;
	protected float textSize;
	
	public AbstractView(Activity owner, CalculatorDocument.Control control) {
		this.control = control;
		
		// The text size is 14 on a phone and 12 otherwise.
		textSize = ApplicationPDB.getInstance().isPohone() ? 14 : 12;
	}

	public void layoutWithViewController(Activity owner, iCalculatorBuildListener viewListener) {
	
	}

	public abstract void moveBy(int x, int y);
	
}

/*
 * Editable numeric controller that also carries coefficient_, which OutputController passes
 * instead of value_ for parameters whose property_ is 2.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.app.Activity;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.controls.iCalculatorBuildListener;

public class NumericWithCoeffController extends EditableNumericController {
	public double coefficient_;
	
	public NumericWithCoeffController(Activity main, CalculatorDocument.Control control,
			iCalculatorBuildListener l) {
		super(main, control, l);
	}
	

}

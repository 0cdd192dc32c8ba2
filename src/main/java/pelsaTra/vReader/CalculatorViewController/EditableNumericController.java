/*
 * Adds the empty and valid-when-empty flags that numeric edit subclasses set when parsing input;
 * construction is passed to the parent unchanged.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.app.Activity;

import pelsaTra.iface.vReader.CalculatorDocument.Control;
import pelsaTra.vReader.controls.iCalculatorBuildListener;

public class EditableNumericController extends NumericController
{
    public  boolean   empty_;
    public  boolean   valid_when_empty_;	
    public EditableNumericController(Activity main, Control control, iCalculatorBuildListener l) 
	{
		super(main, control, l);
	}
}

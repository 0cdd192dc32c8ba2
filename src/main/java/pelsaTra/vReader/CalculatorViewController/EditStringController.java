/*
 * Adds only the empty and valid-when-empty flags to its string controller parent; construction is
 * passed to the parent unchanged.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.app.Activity;

import pelsaTra.iface.vReader.CalculatorDocument.Control;
import pelsaTra.vReader.controls.iCalculatorBuildListener;

public class EditStringController extends StringController
{

    public  boolean   empty_;
    public  boolean   valid_when_empty_;
	
	public EditStringController(Activity main, Control control, iCalculatorBuildListener l) 
	{
		super(main, control, l);
	}

}

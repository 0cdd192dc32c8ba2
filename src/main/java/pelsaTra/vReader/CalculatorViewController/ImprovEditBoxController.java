/*
 * Wraps a free-text edit field for a calculator document control and keeps its text, emptiness and
 * validity in the inherited value_, empty_ and valid_ fields. The constructor seeds these from the
 * control's flags and stored value, then routes both focus loss and editor actions to renderValue,
 * which re-reads the text and notifies observers only when the result is valid.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.app.Activity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.controls.iCalculatorBuildListener;

public class ImprovEditBoxController extends EditStringController {

	public ImprovEditBoxController(Activity main, CalculatorDocument.Control control, iCalculatorBuildListener listener) {
		super(main, control, listener);
		view = new ControlView(main, new CalculatorEditboxView(main, control, listener), listener);
	    ((CalculatorEditboxView)view.view).edit.setInputType(InputType.TYPE_CLASS_TEXT);
	    
		CalculatorDocument.ImprovedEditbox eb = (CalculatorDocument.ImprovedEditbox)control;
		// An empty field counts as valid only when the document sets the cfValidWhenEmpty bit, and
		// renderValue applies the same rule after every edit.
		valid_when_empty_ = ((eb.GetFlags()&CalculatorDocument.ControlFlags.cfValidWhenEmpty.i) != 0);
		
		if ((eb.GetFlags()&CalculatorDocument.ControlFlags.cfHasValue.i) != 0) {
			empty_ = false;
			valid_ = true;
			value_ = eb.GetValue(); 
			((CalculatorEditboxView)view.view).edit.setText(value_);
		} else {
			empty_ = true;
			valid_ = valid_when_empty_;
			value_ = "";
		}
		
		((CalculatorEditboxView)view.view).edit.setOnFocusChangeListener(new View.OnFocusChangeListener(){
	        public void onFocusChange(View v, boolean hasFocus) {
	        	if (!hasFocus) {
	        		renderValue();
	        	}
	        }
			
		});
		((CalculatorEditboxView)view.view).edit.setOnEditorActionListener(new TextView.OnEditorActionListener(){
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        	renderValue();
	            // Returning false leaves the action unconsumed, so the editor still applies its
	            // default handling.
	            return false;
	        }
			
		});
	}
	
	private void renderValue() {
		value_ = ((CalculatorEditboxView)view.view).edit.getText().toString();
		if (value_.equals("")) {
			empty_ = true;
			valid_ = valid_when_empty_;
		} else {
			valid_ = true;
			empty_ = false;
		}
		// Invalid input raises no notification, so outputs keep their last rendering; for example,
		// clearing a field without cfValidWhenEmpty stays silent.
		if (valid_) {
			notifyObservers();
		}
		
	}

}

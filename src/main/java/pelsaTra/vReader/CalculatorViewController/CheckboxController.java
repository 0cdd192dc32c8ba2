/*
 * Controller for a checkbox control. It builds the CheckBox view and wraps it in a ControlView,
 * then copies each checked change into value_ before notifying observers, so they read the new
 * state.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.app.Activity;
import android.widget.CompoundButton;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.controls.iCalculatorBuildListener;

public class CheckboxController extends BooleanController {
	private CalculatorCheckboxView content;

	public CheckboxController(Activity owner, CalculatorDocument.Control control, iCalculatorBuildListener viewListener) {
		super(owner, control, viewListener);
		this.content = new CalculatorCheckboxView(owner, control, viewListener);
		view = new ControlView(owner, content, viewListener);
		valid_ = true;

		content.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				value_ = isChecked;
				notifyObservers();
			}
		});
	}

	@Override public void setDefaultValue() {
		// If the box was checked, the change listener fires and value_ becomes false; if it was
		// already unchecked, nothing fires.
		content.check.setChecked(false);
	}

}

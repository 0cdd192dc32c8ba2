/*
 * Base for controllers whose values feed calculations: it marks itself as input, starts invalid,
 * and keeps a list of OutputListener observers. Subclasses update their value and then call
 * notifyObservers, which calls subjectChanged on each registered listener in registration order.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.app.Activity;
import android.view.View;

import java.util.Iterator;
import java.util.Vector;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.controls.iCalculatorBuildListener;

import zalnorix.bll.ApplicationPDB;

public abstract class InputController extends AbstractController {

	public boolean valid_;
	private Vector<OutputListener> observers_;
	private Activity main;
	public iCalculatorBuildListener listener;
	
	public InputController(Activity main, CalculatorDocument.Control control, iCalculatorBuildListener listener) {
		super(main, control);
		
		this.main = main;
		this.listener = listener;
		isInput = true;
		valid_ = false;
		observers_ = new Vector<OutputListener>();
	}
	
	public void addObserver(OutputListener output) {
		// Duplicates are ignored, so an observer registered twice is still notified once per
		// change.
		if (!observers_.contains(output)) {
			observers_.add(output);
		}
	}
	
	public void notifyObservers() {
		Iterator<OutputListener> i = observers_.iterator();
		while (i.hasNext()) {
			i.next().subjectChanged();
		}
	}
	
	
	public void onFocuseController(View v) {
		listener.getContentView().setFocusableInTouchMode(true);
		listener.getContentView().requestFocus();
		ApplicationPDB.hideVirtualKeyboard(v.getContext(), v);
		notifyObservers();
	}
	
}

/*
 * Presents a document list box as a button that opens a dialog of item texts; picking one stores
 * the item's document index and numeric value and notifies observers. When
 * cfListboxSelectedIsLabel is set, the document's selected item becomes the dialog title and grey
 * placeholder text rather than a choice. The chosen index can persist in shared preferences under
 * the control's cache key.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;

import java.util.Vector;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.controls.iCalculatorBuildListener;

public class ListboxController extends NumericController implements OnControllerSaveRestoreCache{

	private AlertDialog dialog;
	private CalculatorDocument.Listbox lb;
	public Vector<String> texts_;
	private int index_;


	public ListboxController(Activity main, CalculatorDocument.Control control,
			iCalculatorBuildListener l) {
		super(main, control, l);
		view = new ControlView(main, new CalculatorButtonView(main, control, l), l);
		lb = (CalculatorDocument.Listbox)control;
		AlertDialog.Builder builder = new AlertDialog.Builder(main);
		builder.setCancelable(true);
		if ((lb.GetFlags()&CalculatorDocument.ControlFlags.cfListboxSelectedIsLabel.i) != 0) {
			builder.setTitle(new String(lb.GetText(lb.GetSelectedItem())));
		}

		texts_ = new Vector<String>();
		// With the label flag, the selected item is left out of texts_, so dialog positions stop
		// matching document indices; for example, with items A, B, C and B as the label, texts_ is
		// A, C.
		for (int i=0;i<lb.GetItemCount();i++) {
			if (((lb.GetFlags()&CalculatorDocument.ControlFlags.cfListboxSelectedIsLabel.i) == 0) ||
					 (i != lb.GetSelectedItem())) {
				texts_.add(new String(lb.GetText(i)));
			}
		} 
		// The default is applied before the cache is restored, so a stored index, when present,
		// overrides it.
		setDefaultValue();
		
		restoreCache(main.getApplicationContext());
		
		valid_ = true;
		builder.setItems((String[]) texts_.toArray(new String[texts_.size()]), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	ListboxController.this.valid_ = true;
		    	String text = texts_.get(item);
		    	// The item position indexes texts_, not the document, so the index is recovered by
		    	// matching the text against every document item. The first equal text wins, and
		    	// the selected item is the fallback.
		    	index_ = lb.GetSelectedItem();
		    	for (int i=0;i<lb.GetItemCount();i++) {
		    		if (lb.GetText(i).equals(text)) {
		    			index_ = i;
		    			break;
		    		}
		    	}
		    	changeIndexValue();
		    }
		});
		dialog = builder.create();
		
		((CalculatorButtonView)view.view).but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();
				onFocuseController(v);
			}
		});
	}

	public String text() {
		return lb.GetText(index_);
	}
	
	public void changeIndexValue(){
		value_ = lb.GetValue(index_);
		((CalculatorButtonView)view.view).setText(lb.GetText(index_));
		notifyObservers();
		// The text is grey only while the label item is shown, and black otherwise.
		if ((lb.GetFlags()&CalculatorDocument.ControlFlags.cfListboxSelectedIsLabel.i) != 0) {
			if (index_ == lb.GetSelectedItem()) {
				((CalculatorButtonView)view.view).setTextColor(Color.GRAY);
			} else {
				((CalculatorButtonView)view.view).setTextColor(Color.BLACK);
			}
		} else {
			((CalculatorButtonView)view.view).setTextColor(Color.BLACK);
		}
	}
	
	public void setDefaultValue() {
		index_ = lb.GetSelectedItem();
		changeIndexValue();
	}

	@Override
	public void onSaveCache(Context mContext) {

		// Nothing is saved without a non-empty cache key; the index is written synchronously with
		// commit.
		if (control.getCacheValue()!=null && control.getCacheValue().length()>0) {
			/** cache value**/
			SharedPreferences pref = mContext.getSharedPreferences(SHARE_PPREFERENSE_NAME, 0);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(control.getCacheValue(), index_);
			
			editor.commit();
		}
	}

	@Override
	public void restoreCache(Context mContext) {
		if (control.getCacheValue()!=null && control.getCacheValue().length()>0) {
			SharedPreferences pref = mContext.getSharedPreferences(SHARE_PPREFERENSE_NAME, 0);
			
			if (pref.contains(control.getCacheValue())){
				
				/* restore cache */
				index_ = pref.getInt(control.getCacheValue(), 0);
				
				changeIndexValue();
			}
		}
	}
}

/*
 * Runs a weight entry control: a number field plus a unit button (lb, kg or g) and an ounce button
 * that is shown only for pounds. renderValue parses the field text into value_, adds the chosen
 * ounces as a fraction of a pound, and notifies observers. The unit and ounce pickers go through
 * setCoeffIndex and setOzIndex, and each of these re-renders. Start-up state comes from the
 * document's flags and value. A cached SharedPreferences entry then replaces it if one exists, and
 * onSaveCache writes that entry back.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;


import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.controls.iCalculatorBuildListener;

public class WeightboxController extends NumericWithCoeffController implements OnControllerSaveRestoreCache 
{
	public WeightboxController(Activity main, CalculatorDocument.Control ctrl, iCalculatorBuildListener cal) 
	{
		super(main, ctrl, cal);

		// The view must exist before setDefaultValue and restoreCache, because both write to the
		// edit field and the buttons through setCoeffIndex.
		view = new ControlView(main, new CalculatorEditTwoButtonView(main, ctrl, cal), cal);
		wb = (CalculatorDocument.Weightbox)ctrl;
		// setDefaultValue also sets showGrams_, which the unit dialog below reads, so it has to
		// run before that dialog is built.
		setDefaultValue();
		restoreCache(main.getApplicationContext());
		
		((CalculatorEditTwoButtonView)view.view).edit.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{			
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if (!hasFocus)
					renderValue();
			}
		});
		
		((CalculatorEditTwoButtonView)view.view).edit.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				renderValue();
				InputMethodManager imm = (InputMethodManager)main.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return true;
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(main);
		builder.setCancelable(true);
		builder.setTitle("Weight");
		// The item index passed to onClick is the unit index: 0 lb, 1 kg and 2 g (2 only when
		// grams are shown).
		builder.setItems(showGrams_ ? new String[] {"lb", "kg", "g"} : new String[] {"lb", "kg"}, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int item) 
			{
				setCoeffIndex(item);
			}
		});
		dialogCoeff = builder.create();

		AlertDialog.Builder builder2 = new AlertDialog.Builder(main);
		builder2.setCancelable(true);
		builder2.setTitle("Weight");
		// There are sixteen entries, 0 through 15 oz, so each list index equals its number of
		// ounces.
		String ss[] = new String[16];
		for (int i = 0; i < ss.length; i++)
		{
			ss[i] = String.valueOf(i) + " oz";
		}
		builder2.setItems(ss, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int item) 
			{
				setOzIndex(item);
			}
		});
		dialogOz = builder2.create();
		
		((CalculatorEditTwoButtonView)view.view).buttonFirst.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogCoeff.show();
				onFocuseController(v);
			}
		});
		
		((CalculatorEditTwoButtonView)view.view).buttonSecond.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogOz.show();
				onFocuseController(v);
			}
		});
		((CalculatorEditTwoButtonView)view.view).setTextColor(Color.BLACK);
	}
	
	public void renderValue() 
	{
		try
		{ 
			// Text that is empty or not a number falls into the catch. The control then counts as
			// empty, and it is valid only if the document allows an empty value.
			value_ = Double.parseDouble(((CalculatorEditTwoButtonView)view.view).edit.getText().toString());
			valid_ = true;
			empty_ = false;
		}
		catch (NumberFormatException e) 
		{
			value_ = 0;
			empty_ = true;
			valid_ = valid_when_empty_;
		}

		if (valid_) 
		{
			// pounds also carry the selected ounces (16 oz per lb)
			if (coeffIndex_ == 0)
				value_ += ozIndex_/16.0;
			notifyObservers();
		}

		((CalculatorEditTwoButtonView)view.view).changeCoordinates();
		notifyObservers();
	}

	/**
	 * Any index other than 0 or 1 selects grams. The ounce button is shown only for pounds. On a
	 * switch back to pounds from another unit, its label is restored from the current ozIndex_.
	 * The method ends with a re-render, so value_ is recomputed for the new unit and ounces.
	 */
	public void setCoeffIndex(int c) 
	{
		String text;
		int oldCoeffIndex = this.coeffIndex_ ;
		this.coeffIndex_  = c;
		if (c == 0) 
		{
			text = "lb";
			coefficient_ = 2.2;
			if ( oldCoeffIndex != 0)
				((CalculatorEditTwoButtonView)view.view).setSecondText(String.valueOf(ozIndex_ ) + " oz");
		}
		else if (c == 1) 
		{
			text = "kg";
			coefficient_ = 1;
		} 
		else 
		{
			text = "g";
			coefficient_ = 1000;
		}
		((CalculatorEditTwoButtonView)view.view).setFirstText(text);

		((CalculatorEditTwoButtonView)view.view).buttonSecond.setVisibility( c == 0 ? View.VISIBLE : View.INVISIBLE);

		renderValue();
		((CalculatorEditTwoButtonView)view.view).changeCoordinates();

	}
	public void setOzIndex(int o) 
	{
		this.ozIndex_ = o;
		((CalculatorEditTwoButtonView)view.view).setSecondText(String.valueOf(o) + " oz");
		renderValue();
	}

	@Override
	public void setDefaultValue() 
	{
		// Each flag is one bit of GetFlags and is tested with a bitwise AND.
		valid_when_empty_ = (wb.GetFlags() & CalculatorDocument.ControlFlags.cfValidWhenEmpty.i) != 0;
		showGrams_		  = (wb.GetFlags() & CalculatorDocument.ControlFlags.cfWeightboxShowGrams.i) != 0;
		coeffIndex_ = 0;
		ozIndex_ = 0;
		if ((wb.GetFlags() & CalculatorDocument.ControlFlags.cfHasValue.i) != 0) 
		{
			valid_ = true;
			empty_ = false;
			value_ = wb.GetValue();
			// A stored value of 0 is shown as empty text. The re-render done by setCoeffIndex then
			// parses that text, so the control ends up empty rather than holding 0.
			if(value_ == 0)
				((CalculatorEditTwoButtonView)view.view).edit.setText("");
			else
				((CalculatorEditTwoButtonView)view.view).edit.setText(String.valueOf(value_));
		} 
		else 
		{
			empty_ = true;
			valid_ = valid_when_empty_;
			((CalculatorEditTwoButtonView)view.view).edit.setText("");
		}
		// The unit comes from the document, and ounces reset to 0. Both calls re-render, so value_
		// and the flags follow what the field now shows.
		setCoeffIndex(wb.GetUnits());
		setOzIndex(0);
	}

	public void changeCoordinates() 
	{
		((CalculatorEditTwoButtonView)view.view).changeCoordinates();
	}
	
	@Override
	public void redrowControllerView(Activity main, iCalculatorBuildListener cal)
	{
		super.redrowControllerView(main, cal);
		// Re-parses the field after the view is rebuilt, so value_ matches the visible text again.
		renderValue();
	}
	
	@Override
	public void onSaveCache(Context mContext) 
	{
		// With no cache key nothing is stored. A value of 0 also writes nothing, so any earlier
		// entry stays in place.
		if(control.getCacheValue() == null || control.getCacheValue().length() <= 0)
			return;
		
		String cacheValue = control.getCacheValue();
		SharedPreferences pref = mContext.getSharedPreferences(SHARE_PPREFERENSE_NAME, 0);
		SharedPreferences.Editor editor = pref.edit(); 
	    if(value_ != 0)
	    {
	    	double saveVal = value_; 
		    // For pounds the typed number is stored and ounces are stored apart. For example, 5 lb 8 oz
		    // is 5.5, saved as "5.0" with ozIndex 8. On restore the text becomes 5 and rendering adds
		    // 8/16 to give 5.5. Other units keep their value as it is.
		    if (coeffIndex_ == 0)
		    	saveVal = saveVal - ozIndex_/16.0; 
		    editor.putString(cacheValue, String.valueOf(saveVal));
		    // The unit and ounce indexes share the value's key, each with its own suffix.
		    editor.putInt(cacheValue+"_vr2_coeffIndex", coeffIndex_);
		    editor.putInt(cacheValue+"_vr2_ozIndex", ozIndex_);
		    editor.commit();
	    }
	}
	/**
	*restore value from SharedPreferences
	*/
	@Override
	public void restoreCache(Context mContext) 
	{
		if(control.getCacheValue() == null || control.getCacheValue().length() <= 0)
			return;
		
		String cacheValue = control.getCacheValue();
		SharedPreferences pref = mContext.getSharedPreferences(SHARE_PPREFERENSE_NAME, 0);
		if(pref.contains( control.getCacheValue()))
		{
			// Expects the stored string to be a number written by onSaveCache.
			value_ = Double.valueOf(pref.getString(cacheValue, ""));
			coeffIndex_ = pref.getInt(cacheValue+"_vr2_coeffIndex", 0);
			ozIndex_ = pref.getInt(cacheValue+"_vr2_ozIndex", 0);
			if(value_ == 0)
				((CalculatorEditTwoButtonView)view.view).edit.setText("");
			else
				((CalculatorEditTwoButtonView)view.view).edit.setText(String.valueOf(value_));
			// The unit is set before the ounces, because the last render, inside setOzIndex,
			// checks coeffIndex_ to decide whether to add ounces/16.
			setCoeffIndex(coeffIndex_);
			setOzIndex(ozIndex_);
		}
	}

	private AlertDialog dialogCoeff; 
	private AlertDialog dialogOz; 
	private CalculatorDocument.Weightbox wb; 

	/**
	 * Unit index: 0 pounds, 1 kilograms, 2 grams.
	 */
	public int coeffIndex_;
	/**
	 * Ounces chosen for pounds, from 0 to 15. Rendering adds this value divided by 16.
	 */
	public int ozIndex_;
	/**
	 * Whether the unit dialog offers grams as a third choice.
	 */
	public boolean showGrams_;
}

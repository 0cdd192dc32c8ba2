/*
 * Binds a numeric edit field to a control. The value starts from the control's default, is then
 * replaced by any cached value, and is parsed again from the text whenever the field loses focus
 * or an editor action fires. Observers are told only when the parsed result is valid. Valid,
 * non-empty values are saved in shared preferences under the control's cache key.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import pelsaTra.iface.vReader.CalculatorDocument.Control;
import pelsaTra.iface.vReader.CalculatorDocument.ControlFlags;
import pelsaTra.iface.vReader.CalculatorDocument.Editbox;
import pelsaTra.vReader.controls.iCalculatorBuildListener;

public class EditboxController extends	EditableNumericController implements OnControllerSaveRestoreCache
{
	private	Editbox	eb;
	
	public EditboxController(final Activity main, Control control, final iCalculatorBuildListener listener) 
	{
		super(main, control, listener);
		
		view = new ControlView( main, new  CalculatorEditboxView( main, control, listener), listener);
		
		eb = (Editbox)control;

    	setDefaultValue();    	
    	// Runs after setDefaultValue, so a cached value overrides the document default.
    	restoreCache(main.getApplicationContext());
		
		((CalculatorEditboxView)view.view).edit.setOnFocusChangeListener(
				new OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if( hasFocus == false )
						{
		    				renderValue();
						}					
					}
				}
		);
		
		((CalculatorEditboxView)view.view).edit.setOnEditorActionListener(
			new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId,	KeyEvent event) 
				{
					renderValue();
					// Returning false leaves the editor action to the platform's default handling
					// after parsing.
					return	false;
				}
			});
	}

    @Override
    public void	setDefaultValue()
    {
        valid_when_empty_ = (eb.GetFlags() & ControlFlags.cfValidWhenEmpty.i) != 0;
    	if( (eb.GetFlags() & ControlFlags.cfHasValue.i )!=0)	
    	{
    		empty_ = false;
    		valid_ = true;
    		value_ = eb.GetValue();

    		((CalculatorEditboxView)view.view).edit.setText( formatValue(value_) );
    	}
    	else
    	{
    		empty_ = true;
    		valid_ = valid_when_empty_;
    		((CalculatorEditboxView)view.view).edit.setText( "" );
    	}
    }
    
    private	static String	formatValue(double value)
    {
    	// US locale with no grouping gives a '.' decimal point and no separators, e.g. 1234.5 as
    	// "1234.5", which Double.valueOf can read back.
    	NumberFormat nf = DecimalFormat.getInstance(Locale.US);
    	nf.setGroupingUsed(false);
    	return nf.format(value);
    }

    private	void	renderValue()
    {
		try
		{
			value_ = Double.valueOf( ((CalculatorEditboxView)view.view).edit.getText().toString() );
			valid_ = true;
			empty_ = false;
		}
		catch  (NumberFormatException	nfe)
		{
			// Empty and non-numeric text both land here: the value drops to 0 and validity comes
			// from the valid-when-empty flag.
			value_ = 0;
			
			empty_ = true;
			valid_ = valid_when_empty_; //  as default valid								
		}
		
		if( valid_ )
		{
			notifyObservers();				
		}
    }

	@Override
	public void onSaveCache(Context mContext)
	{
		// Nothing is saved without a non-empty cache key, or while the field is invalid or empty,
		// so a cleared field keeps its last saved value.
		if(control.getCacheValue()!=null && control.getCacheValue().length()>0 && valid_ && !empty_)
		{
			SharedPreferences pref = mContext.getSharedPreferences(SHARE_PPREFERENSE_NAME,0); // 0 - for private mode
	        SharedPreferences.Editor editor = pref.edit();

	        editor.putString(control.getCacheValue(),String.valueOf(value_));

	        editor.commit(); // commit changes
		}
	}

	@Override
	public void restoreCache(Context mContext) 
	{
		if(control.getCacheValue()!=null && control.getCacheValue().length()>0)
		{
			SharedPreferences pref = mContext.getSharedPreferences(SHARE_PPREFERENSE_NAME,0); 
			if(pref.contains(control.getCacheValue()))
			{
				// The stored text was written with String.valueOf, so it parses back to the same
				// double.
				value_ = Double.valueOf(pref.getString(control.getCacheValue(),""));
				empty_ = false;
	    		valid_ = true;
	    		((CalculatorEditboxView)view.view).edit.setText( formatValue(value_) );				
			}
		}
		
	}
	
	

}

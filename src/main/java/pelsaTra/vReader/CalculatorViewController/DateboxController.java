/*
 * Shows a date as a button caption and keeps the numeric value as a whole-day count from a fixed
 * base day, starting from the current time. Clicking the button opens a date picker at the stored
 * date. The chosen date goes through updateValue, which recomputes the day count, refreshes the
 * caption and notifies observers.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import pelsaTra.iface.vReader.CalculatorDocument.Control;
import pelsaTra.vReader.controls.iCalculatorBuildListener;

public class DateboxController extends NumericController
{
	private long	current;
    public DateboxController( final Activity main, final Control control, iCalculatorBuildListener	listener )
    {
    		super(main, control, listener);
    		
    	    valid_ = true; //  as default date gets
    		
			view = new ControlView( main, new CalculatorButtonView( main, control, listener), listener);
			
			updateValue(new Date().getTime());
			
			final	DatePickerDialog.OnDateSetListener	mDateSetListener = 
					new DatePickerDialog.OnDateSetListener() 
							{
								@Override
								public void onDateSet(DatePicker view, int year,
										int monthOfYear, int dayOfMonth)
								{
									// The Date constructor takes years since 1900 and zero-based
									// months, which matches the picker's zero-based month.
									updateValue( (new Date(year-1900, monthOfYear, dayOfMonth)).getTime()  );
								}
							};
							
			((CalculatorButtonView)view.view).but.setOnClickListener(
					new OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							Date	tmp = new Date(current);
							new DatePickerDialog( main, 
									mDateSetListener, 
									tmp.getYear()+1900,
									tmp.getMonth(),
									tmp.getDate()
									).show();
						}
					}
	    		);		
    }

    @Override
    public void	setDefaultValue()
    {
    	super.setDefaultValue();
    }
    
    public void		updateValue(long  newValue)
    {
    	long	base = (new Date(4, 0, 1)).getTime();
    	TimeZone	zone = TimeZone.getDefault();
    	// Both instants are shifted by their own zone offsets so the subtraction counts local
    	// days, and integer division truncates: a date two days and some hours after the base
    	// gives 2.
    	value_ = (( (new Date(newValue)).getTime() + zone.getOffset(newValue) - base - zone.getOffset(base))/86400000L);
    	current = newValue;
    	((CalculatorButtonView) view.view).setText(( new SimpleDateFormat("yyyy MMMMM d")).format( current));
    	
    	notifyObservers();
    }

}

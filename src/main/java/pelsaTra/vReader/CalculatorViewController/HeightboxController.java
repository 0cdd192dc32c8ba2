/*
 * Edits a height or length in inches, centimetres or optionally metres: a second button picks the
 * unit and, for inches, a first button adds eighths. The constructor sets defaults, restores any
 * cache, then wires the field and builds both choice dialogs, so showMetres_ is set by
 * setDefaultValue before the unit dialog is built. Unit and eighths choices both end in
 * renderValue, which parses the text again, adds the eighths for inches, notifies observers and
 * repositions the view. The cache stores the typed number, unit index and eighths index under
 * separate keys.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import pelsaTra.iface.vReader.CalculatorDocument.Control;
import pelsaTra.iface.vReader.CalculatorDocument.ControlFlags;
import pelsaTra.iface.vReader.CalculatorDocument.Heightbox;
import pelsaTra.vReader.controls.iCalculatorBuildListener;

public class HeightboxController extends NumericWithCoeffController implements OnControllerSaveRestoreCache
{
	private AlertDialog dialogCoeff;
	private AlertDialog dialogEights;
	
	private	Heightbox	hb;
    private boolean	showMetres_; //  - показывать в выподающем списке ВЫСОТА/ДЛИНА значение в м
    
    /**
     * Unit index: 0 inches, 1 centimetres, anything else metres; setCoeffIndex picks coefficient_
     * from it.
     */
    public	int		coeffIndex_;
    /**
     * Eighths of an inch from 0 to 7, as chosen in the eighths dialog; added to the value only
     * while the unit is inches.
     */
    public	int		eightsIndex_;

    public HeightboxController( final Activity main, Control control, iCalculatorBuildListener	listener )
    {
		super(main, control, listener);
		
		view = new ControlView( main, new CalculatorEditTwoButtonView( main, control, listener), listener);
		
		hb = (Heightbox)control;

    	setDefaultValue();    	
    	restoreCache(main.getApplicationContext());
    	
		((CalculatorEditTwoButtonView)view.view).edit.setOnFocusChangeListener(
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
		
		((CalculatorEditTwoButtonView)view.view).edit.setOnEditorActionListener(
			new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId,	KeyEvent event) 
				{
					renderValue();
					InputMethodManager in = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
				    in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);				    
					
					// Returning true consumes the action after parsing and hiding the soft
					// keyboard.
					return	true;
				}
			});

		AlertDialog.Builder builder = new AlertDialog.Builder(main);
        builder.setCancelable(true);
		builder.setTitle("Height/Length");
		
		String[] arrStr;
		
		// The metres entry exists only with the show-meters flag, so dialog item 2 can be chosen
		// only then.
		if(showMetres_)
			arrStr = new String[]{ "in", "cm", "m" };
		else
			arrStr = new String[]{ "in", "cm" };
		
        builder.setItems(arrStr, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int item)
                {
                	setCoeffIndex( item );
                }
            } );
        dialogCoeff = builder.create();
        
        
        AlertDialog.Builder builder2 = new AlertDialog.Builder(main);
        builder2.setCancelable(true);
		builder2.setTitle("Height/Length");
		
		// Item positions equal eighths counts, so the clicked index is passed straight to
		// setEightsIndex.
		arrStr = new String[]{ "0/8", "1/8", "1/4", "3/8", "1/2", "5/8", "3/4", "7/8"};

        builder2.setItems(arrStr, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int item)
                {
                	setEightsIndex(item);
                }
            } );
        dialogEights = builder2.create();
        
        ((CalculatorEditTwoButtonView)view.view).buttonSecond.setOnClickListener(
        		new OnClickListener() 
        		{
					@Override
					public void onClick(View v) 
					{
						dialogCoeff.show();
		    	    	onFocuseController(v);
					}
				}
        );
 
        ((CalculatorEditTwoButtonView)view.view).buttonFirst.setOnClickListener(
        		new OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						dialogEights.show();
		    	    	onFocuseController(v);
					}
				}
        			);
 
        ((CalculatorEditTwoButtonView)view.view).setTextColor(Color.BLACK);
    }

	public void renderValue()
	{
		try
		{
			value_ = Double.parseDouble( ((CalculatorEditTwoButtonView)view.view).edit.getText().toString() );
			valid_ = true;
			empty_ = false;
		}
		catch  (NumberFormatException	nfe)
		{
			// Empty or non-numeric text gives value 0, and validity then follows the
			// valid-when-empty flag.
			value_ = 0;
			
			empty_ = true;
			valid_ = valid_when_empty_; //  as default valid								
		}
		
		if( valid_ )
		{
			// Eighths apply only in inches: text "5" with eighths index 3 gives 5.375.
			if( coeffIndex_ == 0 )
				value_ += (double)eightsIndex_/8.0;
			
			notifyObservers();				
		}
		
		((CalculatorEditTwoButtonView)view.view).changeCoordinates();
		// This notify runs even when the entry is invalid, after the view's coordinates are
		// updated.
		notifyObservers();
	}
	
    /**
     * Switches units and sets the coefficient for the chosen unit (2.54 for inches, 1 for
     * centimetres, 100 for metres). It shows the eighths button only for inches and renders again
     * so the value picks up or drops the eighths.
     */
    public void		setCoeffIndex(int	c)
    {
    	int oldCoeffIndex = coeffIndex_;
    	
    	coeffIndex_ = c;
     	
    	String title;
    	if( c==0 )
    	{
    		title = "in";
    		coefficient_ = 2.54;
 
    		// Coming back to inches from another unit refreshes the eighths caption, since
    		// eightsIndex_ was kept while that button was hidden.
    		if(oldCoeffIndex!=0)
    		{
    			String eightsTitle;
    	    	if( eightsIndex_ == 2 )
    	    		eightsTitle = "1/4";
    	    	else if( eightsIndex_ == 4 )
    	    		eightsTitle = "1/2";
    	    	else if( eightsIndex_ == 6 )
    	    		eightsTitle = "3/4";
    	    	else
    	    		eightsTitle = eightsIndex_+"/8";
    	    	    	    	
    	    	((CalculatorEditTwoButtonView)view.view).setFirstText(eightsTitle);
    		}
    		
    	}
    	else if( c==1 )
    	{
    		title = "cm";
    		coefficient_ = 1;
    	}
    	else
    	{
    		title = "m";
    		coefficient_ = 100;
    	}
    	
    	((CalculatorEditTwoButtonView)view.view).setSecondText(title);
    	((CalculatorEditTwoButtonView)view.view).buttonFirst.setVisibility( c!=0?View.INVISIBLE:View.VISIBLE );
    	
    	renderValue();
    	
    	((CalculatorEditTwoButtonView)view.view).changeCoordinates();
    }
    
    /**
     * Stores the eighths, updates the first button's caption and renders again; the eighths change
     * the value only while the unit is inches.
     */
    public void		setEightsIndex(int	e)
    {
    	eightsIndex_ = e;
    	
    	String title;

    	// Even counts are shown reduced: 2, 4 and 6 become 1/4, 1/2 and 3/4, while the others stay
    	// as n/8.
    	if( eightsIndex_ == 2 )
    		title = "1/4";
    	else if( eightsIndex_ == 4 )
    		title = "1/2";
    	else if( eightsIndex_ == 6 )
    		title = "3/4";
    	else
    		title = eightsIndex_+"/8";
    	    	    	    	
    	((CalculatorEditTwoButtonView)view.view).setFirstText(title);
      	
    	renderValue();
    }

    @Override
    public void	setDefaultValue()
    {
        valid_when_empty_ = (hb.GetFlags() & ControlFlags.cfValidWhenEmpty.i) != 0;
	    showMetres_ = (hb.GetFlags() & ControlFlags.cfHeightboxShowMeters.i) != 0; 
    	
	    // Both indexes are reset before setCoeffIndex, so its old index is 0 and the eighths
	    // caption is set by the setEightsIndex(0) call instead.
	    coeffIndex_ = 0;
    	eightsIndex_ = 0;
    	
    	
	    if( (hb.GetFlags() & ControlFlags.cfHasValue.i )!=0)	
    	{
	    	valid_ = true;
    		empty_ = false;
    		value_ = hb.GetValue();
    		
    		// A default of 0 shows as an empty field rather than "0".
    		if(value_==0)
    			((CalculatorEditTwoButtonView)view.view).edit.setText( "" );
    		else
    			((CalculatorEditTwoButtonView)view.view).edit.setText( formatValue(value_) );
    	}
    	else
    	{
    		empty_ = true;
    		valid_ = valid_when_empty_;
    		((CalculatorEditTwoButtonView)view.view).edit.setText( "" );
    	}
    	
    	// Both calls end in renderValue, so value_ is parsed again from the text just set.
    	setCoeffIndex(hb.GetUnits());
    	setEightsIndex(0);
    }
    
    private static String	formatValue(double v)
    {
    	// US symbols and up to ten optional decimals: 5.0 shows as "5" and 2.5 as "2.5".
    	return new DecimalFormat("0.##########", DecimalFormatSymbols.getInstance(Locale.US)).format(v);
    }

    public void	changeCoordinates()
    {
    	((CalculatorEditTwoButtonView)view.view).changeCoordinates();
    }

	@Override
	public void onSaveCache(Context mContext)
	{
		if(control.getCacheValue()!=null && control.getCacheValue().length()>0)
		{
			String cacheValue = control.getCacheValue();
			SharedPreferences pref = mContext.getSharedPreferences(SHARE_PPREFERENSE_NAME,0);
	        SharedPreferences.Editor editor = pref.edit();
	        
	        // A zero value is not saved, so an earlier cached entry for this key stays in place.
	        if(value_!=0)
	        {
	        	// For inches the typed number is stored, with the eighths under a separate key: 5.375 in
	        	// saves "5.0", coeffIndex 0 and eighthsIndex 3. Cm or m values are stored as they are.
	        	double	saveVal = coeffIndex_==0 ? value_ - eightsIndex_/8.0 : value_;
	        	
		        editor.putString(cacheValue,String.valueOf(saveVal));
		        editor.putInt(cacheValue+"_vr2_coeffIndex", coeffIndex_);
		        editor.putInt(cacheValue+"_vr2_eighthsIndex", eightsIndex_);

		        editor.commit(); 
	        }
		}
	}

	@Override
	public void redrowControllerView( Activity main, iCalculatorBuildListener listener )
	{
		// Parsing again after the redraw recomputes the value from the field and refreshes the
		// view's coordinates.
		super.redrowControllerView(main, listener);
    	
    	renderValue();
	}
    
	@Override
	public void restoreCache(Context mContext) 
	{
		if(control.getCacheValue()!=null && control.getCacheValue().length()>0)
		{
			String cacheValue = control.getCacheValue();
			SharedPreferences pref = mContext.getSharedPreferences(SHARE_PPREFERENSE_NAME,0);
			if(pref.contains(control.getCacheValue()))
			{
				// The stored number excludes the eighths; the setEightsIndex call below adds them
				// back through renderValue.
				value_ = Double.valueOf(pref.getString(cacheValue,""));
				coeffIndex_ = pref.getInt(cacheValue+"_vr2_coeffIndex", 0);
				eightsIndex_ = pref.getInt(cacheValue+"_vr2_eighthsIndex", 0);
				if(value_ == 0)
					((CalculatorEditTwoButtonView)view.view).edit.setText( "" );
				else
					((CalculatorEditTwoButtonView)view.view).edit.setText( formatValue(value_) );
			
		    	// coeffIndex_ already holds the restored index here, so setCoeffIndex sees no
		    	// change of unit and leaves the eighths caption to setEightsIndex.
		    	setCoeffIndex(coeffIndex_);
		    	setEightsIndex(eightsIndex_);
			}
		}
		
	}

}

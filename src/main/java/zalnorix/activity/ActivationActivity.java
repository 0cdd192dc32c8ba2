/*
 * Lets the user type a 16-symbol activation key on an on-screen keypad and submits it as a
 * purchase by serial number. The key is shown as two groups of eight joined by a dash.
 * currentSymbol counts the symbols entered, isIncomplite tracks whether all 16 are present, and
 * setButonSendState shows that state on the submit button. When no authentication token exists and
 * accounts are allowed, submitting first opens a login and then runs the submit again. The
 * purchase result arrives in a Handler, which merges the returned product into the catalog and
 * offers to start updates.
 */
package zalnorix.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.DialogHelper;
import zalnorix.bll.Work_Json;
import zalnorix.bll.catalog.AccountClass;
import zalnorix.bll.catalog.CatalogContainer;
import zalnorix.lancher.activity.BaseChildActivity;
import zalnorix.lancher.activity.LancherTabActivity;

public class ActivationActivity extends BaseChildActivity
{
	
	private TextView textViewKey;
	
	/**
	 * Created in onCreate against the parent activity; shown while authentication or a purchase
	 * request is running.
	 */
	private ProgressDialog dialogprogress = null;
	/**
	 * True until exactly 16 symbols are entered; it decides whether the submit button is
	 * clickable.
	 */
	private boolean isIncomplite=true;
	/**
	 * Number of keypad symbols entered, from 0 to 16; the dash is not counted.
	 */
	public int currentSymbol = 0;
	
	 
	
	
	/**
	 * Appends the pressed button's label. The first symbol replaces the placeholder text, and the
	 * ninth is preceded by a dash, so after 16 presses the text reads like ABCDEFGH-IJKLMNOP.
	 * Presses after the sixteenth are ignored.
	 */
	public  View.OnClickListener oncliclButtons = new View.OnClickListener() 
	{
	    public void onClick(View v) 
	    {
	    	
	    		if (currentSymbol < 16) 
	    		{
	    			Button b = (Button) v;
	    			String onClickSymbol = b.getText().toString().trim();
	    			currentSymbol++;
	    			
	    			
	    			String keyS = textViewKey.getText().toString();
	    			if (currentSymbol == 1 )
	    			{
	    				keyS = ""; 
	    			}
	    			
					if (currentSymbol == 9)
					{
						keyS += "-";
						
					}
					keyS += onClickSymbol;
					
					textViewKey.setText(keyS);
					if (currentSymbol == 16)
					{
						isIncomplite = false;
					}
					else
					{
						isIncomplite = true;
					}
					
					setButonSendState();
				}
	    	}
	};
	
	/**
	 * Result of the login window. On success the token is stored and submit is clicked again; that
	 * click now takes the purchase branch because a token exists. On failure the server's error
	 * details are shown and the progress dialog is hidden.
	 */
	Handler getResposeOnAuthenticate = new  Handler() 
	{	
		public void handleMessage(Message msg)
		{
			if ( msg.obj != null )
			{
				// arg1: 1 = authenticated (obj is the token), 0 = failed (obj is the error JSON)
				if (  msg.arg1 == 1 )
				{
					AccountClass.getInstance(getParent()).setAuthen_token(msg.obj.toString());
					dialogprogress.show();
					findViewById(R.id.ButtonIncompliteKey1).performClick();
				}
				else if (  msg.arg1 == 0 )
				{
					JSONObject error = (JSONObject) msg.obj;
					try
					{
						DialogHelper.showErrorWindow(getParent(),  error.getJSONObject("error").getString("details"), getString(R.string.dialog_button_close) );
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					dialogprogress.hide();     
				}
				
			}
		}
	};
	
	
	/**
	 * Called back by the success dialog: asks the tab activity two levels up to open the update
	 * screen, then closes this one.
	 */
	Handler handlerRunUpdates = new Handler()
	 {
		 public void handleMessage(Message msg)
		 {
			 
			 ((LancherTabActivity)getParent().getParent()).startUpdateActivity(1);
			 finish();
		 }
	 };
	
	 /**
	  * Purchase result. On success the key entry is reset to the placeholder. Every field of the
	  * returned product is then copied onto the catalog product with the same pdav-uniqueid, so
	  * the local catalog reflects the purchase before the success dialog opens.
	  */
	 Handler getResposeOnBuyBySerial = new Handler() 
	 {	
	 	public void handleMessage(Message msg)
	 	{
	 		dialogprogress.hide();     
	 		if ( msg.obj != null )
	 		{
	 			JSONObject buyResaltJson = (JSONObject) msg.obj;
	 			if (CatalogContainer.IsSucuses(  buyResaltJson ) )
	 			{
	 				textViewKey.setText(R.string.activation_default_key);
					currentSymbol = 0;
					isIncomplite = true;
					setButonSendState();
					
	 				try 
	 				{
						JSONObject productCome = buyResaltJson.getJSONObject("product");
						JSONArray namesofProduct = productCome.names();
						if ( CatalogContainer.getInstance(getParent()) != null )
						{
							 JSONObject product = Work_Json.getProductById(productCome.getString("pdav-uniqueid"));
							 if(product != null )
							 {
								 for(int i=0; i<namesofProduct.length(); i++)
								 {
									 product.put(namesofProduct.getString(i), productCome.get(namesofProduct.getString(i)));
								 }
							 }
						}
	 					
						DialogHelper.showSucesesBay(getParent() , handlerRunUpdates);
					} 
		 			catch (Exception e) 
		 			{
						e.printStackTrace();
		 			}
	 				
	 			}
	 			else
	 			{		
	 	        	     try
 			    		{
	 	        	    	// An authen-token-expired error offers a fresh login through
	 	        	    	// handlerOnShowErrorSubScript; any other error shows a generic
	 	        	    	// purchase failure.
	 	        	    	Log.e("Error on Authenticate:", "" + buyResaltJson);
		 					if ( buyResaltJson.getJSONObject("error").getString("type").equals("authen-token-expired") )
		 					{				 				
		 	 					DialogHelper.showErrorAuthenTokenExpired(getString(R.string.catalog_title_Authentication_Expired) ,
		 	 							getString(R.string.catalog_msg_Please_login_again), getParent(), handlerOnShowErrorSubScript );
		 					}
		 					else
		 					{
		 						DialogHelper.showErrorWindow(getParent(),getString(R.string.dialog_msg_problem_Purchase),
		 		 						getString(R.string.dialog_button_close));
		 					}
			    			
			    		}
			    		catch (JSONException e)
			    		{
			    			e.printStackTrace();
			    		}
	 			}
	 		}
	 	}
	 };
	 
		/**
		 * Clearing the token before clicking submit again forces the login branch, so the user
		 * signs in and the purchase is retried.
		 */
		public Handler handlerOnShowErrorSubScript = new Handler()
		{		
			public void handleMessage(Message msg)
			{
				AccountClass.getInstance(getParent()).setAuthen_token("");
				findViewById(R.id.ButtonIncompliteKey1).performClick();
			}
		};
	 
	
	
   @Override
   public void onCreate(Bundle savedInstanceState) 
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.lancher_activation_layout);
		

      dialogprogress = new ProgressDialog(getParent());
		dialogprogress.setCancelable(true);
		dialogprogress.setMessage(getString(R.string.dialog_msg_load));
		
		isIncomplite = true;
		
		
		textViewKey = (TextView) findViewById(R.id.TextViewKey);
		
		Log.e("activation activity", "true");
		// A key passed in the intent is used only if it has exactly 16 characters once dashes are
		// removed; it is then reformatted as eight, dash, eight. currentSymbol stays 0, so the
		// next keypad press starts a new key and delete does nothing.
		if ( getIntent().getExtras() != null &&  getIntent().getExtras().containsKey("activationKey") )
		{
			
			String activationKey = getIntent().getExtras().getString("activationKey");
			activationKey = activationKey.replace("-", "");
			if (activationKey.length() == 16)
			{
				String key =  activationKey.substring(0, 8);
				key += "-" +  activationKey.substring(8);
				isIncomplite = false;
				textViewKey.setText(key);
			}
		}
		
		setButtonsListner(); 
		
    }  
    
    public void setButtonsListner()
    {
    	// Expects ButtonsContainer to hold row groups whose children are the keypad buttons; each
    	// such child gets the keypad listener, which casts it to Button.
    	ViewGroup viewContainer = (ViewGroup) findViewById(R.id.ButtonsContainer);
		   
		for (int i = 0; i<viewContainer.getChildCount(); i++)
		{
	
			ViewGroup buttonContainer = (ViewGroup) viewContainer.getChildAt(i);
			for (int j =0; j< buttonContainer.getChildCount(); j++)
			{
				View c = buttonContainer.getChildAt(j);
				c.setOnClickListener(oncliclButtons);
			}
		}
		
		// Removes the last symbol. Dropping back to 8 removes two characters, the ninth symbol and
		// the dash, so ABCDEFGH-I becomes ABCDEFGH; dropping to 0 restores the placeholder.
		findViewById(R.id.ButtonDelete).setOnClickListener( new View.OnClickListener() 
		{
	        public void onClick(View v) 
	        {
	        	if (currentSymbol > 0)
	        	{
	        		currentSymbol--;
	        		String keyS = textViewKey.getText().toString();
	        		
	        		if (currentSymbol == 0)
	        		{
	        			keyS = getString(R.string.activation_default_key);
	        			
	        		}
	        		else if (currentSymbol == 8)
	        		{
	        			keyS = keyS.substring(0, keyS.length() - 2 );
	        		}
	        		else
	        		{
	        			keyS = keyS.substring(0, keyS.length() - 1 );
	        		}
	        		
	        		
	        		textViewKey.setText(keyS);
	        		
	        		if (currentSymbol == 16)
					{
						isIncomplite = false;
					}
					else
					{
						isIncomplite = true;
					}
	        		
	        		setButonSendState();
	        	}
	        	
	        }
	    });
		
		
		findViewById(R.id.ButtonIncompliteKey1).setOnClickListener(new View.OnClickListener() 
		{
	        public void onClick(View v) 
	        {
	        	// With no token and accounts allowed, the login window opens first. Otherwise the
	        	// displayed key text, dash included, is sent as the serial.
	        	if (AccountClass.getInstance(getParent()).getAuthen_token().length() <= 0 && ApplicationPDB.getInstance(getParent()).isAllowAccountInSystem() )
	        	{
	        	   	DialogHelper.showAuthenticateWindow( getParent(), AccountClass.getInstance(getParent()).getEmail(), getResposeOnAuthenticate, null, null, null );
				}
				else
				{
					dialogprogress.show();
					CatalogContainer.getInstance(getParent()).buyProductBySerial(textViewKey.getText().toString(),  getResposeOnBuyBySerial );
				}	
	        }
	    });
    }
    
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		// Refreshes the submit button for a key prefilled in onCreate or typed before the activity
		// was stopped.
		setButonSendState();
	}
	
	@Override  
    public void onBackPressed()  
    {   		
		// Dismisses the progress dialog before leaving, so it does not outlive this activity.
		dialogprogress.dismiss();
		super.onBackPressed();
    } 
	
	/**
	 * An incomplete key makes the submit button unclickable with the incomplete label; a complete
	 * key enables it with the submit label.
	 */
	private  void setButonSendState()
	{
		Button b_send = (Button) findViewById(R.id.ButtonIncompliteKey1);
		if (b_send != null)
		{
			if ( isIncomplite  )
			{
				b_send .setClickable(false);
				b_send .setText(R.string.activation_button_Incomplete_Key);
			}
			else
			{
				b_send .setClickable(true);
				b_send.setText(R.string.activation_button_Submit_Subscription_Key);
			}
		}
	}
}

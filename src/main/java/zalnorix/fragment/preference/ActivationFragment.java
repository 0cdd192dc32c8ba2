/*
 * Provides an on-screen keypad for entering a 16-symbol activation key, shown as two groups of
 * eight separated by a dash, and submits that key as a purchase. Keypad and delete presses update
 * currentSymbol and the text. setButonSendState then switches the submit button between its
 * incomplete and submit states according to isIncomplite. If accounts are allowed and no auth
 * token is stored, submitting opens the login window, whose handler stores the token and clicks
 * submit again. Otherwise buyProductBySerial is called, and getResposeOnBuyBySerial merges the
 * returned product into the catalog data and offers to run updates.
 */
package zalnorix.fragment.preference;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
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
import zalnorix.lancher.activity.LancherTabActivity;

/**
 * Preference Fragment for entering an activation key
 * 
 * 
 */
public class ActivationFragment extends DetailsFragment {

	View contentView;
	private TextView textViewKey;
	private ProgressDialog dialogprogress=null;
	/**
	 * True while the key has fewer than 16 symbols; it drives the label and clickability of the
	 * submit button.
	 */
	private boolean isIncomplite=true;
	/**
	 * Counts typed symbols from 0 to 16; the dash is not counted.
	 */
	public int currentSymbol=0;
	public 	View.OnClickListener oncliclButtons=new  View.OnClickListener(){

		public void onClick(View v) {
			  // Presses after the sixteenth symbol are ignored.
			  if (currentSymbol<16)
			  {
				  Button b = (Button)v;
				  String onClickSymbol=b.getText().toString().trim();
				  currentSymbol++;
				  String keyS=textViewKey.getText().toString();
				  // The first symbol replaces the placeholder text instead of being appended to
				  // it.
				  if (currentSymbol==1)
				  {
					  keyS="";
				  }
				  // The ninth symbol is preceded by a dash, e.g. "ABCDEFGH" plus "J" becomes
				  // "ABCDEFGH-J".
				  if(currentSymbol==9)
				  {
					  keyS+="-";
				  }
				  keyS+=onClickSymbol;
				  textViewKey.setText(keyS);
				  if (currentSymbol==16)
				  {
					 isIncomplite=false;
				  }
				  else
				  {
					  isIncomplite=true;
				  }
				  setButonSendState();
			  }
		}
		
	};
	@Override
	public void onDestroyView() {
		if (dialogprogress != null)
			dialogprogress.dismiss();
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		  View retval=null;
		  if(container!=null){
			   contentView = inflater.inflate(R.layout.lancher_activation_layout,null,false);
			   contentView.setFocusableInTouchMode(true);
			   contentView.requestFocus();
			   // Built once per view; onDestroyView dismisses it so no dialog is left showing
			   // after the view is destroyed.
			   dialogprogress=new ProgressDialog(getActivity());
				dialogprogress.setCancelable(true);
				dialogprogress.setMessage(  getString(R.string.dialog_msg_load));
			  
				isIncomplite=true;
				textViewKey=(TextView)contentView.findViewById(R.id.TextViewKey);
				Log.e("activation activity", "true");
				// A preset key is accepted only if it has exactly 16 characters once dashes are
				// removed. The dash is then put back after the eighth character and the key is
				// marked complete.
				if (getArguments()!=null && getArguments().containsKey("activationKey"))
				{
					String activationKey=getArguments().getString("activationKey");
					activationKey=activationKey.replace("-", "");
					Log.e("activation key",activationKey);
					if (activationKey.length()==16)
					{
						String key=activationKey.substring(0, 8);
						key+="-"+activationKey.substring(8);
						isIncomplite=false;
						textViewKey.setText(key);
					}
				}
				setButtonsListner();
			  retval=contentView;
			  }
		return retval;
	}
	
	public void setButtonsListner() {
		// Every child of ButtonsContainer must be a ViewGroup, and each of their children gets the
		// keypad listener; any other child type fails the cast.
		ViewGroup viewContainer = (ViewGroup)contentView.findViewById(R.id.ButtonsContainer);
		for(int i = 0; i < viewContainer.getChildCount(); ++i) {
			ViewGroup buttonContainer=(ViewGroup)viewContainer.getChildAt(i);
			for(int j = 0; j < buttonContainer.getChildCount(); ++j) {
				buttonContainer.getChildAt(j).setOnClickListener(oncliclButtons);
			}
		}
		contentView.findViewById(R.id.ButtonDelete).setOnClickListener(
				new View.OnClickListener() {
					
					public void onClick(View v) {
						  if (currentSymbol>0)
						  {
							  currentSymbol--;
							  String keyS=textViewKey.getText().toString();
							  // At zero the placeholder returns. Going from 9 to 8 removes the
							  // symbol and the dash, e.g. "ABCDEFGH-J" becomes "ABCDEFGH". Any
							  // other count removes one character.
							  if (currentSymbol==0)
							  {
								  keyS=getString(R.string.activation_default_key);
							  }
							  else if (currentSymbol==8)
							  {
								  keyS=keyS.substring(0, keyS.length() - 2);
							  }
							  else
							  {
							  keyS=keyS.substring(0, keyS.length() - 1);
							  }
							 textViewKey.setText(keyS);
							  if (currentSymbol==16)
							  {
								 isIncomplite=false;
							  }
							  else
							  {
								  isIncomplite=true;
							  }
							  setButonSendState();
						  }
					}
				});
		
		contentView.findViewById(R.id.ButtonIncompliteKey1).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						
						// Login is required only when no token is stored and the application
						// allows accounts. Otherwise the key is sent as shown, dash included.
						if (AccountClass.getInstance(getActivity()).getAuthen_token().length()<=0 && ApplicationPDB.getInstance(getActivity()).isAllowAccountInSystem())
						{
							
							DialogHelper.showAuthenticateWindow(getActivity(),AccountClass.getInstance(getActivity()).getEmail(),getResposeOnAuthenticate,null,null,null);
						}
						else
						{
						  	dialogprogress.show();
							CatalogContainer.getInstance(getActivity()).buyProductBySerial(textViewKey.getText().toString(),getResposeOnBuyBySerial);
						}
					}
				});
		
		
	}
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            final String keyEntry = getArguments().getString("keyEntry");
            getActivity().setTitle(keyEntry);
            setFragmentTitle(keyEntry);
            setButonSendState();
    }
    

	private void setButonSendState() {
		
		Button b_send=(Button)contentView.findViewById(R.id.ButtonIncompliteKey1);
		if (b_send!=null)
		{
			if (isIncomplite)
			{
				// Stops taps on the button while the key is incomplete, and the label shows that
				// the key is not finished.
				b_send.setClickable(false);
				b_send.setText(R.string.activation_button_Incomplete_Key);
			}
			else
			{
				b_send.setClickable(true);
				b_send.setText(R.string.activation_button_Submit_Subscription_Key);
			}
		}
		
	}
	
	Handler getResposeOnAuthenticate=new Handler()
	{
		public void handleMessage(android.os.Message msg) {
			 
	    	// An arg1 of 1 means obj holds the new token; an arg1 of 0 means obj is error JSON
	    	// with error.details. Any other arg1 is ignored.
	    	if (msg.obj!=null)
	    	{
	    		//input correct
	    		if (msg.arg1==1)
	    		{
	    			//write authen_token
	    			AccountClass.getInstance(getActivity()).setAuthen_token(msg.obj.toString());
	    			dialogprogress.show();
	    			(contentView.findViewById(R.id.ButtonIncompliteKey1)).performClick();
	    		}
	    		else if (msg.arg1==0) //login or password is incorrect
	    		{
	    			JSONObject error =(JSONObject)msg.obj;
	    			try {
						DialogHelper.showErrorWindow(getActivity(),error.getJSONObject("error").getString("details"),getString(R.string.dialog_button_close));											
					} catch (JSONException e) {
						e.printStackTrace();
					}
	    			dialogprogress.hide();
	    		}
	    		
	    	}
		};
	};
	Handler handlerRunUpdates=new Handler()
	{
		 public void handleMessage(android.os.Message msg) { 
		 	// The hosting activity must have a LancherTabActivity parent; that parent opens the
		 	// update screen and this activity is finished.
		 	LancherTabActivity parentActivity=(LancherTabActivity)getActivity().getParent();
	   	 	parentActivity.startUpdateActivity(1);
	   	 	getActivity().finish();
		   
		 };
	};
	
	Handler getResposeOnBuyBySerial=new Handler()
	{
		public void handleMessage(android.os.Message msg) {
			// Hidden first, so the dialog closes for every response, including one with a null
			// obj.
			dialogprogress.hide();
		    if (msg.obj!=null)
		    {
		    	JSONObject buyResaltJson = (JSONObject)msg.obj;
		    	if (CatalogContainer.IsSucuses(buyResaltJson))
		    	{
		    		 // A successful purchase resets the keypad to its empty state before the
		    		 // product data is merged.
		    		 textViewKey.setText(R.string.activation_default_key);  
					 isIncomplite=true;
			    	 currentSymbol=0;
					 setButonSendState();
		    		 try {
		    			
		    			JSONObject productCome=((JSONObject)buyResaltJson.getJSONObject("product"));
		    			JSONArray namesofProduct=productCome.names();
		    			CatalogContainer catalog = CatalogContainer.getInstance(getActivity());
						if (catalog != null) {
							// Finds the stored product by "pdav-uniqueid" and copies every field
							// of the returned product into it, overwriting keys it already has. If
							// no stored product matches, nothing is merged but the success dialog
							// still appears.
							JSONObject product = Work_Json.getProductById(productCome.getString("pdav-uniqueid"));
							if (product != null) {
								for(int i=0;i<namesofProduct.length();i++)
								{
									product.put(namesofProduct.getString(i), productCome.get(namesofProduct.getString(i)));
								}
							}
						}
		    			DialogHelper.showSucesesBay(getActivity(),handlerRunUpdates);
					} catch (Exception e) {
						e.printStackTrace();
					}

				
		    	}
				else
				{

					try {
						Log.e("Error on Authenticate:",""+buyResaltJson);
						// A JSON reply without error.type throws JSONException, which is only
						// printed, so no error dialog is shown.
						if (buyResaltJson.getJSONObject("error").getString("type").equals("authen-token-expired")) {
							DialogHelper.showErrorAuthenTokenExpired(			
									getString(R.string.catalog_title_Authentication_Expired),
									getString(R.string.catalog_msg_Please_login_again),getActivity(), handlerOnShowErrorSubScript);
						}
						else
						{
	    					 DialogHelper.showErrorWindow(getActivity(),getString(R.string.dialog_msg_problem_Purchase),getString(R.string.dialog_button_close));	
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
    			
			
				}	    
		    }
			
			
		};
	};	
	public Handler handlerOnShowErrorSubScript=new Handler() {
		public void handleMessage(android.os.Message msg) {
			// clear authen_token
			AccountClass.getInstance(getActivity()).setAuthen_token("");
			contentView.findViewById(R.id.ButtonIncompliteKey1).performClick();

		};
};
}

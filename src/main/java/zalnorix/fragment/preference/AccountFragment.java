/*
 * Runs the account screen: the user logs in or creates an account, then views and edits the
 * billing details stored on the server. A login-button tap triggers a connectivity check. The
 * check's result handler validates the e-mail and password fields and then sends an authenticate
 * or create request. Each network callback parses the JSON reply and posts a Message to a Handler
 * field: arg1 is 1 on success and 0 on failure. An authenticate success stores the token in the
 * AccountClass singleton and fetches the account info, which fills the fields and the
 * country/state spinners. The billing button follows the same check-then-request pattern, using
 * the shared nameValuePairs list.
 */
package zalnorix.fragment.preference;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.DialogHelper;
import zalnorix.bll.NetProccess;
import zalnorix.bll.catalog.AccountClass;
import zalnorix.bll.catalog.CatalogContainer;
import zalnorix.bll.net.ClientServerFactory;
import zalnorix.bll.net.ResponseListener;

public class AccountFragment extends DetailsFragment{
	private View contentView;
	/**
	 * True means login mode and false means create-account mode; setButonState and LoginToSystem
	 * both branch on it.
	 */
	private boolean existentAccount=true;
	/**
	 * Cleared when a create attempt begins, and set once a created account's follow-up login
	 * request has been sent.
	 */
	public boolean firstLogin=false;
	private EditText  password,verifyPassword,creditCardNumberStr,expMonthDataStr,
	expYearDataStr,securityCodeStr,addres1Str,addres2Str,city,zippostalCodeStr;
	private EditText FNname,accountId;

	/**
	 * Shared by every request chain: shown before a request starts and hidden by whichever handler
	 * ends that chain, success or failure.
	 */
	private ProgressDialog dialogprogress=null;
	private Spinner  sCountry=null,sState=null;

	@Override
	public void onDestroyView() {
		// The null check covers the case where onCreateView returned early without creating the
		// dialog.
		if (dialogprogress != null)
			dialogprogress.dismiss();
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container the fragment builds no view, so every view field and the dialog
		// stay null.
		if (container == null) {
			return null;
		}

		dialogprogress = new ProgressDialog(getActivity());
		dialogprogress.setCancelable(true);
		dialogprogress.setMessage(getString(R.string.dialog_loading));

		contentView= inflater.inflate(R.layout.lancher_account_layout,
				container, false);
		// Giving the root view focus keeps initial focus off the first edit field.
		contentView.setFocusableInTouchMode(true);
		contentView.requestFocus();

		accountId=(EditText)contentView.findViewById(R.id.AccountEdit);
		password=(EditText)contentView.findViewById(R.id.PasswordEdit);
		verifyPassword=(EditText)contentView.findViewById(R.id.VerifyEdit);
		creditCardNumberStr=(EditText)contentView.findViewById(R.id.CardNumberEdit);
		FNname=(EditText)contentView.findViewById(R.id.NameEdit);
		expMonthDataStr=(EditText)contentView.findViewById(R.id.ExpMonthEdit);
		expYearDataStr=(EditText)contentView.findViewById(R.id.ExpYearEdit);
		securityCodeStr=(EditText)contentView.findViewById(R.id.SecurityCodeEdit);
		addres1Str=(EditText)contentView.findViewById(R.id.AddresEdit);
		addres2Str=(EditText)contentView.findViewById(R.id.Addres2Edit);
		city=(EditText)contentView.findViewById(R.id.CityEdit);
		sCountry=(Spinner)contentView.findViewById(R.id.spinnerCountry);
		sState=(Spinner)contentView.findViewById(R.id.spinnerState);
		zippostalCodeStr=(EditText)contentView.findViewById(R.id.ZipPostalEdit);

		Button butExistAccButton=  (Button) contentView.findViewById(R.id.ExistAccButton);
		// Flips between login and create modes; setButonState then relabels the buttons and shows
		// or hides the password-confirmation row.
		butExistAccButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				existentAccount=!existentAccount;
				setButonState();
			}
		});

		// The dialog is shown before UpdateAccountInfo, which either hides it on a validation
		// failure or hands it on to the connectivity check.
		contentView.findViewById(R.id.BillingButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogprogress.show();
				UpdateAccountInfo();
			}
		});

		// Resets the screen to login mode. The account field is re-enabled because loading account
		// info locks it. Clearing the stored token and e-mail makes onActivityCreated take the
		// logged-out branch next time.
		contentView.findViewById(R.id.ButtonLogOut).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				existentAccount=true;
				
				accountId.setEnabled(true);
				accountId.setClickable(true);
				accountId.setFocusable(true);
				accountId.setFocusableInTouchMode(true);
				
				((LinearLayout) contentView.findViewById(R.id.RelativeLayoutLogin)).setVisibility(View.VISIBLE);
				((LinearLayout) contentView.findViewById(R.id.CreditBillingRows)).setVisibility(View.GONE);

				setButonState();					

				AccountClass.getInstance(getActivity()).setAuthen_token("");
				AccountClass.getInstance(getActivity()).setEmail("");
			}
		});
		// Overrides the field initializer, so the first setButonState call in onActivityCreated
		// shows the create-account labels.
		existentAccount=false;
		return contentView;
	}

	/**
	 * Shows the logged-out layout, as the log-out button does, but keeps the current mode and the
	 * stored token; it is used when no token exists and when showError sees an expired token.
	 */
	private  void setFirstLoadInfo(){
		accountId.setEnabled(true);
		accountId.setClickable(true);
		accountId.setFocusable(true);
		accountId.setFocusableInTouchMode(true);
		
		((LinearLayout) contentView.findViewById(R.id.RelativeLayoutLogin)).setVisibility(View.VISIBLE);
		((LinearLayout) contentView.findViewById(R.id.CreditBillingRows)).setVisibility(View.GONE);

		setButonState();	
	}
	
	/**
	 * The confirmation field is cleared on every call, so switching modes never carries over an
	 * old confirmation.
	 */
	private void setButonState() {
		Button but=  (Button) contentView.findViewById(R.id.ExistAccButton);
		Button loginBut= (Button) contentView.findViewById(R.id.CreateLogin);
		View verifyRow=contentView.findViewById(R.id.VerifyRow);
		verifyPassword.setText("");

		if (existentAccount)
		{
			but.setText(getString(R.string.account_lable_I_Need_an_Account));
			loginBut.setText(getString(R.string.account_lable_Login));
			((TextView )contentView.findViewById(R.id.AccountHeader)).setText(getString(R.string.account_layout_title));
			
			verifyRow.setVisibility(View.GONE);
		}
		else
		{
			but.setText(getString(R.string.account_lable_I_Have_Account));
			loginBut.setText(getString(R.string.account_lable_Create_Account));
			((TextView )contentView.findViewById(R.id.AccountHeader)).setText(	getString(R.string.account_lable_Create_new_Account));

			verifyRow.setVisibility(View.VISIBLE);				
		}
		// Moving focus to the login button keeps the keyboard off the edit fields.
		loginBut.setFocusableInTouchMode(true);
		loginBut.requestFocus();

	}

	/**
	 * Requires a "keyEntry" string argument, which becomes the title. A non-empty stored token
	 * means a session already exists: the billing layout is shown and the info is fetched.
	 * Otherwise the login layout is shown. The login button's listener is attached here, after the
	 * view exists.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String keyEntry=getArguments().getString("keyEntry");
		getActivity().setTitle(keyEntry);		
		setFragmentTitle(keyEntry);
		setButonState();
		if(!AccountClass.getInstance(getActivity()).getAuthen_token().equals(""))
		{//show billing info
			((EditText) contentView.findViewById(R.id.AccountEdit)).setClickable(false);
			((LinearLayout) contentView.findViewById(R.id.RelativeLayoutLogin)).setVisibility(View.GONE);
			((LinearLayout) contentView.findViewById(R.id.CreditBillingRows)).setVisibility(View.VISIBLE);
			TextView header=(TextView )contentView.findViewById(R.id.AccountHeader);
			header.setText(getString(R.string.account_name));
			//load billing to layout
			dialogprogress.show();
			GetContactInfo();
		}
		else {
			setFirstLoadInfo();
		}
		Button loginBut =(Button)contentView.findViewById(R.id.CreateLogin);
		loginBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ApplicationPDB.hideVirtualKeyboard(v.getContext(),v);
				LoginCreateClick(v);
			}
		});
		loginBut.requestFocus();
	}
	
	public void showErrorWindow(String textMsg) {
		DialogHelper.showErrorWindow(getActivity(),textMsg,getString(R.string.dialog_button_close));

	}
	/**
	 * Receives the result of isEvalibleInterNetConnection: arg1 of 1 means a connection is
	 * available; otherwise obj holds the message text to show.
	 */
	Handler internetCheckHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1==1)
			{
				dialogprogress.hide();
				LoginToSystem();
			}
			else
			{
				dialogprogress.hide();
				showErrorWindow(msg.obj.toString());
			}
		}
	};
	public void LoginToSystem() {
		dialogprogress.show();
		final Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.lancher_shake); 
		Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
		Matcher m = p.matcher(accountId.getText().toString());
		boolean matchFound = m.matches();
		if (existentAccount==true)//log in with an existing account
		{
			if (matchFound==true)
			{
				if(!password.getText().toString().equals(""))
					LogInWithAccount(accountId.getText().toString(),password.getText().toString());
				else
				{
					((EditText) contentView.findViewById(R.id.PasswordEdit)).setAnimation(shake);
					dialogprogress.hide();
					showErrorWindow(getString(R.string.account_error_incorect_pas));
				}
			}else
			{
				((EditText) contentView.findViewById(R.id.AccountEdit)).setAnimation(shake);
				dialogprogress.hide();

				showErrorWindow(getString(R.string.account_error_incorect_mail));
			}
		}
		else
		{
			//Create new account
			firstLogin=false;
			if (matchFound==true)
			{
				// Creation needs a non-empty password that equals the confirmation exactly
				// (case-sensitive String.equals).
				if(!password.getText().toString().equals(""))
				{if (password.getText().toString().equals(verifyPassword.getText().toString()))
				{
					CreateAccount(accountId.getText().toString(),password.getText().toString());
				}
				else 
				{
					((EditText) contentView.findViewById(R.id.PasswordEdit)).setAnimation(shake);
					((EditText) contentView.findViewById(R.id.VerifyEdit)).setAnimation(shake);
					dialogprogress.hide();

					showErrorWindow(getString(R.string.account_error_conf_pas));
				}
				}else
				{
					((EditText) contentView.findViewById(R.id.PasswordEdit)).setAnimation(shake);
					dialogprogress.hide();
					showErrorWindow(getString(R.string.account_error_incorect_pas));
				}
			}
			else
			{
				((EditText) contentView.findViewById(R.id.AccountEdit)).setAnimation(shake);
				dialogprogress.hide();
				showErrorWindow(getString(R.string.account_error_incorect_mail));
			}
		}
	}

	/**
	 * Looks the three fields up again by the same ids as onCreateView, hides the keyboard and
	 * shows the dialog. The login itself waits for internetCheckHandler to report connectivity.
	 */
	public void LoginCreateClick(View v) {
		accountId=(EditText) contentView.findViewById(R.id.AccountEdit);
		password=(EditText) contentView.findViewById(R.id.PasswordEdit);
		verifyPassword=(EditText) contentView.findViewById(R.id.VerifyEdit);

		InputMethodManager in = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		dialogprogress.show();
		ApplicationPDB.getInstance(getActivity()).isEvalibleInterNetConnection(internetCheckHandler );
	}

	/**
	 * Receives the transport-error callbacks of all four requests. It acts only when obj is set
	 * and shows a generic connection error rather than the received text. Cancelling the dialog
	 * ends whichever chain was running.
	 */
	Handler handler_back_error=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.obj!=null)
			{

				dialogprogress.cancel();
				DialogHelper.showErrorWindow(getActivity(),getString(R.string.error_connection),getString(R.string.dialog_button_close));
			}
		};
	};

	/**
	 * If reading the stream fails, result stays empty and JSON parsing fails, so json is null and
	 * goes to IsSucuses. On success the message carries no payload; on failure it carries the
	 * possibly null json, which showError reports as a bad request. Posting to a Handler field
	 * runs the UI work on the thread that created the fragment.
	 */
	public void CreateAccount(String accout,String pass) {
		ClientServerFactory clientFactory = new ClientServerFactory();
		clientFactory.sendRequest(
				NetProccess.getInstance(getActivity()).CreateAccount(accout,pass),
				new ResponseListener() {
					@Override
					public void onResponseReceivedSuccess(
							InputStream responseStream) {
						String result = "";
						try {
							result = ClientServerFactory
									.getJsonFromInputStream(responseStream);
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						JSONObject json = null;
						try {
							json = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Message msg = new Message();
						if (CatalogContainer.IsSucuses(json)) {
							msg.arg1 = 1;
						} else {
							msg.arg1 = 0;
							msg.obj = json;
						}
						handlerCreateAccount.sendMessage(msg);
					}

					@Override
					public void onResponseReceivedError(String errorMessage) {
						Message msg = new Message();
						msg.obj = errorMessage;

						handler_back_error.sendMessage(msg);
					}
				});

	}


	/**
	 * Reads the token from AccountClass, so callers must store it first. Unlike the other
	 * requests, both outcomes put the parsed json in obj, because handlerGetAccountInfo needs it
	 * on success and showError needs it on failure.
	 */
	public void GetContactInfo() {
		ClientServerFactory clientFactory = new ClientServerFactory();
		clientFactory
		.sendRequest(
				NetProccess.getInstance(getActivity())
				.GetAccountInfo(
						AccountClass.getInstance(getActivity())
						.getAuthen_token()),
						new ResponseListener() {
							@Override
							public void onResponseReceivedSuccess(
									InputStream responseStream) {
								String result = "";
								try {
									result = ClientServerFactory
											.getJsonFromInputStream(responseStream);
								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								JSONObject json = null;
								try {
									json = new JSONObject(result);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Message msg = new Message();
								if (CatalogContainer.IsSucuses(json)) {
									msg.arg1 = 1;
									msg.obj = json;
								} else {
									msg.arg1 = 0;
									msg.obj = json;
								}
								handlerGetAccountInfo.sendMessage(msg);
							}

							@Override
							public void onResponseReceivedError(
									String errorMessage) {
								Message msg = new Message();
								msg.obj = errorMessage;
								handler_back_error.sendMessage(msg);
							}
						});
	}

	/**
	 * On success obj carries only the "authen_token" string from the reply; on failure it carries
	 * the whole json for showError.
	 */
	public void LogInWithAccount(String accout,String pass) {
		ClientServerFactory clientFactory = new ClientServerFactory();
		clientFactory
		.sendRequest(
				NetProccess.getInstance(getActivity())
				.AuthenticateAccount(accout,pass),
				new ResponseListener() {

					@Override
					public void onResponseReceivedSuccess(
							InputStream responseStream) {
						String result = "";
						try {
							result = ClientServerFactory
									.getJsonFromInputStream(responseStream);
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						JSONObject json = null;
						try {
							json = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Message msg = new Message();
						if (CatalogContainer.IsSucuses(json)) {
							msg.arg1 = 1;
							try {
								msg.obj = json.getString("authen_token");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							msg.arg1 = 0;
							msg.obj = json;
						}
						handlerAuthenticate.sendMessage(msg);
					}

					@Override
					public void onResponseReceivedError(String errorMessage) {
						Message msg = new Message();
						msg.obj = errorMessage;

						handler_back_error.sendMessage(msg);
					}
				});
	}

	/**
	 * Rebuilt by each UpdateAccountInfo call and read later by setAcountInfo, once the
	 * connectivity check succeeds.
	 */
	List<NameValuePair> nameValuePairs=null;

	/**
	 * Requires eight fields to be non-empty; address2 may be empty. The initial capacity of 6 is
	 * only a hint: the list ends with 13 entries, namely the eleven fixed fields plus country_code
	 * and state_code.
	 */
	public void UpdateAccountInfo()
	{
		nameValuePairs = new ArrayList<NameValuePair>(6);


		if (!creditCardNumberStr.getText().toString().equals("") 
				&& !expYearDataStr.getText().toString().equals("")
				&& !expMonthDataStr.getText().toString().equals("")
				&& !securityCodeStr.getText().toString().equals("")
				&& !FNname.getText().toString().equals("")
				&& !addres1Str.getText().toString().equals("")
				&& !city.getText().toString().equals("")
				&& !zippostalCodeStr.getText().toString().equals("")
				)
		{

			nameValuePairs.add(new BasicNameValuePair("name",FNname.getText().toString()));   
			nameValuePairs.add(new BasicNameValuePair("address1",addres1Str.getText().toString()));  
			nameValuePairs.add(new BasicNameValuePair("address2",addres2Str.getText().toString()));  
			nameValuePairs.add(new BasicNameValuePair("city",city.getText().toString()));  
			nameValuePairs.add(new BasicNameValuePair("zip_code",zippostalCodeStr.getText().toString()));  
			nameValuePairs.add(new BasicNameValuePair("authen_token",AccountClass.getInstance(getActivity()).getAuthen_token()));
			nameValuePairs.add(new BasicNameValuePair("card_number",creditCardNumberStr.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("card_exp_year",expYearDataStr.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("card_exp_month",expMonthDataStr.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("card_cvv",securityCodeStr.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("subscription_id",ApplicationPDB.getInstance(getActivity()).getSubscriptionId()));

			// The country code comes from the adapter entry at the selected position; an
			// out-of-range position yields an empty code.
			String countryCode=((CantryAdapter)sCountry.getAdapter()).getConrtyCode(sCountry.getSelectedItemPosition());
			Log.v("countryCode",countryCode);
			nameValuePairs.add(new BasicNameValuePair("country_code",countryCode)); 

			String stateCode=((StateAdapter)sState.getAdapter()).getConrtyCode(sState.getSelectedItemPosition());	
			Log.v("stateCode",stateCode);
			// For a country without states, StateAdapter holds a single placeholder entry equal to
			// this string, and that case is sent as an empty state_code.
			if (!stateCode.equals(getString(R.string.account_not_need_for_contr)) )
				nameValuePairs.add(new BasicNameValuePair("state_code",stateCode));  
			else
				nameValuePairs.add(new BasicNameValuePair("state_code",""));  

			// The update request is deferred until internetCheckHandlerSetAccountInfo confirms a
			// connection.
			ApplicationPDB.getInstance(getActivity()).isEvalibleInterNetConnection(internetCheckHandlerSetAccountInfo);
		}else
		{
			dialogprogress.hide();
			DialogHelper.showErrorWindow(getActivity(),getString(R.string.account_error_empty_filds),getString(R.string.dialog_button_ok));
		}
	}

	/**
	 * On success the request is sent while the dialog stays visible; handlerUpdateAcountInfo hides
	 * it later.
	 */
	Handler internetCheckHandlerSetAccountInfo=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1==1)
			{
				setAcountInfo();
			}
			else
			{
				dialogprogress.hide();
				DialogHelper.showErrorWindow(getActivity(),msg.obj.toString(),getString(R.string.activation_button_Close));
			}
		}
	};

	/**
	 * Sends the pairs most recently built by UpdateAccountInfo and logs the raw reply before
	 * parsing it.
	 */
	public void setAcountInfo() {
		ClientServerFactory clientFactory = new ClientServerFactory();
		clientFactory
		.sendRequest(
				NetProccess.getInstance(getActivity())
				.UpdateAccountInfo(nameValuePairs),
				new ResponseListener() {
					@Override
					public void onResponseReceivedSuccess(
							InputStream responseStream) {
						String result = "";
						try {
							result = ClientServerFactory
									.getJsonFromInputStream(responseStream);
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						Log.v("!!!!!!!!!!!", result);
						JSONObject json = null;
						try {
							json = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Message msg = new Message();
						if (CatalogContainer.IsSucuses(json)) {
							msg.arg1 = 1;
						} else {
							msg.arg1 = 0;
							msg.obj = json;
						}
						handlerUpdateAcountInfo.sendMessage(msg);
					}

					@Override
					public void onResponseReceivedError(String errorMessage) {
						Message msg = new Message();
						msg.obj = errorMessage;
						handler_back_error.sendMessage(msg);
					}
				});
	}
	/**
	 * Switches to the billing layout. The token must be stored before GetContactInfo, because that
	 * call reads it from AccountClass. The dialog stays up until handlerGetAccountInfo hides it.
	 */
	public final Handler handlerAuthenticate = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				((EditText) contentView.findViewById(R.id.AccountEdit)).setClickable(false);
				((LinearLayout) contentView.findViewById(R.id.RelativeLayoutLogin)).setVisibility(View.GONE);
				((LinearLayout) contentView.findViewById(R.id.CreditBillingRows)).setVisibility(View.VISIBLE);
				TextView header=(TextView )contentView.findViewById(R.id.AccountHeader);
				header.setText(getString(R.string.account_name));

				AccountClass.getInstance(getActivity())
				.setAuthen_token(msg.obj.toString());
				// load info to billing
				GetContactInfo();
			} else
			{
				JSONObject errorJson=(JSONObject)msg.obj;
				showError(errorJson);
				dialogprogress.hide();
			}
		}
	};

	/**
	 * A successful creation logs in at once with the same field values, so the flow continues
	 * through handlerAuthenticate into the billing view.
	 */
	public final Handler handlerCreateAccount = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				LogInWithAccount(accountId.getText().toString(),password.getText().toString());
				firstLogin=true;
			} else 
			{

				JSONObject errorJson=(JSONObject)msg.obj;
				showError(errorJson);
				dialogprogress.hide();

			}
		};
	};

	/**
	 * The whole reply is stored as the account object first, because both spinner setups read
	 * "country_codes", "country_names" and "state_names" from it. A missing required key in "info"
	 * throws and skips the rest of the filling, but the dialog is still hidden afterwards.
	 */
	public Handler handlerGetAccountInfo  = new Handler()
	{
		public void handleMessage(Message msg) {
			if (msg.arg1==1)
			{
				JSONObject account_json=(JSONObject)msg.obj;

				AccountClass.getInstance(getActivity()).setAccountObject(account_json);
				try {
					JSONObject info=account_json.getJSONObject("info");
					JSONArray infoName=info.names();
					for (int i = 0; i < infoName.length(); i++) {
						Log.i("info", infoName.getString(i));
					}

					// Fields are cleared first so values from an earlier session never remain when
					// a key is absent; the card fields rely on this because they are appended.
					accountId.setText("");;
					creditCardNumberStr.setText("");;
					expYearDataStr.setText("");;
					expMonthDataStr.setText("");;
					FNname.setText("");;
					addres1Str.setText("");;
					addres2Str.setText("");;
					city.setText("");;
					zippostalCodeStr.setText("");
					
					// The account id is locked because it identifies the logged-in account; the
					// log-out button unlocks it.
					accountId.setText(info.getString("account_id"));;
					accountId.setEnabled(false);
					accountId.setClickable(false);
					accountId.setFocusable(false);
					// The card fields are optional in the reply and are filled only when present.
					if (info.has("card_number"))
						creditCardNumberStr.append(info.getString("card_number"));;
					if (info.has("card_exp_year"))	
						expYearDataStr.append(info.getString("card_exp_year"));;
					if (info.has("card_exp_month"))
						expMonthDataStr.append(info.getString("card_exp_month"));;
					FNname.setText(info.getString("name"));;
					addres1Str.setText(info.getString("address1"));;
					addres2Str.setText(info.getString("address2"));;
					city.setText(info.getString("city"));;
					zippostalCodeStr.append(info.getString("zip_code"));		

					// The order matters: SetStateSpinnerAdapter reads the selected country from
					// sCountry and the SelectedState field, so both must be set before it runs.
					SetCountrySpinnerAdapter(info.getString("country_code"));
					SelectedState=info.getString("state_code");
					SetStateSpinnerAdapter();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialogprogress.hide();
			}
			else
			{
				JSONObject errorJson=(JSONObject)msg.obj;
				dialogprogress.hide();
				showError(errorJson);
				// Simulating a log-out click clears the token and returns to the login layout
				// after a failed fetch.
				contentView.findViewById(R.id.ButtonLogOut).performClick();
			}
		};
	};

	public final Handler handlerUpdateAcountInfo = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				dialogprogress.hide();
				Toast.makeText(getActivity(), getString(R.string.dialog_updating_succes), Toast.LENGTH_LONG).show();
			} else
			{
				JSONObject errorJson=(JSONObject)msg.obj;
				showError(errorJson);

				dialogprogress.hide();
			}
		};
	};
	/**
	 * State code to preselect; set from the loaded account info and read by
	 * SetStateSpinnerAdapter.
	 */
	String SelectedState;
	/**
	 * Expects {"error":{"type":..,"details":..}}. A null error gives a generic bad-request
	 * message. The type "authen-token-expired" clears the token and restores the login layout
	 * before the details are shown. Missing keys throw, the exception is caught, and no window
	 * appears.
	 */
	public void showError(JSONObject error ) {
		try {
			if (error==null)
			{
				DialogHelper.showErrorWindow(getActivity(),
						getString(R.string.dialog_bad_request),getString(R.string.dialog_button_close));
			}
			else
			{//authen-token-expired

				if (	error
						.getJSONObject("error").getString("type").equals("authen-token-expired"))
				{					
					AccountClass.getInstance(getActivity()).setAuthen_token("");
					setFirstLoadInfo();
				}
				DialogHelper.showErrorWindow(getActivity(),
						error
						.getJSONObject("error").getString("details"),getString(R.string.dialog_button_close));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}




	/**
	 * Entries are country codes from "country_codes", displayed through the "country_names" map.
	 * An empty SelectedCountry keeps the default selection. Each later country change rebuilds the
	 * state list through the listener.
	 */
	public void SetCountrySpinnerAdapter(String SelectedCountry) {
		CantryAdapter categoryAdapter = null;
		try {

			categoryAdapter = new CantryAdapter(getActivity(),
					AccountClass.getInstance(getActivity()).getAccountObject().getJSONArray("country_codes"),
					AccountClass.getInstance(getActivity()).getAccountObject().getJSONObject("country_names"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		sCountry.setAdapter(categoryAdapter);
		if (!SelectedCountry.equals(""))
			sCountry.setSelection(categoryAdapter.getPositionByName(SelectedCountry));
		sCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				SetStateSpinnerAdapter();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	/**
	 * When "state_names" has an entry for the selected country, its keys become the sorted state
	 * list and SelectedState is preselected. Otherwise the adapter gets an empty array, which
	 * becomes the single placeholder row, and a null map, so its rows show the placeholder text
	 * while the spinner is made unclickable.
	 */
	public void SetStateSpinnerAdapter() {
		String SelectedCountry=((CantryAdapter)sCountry.getAdapter()).getConrtyCode(sCountry.getSelectedItemPosition());
		JSONObject state_namesOfContry=null;
		try {
			JSONObject state_names=AccountClass.getInstance(getActivity()).getAccountObject().getJSONObject("state_names");

			if (state_names.has(SelectedCountry))
			{

				sState.setClickable(true);
				state_namesOfContry = state_names.getJSONObject(SelectedCountry);
				JSONArray namesOfState= state_namesOfContry.names();

				StateAdapter sAdapter=new StateAdapter(getActivity(),
						namesOfState, state_namesOfContry);
				sState.setAdapter(sAdapter);
				if (!SelectedState.equals(""))
					sState.setSelection
					(sAdapter.getPositionByName(SelectedState));

			}
			else
			{
				sState.setAdapter(new StateAdapter(getActivity(),
						new JSONArray(), state_namesOfContry));
				sState.setClickable(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Lists the entries stored under the "" key of "state_names" in a dialog; no dialog appears
	 * when that key is absent. No click listener is passed to the adapter.
	 */
	public void StateEDitOnClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.account_countries));
		try {
			JSONObject state_names=AccountClass.getInstance(getActivity()).getAccountObject().getJSONObject("state_names");
			if (state_names.has(""))
			{
				JSONObject state_namesOfContry = state_names.getJSONObject("");
				JSONArray namesOfState= state_namesOfContry.names();

				CantryAdapter categoryAdapter = new CantryAdapter(
						getActivity(), namesOfState, state_namesOfContry);
				builder.setAdapter(categoryAdapter, null);
				AlertDialog alert = builder.create();
				alert.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each position indexes the array of country codes, and the display text is looked up by code
	 * in the name map. An entry equal to the string "null" shows the select-country prompt instead
	 * of a name.
	 */
	private static class CantryAdapter extends BaseAdapter {
		private JSONArray arrayCantry;
		private JSONObject countresObj;

		public CantryAdapter(Context context, JSONArray arrayJson,
				JSONObject countresObj) {
			this.arrayCantry = arrayJson;
			this.countresObj = countresObj;
		}

		@Override
		public int getCount() {
			return arrayCantry.length();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		/**
		 * An out-of-range position, such as -1 when nothing is selected, is caught and returns "".
		 */
		public String getConrtyCode(Integer position) {
			String code = "";
			try {
				code = arrayCantry.getString(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return code;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Linear search by code; returns -1 when the code is absent.
		 */
		public int getPositionByName(String CountryName) {
			for (int i = 0; i < arrayCantry.length(); i++)
				try {
					if (CountryName.equals(arrayCantry.getString(i)))
						return i;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			return -1;

		}

		/**
		 * Only this method creates the rows, so casting a recycled view to TextView holds.
		 * BaseAdapter's drop-down view delegates here, so the open list uses the same rows.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = (View) new TextView(parent.getContext());
			}

			String category;
			try {
				String name = arrayCantry.getString(position);
				if (!name.equals("null"))
					category = countresObj.getString(name);
				else
					category = parent.getContext().getString(
							R.string.account_select_contr);
				((TextView) convertView).setTextSize(16);
				((TextView) convertView).setTextColor(Color.BLACK);
				((TextView) convertView).setText(category);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return convertView;
		}

	}

	/**
	 * Mirrors CantryAdapter for state codes, but substitutes a placeholder entry for an empty list
	 * and sorts the codes once at construction.
	 */
	private static class StateAdapter extends BaseAdapter {
		private JSONArray arrayCantry;
		private JSONObject countresObj;

		public StateAdapter(Context context, JSONArray arrayJson,
				JSONObject countresObj) {
			// Example: a country without states gives a one-entry array holding the placeholder
			// text, so getCount is 1 and that text is the only code.
			if (arrayJson.length() == 0) {
				ArrayList<String> colS = new ArrayList<String>();
				colS.add(context.getResources().getString(
						R.string.account_not_need_for_contr));
				arrayJson = new JSONArray(colS);
			}
			this.arrayCantry = arrayJson;
			this.countresObj = countresObj;
			sort();
		}

		@Override
		public int getCount() {
			return arrayCantry.length();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		public String getConrtyCode(int position) {
			String code = "";
			try {
				code = arrayCantry.getString(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return code;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public int getPositionByName(String CountryName) {
			for (int i = 0; i < arrayCantry.length(); i++)
				try {
					if (CountryName.equals(arrayCantry.getString(i)))
						return i;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			return -1;

		}

		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = (View) new TextView(parent.getContext());
			}
			((TextView) convertView).setTextColor(Color.BLACK);
			((TextView) convertView).setTextSize(14);

			String category;
			// A null map marks the no-states case, where every row shows the placeholder text.
			if (countresObj != null) {
				category = null;
				try {
					category = countresObj.getString(arrayCantry
							.getString(position));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				((TextView) convertView).setText(category);
			} else {

				((TextView) convertView).setText(parent.getContext().getString(
						R.string.account_not_need_for_contr));
			}
			return convertView;
		}

		/**
		 * Bubble sort of the codes (not the display names), case-insensitive, in place. Here i is
		 * the last unsorted index, and a pass without swaps ends early. Example: ["ny","Al","ca"]
		 * becomes ["Al","ca","ny"] after the first pass; the second pass swaps nothing and
		 * returns.
		 */
		public void sort() {
			int n = arrayCantry.length();
			int i = n - 1;
			while (i > 0) {
				boolean sorted = true;
				for (int j = 0; j < i; j++) {
					try {
						String currentm = arrayCantry.getString(j);
						String nextd = arrayCantry.getString(j + 1);
						if (currentm.compareToIgnoreCase(nextd) > 0) {
							arrayCantry.put(j, nextd);
							arrayCantry.put(j + 1, currentm);
							sorted = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (sorted)
					return;
				i--;
			}
		}

	}


}

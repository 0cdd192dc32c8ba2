/*
 * Holds the app-wide login state for member-only features and runs the whole login round trip.
 * Callers enter through startAutheticationDialog or startAuthenticate(Context, postback). If a
 * user name is already stored in shared preferences, success is reported at once; otherwise a
 * dialog collects credentials, which are optionally SHA-256 hashed and posted as JSON to the
 * active "authentication" server. The reply is judged by its "success" and "membershipValid"
 * fields and routed to an AuthenticationPostBack. On success the user name is cached and the JSON
 * becomes the details from which member id, contact id, full name and token are read, each falling
 * back to shared preferences when details are absent. Progress and error UI is posted through one
 * Handler, so it runs on the thread that created the instance.
 */
package selteRen;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import direct.web.component.WebBaseComponent;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.migcomponents.migbase64.Base64;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.DialogHelper;
import zalnorix.bll.config.ConfigFactory;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.net.ClientServerFactory;
import zalnorix.bll.net.ResponseListener;
import zalnorix.bll.target.TargetFactory;
import zalnorix.bll.target.TargetPreLaunchComponent;

/**
 * One shared instance, obtained through getInstatnce. Fields hold the last attempt and the parsed
 * reply, while values that must outlive the process sit in shared preferences under the key
 * constants below.
 */
public class AuthSession {	
	/**
	 * Its non-empty value is what marks a cached login: isAuthPrefCached tests it, cacheAuth
	 * writes it and clearAuthenticateCache blanks it.
	 */
	protected static final String AUTH_USER_NAME = "AUTH_USER_NAME";

	/**
	 * Set by the credential startAuthenticate before the request goes out, so it and password hold
	 * the last attempted values even if that attempt fails.
	 */
	private String login;

	/**
	 * Holds the hashed form whenever the target delegate enables password hashing.
	 */
	private String password;

	private static AuthSession instance;

	/**
	 * Set true only by setAuthenticationInformation and back to false only by
	 * clearAuthenticateCache.
	 */
	private boolean isAuthentcate = false;

	/**
	 * Recreated by startDialog and nulled by CloseProgressDialog, and touched only inside
	 * runnables posted to handlerPost.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Static, so there is a single request in flight: getJsonFromInet stops the previous client
	 * before replacing it, and dismissing the progress dialog stops it as well.
	 */
	public static ClientServerFactory netWorkClient;

	/**
	 * Last JSON passed to setAuthenticationInformation. Null means the session came from the cache
	 * or was cleared, and the getters below then read shared preferences instead.
	 */
	private JSONObject autenticatoinDetails;
	final private static String AUTH_DATE_OF_CACHE = "AUTH_DATE_OF_CACHE";

	final private static String AUTH_USER_FULLNAME = "AUTH_USER_FULLNAME";
	final private static String AUTH_USER_INDITEFIER = "AUTH_USER_INDITEFIER";	
	final private static String AUTH_USER_MEMEBERID = "AUTH_USER_MEMEBERID";
	/**
	 * Created on the constructing thread, so UI work posted here runs there even when callbacks
	 * arrive on another thread.
	 */
	private Handler handlerPost = new Handler();

	/**
	 * Lazily creates the singleton on the first call, which binds handlerPost to the looper of
	 * whichever thread makes that call.
	 */
	public static AuthSession getInstatnce() {
		if (instance == null)
			instance = new AuthSession();
		return instance;
	}

	/**
	 * Stores the reply and mirrors fullName and the member id into shared preferences, so later
	 * sessions with null details can still read them.
	 */
	public void setAuthenticationInformation(Context mContext,JSONObject jsonDetails) {
		autenticatoinDetails = jsonDetails;
		if (autenticatoinDetails != null  && autenticatoinDetails.has("fullName")) {
			try {
				ApplicationPDB.getInstance(mContext).setSharedPreferensesStringByKey(AUTH_USER_FULLNAME, autenticatoinDetails.getString("fullName"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}	
		// With null or member-less details this reads the stored id back, so a non-empty cached id
		// is simply rewritten unchanged.
		if (getAutenticatoinMemeberFromDetails().length() > 0)
			ApplicationPDB.getInstance(mContext).setSharedPreferensesStringByKey(AUTH_USER_MEMEBERID, getAutenticatoinMemeberFromDetails());
		// Set even for null details, which is what the cached path passes in.
		isAuthentcate = true;
	}

	/**
	 * Get authentication information on defined web server
	 * Parameters
	 * @param mContext context of main activity
	 * @param loginText member login 
	 * @param passText member password
	 * @param postback postback for call back
	 * @param isFornCache whether the attempt comes from cached credentials
	 */
	public void startAuthenticate(final Context mContext,String loginText,String passText,final AuthenticationPostBack postback,final boolean isFornCache) {
		// An empty login or password skips the request entirely and reports an error without
		// calling postback.startAuthenticate, so no progress dialog appears.
		if (loginText.length() != 0 && passText.length() != 0) { // check text in fields
			postback.startAuthenticate(isFornCache);
			// The target's delegate decides whether to hash; when it does, the hash is both what
			// is sent and what is kept in password.
			if (TargetFactory.getInstance()
					.getTargetAuthenticateDelegat()
					.isAuthenticatePassHash())
				passText = getHashedString(passText);
			
			 login = loginText;
			 password = passText;
			 
			// Copies for the anonymous postback, which needs effectively final values; they carry
			// the possibly hashed password.
			final String authLogin = loginText;
			final String authPass = passText;
			// The URL comes from the active server of the "authentication" vector in config. The
			// wrapping postback adds caching on success and forwards every other call unchanged.
			getJsonFromInet(mContext, ConfigFactory
					.getInstance(mContext)
					.getWebServerVectorByName("authentication")
					.getActiveServer().getUrl(), loginText, passText,
					new AuthenticationPostBack() {
						public void authenticationSecusess(JSONObject rezalt) {
							// Caching comes before forwarding, so by the time the caller sees
							// success, isAuthPrefCached already returns true.
							cacheAuth(mContext, authLogin, authPass);
							postback.authenticationSecusess(rezalt);
						}

						public void startAuthenticate(boolean isFornCache) {
							postback.startAuthenticate(isFornCache);
						}

						public void authenticationError(String exeptionmsg) {
							postback.authenticationError(exeptionmsg);
						}
					});
		} else {// if at least one field is empty show error 			
			postback.authenticationError("Please set login and password. Cannot be empty.");
		}
	}

	/**
	 * Digests the string's bytes in the platform default charset. A 32-byte SHA-256 digest becomes
	 * a 44-character Base64 string: 11 groups of 4 characters, ending in one pad. Null is returned
	 * only when SHA-256 is unavailable.
	 */
	public static String getHashedString(String sourceString) {
		MessageDigest md;
		String hashedString = null;
		try {
			md = MessageDigest.getInstance("SHA-256");
			md.update(sourceString.getBytes());
			byte[] digest = md.digest();
			hashedString = Base64.encodeToString(digest, false);
			Log.i("AuthSession", "password hash computed");

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return hashedString;
	}

	/**
	 * If a user name is cached, report success at once; otherwise show the
	 * login dialog and call back the postback with the result
	 * Parameters
	 * @param mContext context in that application works
	 * @param postBack postback for call
	 */
	public void startAuthenticate(Context mContext,
			final AuthenticationPostBack postBack) {		
		// Only a non-empty stored user name is checked. Success is then reported with null
		// details, which setAuthenticationInformation accepts.
		if (isAuthPrefCached(mContext)) {
			postBack.authenticationSecusess(null);
		} else {
			authenticateWithDilog(mContext, postBack);
		}
	}

	/**
	 * Resets the in-memory state and blanks the four preference keys written here;
	 * AUTH_DATE_OF_CACHE is left as it is.
	 */
	public void clearAuthenticateCache(Context mContext) {
		isAuthentcate = false;
		password = "";
		login    = "";
		autenticatoinDetails = null;
		ApplicationPDB.getInstance(mContext).setSharedPreferensesStringByKey(
				AUTH_USER_INDITEFIER, "");
		ApplicationPDB.getInstance(mContext).setSharedPreferensesStringByKey(
				AUTH_USER_MEMEBERID, "");
		
		ApplicationPDB.getInstance(mContext).setSharedPreferensesStringByKey(
				AUTH_USER_NAME, "");
		ApplicationPDB.getInstance(mContext)
				.setSharedPreferensesStringByKey(AUTH_USER_FULLNAME, "");
	}

	/**
	 * Builds the login dialog from member_only_login_view. The Login button and the password key
	 * handler both pass the field texts to the credential startAuthenticate with isFornCache
	 * false, then dismiss the dialog. Cancel, back and the two help links only dismiss it, so
	 * postBack gets no callback on those paths.
	 */
	protected void authenticateWithDilog(final Context mContext,
			final AuthenticationPostBack postBack) {

		final Dialog dialogBox = new Dialog(mContext,R.style.DialogStyleLight);
		dialogBox.requestWindowFeature((int) Window.FEATURE_NO_TITLE);
		dialogBox.setContentView(R.layout.member_only_login_view);

		// Uses the no-argument getInstance, so ApplicationPDB must already have been created with
		// a context.
		String appName = ApplicationPDB.getInstance().getApplicationName();		
		TextView textViewTitle = (TextView) dialogBox
				.findViewById(R.id.TextViewDialogTtile);
		textViewTitle.setText(appName + " Login");

		final EditText login = (EditText) dialogBox
				.findViewById(R.id.loginView_EditText_Login);
		final EditText password = (EditText) dialogBox
				.findViewById(R.id.loginView_EditText_Password);

		// The layout's existing text for this view serves as a format string, and appName fills
		// its argument.
		textViewTitle = (TextView) dialogBox.findViewById(R.id.TextViewTtile);
		String titleMSG = String.format(textViewTitle.getText().toString(), appName);
		textViewTitle.setText(titleMSG);
				
		TextView textViewLoginHelp = (TextView) dialogBox.findViewById(R.id.TextViewLoginHelp);		
		textViewLoginHelp.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				WebBaseComponent.startInternalWebView(mContext, mContext.getString(R.string.login_help_url));
				dialogBox.dismiss();
			}
		});
		TextView textViewNnotMember = (TextView) dialogBox.findViewById(R.id.TextViewNotMamber);
		textViewNnotMember.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				WebBaseComponent.startInternalWebView(mContext, mContext.getString(R.string.not_member_url));
				dialogBox.dismiss();				
			}
		});
		

		Button button = (Button) dialogBox
				.findViewById(R.id.loginView_Buttonlogin);
		Button cancelButton = (Button) dialogBox
				.findViewById(R.id.loginView_ButtonCansel);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialogBox.dismiss();
			}
		});
		// A back press or a touch outside the dialog also only dismisses it, leaving postBack
		// uncalled.
		dialogBox.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				dialogBox.dismiss();
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ApplicationPDB.hideVirtualKeyboard(mContext, v);
				startAuthenticate(mContext, login.getText().toString(), password
						.getText().toString(), postBack,false);
				dialogBox.dismiss();
			}
		});

		// Consumes one key code so it does nothing in the login field. Every other key returns
		// false and keeps its default handling.
		login.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				switch (keyCode) {
				case 84:
					handled = true;

					break;

				default:
					break;
				}
				return handled;
			}
		});

		// Swallows the same key as the login field. The other handled code submits only when the
		// event's action is 0; any other action of that key returns false and starts no request.
		password.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				switch (keyCode) {
				case 84:
					handled = true;

					break;
				case 66:
					if (event.getAction() == 0) {
						ApplicationPDB.hideVirtualKeyboard(mContext, v);
						startAuthenticate(mContext, login.getText().toString(),
								password.getText().toString(), postBack,false);
						dialogBox.dismiss();
						handled = true;
					}
					break;
				default:
					break;
				}
				return handled;
			}
		});		
				
		dialogBox.show();

	}

	/**
	 * True when at least 86,400,000 ms (24 × 60 × 60 × 1000, one day) have passed since the time
	 * stored under AUTH_DATE_OF_CACHE.
	 */
	public boolean isPrefAuthOld(Context mContext) {
		return isPrefOld(mContext, AUTH_DATE_OF_CACHE);
	}

	private boolean isPrefOld(Context mContext, String sharedKey) {

		long savedDate = ApplicationPDB.getInstance(mContext)
				.getSharedPreferensesLongByKey(sharedKey);
		long nowDate = System.currentTimeMillis();
		// For example, a saved time of 1,000 and a current time of 86,401,000 differ by exactly
		// 86,400,000, which counts as old because the test is >=.
		boolean val = nowDate - savedDate >= 86400000;
		return val;
	}

	public boolean isAuthPrefCached(Context mContext) {
		String username = ApplicationPDB.getInstance(mContext)
				.getSharedPreferensesStringByKey(AUTH_USER_NAME);
		if (username == null || username.length() == 0)
			return false;
		else
			return true;
	}

	/**
	 * Stores only the user name; passwordG is not persisted. This key alone makes isAuthPrefCached
	 * return true.
	 */
	public void cacheAuth(Context mContext, String usernameG, String passwordG) {
		ApplicationPDB.getInstance(mContext).setSharedPreferensesStringByKey(
				AUTH_USER_NAME, usernameG);
	}

	public String getAuthUserName(Context mContext) {

		return ApplicationPDB.getInstance(mContext)
				.getSharedPreferensesStringByKey(AUTH_USER_NAME);
	}
	public String getAuthMemberID(Context mContext) {

		return ApplicationPDB.getInstance(mContext)
				.getSharedPreferensesStringByKey(AUTH_USER_MEMEBERID);
	}

	public String getAuthPassword() {
		return "";
	}

	/**
	 * Activate login on web by user name and password call back with data from
	 * JSON or call back error
	 * 
	 * @param mContext
	 *            of same activity
	 * @param url
	 *            login web server path
	 * @param username
	 *            user name
	 * @param password
	 *            user password
	 * @param postback
	 *            call back
	 */

	public static void getJsonFromInet(final Context mContext, String url,
			String username, String password, final AuthenticationPostBack postback) {
		// Stops any earlier request before a new one starts.
		if (netWorkClient != null)
			netWorkClient.stopRequest();
		// The online check happens before any client is created. When offline,
		// R.string.error_connection goes to authenticationError.
		if (ClientServerFactory.isOnline(mContext)) {

			netWorkClient = new ClientServerFactory();
			netWorkClient.sendRequest(TryAuth(url, username, password),
					new ResponseListener() {

						public void onResponseReceivedSuccess(
								InputStream inputStream) {
							// If the current thread is interrupted, the response is ignored and no
							// callback is made.
							if (!Thread.currentThread().isInterrupted()) {
								String responseString = "";
								try {
									responseString = ClientServerFactory
											.getJsonFromInputStream(inputStream);
									Log.v("response", "received " + responseString.length() + " chars");
									// An empty body becomes an exception, so it takes the same
									// error path as a read failure and reports "Empty response".
									if (responseString.length() == 0)
										throw new Exception("Empty response");
								} catch (Exception e1) {
									postback.authenticationError(e1.getMessage());
									e1.printStackTrace();
									return;
								}
								try {
									JSONObject jObject = new JSONObject(responseString);
									if (!Thread.currentThread().isInterrupted()) {
										// "success" may be a number or a boolean. getInt comes
										// first, so 1 or "1" gives true and 0 gives false. If it
										// throws, getBoolean accepts true, false or their string
										// forms. Anything else, or a missing field, falls to the
										// outer catch as an error.
										Boolean bul = false;	
										try {
											bul = (jObject.getInt("success") != 0); 
										}
										catch (Exception e) {
											bul = jObject.getBoolean("success");
										}
										
										if (bul) {		
											// An absent membershipValid counts as valid. A present
											// one fails when its text is empty or equals "false"
											// in any letter case, so "False" is rejected while
											// "true" or "yes" pass.
											if (jObject.has("membershipValid")) {
												if (jObject.get("membershipValid").toString().length() == 0 ||
													jObject.get("membershipValid").toString().toLowerCase(ApplicationPDB.getInstance().getCurrentLocale()).equals("false")) {
													postback.authenticationError("This XYZ member is not eligible for XYZ members-only services");
												} else {
													postback.authenticationSecusess(jObject);													
												}									
											} else {
												postback.authenticationSecusess(jObject);
											}
											
										} else {
											// The server's "response" field is the error text. If
											// it is missing, getString throws and that exception's
											// message is reported instead.
											String errorString = jObject.getString("response");
											postback.authenticationError(errorString);
										}
									}
								} catch (Exception e) {					
									if (!Thread.currentThread().isInterrupted()) {			
									postback.authenticationError(e.getMessage());}
								}
							}
						}

						// Transport errors forward their message unless the thread is interrupted.
						public void onResponseReceivedError(String message) {
							if (!Thread.currentThread().isInterrupted()) {
								postback.authenticationError(message);
							}
						}

					});
		} else {
			postback.authenticationError(mContext
					.getString(R.string.error_connection));
		}
	}

	/*
	 * Build the authentication POST request with the credentials in JSON
	 */
	private static HttpUriRequest TryAuth(String url, String username,
			String password) {

		// The body is a UTF-8 JSON object with username and password. For example, "ann" and "x"
		// send {"username":"ann","password":"x"}, with x replaced by its Base64 hash when hashing
		// is on.
		HttpUriRequest request = null;

		request = new HttpPost(url);
		setRequestBaseHeader(request);

		JSONObject json = new JSONObject();

		try {
			json.put("username", username);
			json.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			((HttpPost) request).setEntity(new ByteArrayEntity(json.toString()
					.getBytes("UTF8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return request;
	}

	/**
	 * Set base configuration for Web Server access
	 * 
	 * @param request
	 *            HttpPost
	 */
	static private void setRequestBaseHeader(HttpUriRequest request) {
		// Declares JSON in both directions; the Content-Type charset matches the UTF-8 bytes set
		// by TryAuth.
		request.setHeader("Accept", "application/json");
		request.setHeader("Content-Type", "application/json; charset=UTF-8");
		request.setHeader("CONNECTION", "keep-alive");
		request.setHeader("X-Accept", "application/json");
	}

	/**
	 * Replaces any progress dialog already shown and cannot be cancelled by the user. Dismissal
	 * for any reason, including CloseProgressDialog, stops the current request.
	 */
	protected void startDialog(final Context mContext) {
		handlerPost.post(new Runnable() {

			public void run() {
				if (progressDialog != null)
					progressDialog.dismiss();
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setMessage("Loading...");
				progressDialog.setCancelable(false);
				progressDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface arg0) {
								if (netWorkClient != null)
									netWorkClient.stopRequest();
							}
						});
				progressDialog.show();
			}
		});
	}

	/**
	 * startAuthenticate fires just before a network request. The outcome arrives through
	 * authenticationSecusess, whose argument is null on the cached path, or through
	 * authenticationError.
	 */
	public interface AuthenticationPostBack {
		void authenticationSecusess(JSONObject rezalt);

		void startAuthenticate(boolean isFornCache);

		void authenticationError(String exeptionmsg);
	}

	/**
	 * Returns true only when "success" reads as exactly "1"; a missing field is logged and gives
	 * false.
	 */
	public boolean LoginSucces(JSONObject json) {
		boolean val = false;
		try {
			String successes = json.getString("success");
			if (successes.equals("1")) {
				val = true;

			}
		} catch (JSONException e) {
			Log.e("ERROR", e.toString());
		}

		return val;
	}

	public boolean isAuthentcate() {
		return isAuthentcate;
	}

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}

	public JSONObject getAutenticatoinDetails() {
		return autenticatoinDetails;
	}
	
	/**
	 * Reads member.memberid from the details. A member object without memberid throws inside,
	 * which leaves "" as the result.
	 */
	public String getAutenticatoinMemeberFromDetails() {
		String val = "";
		if (autenticatoinDetails != null  && autenticatoinDetails.has("member")) {
			try {
				JSONObject obj = autenticatoinDetails.getJSONObject("member");
				val = obj.getString("memberid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (ApplicationPDB.getInstance() != null) {
			// A cached login has no details; the id stored at the last login stands.
			val = getAuthMemberID(null);
		}	
		return val;
	}
	/**
	 * Tries member.contactid first, then a top-level contactid, then the cached user name when
	 * both give nothing. For example, {"contactid":"42"} gives "42", and null details give the
	 * stored user name.
	 */
	public String getAutenticatoinContactIDFromDetails(Context mContext) {
		String val = "";
		if (autenticatoinDetails != null  && autenticatoinDetails.has("member")) {
			try {
				JSONObject obj = autenticatoinDetails.getJSONObject("member");
				val = obj.getString("contactid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else
			if (autenticatoinDetails != null  && autenticatoinDetails.has("contactid")) {
			try {				
				val = autenticatoinDetails.getString("contactid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (val.length() == 0)
			val = getAuthUserName(mContext);
		return val;
	}
	
	
	/**
	 * Null details, or details without fullName, read the name that setAuthenticationInformation
	 * saved earlier.
	 */
	public String getAutenticatoinFullNameFromDetails(Context mContext) {
		String val = "";		
		if (autenticatoinDetails != null  && autenticatoinDetails.has("fullName")) {
			try {				
				val = autenticatoinDetails.getString("fullName");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			val = getFullNameFromCache(mContext);
		}
		
		return val;
	}
	
	/**
	 * With null details the token comes from the cache. Otherwise "response" is returned and
	 * saved, so later cached sessions can read it. Details without "response" return "" and leave
	 * the cache untouched.
	 */
	public String getAuthToken(Context mContext) {
		String val = "";		
		if (autenticatoinDetails == null) { 
			val = getTokenFromCache(mContext);
		}
		else 
		if (autenticatoinDetails != null  && autenticatoinDetails.has("response")) {
			try {				
				val = autenticatoinDetails.getString("response");
				ApplicationPDB.getInstance(mContext).setSharedPreferensesStringByKey(AUTH_USER_INDITEFIER, val);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		return val;
	}
	public String getTokenFromCache(Context mContext) {		
		return ApplicationPDB.getInstance(mContext)
				.getSharedPreferensesStringByKey(AUTH_USER_INDITEFIER);
	}
	public String getFullNameFromCache(Context mContext) {		
		return ApplicationPDB.getInstance(mContext)
				.getSharedPreferensesStringByKey(AUTH_USER_FULLNAME);
	}
	
	
	/**
	 * Start from component launch and show UI to user
	 */
	public void startAutheticationDialog(final Context mContext,
			final Component selectedComponent, 
			final TargetPreLaunchComponent.TargetPreLaunchComponentPostBack targetPreLaunchComponentPostBack) {
		// Drives a component's pre-launch. Success stores the details and posts
		// onComponentPreLaunchFinish. An error clears the cache and restarts the flow, after an
		// error window for dialog attempts or at once for cached ones.
		getInstatnce().startAuthenticate(mContext,
				new AuthSession.AuthenticationPostBack() {

					// Set from the startAuthenticate callback; it stays false when that callback
					// never fires, as on the cached path.
					private boolean isFromCache;

					public void startAuthenticate(boolean isFornCache) {
						startDialog(mContext);
						this.isFromCache = isFornCache;

					}

					public void authenticationSecusess(JSONObject rezalt) {
						// Handler runnables run in posting order, so this close lands after any
						// pending startDialog runnable and cannot be overtaken by it.
						CloseProgressDialog();
						AuthSession.getInstatnce()
								.setAuthenticationInformation(mContext, rezalt);
						handlerPost.post(new Runnable() {
							public void run() {
								targetPreLaunchComponentPostBack
										.onComponentPreLaunchFinish();
							}
						});
					}

					public void authenticationError(final String message) {
						CloseProgressDialog();
						if (!isFromCache) {
							// Clearing before the retry makes the next startAuthenticate show the
							// dialog instead of reporting cached success again.
							getInstatnce().clearAuthenticateCache(mContext);
							handlerPost.post(new Runnable() {
								public void run() {
									DialogHelper
											.showErrorWindow( mContext.getString(
													R.string.dialog_title_error),
													message, mContext, new Handler() {
														// Any message delivered to this handler restarts the
														// login flow for the same component and postback.
														public void handleMessage(
																Message msg) {
															startAutheticationDialog(
																	mContext,
																	selectedComponent, targetPreLaunchComponentPostBack);
														}
													});
								}
							});
						} else {
							getInstatnce().clearAuthenticateCache(mContext);
							handlerPost.post(new Runnable() {
								public void run() {
									startAutheticationDialog(mContext,
											selectedComponent, targetPreLaunchComponentPostBack);

								}
							});
						}
					}

				});
	}

	/**
	 * Posted rather than run directly, so it is ordered after startDialog's runnable on the
	 * handler's thread. Nulling the field lets the next startDialog skip dismissing a stale
	 * dialog.
	 */
	private void CloseProgressDialog() {
		handlerPost.post(new Runnable() {
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = null;

			}
		});
	}

}

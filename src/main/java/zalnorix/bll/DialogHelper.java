/*
 * Builds and shows the app's modal dialogs through static helpers. Each helper creates a Dialog
 * (most with R.style.DialogStyle, two with the default theme), sets a one-button, yes/no, exit,
 * web-view or login layout, fills in its text and button labels, wires click, cancel and dismiss
 * listeners, and then calls show(). Results mostly go back to the caller in one of three ways: a
 * View.OnClickListener passed in, an empty message 0 sent to a Handler, or a direct call on a
 * DialogActivity or LancherTabActivity that the Context is cast to. The three update-prompt
 * methods share one static flag that is set when a prompt shows and cleared when it is dismissed,
 * so a second prompt is not opened over a visible one. Two helpers end the whole process with
 * System.exit(0).
 */
package zalnorix.bll;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import zalnorix.asge.activity.R;
import zalnorix.bll.catalog.AccountClass;
import zalnorix.bll.netUpdate.State;
import zalnorix.bll.netUpdate.UpdateFactory;
import zalnorix.lancher.activity.DialogActivity;
import zalnorix.lancher.activity.LancherTabActivity;

/**
 * All members are static. Apart from the update-prompt flag, no state outlives a call, because
 * every dialog is held only in a local variable and in the listeners that capture it.
 */
public class DialogHelper {
	
	static Dialog dialog_sh;
	
	/**
	 * Shows an information dialog with a single close button. Only a null title removes the title
	 * bar; an empty string keeps an empty title bar.
	 */
	public static void ShowMessageWindow(final Context mContext, String title, String message){
		
		final Dialog dialog = new Dialog(mContext,R.style.DialogStyle);		
		
		// requestWindowFeature must run before setContentView, which Android requires, so the
		// title choice is made before the layout is set.
		if (title == null){
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}else{
			dialog.setTitle(title);
		}		
		
		dialog.setContentView(R.layout.lancher_one_btn_dialog);
	
		TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
		text.setText(message);
		
		Button dialogButton = (Button) dialog.findViewById(R.id.dialog_Button_close);
		// if button is clicked, close the custom dialog
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	
	/**
	 * Shows the page at urlContent in a WebView inside a cancelable dialog, so the back key also
	 * closes it.
	 */
	public static void ShowContentInDialogBox(String urlContent,String title,Context mContext){
			final Dialog dialogBox = new Dialog(mContext,R.style.DialogStyle);

			dialogBox.setContentView(R.layout.lancher_web_view_custom_dialog);
			dialogBox.setTitle(title);
			dialogBox.setCancelable(true);
			WebView descriptionView = (WebView)dialogBox.findViewById(R.id.webViewCustomDealog);
			descriptionView.loadUrl(urlContent);
			Button button = (Button) dialogBox.findViewById(R.id.ButtonCustomDialogOk);
			// The shared web-view layout has an OK button that this dialog does not use, so it is
			// hidden with GONE and takes no space. The variable is then reused for the close
			// button.
			button.setVisibility(View.GONE);
			button = (Button) dialogBox.findViewById(R.id.customCloseButton);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogBox.dismiss();
				}
			});
			dialogBox.show();
		}
	
	
	
	/**
	 * Asks the user to confirm. Here a null or empty title removes the title bar. OK closes the
	 * dialog and then runs the caller's listener with the OK button as its view. Cancel uses
	 * cancel(), which dismisses the dialog and would also fire an OnCancelListener, but none is
	 * set here.
	 */
	public static void showPromptAlert(final Context mContext,String title, String message,final android.view.View.OnClickListener okClicklistner) {
		final Dialog dialog_sh = new Dialog(mContext,R.style.DialogStyle);
		
		if (title == null || title.length() <= 0){
			dialog_sh.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		}else{
			dialog_sh.setTitle(title);
		}

		dialog_sh.setContentView(R.layout.lancher_yes_no_dialog);
		
		Button dialog_ok = (Button) dialog_sh.findViewById(R.id.dialog_Button_yes);
		Button dialog_cancel = (Button) dialog_sh.findViewById(R.id.dialog_Button_no);
		TextView text = (TextView) dialog_sh.findViewById(R.id.dialog_error_msg);
		text.setText(message);
		dialog_ok.setText(R.string.dialog_button_ok);
		dialog_cancel.setText(R.string.dialog_button_cansel);
		dialog_ok.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog_sh.dismiss();
				// The caller's listener runs after dismiss(), so the dialog is already closing
				// when the caller's code executes.
				okClicklistner.onClick(v);
			}
		});
		dialog_cancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog_sh.cancel();
			}
		});		
		dialog_sh.show();
	}
	
	
	/**
	 * Confirms a reset, or a reset combined with a server switch. The wording depends on whether
	 * the two server names are equal. For example, "X" and "X" produce the reset-only text with
	 * the "Yes, Reset" and "No, Don't Reset" labels, while "X" and "Y" produce the switch text
	 * naming both servers. oldServer must be non-null because equals is called on it.
	 */
	public static void showPromptChangeServer(final Context mContext,String oldServer,String newServer,final android.view.View.OnClickListener okClicklistner) {
		final Dialog dialog_sh = new Dialog(mContext,R.style.DialogStyle);
		
		dialog_sh.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog_sh.setContentView(R.layout.lancher_server_change_dialog);
		
		Button dialog_ok = (Button) dialog_sh.findViewById(R.id.dialog_Button_yes);
		Button dialog_cancel = (Button) dialog_sh.findViewById(R.id.dialog_Button_no);
		TextView text = (TextView) dialog_sh.findViewById(R.id.dialog_error_msg);
		// The application name is read twice from ApplicationPDB and fills both %s slots in the
		// reset-only sentence.
		if(oldServer.equals(newServer)){
			text.setText(String.format("This will reset %s to it's default settings. All existing %s data will be erresed. Do you wish to continue?",
					ApplicationPDB.getInstance(mContext).getApplicationName(),ApplicationPDB.getInstance(mContext).getApplicationName()));
			dialog_ok.setText(mContext.getString(R.string.dialog_button_yes)+", Reset");
			dialog_cancel.setText(mContext.getString(R.string.dialog_button_no)+", Don't Reset");
			
		}else{
			text.setText(String.format("This will reset %s to it's default settings, and it will switch from using the \"%s\" servers to using the \"%s\" servers. All existing %s data will be erresed. Do you wish to continue?",
					ApplicationPDB.getInstance(mContext).getApplicationName(),oldServer,newServer,ApplicationPDB.getInstance(mContext).getApplicationName()));		
			dialog_ok.setText(mContext.getString(R.string.dialog_button_yes)+", Switch");
			dialog_cancel.setText(mContext.getString(R.string.dialog_button_no)+", Don't Switch");
		}
		// The OK button gets the caller's listener as it is, so this helper does not dismiss the
		// dialog on OK. Only the cancel button is wrapped to close it.
		dialog_ok.setOnClickListener(okClicklistner);
		dialog_cancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog_sh.cancel();
			}
		});		
		dialog_sh.show();
	}	
	
	/**
	 * This is true from a prompt's onShow until its onDismiss. It is set and cleared by both
	 * update-prompt dialogs and read by all three update methods, so at most one such prompt shows
	 * through these helpers at a time.
	 */
	private static boolean isShowPromptAvalibleUpdatesDialog = false;
	
	/**
	 * Launches DialogActivity only when no update prompt is visible, an UpdateFactory instance
	 * exists, and its state is UPDATE_GET_COUNT. In any other state the call does nothing.
	 */
	public static void showActivityPromptAvalibleUpdates(Context mContext){
		
		if(isShowPromptAvalibleUpdatesDialog == false && 
				UpdateFactory.getInstance() != null && UpdateFactory.getInstance().getState() == State.UPDATE_GET_COUNT){	
			Intent intent = new Intent(mContext, DialogActivity.class);
			// The extra passes the canonical class name of LancherTabActivity to the started
			// activity under this key.
			intent.putExtra("org.programus.android.floatings.SourceClass", LancherTabActivity.class.getCanonicalName());
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * Shows the update prompt inside a DialogActivity, which mContext must be because both buttons
	 * cast it. Install reports true and Later reports false through returnResult. Every dismiss
	 * then clears the shared flag and finishes the hosting activity, so the activity closes
	 * together with the dialog.
	 */
	public static void showPromptAvalibleUpdatesFromService(final Context mContext){
		
		final Dialog dialog = new Dialog(mContext,R.style.DialogStyle);
		
		dialog.setContentView(R.layout.lancher_yes_no_dialog);
		
		dialog.setTitle(R.string.update_available_title);
		
		Button dialog_ok = (Button) dialog.findViewById(R.id.dialog_Button_yes);
		Button dialog_cancel = (Button) dialog.findViewById(R.id.dialog_Button_no);
		
		TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
		text.setText(R.string.update_available_msg);
		
		dialog_ok.setText(R.string.update_available_button_install);
		dialog_cancel.setText(R.string.update_available_button_later);
		dialog_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((DialogActivity)mContext).returnResult(true);
				// The result is handed over before dismiss(), and dismiss() triggers the listener
				// that finishes the activity. Reversing these steps would finish the activity
				// before it has received the answer.
				dialog.dismiss();
			}
		});
		
		
		dialog_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				((DialogActivity)mContext).returnResult(false);
				dialog.dismiss();
			}
		});	
		
		
		// The flag is set in onShow rather than before show(), so it becomes true only once the
		// dialog is actually on screen.
		dialog.setOnShowListener(new OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				isShowPromptAvalibleUpdatesDialog = true;
			}
		});
		
		
		dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				isShowPromptAvalibleUpdatesDialog = false;
				((Activity)mContext).finish();
			}
		});
		
		// This is the same guard that showActivityPromptAvalibleUpdates uses before starting the
		// activity. It is checked again here, at show time.
		if(isShowPromptAvalibleUpdatesDialog == false && 
				UpdateFactory.getInstance() != null && UpdateFactory.getInstance().getState() == State.UPDATE_GET_COUNT){
			dialog.show();	
		}
	}
	
	/**
	 * Shows the same update prompt directly over a LancherTabActivity, which mContext must be.
	 * Install calls startUpdateActivity on it and then dismisses; Later only dismisses. Dismissing
	 * clears the shared flag but, unlike the service variant, does not finish the activity.
	 */
	public static void showPromptAvalibleUpdatesFromLancher(final Context mContext){
		
		final Dialog dialog = new Dialog(mContext,R.style.DialogStyle);
		
		dialog.setContentView(R.layout.lancher_yes_no_dialog);
		
		dialog.setTitle(R.string.update_available_title);
		
		Button dialog_ok = (Button) dialog.findViewById(R.id.dialog_Button_yes);
		Button dialog_cancel = (Button) dialog.findViewById(R.id.dialog_Button_no);
		
		TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
		text.setText(R.string.update_available_msg);
		
		dialog_ok.setText(R.string.update_available_button_install);
		dialog_cancel.setText(R.string.update_available_button_later);
		dialog_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((LancherTabActivity)mContext).startUpdateActivity(2);
				dialog.dismiss();
			}
		});
		
		
		dialog_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				dialog.dismiss();
			}
		});	
		
		
		dialog.setOnShowListener(new OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				isShowPromptAvalibleUpdatesDialog = true;
			}
		});
		
		dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				isShowPromptAvalibleUpdatesDialog = false;
			}
		});
		
		if(isShowPromptAvalibleUpdatesDialog == false && 
				UpdateFactory.getInstance() != null && UpdateFactory.getInstance().getState() == State.UPDATE_GET_COUNT){
			dialog.show();		
		}
	}
	
	/**
	 * Asks whether to exit, using the exit layout with no title bar. Yes ends the process at once
	 * without dismissing first, and No closes the dialog.
	 */
	public static void ShowMessageWindowExit(Context mContext, String msg){
		final Dialog dialog = new Dialog(mContext,R.style.DialogStyle);		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		dialog.setContentView(R.layout.lancher_exit_dialog);
		TextView tv = (TextView) dialog.findViewById(R.id.dialog_error_msg);
		tv.setText(msg);

		Button dialogButton_yes = (Button) dialog.findViewById(R.id.dialog_Button_yes);		
		Button dialogButton_no = (Button) dialog.findViewById(R.id.dialog_Button_no);		
	
		dialogButton_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// System.exit(0) stops the whole process, not just this activity, so no further
				// lifecycle callbacks can be relied on.
				System.exit(0);				

			}
		});

		dialogButton_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	/**
	 * Asks whether to turn auto-renew on or off. The question ends with the on string when
	 * autorenewVal is true and the off string when it is false, then "?". For example, true gives
	 * "<auto-renew text> <on text>?". Only Yes reaches the handler; No and back just close the
	 * dialog.
	 */
	public static void ShowMessageWindowAutoRenew(Context mContext,boolean autorenewVal,	final Handler AutorenewClick){
		
		final Dialog dialog = new Dialog(mContext,R.style.DialogStyle);	
		dialog.setContentView(R.layout.lancher_yes_no_dialog);
		dialog.setTitle(R.string.dialog_renew);
		TextView tv_msg = (TextView) dialog.findViewById(R.id.dialog_error_msg);
			
		tv_msg.setText(mContext.getString(R.string.dialog_msg_auto_renew) + " " +(autorenewVal ? mContext.getString(R.string.dialog_text_on) :mContext.getString(R.string.dialog_text_off))+"?");
		
		Button dialogButton_ok = (Button) dialog.findViewById(R.id.dialog_Button_yes);
		Button dialogButton_no = (Button) dialog.findViewById(R.id.dialog_Button_no);
			
			dialogButton_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Yes sends message 0 to the handler and closes the question.
					AutorenewClick.sendEmptyMessage(0);
					dialog.dismiss();
				}
			});
			
			dialogButton_no.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
		dialog.show();
	}
	
	/**
	 * Asks whether to cancel running updates, using the default dialog theme. Yes tells the
	 * UpdateFactory instance to cancel, so that instance must be non-null. No and the back key
	 * both send message 0 to no_pressed, which gives the caller the same signal for either way of
	 * declining.
	 */
	public static void ShowMessageWindowCancelUpdates(Context mContext, final Handler no_pressed){
		
		final Dialog dialog = new Dialog(mContext);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog.setContentView(R.layout.lancher_exit_dialog);
		
		TextView tv = (TextView) dialog.findViewById(R.id.dialog_error_msg);
		tv.setText(mContext.getString(R.string.dialog_msg_cancel_updates));

		Button dialogButton_yes = (Button) dialog.findViewById(R.id.dialog_Button_yes);		
		Button dialogButton_no = (Button) dialog.findViewById(R.id.dialog_Button_no);	
		
		dialogButton_yes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UpdateFactory.getInstance().cancelCurrentUpdates();				
				dialog.dismiss();
			}
		});
		
		dialogButton_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// dismiss() does not fire the OnCancelListener, so this message is sent once, not
				// twice.
				no_pressed.sendEmptyMessage(0);
				
			}
		});

		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {				
				dialog.dismiss();
				no_pressed.sendEmptyMessage(0);				
			}
		});
		
		
		dialog.setOnKeyListener(new OnKeyListener() {
		       @Override
		       public boolean onKey(DialogInterface dialog,
		               int keyCode, KeyEvent event) {
		           // Consuming the first press of the search key makes it do nothing while this
		           // dialog is open. Repeats and other keys return false and keep their normal
		           // handling.
		           if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
		           	return true;
		           }
		           return false;
		       }
		   });

		dialog.show();
	}

	/**
	 * Hides the soft keyboard for the window that holds v. mContext must be an Activity because of
	 * the cast. HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
	 */
	public static void hideVirtualKayBord(View v,Context mContext){
		InputMethodManager in = (InputMethodManager) ((Activity)mContext).getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Shows the login form. email must be non-null because its length is read. The two response
	 * handlers are passed unchanged to AccountClass, and backpresed and need_account are optional,
	 * as both are null-checked before use.
	 */
	public static void showAuthenticateWindow(final Context mContext,String email,
			final Handler handlergetResponse,
			final Handler backpresed,
			final Handler need_account,
			final android.os.Handler inter_error){
		final Dialog dialogBox = new Dialog(mContext);

		dialogBox.setContentView(R.layout.lancher_account_login_view);
		dialogBox.setTitle(R.string.account_dialog_Title);
		
		final Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.lancher_shake);
		
		final EditText login = (EditText)dialogBox.findViewById(R.id.loginView_EditText_Login);
		final EditText password =(EditText)dialogBox.findViewById(R.id.loginView_EditText_Password);
		login.setHint(R.string.account_lable_E_Mail);
		// An empty email leaves the login field empty; any other value is filled in for the user
		// to edit.
		login.setText(email.length() <= 0 ? "" : email);
		password.setHint(R.string.account_hint_Password);
		
		// From the password field, moving focus down, left or right goes to the login button, so
		// keypad navigation reaches it directly.
		password.setNextFocusDownId(R.id.loginView_Buttonlogin);
		password.setNextFocusLeftId(R.id.loginView_Buttonlogin);
		password.setNextFocusRightId(R.id.loginView_Buttonlogin);
		
		Button button = (Button) dialogBox.findViewById(R.id.loginView_Buttonlogin);
		// The keyboard is hidden first. Authentication starts, and the dialog closes, only when
		// both fields are non-empty. Otherwise the first empty field shakes: with login "a" and an
		// empty password, only the password field shakes, and with both empty, only the login
		// field shakes.
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideVirtualKayBord(v,mContext);
				String loginText = login.getText().toString();
				String passwordText = password.getText().toString();
				if(loginText.length() != 0 && passwordText.length() != 0){
					AccountClass.getInstance(mContext).getAuthentication(loginText, passwordText, handlergetResponse,inter_error);	
					dialogBox.dismiss();				
				}else if(loginText.length() == 0){
					login.startAnimation(shake);
				}else if(passwordText.length() == 0){
					password.startAnimation(shake);
				}
				
			}
		});		
		
		Button buttonCreateAccount = (Button) dialogBox.findViewById(R.id.loginView_ButtonNeedAccount);
		// need_account is notified first if set. mContext must be an Activity whose parent is a
		// LancherTabActivity, because the account screen is opened through getParent().
		buttonCreateAccount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (need_account != null){
					need_account.sendEmptyMessage(0);
				}				
				((LancherTabActivity)((Activity)mContext).getParent()).startAccountActivity(0);
				dialogBox.dismiss();
			}
		});		
		
		// Back cancels the dialog and reports through backpresed when it is set.
		dialogBox.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (backpresed != null){
					backpresed.sendEmptyMessage(0);
				}
				if (dialog!= null){
					dialog.dismiss();
				}
			}
		});
		
		// The search key acts like back: it closes the dialog and notifies backpresed. It uses
		// dismiss(), which does not fire the cancel listener above, so backpresed gets one
		// message, not two.
		dialogBox.setOnKeyListener(new OnKeyListener() {
		       @Override
		       public boolean onKey(DialogInterface dialog,
		               int keyCode, KeyEvent event) {
		           if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
		           	dialog.dismiss();
		           	if (backpresed != null){
						backpresed.sendEmptyMessage(0);
					}
		           	return true;
		           }
		           return false;
		       }
		});

		
		dialogBox.show();		
	}
	
	/**
	 * Shows an error with a caller-chosen label on its single button. The button cancels the
	 * dialog and nothing is reported back.
	 */
	public static void showErrorWindow(final Context mContext,String msg,String button_name){
		final Dialog dialog = new Dialog(mContext,R.style.DialogStyle);		
		dialog.setContentView(R.layout.lancher_one_btn_dialog);

		dialog.setTitle(R.string.dialog_title_error);
		
		TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
		text.setText(msg);
		
		Button dialogButton = (Button) dialog.findViewById(R.id.dialog_Button_close);
		dialogButton.setText(button_name);
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		dialog.show();
				
	}	
	
	/**
	 * Reports a failed login. The yes-slot button, labelled OK, only cancels. The no-slot button
	 * carries the reset action: it dismisses and then runs cancelListner, which must be non-null.
	 */
	public static void showErrorAuthenticateReset(final Context mContext,final android.view.View.OnClickListener cancelListner){
		final Dialog dialog = new Dialog(mContext,R.style.DialogStyle);		
		dialog.setContentView(R.layout.lancher_yes_no_dialog);
		dialog.setTitle(R.string.account_dialog_Login_failed_title);
		
		TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
		text.setText(mContext.getString(R.string.account_dialog_Login_failed_msg));
		
		Button buttonYes = (Button) dialog.findViewById(R.id.dialog_Button_yes);
		buttonYes.setText(R.string.dialog_button_ok);
		buttonYes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		Button buttolClose = (Button) dialog.findViewById(R.id.dialog_Button_no);
		buttolClose.setText(R.string.account_dialog_Login_failed_button_reset);
		buttolClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				cancelListner.onClick(v);
			}
		});
		dialog.show();
	}
	
	/**
	 * Confirms that a reset happened. The single button only dismisses.
	 */
	public static void showConfirmReset(final Context mContext){
		final Dialog dialog = new Dialog(mContext,R.style.DialogStyle);
		dialog.setContentView(R.layout.lancher_one_btn_dialog);
		dialog.setTitle(R.string.account_dialog_Reset_confirm_title);
		
		TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
		text.setText(mContext.getString(R.string.account_dialog_Reset_confirm_msg));
		
		Button buttolClose = (Button) dialog.findViewById(R.id.dialog_Button_close);
		buttolClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Shows an error with Retry and Close buttons. Only Retry sends message 0, and only when the
	 * handler is non-null. Close and back close the dialog without telling the caller.
	 */
	public static void showErrorWithRetryWindow(final Context mContext,String msg,	final Handler callBackHandler){
		final Dialog dialog = new Dialog(mContext,R.style.DialogStyle);		
		dialog.setContentView(R.layout.lancher_yes_no_dialog);
		dialog.setTitle(R.string.dialog_title_error);
		Button dialog_retry = (Button) dialog.findViewById(R.id.dialog_Button_yes);
		Button dialog_close = (Button) dialog.findViewById(R.id.dialog_Button_no);
		TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
		text.setText(msg);
		dialog_retry.setText(R.string.dialog_button_retry);
		dialog_close.setText(R.string.dialog_button_close);
		dialog_retry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBackHandler != null){
					callBackHandler.sendEmptyMessage(0);
				}
				dialog.dismiss();
			}
		});
		dialog_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Shows an error, falling back to the generic error title when title is null or empty. Both
	 * the close button and the back key send message 0 when callbackHandler is set, so the caller
	 * learns the dialog ended either way.
	 */
	public static void showErrorWindow(String title,String msg,final Context mContext,final Handler callbackHandler){
		final Dialog dialog = new Dialog(mContext,R.style.DialogStyle);		
		dialog.setContentView(R.layout.lancher_one_btn_dialog);
		if (title != null && title.length() > 0){
			dialog.setTitle(title);
		}else{
			dialog.setTitle(mContext.getString(R.string.dialog_title_error));
		}
		TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
		text.setText(msg);
		
		Button dialog_close = (Button) dialog.findViewById(R.id.dialog_Button_close);
		
		dialog_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callbackHandler != null){
					callbackHandler.sendEmptyMessage(0);
				}
				// The close button uses dismiss(), so the cancel listener below does not also run
				// and the message is sent once.
				dialog.dismiss();
			}
		});
		
		dialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (callbackHandler != null){
					callbackHandler.sendEmptyMessage(0);
				}				
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Shows an error whose only button is labelled OK and sends message 0 when callbackHandler is
	 * set. title must be non-null because its length is read; an empty title becomes the generic
	 * error title. With no cancel listener, back closes the dialog without a message.
	 */
	public static void showErrorAuthenTokenExpired(String title,String msg,final Context mContext,final Handler callbackHandler){
		final Dialog dialog = new Dialog(mContext,R.style.DialogStyle);		
		dialog.setContentView(R.layout.lancher_one_btn_dialog);		
		dialog.setTitle(title.length() <= 0 ? mContext.getString(R.string.dialog_title_error) : title);
		Button dialog_close = (Button) dialog.findViewById(R.id.dialog_Button_close);
		TextView tv = (TextView) dialog.findViewById(R.id.dialog_error_msg);
		tv.setText(msg);		
		dialog_close.setText(R.string.dialog_button_ok);
		dialog_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callbackHandler != null){
					callbackHandler.sendEmptyMessage(0);
				}
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
		
	/**
	 * After a successful activation, asks whether to enter another key. The no button sends
	 * message 0 to callbackHandler, which must be non-null, and Yes only dismisses. The caller is
	 * therefore signalled when the user declines.
	 */
	public static void showSucesesBay(final Context mContext, final Handler callbackHandler){
		final Dialog dialog = new Dialog(mContext,R.style.DialogStyle);		
		dialog.setContentView(R.layout.lancher_yes_no_dialog);
		dialog.setTitle(R.string.dialog_title_activation_succsess);
		
		Button dialog_yes = (Button) dialog.findViewById(R.id.dialog_Button_yes);
		Button dialog_no = (Button) dialog.findViewById(R.id.dialog_Button_no);	
		TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);		
		text.setText(R.string.dialog_msg_enter_another_key);
		dialog_yes.setText(R.string.dialog_button_yes);
		dialog_no.setText(R.string.dialog_button_no);
		
		dialog_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callbackHandler.sendEmptyMessage(0);
				dialog.dismiss();
			}
		});
		dialog_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * A yes/no dialog whose OK button cancels it and then sends message 0 to handler, which must
	 * be non-null. The cancel button and back only close it.
	 */
	public static void showMessageWindow(Context mContext, String title, String message,	final Handler handler){

		final Dialog dialog_sh = new Dialog(mContext,R.style.DialogStyle);
		
		dialog_sh.setContentView(R.layout.lancher_yes_no_dialog);
		dialog_sh.setTitle(title);
		
		Button dialog_ok = (Button) dialog_sh.findViewById(R.id.dialog_Button_yes);
		Button dialog_cancel = (Button) dialog_sh.findViewById(R.id.dialog_Button_no);		
		
		TextView text = (TextView) dialog_sh.findViewById(R.id.dialog_error_msg);
		text.setText(message);
		dialog_ok.setText(R.string.dialog_button_ok);
		dialog_cancel.setText(R.string.dialog_button_cansel);
		dialog_ok.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog_sh.cancel();				
				handler.sendEmptyMessage(0);				
			}
		});
		dialog_cancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog_sh.cancel();
			}
		});	
		dialog_sh.show();
	}
	
	
	/**
	 * Warns that the trial is ending, with trialDays inserted into the message format. Both
	 * buttons record the current time in milliseconds under "last_call_" plus UniqueID before
	 * acting; for UniqueID "42" the key is "last_call_42". Buy then opens the catalog purchase
	 * page on the LancherTabActivity that mContext must be, and Later sends message 0 to handler.
	 */
	public static void showDialogLicenesExpiering(final Context mContext,final String UniqueID,int trialDays,final Handler handler){
				
		final Dialog dialog = new Dialog(mContext,R.style.DialogStyle);		
		dialog.setContentView(R.layout.lancher_yes_no_dialog);
		dialog.setTitle(R.string.device_title_BuyProduct);
		
		Button dialog_retry = (Button) dialog.findViewById(R.id.dialog_Button_yes);
		Button dialog_ok = (Button) dialog.findViewById(R.id.dialog_Button_no);
		
		TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
		text.setText(String.format(mContext.getString(R.string.device_msg_BuyProduct),trialDays));
		dialog_retry.setText(R.string.device_button_buy);
		dialog_ok.setText(R.string.device_button_later);
		
		dialog_retry.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ApplicationPDB.getInstance().setSharedPreferensesLongByKey("last_call_" + UniqueID,System.currentTimeMillis());
				((LancherTabActivity)mContext).startCatalogDetailBayActivity(UniqueID);				
			}
		});
		
		dialog_ok.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ApplicationPDB.getInstance().setSharedPreferensesLongByKey("last_call_" + UniqueID,System.currentTimeMillis());
				handler.sendEmptyMessage(0);			
			}
		});
		
		dialog.show();		
	}
	
	/**
	 * Explains that a product cannot be launched, with its text taken from
	 * ApplicationPDB.getError(2). The renew button opens the purchase page for UniqueID on the
	 * LancherTabActivity that mContext must be. OK only closes the dialog.
	 */
	public static void showDialogLicenesExpiered(final Context mContext,final String UniqueID){
		final Dialog dialog = new Dialog(mContext,R.style.DialogStyle);		
		dialog.setContentView(R.layout.lancher_yes_no_dialog);
		dialog.setTitle(R.string.dialog_cant_launch);
		
		Button dialog_retry = (Button) dialog.findViewById(R.id.dialog_Button_yes);
		Button dialog_ok = (Button) dialog.findViewById(R.id.dialog_Button_no);
		
		TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
		text.setText(ApplicationPDB.getInstance(mContext).getError(2));
		dialog_retry.setText(R.string.dialog_renew);
		dialog_ok.setText(R.string.dialog_button_ok);
		
		dialog_retry.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				((LancherTabActivity)mContext).startCatalogDetailBayActivity(UniqueID);
				dialog.cancel();
			}
		});
		
		dialog_ok.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
 	}

	/**
	 * Shows a tip with the menu icon drawn inline in the message. The icon is scaled to the
	 * message line's height, and message 0 is sent when the handler is set, on either OK or back.
	 */
	public static void showHamburgerAlertWindow(Context mContext, final Handler handler){
	
		final Dialog dialog; 
		dialog = new Dialog(mContext,R.style.DialogStyle);

		dialog.setContentView(R.layout.lancher_one_btn_dialog);
		dialog.setTitle(mContext.getString(R.string.vreader_hamburger_tip));
		Button dialog_close = (Button) dialog.findViewById(R.id.dialog_Button_close);
		
		TextView tv = (TextView) dialog.findViewById(R.id.dialog_error_msg);		
		// Measuring with 0, 0 passes MeasureSpec UNSPECIFIED for both axes, so getMeasuredHeight
		// returns the TextView's natural height before layout. This height sizes the icon.
		tv.measure(0, 0);
		Drawable myIcon = (Drawable) mContext.getResources().getDrawable(
				R.drawable.vreader_menu_img);
		myIcon.setBounds(0, 0, tv.getMeasuredHeight(),
				tv.getMeasuredHeight());
		
		Bitmap tempBMP = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.vreader_menu_img);
		// The decoded image is scaled to a square whose side is that measured height, without
		// filtering. Both steps happen before the span is built.
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(tempBMP, tv.getMeasuredHeight(), tv.getMeasuredHeight(), false);
		ImageSpan is = new ImageSpan(mContext, resizedBitmap);
		
		// the menu icon replaces the character at index 8 of the message
		SpannableString text = new SpannableString(
				mContext.getString(R.string.vreader_hamburger_msg));
		// The message must be at least 9 characters long, or setSpan throws
		// IndexOutOfBoundsException. A flags value of 0 sets no span flags.
		text.setSpan(is, 8, 9, 0);

		tv.setText(text);		
		dialog_close.setText(R.string.dialog_button_ok);
		
		dialog_close.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (handler != null){
					handler.sendEmptyMessage(0);
				}
				
				dialog.dismiss();
			}
		});
		
		// Back sends the same message as OK, so a caller waiting on the tip is released either
		// way.
		dialog.setOnCancelListener(new OnCancelListener() {
			  @Override
			  public void onCancel(DialogInterface dialog) {
				if (handler != null){
					handler.sendEmptyMessage(0);
				}
			    dialog.dismiss();
			  }
			});
		
		dialog.show();
	}

	/**
	 * Reports a missing SD card. The only way out is the button, which closes the dialog and ends
	 * the process.
	 */
	public static void showMessageNoSDCard(final Context mContext ) {
		final Dialog dialog = new Dialog(mContext,R.style.DialogStyle);		
		dialog.setContentView(R.layout.lancher_one_btn_dialog);
		dialog.setTitle(R.string.error_no_sdcard_title);
		
		TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
		text.setText(R.string.error_no_sdcard_msg);
		Button dialogButton = (Button) dialog.findViewById(R.id.dialog_Button_close);
		dialogButton.setText(mContext.getString(R.string.dialog_button_Force_restart));
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				dialog.dismiss();
				System.exit(0);
			}
		});
		// Making the dialog non-cancelable disables back and outside touches, so the user cannot
		// skip the restart.
		dialog.setCancelable(false);
		dialog.show();
		
	}

	/**
	 * Shows a message with the given title and an OK button that cancels the dialog. Nothing is
	 * reported back.
	 */
	public static void showMessageError(final Context mContext, String title,
			String msg) {
		final Dialog dialog = new Dialog(mContext,R.style.DialogStyle);		
		dialog.setContentView(R.layout.lancher_one_btn_dialog);
		dialog.setTitle(title);
		
		TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
		text.setText(msg);
		Button dialogButton = (Button) dialog.findViewById(R.id.dialog_Button_close);
		dialogButton.setText(mContext.getString(R.string.dialog_button_ok));
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Confirms a purchase. OK opens the update screen through the parent LancherTabActivity, so
	 * mContext must be an Activity hosted in one. It then sends message 0 to PurcaseComplite,
	 * which must be non-null, and closes the dialog.
	 */
	public static void ShowMessagePurcaseComplite(final Context mContext, final Handler PurcaseComplite) {
		final Dialog dialog = new Dialog(mContext,R.style.DialogStyle);		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		dialog.setContentView(R.layout.lancher_one_btn_dialog);
		
		TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
		text.setText(R.string.product_msg_purchase_complite);		
		Button dialogButton = (Button) dialog.findViewById(R.id.dialog_Button_close);
		dialogButton.setText(R.string.dialog_button_ok);
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((LancherTabActivity)((Activity)mContext).getParent()).startUpdateActivity(1);
				PurcaseComplite.sendEmptyMessage(0);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	
}

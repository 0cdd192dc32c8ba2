/*
 * Drives the update screen shown inside a tab host parent. It turns callbacks from the
 * UpdateFactory singleton into changes of one button, a progress bar and a list of download items.
 * The activity registers itself as the factory's listener in onCreate, onResume and the default
 * onStart branch, and clears that in onStop and onDestroy, so callbacks reach it only while it is
 * visible. The factory leads the flow: checking, then an install count, then a product list with
 * per-item progress. Each callback posts its UI work through runOnUiThread, and the single button
 * swaps its click listener to match each stage.
 */
package zalnorix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zalnolin.fmslib.telemetry.factory.DataStorageFactory;

import java.util.ArrayList;

import zalnorix.asge.activity.R;
import zalnorix.bll.DialogHelper;
import zalnorix.bll.catalog.DownloadItem;
import zalnorix.bll.netUpdate.ActionItems.ActionItem;
import zalnorix.bll.netUpdate.State;
import zalnorix.bll.netUpdate.UpdateFactory;
import zalnorix.controls.UpdaterListAdapter;
import zalnorix.lancher.activity.BaseTabActivity;

public class UpdateActivity
		extends Activity
		implements UpdateFactory.onInterfaceChangeForUpdates {
	ProgressBar bar;
	private final int DIALOG_CONFIGURATE_UPDATER = 112;		
	/**
	 * Read from the intent extra: 2 installs the current updates at once, 1 starts a check at
	 * once, and anything else just shows the current state. After acting, onStart writes 0 back
	 * into the intent so a later onStart does not repeat the action.
	 */
	private int flag_to_update;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.lancher_update_layout );
		bar = (ProgressBar)this.findViewById( R.id.update_marker_progress );
		UpdateFactory.getInstance().setOnInterfaceChangeForUpdates( this );
		Bundle extras = getIntent().getExtras();
		if ( extras != null && extras.containsKey( "flag_to_update" ) )
			flag_to_update = extras.getInt( "flag_to_update" );
		else
			flag_to_update = 0;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Must run before the branches below, because branch 1 calls performClick on updateButton,
		// which is only assigned here.
		initContentView();		
		if ( flag_to_update == 2 ) {
			UpdateFactory.getInstance().installCurrentUpdates();
			flag_to_update = 0;
			getIntent().putExtra( "flag_to_update", flag_to_update );
		} else if ( flag_to_update == 1 ) {
			UpdateFactory.getInstance().setUpdateState( State.UPDATE_NOT_CALL );
			flag_to_update = 0;
			getIntent().putExtra( "flag_to_update", flag_to_update );
			UpdateFactory.getInstance().setVisibleStateForUpdates();
			// Runs the check listener as a tap would, so it logs the telemetry entry, shows the
			// bar and starts a check.
			updateButton.performClick();
		} else {
			((BaseTabActivity)this.getParent()).stopUpdateTimerTask();
			UpdateFactory.getInstance().setOnInterfaceChangeForUpdates( this );
			UpdateFactory.getInstance().setVisibleStateForUpdates();
		}
	}

	private Button updateButton;
	private ListView listViewInstall;

	private void initContentView() {
		updateButton = (Button)this.findViewById( R.id.ButtonCheckForUpdates );
		updateButton.setOnClickListener( buttonCheckForUpdatesOnClickListener );
		updateButton.setClickable( true );

		listViewInstall = (ListView)this.findViewById( R.id.ListUpdateInstall );
	}

	/**
	 * Initial listener for the button; setVisibleDefault puts it back after the button was
	 * switched to install or cancel.
	 */
	View.OnClickListener buttonCheckForUpdatesOnClickListener = new View.OnClickListener() {
		public void onClick( View v ) {
			DataStorageFactory.getInstance( v.getContext() ).addTelemetryEntry( "update started by user" );
			bar.setVisibility( View.VISIBLE );
			UpdateFactory.getInstance().startCheckForUpdates( UpdateActivity.this.getParent() );
		}
	};

	/**
	 * Installed by setVisibleInstallCount, so tapping the count text installs the found updates.
	 */
	View.OnClickListener buttonInstallProductsOnClickListener = new View.OnClickListener() {
		public void onClick( View v ) {
			UpdateFactory.getInstance().installCurrentUpdates();
		}
	};

	/**
	 * Disables the button while the confirmation window is open. The no_pressed handler is given
	 * to DialogHelper, and its message hides the bar and makes the button clickable again.
	 */
	View.OnClickListener buttonCancelProductsOnClickListener = new View.OnClickListener() {
		public void onClick( View v ) {
			DataStorageFactory.getInstance( v.getContext() ).addTelemetryEntry( "update canceled by user" );
			updateButton.setClickable( false );
			DialogHelper.ShowMessageWindowCancelUpdates( UpdateActivity.this.getParent(), UpdateActivity.this.no_pressed );
			bar.setVisibility( View.VISIBLE );
		}
	};
	public Handler no_pressed = new Handler() {

		public void handleMessage( Message msg ) {
			bar.setVisibility( View.INVISIBLE );
			updateButton.setClickable( true );
		}
	};

	/**
	 * Builds the progress dialog requested by showConfigurateUpdates; any other id returns null.
	 * Since hideConfigurateUpdates calls removeDialog, each new show builds a fresh dialog.
	 */
	protected Dialog onCreateDialog( int id ) {
		Dialog dialog = null;
		switch ( id ) {

			case DIALOG_CONFIGURATE_UPDATER:
				{
					dialog = new ProgressDialog( this );
					dialog.setCancelable( true );
					((ProgressDialog)dialog).setMessage( getString( R.string.dialog_msg_configurate_updater ) );
					dialog.setOnCancelListener( new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel( DialogInterface dialogInterface ) {
							dialogInterface.dismiss();
						}
					} );

					break;
				}
		}

		return dialog;
	};

	/**
	 * Resets to the starting state. Clearing the adapter also makes setVisibleStateInstall and
	 * setVisibleStateDownload drop later progress, since both check for a non-null adapter.
	 */
	public void setVisibleDefault() {
		runOnUiThread( new Runnable() {
			public void run() {
				bar.setVisibility( View.INVISIBLE );
				updateButton.setText( R.string.updater_button_Check_For_Updates );
				updateButton.setOnClickListener( buttonCheckForUpdatesOnClickListener );
				updateButton.setClickable( true );
				listViewInstall.setAdapter( null );
			}
		} ); 
	}

	public void setVisibleInstallComplite() {
		runOnUiThread( new Runnable() {
			public void run() {
			}
		} ); 
	}

	public void setVisibleNoUpdates() {
		// setVisibleDefault posts its own runnable first, so the message window below is shown
		// after the reset has run.
		setVisibleDefault();
		runOnUiThread( new Runnable() {
			public void run() {
				bar.setVisibility( View.INVISIBLE );
				DialogHelper.ShowMessageWindow( UpdateActivity.this, null, getString( R.string.updater_msg_no_updates ) );
			}
		} );
	}

	public boolean onSearchRequested() {
		return this.getParent().onSearchRequested();
	}

	public void setVisibleCheckForUpdates() {
		runOnUiThread( new Runnable() {
			public void run() {
				updateButton.setClickable( false );
				updateButton.setText( R.string.dialog_msg_check_for_update );
				bar.setVisibility( View.VISIBLE );
			}
		} );
	}

	public void showCansel() {
	}

	public void hideCansel() {
	}

	public void showAuthenticate() {
	}

	public void hideAuthenticate() {
	}

	public void showError( final String msg ) {
		runOnUiThread( new Runnable() {
			public void run() {
				bar.setVisibility( View.INVISIBLE );
				DialogHelper.showErrorWindow( UpdateActivity.this, msg, UpdateActivity.this.getString( R.string.dialog_button_close ) );
			}
		} );
	}

	public void showMessage( final String title, final String msg ) {
		runOnUiThread( new Runnable() {
			public void run() {
				bar.setVisibility( View.INVISIBLE );
				DialogHelper.ShowMessageWindow( UpdateActivity.this, title, msg );
			}
		} );
	}

	/**
	 * The text uses the count passed in and the size from UpdateFactory.getUpdateSize(). A count
	 * of 3 picks the plural updater_text_install_counts string; 1 or 0 keep the singular one.
	 */
	public void setVisibleInstallCount( final int count, final String size ) {
		runOnUiThread( new Runnable() {
			public void run() {
				bar.setVisibility( View.INVISIBLE );
				String txt =
					String.format( UpdateActivity.this.getString( R.string.updater_text_install_count ), count, UpdateFactory.getInstance().getUpdateSize() );
				if ( count > 1 )
					txt =
						String.format( UpdateActivity.this.getString( R.string.updater_text_install_counts ), count, UpdateFactory.getInstance().getUpdateSize() );
				updateButton.setClickable( true );
				updateButton.setText( txt );
				updateButton.setOnClickListener( buttonInstallProductsOnClickListener );
			}
		} );

	}

	/**
	 * The button already reads as cancel but stays unclickable until setVisibleInstallingStart
	 * enables it.
	 */
	public void setVisibleInstallingPrepare() {
		runOnUiThread( new Runnable() {
			public void run() {
				bar.setVisibility( View.VISIBLE );
				updateButton.setText( R.string.updater_button_Cancel_Updates );
				updateButton.setOnClickListener( buttonCancelProductsOnClickListener );
				updateButton.setClickable( false );

			}
		} );
	}

	public void setVisibleInstallingStart() {
		runOnUiThread( new Runnable() {
			public void run() {
				bar.setVisibility( View.INVISIBLE );
				updateButton.setClickable( true );
				updateButton.setText( R.string.updater_button_Cancel_Updates );
				updateButton.setOnClickListener( buttonCancelProductsOnClickListener );
			}
		} );
	}

	/**
	 * The adapter is built on the caller's thread. setVisibleInstallingStart is posted before the
	 * adapter runnable, so the button switches to cancel before the list fills.
	 */
	public void showListProducts( final ArrayList<DownloadItem> updates ) {
		final UpdaterListAdapter adapter = new UpdaterListAdapter( this, updates );
		setVisibleInstallingStart();
		runOnUiThread( new Runnable() {
			public void run() {
				listViewInstall.setAdapter( adapter );
			}
		} );
	}

	public void setVisibleStateInstall( final ActionItem actionItem, final float curent, final float size ) {
		// Checked on the caller's thread: before showListProducts or after setVisibleDefault the
		// adapter is null and the progress update is dropped.
		if ( listViewInstall.getAdapter() != null ) {
			final UpdaterListAdapter adapter = (UpdaterListAdapter)listViewInstall.getAdapter();
			runOnUiThread( new Runnable() {
				public void run() {
					adapter.setProgress( actionItem, curent, size );
				}
			} );
		}

	}

	/**
	 * Same path as setVisibleStateInstall; both feed the adapter's setProgress with the item,
	 * current amount and total.
	 */
	public void setVisibleStateDownload( final ActionItem actionItem, final float curent, final float size ) {
		if ( listViewInstall.getAdapter() != null ) {
			final UpdaterListAdapter adapter = (UpdaterListAdapter)listViewInstall.getAdapter();
			runOnUiThread( new Runnable() {
				public void run() {
					adapter.setProgress( actionItem, curent, size );
				}
			} );
		}
	}

	@Override
	protected void onStop() {
		// Stops factory callbacks while hidden; onResume registers the activity again.
		UpdateFactory.getInstance().setOnInterfaceChangeForUpdates( null );
		super.onStop();
	}

	@Override
	protected void onResume() {
		UpdateFactory.getInstance().setOnInterfaceChangeForUpdates( this );
		super.onResume();
	}

	@Override
	public void onDestroy() {
		UpdateFactory.getInstance().setOnInterfaceChangeForUpdates( null );
		// Restarts the parent's daily update timer that the default onStart branch stopped.
		bar.setVisibility( View.GONE );
		((BaseTabActivity)this.getParent()).startUpdateTimerTaskDayly();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back and search are handed to the tab host parent rather than handled by this child
		// activity.
		this.getParent().onBackPressed();
	}

	@Override
	public void showError( final int resId ) {
		runOnUiThread( new Runnable() {
			public void run() {
				bar.setVisibility( View.INVISIBLE );
				DialogHelper.showErrorWindow( UpdateActivity.this, UpdateActivity.this.getString( resId ), UpdateActivity.this.getString( R.string.dialog_button_close ) );
			}
		} );
	}

	@Override
	public void showMessage( final int resTitleId, final int resMsgId ) {
		runOnUiThread( new Runnable() {
			public void run() {
				bar.setVisibility( View.INVISIBLE );
				// A title id of 0 means no title, so an empty string is passed instead of calling
				// getString(0).
				DialogHelper.ShowMessageWindow( UpdateActivity.this, (resTitleId != 0) ? UpdateActivity.this.getString( resTitleId ) : "", UpdateActivity.this.getString( resMsgId ) );
			}
		} );
	}

	@Override
	public void showConfigurateUpdates() {
		runOnUiThread( new Runnable() {
			public void run() {
				showDialog( DIALOG_CONFIGURATE_UPDATER );
			}
		} );
	}

	@Override
	public void hideConfigurateUpdates() {
		runOnUiThread( new Runnable() {
			public void run() {
				removeDialog( DIALOG_CONFIGURATE_UPDATER );
			}
		} );
	}

	@Override
	public Context getContext() {
		// The parent is returned, so windows the factory opens with this context attach to the tab
		// host.
		return this.getParent();
	}
}

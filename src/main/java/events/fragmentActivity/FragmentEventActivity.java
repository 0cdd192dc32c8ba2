/*
 * Runs an events screen built from support-library fragments, picking a one-frame phone layout or
 * a two-frame tablet layout when it is created and logging start and stop telemetry for the
 * component named in the launching intent. The event list is placed in the left frame.
 * Descriptions and filter screens, opened from list clicks or from the filter fragment's
 * callbacks, go into the content frame on tablets or replace the list on phones, and each one is
 * pushed onto the back stack. A back stack listener reads the fragment now shown and sets the
 * title buttons, bottom bar and title text from its TitleType and Handler. Static fields hold the
 * layout mode, the selected event id and the shared filter state.
 */
package events.fragmentActivity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalnolin.fmslib.telemetry.factory.DataStorageFactory;

import events.activity.FilterFactory;

import java.util.LinkedHashMap;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.target.TargetFactory;
import zalnorix.lancher.activity.BaseAppletFragmentActivity;

/**
 * Events screen. On tablets the list and the content are shown side by side.
 * 
 */
public class FragmentEventActivity extends BaseAppletFragmentActivity implements EventsFragment.OnEventClickedListner, FilterListFragment.OnFilterListener {

    /**
     * Shared filter state. It is created fresh in onCreate and set to null in onDestroy, so
     * configTitleBtns checks it for null before reading its flags.
     */
    static FilterFactory filterFactory;
    /**
     * Set once in onCreate. It decides which container the back stack listener and onBackPressed
     * read, and whether inactive bar buttons are disabled (tablet) or hidden (phone).
     */
    public static boolean mDualPane;
    /**
     * Id of the highlighted event, with -1 meaning none. It is set on an event click and on back
     * to a description, and reset when the filter screen opens and in onDestroy, because a static
     * field outlives this activity instance.
     */
    public static int curentSelected = -1;

    private Component component;
    private EventsFragment fragmentListEvnts;
    protected FilterListFragment filterMainFragment;
    private ProgressDialog progress = null;
    /**
     * Starts as EVENTFRAGMENT so the first bar setup matches the list. The back stack listener
     * updates it afterwards.
     */
    TitleType currentTitle = TitleType.EVENTFRAGMENT;
    /**
     * Keyed by fragment class name in insertion order. Putting an existing key again replaces the
     * value but keeps the key's first position, so two descriptions opened in a row share one
     * entry.
     */
    private LinkedHashMap<String, Fragment> fragmentContentList = new LinkedHashMap<String, Fragment>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait with a single container. Tablets follow the sensor and get
        // the list and content frames side by side.
        if (this.isPhoneDevice()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.event_phone_layout);
            mDualPane = false;
        }
        else
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            setContentView(R.layout.event_tab_layout);
            mDualPane = true;
        }
        //get current component
        component = TargetFactory.getInstance().getComponentFactory().getComponetByUID(this.getIntent().getExtras().getString("UniqueID"));

        // telemetry action
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        // The stop notification in onDestroy sends the same componentId key, so the two entries
        // pair up for one component.
        linkedHashMap.put("componentId",String.valueOf(component.UniqueID));
        DataStorageFactory.getInstance(this).addTelemetryEntry(DataStorageFactory.ComponentActiveNotification,linkedHashMap);

        //events progress dialog
        progress = new ProgressDialog(FragmentEventActivity.this);
        progress.setMessage(getString(R.string.dialog_msg_load));
        // Cancelable, so the back key can dismiss the loading dialog while it is shown.
        progress.setCancelable(true);
        FragmentEventActivity.filterFactory = new FilterFactory();

        //Home image onClick listener
        this.findViewById(R.id.ImageView_Home).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentEventActivity.this.finish();
            }
        });
        //put first fragment
        fragmentListEvnts = new EventsFragment();
        // The list is itself a back stack entry, so the count starts at 1. onBackPressed's
        // thresholds rely on this. On phones it is also recorded in fragmentContentList.
        makeTransactionInLeftFrame(fragmentListEvnts);
        // The listener runs only on later back stack changes, so the first configuration is done
        // here. A null handler is fine because the EVENTFRAGMENT branches never send messages.
        configBottomBar(currentTitle, null);
        configTitleBtns(currentTitle, null);

        //setting listiner to keep track fragments
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {

                Fragment f;
                // On tablets the content frame decides the bars. While it is empty, f is null and
                // the list configuration is restored.
                if (mDualPane) {
                    f = getSupportFragmentManager().findFragmentById(R.id.FrameLayoutContainerContent);

                }
                else {
                    f = getSupportFragmentManager().findFragmentById(R.id.FrameLayoutContainer);
                }
                if (f != null) {
                    // Every fragment placed in the watched frame must extend BaseFragment,
                    // otherwise this cast throws ClassCastException.
                    currentTitle = ((BaseFragment) f).getFragmentType();
                    Log.v("current title",currentTitle +"");
                    configTitleBtns(currentTitle,((BaseFragment) f).getHandler());
                    configBottomBar(currentTitle,((BaseFragment) f).getHandler());
                    setTitle(((BaseFragment) f).getTitle());

                }
                else
                {
                    configTitleBtns(TitleType.EVENTFRAGMENT, null);
                    configBottomBar(TitleType.EVENTFRAGMENT, null);
                    setTitle("");
                }
            }
        });
    }

    /**
     * Replaces the main container and pushes a back stack entry named after the fragment's class.
     * The commit runs asynchronously, so the fragment is attached only on a later main-thread
     * pass.
     */
    private void makeTransactionInLeftFrame(Fragment fragment) {
        @SuppressWarnings("unused")
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(fragment.getClass().getName());
        ft.replace(R.id.FrameLayoutContainer, fragment, fragment.getClass().getName());
        ft.commit();
        // On phones the list shares the one container with every other screen, so it joins the map
        // that onBackPressed trims.
        if (!mDualPane) fragmentContentList.put(fragment.getClass().getName(), fragment);
    }

    /**
     * Shows a detail or filter screen in the tablet content frame, or in the single phone
     * container. It always records the fragment under its class name so back navigation can drop
     * the last key.
     */
    private void makeTransactionInRightFrame(Fragment fragment) {
        @SuppressWarnings("unused")
        FragmentTransaction fragmentTransaction2 = getSupportFragmentManager().beginTransaction();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(fragment.getClass().getName());
        if (mDualPane)
            ft.replace(R.id.FrameLayoutContainerContent, fragment, fragment.getClass().getName());
        else
            ft.replace(R.id.FrameLayoutContainer, fragment, fragment.getClass().getName());

        fragmentContentList.put(fragment.getClass().getName(), fragment);
        ft.commit();

    }

    /**
     * Only DESCRIPTIONVISIBLE shows and wires the calendar, previous and next buttons. Each click
     * sends handlerClicked a Message carrying a BtnClicked value, so the caller must pass the
     * fragment's non-null handler for that type.
     */
    void configBottomBar(TitleType title, Handler handlerClicked) {
        switch (title) {
            case DESCRIPTIONVISIBLE:
                findViewById(R.id.ImageView_calendar).setVisibility(View.VISIBLE);
                findViewById(R.id.ImageView_back).setVisibility(View.VISIBLE);
                findViewById(R.id.ImageView_next).setVisibility(View.VISIBLE);
                findViewById(R.id.ImageView_calendar).setEnabled(true);
                findViewById(R.id.ImageView_back).setEnabled(true);
                findViewById(R.id.ImageView_next).setEnabled(true);
                findViewById(R.id.ImageView_calendar).setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // Only obj is set, and what and the arg fields keep their default of zero.
                        Message msg = new Message();
                        msg.obj = FilterListFragment.BtnClicked.BTNCALENDAR;
                        handlerClicked.sendMessage(msg);
                    }
                });
                findViewById(R.id.ImageView_back).setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        Message msg = new Message();
                        msg.obj = FilterListFragment.BtnClicked.BTNPREV;
                        handlerClicked.sendMessage(msg);
                    }
                });
                findViewById(R.id.ImageView_next).setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        Message msg = new Message();
                        msg.obj = FilterListFragment.BtnClicked.BTNNEXT;
                        handlerClicked.sendMessage(msg);
                    }
                });
                break;
            default:
                // Tablets keep the buttons visible but disabled; phones hide them but keep their
                // space.
                if (mDualPane) {
                    findViewById(R.id.ImageView_calendar).setEnabled(false);
                    findViewById(R.id.ImageView_back).setEnabled(false);
                    findViewById(R.id.ImageView_next).setEnabled(false);
                }
                else
                {
                    findViewById(R.id.ImageView_calendar).setVisibility(View.INVISIBLE);
                    findViewById(R.id.ImageView_back).setVisibility(View.INVISIBLE);
                    findViewById(R.id.ImageView_next).setVisibility(View.INVISIBLE);
                }
                break;
        }

    }

    @Override
    public void onBackPressed() {

        // Phone example: list plus description gives two back stack entries, so back pops the
        // description. On a tablet the list entry is not counted, so with the first description
        // back closes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > (mDualPane ? 2 : 1)) {
            // The outer check already demands more than one entry, so this branch pops whenever
            // the outer one passes.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                // The immediate pop finishes synchronously, so the findFragmentById below sees the
                // restored fragment. It also fires the back stack listener, which reconfigures the
                // bars.
                getSupportFragmentManager().popBackStackImmediate();
                // Drops the most recently added class key. Example on a phone: a map of
                // EventsFragment, FilterListFragment, DateFilterFragment loses DateFilterFragment.
                fragmentContentList.remove(getLastKey());
                Fragment shown = getSupportFragmentManager().findFragmentById(mDualPane ? R.id.FrameLayoutContainerContent : R.id.FrameLayoutContainer);
                if (shown != null)
				{                       
					// The fragment now shown is read from its container, since the map
					// holds only one entry per class.
					if(shown instanceof DescriptionFragment)
					{
                    // Going back to an earlier description highlights its event in the list again.
                    // The id is narrowed to int to match curentSelected.
                    curentSelected = (int) ((DescriptionFragment) shown).getEventId();
                    fragmentListEvnts.updateList();
					}
				}
            }
            else
                finish();
        }
        else
            finish();
    }

    /**
     * Counts as a phone if the application flag says so or if the shorter screen side is at most
     * 600. DisplayMetrics gives raw pixels, so 720x1280 gives min 720 and is treated as a tablet
     * unless the flag is set.
     */
    private boolean isPhoneDevice() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        return ApplicationPDB.getInstance(this).isPohone() || (Math.min(w, h) <= 600);

    }

    @Override
    public void onDestroy() {
        // telemetry action

        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("componentId",String.valueOf(component.UniqueID));
        DataStorageFactory.getInstance(this).addTelemetryEntry(DataStorageFactory.ComponentStopNotification,linkedHashMap);
        // Static fields survive the activity, so the filters and selection are cleared for the
        // next launch.
        FragmentEventActivity.filterFactory=null;
        curentSelected=-1;
        // Dismissing stops the dialog from outliving the activity's window.
        if (progress != null) progress.dismiss();
        super.onDestroy();
    }

    /**
     * Shows a one-button dialog with the update error text. Pressing OK cancels the dialog and
     * finishes the activity. The no-title feature has to be requested before setContentView, or
     * Android throws.
     */
    public void InetAlert() {
        final Dialog dialog = new Dialog(FragmentEventActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lancher_one_btn_dialog);

        TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
        text.setText(getString(R.string.event_error_update));

        Button dialogButton = (Button) dialog.findViewById(R.id.dialog_Button_close);
        dialogButton.setText(getString(R.string.dialog_button_ok));
        // if button is clicked, close the dialog and the activity
        dialogButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Works like InetAlert but shows the update-failed message. OK also closes the activity.
     */
    public void InetBadRequest() {
        final Dialog dialog = new Dialog(FragmentEventActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lancher_one_btn_dialog);

        TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
        text.setText(getString(R.string.event_error_update_failed));

        Button dialogButton = (Button) dialog.findViewById(R.id.dialog_Button_close);
        dialogButton.setText(getString(R.string.dialog_button_ok));
        // if button is clicked, close the dialog and the activity
        dialogButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * progress is created in onCreate, so it is non-null after that. hide keeps the dialog for
     * reuse until onDestroy dismisses it.
     */
    public void progressShow() {
        if (progress != null) progress.show();
    }

    public void progressHide() {
        progress.hide();
    }

    /**
     * Opens the event's description in the content area, then records the selection and refreshes
     * the list so it shows the highlight.
     */
    @Override
    public void onEventClick(int eventID) {
        DescriptionFragment df = new DescriptionFragment(eventID);
        makeTransactionInRightFrame(df);
        curentSelected = eventID;
        fragmentListEvnts.updateList();
    }

    /**
     * Identifies which screen is active. Fragments report it through getFragmentType, and
     * configTitleBtns and configBottomBar switch on it.
     */
    public enum TitleType {
        EVENTFRAGMENT, DESCRIPTIONVISIBLE, FILTERFRAGMENTVISIBLE, DATAFILTERTITLE, STATESPECFILTER
    }

    /**
     * Android calls this only for configuration changes the activity declares it handles. The list
     * is refreshed in place instead of the activity being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        fragmentListEvnts.updateList();
    }

    /**
     * Sets the text, visibility and click action of the done button and of reset_all, which
     * doubles as the add-filter button, for each screen type. Branches that send messages need a
     * non-null handlerClicked.
     */
    public void configTitleBtns(TitleType titleType, Handler handlerClicked) {
        Button done = (Button) findViewById(R.id.event_button_done);
        Button reset_all = (Button) findViewById(R.id.event_button_add_filter);

        switch (titleType) {
            case DATAFILTERTITLE:
                done.setText(getString(R.string.event_save));
                done.setVisibility(View.VISIBLE);
                reset_all.setText(getString(R.string.event_reset));
                reset_all.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        Message msg = new Message();
                        msg.obj = FilterListFragment.BtnClicked.RESET;
                        handlerClicked.sendMessage(msg);
                        // After the fragment is told to reset, the list array is rebuilt from the
                        // current filters.
                        fragmentListEvnts.makeNewArray();
                    }
                });
                done.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        Message msg = new Message();
                        msg.obj = FilterListFragment.BtnClicked.SAVE;
                        handlerClicked.sendMessage(msg);
                        // The runnable runs 150 ms after SAVE is sent. It then refreshes the
                        // filter summary, rebuilds the list and pops this screen.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // filterMainFragment stays null until the add-filter button has
                                // opened the filter screen.
                                if (filterMainFragment != null)
                                    filterMainFragment.updateInfo();
                                fragmentListEvnts.makeNewArray();
                                onBackPressed();
                            }
                        }, 150);
                    }
                });

                break;

            case FILTERFRAGMENTVISIBLE:
                done.setVisibility(View.VISIBLE);
                reset_all.setText(getString(R.string.event_reset_All));
                reset_all.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // Clears the date, spec and state flags and their values in the shared
                        // factory, then sends RESET and rebuilds the list, so the list shows every
                        // event.
                        filterFactory.DateFilterTurnOff();
                        filterFactory.SpecFilterTurnOff();
                        filterFactory.StatesFilterTurnOff();
                        filterFactory.setDesiredSates(null);
                        filterFactory.setDesiredSpec(null);
                        filterFactory.setStartDate(null);
                        filterFactory.setEndDate(null);
                        Message msg = new Message();
                        msg.obj = FilterListFragment.BtnClicked.RESET;
                        handlerClicked.sendMessage(msg);
                        fragmentListEvnts.makeNewArray();
                    }
                });

                done.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        Message msg = new Message();
                        msg.obj = FilterListFragment.BtnClicked.DONE;
                        handlerClicked.sendMessage(msg);
                        // Popping the filter screen fires the back stack listener, which switches
                        // the bars back to the underlying screen.
                        onBackPressed();
                    }
                });

                break;

            case STATESPECFILTER:
                done = (Button) findViewById(R.id.event_button_done);
                done.setText(getString(R.string.event_save));
                done.setVisibility(View.VISIBLE);
                reset_all.setText(getString(R.string.event_reset));
                reset_all.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        Message msg = new Message();
                        msg.obj = FilterListFragment.BtnClicked.RESET;
                        handlerClicked.sendMessage(msg);
                        fragmentListEvnts.makeNewArray();
                    }
                });
                done.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        Message msg = new Message();
                        msg.obj = FilterListFragment.BtnClicked.DONE;
                        handlerClicked.sendMessage(msg);
                        fragmentListEvnts.makeNewArray();
                        onBackPressed();
                    }
                });
                break;

            // On phones a description hides both buttons and stops here. On tablets it falls
            // through to the list setup, so add-filter stays usable beside the description.
            case DESCRIPTIONVISIBLE:
                if (!mDualPane) {
                    done.setVisibility(View.INVISIBLE);
                    reset_all.setVisibility(View.INVISIBLE);
                    break;
                }

            case EVENTFRAGMENT:
            default:
                done.setVisibility(View.INVISIBLE);
                reset_all.setText(R.string.event_title_add_filter);

                if(FragmentEventActivity.filterFactory != null){
                    // The non-short-circuit | evaluates all three flags and gives the same result
                    // as ||. Any active filter selects the active label.
                    if(FragmentEventActivity.filterFactory.DateFilterOn | FragmentEventActivity.filterFactory.SpecFilterOn | FragmentEventActivity.filterFactory.StateFilterOn){
                        reset_all.setText(R.string.event_title_add_filter_active);
                    }
                    else{
                        reset_all.setText(R.string.event_title_add_filter);
                    }
                }else{
                    reset_all.setText(R.string.event_title_add_filter);
                }
                reset_all.setVisibility(View.VISIBLE);
                reset_all.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // A new filter screen is created on each press and kept in
                        // filterMainFragment so a later SAVE can refresh its summary. The list
                        // highlight is cleared.
                        filterMainFragment = new FilterListFragment();
                        makeTransactionInRightFrame(filterMainFragment);
                        curentSelected = -1;
                        fragmentListEvnts.updateList();
                    }
                });
                break;

        }
    }

    /**
     * Calls with a String argument pick this overload, which writes to the custom title bar
     * TextView instead of the window title.
     */
    public void setTitle(String title) {
        ((TextView) this.findViewById(R.id.TextView01_TitleBar)).setText(title);
    }

    @Override
    public void onDateLayClick() {
        // Date filter screen, shown in the content area and pushed on the back stack.
        DateFilterFragment df = new DateFilterFragment();
        makeTransactionInRightFrame(df);
    }

    @Override
    public void onStateLayClick(boolean checked) {
        // Passes true, where onSpecLayClick passes false. The constructor argument is the only
        // difference.
        StateSpecFilterFragment df = new StateSpecFilterFragment(true);
        makeTransactionInRightFrame(df);
    }

    @Override
    public void onSpecLayClick(boolean checked) {
        StateSpecFilterFragment df = new StateSpecFilterFragment(false);
        makeTransactionInRightFrame(df);
    }

    /**
     * Walks all keys and returns the last one in insertion order, or null when the map is empty.
     * LinkedHashMap.remove(null) then removes nothing.
     */
    public String getLastKey() {
        String out = null;
        for (String key : fragmentContentList.keySet()) {
            out = key;
        }
        return out;
    }

}

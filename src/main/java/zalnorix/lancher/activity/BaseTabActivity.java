/*
 * Launcher screen with tabs that shows one child activity at a time in the tab content frame,
 * keeping what it shows on a stack of id and intent pairs. push starts an activity and swaps its
 * decor view into the frame. pop destroys the top entry, restarts the one beneath it and selects
 * the tab whose index is that entry's id, or asks to exit at the bottom. While started it listens
 * to UpdateFactory: timers trigger update checks, the last tab shows the update count with a
 * repeating jump animation, and finished updates rerun component installation in a background
 * task.
 */
package zalnorix.lancher.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.ApplicationVersionController;
import zalnorix.bll.DialogHelper;
import zalnorix.bll.netUpdate.UpdateFactory;
import zalnorix.bll.target.TargetFactory;

public class BaseTabActivity extends TabActivity implements UpdateFactory.onUpdateCountChenged {

	/**
	 * The tabcontent frame found by setContentView(int). setContentView(View) replaces its
	 * children, so the layout version must run first.
	 */
	private ViewGroup contentView;
	/**
	 * Holds the result of requesting the custom title in onCreate. It is cleared once the title
	 * layout is applied, so later layout calls skip that step.
	 */
	private boolean customTitleSupported;
	/**
	 * The parent of the title text; its own parent is the title bar that gets the gradient and
	 * that showTitleBar and hideTitleBar switch on and off.
	 */
	private View paretTitleView;
	private TextView titleTextView;
	/**
	 * stack of activitys
	 * **/
	protected Stack<ActivityStackItem> stack;
	/**
	 * cass ActivityStackItem each in stack contains information about activity
	 * its intent and id
	 * */
	public static class ActivityStackItem {
		public Intent intent;
		/**
		 * The local activity manager id; pop also reads it as a decimal tab index.
		 */
		public String id;
	}
	/** timer for updates of own taket */
	private Timer timerUpdate;
	/** timer task for updates of own taket */
	private TimerTask timerTask;
	
	/** Handler for UI functions on chenget Update count. */
	Handler handler = new Handler();
	/** myApplication */
	protected BaseApplication nMyApplication;
	/** task for uptate compinents */
	UpdateComponentsAsynkTask uptateTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nMyApplication = (BaseApplication)getApplication();
		// A window feature must be requested before any content is set, so this runs before
		// subclasses call setContentView.
		customTitleSupported = this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		if (stack == null) {
			stack = new Stack<ActivityStackItem>();
		}
		ApplicationVersionController.getInstance().saveNewVersionName(this);
	}
	
	@Override
	protected void onResume() {	
		super.onResume();
		// The tab activity reports its own resume and pause to the application's counters, which
		// decide its foreground and background notifications.
		nMyApplication.onActivityResumed(this);
		TargetFactory.getInstance().getComponentFactory().luncherStart(this);
	}
	
	@Override
	protected void onPause() {
		nMyApplication.onActivityPaused(this);	
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LocalActivityManager manager = getLocalActivityManager();
		// Only the activity on top of the stack gets the new configuration; with an empty stack
		// nothing is passed on.
		if (stack.size() > 0) {
			ActivityStackItem pop = stack.peek();
			Activity activity = manager.getActivity(pop.id);
			if (activity != null) {
				activity.onConfigurationChanged(newConfig);
			}
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Update counts and finish callbacks arrive only while started, because onStop clears this
		// listener.
		UpdateFactory.getInstance().setUpdateCountChenged(this);
		TargetFactory.getInstance().getComponentFactory().destroyStartedComponentName();
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		UpdateFactory.getInstance().setUpdateCountChenged(null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stack.clear();				
		if (timerUpdate != null) {
			timerUpdate.cancel();
		}	
		if (timerUpdate != null) {
			timerTask.cancel();
		}
		stopAnimation();
	    ApplicationPDB.destroy();
	}
	/**
	 * set TabColorFace depends from selected position 
	 * @param selectedId Position.
	 * */
	protected void setTabColorFace(int selectedId){
		// Child i of the tab widget is tab i. The selected tab's icon gets lancherTabIconSelected
		// and every other icon a fixed grey, both with SRC_IN, so only the opaque pixels are
		// tinted.
		for (int i = 0; i < this.getTabHost().getTabWidget().getChildCount(); i++) {
			ImageView imageViewIcon = (ImageView)getTabHost().getTabWidget().getChildAt(i).findViewById(R.id.icon);
			if(selectedId == i){
				imageViewIcon.getDrawable().clearColorFilter();
				imageViewIcon.getDrawable().setColorFilter(getResources().getColor(R.color.lancherTabIconSelected), android.graphics.PorterDuff.Mode.SRC_IN);
			} 
			else{
				imageViewIcon.getDrawable().clearColorFilter();
				imageViewIcon.getDrawable().setColorFilter(0xFFA0A0A0,android.graphics.PorterDuff.Mode.SRC_IN);
			}
		}
	}
	/**
	 * {@hide} Start interval update for markets.  
	 * */
	public void startUpdateTimerTask(){
		int delay = 0; // delay for 0 sec.
		// The first check runs at once, then every 300,000 ms (5 × 60 × 1000).
		int period = 5 * 60 * 1000; // repeat every 5 min.
	
		// The old timer and task are cancelled so only one schedule runs; a cancelled Timer or
		// TimerTask can't be scheduled again, so new ones are made.
		if (timerUpdate != null) {
			timerUpdate.cancel();
		}
		timerUpdate = new Timer();
		if (timerTask != null) {
			timerTask.cancel();
		}
		timerTask = new TimerTask() {
			@Override
			public void run() {
			   // Runs on the Timer's own thread, not the UI thread.
			   UpdateFactory.getInstance().startCheckForUpdates(BaseTabActivity.this);
			}
		};	
		timerUpdate.scheduleAtFixedRate(timerTask, delay, period);
	}	
	/**
	 * {@hide} Start interval update for markets Once in day.  
	 * */
	public void startUpdateTimerTaskDayly() {
		// 86,400,000 ms (24 × 60 × 60 × 1000) fits in an int. The first check comes a full day
		// after the call, not at once.
		int delay = 24 * 60 * 60 * 1000; // delay for 24 hour.
		int period = 24 * 60 * 60 * 1000; // repeat every 24 hour.

		if (timerUpdate != null) {
			timerUpdate.cancel();
		}
		timerUpdate = new Timer();
		if (timerTask != null) {
			timerTask.cancel();
		}
		timerTask = new TimerTask() {
			@Override
			public void run() {
				UpdateFactory.getInstance().startCheckForUpdates(
						BaseTabActivity.this);
			}
		};
		timerUpdate.scheduleAtFixedRate(timerTask, delay, period);
	}
	/**
	 * {@hide} Stop interval update for markets.  
	 * */
	public void stopUpdateTimerTask(){
		if (timerUpdate != null) {
			timerUpdate.cancel();
		}
		// The fields are set to null so the start methods see that no schedule exists.
		this.timerUpdate = null;
		if (timerTask != null) {
			timerTask.cancel();
		}
		this.timerTask = null;
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		ApplicationPDB.configActivity(this);
		if (customTitleSupported) {
			// The custom title layout is applied after the content is set, and only once.
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.lancher_titlebar);
			customTitleSupported = false;
		}
		// The layout must contain android.R.id.tabcontent and R.id.TextView01_TitleBar. setTitle,
		// the title bar methods and setContentView(View) all depend on these fields.
		contentView = (ViewGroup) findViewById(android.R.id.tabcontent);
		titleTextView = (TextView) findViewById(R.id.TextView01_TitleBar);
		paretTitleView = (ViewGroup) titleTextView.getParent();
		((View) paretTitleView.getParent()).setBackgroundResource(R.drawable.lancher_tab_gradient_bg);
	}

	@Override
	public void setContentView(View view) {
		contentView.removeAllViews();
		// A view that still has a parent is detached first, because addView throws when the view
		// already has one.
		if(view.getParent() != null){
			((ViewGroup) view.getParent()).removeView(view);
		}
		contentView.addView(view);
	}
	@Override
	protected void onChildTitleChanged(Activity childActivity,
			CharSequence title) {
		super.onChildTitleChanged(childActivity, title);
		// An empty child title hides the bar instead of showing a blank one.
		if (title.length() > 0) {
			showTitleBar();
			setTitle(title);
		} else {
			hideTitleBar();
		}
	}

	@Override
	public void setTitle(CharSequence cs) {
		titleTextView.setText(cs);
	}

	public void showTitleBar() {
		((View) paretTitleView.getParent()).setVisibility(View.VISIBLE);
	}

	public void hideTitleBar() {
		((View) paretTitleView.getParent()).setVisibility(View.GONE);
	}
	/**
	 * push item in stack
	 * @param id id Activity
	 * @param intent
	 * */
	public void push(String id, Intent intent) {
		ActivityStackItem item = new ActivityStackItem();
		item.id = id;
		item.intent = intent;
		LocalActivityManager manager = getLocalActivityManager();
		// An empty stack starts the first activity. Pushing the id already on top does nothing,
		// unless the intent is for another screen, which then takes the tab's place on the stack.
		if (stack.size() == 0) {
			// First push: CLEAR_TOP is added to the caller's intent, and the item is stacked only
			// after its window is shown.
			Window window = manager.startActivity(id, item.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			setContentView(window.getDecorView());
			stack.push(item);
			setTtitleOnTabChenged(manager.getActivity(item.id));
		} else if (!stack.peek().id.equals(id) || !stack.peek().intent.filterEquals(intent)) {
			Activity activity = manager.getActivity(stack.peek().id);
			// A BaseActivityStack below is kept alive so its own inner stack survives. Any other
			// activity is destroyed, without finishing, before the new one starts.
			if (!(activity instanceof BaseActivityStack)) {
				manager.destroyActivity(stack.peek().id, false);
			}
			Window window = getLocalActivityManager().startActivity(id, item.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			setContentView(window.getDecorView());
			stack.push(item);
			setTtitleOnTabChenged(manager.getActivity(item.id));
		}
	}
	/**
	 * pop item from stack
	 * */
	public void pop() {
		// With one entry or none, back asks the user to confirm exit instead of emptying the
		// stack.
		if (stack.size() <= 1) {
			exitApplication(null);
		} else {
			LocalActivityManager manager = getLocalActivityManager();
			ActivityStackItem pop = stack.pop();
			manager.destroyActivity(pop.id, false);	
			Activity activity = manager.getActivity(stack.peek().id);
			Window window = null;
			// Covered activities were destroyed in push, so they start afresh with CLEAR_TOP. A
			// kept BaseActivityStack gets SINGLE_TOP, so its running instance stays with its inner
			// stack.
			if(!(activity instanceof BaseActivityStack)){
				window = getLocalActivityManager().startActivity(stack.peek().id, stack.peek().intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}else{
				window = getLocalActivityManager().startActivity(stack.peek().id, stack.peek().intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			}
			if (window != null && window.getDecorView() != null) {
				// The entry id must be a decimal tab index: "2" selects the third tab, and an id
				// that is not a number throws NumberFormatException.
				getTabHost().setCurrentTab(Integer.parseInt(stack.peek().id, 10));
				setContentView(window.getDecorView());
				setTtitleOnTabChenged(manager.getActivity(stack.peek().id));
			}else{
			  // If no window comes back, this entry is dropped as well, and so on down to the exit
			  // prompt at one entry.
			  pop();	
			}
		}
	}
	/**
	 * add tab in tabhost
	 * @param id Activity id of activity
	 * @param stringResourseID stringIresours id of localize String
	 * @param tabImage id of image for tab
	 * */
	protected void addTab(int id, int stringResourseID, final int tabImage) {
		final TabHost tabHost = getTabHost();
		// The tab's tag is id as decimal text; the indicator view also gets id as its view id and,
		// below, as its tag.
		TabHost.TabSpec spec = tabHost.newTabSpec(String.valueOf(id));
		 final View tabIndicator = LayoutInflater.from(this).inflate(
				 R.layout.lancher_tab_indicator, getTabWidget(), false);
				 tabIndicator.setId(id);
		final TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		if (title != null) {
			title.setText(stringResourseID);
		}
		final ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(tabImage);
		spec.setIndicator(tabIndicator);
		// Each tab's content is an empty placeholder; the real screen is the decor view that push
		// and pop put into the tabcontent frame.
		spec.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return new View(BaseTabActivity.this);
			}
		});
		tabIndicator.setTag(id);
		tabHost.addTab(spec);
	}

	protected void refreshTab(int id, int stringResourseID, int tabImage) {
		// Here id is a child index in the tab widget, not a view id; only the title text changes.
		TextView title = (TextView)getTabHost().getTabWidget().getChildAt(id).findViewById(R.id.title);
		title.setText(stringResourseID);
	}
	/**
	 * show mark of updates
	 * @param conut count updates
	 * */
	public void showMarkOnUpdate(int conut){
		// The update mark sits on the last tab. A count of 0 or less hides it and stops the
		// animation.
		View childAt = this.getTabHost().getTabWidget().getChildAt(getTabWidget().getChildCount() - 1);
		if(conut > 0){
			childAt.findViewById(R.id.LinearLayoutMark).setVisibility(View.VISIBLE);
			((TextView)childAt.findViewById(R.id.TextViewMark)).setText(""+conut);
			startJampAnimation();
		}
		else{
			stopAnimation();
			childAt.findViewById(R.id.LinearLayoutMark).setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Show dialog with counts avaluble update components i not on uptate page.
	 * */
	private void showDialogCoutUpdates(){
		// The prompt appears only when the current tab is not the last one.
		if(getTabHost().getCurrentTab() != getTabWidget().getChildCount() -1){
			DialogHelper.showPromptAvalibleUpdatesFromLancher(this);
		}
	}
	
	TimerTask timerTaskAnimateJamp;
	/** timer that runs the mark animation task */
	private Timer timerAnimateJamp;
	/**
	 * startJamp Animation
	 * */
	private void startJampAnimation(){
		if(timerTaskAnimateJamp != null)
			timerTaskAnimateJamp.cancel();
		// The task runs on the Timer thread, so it posts the animation to the UI thread.
		timerTaskAnimateJamp = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						View childAt = getTabHost().getTabWidget().getChildAt(getTabWidget().getChildCount() - 1);
						childAt.findViewById(R.id.LinearLayoutMark).startAnimation(AnimationUtils.loadAnimation(BaseTabActivity.this, R.anim.lancher_jamp));
					}
				});
			}
		};
		if (timerAnimateJamp != null)
			timerAnimateJamp.cancel();
		timerAnimateJamp = new Timer();
		// The old task and timer are cancelled first. The jump repeats every 3000 ms, starting
		// now.
		timerAnimateJamp.scheduleAtFixedRate(timerTaskAnimateJamp, 0L, 3 * 1000);
	}
	/**
	 * stop Animation
	 * */
	private void stopAnimation(){
		if(timerTaskAnimateJamp != null)
			timerTaskAnimateJamp.cancel();
		timerTaskAnimateJamp = null;
		if (timerAnimateJamp != null)
			timerAnimateJamp.cancel();
		timerAnimateJamp = null;
	}
	/**
	 * set tile to the TitleBar By chenget current Tab
	 * @param activity current activity
	 * */
	private void setTtitleOnTabChenged(Activity activity){
		// The text is set in both branches; an empty title only hides the bar.
		if(activity.getTitle().length() > 0){
			showTitleBar();
			setTitle(activity.getTitle());
		}else{
			hideTitleBar();
			setTitle(activity.getTitle());
		}
	}
	/**
	 * show message for close application
	 * @param onClickListener not used
	 * */
	public void exitApplication(DialogInterface.OnClickListener onClickListener){
		DialogHelper.ShowMessageWindowExit(this, getString(R.string.splash_screen_Do_you_exit));
	}
	/**
	 * method for exit application 
	 * */
	public void exitApplication(){
		stack.clear();
		System.exit(0);
		finish();
	}

	@Override
	public void setCountUpdates(final int count) {
		// Posting to the handler, made with the activity on the UI thread, lets the mark and
		// dialog touch views whatever thread reports the count.
		handler.post(new Runnable() {
			@Override
			public void run() {
				showMarkOnUpdate(count);
				showDialogCoutUpdates();
			}
		});
	}
	
	
	@Override
	public void setUpdateOneItemFinish() {
		// A new install task starts only if none exists or the last one is not RUNNING. It is
		// created and run on the UI thread, as AsyncTask requires.
		if (uptateTask == null || (uptateTask != null && uptateTask.getStatus() != UpdateComponentsAsynkTask.Status.RUNNING)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					uptateTask = new UpdateComponentsAsynkTask();
					uptateTask.execute("");
				}
			});
		}
	}
	
	@Override
	public void setUpdateFinish() {
		// Same rule as setUpdateOneItemFinish, for the end of the whole update.
		if (uptateTask == null || (uptateTask != null && uptateTask.getStatus() != UpdateComponentsAsynkTask.Status.RUNNING)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					uptateTask = new UpdateComponentsAsynkTask();
					uptateTask.execute("");
				}
			});	
		}
	}

	/**
	 * Object class Ulpdate componenet installer. 
	 * */
	class UpdateComponentsAsynkTask extends AsyncTask<String, Void, Void>{
		@Override
		protected synchronized Void doInBackground(String... params) {
			if(BaseTabActivity.this != null){
			TargetFactory.getInstance().getComponentFactory().addComponet(BaseTabActivity.this);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if(conmponentsChenged != null){
				conmponentsChenged.componentListChenged();
			}
		}
	}
	
	private onConmponentsChenged conmponentsChenged;
	
	public onConmponentsChenged getConmponentsChenged() {
		return conmponentsChenged;
	}
	
	public void setConmponentsChenged(onConmponentsChenged conmponentsChenged) {
		this.conmponentsChenged = conmponentsChenged;
	}
	
	/**
	 * interface for subscribe componenets listener
	 * */
	public interface  onConmponentsChenged{
		/**
		 * callback method which call on component changed.
		 * */
		public void componentListChenged();
	}
	
	@Override
	public Context getContext() {		
		// Gives the activity itself as the Context the update listener interface asks for.
		return BaseTabActivity.this;
	}
	public ImageView getFavoriteButton(int titleButtonRes) {
		// Returns a new empty ImageView; titleButtonRes is not applied to it.
		ImageView favoriteIcon = new ImageView(this);
		return favoriteIcon;
	}
	
}

/*
 * Shows a selectable list of entries whose data comes from Web_list_Manager. When the view is
 * created, the fragment fetches JSON from the manager's URL if the device is online; otherwise it
 * reads the stored file. Each path reports its outcome to the json_exist handler with message 0 or
 * -3. Message -3 shows an error dialog that closes the host activity. Message 0 fills the adapter,
 * selects a default row and tells the host to update its screen. The host must be a
 * WebMasterListActivity that implements OnListItemSelectedListener, because both casts are made
 * without checks.
 */
package web_list.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.asge.activity.R;
import zalnorix.bll.DialogHelper;
import zalnorix.bll.net.ClientServerFactory;
import zalnorix.bll.net.ResponseListener;

import web_list.bll.Web_list_Manager;
import web_list.controll.MyAdapter;
import web_list.controll.RowItem;

public class MasterListFragment extends Fragment {

	/**
	 * Static, so every instance shares the ListView inflated last; updateList null-checks it
	 * because it may run before any view exists.
	 */
	private static ListView list = null;
	
	/**
	 * Rows backing the current adapter; replaced on each initListAdapter call, and the click
	 * handler indexes it by adapter position.
	 */
	private ArrayList<RowItem> butts;

	private OnListItemSelectedListener listItemSelectedListener;
	private ProgressBar dialogprogress = null;

	private Context mContext;
	private View view;
	/**
	 * Passed to MyAdapter on the next initListAdapter call; set through setColorSelectionInList.
	 */
	private String selected;
	/**
	 * True only until the first setFirstClicked call, so at most one default row is ever
	 * auto-selected.
	 */
	private boolean showDefaultFirstSelect = true;

	public MasterListFragment() {
		butts = new ArrayList<RowItem>();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();

		view = inflater.inflate(R.layout.web_list_view_content, container,
				false);

		list = (ListView) view.findViewById(R.id.list);

		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		list.setLayoutParams(linearLayoutParams);
		dialogprogress = (ProgressBar) view
				.findViewById(R.id.progressBar_list);

		ImageView home = (ImageView) view.findViewById(R.id.ImageButtonLibrary);
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getActivity().finish();

			}
		});
		HttpUriRequest httpRequest = new HttpGet(
				Web_list_Manager.getInstance(mContext).getUrl());
		if (Web_list_Manager.getInstance(mContext).isOnline()) {
			ClientServerFactory clientServerFactory = new ClientServerFactory();
			// If reading the stream fails, jsonSting stays "" and the JSONObject parse throws, so
			// jsonArray is null and control falls to onResponseReceivedError, which loads the
			// stored file instead.
			clientServerFactory.sendRequest(httpRequest,
					new ResponseListener() {

						@Override
						public void onResponseReceivedSuccess(InputStream result) {
							String jsonSting = "";
							try {
								jsonSting = ClientServerFactory.getJsonFromInputStream(result);

							} catch (UnsupportedEncodingException e1) {

								e1.printStackTrace();
							} catch (IOException e1) {

								e1.printStackTrace();
							}

							JSONObject jsonArray = null;
							try {
								jsonArray = new JSONObject(jsonSting);
							} catch (JSONException e) {

								e.printStackTrace();
							}
							if (jsonArray == null) {

								onResponseReceivedError("Bad requast");
							} else {

								try {
									// A missing minAppVersion key makes getString throw; the catch
									// below then skips rewriteJsonFile but still calls setWeblist
									// and posts 0.
									boolean isVersionValid = Web_list_Manager
											.getInstance(getActivity())
											.isVersionValid(
													getActivity(),
													jsonArray
															.getString("minAppVersion"));

									if (jsonArray
											.has("splitViewButtonTitle")) {
										Web_list_Manager
												.getInstance(getActivity())
												.setSplitViewButtonTitle(
														jsonArray
																.getString("splitViewButtonTitle"));
									}
									// This path writes the stored file only when the version check
									// passes; a list for a newer app is not shown either.
									if (isVersionValid) {
										Web_list_Manager.getInstance(mContext)
												.rewriteJsonFile(jsonSting);
									} else {
										// The return skips setWeblist, so a rejected response
										// never replaces the manager's list.
										json_exist.sendEmptyMessage(-3);
										return;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Runs when the version check passed or threw.
								Web_list_Manager.getInstance(mContext)
										.setWeblist(jsonArray);

								json_exist.sendEmptyMessage(0);
							}
							
						}

						@Override
						public void onResponseReceivedError(String result) {
							// If no stored file exists, nothing is posted, so the progress bar
							// stays visible and the list stays empty.
							JSONObject jsonArray = Web_list_Manager
									.getInstance(getActivity())
									.readJsonfromFile();
							if (jsonArray != null) {
								try {

									// Unlike the success path, the title is set before the version
									// check; a missing minAppVersion here throws and posts no
									// message at all.
									if (jsonArray
											.has("splitViewButtonTitle")) {
										Web_list_Manager
												.getInstance(getActivity())
												.setSplitViewButtonTitle(
														jsonArray
																.getString("splitViewButtonTitle"));
									}
									boolean isVersionValid = Web_list_Manager
											.getInstance(getActivity())
											.isVersionValid(
													getActivity(),
													jsonArray
															.getString("minAppVersion"));

									if (isVersionValid) {
										json_exist
												.sendEmptyMessage(0);
									} else {
										json_exist
												.sendEmptyMessage(-3);
									}

								} catch (Exception e) {

									e.printStackTrace();
								}
							}
							
						}
					});
		} else {
			// When offline there is no version check; message 0 is posted whenever a stored file
			// can be read.
			JSONObject jsonArray = Web_list_Manager.getInstance(mContext)
					.readJsonfromFile();
			if (jsonArray != null) {
				json_exist.sendEmptyMessage(0);
			}
			
		}

		 return view;
	}

	// what == -3: the stored list needs a newer app version
	@SuppressLint("HandlerLeak")
	private Handler json_exist = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -3) {
				// The dialog's callback finishes the host activity, so a -3 result always ends the
				// screen.
				DialogHelper.showErrorWindow(getString(R.string.dialog_title_error),
						getString(R.string.error_msg_downgrade), getActivity(),
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								getActivity().finish();

							}

						});
			} else {
				// An empty feature loads every row rather than a filtered subset.
				initListAdapter("");

				setFirstClicked();
				if (getActivity() != null)
					((WebMasterListActivity) getActivity()).setConfogToScreen();

			}

		}
	};

	/**
	 * Hides the progress bar, shows the list, and rebuilds the adapter from the manager's rows:
	 * all rows if feature is empty, otherwise getArrayTitlesIcon(feature). The listener is taken
	 * from the host after the click handler is installed, which is still before any click or
	 * posted selection can use it.
	 */
	public void initListAdapter(String feature) {

		dialogprogress.setVisibility(View.GONE);
		if (feature.length() == 0) {
			butts = Web_list_Manager.getInstance(mContext)
					.getAllArrayTitlesIcon();
		} else {
			butts = Web_list_Manager.getInstance(mContext).getArrayTitlesIcon(
					feature);
		}
		list.setVisibility(View.VISIBLE);

		list.setAdapter(new MyAdapter(mContext, butts, selected));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long arg3) {
				view.setSelected(true);
				 RowItem clickItem = butts.get(position);
				 // Rows of type "3" ignore clicks entirely: no highlight change and no callback.
				 if (!clickItem.getType().equals("3")) {
				 final String strip = butts.get(position).getTitle();
				
				 // Only the laid-out children are visited (getChildCount), and each child's tag is
				 // cast to RowItem, so MyAdapter must tag every row view. Selectable rows get the
				 // selector drawable back and lose their selection before the clicked row is
				 // highlighted.
				 for (int i = 0; i < list.getChildCount(); i++) {
				 RowItem ri = (RowItem) list.getChildAt(i).getTag();
				 if (!ri.getType().equals("3"))
						{
					 list.getChildAt(i)
					 .setBackgroundDrawable(MyAdapter
									.getDrawableSelector(mContext));
					 list.getChildAt(i).setSelected(false);

						}
						if (!ri.getType().equals("3"))
						{
							if (list.getChildAt(i) != view)
							{
							    	list.getChildAt(i).setSelected(false);
							}
						}
				 }
				 view.setBackgroundColor(getResources().getColor(
				 R.color.btnLight));
				 // Reports the adapter position together with the title of that row.
				 listItemSelectedListener.onListItemSelected(position, strip);
				 }
			}
		});

		listItemSelectedListener = (OnListItemSelectedListener) getActivity();

	}

	/**
	 * Clears selection and makes the background transparent on every laid-out row, then redraws
	 * the list.
	 */
	public void updateList() {
		if (list != null) {
			for (int i = 0; i < list.getChildCount(); i++) {
				list.getChildAt(i).setSelected(false);
				list.getChildAt(i).setBackgroundColor(
						list.getContext().getResources()
								.getColor(android.R.color.transparent));
			}
			list.invalidate();
		}
	}

	public interface OnListItemSelectedListener {
		public void onListItemSelected(int position, String title);
	}

	/**
	 * This helper and the visibility and animation helpers below act on the root view, so they
	 * require onCreateView to have run.
	 */
	public void make_invisible() {
		view.setVisibility(View.GONE);

	}

	public void make_visible() {
		view.setVisibility(View.VISIBLE);
	}

	public boolean check_visible() {
		return view.getVisibility() == View.VISIBLE;
	}

	/**
	 * This method and setOutAnimation only attach the animation; neither starts it.
	 */
	public void setInAnimation(Animation a) {
		view.setAnimation(a);

	}

	public void setOutAnimation(Animation a) {
		view.setAnimation(a);
	}

	/**
	 * The first call, unless the manager's iPadShouldNotSelectDefault flag is set, selects a
	 * default row. Every later call takes the else branch, because the flag is cleared at the end.
	 * The post defers the work until the list is laid out, so getChildAt returns views. Example:
	 * with rows [type "3", "A"], row 1 is highlighted and the listener receives (1, "A"). A single
	 * type "3" row selects nothing.
	 */
	void setFirstClicked()
	{
	    if(showDefaultFirstSelect && !Web_list_Manager.getInstance(getActivity()).iPadShouldNotSelectDefault)
	    {
	list.post(new Runnable() {
			public void run() {
			    if(list.getAdapter()!=null&&list.getAdapter().getCount()>0) {
				RowItem clickItem = (RowItem) list.getChildAt(0).getTag();
				    if (!clickItem.getType().equals("3")) {
					list.getChildAt(0).setSelected(true);
				list.getChildAt(0).setBackgroundColor(
						getResources().getColor(R.color.btnLight));
					    listItemSelectedListener.onListItemSelected(0,
						clickItem.getTitle());

				    } else if (list.getChildCount() > 1) {
					    // A first row of type "3" moves the default to row 1, when that row is
					    // laid out.
					    RowItem clickItem1 = (RowItem) list.getChildAt(1).getTag();
					list.getChildAt(1).setSelected(true);
					list.getChildAt(1).setBackgroundColor(
					        getResources().getColor(R.color.btnLight));
					listItemSelectedListener.onListItemSelected(1,clickItem1.getTitle());}
			    }
			}
		});
	    }
	else {
	    // Reached when no default row should be chosen, so the host shows an empty page.
	    if(getActivity()!=null) {
		((WebMasterListActivity) getActivity()).showEmptyWebPage();

	    }

	}
	showDefaultFirstSelect = false;
	}

	/**
	 * Only stores the value; it takes effect on the next initListAdapter call.
	 */
	public void setColorSelectionInList(String selected) {
		this.selected = selected;
	}

	/**
	 * Reapplies match-parent sizing to the list; list must already be inflated.
	 */
	public void setLayoutParams() {
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		list.setLayoutParams(linearLayoutParams);

	}

}

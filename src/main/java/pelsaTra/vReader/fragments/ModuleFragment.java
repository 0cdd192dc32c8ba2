/*
 * Shows the entries of one index of a module as a searchable list grouped by first letter, and
 * opens a document when an entry is tapped. onCreateView inflates the layout once and keeps it,
 * then initUI sets up the toolbar, reads the current ModuleNavigationEntry from the
 * NavigationStack through setModule, and installs the search and touch listeners. selectIndex
 * creates an Index and passes handlerSetAdapter to its getContent; when that handler gets a
 * message it resets the adapter filter, which fills, sorts and sections the entry list. Text typed
 * in the search box is normalized and passed to EfficientAdapter.setFilter, and tapped rows map
 * back to index entries through getItemId.
 */
package pelsaTra.vReader.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import pelsaTra.iface.vReader.Book;
import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.iface.vReader.Document;
import pelsaTra.iface.vReader.DocumentId;
import pelsaTra.iface.vReader.ImageDocument;
import pelsaTra.iface.vReader.Index;
import pelsaTra.iface.vReader.IndexDocument;
import pelsaTra.iface.vReader.IndexEntry;
import pelsaTra.iface.vReader.Module;
import pelsaTra.iface.vReader.ModuleList;
import pelsaTra.iface.vReader.ModuleNavigationEntry;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.vReader.Activities.vReaderLauncherActivity;
import pelsaTra.vReader.controls.viewControllers.BaseTopBar;
import pelsaTra.vReader.controls.viewControllers.ToolBar;
import pelsaTra.vReader.pelsaTra_2;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.SectionBaseAdapter;
import zalnorix.controls.EditTextClerable;

public class ModuleFragment extends BaseFragment {
	protected ToolBar bottombar;
	protected ListView listView;
	
	protected ModuleNavigationEntry m_state;
	private Module m_module;
	private Index m_index;
	private EditTextClerable searchBox;
	private ImageView aboutButton;
	private FragmentActivity mContext;	
	private int selected = -1;
	private View mInflateView;
	private TextWatcher searchWatcher;

	/**
	 * Runs when the Index given to getContent posts a message. Resetting the filter to an empty
	 * string rebuilds the full sorted list, so rows appear only after this point. It relies on
	 * initUI having already set an EfficientAdapter on listView.
	 */
	private Handler handlerSetAdapter = new Handler() {
		public void handleMessage(Message msg) {
			((EfficientAdapter) listView.getAdapter()).setFilter("");
			((vReaderLauncherActivity)mContext).getLayoutController().hideProgressDlg();
		}		
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated view is kept across calls. When the view is requested again, it is first
		// detached from its old parent, since a view can have only one parent. initUI still runs
		// on every call, so listeners and the adapter are rebuilt each time.
		if (mInflateView == null) {
			mInflateView = LayoutInflater.from(getActivity())
					.inflate(R.layout.vreader_moduleactivity, null, false);
			mContext = getActivity();
		} else if (mInflateView.getParent() != null) {
			((ViewGroup) mInflateView.getParent()).removeView(mInflateView);
		}
		initUI();
		return mInflateView;
}
	@Override
	public void onResume() {
		super.onResume();
	
		BaseTopBar.initModulButtons(mContext);
		
		// On a phone where only vReader runs, the bottom toolbar is hidden each time the fragment
		// resumes.
		if(ApplicationPDB.getInstance(mContext).isPohone() && vReaderLauncherActivity.isOnlyVreaderApplication){
			
			if(bottombar.getContentView() != null)
			{
				bottombar.getContentView().setVisibility(View.GONE);
			}
		}
	}
	
	private void initUI()
	{		
		listView = (ListView) mInflateView.findViewById(R.id.ListView01_Module);
		searchBox = (EditTextClerable) mInflateView.findViewById(R.id.EditText01_Module);
		
		initTopBotomButtons();
		
		
		// If setModule finds no usable module entry, the fragment backs out and none of the search
		// or list setup below runs.
		if (!setModule()) {
			((vReaderLauncherActivity) mContext).onBackPressed();	
		}
		else {
		
		// Book's placeholder
		if (pelsaTra_2.getInstance().getSearchBarPlaceholder().length() > 0)
			searchBox.setHint(pelsaTra_2.getInstance().getSearchBarPlaceholder());
		// Disable word suggestions
		searchBox.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// Keeps the soft keyboard hidden when the screen first appears.
		mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		searchBox.setListenerRight(new EditTextClerable.ListenerRightButtonClick() {// Clear Text
					public void didClearText() {
						((EfficientAdapter) listView.getAdapter()).setFilter("");
					}
				});
		// initUI can run again on the same kept view, so the previous watcher is removed first;
		// otherwise one edit would run the search twice.
		if (searchWatcher != null)
			searchBox.removeTextChangedListener(searchWatcher);
		searchWatcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				startSearch(s, before);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Clearing whitespace-only text fires onTextChanged again with empty text and a
				// nonzero before count, which resets the filter.
				if (s.toString().trim().length() == 0)
					s.clear();
			}

			// Trims the text and collapses runs of spaces, e.g. "  heart   rate " becomes "heart
			// rate". When the text becomes empty, the filter is reset only if text was just
			// deleted.
			private void startSearch(CharSequence s, int before) {
				String trimString = s.toString().trim();
				if (trimString.length() > 0) {
					String newString = "";
					char charCurrent;
					for (int i = 0; i < trimString.length(); i++) {
						charCurrent = trimString.charAt(i);
						if (newString.length() > 0) {
							// A character is appended unless both it and the last appended
							// character are spaces. For "a  b" this appends 'a', ' ', skips the
							// second ' ', then appends 'b', giving "a b".
							if (newString.charAt(newString.length() - 1) != ' ' || charCurrent != ' ')
								newString += charCurrent;
						} else
							newString += charCurrent;
					}
					Log.i("tag test", "old:" + trimString + "new:" + newString);
					((EfficientAdapter) listView.getAdapter()).setFilter(newString);
				} else {
					// Whitespace-only text that was typed rather than deleted (before == 0) leaves
					// the current filter unchanged.
					if (before > 0) {
						((EfficientAdapter) listView.getAdapter()).setFilter("");
					}
				}
			}
		};
		searchBox.addTextChangedListener(searchWatcher);
		// Return key hides the keyboard
		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Only a real Enter key event hides the keyboard; IME actions that arrive
						// with a null event do nothing. Returning false lets the default handling
						// go on.
						if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							InputMethodManager in = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
							in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}
						return false;
					}
				});

		searchBox.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		ModuleList ml = new ModuleList();
		Log.v("ModuleList size = ", String.valueOf(ml.size()));
		// The index button is hidden when there is just one module.
		if(bottombar.indexButton != null) {
			if (ml.size() == 1)
				bottombar.indexButton.setVisibility(View.GONE);
			else
				bottombar.indexButton.setVisibility(View.VISIBLE);
		}
		// Any touch on the list hides the keyboard. Returning false lets scrolling and clicks go
		// through as usual.
		listView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager in = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
		// The adapter starts with an empty filtered list, so the list shows nothing until
		// handlerSetAdapter resets the filter.
		EfficientAdapter adapter = new EfficientAdapter(ml);
		listView.setFastScrollEnabled(true);
		listView.setAdapter(adapter);		
		listView.requestFocus();
		// Reopens the index stored in the navigation entry, or else uses the id that ModuleList
		// returns for position 0.
		if (m_state != null)
			selectIndex(m_state.current_index_);
		else
			selectIndex(ml.moduleIdForIndex(0));
		
		Book book = new Book();
		// The about button is hidden when the book info button is disabled or the book has no
		// about text.
		if (pelsaTra_2.getInstance().disableBookInfoButton || book.aboutText().equals("")) {
			aboutButton.setVisibility(View.GONE);
		}
		else
			aboutButton.setVisibility(View.VISIBLE);
		
		}
		
		
	}
	
	@Override
	public void initTopBotomButtons()
	{
		super.initTopBotomButtons();
		
		Log.v("initTopBotomButtons", "initTopBotomButtons");

		// bottombar is assigned here, and setModule and initUI read its buttons, so this must run
		// before setModule.
		bottombar = ((vReaderLauncherActivity)mContext).getLayoutController().getToolBar();
		if(bottombar.libButton != null) 
		{
			if (vReaderLauncherActivity.isOnlyVreaderApplication)
				bottombar.libButton.setVisibility(View.GONE);
			else
				bottombar.libButton.setVisibility(View.VISIBLE);
		}
		BaseTopBar.initModulButtons(mContext);		
		aboutButton = BaseTopBar.getTitleButton(R.drawable.info_button, mContext);
		((vReaderLauncherActivity)mContext).setLeftFrameTitle(getFragmentTitle());
	}
	/**
	 * Returns false when the stack's current entry is not a ModuleNavigationEntry (the failing
	 * cast is caught) or is null; in the null case it first navigates to the top. On success it
	 * builds the Module, records telemetry, and sets up the index chooser and the row click
	 * handler.
	 */
	protected boolean setModule() {
		NavigationStack navStack = NavigationStack.GetInstance();
		try {
			m_state = (ModuleNavigationEntry) navStack.Current();
		} catch (Exception e) {
			return false;
		}
		
		if(m_state == null)
		{
			((vReaderLauncherActivity) mContext).navigateToTop();
			return false;
		}
		
		m_module = new Module(m_state.module_id_);
		//telemetry
		LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();
		properties.put("bookCreatorId", String.valueOf(pelsaTra_2.getInstance().getBookCreatorID()));
		properties.put("moduleId", String.valueOf(m_state.module_id_));
		pelsaTra_2.getInstance().addComponentTelemetryEntry("opened a module", properties);
		
		int indexCount = m_module.indexCount();
		// Gives the chooser a preselected row, which the dialog loop below replaces with the
		// position of the current m_index if it finds one.
		selected = m_module.moduleId() - 1;

		if(bottombar.indexesButton != null) 
		{
			// With a single index the chooser button is made INVISIBLE, so it keeps its space in
			// the layout.
			if (indexCount == 1) {
				bottombar.indexesButton.setVisibility(View.INVISIBLE);
			} else {
				bottombar.indexesButton.setVisibility(View.VISIBLE);
				bottombar.indexesButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setCancelable(true);
						builder.setTitle(R.string.vreader_select_Index);
						String[] items = new String[m_module.indexCount()];
						for (int i = 0; i < items.length; i++) {
							Index idx = new Index(m_module.indexIdForIndex(i));
							items[i] = new String(idx.title());
							if (idx.equals(m_index)) {
								selected = i;
							}
						}
						builder.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								selectIndex(m_module.indexIdForIndex(item));
								selected = m_module.indexIdForIndex(item) - 1;
								dialog.dismiss();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				});
			}
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> list, View view, int position, long id) {
				// id comes from getItemId and is the entry's position in the index, not the
				// visible row, so the right entry opens even while a filter hides rows.
				final IndexEntry ie = m_index.entryForIndex((int) id);
				int count = ie.targetCount();
				// An entry with several targets offers a chooser; otherwise its first target opens
				// directly.
				if (count > 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setCancelable(true);
					builder.setTitle(R.string.vreader_choose_Document);
					String[] items = new String[count];
					for (int i = 0; i < items.length; i++) {
						DocumentId docid = ie.targetAtIndex(i);
						switch (docid.GetType()) {
						case dtImageDocument:
							new ImageDocument(docid).title();
							break;
						case dtIndexDocument:
							new IndexDocument(docid).title();
							break;
						case dtCalculatorDocument:
							new CalculatorDocument(docid).title();
							break;
						default:
							break;
						}
						// The list shows the title from a generic Document, and a null title
						// becomes "No title".
						String title = (new Document(docid)).title();
						if (title != null) {
							items[i] = title;
						} else {
							items[i] = "No title";
						}
					}
					// This branch runs only when count > 1, so items[1] exists.
					Log.v("items", items[0] + "," + items[1]);
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							dialog.dismiss();
							DocumentId docid = ie.targetAtIndex(item);
							// The current navigation stack entry is passed along with the chosen
							// target.
							pelsaTra_2.getInstance().launchDocumentWithId(docid, "",
									NavigationStack.GetInstance().Current());
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					DocumentId docid = ie.targetAtIndex(0);
					pelsaTra_2.getInstance().launchDocumentWithId(docid, "",
							NavigationStack.GetInstance().Current());
				}
			}
		});
		
		return true;
	}

	/**
	 * The progress dialog shown here is hidden by handlerSetAdapter once the content handler
	 * fires. The id is also stored in m_state so that initUI can reopen this index later.
	 */
	protected void selectIndex(int i) {
		((vReaderLauncherActivity) mContext).getLayoutController().showProgressDlg();
		if (m_state != null)
			m_state.current_index_ = i;
		m_index = new Index(i);
		m_index.getContent(handlerSetAdapter);
		((vReaderLauncherActivity) mContext).setLeftFrameTitle(m_index.title());
		setFragmentTitle(m_index.title());
	}
	
	/**
	 * Returns 0 before any index is selected, which leaves setFilter with an empty list.
	 */
	protected int getListSize() {
		int listIndexSize = 0;
		if (m_index != null)
			listIndexSize = m_index.size();
		return listIndexSize;
	}

	protected String getEntryTitle(int i) {
		return m_index.entryForIndex(i).title();
	}
	
	/**
	 * filtered holds entry positions within m_index in display order; row position p shows entry
	 * filtered.get(p).
	 */
	private class EfficientAdapter extends SectionBaseAdapter {
		private LayoutInflater mInflater;

		private ModuleList ml;
		private List<Integer> filtered;

		public EfficientAdapter(ModuleList ml) {
			this.mInflater = LayoutInflater.from(mContext);
			this.ml = ml;
			this.filtered = new ArrayList<Integer>();
		}

		public void setFilter(String filter) {
			// An empty filter restores every entry, turns fast scroll back on, and calls process
			// to sort and rebuild sections. A non-empty filter turns fast scroll off and keeps
			// matches in index order without calling process. In the old search mode "rate"
			// matches "Heart rate" as a case-insensitive substring; in the new mode only prefixes
			// match, so "hea" matches it but "rate" does not.
			filtered = new ArrayList<Integer>(getListSize());
			if (filter.equals("")) {
				listView.setFastScrollEnabled(true);
				listView.setAdapter(this);
				for (int i = 0; i < getListSize(); i++) {
					filtered.add(i);
				}
				process();
			} else {
				listView.setFastScrollEnabled(false);
				for (int i = 0; i < getListSize(); i++) {
					String tmpStr = getEntryTitle(i);
					if (pelsaTra_2.getInstance().isVReaderSearchOld()) {
						if (filter.length() <= tmpStr.length() && tmpStr.toLowerCase().contains(filter.toLowerCase()))
							filtered.add(i);
					} else {
						if (filter.length() <= tmpStr.length() && filter.equalsIgnoreCase(tmpStr.substring(0, filter.length())))
							filtered.add(i);
					}
				}
			}
			notifyDataSetChanged();
		}

		public int getCount() {
			return filtered.size();
		}

		/**
		 * Returns the row position itself, not the entry; the entry position comes from getItemId.
		 */
		public Object getItem(int position) {
			return Integer.valueOf(position);
		}

		public long getItemId(int position) {
			// filtered is set in the constructor, so this returns the index entry position for the
			// row.
			return filtered != null ? filtered.get(position) : position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.vreader_moduleactivity_listview, null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.TextView01);
				holder.textView.setTextColor(Color.BLACK);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (filtered != null)
				holder.textView.setText(getEntryTitle(filtered.get(position)));
			else
				holder.textView.setText(getEntryTitle(position));
			return convertView;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns where the title's uppercased first letter sits in sections, or 0 for an
			// empty title. With sections ["A","B","H"], "heart" gives 2, and a letter not in
			// sections gives -1.
			String title = getEntryTitle(filtered.get(position));
			if (title.length() == 0)
				return 0;
			return Arrays.asList(sections).indexOf(title.substring(0, 1).toUpperCase());

		}

		@Override
		public void process() {
			// Entries are sorted case-insensitively by title only when the module list has no
			// sort-order field; otherwise they stay in index order.
			if (!ml.supportsSortOrderField) {
				Collections.sort(filtered, new Comparator<Integer>() {
					public int compare(Integer object1, Integer object2) {
						Integer io1 = object1 == null ? Integer.valueOf(0) : object1;
						Integer io2 = object2 == null ? Integer.valueOf(0) : object2;
						return getEntryTitle(io1).compareToIgnoreCase(getEntryTitle(io2));
					}
				});
			}
			// positions maps each first letter to the first row that starts with it, and helper
			// keeps letters in the order they first appear, so sections follows row order. For
			// "Apple", "Avocado", "Banana" this gives A→0, B→2 and sections ["A","B"]. Empty
			// titles add no section.
			positions = new HashMap<String, Integer>(30);
			ArrayList<String> helper = new ArrayList<String>(30);
			int pos;
			for (pos = 0; pos < filtered.size(); pos++) {
				String entryTitle = getEntryTitle(filtered.get(pos));
				if (entryTitle.length() > 0) {
					String letter = entryTitle.substring(0, 1).toUpperCase();
					if (positions.get(letter) == null) {
						positions.put(letter, pos);
						helper.add(letter);
					}
				}
			}
			sections = new String[helper.size()];
			for (pos = 0; pos < helper.size(); pos++) {
				sections[pos] = helper.get(pos);
			}
		}

		public class ViewHolder {
			public TextView textView;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After a change to landscape, the list requests focus again.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			listView.requestFocus();
	}
}

/*
 * Shows the modules of the current book as a list indexed by first letter, and launches the module
 * whose row is tapped. onCreateView inflates the layout only once and reuses it. initUI then sets
 * up the bottom and top bars, builds one Module per list index in m_moduleCache, and hands the
 * list to ModuleListAdapter. The adapter's constructor may re-sort m_moduleCache in place. Its
 * rows and the click handler both read that same array, so a tapped position always maps to the
 * module drawn in that row. When the navigation stack has no current entry, the fragment backs out
 * instead.
 */
package pelsaTra.vReader.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import pelsaTra.iface.vReader.Book;
import pelsaTra.iface.vReader.Module;
import pelsaTra.iface.vReader.ModuleList;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.vReader.Activities.vReaderLauncherActivity;
import pelsaTra.vReader.controls.viewControllers.BaseTopBar;
import pelsaTra.vReader.controls.viewControllers.ToolBar;
import pelsaTra.vReader.pelsaTra_2;

import zalnorix.asge.activity.R;
import zalnorix.bll.SectionBaseAdapter;

public class ModuleListFragment extends BaseFragment {

	/**
	 * Hosting activity, captured on first inflation; the casts below require it to be a
	 * vReaderLauncherActivity.
	 */
	private FragmentActivity mContext;
	private ModuleList m_moduleList;

	/**
	 * One Module per list index, in display order once the adapter has sorted it; its length
	 * equals m_logicalRows.
	 */
	private Module[] m_moduleCache;

	private ImageView aboutButton;
	/**
	 * Row count returned by getCount and used to pick the row style; it is 0 when the module list
	 * is not valid, which gives an empty list.
	 */
	private int m_logicalRows;
	/**
	 * Kept across onCreateView calls so the same view tree is returned each time; it is detached
	 * from its old parent first, because a view can have only one parent.
	 */
	private View mInflateView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mInflateView == null) {
			 mInflateView = LayoutInflater.from(getActivity()).inflate(R.layout.vreader_modulelistactivity, null, false);
			 mContext = getActivity();
		} else if (mInflateView.getParent() != null) {
			((ViewGroup) mInflateView.getParent()).removeView(mInflateView);
		}
		initUI();
		return mInflateView;
	}

	private void initUI() {
		if (NavigationStack.GetInstance().Current() != null) {
			// Must run before aboutButton is used below, because this call is what assigns it.
			initTopBotomButtons();
			m_moduleList = new ModuleList();
			
			m_logicalRows = m_moduleList.valid() ? m_moduleList.size() : 0;

			m_moduleCache = new Module[m_logicalRows];

			for (int i = 0; i < m_logicalRows; i++) {
				m_moduleCache[i] = new Module(m_moduleList.moduleIdForIndex(i));
			}
			Book book = new Book();
			// The info button is hidden, keeping its space, when it is disabled app-wide or when
			// the book has no about text.
			if (pelsaTra_2.getInstance().disableBookInfoButton || book.aboutText().equals("")) {
				aboutButton.setVisibility(View.INVISIBLE);
			}
			
			((vReaderLauncherActivity)mContext).setLeftFrameTitle(book.title());
			setFragmentTitle(book.title());
			ListView listView = (ListView) mInflateView.findViewById(R.id.ListView01_moduleList);
			// Building the adapter sorts m_moduleCache, so the order is final before any click can
			// read it.
			listView.setAdapter(new ModuleListAdapter(m_moduleList));
			listView.setFastScrollEnabled(true);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> list, View view, int position, long id) {
					// position indexes the sorted cache, the same array the adapter reads when
					// drawing the rows.
					pelsaTra_2.getInstance().launchModuleWithid(m_moduleCache[position].moduleId());
				}
			});
		} else {
			// With no current navigation entry there is no book to list, so the fragment leaves.
			mContext.onBackPressed();
		}
	}

	@Override
	public void initTopBotomButtons() {
		// Hides the document buttons, shows the library button only when the app is not
		// vReader-only, hides both index buttons, then puts the module buttons and the info button
		// on the top bar.
		ToolBar bottombar = ((vReaderLauncherActivity)mContext).getLayoutController().getToolBar();
		bottombar.hideDocumentsButtons();
		if (bottombar.libButton != null) {
			if (vReaderLauncherActivity.isOnlyVreaderApplication) {
				bottombar.libButton.setVisibility(View.GONE);
			} else {
				bottombar.libButton.setVisibility(View.VISIBLE);
			}
		}

		if (bottombar.indexesButton != null) {
			bottombar.indexesButton.setVisibility(View.GONE);
		}
		if (bottombar.indexButton != null) {
			bottombar.indexButton.setVisibility(View.GONE);
		}

		BaseTopBar.initModulButtons(mContext);
		
		aboutButton = BaseTopBar.getTitleButton(R.drawable.info_button, mContext);
		((vReaderLauncherActivity)mContext).setLeftFrameTitle(getFragmentTitle());
	}

	/**
	 * Section adapter over m_moduleCache; process() builds the letter sections that the list's
	 * fast scrolling works from.
	 */
	private class ModuleListAdapter extends SectionBaseAdapter {
		private LayoutInflater mInflater;
		private ModuleList m_moduleList;
		private String baseComponentUrl;

		public ModuleListAdapter(ModuleList moduleList) {
			mInflater = LayoutInflater.from(mContext);
			m_moduleList = moduleList;
			process();
			baseComponentUrl = pelsaTra_2.getInstance().component.componentPath;
		}

		public int getCount() {
			return m_logicalRows;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.vreader_modulelistactivity_listview, null);

				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.TextView01_moduleListList);

				holder.textView.setTextColor(Color.BLACK);
				holder.imageView = (ImageView) convertView.findViewById(R.id.ImageView01_moduleListList);

				// With fewer than five modules, rows are taller and centered with a gradient. This
				// style is set only when a row view is first inflated, and recycled views keep it.
				if (m_logicalRows < 5) {
					convertView.setBackgroundResource(R.drawable.list_gradient);
					convertView.setPadding(15, 35, 0, 35);
					holder.textView.setGravity(Gravity.CENTER);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textView.setText(m_moduleCache[position].name());
			
			
			// The module's image path is relative to the component root, so the two are joined.
			String imagePath = baseComponentUrl + m_moduleCache[position].getImagePath();
			// read through the component, which finds the files of a book in assets too
			InputStream imageStream = pelsaTra_2.getInstance().component.getInputStreamForComponentFile(imagePath);
			Bitmap bitmapImage = BitmapFactory.decodeStream(imageStream);
			if (imageStream != null) {
				try {
					imageStream.close();
				} catch (IOException e) {
				}
			}
			// Clearing the image matters for recycled rows, which would otherwise still show the
			// previous module's picture.
			if (bitmapImage != null) {
				holder.imageView.setImageBitmap(bitmapImage); 
			} else {
				holder.imageView.setImageDrawable(null);
			}
			

			return convertView;
		}

		public class ViewHolder {
			public TextView textView;
			public ImageView imageView;
		}

		public int getSectionForPosition(int position) {
			// Looks up the row name's uppercased first letter among the sections; process() built
			// the sections from these same names.
			return Arrays.asList(sections).indexOf(m_moduleCache[position].name().substring(0, 1).toUpperCase());
		}

		/**
		 * Sorts by name, ignoring case, unless the list supplies its own order. It then records,
		 * for each first letter, the index of the first row with it. Example: names Amos, acts,
		 * Bible sort to acts, Amos, Bible, giving positions A to 0 and B to 2, and sections A, B.
		 */
		public void process() {
			if (!m_moduleList.supportsSortOrderField) {
				Arrays.sort(m_moduleCache, new Comparator<Module>() {
					public int compare(Module object1, Module object2) {
						return ((Module) object1).name().compareToIgnoreCase(((Module) object2).name());
					}
				});
			}
			positions = new HashMap<>(30);
			ArrayList<String> helper = new ArrayList<String>(30);
			int pos;
			for (pos = 0; pos < m_moduleCache.length; pos++) {
				String letter = m_moduleCache[pos].name().substring(0, 1).toUpperCase();
				// Only the first row for each letter is recorded, so sections come out in list
				// order with no repeats.
				if (positions.get(letter) == null) {
					positions.put(letter, pos);
					helper.add(letter);
				}
			}
			sections = new String[helper.size()];
			for (pos = 0; pos < helper.size(); pos++) {
				sections[pos] = helper.get(pos);
			}
		}
	}
}

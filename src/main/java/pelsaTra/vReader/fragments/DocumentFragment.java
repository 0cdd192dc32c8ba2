/*
 * Shows a rich-text document in a WebView, taking it from the navigation stack's current document
 * entry or else from the last non-left-frame entry. setDocumentContent builds
 * canonicalSectionList_, which maps the section positions shown to the user to the document's own
 * section indexes, and changeSection renders one position as HTML with local image paths. For
 * algorithm-end documents it totals the scores of the preceding algorithm steps and keeps only the
 * sections whose min/max range contains that total. Regular documents write the chosen section
 * back into the current stack entry. The WebView follows the fragment's resume, pause and view
 * destruction.
 */
package pelsaTra.vReader.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import pelsaTra.iface.vReader.Document;
import pelsaTra.iface.vReader.DocumentId;
import pelsaTra.iface.vReader.DocumentId.DocumentType;
import pelsaTra.iface.vReader.DocumentNavigationEntry;
import pelsaTra.iface.vReader.DocumentNavigationEntry.RichtextDocumentNavigationEntry;
import pelsaTra.iface.vReader.NavigationEntry;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.iface.vReader.NoteDatabase;
import pelsaTra.iface.vReader.PersistentState;
import pelsaTra.iface.vReader.RichtextDocument;
import pelsaTra.iface.vReader.RichtextDocument.SectionMinMaxData;
import pelsaTra.vReader.Activities.vReaderLauncherActivity;
import pelsaTra.vReader.controls.viewControllers.DocumentWEbViewClient;
import pelsaTra.vReader.controls.viewControllers.ToolBar;
import pelsaTra.vReader.pelsaTra_2;

import zalnorix.asge.activity.R;

public class DocumentFragment extends BaseFragment {

	// GuiHandling
	public FragmentActivity mContext;

	// LastVisitedDocument
	protected Document document_;
	/**
	 * Holds a position in canonicalSectionList_, not a raw section index; it stays -1 until
	 * setDocumentContent picks one.
	 */
	protected int section_ = -1;

	// TopPanel
	private Button sections;

	// BottomPanel
	protected ToolBar bottombar;

	/**
	 * Summed score of the algorithm path; it is computed only for dtAlgorithmEnd documents and
	 * replaces their <score /> tags.
	 */
	protected int score_;
	/**
	 * Maps each dialog item index to the document's real section index.
	 */
	protected Vector<Integer> canonicalSectionList_;
	protected WebView webview_;

	protected View mInflateView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Detach a previously inflated view from its old parent
		if (mInflateView != null) {
			ViewGroup parent = (ViewGroup) mInflateView.getParent();
			if (parent != null) {
				parent.removeView(mInflateView);
			}
		}
		// Inflated without a parent; the returned view is attached to the container by the
		// fragment manager.
		mInflateView = LayoutInflater.from(getActivity()).inflate(
				R.layout.vreader_documentactivity, null, false);
		// mContext must be set before initUI, which casts it to vReaderLauncherActivity.
		mContext = getActivity();
		initUI();
		return mInflateView;
	}

	public void initUI() {
		webview_ = (WebView) mInflateView
				.findViewById(R.id.Webview01_Document);

		webview_.setWebViewClient(new DocumentWEbViewClient(mContext,
				getFragmentTitle()));

		bottombar = ((vReaderLauncherActivity) mContext)
				.getLayoutController().getToolBar();
		bottombar.mAllView.setFocusableInTouchMode(true);

		// Runs before setDocumentContent, so the note icon and note listener use document_ as it
		// was before this load, which is null on first creation.
		initTopBotomButtons();
		setDocumentContent();
	}

	@Override
	public void initTopBotomButtons() {
		((vReaderLauncherActivity) mContext)
				.setRightFrameTitle(getFragmentTitle());

		if (bottombar.indexButton != null) {
			if (pelsaTra_2.getInstance().isHideIndexButton()) {
				bottombar.indexButton.setVisibility(View.GONE);
			} else {
				bottombar.indexButton.setVisibility(View.VISIBLE);
			}
		}

		if (pelsaTra_2.getInstance().isHideNotesButton()) {
			bottombar.noteButton.setVisibility(View.GONE);
		} else {
			bottombar.noteButton.setVisibility(View.VISIBLE);
		}

		if (document_ != null) {
			// An empty note string means no note; any other text switches to the filled icon.
			if (!NoteDatabase.getNote(document_.documentId()).equals("")) {
				bottombar.noteButton.setImageResource(R.drawable.notes_full);
			} else {
				bottombar.noteButton.setImageResource(R.drawable.notes);
			}
		}

		bottombar.setNoteClicklistener(document_);
	}

	protected void setDocumentContent() {
		canonicalSectionList_ = new Vector<Integer>();
		NavigationStack navstack = NavigationStack.GetInstance();
		DocumentId document_id = null;

		DocumentNavigationEntry entry = null;
		// Falls back to the last entry outside the left frame when the current entry is not a
		// document.
		if (navstack.Current() instanceof DocumentNavigationEntry) {
			entry = (DocumentNavigationEntry) navstack.Current();
		} else {
			entry = navstack.getLastNonLeftFameEntry();
		}

		if (entry != null) {
			document_id = entry.document_id_;
			document_ = new RichtextDocument(document_id);
			RichtextDocument rd = (RichtextDocument) document_;
			LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
			linkedHashMap.put("bookCreatorId", String
					.valueOf(pelsaTra_2.getInstance()
							.getBookCreatorID()));
			linkedHashMap.put("documentId",
					String.valueOf(document_id.packedId));
			// An invalid document clears one persistent state entry and logs a failure telemetry
			// entry, but loading continues below.
			if (!document_.isValid()) {
				PersistentState.Clear(7146274);
				pelsaTra_2.getInstance().addComponentTelemetryEntry(
						"failed to open an index document", linkedHashMap);
			} else {
				pelsaTra_2.getInstance().addComponentTelemetryEntry(
						"successfully opened an index document", linkedHashMap);
			}

			int numSections = rd.numSections();

			document_.calcRefCount();

			if (document_id.GetType() == DocumentType.dtAlgorithmEnd) {
				int realCurrent = navstack.GetCurrent();

				// Sum up the scores of the algorithm steps back to the algorithm start
				int current = realCurrent;
				score_ = 0;
				// Walks backwards from the current entry by moving the stack's cursor. Step and
				// end entries add their score, non-document entries are skipped, and the first
				// dtAlgorithmStart stops the walk. Example: start, step(2), step(3), end(1) gives
				// score_ 6.
				while (current >= 0) {
					navstack.SetCurrent(current);
					NavigationEntry ne = navstack.Current();
					if (ne.getType() == NavigationEntry.EntryType.etDocument) {
						DocumentNavigationEntry dne = (DocumentNavigationEntry) ne;
						DocumentType doctype = dne.document_id_.GetType();
						if (doctype == DocumentType.dtAlgorithmStep
								|| doctype == DocumentType.dtAlgorithmEnd) {
							score_ += ((DocumentNavigationEntry.AlgorithmDocumentNavigationEntry) dne).score_;
						} else if (doctype == DocumentType.dtAlgorithmStart) {
							break;
						}
					}
					current--;
				}
				// Restores the cursor, which the walk moved.
				navstack.SetCurrent(realCurrent);

				for (int i = 0; i < numSections; ++i) {
					SectionMinMaxData smmd = rd.minMaxForSection(i);
					boolean good_section = true;

					// A section passes when score_ lies within its bounds, each bound counting
					// only if valid; with min 5 and max 10, a score of 6 passes and 11 fails.
					if (smmd.min_valid && score_ < smmd.min)
						good_section = false;
					if (smmd.max_valid && score_ > smmd.max)
						good_section = false;

					if (good_section) {
						// Sections without any bound are listed but not selected; the last passing
						// section that has a bound becomes section_.
						if (smmd.min_valid || smmd.max_valid) {
							section_ = canonicalSectionList_.size();
						}
						canonicalSectionList_.add(i);
					}
				}

			} else if (document_id.GetType() == DocumentType.dtAlgorithmStep) {
				// no sections for algorithm steps
				section_ = 0;
				canonicalSectionList_.add(0);
			} else {
				// Regular document
				for (int i = 0; i < numSections; ++i) {
					canonicalSectionList_.add(i);
				}

				// Reads the section saved in the current stack entry; an index past the last
				// section is reset to 0 and written back.
				RichtextDocumentNavigationEntry entry2 = (RichtextDocumentNavigationEntry) navstack
						.Current();

				if (entry2.section_ > numSections - 1) {
					entry2.section_ = 0;
					navstack.Replace(entry2);
				}

				section_ = entry2.section_;

			}

			// From here numSections counts the listed sections, which can be fewer than the
			// document's own for algorithm-end documents.
			numSections = canonicalSectionList_.size();

			sections = (Button) mInflateView
					.findViewById(R.id.Button01_Document);
			RelativeLayout sectionsLayout = (RelativeLayout) mInflateView
					.findViewById(R.id.CustomRelativeView01_Document);
			((vReaderLauncherActivity) mContext).setRightFrameTitle(document_
					.title());
			setFragmentTitle(document_.title());

			// section_ is a list position, which is what changeSection expects.
			changeSection(section_);

			// A single section whose title is empty or equal to the document title hides the
			// section bar, and no chooser dialog is built.
			if (numSections == 1) {
				if (rd.titleForSection(canonicalSectionList_.get(0)).length() == 0
						|| rd.titleForSection(
								canonicalSectionList_.get(0)).equals(
								document_.title())) {
					sectionsLayout.setVisibility(View.GONE);
					return;
				}
			}

			sectionsLayout.setVisibility(View.VISIBLE);

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setCancelable(true);

			int size = canonicalSectionList_.size();
			String[] texts_ = new String[size];

			for (int i = 0; i < texts_.length; ++i) {
				texts_[i] = rd.titleForSection(canonicalSectionList_.get(i));
			}

			builder.setItems(texts_, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// The dialog item index is a position in canonicalSectionList_, matching the
					// order of texts_.
					changeSection(item);
				}
			});
			final AlertDialog SectionDialog = builder.create();

			sections.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SectionDialog.show();
				}
			});
		}
	}

	/**
	 * Takes a position in canonicalSectionList_, saves it, updates the button title and loads the
	 * matching section's HTML into the WebView.
	 */
	public void changeSection(int section) {
		RichtextDocument rd = (RichtextDocument) document_;
		section_ = section;

		// regular documents keep the selected section in the navigation stack
		DocumentType docType = document_.documentId().GetType();
		// Only regular documents persist the choice; for algorithm pages the current stack entry
		// is left unchanged.
		if (docType == DocumentType.dtDocument) {
			NavigationStack navstack = NavigationStack.GetInstance();
			RichtextDocumentNavigationEntry entry = (RichtextDocumentNavigationEntry) navstack
					.Current();
			entry.section_ = section;
			navstack.Replace(entry);
		}
		sections.setText(rd.titleForSection(canonicalSectionList_
				.get(section_)));
		String data = rd.section(canonicalSectionList_.get(section_));
		// The WebView's standard font family is inlined into the CSS, with 14px body and table
		// text and 12px tfoot text.
		String f = webview_.getSettings().getStandardFontFamily();
		String dats = "<html><head>" + "\n" + "<style type=\"text/css\">"
				+ "body{background-color:white;font-family:" + f
				+ ";font-size:14px;-webkit-text-size-adjust: none;}"
				+ " table {font-family:" + f
				+ ";font-size:14px;-webkit-text-size-adjust: none;}"
				+ " tfoot {font-family:" + f
				+ ";font-size:12px;-webkit-text-size-adjust: none;}" + " </style>" + "\n"
				+ "<meta name=\"viewport\" content=\"width=device-width\"/>"
				+ "</head><body>" + data;

		if (docType == DocumentType.dtAlgorithmEnd) {
			// Algorithm-end pages show the summed path score in place of each <score /> tag.
			dats = dats.replace("<score />", Integer.toString(score_));
		}

		// Removes only the exact sequence of <br>, two newlines and <br>; other spacing is
		// untouched.
		dats = dats.replace("<br>\n\n<br>", "");
		dats += "</body></html>";

		// Replace numeric image ids with local file paths
		String imgStrings[] = dats.split("<img src=\"");
		// Index 0 is the text before the first image, so parsing starts at 1; each src must be a
		// decimal integer or parseInt throws.
		for (int index = 1; index < imgStrings.length; index++) {
			String imgStr = imgStrings[index];
			String[] imgStr1 = imgStr.split("\"");
			String imgID = imgStr1[0];
			int itemId = Integer.parseInt(imgID);
			// The top byte holds the document type; ids of any other type keep their src.
			if ((itemId >> 24) != DocumentType.dtImage.i) {
				continue;
			}
			// Finding the intended image path
			int dir = (itemId & 0x000FFFC0) >> 6;
			// Bits 6 to 19 give the directory and bits 0 to 5 the file, printed as 5 and 2 hex
			// digits: low bits 0x00485 give dir 0x12 and file 0x05, so /images/00012/05.
			int file = (itemId & 0x0000003F);
			String complete_path = pelsaTra_2.getInstance().component.componentPath
					+ String.format("/images/%05x/%02x", dir, file);
			String completePath = pelsaTra_2.getInstance().component.getInitialPartOfFilesLocationPath() + complete_path;
			// Every use of the same id is rewritten at once; a later repeat of that id finds
			// nothing left to replace.
			dats = dats.replace("<img src=\"" + itemId + "\"", "<img src=\""
					+ completePath + "\"");
		}
		// Loads the page with a null base URL, so images rely on the absolute paths built above.
		webview_.loadDataWithBaseURL(null, dats, "text/html", "utf-8", null);
	}

	public Vector<Integer> getCanonicalSectionList() {
		return canonicalSectionList_;

	}

	public Document getDocument() {
		return this.document_;
	}

	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list = packageManager
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// True when at least one activity matches the action under MATCH_DEFAULT_ONLY.
		return list.size() > 0;
	}

	/**
	 * Not an override, since Fragment declares no onTouchEvent; it runs only if something calls it
	 * directly.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// webview_ is null until onCreateView has run initUI.
		if (webview_ != null) {
			// resumeTimers acts on the timers of every WebView in the process, not just this one.
			webview_.resumeTimers();
			webview_.onResume();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if (webview_ != null) {
			webview_.onPause();
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (webview_ != null) {
			// Loading is stopped and child views are removed before destroy; after destroy this
			// WebView must not be used again.
			webview_.stopLoading();
			webview_.removeAllViews();
			webview_.destroy();
		}
	}
}

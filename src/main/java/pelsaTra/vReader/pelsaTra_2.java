/*
 * Keeps one reader controller per book component, registered in a static map under the component
 * name so other code can fetch it with getInstance. The constructor copies the component's
 * property flags into fields. componentDidLoad, componentDidLoadWithSearchResult or bringToFront
 * must run before any navigation, since they set context_ and the shared navigation stack; the
 * first two also open the book's SQLite database. Navigation methods push entries onto that stack
 * and show screens through startScreen, which swaps fragments in the launcher activity's frames or
 * starts that activity with a numeric "type_right" code. getSearchResultFromBook builds search
 * hits from the concordance's document id lists.
 */
package pelsaTra.vReader;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.zalnolin.fmslib.telemetry.factory.DataStorageFactory;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import pelsaTra.iface.vReader.Book;
import pelsaTra.iface.vReader.BookNavigationEntry;
import pelsaTra.iface.vReader.Concordance;
import pelsaTra.iface.vReader.DocumentId;
import pelsaTra.iface.vReader.DocumentId.DocumentType;
import pelsaTra.iface.vReader.DocumentNavigationEntry;
import pelsaTra.iface.vReader.DocumentNavigationEntry.AlgorithmDocumentNavigationEntry;
import pelsaTra.iface.vReader.DocumentNavigationEntry.IndexDocumentNavigationEntry;
import pelsaTra.iface.vReader.DocumentNavigationEntry.RichtextDocumentNavigationEntry;
import pelsaTra.iface.vReader.ImageDocument;
import pelsaTra.iface.vReader.Index;
import pelsaTra.iface.vReader.IndexEntry;
import pelsaTra.iface.vReader.Module;
import pelsaTra.iface.vReader.ModuleList;
import pelsaTra.iface.vReader.ModuleNavigationEntry;
import pelsaTra.iface.vReader.NavigationEntry;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.iface.vReader.RichtextDocument;
import pelsaTra.vReader.Activities.vReaderLauncherActivity;
import pelsaTra.vReader.controls.FavoritesManager;
import pelsaTra.vReader.fragments.BaseFragment;
import pelsaTra.vReader.fragments.CalculatorFragment;
import pelsaTra.vReader.fragments.DocumentMegaHTMLFragment;
import pelsaTra.vReader.fragments.FavoritesFragment;
import pelsaTra.vReader.fragments.ImageFragment;
import pelsaTra.vReader.fragments.IndexFragment;
import pelsaTra.vReader.fragments.InfoFragment;
import pelsaTra.vReader.fragments.ModuleFragment;
import pelsaTra.vReader.fragments.ModuleListFragment;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.config.ConfigFactory;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.lancher.DirectComponent;
import zalnorix.bll.search.SearchParams;
import zalnorix.bll.search.SearchResultItem;
import zalnorix.bll.target.TargetFactory;

public class pelsaTra_2
{
	/**
	 * Set by setBookName from the Book title each time a load method runs.
	 */
	public String bookName_;
	private boolean bookIsRestricted_;
	/**
	 * Parsed once in the constructor from the hexadecimal "vReader-Creator" property.
	 */
	private Long bookCreatorID;
	/**
	 * The shared stack from NavigationStack.GetInstance(). It stays null until a load method
	 * assigns it, so every navigation method depends on that call having run first.
	 */
	private NavigationStack navigationStack_;
	public Component component;
	/**
	 * Maps component name to instance. The constructor adds itself here, and a second instance
	 * with the same name replaces the first.
	 */
	private static HashMap<String, pelsaTra_2> instanceList = new HashMap<String, pelsaTra_2>();
	public DirectComponent targetComponent;
	private String cfBundleVersion;
	/**
	 * Static, so it is shared by every instance. setBookName builds it only while it is null or
	 * empty, so later books reuse the first book's stylesheet and gradient colours.
	 */
	public static String css;
	private boolean isVReaderSearchOld = false;
	private boolean hideIndexButton;
	private boolean hideNotesButton;
	private String iPadHomepage;
	private boolean useOldIpadUI;
	private String searchBarPlaceholder;
	private boolean calculatorsAssumeZeroMargin;
	public  boolean disableBookInfoButton;
	private boolean isDisableFavorites;
	private boolean isSimplifiedCalcClearButton = false;
	/**
	 * Read by displayScreenWithType and sent to the info screen as the "Options" value. goInfo
	 * overwrites it before each display.
	 */
	private String tempOptionInfo = "About";
	/**
	 * Set to true in launchModuleWithid when a module has a single index with a single entry.
	 * displayDocumentWithId then passes it to startScreen as isModule.
	 */
	private boolean isSinglePageDocument = false;
	private boolean isDontSaveStack = false;
	private boolean isShowTabBarOnPhone = false;
	private boolean isShowHamburgerAlertIfNeeded = false;
	private int bookVersion;
	/**
	 * Assigned by componentDidLoad, componentDidLoadWithSearchResult, bringToFront and
	 * setContext_. Screens use it as the fallback context when vreader.currentActivity is null,
	 * and its type decides between frame transactions and starting an activity.
	 */
	private Context context_;
	
	/**
	 * A lazily created stack, separate from navigationStack_. Only getNavigationStack, clearCache
	 * and cleanNavigationStack touch it.
	 */
	private NavigationStack navigationStack;
	/**
	 * Set to true only by the three-argument constructor. It changes how the info screen is shown.
	 */
	private boolean isPemSoft = false;
	/**
	 * Its activity receives the decor view of the launcher activity when screens are embedded in a
	 * tab.
	 */
	private ViewGroup tabContentView;
	private SQLiteDatabase database_;
	
	/**
	 * displayScreenWithType acts on screenModuleList, screenModule, screenFavorites and
	 * screenInfo. screenBookManager falls through to the default branch, which does nothing.
	 */
	public enum  ScreenTypes {
		screenModuleList,
		screenModule,
		screenBookManager,
		screenFavorites,
		screenInfo
	}
	
	public enum  InfoTypes
	{
		infoDisclaimer,
		infoLicense,
		infoAbout,
		multipleIndexAlert,
        invalidReaderVersion,
        failedToOpenBook
	}
	
	/**
	 * Looks up the instance for the component name that the component factory reports as started.
	 * Returns null if none is registered under that name.
	 */
	public static pelsaTra_2 getInstance()
	{
		Log.v("getInstance", "name =" + TargetFactory.getInstance().getComponentFactory().getStartedComponentName());
		return instanceList.get(TargetFactory.getInstance().getComponentFactory().getStartedComponentName());
	}
	
	/**
	 * Looks up by an explicit component name; returns null when none is registered.
	 */
	public static pelsaTra_2 getInstance(String name)
	{
		
		return instanceList.get(name);
	}
	
	/**
	 * Removes the map entry first, because that step reads the started name that
	 * removeStartedComponentName then clears.
	 */
	public static void destroyInstance()
	{
		pelsaTra_2.instanceList.remove(TargetFactory.getInstance().getComponentFactory().getStartedComponentName());
		TargetFactory.getInstance().getComponentFactory().removeStartedComponentName();
		
	}
	
	/**
	 * Unregisters by name and clears that name from the component factory's started names.
	 */
	public static void destroyInstance(String name)
	{
		pelsaTra_2.instanceList.remove(name);
		TargetFactory.getInstance().getComponentFactory().removeStartedComponentName(name);
		
	}
	
	/**
	 * Does nothing if no instance is registered under the name. Otherwise it empties and persists
	 * that instance's own lazily created stack before unregistering it.
	 */
	public static void destroyInstanceClearCache(String name)
	{
		pelsaTra_2 instanceVreader = pelsaTra_2.instanceList.get(name);
		
		if (instanceVreader != null)
		{
			instanceVreader.getNavigationStack().Clear();
			instanceVreader.getNavigationStack().saveCurrentState();
			pelsaTra_2.instanceList.remove(name);
			TargetFactory.getInstance().getComponentFactory().removeStartedComponentName(name);
		}
		
	}
	/**
	 * Registers the instance before reading any property, so getInstance can find it as soon as
	 * construction begins.
	 */
	public pelsaTra_2(DirectComponent targetComponent, Component component)
	{
		instanceList.put(component.componentName, this);
		
		Log.v("instanse put ", component.componentName);
		
		this.targetComponent = targetComponent;
		this.component = component;
		// The hex string becomes a BigInteger and is then cut to its low 64 bits; for example "1F"
		// gives 31. Text that is not hex throws NumberFormatException out of the constructor.
		this.bookCreatorID = new BigInteger(component.getProperyValueString("vReader-Creator"), 16).longValue();
		this.cfBundleVersion = component.getProperyValueString("CFBundleVersion");
		
		
		
		isVReaderSearchOld = component.getProperyValueBoolean("vReader-UseOldSearchMethod");
		this.hideIndexButton = component.getProperyValueBoolean("vReader-HideIndexButton");
		this.hideNotesButton = component.getProperyValueBoolean("vReader-HideNotesButton");
		this.iPadHomepage = component.getProperyValueString("vReader-iPadHomePage");
		this.bookVersion = component.getProperyValueInt("PDAV-MinimumVersion");
		// Use the old iPad UI if the config says to always use the old tablet UI,
		// or if the vReader-UseOldIpadUI property asks for it.
		this.useOldIpadUI =  ConfigFactory.getInstance(context_).alwaysUseOldTabletUI() || component.getProperyValueBoolean("vReader-UseOldIpadUI");
		this.searchBarPlaceholder = component.getProperyValueString("vReader-SearchBarPlaceholder");
		this.calculatorsAssumeZeroMargin = component.getProperyValueBoolean("vReader-CalculatorsAssumeZeroMargin");
		
		NavigationStack.Cleanup();
		FavoritesManager.createInstance(getContext(), component.componentName);
		disableBookInfoButton = component.getProperyValueBoolean("vReader-DisableBookInfoButton");
		isDisableFavorites = component.getProperyValueBoolean("vReader-DisableFavorites");
		this.isSimplifiedCalcClearButton = component.getProperyValueBoolean("vReader-SimplifiedCalcClearButton");
		isDontSaveStack = component.getProperyValueBoolean("vReader-DontSaveStack");
		isShowTabBarOnPhone = component.getProperyValueBoolean("vReader-ShowTabBarOnPhone");
		isShowHamburgerAlertIfNeeded = component.getProperyValueBoolean("vReader-ShowHamburgerAlertIfNeeded");
		
		
		
	}

	public Context getContext() {
		return context_;
	}



	public boolean isShowHamburgerAlertIfNeeded() {
		return isShowHamburgerAlertIfNeeded;
	}

	/**
	 * Used when screens must be hosted inside a tab. isPemSoft and tabContentView change how the
	 * info screen is shown and supply the view that startInsideTab embeds into.
	 */
	public pelsaTra_2(DirectComponent targetComponent, Component component, ViewGroup tabContentView)
	{
		this(targetComponent, component);
		this.isPemSoft = true;
		this.tabContentView = tabContentView;
	}

	/**
	 * Sets the static unique id and opens this book's database before any lookup. Quick searches
	 * go straight to Concordance.quickSearchForWord. Other searches collect document ids per word
	 * and turn each id into at most one result. The result is null, not an empty list, for an
	 * exact search with no words, for a missing word in an all-words search, or when the thread is
	 * interrupted.
	 */
	public List<SearchResultItem> getSearchResultFromBook(SearchParams searchTerm)
	{
		vreader.componentUnicID = this.component.UniqueID;
		SQLiteImpl.createSQLiteDatabase(component.componentPath);
		
		List<SearchResultItem> vReaderSearchResults = new ArrayList<SearchResultItem>();
		
		if (!searchTerm.getSearchType().equals(SearchParams.SearchType.SearchTypeQuick))
		{
			Vector<Integer> docidsForSearch_ = new Vector<Integer>();
			Integer currentSearchDocid_ = 0;
			Vector<Vector<Integer>> docidsPerWord;
			docidsPerWord = new Vector<Vector<Integer>>();
			Vector<String> terms = searchTerm.terms;
			if (searchTerm.getSearchType() == SearchParams.SearchType.SearchTypeExact)
			{
				// Exact searches use only the first term and split it on single spaces. Runs of
				// spaces leave empty strings, which the length filter below drops.
				String searchString = (String) terms.get(0);
				searchString = searchString.trim();

				terms = new Vector<String>();
				terms.addAll(Arrays.asList(searchString.split(" ")));
			}

			Vector<String> searchTerms = new Vector<String>();
			String str;
			int i;
			for (i = 0; i < terms.size(); i++)
			{
				str = (String) terms.get(i);
				if (str.length() > 0)
				{
					searchTerms.add(str.toLowerCase());
				}
			}

			// Filled only for exact searches: the lowercased words joined by single spaces. For
			// example "Heart  Failure" becomes "heart failure" after the trailing space is cut
			// off.
			String exactSearchPhrase_ = new String();

			if (searchTerm.getSearchType() == SearchParams.SearchType.SearchTypeExact)
			{
				if (searchTerms.isEmpty())
					return null;
				for (String tmpTerm : searchTerms)
					exactSearchPhrase_ = new StringBuilder(String.valueOf(exactSearchPhrase_)).append(tmpTerm).append(" ").toString();
				exactSearchPhrase_ = exactSearchPhrase_.substring(0, exactSearchPhrase_.length() - 1);
			}

			for (i = 0; i < searchTerms.size(); i++)
			{
				// For an "any" search, words with no documents are simply left out of
				// docidsPerWord. If no word matches, the union is empty and an empty list is
				// returned.
				Vector<Integer> concret = Concordance.documentIdsForWord((String)searchTerms.get(i));
				if (concret.size() == 0)
				{
					if (searchTerm.getSearchType() != SearchParams.SearchType.SearchTypeAny)
					{
						docidsForSearch_.clear();
						return null;
					}
				}
				else
				{
					docidsPerWord.add(concret);
				}
			}
			// Union in first-seen order without duplicates. For example, lists [3,5,7] and [5,7,9]
			// give [3,5,7,9].
			if (searchTerm.getSearchType() == SearchParams.SearchType.SearchTypeAny)
			{
				for (Vector<Integer> vector : docidsPerWord)
				{
					for (Integer docid : vector)
					{
						if (!docidsForSearch_.contains(docid))
							docidsForSearch_.add(docid);
					}

				}
			}
			else
			{
				// Intersection: keeps each id of the first word's list that appears in every list,
				// in the first list's order. The same two lists give [5,7].
				for (Integer docid : docidsPerWord.get(0))
				{
					boolean doc_contains_all_words = true;
					for (Vector<Integer> vector : docidsPerWord)
					{
						boolean doc_contains_this_word = false;
						for (Integer docids : vector)
						{
							if (docid.equals(docids))
							{
								doc_contains_this_word = true;
								break;
							}
						}

						if (!doc_contains_this_word)
						{
							doc_contains_all_words = false;
							break;
						}
					}

					if (doc_contains_all_words)
						docidsForSearch_.add(docid);
				}
			}
			// The counter is a position in docidsForSearch_, not a document id. Checking for an
			// interrupt after each document lets a cancelled search return null instead of a
			// partial list.
			while (currentSearchDocid_ != docidsForSearch_.size())
			{
				Integer nextSearchDocid = Integer.valueOf(currentSearchDocid_.intValue() + 1);
				vReaderSearchResult result = pumpSearchResult(docidsForSearch_, currentSearchDocid_, searchTerm, exactSearchPhrase_);
				if (Thread.currentThread().isInterrupted()){
					return null;
				}
				if (result != null)
				{
					Log.i("Serch Rezalt for " + component.componentName, result.getDescription());
					try
					{
						// The cast requires vReaderSearchResult to be a SearchResultItem. Running
						// out of memory ends the search with the results gathered so far.
						vReaderSearchResults.add((SearchResultItem) result);
					}
					catch (OutOfMemoryError e)
					{
						e.printStackTrace();
						return vReaderSearchResults;
					}
				}
				currentSearchDocid_ = nextSearchDocid;
			}
		
		}
		else
		{
			vReaderSearchResults = Concordance.quickSearchForWord(this.component, searchTerm.getSearchString());
		}

		return vReaderSearchResults;
	}

	/**
	 * Returns at most one hit for the document at the given position. For rich text, each section
	 * is flattened to plain text. A non-exact search takes the first section as the snippet. An
	 * exact search takes the first section containing the phrase and starts the snippet at the
	 * match. ignore_this_doc becomes true when a section yields a result, which also ends the
	 * section loop. Image documents match on their title; other types give null.
	 */
	private vReaderSearchResult pumpSearchResult(Vector<Integer> docidsForSearch_, Integer currentSearchDocid_, SearchParams searchTerm, String exactSearchPhrase_)
	{
		DocumentId docid = new DocumentId(((Integer) docidsForSearch_.get(currentSearchDocid_).intValue()).intValue());
		boolean ignore_this_doc = false;
		if (docid.GetType() == DocumentId.DocumentType.dtDocument)
		{
			RichtextDocument doc = new RichtextDocument(docid);
			if (doc.isValid())
			{
				int numSections = doc.numSections();
				for (int i = 0; (i < numSections) && (!ignore_this_doc); i++)
				{
					String sectionText = doc.section(i);
					int st = 0;
					StringBuilder plainText = new StringBuilder();
					boolean space = false;
					// Strip tags and collapse whitespace; paragraph, list item and line break tags become a single space
					while (st < sectionText.length())
					{
						if (sectionText.charAt(st) == '<')
						{
							// Only opening "<p", "<li" and "<br" tags emit a space, and only if
							// one was not just written. For example "<p>Heart</p>\n<br/>rate"
							// flattens to " Heart rate".
							if (((sectionText.charAt(st + 1) == 'p') || ((sectionText.charAt(st + 1) == 'l') && (sectionText.charAt(st + 2) == 'i')) || ((sectionText.charAt(st + 1) == 'b') && (sectionText.charAt(st + 2) == 'r'))) && !space)
							{
								plainText.append(' ');
								space = true;
							}
							// Skips to the closing '>' and past it. A tag with no '>' consumes the
							// rest of the section.
							while ((st < sectionText.length()) && (sectionText.charAt(st) != '>'))
								st++;
							st++;
							continue;
						}
						if ((sectionText.charAt(st) != '\n') && (sectionText.charAt(st) != '\r') && (sectionText.charAt(st) != '\t') && (sectionText.charAt(st) != ' '))
						{
							plainText.append(sectionText.charAt(st));
							space = false;
							st++;
							continue;
						}

						st++;
						if (!space)
						{
							plainText.append(' ');
							space = true;
						}
					}

					String pt = plainText.toString();
					if (searchTerm.getSearchType() == SearchParams.SearchType.SearchTypeExact)
					{
						// The index comes from the lowercased copy but is applied to the
						// original-case text, so the snippet keeps its case.
						int ptIdx = pt.toLowerCase().indexOf(exactSearchPhrase_);
						if (ptIdx >= 0)
						{
							ignore_this_doc = true;
							pt = pt.substring(ptIdx);
						}
						else
						{
							ignore_this_doc = false;
						}
					}
					else
						ignore_this_doc = true;
					if (ignore_this_doc)
					{
						// Snippets are cut to at most 100 characters.
						if (pt.length() > 100)
						{
							pt = pt.substring(0, 100);
						}
						if (pt.length() > 300)
						{
							pt = pt.substring(0, 300);
						}
						return new vReaderSearchResult(this.component, doc.title(), pt, doc.documentRef(), "");
					}
				}

			}

		}
		else if (docid.GetType() == DocumentId.DocumentType.dtImageDocument)
		{
			// Image hits use the title as both the title and the snippet.
			ImageDocument doc = new ImageDocument(docid);
			if (doc.isValid())
			{
				boolean match = true;

				if (searchTerm.getSearchType() == SearchParams.SearchType.SearchTypeExact)
				{
					// Image titles are lowercased before matching, as the phrase already is.
					match = doc.title().toLowerCase().contains(exactSearchPhrase_);

				}
				if (match)
				{
					return new vReaderSearchResult(this.component, doc.title(), doc.title(), doc.documentRef(), "");
				}
			}
		}
		return null;
	}

	/**
	 * Must run after the book's database is opened, since it reads the Book title.
	 */
	private void setBookName()
	{
		this.bookName_ = new Book().title();
		if ((this.css == null) || (this.css.length() == 0))
			this.css = makeCSS();
	}
	/**
	 * Reads the gradient colours from getInstance(), the instance for the started component name,
	 * which may not be this one. sectionGradientEnd is the gradient's start colour and
	 * sectionGradientStart its end colour, drawn left to right. Nested ordered lists step through
	 * decimal, lower-latin and lower-roman numbering, and table body rows alternate grey and
	 * white.
	 */
	protected String makeCSS(){
		String topColour = pelsaTra_2.getInstance().component.sectionGradientEnd;
		String bottomColour = pelsaTra_2.getInstance().component.sectionGradientStart;
		String css = "<style type=\"text/css\">";
		
		//Gradient style
		css += ".bottomToLeftGradientLine{ padding-left: 10px; padding-right: 10px;height: 3px;background-image: -webkit-gradient(linear, 0 0, 100% 0, from(" + topColour + "), to(" + bottomColour + "));" + "}";
		css += "ul{padding-left:0.5em;margin-left:1em;}\n";
		css += "ol{padding-left:0.5em;margin-left:1em;}\n" +
		"ol {list-style-type:decimal;}\n" +
		"ol ol {list-style-type:lower-latin;}\n" +
		"ol ol ol {list-style-type:lower-roman;}\n";
		
		css += "body{margin:0;padding:0;background-color:white;font-family:Helvetica;font-size:14px;-webkit-hyphens:auto;-webkit-text-size-adjust: none;}\n";
		
		css += "table {font-family:Helvetica;font-size:14px;-webkit-text-size-adjust: none;border:1px solid black;border-collapse:collapse;}\n";
		css += "tfoot {font-family:Helvetica;font-size:12px;-webkit-text-size-adjust: none;}\n";
		css += "td{border:0;border-left:1px solid #ccc; padding-left: 2px;padding-right: 2px;}\n";
		css += "tr{vertical-align:top;}\n";
		css += "tbody tr:nth-child(odd){background:#eee;}\n";
		css += "tbody tr:nth-child(even){background:#fff;}\n";
		css += "thead td{border-bottom: 1px solid black;border-left: 1px solid black;}\n";
		css += "td:nth-child(1){border-left: 0;}\n";
		css += "h1 {padding-top:11px;padding-bottom:11px; padding-left:8px; padding-right:8px; font-family: Helvetica; font-size:18px; margin:0; }\n";
		css += "h2 {font-family:Helvetica;font-size:14px;display:inline;}\n";
		
		css += "</style>\n";
		return css;
	}
	
    public void setContext_(Context context_) {
		this.context_ = context_;
	}

	public boolean isVReaderSearchOld()
    {
        return isVReaderSearchOld;
    }

	/**
	 * Does the same setup as componentDidLoad, then opens the hit's document directly. The empty
	 * creator string means no book entry is pushed. goHome runs if the docref is not found or its
	 * type has no entry.
	 */
	public void componentDidLoadWithSearchResult(Context appContext, vReaderSearchResult searchResult)
    {
    	this.context_ = appContext;
    	vreader.componentUnicID = this.component.UniqueID;
    	SQLiteImpl.createSQLiteDatabase(component.componentPath);
    	setBookName();
        navigationStack_ = NavigationStack.GetInstance();
        navigateToDocument(searchResult.docRef(), "");
    }
	/**
	 * The order matters. Context and unique id come first, then the database, book name and shared
	 * stack. A stack with at most one entry goes home; a longer stack is restored from position 0.
	 */
	public void componentDidLoad(Context appContext)
    {
    
    	this.context_ = appContext;
    	vreader.componentUnicID = this.component.UniqueID;
    	SQLiteImpl.createSQLiteDatabase(component.componentPath);
    	setBookName();
        navigationStack_ = NavigationStack.GetInstance();
        
        if (navigationStack_.Empty() || navigationStack_.Size() <= 1){
        	goHome();
        }else{
        	
        	// Only on tablets using the new UI with a homepage set: the homepage document is
        	// placed just above the topmost entry that is not a document entry.
        	if(iPadHomepage.length() > 0)
            {
        		if(!ApplicationPDB.getInstance().isPohone()){
        			if(!isUseOldIpadUI()){
        				// Single quotes are doubled for the SQL literal, so O'Neil becomes
        				// 'O''Neil'.
        				Cursor result = SQLiteImpl.executeRequest("SELECT document_id FROM document WHERE docref='" + String.valueOf(iPadHomepage).replace("'", "''") + "';");
	                    DocumentId documentId = null;
	                    if (result != null)
	                    {
	                        if (result.moveToFirst())
	                        {
	                            int docid;
	                            docid = result.getInt(result.getColumnIndex("document_id"));
	                            documentId = new DocumentId(docid);
	                        }
	                        result.close();
	                    }
	                    
	                  
	                    if(documentId != null){
		                    int firstDocumentPosiion = -1;
		                    
		                    // Scans from the highest position downwards and stops at the first
		                    // entry that is not a DocumentNavigationEntry. For example, with
		                    // module list, module, doc, doc at positions 0 to 3, the scan stops at
		                    // 1 and gives 2. The value stays -1 when every entry is a document
		                    // entry.
		                    for(int i = navigationStack_.Size() - 1; i >=0 ; i--){
		                    	if(navigationStack_.getNavicationEntryAtPosition(i) instanceof DocumentNavigationEntry){
		                    		
		                    	}else{
		                    		firstDocumentPosiion = i+1;
		                    		break;
		                    	}
		                    	
		                    }
		                    NavigationEntry firstNavigationEntry = navigationStack_.getNavicationEntryAtPosition(firstDocumentPosiion);
		                    
		                    // With no non-document entry the homepage is pushed. Otherwise it goes
		                    // to that position unless a rich text entry with the same packed id is
		                    // already there.
		                    if(firstDocumentPosiion == -1){
		                    	NavigationEntry navEntry = new RichtextDocumentNavigationEntry(documentId, "");
		                    	navigationStack_.Push(navEntry);
		                    }else{
		                    	if(firstNavigationEntry instanceof RichtextDocumentNavigationEntry){
		                    		if(((RichtextDocumentNavigationEntry)firstNavigationEntry).document_id_.packedId != documentId.packedId){
		                    			NavigationEntry navEntry = new RichtextDocumentNavigationEntry(documentId, "");
		                        		navigationStack_.pushToPosition(firstDocumentPosiion, navEntry);
		                        	}
		                    	}else{
		                    		NavigationEntry navEntry = new RichtextDocumentNavigationEntry(documentId, "");
	                        		navigationStack_.pushToPosition(firstDocumentPosiion, navEntry);
		                    	}
		                    }
	                    }
        			
        			}
        		}
            }
        	// Restoring always restarts from position 0 with the navigation lock set; bringToFront
        	// does the same.
        	navigationStack_.setNavigationLock(true);
        	navigationStack_.SetCurrent(0);
        	navigationStack_.NavigateToCurrent();
        	
        }
        
       
    }
    
    /**
     * The index content loads asynchronously, and the choice is made in the handler callback once
     * it is ready. The no-argument Handler is bound to the calling thread's Looper, so this must
     * be called on a thread that has one.
     */
    public void launchModuleWithid(final int moduleId){
    	final Module mod = new Module(moduleId);
    	final Index idx = new Index(mod.indexIdForIndex(0));
		idx.getContent(new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (mod.indexCount() == 1 && idx.size() == 1)
	            {
                    /*
                     *
                     *Если в модуле один индекс и этот индекс всего лишь одну секцию, то сразу открываем эту секцию.
                     */
                    IndexEntry entry = idx.entryForIndex(0);
	                DocumentId docid = entry.targetAtIndex(0);
	                isSinglePageDocument = true;
	                // Marks later document screens to be started as if isModule were true.
	                launchDocumentWithId(docid, "",  null);

	            }else{
	            	// Otherwise the module opens on its first index.
	            	ModuleNavigationEntry nav = new ModuleNavigationEntry(moduleId, mod.indexIdForIndex(0));
	            	navigationStack_.Push(nav);
	            	navigationStack_.NavigateToCurrent();
	            }
			}
			
		});
    	
    	
    }
    
    /**
     * Resolves the docref to a document id and hands off to launchDocumentWithId. It silently does
     * nothing when the docref is not in the database.
     */
    public void navigateToDocument(String documentRef, String sectionName,
			NavigationEntry navigationEntry) {
    	Cursor result = SQLiteImpl.executeRequest("SELECT document_id FROM document WHERE docref='" +  String.valueOf(documentRef).replace("'", "''") + "';");
        if (result != null)
        {
            if (result.moveToFirst())
            {
                int docid;
                docid = result.getInt(result.getColumnIndex("document_id"));
                DocumentId documentId = new DocumentId(docid);
                launchDocumentWithId(documentId, sectionName, navigationEntry);
            }
            result.close();
        }
    	
	}
    
    /**
     * Builds an entry from the document type: rich text entries get an empty section, algorithm
     * steps get step 0. Module and module list types hit the default branch, leave nav null and so
     * go home. previousBookCreator must not be null; an empty string means no book entry.
     */
    public void navigateToDocument(String documentRef, String previousBookCreator)
    {
        Log.v("navigateToDocument", " navigateToDocument");
        NavigationEntry nav = null;
        Cursor result = SQLiteImpl.executeRequest("SELECT document_id FROM document WHERE docref='" +  String.valueOf(documentRef).replace("'", "''") + "';");
        if (result != null)
        {
            if (result.moveToFirst())
            {
                int docid;
                docid = result.getInt(result.getColumnIndex("document_id"));
                DocumentId documentId = new DocumentId(docid);
                switch (documentId.GetType())
                {
                    case dtTabbedDocument:
                    	nav = new RichtextDocumentNavigationEntry(documentId, "");
                        break;
                    case dtIndexDocument:
                        nav = new IndexDocumentNavigationEntry(documentId);
                        break;
                    case dtAlgorithmStart:
                    	nav = new RichtextDocumentNavigationEntry(documentId, "");
                    	break;
                    case dtAlgorithmStep:
                    case dtAlgorithmEnd:
                    	nav = new AlgorithmDocumentNavigationEntry(documentId, 0L);
                    	break;
                    case dtDocument:
                    	nav = new RichtextDocumentNavigationEntry(documentId, "");
                        break;
                    case dtImageDocument:
                    case dtCalculatorDocument:	
                        nav = new DocumentNavigationEntry(documentId);
                        break;
                    default:
                        break;
                }
            }
            result.close();
        }

        if (nav != null)
        {
            // The book entry goes beneath the document entry so both are on the stack before
            // navigating.
            if (!previousBookCreator.equals(""))
            {
                BookNavigationEntry bookNav = new BookNavigationEntry(previousBookCreator);
                navigationStack_.Push(bookNav);
            } 
            navigationStack_.Push(nav);
            navigationStack_.NavigateToCurrent();
        }else
        	goHome();
    }
    
    /**
     * Pushes the entry and shows the screen directly, without NavigateToCurrent.
     */
    public void goFavorites(){
    	NavigationEntry nav = new NavigationEntry(NavigationEntry.EntryType.etFavorite);
    	navigationStack_.Push(nav);
    	
    	displayScreenWithType(ScreenTypes.screenFavorites);
    }
    
    /**
     * The option is stored in a field because displayScreenWithType reads it from there.
     */
    public void goInfo(String optionInfo)
    {
    	tempOptionInfo = optionInfo;
        NavigationEntry nav = new NavigationEntry(NavigationEntry.EntryType.etInfo);
        navigationStack_.Push(nav);
        displayScreenWithType(ScreenTypes.screenInfo);
    }
	/**
	 * Always clears the stack first. With more than one module it shows the module list; with
	 * exactly one it launches that module, which may open its single document directly. With no
	 * modules the stack is left empty and nothing is shown.
	 */
	public void goHome() {
		ModuleList ml = new ModuleList();
		navigationStack_.Clear();
		if (ml.size() > 1) {
			NavigationEntry nav = new NavigationEntry(
					NavigationEntry.EntryType.etModuleList);
			NavigationStack.GetInstance().Push(nav);
			displayScreenWithType(ScreenTypes.screenModuleList);
		} else if (ml.size() > 0) {
			launchModuleWithid(ml.moduleIdForIndex(0));
		}
	}
    /**
     * Prefers vreader.currentActivity over context_. Screen codes sent to startScreen are 0 for
     * module list, 1 for module and 2 for favorites. The first two go to the left frame as
     * modules; favorites goes to the right frame. The info screen uses code 7.
     */
    public void displayScreenWithType(ScreenTypes type){
    	Context cur = null;
    	if(vreader.currentActivity != null){
    		cur = vreader.currentActivity;
    	}else{
    		cur = this.context_;
    	}
    	switch (type) {
		case screenModuleList:
		{
			BaseFragment moduleListFragment = ModuleListFragment.newInstance(ModuleListFragment.class, "ModuleList", new Bundle());
			startScreen(cur, moduleListFragment,0, true, true);
			break;
		}
		case screenModule:
		{
			BaseFragment moduleFragment = ModuleFragment.newInstance(ModuleFragment.class, "Module", new Bundle());
			startScreen(cur, moduleFragment, 1, true, true);
			break;
		}
		case screenFavorites:
			BaseFragment favoritesFragment = FavoritesFragment.newInstance(FavoritesFragment.class, "FAVORITES",new Bundle());
			startScreen(cur, favoritesFragment, 2, false, false);
			break;
		case screenInfo:
			// In tab mode with a non-launcher context, context_ must be a TabActivity and
			// tabContentView must be set. The launcher is started inside the local activity
			// manager and its decor view becomes the tab activity's content.
			if(isPemSoft){
				if (context_ instanceof vReaderLauncherActivity) {
					Bundle b = new Bundle();
	    			b.putString("Options", tempOptionInfo);
	    			BaseFragment infoFragment = InfoFragment.newInstance(InfoFragment.class, "INFO", b);
					((vReaderLauncherActivity) context_).makeTransactionInRightFrame(infoFragment, true);
				}else{
					Intent myIntent = new Intent(cur, vReaderLauncherActivity.class);
					myIntent.putExtra("type_right", 7);
					myIntent.putExtra("Options", tempOptionInfo);
					// A random id means each call starts a fresh embedded activity rather than
					// reusing one under a fixed id.
					View view = ((TabActivity) context_).getLocalActivityManager().startActivity(String.valueOf(new Random().nextInt()), myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
					((Activity) tabContentView.getContext()).setContentView(view);
				}
			}else{
				// Outside tab mode the fragment is used only in dual-pane layout; otherwise the
				// launcher activity is started normally.
				if (context_ instanceof vReaderLauncherActivity && vReaderLauncherActivity.mDualPane) {
					Bundle b = new Bundle();
	    			b.putString("Options", tempOptionInfo);
	    			BaseFragment infoFragment = InfoFragment.newInstance(InfoFragment.class, "INFO", b);
					((vReaderLauncherActivity) context_).makeTransactionInRightFrame(infoFragment, true);
				}else{
					Intent myIntent = new Intent(cur, vReaderLauncherActivity.class);
					myIntent.putExtra("type_right", 7);
					myIntent.putExtra("Options", tempOptionInfo);
					((Activity)cur).startActivity(myIntent);
				}	
			}
			break;
		default:
			break;
		}
    	
    }
    /**
     * Restores the stack like componentDidLoad, but does not reopen the database or adjust the
     * homepage.
     */
    public void bringToFront(Context c){
    	Log.v("bring to front ", " " + component.componentPath);
    	this.context_ = c;
    		if (navigationStack_.Empty() || navigationStack_.Size() <= 1)
            {
                goHome();
            }
            else
            {
            	navigationStack_.setNavigationLock(true);
            	navigationStack_.SetCurrent(0);
                navigationStack_.NavigateToCurrent();
            }
    }
    /**
     * Navigable ids are pushed as stack entries and shown through NavigateToCurrent; others are
     * displayed directly. A non-null navigationEntry first replaces the current stack entry.
     */
    public void launchDocumentWithId(DocumentId documentId, String sectionName, NavigationEntry navigationEntry)
    {
        if (documentId.NavigableP())
        {
            if (navigationEntry != null)
            {
                navigationStack_.Replace(navigationEntry);
            }
            if (documentId.GetType() == DocumentType.dtModuleList)
            {
            	displayScreenWithType(ScreenTypes.screenModuleList);
                // The module list is displayed first, and an entry is pushed only when a
                // replacement entry was given and the stack has more than one item.
                if (navigationEntry != null && navigationStack_.Size() > 1)
                {
                    NavigationEntry nav = new NavigationEntry(NavigationEntry.EntryType.etModuleList);
                    navigationStack_.Push(nav);
                }
            }
            else if (documentId.GetType() == DocumentType.dtModule)
            {
            	
                int docid = documentId.packedId;
                // The packed id holds the index in its low 12 bits and the module in the next 12.
                // For example 0x3005 gives index 5 and module 3.
                int idx = docid & 0xFFF;
                int mod  = (docid >> 12) & 0xFFF;
                
                ModuleNavigationEntry nav = new ModuleNavigationEntry(mod, idx);
                navigationStack_.Push(nav);
                navigationStack_.NavigateToCurrent();
            }
            else {
            	
                NavigationEntry nav = null;
                Log.v("Doc type", documentId.GetType() + "");
                switch (documentId.GetType())
                {
                    case dtTabbedDocument:
                    	nav = new RichtextDocumentNavigationEntry(documentId, sectionName);
                        break;
                    case dtIndexDocument:
                        nav = new IndexDocumentNavigationEntry(documentId);
                        break;
                    case dtAlgorithmStart:
                    	nav = new RichtextDocumentNavigationEntry(documentId, sectionName);
                    	break;
                    case dtAlgorithmStep:
                    case dtAlgorithmEnd:	

	                    // The section name is read as the step number, so "12" gives step 12. An
	                    // empty or non-numeric name falls back to step 0.
	                    try{
	                     nav = new AlgorithmDocumentNavigationEntry(documentId,
	                    		 Integer.parseInt(sectionName));
	                    }catch(Exception e){
	                    	nav = new AlgorithmDocumentNavigationEntry(documentId,
		                    		 0L);
	                    }
                    	break;	
                    case dtDocument:
                    	nav = new RichtextDocumentNavigationEntry(documentId, sectionName);
                        break;
                    case dtImageDocument:
                    case dtCalculatorDocument:
                        nav = new DocumentNavigationEntry(documentId);
                        break;
                    default:
                        break;
                }
                navigationStack_.Push(nav);
                navigationStack_.NavigateToCurrent();
            }
        }
        else {
            displayDocumentWithId(documentId);
        }
  
    } 
    
    /**
     * Maps document types to screen codes: 3 for rich text and algorithm pages, 4 for images, 5
     * for index documents and 6 for calculators. All of them go to the right frame, with
     * isSinglePageDocument as isModule. Other types show nothing.
     */
    public void displayDocumentWithId(DocumentId docId){
    	 Log.v("isPemSoft displayDocumentWithId", isPemSoft + "");
    	 Context cur = null;
     	 if(vreader.currentActivity != null){
     		cur = vreader.currentActivity;
     	 }else{
     		cur = this.context_;
     	 }
    	switch (docId.GetType())
    	{
    	case dtTabbedDocument:
    	case dtDocument:
    	case dtAlgorithmStart:
    	case dtAlgorithmStep:
    	case dtAlgorithmEnd:
    		BaseFragment htmlFragment = DocumentMegaHTMLFragment.newInstance(DocumentMegaHTMLFragment.class, "DOCHTML", new Bundle());
    		startScreen(cur, htmlFragment, 3, false, isSinglePageDocument);
    		
    	    break;  
    	case dtImageDocument:
    		BaseFragment imageFragment = ImageFragment.newInstance(ImageFragment.class, "ImageFragment", new Bundle());
    		
    		startScreen(cur, imageFragment, 4, false, isSinglePageDocument);
    	    break;
    	case dtIndexDocument:
    		BaseFragment indexFragment = IndexFragment.newInstance(IndexFragment.class, "IndexFragment", new Bundle());
    		startScreen(cur, indexFragment, 5, false, isSinglePageDocument);
    		
    		break;
    	case dtCalculatorDocument:
    		BaseFragment calculatorFragment = CalculatorFragment.newInstance(CalculatorFragment.class, "DOCCALC", new Bundle());
    		startScreen(cur, calculatorFragment, 6, false, isSinglePageDocument);
    		
    		break;
    	default:
    		break;
    	}
    }
    
    /**
     * Apps whose name contains "pemsoft" or "dynamed" (ignoring case) use the usual path when (not
     * a module and on a phone) or when the old iPad UI is on, because && binds before ||. For
     * example, a module screen on a phone with the new UI is started inside the tab. All other
     * apps always use the usual path.
     */
    private void startScreen(Context cur , BaseFragment fr, int type, boolean isInLeftFrame, boolean isModule){
    	Log.v("Show tabbar on phoe = ", isShowTabBarOnPhone + "");
    if(cur.getString(R.string.app_name).toLowerCase().contains("pemsoft")||
    		cur.getString(R.string.app_name).toLowerCase().contains("dynamed")){
    	if(!isModule && ApplicationPDB.getInstance().isPohone() || pelsaTra_2.getInstance().isUseOldIpadUI()){
    		startAsUsual(cur, fr, type, isInLeftFrame);
    	}else{
    		startInsideTab(cur, fr, type, isInLeftFrame);
    	}
    	
    }else{
    	startAsUsual(cur, fr, type, isInLeftFrame);
    	
    }
    	
    }
    
    
    /**
     * In dual pane the fragment goes to the left or right frame. Otherwise only the type code
     * travels in the intent, the fragment object is not passed, and the result comes back under
     * request code 2014.
     */
    private void startAsUsual(Context cur , BaseFragment fragment, int type, boolean inleftFrame){
    	if (context_ instanceof vReaderLauncherActivity
				&& vReaderLauncherActivity.mDualPane) {
			if (inleftFrame) {
				((vReaderLauncherActivity) context_).makeTransactionInLeftFrame(
						fragment, true);
			} else {
				((vReaderLauncherActivity) context_)
						.makeTransactionInRightFrame(fragment, true);
			}

		} else {
			Intent myIntent = new Intent(cur, vReaderLauncherActivity.class);
			myIntent.putExtra("type_right", type);
			((Activity) cur).startActivityForResult(myIntent, 2014);
		}
    }
    
    
    /**
     * When context_ is the launcher activity, the fragment goes in a frame whether or not the
     * layout is dual pane. Otherwise context_ must be a TabActivity and tabContentView must be
     * set, as in the info screen's tab path.
     */
    private void startInsideTab(Context cur , BaseFragment fragment, int type, boolean inleftFrame){
    	if(context_ instanceof vReaderLauncherActivity){
    		if (inleftFrame) {
				((vReaderLauncherActivity) context_).makeTransactionInLeftFrame(
						fragment, true);
			} else {
				((vReaderLauncherActivity) context_)
						.makeTransactionInRightFrame(fragment, true);
			}
    	}else{
    		Intent myIntent = new Intent(cur, vReaderLauncherActivity.class);
			myIntent.putExtra("type_right", type);
			
			View view = ((TabActivity)context_).getLocalActivityManager().startActivity(String.valueOf(new Random().nextInt()), myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();

			((Activity)tabContentView.getContext()).setContentView(view);
    	}
    }
	public boolean bookIsRestricted() {
		return bookIsRestricted_;
	}
	
	public Long getBookCreatorID(){
		return bookCreatorID;
	}
	
	public NavigationStack navigationStack()
    {
        return navigationStack_;
    }
	
	
	/**
	 * Adds componentVersion to the caller's map, replacing any value it already held. It logs
	 * under the static unique id of the book last loaded or searched.
	 */
	public void addComponentTelemetryEntry(String entry, Map<String, String> details)
    {
        details.put("componentVersion", cfBundleVersion);
        DataStorageFactory.getInstance(context_).addTelemetryEntry(entry, vreader.componentUnicID, details);
    }

	public String getSearchBarPlaceholder() {
		return searchBarPlaceholder;
	}
	
	public boolean isDisableFavorites(){
		return isDisableFavorites;
	}

	public boolean isSimplifiedCalcClearButton() {
		return isSimplifiedCalcClearButton;
	}

	/**
	 * Releases the database and unregisters this component name.
	 */
	public void destroy() {
		SQLiteImpl.release();
		
		pelsaTra_2.destroyInstance(component.componentName);
	
	}

	/**
	 * Keeps the instance registered. It empties and persists the registered instance's own stack
	 * between releasing the database and reopening it.
	 */
	public void destroyClear() {
		
		Log.v("recreate dab", " true");
		SQLiteImpl.release();
		pelsaTra_2 instanceVreader = pelsaTra_2.instanceList.get(component.componentName);
		
		if (instanceVreader != null)
		{
			instanceVreader.getNavigationStack().Clear();
			instanceVreader.getNavigationStack().saveCurrentState();
			
		}
		SQLiteImpl.createSQLiteDatabase(component.componentPath);
	
	}
	
	public boolean isHideIndexButton() {
		return hideIndexButton;
	}

	public boolean isCalculatorsAssumeZeroMargin() {
		return calculatorsAssumeZeroMargin;
	}

	public boolean isHideNotesButton() {
		return hideNotesButton;
	}
	/**
	 * Creates the stack on first use. This is a different object from the shared stack used for
	 * navigation.
	 */
	public NavigationStack getNavigationStack() {
		if(navigationStack == null){
			navigationStack = new NavigationStack();
		}
		return navigationStack;
	}
	/**
	 * The next getNavigationStack call creates a new, empty stack.
	 */
	public void cleanNavigationStack() {
		navigationStack = null;
	}
	
	public SQLiteDatabase getSQLiteDatabase(){
		return database_;
	}
	public void setSQLiteDatabase(SQLiteDatabase db){
		database_ = db;
	}

	public int getBookVersion() {
		return bookVersion;
	}

	public boolean isUseOldIpadUI() {
		return useOldIpadUI;
	}

	public String getiPadHomepage() {
		return iPadHomepage;
	}

	/**
	 * Does nothing unless getNavigationStack has already created the stack.
	 */
	public void clearCache() {
		if(navigationStack != null){
		navigationStack.Clear();
		navigationStack.saveCurrentState();
		}
	}

	/**
	 * Looks at the shared stack's current entry, not this instance's own stack. Returns false when
	 * that entry is null or is not a DocumentNavigationEntry.
	 */
	public boolean isLastEntrySingleDocument() {
		NavigationStack navStack = NavigationStack.GetInstance();
		Log.v("isLastEntrySingleDocument  ", navStack.Current() + "");
		if (navStack.Current() instanceof DocumentNavigationEntry) {
		
			return true;
		}
		
		return false;
	}

	public boolean isDontSaveStack() {
		return isDontSaveStack;
	}

	public boolean isShowTabBarOnPhone() {
		return isShowTabBarOnPhone;
	}

	public boolean isSinglePageDocument() {
		return isSinglePageDocument;
	}

	


	
}

/*
 * Builds the reader's document toolbar from a root layout, picking the phone bottom bar or the
 * tablet title bar by the launcher activity's static dual-pane flag, and attaches per-document
 * actions to its buttons. The constructor runs initLayoutOfToolBar, which finds the buttons and
 * stores them in fields. The set* methods act on those fields, so they must run after it, and they
 * wire favorites, notes and sharing. Sharing builds an HTML zip archive or copies an image into
 * the temp folder, then opens the share dialog. hideDocumentsButtons and setUpIndexButton only
 * switch visibility.
 */
package pelsaTra.vReader.controls.viewControllers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnolin.fmslib.net.ClientServerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pelsaTra.iface.vReader.Document;
import pelsaTra.iface.vReader.DocumentId;
import pelsaTra.iface.vReader.DocumentNavigationEntry;
import pelsaTra.iface.vReader.ImageDocument;
import pelsaTra.iface.vReader.NoteDatabase;
import pelsaTra.iface.vReader.RichtextDocument;
import pelsaTra.vReader.Activities.vReaderLauncherActivity;
import pelsaTra.vReader.VReaderShare;
import pelsaTra.vReader.controls.FavoritesManager;
import pelsaTra.vReader.controls.HtmlDocumentGenerator;
import pelsaTra.vReader.pelsaTra_2;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;

public class ToolBar {
	public View mAllView;
	private Context mContext;
	/**
	 * Elapsed-realtime millis of the last share click that was acted on. It starts at 0, so the
	 * first click passes unless it comes within a second of boot.
	 */
	private long mLastClickTime = 0;
	/**
	 * Null until the first init. Each re-init replaces them with the views found in the current
	 * layout.
	 */
	public ImageView libButton,indexButton,indexesButton,noteButton,clearButton,sharebtn,favoriteButton,favoriteAllButton;
	/**
	 * Assigned only on the tablet path, so it stays null on phones.
	 */
	private TextView titleTextView;
	public ToolBar(Context context, View mainLayout) {
		mContext = context;
		mAllView = mainLayout;
		initLayoutOfToolBar();
	}
	
	/**
	 * Public and safe to call again. Each button's VISIBLE state carries over from the old view to
	 * the newly found one.
	 */
	public void initLayoutOfToolBar(){
		if (!vReaderLauncherActivity.mDualPane){					
			initToobarForPhone(mAllView.findViewById(R.id.vreader_bottom_bar));				
		}else {
			initToobarForTab(mAllView.findViewById(R.id.LayoutTabTitle));
		}
	}
	
	/**
	 * Returns the bottom bar on phones and null in dual-pane mode, so callers must handle null.
	 */
	public View getContentView(){
		View llToolBar =null;
		if (!vReaderLauncherActivity.mDualPane){					
			llToolBar = mAllView.findViewById(R.id.vreader_bottom_bar);				
		}
		return llToolBar;
		
	}
	
    private void initToobarForPhone(View toolBarView){ 
    	// The view's context is cast to Activity. When it is embedded in a parent activity, the
    	// bar is hidden if the tab bar is shown on the phone, and shown otherwise.
    	if (vReaderLauncherActivity.isOnlyVreaderApplication&&((Activity)toolBarView.getContext()).getParent()!=null) {
			if(pelsaTra_2.getInstance().isShowTabBarOnPhone()){
				toolBarView.setVisibility(View.GONE);
			}else{
				toolBarView.setVisibility(View.VISIBLE);
			}
		}
    	initIndexButtons(toolBarView);
    	// Each button follows the same carry-over: note whether the old view was VISIBLE, hide it,
    	// find the new view, and force it VISIBLE only if the old one was. On the first call the
    	// fields are null, so new views keep their layout visibility.
    	boolean visibility =false;
    	if (noteButton != null) {
    		if (noteButton.getVisibility() == View.VISIBLE) {
    			visibility = true;
    		}
    		noteButton.setVisibility(View.GONE);
		}
    	noteButton = (ImageView) toolBarView.findViewById(R.id.ImageButtonNotes);
    	if (visibility) {
    		noteButton.setVisibility(View.VISIBLE);
		}
    	
    	visibility = false;
    	if (clearButton != null) {
    		if (clearButton.getVisibility() == View.VISIBLE) {
    			visibility = true;
    		}
    		clearButton.setVisibility(View.GONE);
		}
    	clearButton = (ImageView) toolBarView.findViewById(R.id.ImageButtonClear);
    	 if (visibility) {
    		 clearButton.setVisibility(View.VISIBLE);
		}
    	 
    	visibility = false;
     	if (sharebtn != null) {
    		if (sharebtn.getVisibility() == View.VISIBLE) {
    			visibility = true;
    		}
    		sharebtn.setVisibility(View.GONE);
		}
     	sharebtn = (ImageView) toolBarView.findViewById(R.id.ImageButtonShare);
     	 if (visibility) {
     		sharebtn.setVisibility(View.VISIBLE);
 		}
     	 
     	// Unlike the other buttons, the old favorite view is hidden only when it was visible.
     	visibility = false;
      	if (favoriteButton != null) {
     		if (favoriteButton.getVisibility() == View.VISIBLE) {
     			visibility = true;
     		favoriteButton.setVisibility(View.GONE);
 		}
		}
      	favoriteButton = (ImageView) toolBarView.findViewById(R.id.ImageButtonFavoriteInToolsBar);
      	 if (visibility) {
      		favoriteButton.setVisibility(View.VISIBLE);
  		}
      	// The disable-favorites flag overrides any visibility carried over from the old view.
      	if(pelsaTra_2.getInstance().isDisableFavorites()){
      		favoriteButton.setVisibility(View.GONE);
      	}
      	
      	
      	// Found only on the phone path, with no carry-over and no listener attached here.
      	favoriteAllButton = (ImageView) toolBarView.findViewById(R.id.ImageButtonFavoriteAllInToolBar);
    }

    /**
     * The library, index and indexes buttons, which both the phone's bottom bar and the tablet's
     * title bar hold.
     */
    private void initIndexButtons(View toolBarView){
    	boolean visibility = false;
    	if (libButton != null) {
    		if (libButton.getVisibility() == View.VISIBLE) {
    			visibility = true;
    		}
			libButton.setVisibility(View.GONE);
		}
    	libButton = (ImageView) toolBarView.findViewById(R.id.ImageButtonLibrary);
		if (visibility) {
			libButton.setVisibility(View.VISIBLE);
		}
		// The click casts mContext to vReaderLauncherActivity, so the toolbar must be built with
		// that activity as its context.
		libButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((vReaderLauncherActivity)mContext).exitComponent();
			}
		});
		
		visibility = false;
    	if (indexButton != null) {
    		if (indexButton.getVisibility() == View.VISIBLE) {
    			visibility = true;
    		}
    		indexButton.setVisibility(View.GONE);
		}
    	indexButton = (ImageView) toolBarView.findViewById(R.id.ImageButtonIndex);
    	if (visibility) {
    		indexButton.setVisibility(View.VISIBLE);
		}
    	indexButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((vReaderLauncherActivity)mContext).navigateToTop();
			}
		});
    	
    	//invisible for phone activity
    	visibility = false;
    	if (indexesButton != null) {
    		if (indexesButton.getVisibility() == View.VISIBLE) {
    			visibility = true;
    		}
    		indexesButton.setVisibility(View.GONE);
		}
    	indexesButton = (ImageView) toolBarView.findViewById(R.id.ImageButtonIndexes);
    	if (visibility) {
			indexesButton.setVisibility(View.VISIBLE);
		}
    	 //end invisible
    }

    /**
     * Same carry-over as the phone path. It also captures the title view, but it does not look up
     * the favorite-all button or apply the disable-favorites flag; setFavoritesBtn applies that
     * flag later.
     */
    private void initToobarForTab(View toolBarView){
    	titleTextView = (TextView) toolBarView.findViewById(R.id.TextView01_TitleBar);
    	initIndexButtons(toolBarView);
    	boolean visibility =false;
     	if (noteButton != null) {
     		if (noteButton.getVisibility() == View.VISIBLE) {
     			visibility = true;
     		}
     		noteButton.setVisibility(View.GONE);
 		}
     	noteButton = (ImageView) toolBarView.findViewById(R.id.ImageButtonNotes);
     	 if (visibility) {
     		 noteButton.setVisibility(View.VISIBLE);
 		}
     	
     	visibility = false;
     	if (clearButton != null) {
     		if (clearButton.getVisibility() == View.VISIBLE) {
     			visibility = true;
     		}
     		clearButton.setVisibility(View.GONE);
 		}
     	clearButton = (ImageView) toolBarView.findViewById(R.id.ImageButtonClear);
     	 if (visibility) {
     		clearButton.setVisibility(View.VISIBLE);
 		}
     	 
     	 visibility = false;
      	if (sharebtn != null) {
     		if (sharebtn.getVisibility() == View.VISIBLE) {
     			visibility = true;
     		}
     		sharebtn.setVisibility(View.GONE);
 		}
      	sharebtn = (ImageView) toolBarView.findViewById(R.id.ImageButtonShare);
      	 if (visibility) {
      		sharebtn.setVisibility(View.VISIBLE);
  		}
      	 
      	 visibility = false;
      	 if (favoriteButton != null) {
      		if (favoriteButton.getVisibility() == View.VISIBLE) {
      			visibility = true;
      			favoriteButton.setVisibility(View.GONE);
  		}
     
		}
      	favoriteButton = (ImageView) toolBarView.findViewById(R.id.ImageButtonFavoriteInToolsBar);
      	 if (visibility) {
      		favoriteButton.setVisibility(View.VISIBLE);
  		}
    	
    }
    
    /**
     * Hides every document button. setFavoritesBtn shows the favorite button again.
     */
    public void hideDocumentsButtons(){
    	if (libButton != null) {
			libButton.setVisibility(View.GONE);
		}
    	if (indexButton != null) {
			indexButton.setVisibility(View.GONE);
		}
    	if (indexesButton != null) {
			indexesButton.setVisibility(View.GONE);
		}
    	// Both init paths assign these four buttons, so they are not null-checked here. The
    	// favorite-all button exists only on the phone path.
    	noteButton.setVisibility(View.GONE);
    	
     	favoriteButton.setVisibility(View.GONE);
    	
     	clearButton.setVisibility(View.GONE);
    	
     	sharebtn.setVisibility(View.GONE);
     	
     	if(favoriteAllButton!=null){
     		favoriteAllButton.setVisibility(View.GONE); 
     	}
     	
    }
    
    
    public void setFavoritesBtn(DocumentId document_id){
    	if(favoriteButton!=null){
	    	// Favorites are keyed by the packed id as a decimal string. The star image shows the
	    	// current state.
	    	if(FavoritesManager.getInStance(mContext).isFavorite(String.valueOf(document_id.packedId))){
			   	favoriteButton.setImageResource(R.drawable.vreader_star_color);
			}else{
				favoriteButton.setImageResource(R.drawable.vreader_star_grey);
			}
	    	
	    	
	    	// Refreshes the all-favorites control in the top bar so it matches this document's
	    	// state.
	    	BaseTopBar.initBtnAllFavorites(mContext);
		    // The id goes on the tag so the listener reads it at click time. A later call for
		    // another document re-tags the button instead of relying on a captured id.
		    favoriteButton.setTag(document_id.packedId);
			favoriteButton.setEnabled(true);
			favoriteButton.setVisibility(View.VISIBLE);
	    	  
	    	favoriteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String id = v.getTag().toString();
					// Toggles the favorite. For example, if id 42 is not a favorite, it is added
					// and the star turns colored; a second click removes it and greys the star.
					if(!FavoritesManager.getInStance(v.getContext()).isFavorite(id)){
				    	FavoritesManager.getInStance(v.getContext()).addToFavorites(id);
				    	favoriteButton.setImageResource(R.drawable.vreader_star_color);
					}
					else{
						FavoritesManager.getInStance(v.getContext()).removeFromFavorites(id);
						favoriteButton.setImageResource(R.drawable.vreader_star_grey);
					}
					BaseTopBar.initBtnAllFavorites(mContext);
				}
			});
	    	// Checked last, so the disable flag overrides the VISIBLE set just above.
	    	if(pelsaTra_2.getInstance()!=null){
	        	if(pelsaTra_2.getInstance().isDisableFavorites()){
	        	favoriteButton.setVisibility(View.GONE);
	    		}else{
	    			favoriteButton.setVisibility(View.VISIBLE);
	    		}
	        	}
    	}
    }

	public void setShareClicklistener(final Document document_) {
		if (sharebtn != null) {
			sharebtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Ignore repeated clicks within one second
					if(SystemClock.elapsedRealtime() - mLastClickTime < 1000){
											
	                    return;
	                }
					// Only accepted clicks update the timestamp. After a click accepted at 10000
					// ms, a click at 10500 is dropped and one at 11200 passes.
					mLastClickTime = SystemClock.elapsedRealtime();
					// Only rich-text and image documents are handled; any other document type
					// makes the click do nothing.
					if (document_ instanceof RichtextDocument) {
						
				    	WebView webView =  new WebView(mContext);
				    	
				    	// The print folder is wiped and recreated on every share, so only the
				    	// latest archive stays there.
				    	File filePrintFolder = new File(ApplicationPDB.getSDCardAbsolutePathEnviromentTemp(),"print");
				    	
				    	if (filePrintFolder.exists())
							deleteRecursive(filePrintFolder);
				    	filePrintFolder.mkdirs();
				    	
				    	// Every character other than ASCII letters, digits and dots becomes an
				    	// underscore, so "Book 1: Intro" becomes "Book_1__Intro". The folder, HTML
				    	// and zip names all use this form.
				    	File arhiveFolder = new File(filePrintFolder, document_.title().replaceAll("[^A-Za-z0-9.]", "_"));
				    	if (arhiveFolder.exists()) arhiveFolder.delete();
				    	arhiveFolder.mkdirs();
				    	
				    	Log.v("Folder for archive", arhiveFolder.getAbsolutePath()+"");
				    	File file = new File(arhiveFolder, document_.title().replaceAll("[^A-Za-z0-9.]", "_")+".html"); 
				    	
				    	// Builds two HTML versions. The first is written into the archive folder,
				    	// which is passed so the generator can place files there; the second is
				    	// rendered in the WebView.
				    	String htmlTextForSendViaEmail = HtmlDocumentGenerator.buildHtmlForAllSections(mContext, (RichtextDocument)document_, arhiveFolder);
				    	String htmlTextForPrint = HtmlDocumentGenerator.buildAllHtmlForPrint(mContext,(RichtextDocument)document_);
				    	
				    	ClientServerFactory.saveStringToFile(file, htmlTextForSendViaEmail);
				    	
				    	webView.loadDataWithBaseURL(null, htmlTextForPrint, "text/html", "utf-8", null);
				    	
				    	File zippedarhive = new File(filePrintFolder, document_.title().replaceAll("[^A-Za-z0-9.]", "_")+".zip");

				    	// Zipped after the HTML file is saved, so the archive contains it.
				    	HtmlDocumentGenerator.zipFileAtPath(arhiveFolder
								.getAbsolutePath(), zippedarhive
								.getAbsolutePath());

				    	VReaderShare.showDocumentShareDialog(mContext, document_.title(), "", webView, zippedarhive,false);
		
					}else if (document_ instanceof ImageDocument) {
												
						int imageId = ((ImageDocument)document_).imageId();
						String imagePath ="";
						
						// Runs only when the id's top byte matches the image type code. Bits 6 to
						// 19 give the bank and bits 0 to 5 the image, so 0x12345 in the low bits
						// gives bank 0x48d and image 0x05, which builds the path
						// "/images/0048d/05".
						if (imageId>>24==DocumentId.DocumentType.dtImage.i) {
							int bank = (imageId & 0x000FFFC0)>>6;
							int img  =  imageId & 0x0000003F;
							
							imagePath = pelsaTra_2.getInstance().component.componentPath + String.format("/images/%05x/%02x", bank, img);
						}
						
						// The image is copied to a name ending in ".png" before sharing. A failed
						// copy is logged, and the share dialog is not opened.
						File destinationFile = new File(ApplicationPDB.getSDCardAbsolutePathEnviromentTemp(), new File(imagePath).getName() + ".png");
						try {
							copy(new File(imagePath),destinationFile);
						} catch (IOException e) {
							e.printStackTrace();
							return;
						}
						
						VReaderShare.showDocumentShareDialog(mContext, document_.title(), "", new WebView(mContext), destinationFile,true);
					}
					
				}
			});
		}
	}
	
	public void setNoteClicklistener(final Document document_){
		if (noteButton != null) {
			noteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// A new dialog is built on every click, and the note is read from the database
					// each time, so it shows the stored text.
					final Dialog dialogBox = new Dialog(mContext);
					dialogBox.setContentView(R.layout.vreader_alert_note_layout);
					dialogBox.setTitle(R.string.dialog_title_note);
					dialogBox.setCancelable(true);
					final EditText descriptionView = (EditText)dialogBox.findViewById(R.id.EditTextNote);
					
					String text = NoteDatabase.getNote(document_.documentId());
					
					descriptionView.setText(text);
					
					Button todoCustomDialogOkButton = (Button)dialogBox.findViewById(R.id.ButtonNoteCustomDialogOk);
					todoCustomDialogOkButton.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View view) {	
							String text = descriptionView.getText().toString();
														
							// A note that is blank after trimming, such as "   ", is deleted
							// rather than saved. The button icon shows whether a note exists.
							if (text.trim().length()>0) {
								NoteDatabase.setNote(document_.documentId(), text);
								((ImageView)noteButton).setImageResource(R.drawable.notes_full);
							} else {
								NoteDatabase.deleteNote(document_.documentId());
								((ImageView)noteButton).setImageResource(R.drawable.notes);
							}
							dialogBox.dismiss();
						}					
					});
					 //Cancel Button for the Custom Dialog
					Button woCustomDialogCancelButton = (Button) dialogBox.findViewById(R.id.customCloseButtonNote);
					// Cancel and back both close the dialog without touching the stored note.
					woCustomDialogCancelButton.setOnClickListener(new View.OnClickListener() {
				        
				        @Override
				        public void onClick(View view) {
				           dialogBox.dismiss();
				        }
				    });
					dialogBox.show();
				}
			});
			
		}
	}

	/**
	 * Has an effect only on tablets, since only that path sets the title view.
	 */
	public void setTitleInTabToolBar(String doc) {
		if (titleTextView != null) {
			titleTextView.setText(doc);
		}
		
	}
	
	public static void copy(File src, File dst) throws IOException {
	    // read through the component, which finds the files of a book in assets too
	    InputStream in = pelsaTra_2.getInstance().component.getInputStreamForComponentFile(src.getPath());
	    // Turns a missing component stream into FileNotFoundException, so the share path logs it
	    // and returns.
	    if (in == null) throw new java.io.FileNotFoundException(src.getPath());
	    // The nested finally blocks close the input even if opening the output fails. Bytes move
	    // in 1024-byte chunks until read returns no more.
	    try {
	        OutputStream out = new FileOutputStream(dst);
	        try {
	            // Transfer bytes from in to out
	            byte[] buf = new byte[1024];
	            int len;
	            while ((len = in.read(buf)) > 0) {
	                out.write(buf, 0, len);
	            }
	        } finally {
	            out.close();
	        }
	    } finally {
	        in.close();
	    }
	}

	/**
	 * Children are deleted first because File.delete fails on a non-empty directory. For a plain
	 * file listFiles returns null, which ends the recursion.
	 */
	private static void deleteRecursive(File f) {
	    File[] children = f.listFiles();
	    if (children != null) {
	        for (File child : children) {
	            deleteRecursive(child);
	        }
	    }
	    f.delete();
	}
	
	/**
	 * The hide-index flag is applied first. The check after it can hide the button even when the
	 * flag allows it.
	 */
	public void setUpIndexButton(){
		  if (indexButton!=null) {
			  if(pelsaTra_2.getInstance()!=null){
				  if(pelsaTra_2.getInstance().isHideIndexButton()){
					  indexButton.setVisibility(View.GONE);
				  }else {
					  indexButton.setVisibility(View.VISIBLE);
				  }
			    }
			}
	   if (indexButton!=null&&pelsaTra_2.getInstance()!=null) {
		   // If the navigation stack holds exactly one entry and it is a document entry, there is
		   // no index to return to, so the button is hidden.
		   if (pelsaTra_2.getInstance().getNavigationStack().Size()==1) {
			if (pelsaTra_2.getInstance().getNavigationStack().Current() instanceof DocumentNavigationEntry) {
				indexButton.setVisibility(View.GONE);
			}
		}
		}
	}

}

/*
 * Hosts a calculator document. It inflates or reuses a layout, takes the current document from the
 * navigation stack and builds one controller for each control on every form page. Controllers
 * place their views through an iCalculatorBuildListener, which shares this fragment's layout state
 * with them: a cursor point, row height, row and line counts, and the checkbox side. Controllers
 * read and advance that state, so setDisplayProperty must run before setControls and before any
 * redraw. Output controllers are then bound to their input subjects, and the shared bottom toolbar
 * gets clear, share, note and favorite actions for the document.
 */
package pelsaTra.vReader.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Vector;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.iface.vReader.DocumentId;
import pelsaTra.iface.vReader.DocumentNavigationEntry;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.iface.vReader.NoteDatabase;
import pelsaTra.iface.vReader.PersistentState;
import pelsaTra.vReader.Activities.vReaderLauncherActivity;
import pelsaTra.vReader.CalculatorViewController.AbstractController;
import pelsaTra.vReader.CalculatorViewController.CheckboxController;
import pelsaTra.vReader.CalculatorViewController.DateboxController;
import pelsaTra.vReader.CalculatorViewController.EditboxController;
import pelsaTra.vReader.CalculatorViewController.HeightboxController;
import pelsaTra.vReader.CalculatorViewController.ImprovEditBoxController;
import pelsaTra.vReader.CalculatorViewController.LabelController;
import pelsaTra.vReader.CalculatorViewController.ListboxController;
import pelsaTra.vReader.CalculatorViewController.OnControllerSaveRestoreCache;
import pelsaTra.vReader.CalculatorViewController.OutputController;
import pelsaTra.vReader.CalculatorViewController.TimeboxController;
import pelsaTra.vReader.CalculatorViewController.WeightboxController;
import pelsaTra.vReader.VReaderShare;
import pelsaTra.vReader.controls.iCalculatorBuildListener;
import pelsaTra.vReader.controls.viewControllers.BaseTopBar;
import pelsaTra.vReader.controls.viewControllers.ToolBar;
import pelsaTra.vReader.pelsaTra_2;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;

/**
 * Works only inside vReaderLauncherActivity, because several calls cast the hosting activity to
 * it; any other FragmentActivity host fails with ClassCastException.
 */
public class CalculatorFragment extends BaseFragment {

   /**
    * Inflated once and kept across onCreateView calls, so the same view tree is returned when the
    * fragment is shown again.
    */
   private View mInflateView;
	private FragmentActivity mContext;
   private AbsoluteLayout contentView;
   private ToolBar bottombar;
   /**
    * Left margin in pixels; every new line moves the cursor x back to this value.
    */
   public final int border = 2;
   /**
    * Holds dp until setDisplayProperty converts it to pixels, for example 40 becomes 60 at density
    * 1.5.
    */
   public int rowHeight = 40;
   public int checkboxSide = 40;
   private int width = 0;
   /**
    * Shared layout position: controllers place views at this point and advance it, and
    * handleNewline moves it down to the start of the next row.
    */
   public Point cursor = new Point(border, 0);
   public CalculatorDocument doc;
   private iCalculatorBuildListener listener;
   public int rowCount = 0; // rows laid out so far
   public int currentLineHeight = 0; // height of the current line
   public int currentLinesCount = 0; // rows on the current line
   public CalculatorFragment() {
	}
	
	/**
	 * Flat list of controllers in page order with one entry per control, so a control's position
	 * plus the control counts of earlier pages locates it; ctUndefined controls leave a null
	 * entry.
	 */
	private Vector<AbstractController> controllers_ = new Vector<AbstractController>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A reused view must be detached first, because a View can have only one parent and the
		// container adds the returned view again.
		if (mInflateView == null) {
         mInflateView = LayoutInflater.from(
            getActivity()).inflate(R.layout.vreader_calculatordocumentactivity, null, false);
			mContext = getActivity();
		} else if (mInflateView.getParent() != null) {
			((ViewGroup) mInflateView.getParent()).removeView(mInflateView);
		}
		// Runs on every call, so document loading, controller creation and toolbar bindings are
		// done again even when the view is reused.
		initUI();
		return mInflateView;
	}
	
   @Override
   public void initTopBotomButtons() {
      super.initTopBotomButtons();

      ((vReaderLauncherActivity) mContext).setRightFrameTitle(getFragmentTitle());

      // The toolbar belongs to the activity; this fragment only changes button visibility and
      // replaces click listeners on it.
      bottombar = ((vReaderLauncherActivity) mContext).getLayoutController().getToolBar();
      bottombar.clearButton.setVisibility(View.VISIBLE);
      bottombar.favoriteButton.setVisibility(View.VISIBLE);
	   bottombar.sharebtn.setVisibility(View.VISIBLE);
      bottombar.noteButton.setVisibility(View.VISIBLE);

		// initUI installs another listener on the same button once a navigation entry is found,
		// and setOnClickListener keeps only the last one.
		bottombar.sharebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			String clipText = "";
			File externalTempDir = new File(ApplicationPDB.getSDCardAbsolutePathEnviromentTemp(), "print");
			if (externalTempDir.exists()) externalTempDir.delete();
			externalTempDir.mkdirs();

			// Every character other than letters, digits and dots becomes an underscore and the
			// current time in milliseconds is appended, so a title like "Body Mass Index" gives
			// Body_Mass_Index-<millis>.html.
			File output = new File(externalTempDir, doc.title().replaceAll("[^A-Za-z0-9.]", "_") + "-" + new Date().getTime() + ".html");

				WebView WebViewOutputController = null;

			// Each output controller found overwrites both the file and clipText, so with several
			// outputs the last one is shared. The false variant of the subject becomes clip text
			// after Html.fromHtml strips markup, and the true variant is written into the file.
			for (int i = 0; i < controllers_.size(); i++) {
				AbstractController control_o = listener.controlAtIndexOnPage(i, 0);
				if (control_o.isOutput) {
					OutputController control_outpupt = (OutputController) control_o;
					clipText = control_outpupt.getSabject(false);
						WebViewOutputController = control_outpupt.getWebViewOutputController();

					FileWriter writer = null;
					try {
						writer = new FileWriter(output);
						writer.write(control_outpupt.getSabject(true));
						writer.flush();
					} catch (IOException e) {
						e.printStackTrace();
						// A write failure returns without opening the share dialog.
						return;
					} finally {
						if (writer != null)
							try {
								writer.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
					}
				}
			}

				// With no output control, the WebView argument is null and the clip text is empty.
				VReaderShare.showDocumentShareDialog(v.getContext(), doc.title(), Html.fromHtml(clipText).toString(), WebViewOutputController, output, false);
			}
		});

   }

	@Override
	public void onStart() {
		super.onStart();
		// Runs after initUI has set doc and bottombar; the icon shows whether a note text is
		// stored for the document.
		if (NoteDatabase.getNote(doc.documentId()).equals("")) {
			bottombar.noteButton.setImageResource(R.drawable.notes);
		} else {
			bottombar.noteButton.setImageResource(R.drawable.notes_full);
		}
	}

	public void initUI() {
      initTopBotomButtons();

		// The listener must exist before any controller is built, because every controller
		// constructor receives it.
		listener = createListener();
		
		contentView = (AbsoluteLayout) mInflateView.findViewById(R.id.AbsoluteLayout01_CalculatorDocument);
      // take focus so key events reach the content view
      contentView.setFocusableInTouchMode(true);
      contentView.requestFocus();
		
		// Panel widths are set before setDisplayProperty, which reads the left panel width on
		// tablets.
		configurateTabView();
		setDisplayProperty();
		
		// get documentId from navigation stack
		NavigationStack navStack = NavigationStack.GetInstance();
		DocumentNavigationEntry entry;

		// Calculator document could be shown in left panel, so we need to get last document if current don't have it
		if (navStack.Current() instanceof DocumentNavigationEntry) {
			entry = (DocumentNavigationEntry) navStack.Current();
		} else {
			entry = navStack.getLastNonLeftFameEntry();
		}

		// Without an entry, doc stays null and no controls or document actions are set up.
		if (entry != null) {
			DocumentId docId = entry.document_id_;

			// set favorite button action
			bottombar.setFavoritesBtn(docId);

			// create CalculatorDocument
			doc = new CalculatorDocument(docId);
			// Telemetry properties: the book creator id and the packed document id identify the
			// document that was opened.
			LinkedHashMap<String, String> props = new LinkedHashMap<String, String>();
			props.put("bookCreatorId", String.valueOf(pelsaTra_2.getInstance().getBookCreatorID()));
			props.put("documentId", String.valueOf(docId.packedId));
			if (!doc.isValid()) {
				PersistentState.Clear(7146274);
				pelsaTra_2.getInstance().addComponentTelemetryEntry("failed to open a calculator document", props);
			} else
				pelsaTra_2.getInstance().addComponentTelemetryEntry("successfully opened a calculator document", props);

			// The document has cross references, so an info button in the title bar leads to the
			// referenced documents.
			if (doc.calcRefCount() > 0) {
				ImageView aboutButton = BaseTopBar.getTitleButton(R.drawable.info_button, mContext);
				aboutButton.setVisibility(View.VISIBLE);
				// The top byte of the icon id holds the document type; only ids of image type
				// carry an icon to load.
				if (doc.getCalcrefIconId() >> 24 == DocumentId.DocumentType.dtImage.i) {
					// Bits 6 to 19 give the folder and the low 6 bits give the file, both written
					// in hex: fields n = 0x1A and f = 0x07 map to componentPath +
					// /images/0001a/07.
					int n = (doc.getCalcrefIconId() & 0x000FFFC0) >> 6;
					int f = doc.getCalcrefIconId() & 0x3F;
					String imageFile = pelsaTra_2.getInstance().component.componentPath + String.format("/images/%05x/%02x", n, f);
					Bitmap myBitmap = BitmapFactory.decodeStream(pelsaTra_2.getInstance().component.getInputStreamForComponentFile(imageFile));
					// If decoding fails, the info drawable stays on the button.
					if (myBitmap != null) {
						aboutButton.setImageBitmap(myBitmap);
						aboutButton.setPadding(5, 5, 5, 5);

					}
				}

				aboutButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int numChoices = doc.calcRefCount();
						// With exactly one reference, the document opens directly; otherwise a
						// chooser lists the titles and passes the picked position to
						// documentIdForCalcRef.
						if (numChoices != 1) {
							Vector<String> calcRefTitles = doc.calcRefTitles();
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setCancelable(true);
							builder.setTitle(getString(R.string.vreader_choose_docref));
							String[] choices = new String[calcRefTitles.size()];
							for (int i = 0; i < choices.length; i++) {
								choices[i] = new String(calcRefTitles.get(i));
							}
							builder.setItems(choices, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int item) {
									dialog.dismiss();

									DocumentId docId = doc.documentIdForCalcRef(item);
									pelsaTra_2.getInstance().launchDocumentWithId(docId, "", NavigationStack.GetInstance().Current());
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
						} else {
							DocumentId docId = doc.documentIdForCalcRef(0);
							pelsaTra_2.getInstance().launchDocumentWithId(docId, "", NavigationStack.GetInstance().Current());
						}
					}
				});
			}
			// generate controlls by calculator document on UI scroreview
			setControls();
			
			((vReaderLauncherActivity) mContext).setRightFrameTitle(doc.title());
			
			
			this.setFragmentTitle(doc.title());
			
			 // The simplified mode asks for a yes/no confirmation and then clears everything; the
			 // full mode lets the user clear all values and saved data or only the current values.
			 if(pelsaTra_2.getInstance().isSimplifiedCalcClearButton()){
				 bottombar.clearButton.setOnClickListener(clearSimpleClickListener);
			 }else{
				 bottombar.clearButton.setOnClickListener(clearClickListener);
			 }

          // with only one entry on the navigation stack, hide index and note buttons
          int size = NavigationStack.GetInstance().Size();
          if(size == 1) {
              bottombar.indexButton.setVisibility(View.GONE);
              bottombar.noteButton.setVisibility(View.GONE);
          }

          // These configuration flags hide the buttons whatever the stack size.
          if (pelsaTra_2.getInstance().isHideIndexButton())
              bottombar.indexButton.setVisibility(View.GONE);

          if (pelsaTra_2.getInstance().isHideNotesButton())
              bottombar.noteButton.setVisibility(View.GONE);



          // Binds the note button to the note of this document.
          bottombar.setNoteClicklistener(doc);

			// Same share flow as in initTopBotomButtons; this listener replaces that one once the
			// document is loaded.
			bottombar.sharebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String clipText = "";
					File externalTempDir = new File(ApplicationPDB.getSDCardAbsolutePathEnviromentTemp(), "print");
					if (externalTempDir.exists()) externalTempDir.delete();
					externalTempDir.mkdirs();

					File output = new File(externalTempDir, doc.title().replaceAll("[^A-Za-z0-9.]", "_") + "-" + new Date().getTime() + ".html");

					WebView WebViewOutputController = null;

					// With page 0, the lookup returns controllers_.get(i) directly, so the loop
					// walks the whole flat list that setControls built.
					for (int i = 0; i < controllers_.size(); i++) {
						AbstractController control_o = listener.controlAtIndexOnPage(i, 0);
						if (control_o.isOutput) {
							OutputController control_outpupt = (OutputController) control_o;
							clipText = control_outpupt.getSabject(false);
							WebViewOutputController = control_outpupt.getWebViewOutputController();

							FileWriter writer = null;
							try {
								writer = new FileWriter(output);
								writer.write(control_outpupt.getSabject(true));
								writer.flush();
							} catch (IOException e) {
								e.printStackTrace();
								return;
							} finally {
								if (writer != null)
									try {
										writer.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
							}
						}
					}

					VReaderShare.showDocumentShareDialog(v.getContext(), doc.title(), Html.fromHtml(clipText).toString(), WebViewOutputController, output, false);
				}
			});
		}
	}
	
	/**
	 * Sizes the left input panel. Phones fill the width and hide the output panel. Extra-large
	 * tablets get two fifths of the shorter screen side, for example min(1280, 800) = 800 gives
	 * 320 px. Other tablets keep the layout width.
	 */
	public void configurateTabView(){
			ViewGroup.LayoutParams calculatorParams;
			View ScrollView01_CalculatorDocument = (View) mInflateView.findViewById(R.id.ScrollView01_CalculatorDocument);
			View ScrollView01_CalculatorDocument_outPut = (View) mInflateView.findViewById(R.id.ScrollView01_CalculatorDocumentOutPut);
			
			if (ApplicationPDB.getInstance().isPohone() ) {
				calculatorParams = ScrollView01_CalculatorDocument.getLayoutParams();
				calculatorParams.width = ViewGroup.LayoutParams.FILL_PARENT;
				ScrollView01_CalculatorDocument_outPut.setVisibility(View.GONE);
			} else{
				if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
					Display display = mContext.getWindowManager().getDefaultDisplay();
					int value = Math.min(display.getWidth(), display.getHeight());
					calculatorParams = ScrollView01_CalculatorDocument.getLayoutParams();
					// This is the way how to set size to the left panel 
					calculatorParams.width = value * 2 / 5;
				}
			}	
	}
	
	@Override
	public void onStop() {
		// Controllers that cache their values write them on stop; null entries fail instanceof and
		// are skipped.
		for(int i = 0; i < controllers_.size(); i++){
			if( controllers_.get(i) instanceof OnControllerSaveRestoreCache){
				((OnControllerSaveRestoreCache) controllers_.get(i)).onSaveCache(mContext);
			}
		}
		super.onStop();
	}
	
	
	
	/**
	 * All controllers are built before any output is bound, because an output's attachSubjects
	 * finds its inputs through the listener, which reads controllers_.
	 */
	private void setControls(){
		 int nPages = doc.formpageCount();
	     controllers_ = new Vector<AbstractController>();
	     for (int i=0; i<nPages; i++) {
	         CalculatorDocument.Formpage page = doc.formpageAtIndex(i);
	         int nControls = page.controlCount();
	         for (int j=0; j<nControls; j++) {
	             CalculatorDocument.Control control = page.controlAtIndex(j);	             
	             // A null from createController is still added, which keeps list positions aligned
	             // with control positions.
	             controllers_.add( createController(control) );
	         }
	     }
	     
	     // binding input controls with output controllers
	     for(int i=0; i <  controllers_.size(); i++ ){
	    	 AbstractController  control_o = listener.controlAtIndexOnPage(i, 0);
	    	 if( control_o != null && control_o.isOutput ){
	    		 OutputController  control_outpupt = (OutputController ) control_o;
	    		 control_outpupt.attachSubjects(mContext, listener);
	    		 // Triggers the output's update once right after binding, before any input
	    		 // changes.
	    		 control_outpupt.subjectChanged();
	    	 }
	     }

	}
	
	/**
	 * Maps each control type to its controller. ListboxController and EditboxController receive
	 * the activity cast to vReaderLauncherActivity, the others receive the FragmentActivity, and
	 * ctUndefined yields null.
	 */
	AbstractController createController(CalculatorDocument.Control control){
		AbstractController res = null;
		switch(control.GetType()) {

	        case ctListbox:
	        	res = new ListboxController((vReaderLauncherActivity) mContext, control, listener);
	            break;
	        case ctEditbox:
	            res = new EditboxController((vReaderLauncherActivity) mContext, control, listener);
	            break;

                    case ctWeightbox:
                    res = new WeightboxController(mContext, control, listener);
                    break;

                case ctHeightbox:
                    res = new HeightboxController(mContext, control, listener);
                    break;

	        case ctDatebox:
	            res = new DateboxController(mContext, control, listener);
	            break;

        case ctTimebox:
            res = new TimeboxController(mContext, control, listener);
            break;

        case ctCheckbox:
            res = new CheckboxController(mContext, control, listener);
            break;

        case ctLabelbox:
        	res = new LabelController(mContext, control, listener);
            break;

	        case ctOutputbox:
	            res = new OutputController(mContext, control, listener);
	            break;

			case ctImprovedEditbox:
				res = new ImprovEditBoxController(mContext, control, listener);
				break;

			case ctUndefined:
	            res = null;
	            break;

	        }

		return res;
	}
	
	// for example rotation screen
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recomputes pixel sizes and resets the cursor to the top before redrawing, so every
        // controller lays out again from the first row at the new width.
        setDisplayProperty();
        redrowView();
        
    }
	
	/**
	 * The listener is the controllers' only way back to this fragment: it hands out layout state,
	 * containers and other controllers. Its methods read the fragment's fields on each call, so
	 * values replaced by setDisplayProperty are seen at once.
	 */
	private iCalculatorBuildListener createListener(){
		return new iCalculatorBuildListener() {
			
			@Override
			public int controlCount() {
				return controllers_.size();
			}

			@Override
			public AbstractController controlAtIndexOnPage(int index, int page) {
				// Adds the control counts of the earlier pages: with pages of 3 and 4 controls,
				// index 1 on page 1 becomes 1 + 3 = 4.
				for( int i=0; i < page; i++ ){
					index +=	doc.formpageAtIndex(i).controlCount();
				}
				
				return controllers_.get(index);			
			}

			@Override
			public void addConntrollerView(View view, CalculatorDocument.Control control) {
				// on tablets output controls go to the separate output panel
                if ( (!ApplicationPDB.getInstance().isPohone()) &&  (control != null ) && (control.GetType().equals(CalculatorDocument.ControlType.ctOutputbox))   ) 
                {
                	ViewGroup abstractOutPutView =  (ViewGroup) mInflateView.findViewById(R.id.AbsoluteLayout01_CalculatorDocumentOutPut);
                	abstractOutPutView.addView(view);
                }
                else getContentView().addView(view);
			}

			@Override
			public int getContainerWidthForControl(CalculatorDocument.Control control) {
				// Tablet output controls get the screen width minus the left panel, for example
				// 1280 - 320 = 960 px; all other controls get the stored width.
				int val = width;
				if ( (!ApplicationPDB.getInstance().isPohone()) &&  (control != null ) && (control.GetType().equals(CalculatorDocument.ControlType.ctOutputbox))   ) 
				{
					val = mContext.getWindowManager().getDefaultDisplay().getWidth();
                    val -= width;
				}
				return val;
			}

			 @Override
			 public void updateControls(){
	                for (AbstractController controller : controllers_) {
	                    // Compares exact classes, so subclasses of these two controllers are not
	                    // refreshed.
	                    if (controller.getClass().equals(HeightboxController.class)) {
	                        HeightboxController con = (HeightboxController)controller;
	                        con.renderValue();
	                    } else if (controller.getClass().equals(WeightboxController.class)) {
	                        WeightboxController con = (WeightboxController)controller;
	                        con.renderValue();
	                    }
	                }
	            }

			@Override
			public AbsoluteLayout getContentView() {
				return contentView;
			}

			@Override
			public void handleNewline() {
				// Ends a row of the default height: x returns to the margin and y moves down by
				// one row.
				cursor.x = border;
                cursor.y += rowHeight;
				rowCount++;
			}

            @Override
            public void handleNewline(int rowsCount,int linesHeight) {

                // Variant for a line spanning several rows; linesHeight is in pixels, so 2 rows of
                // 60 px move y down by 120.
                cursor.x = border;
                cursor.y += linesHeight;
                rowCount += rowsCount;

            }

			@Override
			public int getBorder() {
				return border;
			}

			@Override
			public Point getCursor() {
				return cursor;
			}

			@Override
			public void setCurrentLinesCount(int getHeight) {
				currentLinesCount = getHeight;				
			}

			@Override
			public void setCurrentLinesHeight(int getHeight) {
				currentLineHeight = getHeight;				
			}

			@Override
			public int getRowHeight() {
				return rowHeight;
			}

			@Override
			public int getCurrentLineCount() {
				return currentLinesCount;
			}

			@Override
			public int getCurrenttLineHeight() {
				return currentLineHeight;
			}

			@Override
			public int getCheckboxSide() {
				return checkboxSide;
			}
		};
	}
	
	
	
	/**
	 * Every controller redraws with the shared cursor, so callers reset the cursor before calling
	 * this.
	 */
	private void redrowView(){
		if( controllers_ != null ){
			for(int i=0; i < controllers_.size(); i++ ){
				controllers_.get(i).redrowControllerView(mContext, listener);
			}
		}
	}

	 /**
	  * Full clear dialog with three buttons: clear all values and their saved data, reset only the
	  * current values, or close.
	  */
	 View.OnClickListener clearClickListener = new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
					// custom dialog
					final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.vreader_clear_dialog);

					Button dialog_all_clear = (Button) dialog.findViewById(R.id.dialog_Button_all_clear);
					Button dialog_this_clear = (Button) dialog.findViewById(R.id.dialog_Button_this_clear);
					Button dialog_cansel = (Button) dialog.findViewById(R.id.dialog_Button_cansel);
					
					// The clear-all label appends the book name to the localized text.
					dialog_all_clear.setText(mContext.getString(R.string.dialog_clear_all) + " "+pelsaTra_2.getInstance().bookName_);

					dialog_all_clear.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							clearControlls();
							dialog.dismiss();
						}
					});
					
					dialog_this_clear.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							clear_justControlls();
							dialog.dismiss();
						}
					});
					
					dialog_cansel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					
					
					dialog.show();

			}
		};	
		
		/**
		 * Simplified clear: a yes/no dialog whose yes button runs the same full clear as the
		 * clear-all choice.
		 */
		View.OnClickListener clearSimpleClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				
				final Dialog dialog_sh = new Dialog(mContext, R.style.DialogStyle);
				dialog_sh.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog_sh.setContentView(R.layout.lancher_yes_no_dialog);

		      Button dialog_ok = (Button) dialog_sh
		            .findViewById(R.id.dialog_Button_yes);
		      Button dialog_cancel = (Button) dialog_sh
		            .findViewById(R.id.dialog_Button_no);
		      TextView text = (TextView) dialog_sh
		            .findViewById(R.id.dialog_error_msg);
		      text.setText(getString(R.string.dialog_clear_title));
		      dialog_ok.setText(getString(R.string.vreader_btn_clear));
		      dialog_cancel.setText(R.string.dialog_button_cansel);

		      dialog_ok.setOnClickListener(new View.OnClickListener() {
		  
					@Override
					public void onClick(View v) {
						clearControlls();
						dialog_sh.dismiss();
					}
				});

		      dialog_cancel.setOnClickListener(new View.OnClickListener() {
			      @Override
			      public void onClick(View v) {
			    	  // cancel also notifies a cancel listener; none is set on this dialog.
			    	  dialog_sh.cancel();
			      }
		      });

		      dialog_sh.show();
								
			}
		};	
	
	
	/**
	 * The cursor and row count are reset first so the redraw starts at the top; then each
	 * controller's saved preferences are erased with a synchronous commit, its default value is
	 * restored and it is redrawn.
	 */
	private void clearControlls(){
		cursor.x = border;
		cursor.y = 0;
		rowCount = 0;
		if( controllers_ != null ){
			for(int i=0; i < controllers_.size(); i++ ) {
				// remove data from shared preferences
				SharedPreferences settings = mContext.getApplicationContext().getSharedPreferences(controllers_.get(i).SHARE_PPREFERENSE_NAME, Context.MODE_PRIVATE);
				settings.edit().clear().commit();
				// reset to default values
				controllers_.get(i).setDefaultValue();
				controllers_.get(i).redrowControllerView(mContext, listener);
                // Weight and height boxes also recompute their coordinates after the redraw.
                if (controllers_.get(i) instanceof WeightboxController)
                    ((WeightboxController) controllers_.get(i)).changeCoordinates();
                else if (controllers_.get(i) instanceof HeightboxController)
                    ((HeightboxController) controllers_.get(i)).changeCoordinates();				
			}
		}
	}
	/**
	 * Resets only the in-memory values; saved preferences stay, and there is no redraw or cursor
	 * reset.
	 */
	private void clear_justControlls(){
		if( controllers_ != null ){
			for(int i=0; i < controllers_.size(); i++ )	controllers_.get(i).setDefaultValue();
		}
	}
	
	/**
	 * On phones the width is the display width; on tablets it is the left panel width set by
	 * configurateTabView.
	 */
	private void setDisplayProperty() {
        if (ApplicationPDB.getInstance().isPohone()) 
        width = mContext.getWindowManager().getDefaultDisplay().getWidth();
        else width = mInflateView.findViewById(R.id.ScrollView01_CalculatorDocument).getLayoutParams().width;
        // default row height 40dp
        rowHeight = 40;
        rowCount = 0;
        checkboxSide = 40;
        // A fresh Point replaces the cursor; the listener's getCursor reads the field, so
        // controllers that ask after this get the new one.
        cursor = new Point(border, 0);

        // convert dp to pixels
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Converts dp to pixels and rounds to the nearest value: 40 dp at density 1.5 gives
        // (int)(60 + 0.5) = 60, and at 1.33 gives (int)(53.2 + 0.5) = 53.
        rowHeight = (int) (rowHeight * dm.density + 0.5f);
        checkboxSide = (int) (checkboxSide * dm.density + 0.5f);
    }
}

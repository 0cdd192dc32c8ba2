/*
 * Renders a calculation result into a web view. It reads the function id and parameter descriptors
 * from the document control and subscribes to the referenced input controllers. On each change it
 * gathers their values into CalculatorParams, runs CalculatorEngine and loads the result wrapped
 * in styled HTML. attachSubjects must run before any change arrives, because subjectChanged and
 * getSabject read paramControls_. A short tap on the web view also hides the keyboard and
 * recalculates, and links in the result are routed by scheme to video, web or document navigation.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Vector;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.iface.vReader.CalculatorEngine;
import pelsaTra.iface.vReader.CalculatorParams;
import pelsaTra.iface.vReader.DocumentId;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.vReader.controls.iCalculatorBuildListener;
import pelsaTra.vReader.pelsaTra_2;

public class OutputController extends AbstractController implements OutputListener {

	private CalculatorDocument.Outputbox controlOutput;
	private int function_;
	private int numParams_;

	private Vector<InputController> paramControls_;
	
	private CalculatorDocument.Outputbox.Param[] params_;

	public OutputController(Activity main, CalculatorDocument.Control control,
			iCalculatorBuildListener listener) {
		super(main, control);
		
		view = new ControlView(main, new CalculatorWebView(main, control, listener), listener);
		controlOutput = (CalculatorDocument.Outputbox)control;
		function_ = controlOutput.GetFunction();
		numParams_ = controlOutput.GetParamCount();
		// Each descriptor's control_ and page_ locate an input, and its type_ and property_ select
		// which value of that input is read.
		params_ = new CalculatorDocument.Outputbox.Param[numParams_];
		
		for (int i=0;i<numParams_;i++) {
			params_[i] = controlOutput.GetParam(i);
		}
		isOutput = true;
		
		
		// a tap (no significant movement) hides the keyboard and recalculates
			((CalculatorWebView) view.view).view.setOnTouchListener(new View.OnTouchListener() {
				float startX = 0;
				float startY = 0;
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						startX = event.getX();
						startY = event.getY();
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						float newX = event.getX();
						float newY = event.getY();
						float deltaX = Math.abs(startX - newX);
						float deltaY = Math.abs(startY - newY);
						// Movement under 10 pixels on both axes counts as a tap; a drag of, for
						// example, 3 px across and 40 px down is left to scrolling.
						if (deltaX < 10 && deltaY < 10) {
							InputMethodManager in = (InputMethodManager) main.getSystemService(Activity.INPUT_METHOD_SERVICE);
							in.hideSoftInputFromWindow(v.getApplicationWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							listener.updateControls();
							OutputController.this.subjectChanged();
						}
					}
					// Returning false leaves the event unconsumed, so the web view still scrolls
					// and handles links.
					return false;
				}
			});
	}
		
	/**
	 * Call this only after every control on the referenced pages exists, because lookups go
	 * through the listener. subjectChanged and getSabject read paramControls_ by parameter
	 * position, so a parameter that refers to no input control keeps its place as null.
	 */
	public void attachSubjects(Activity main, iCalculatorBuildListener l) {
		paramControls_ = new Vector<InputController>();
		for (int i=0; i<numParams_; i++) {
			AbstractController ctl = l.controlAtIndexOnPage(params_[i].control_, params_[i].page_);
			// Only input controllers get this output as an observer, so a label or output in a
			// parameter slot never triggers a recalculation.
			if (ctl.isInput) {
				InputController ic = (InputController)ctl;
				ic.addObserver(this);
			}
			paramControls_.add(ctl.isInput ? (InputController) ctl : null);
		}
	}

	@Override
	public void subjectChanged() {
		// If any input is invalid, the output is rendered with no result.
		CalculatorParams params = new CalculatorParams(numParams_);
		for (int i=0; i<numParams_; i++) {
			InputController ctl = (InputController)paramControls_.get(i);
			if (ctl == null) {
				continue;
			}
			if (!ctl.valid_) {
				params = null;
				break;
			}
			// Edit boxes are matched by exact class, so a subclass would take the generic branch.
			// For edit boxes, type_ 1 asks for emptiness as a Boolean, and any other type asks for
			// the raw text.
			if (ctl.getClass().equals(ImprovEditBoxController.class)) {
				ImprovEditBoxController iec = (ImprovEditBoxController)ctl;
				if (params_[i].type_ == 1) {
					params.setParam(i, new Boolean(iec.empty_));
				} else {
					String str = iec.value_;
					params.setParam(i, str);
				}
			} else {
				// In the generic branch, type_ 0 is numeric: property_ 0 reads value_, 2 reads
				// coefficient_, and any other property leaves the parameter unset. type_ 1 is
				// Boolean, where property_ 1 gives an editable numeric's emptiness and any other
				// property gives a BooleanController value. Every other type reads the list box's
				// current item text.
				if (params_[i].type_ == 0) {
					if (params_[i].property_ == 0) {
						NumericController nic = (NumericController)ctl;
						params.setParam(i, new Double(nic.value_));
					} else if (params_[i].property_ == 2) {
						NumericWithCoeffController enc = (NumericWithCoeffController)ctl;
						params.setParam(i, new Double(enc.coefficient_));
					}
				} else if (params_[i].type_ == 1) {
					if (params_[i].property_ == 1) {
						EditableNumericController enc = (EditableNumericController)ctl;
						params.setParam(i, new Boolean(enc.empty_));
					} else {
						BooleanController bc = (BooleanController)ctl;
						params.setParam(i, new Boolean(bc.value_));
					}
				} else {
					ListboxController lc = (ListboxController)ctl;
					String str = lc.text();
					params.setParam(i, new String(str));
				}
			}
		}
		
		WebView webView = ((CalculatorWebView) view.view).view;
		
		// The margin stays 5 px unless the app instance exists and asks calculators to assume zero
		// margin.
		int bodyMargin = 5;
		if (pelsaTra_2.getInstance() != null && pelsaTra_2.getInstance().isCalculatorsAssumeZeroMargin()){
			bodyMargin = 0;
		}
		
		String fontName = webView.getSettings().getStandardFontFamily();
		// The style is split so the web view's standard font family goes between s and s1, and s1
		// adds the view's text size; for example, 16 gives font-size:16px.
		String s = "<html><head>\n<style type=\"text/css\">body{background-color:white;margin:"+bodyMargin+"px;padding:0;font-family:";
		String s1 = ";font-size:"+((CalculatorWebView) view.view).textSize+"px;-webkit-text-size-adjust: none;}</style>\n<meta name=\"viewport\" content=\"width=device-width\"/></head><body id='thedocumentbody'>";
		String tmpString = s;
		tmpString += fontName;
		tmpString += s1;
		
		String s3 = params == null ? "" : CalculatorEngine.runCalculatorProgram(function_, params);
		tmpString += s3;
		tmpString += "</body></html>";

		((CalculatorWebView) view.view).setMyHeight();
		// A client is set on every render, so links in the result go through
		// DocumentWebViewClient.
		webView.setWebViewClient(new DocumentWebViewClient());
		webView.loadDataWithBaseURL(null, tmpString, "text/html", "utf-8", null);
	}

	public WebView getWebViewOutputController() {
		return ((CalculatorWebView) view.view).view;
	}
	
	/**
	 * Builds the same parameters as subjectChanged but returns the HTML instead of loading it. Any
	 * invalid input yields an empty string rather than an empty page. withCss adds a fixed 14px
	 * style with zero margin.
	 */
	public String getSabject(boolean withCss) {
		CalculatorParams params = new CalculatorParams(numParams_);
		for (int i=0; i<numParams_; i++) {
			InputController ctl = (InputController)paramControls_.get(i);
			if (ctl == null) {
				continue;
			}
			if (!ctl.valid_) {
				return "";
			}
			if (ctl.getClass().equals(ImprovEditBoxController.class)) {
				ImprovEditBoxController iec = (ImprovEditBoxController)ctl;
				if (params_[i].type_ == 1) {
					params.setParam(i, new Boolean(iec.empty_));
				} else {
					String str = iec.value_;
					params.setParam(i, str);
				}
			} else {
				if (params_[i].type_ == 0) {
					if (params_[i].property_ == 0) {
						NumericController nic = (NumericController)ctl;
						params.setParam(i, new Double(nic.value_));
					} else if (params_[i].property_ == 2) {
						NumericWithCoeffController enc = (NumericWithCoeffController)ctl;
						params.setParam(i, new Double(enc.coefficient_));
					}
				} else if (params_[i].type_ == 1) {
					if (params_[i].property_ == 1) {
						EditableNumericController enc = (EditableNumericController)ctl;
						params.setParam(i, new Boolean(enc.empty_));
					} else {
						BooleanController bc = (BooleanController)ctl;
						params.setParam(i, new Boolean(bc.value_));
					}
				} else {
					ListboxController lc = (ListboxController)ctl;
					String str = lc.text();
					params.setParam(i, new String(str));
				}
			}
		}
		
		StringBuilder html = new StringBuilder();
		html.append("<html><head>");		
		
		if (withCss) {
			html.append("<style type=\"text/css\">body{background-color:white;margin:0;padding:0;font-family:");
			html.append(";font-size:14px;-webkit-text-size-adjust: none;}</style>");
		}
		html.append("<meta name=\"viewport\" content=\"width=device-width\"/>");
		html.append("</head><body id='thedocumentbody'> ");
		
		String tmpString3 = CalculatorEngine.runCalculatorProgram(function_, params);
		html.append(tmpString3);
		html.append("</body></html>");
		
		return html.toString();
		
	}
	
	@Override
	public void redrowControllerView(Activity main, iCalculatorBuildListener l){
		if (view != null) {
			view.layoutWithViewController(main, l);
		}
	}
	
	public void setDefaultValue() {
	}
	

	private class DocumentWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.v("shouldOverrideUrlLoading", url);
		
			if (url.startsWith("video:")) {
				Intent videoClient = new Intent(android.content.Intent.ACTION_VIEW);  
				videoClient.setDataAndType(Uri.parse(url.replace("video:", "")), "video/*");  
				view.getContext().startActivity(Intent.createChooser(videoClient, "Video view"));  
				return true;
			}
			
			// tel: and mailto: links are consumed without action, while http and https pages load
			// inside this same web view.
			if (url.startsWith("tel:") ||
					url.startsWith("mailto:") ||
					url.startsWith("http:") ||
					url.startsWith("https:")) {
				if (url.startsWith("http:") ||
						url.startsWith("https:")) {
					
					view.loadUrl(url);
				}
			} else {
				// Any other URL is a document reference with an optional #section. A numeric
				// reference such as 42#intro launches id 42 at section intro, and any other
				// reference is navigated to by name. Both calls pass the navigation stack's
				// current entry.
				String stringDocument = url.split("#")[0];
				String sectionName;
	
				if (url.split("#").length>1)
					sectionName = new String(url.split("#")[1]);
				else
					sectionName = new String("");
	
				int parseInt = -1;
				try {
					parseInt = Integer.parseInt(stringDocument);
				}  catch (Exception e) { }
	
				if (parseInt == -1) {
					// "name"
					pelsaTra_2.getInstance().navigateToDocument(stringDocument, sectionName, NavigationStack.GetInstance().Current());
				} else {
					// id
					DocumentId documentId = new DocumentId(parseInt);
					pelsaTra_2.getInstance().launchDocumentWithId(documentId, sectionName, NavigationStack.GetInstance().Current());
				}
			}
			// Returning true tells WebView the URL was handled here, so it never navigates on its
			// own.
			return true;
		}
	}
}

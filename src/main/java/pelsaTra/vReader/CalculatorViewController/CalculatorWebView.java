/*
 * Hosts a WebView for an output control that grows with its content. When a draw finds the content
 * taller than the last recorded height, the view is enlarged by the difference. Every control
 * after it in the listener's page-0 list is then moved down by the same amount. onSizeChanged and
 * setMyHeight reset the recorded height to the view's real height.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.controls.iCalculatorBuildListener;

import zalnorix.bll.ApplicationPDB;

public class CalculatorWebView extends AbstractView {
	public resizedWebView view;
	private iCalculatorBuildListener listener;
	
    public class resizedWebView extends WebView {

    	/**
    	 * The last known height in pixels, which the growth test in onDraw compares against.
    	 */
    	public int heighttmp;
        public resizedWebView(Context context) {

            super(context);
        }

        @Override
        protected void onDraw (Canvas canvas) {
            super.onDraw(canvas);

                // growth of the rendered content beyond the last known height
                int delta = (int) (view.getContentHeight()*view.getScale() - heighttmp);

                // Example: content of 500 at scale 1.5 is 750, and with heighttmp 700 the delta is
                // 50. The height grows by 50 and heighttmp becomes 750. Shrinking content leaves
                // the size alone.
                if(delta > 0) {
                	heighttmp += delta;
 					CalculatorWebView.this.resizeBy(0, delta);
 					// shift every control placed after this one down by the growth
 					boolean inB = false;
 					// Controls are scanned in index order. Moving starts with the control after
 					// the output controller whose view's view field is this instance, so the ones
 					// before it stay where they are.
 					for(int i = 0; i < listener.controlCount(); i++) {
 						if(inB) {
 							listener.controlAtIndexOnPage(i, 0).moveBy(0, delta);
 						} else {
 							AbstractController controller = listener.controlAtIndexOnPage(i, 0);
 							if(controller.isOutput && ((OutputController)controller).view.view == CalculatorWebView.this) {
 								inB = true;
 							}
 						}
 					}
                }
            
        }
        @Override
        protected void onSizeChanged (int w, int h, int ow, int oh) {
        	super.onSizeChanged(w, h, ow, oh);
        	heighttmp = h;
        }

    }
    public void setMyHeight() {
    	view.heighttmp = view.getHeight();
    }
	public CalculatorWebView(Activity owner, CalculatorDocument.Control control, iCalculatorBuildListener viewListener) {
		super(owner, control);
		this.listener = viewListener;
		view = new resizedWebView(owner);
		view.setBackgroundColor(owner.getResources().getColor(android.R.color.white));
		view.setFocusable(false);
		viewListener.addConntrollerView(view,control);
	}

	@Override
	public void layoutWithViewController(Activity owner, iCalculatorBuildListener listener) {
		int superWidth = listener.getContainerWidthForControl(control);

		int width = control.GetWidth() * superWidth / 100;
		int lEmpty = control.GetLWidth() * width / 100;
		int rEmpty = control.GetRWidth() * width / 100;
		width = width - (lEmpty + rEmpty);

		int y = listener.getCursor().y + listener.getBorder();

		// Off a phone, the view is pinned one border below the container top instead of following
		// the cursor.
		if (!ApplicationPDB.getInstance().isPohone()) {
			y = listener.getBorder();
		}

		// The view is inset by one border on each side, and unlike the other views it does not
		// advance the cursor.
		view.setLayoutParams(new AbsoluteLayout.LayoutParams(width - listener.getBorder()*2, listener.getRowHeight()*control.GetHeight() - listener.getBorder()*2, listener.getCursor().x + lEmpty + listener.getBorder(), y));
	}

	@Override
	public void moveBy(int x, int y) {
		AbsoluteLayout.LayoutParams params = ((AbsoluteLayout.LayoutParams) view.getLayoutParams());
		
		params.x += x;
		params.y += y;
	}
	
	public void resizeBy(int x, int y) {
		AbsoluteLayout.LayoutParams params = ((AbsoluteLayout.LayoutParams) view.getLayoutParams());
		
		params.width += x;
		params.height += y;
		view.setLayoutParams(params);
	}

}

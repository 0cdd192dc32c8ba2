/*
 * Gives subclasses a custom title bar and keeps the window height that is left under it. onCreate
 * requests the custom title feature, and whichever of setContentView or setTitle runs first
 * installs the title layout once and then clears the flag. setContentView records the title height
 * at once, then two seconds later adds the status bar height and stores the remaining display
 * height in BaseStaticClass.displayHeght. exitComponent returns to the tab activity, saving
 * NavigationStack state first when pelsaTra_2 has an instance.
 */
package pdfReader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import pdfReader.bll.BaseStaticClass;

import pelsaTra.iface.vReader.NavigationStack;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.lancher.activity.LancherTabActivity;

/**
 * Base activity with a custom title bar; tracks the title height and
 * returns to the tab activity on exit.
 */
@SuppressLint("Registered")
public class PoppedActivity extends Activity {
    private boolean customTitleSupported;
    /**
     * Subclasses must set this to false before super.onCreate runs to skip requesting the custom
     * title.
     */
    protected boolean allowCastomTitle=true;
    private int heightOfTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationPDB.configActivity(this);
        // Requesting a window feature has to happen before any content is set, so it is done here
        // ahead of the subclass's setContentView.
        if(allowCastomTitle)
            customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    }
    @Override
    public void setTitle(CharSequence title) {
        if(customTitleSupported) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                    R.layout.lancher_titlebar);
            customTitleSupported = false;
        }
        TextView titleTextView = null;
        titleTextView = (TextView) findViewById(R.id.TextView01_TitleBar);
        View paretTitleView = (ViewGroup) titleTextView.getParent();
        View v1 = ((View) paretTitleView.getParent());
        // The gradient goes on the title text's grandparent, the container that holds the whole
        // bar.
        v1.setBackgroundResource(R.drawable.lancher_tab_gradient_bg);
        titleTextView.setText(title);
        heightOfTitle = 0;
        // The height is the layout-params value of that container, which is a pixel size or a
        // negative match/wrap constant rather than a measured height.
        heightOfTitle = ((ViewGroup) ((ViewGroup) titleTextView.getParent())
                .getParent()).getLayoutParams().height;
    }

    public void exitComponent() {
        // vReader's place is kept only when a book is open
        if (pelsaTra.vReader.pelsaTra_2.getInstance() != null)
            NavigationStack.GetInstance().saveCurrentState();
        Intent tabIntent = new Intent(PoppedActivity.this,LancherTabActivity.class);
        // CLEAR_TOP removes activities above an existing tab activity, and finish closes this one
        // as well.
        tabIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(tabIntent);
        finish();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if(customTitleSupported) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                    R.layout.lancher_titlebar);
            customTitleSupported = false;
        }
        final TextView titleTextView = (TextView)findViewById(R.id.TextView01_TitleBar);
        // Delayed so the visible display frame is filled in; for example, a 48 px title and a 25
        // px status bar on an 800 px display give displayHeght 727.
        titleTextView.postDelayed(new Runnable() {

            public void run() {
                int statusBarHeight = getStatusBarHeight();
                heightOfTitle = ((ViewGroup) ((ViewGroup) titleTextView.getParent())
                        .getParent()).getLayoutParams().height+statusBarHeight;
                BaseStaticClass.displayHeght = getWindowManager().getDefaultDisplay().getHeight()-heightOfTitle;

            }
        }, 2000);

        heightOfTitle = ((ViewGroup) ((ViewGroup) titleTextView.getParent())
                .getParent()).getLayoutParams().height;

    }
    /**
     * Finds the default status bar height.
     * @return the height of the status bar in pixels.
     */
    public int getStatusBarHeight() {
        Rect r = new Rect();
        Window w = getWindow();
        w.getDecorView().getWindowVisibleDisplayFrame(r);
        // The top of the visible frame is the status bar height, and it is 0 when nothing covers
        // the top of the window.
        return r.top;

    }
    public int getHeightOfTitle() {
        return heightOfTitle;
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false disables the search UI for these activities.
        return false;
    }

}

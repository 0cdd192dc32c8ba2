/*
 * Opens the web list screen for a component. It reads colours, a list mode and a URL from the
 * component's property plist, turns them into Intent extras and starts a tablet master-list
 * activity or a phone list activity. Web_list_Manager.destroy() runs at the start of every launch,
 * before any extra is built. The component sets isHiden at construction, serves its icon from the
 * app assets and removes itself by deleting the file tree at componentPath.
 */
package web_list.component;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.config.BuildMode;
import zalnorix.bll.config.ConfigFactory;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.lancher.DirectComponent;
import zalnorix.bll.search.SearchResultItem;
import zalnorix.xml.plist.domain.PListObject;

import web_list.activity.WebMasterListActivity;
import web_list.activity.Web_list;
import web_list.bll.Web_list_Manager;

public class Web_list_Component extends DirectComponent {

    Context context;

    public Web_list_Component(Context context, String componentPath) {
        super(context, componentPath);
        this.context = context;
        this.isHiden = true;
    }

    @Override
    public InputStream getIconInputStream() {
        InputStream is = null;
        try {
            is = mContext.getAssets().open(this.iconPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }

    @Override
    public void removeComponent() {
        // componentPath is used as a filesystem path, the same value later passed to the activity
        // as the componentPath extra.
        File componetFile = new File(componentPath);
        Log.v("Remove component",componetFile.getAbsolutePath());
        ApplicationPDB.deleteFiles(componetFile);

    }

    @Override
    public void startComponentView(Context context, Component componentChild ) {

       // Delegates with no search result, so both entry points build the same intent.
       startComponentView(context, componentChild,null);

    }
    @Override
    public void startComponentView(Context context, Component componentChild, SearchResultItem sourchRezalt) {

        Web_list_Manager.destroy();
        // Started by a URL, with no child, the list takes its settings from this component.
        if (componentChild == null) {
            componentChild = this;
        }

        // Each key lookup yields null when absent; the null checks below turn a missing key into a
        // 0 extra.
        PListObject properyValueColorBG = ((zalnorix.xml.plist.domain.Dict) componentChild.getProperyPlist().getRootElement()).getConfigurationObject("LOL-iPhoneListBackground");
        PListObject properyValueColorText = ((zalnorix.xml.plist.domain.Dict) componentChild.getProperyPlist().getRootElement()).getConfigurationObject("LOL-iPhoneListTextColor");
        PListObject properyValueListMode = ((zalnorix.xml.plist.domain.Dict) componentChild.getProperyPlist().getRootElement()).getConfigurationObject("LOL-iPhoneListMode");

        Intent intent;
        if (!ApplicationPDB.getInstance().isPohone()) {


            intent = new Intent(context, WebMasterListActivity.class);

            // On tablets the background comes from the iPad key instead, while the text colour is
            // read again from the iPhone key.
            properyValueColorBG = ((zalnorix.xml.plist.domain.Dict) componentChild.getProperyPlist().getRootElement()).getConfigurationObject("LOL-iPadListBackground");
            properyValueColorText = ((zalnorix.xml.plist.domain.Dict) componentChild.getProperyPlist().getRootElement()).getConfigurationObject("LOL-iPhoneListTextColor");


        } else {
            intent = new Intent(context, Web_list.class);
        }
        PListObject properyValueLOL = ((zalnorix.xml.plist.domain.Dict) componentChild.getProperyPlist().getRootElement()).getConfigurationObject("LOL-URL");


        if (properyValueLOL != null) {
            // The URL entry is a dict holding one value per environment: "qa" is used in DEBUG
            // build mode and "production" in any other mode. If LOL-URL is absent, no URL extra is
            // added at all.
            if (ConfigFactory.getInstance(context).getBuildModeState() == BuildMode.DEBUG)
            {
                intent.putExtra("LOL-URL", ((zalnorix.xml.plist.domain.Dict) properyValueLOL).getConfiguration("qa").getValue()  );
            }
            else {
                intent.putExtra("LOL-URL", ((zalnorix.xml.plist.domain.Dict) properyValueLOL).getConfiguration("production").getValue()  );

            }

        }
        zalnorix.xml.plist.domain.String stringColorBG = (zalnorix.xml.plist.domain.String) properyValueColorBG;
        if (stringColorBG != null) {
            // A background starting with "cell" names a resource file rather than a colour, e.g.
            // "cell_bg" gives colorBG 0 and resourseBG "cell_bg"; any other string goes through
            // parseColor.
            if(stringColorBG.getValue().startsWith("cell"))
            {   intent.putExtra("colorBG", 0);
                intent.putExtra("resourseBG",  stringColorBG.getValue());
            }
            else{
                intent.putExtra("colorBG", parseColor(stringColorBG.getValue()));
           }
        } else {
            // 0 stands for "no colour set", matching the adapter's checks against 0 before it
            // falls back to default colours.
            intent.putExtra("colorBG", 0);
        }
        zalnorix.xml.plist.domain.String stringColorText = (zalnorix.xml.plist.domain.String) properyValueColorText;
        if (stringColorText != null) {
            intent.putExtra("colorText", parseColor(stringColorText.getValue()));
        } else {
            intent.putExtra("colorText", 0);
        }

        zalnorix.xml.plist.domain.Integer intListMode = (zalnorix.xml.plist.domain.Integer) properyValueListMode;
        if (intListMode != null) {
            Log.v("list mode", "" + intListMode);
            intent.putExtra("listMode", intListMode.getValue());
        } else {
            intent.putExtra("listMode", 0);
        }
        // componentChild is this component when none was passed, so these identify whichever
        // component supplied the properties.
        intent.putExtra("UniqueID", componentChild.UniqueID);
        intent.putExtra("componentName", componentChild.componentName);
        intent.putExtra("componentPath", componentChild.componentPath);

        context.startActivity(intent);

    }




}

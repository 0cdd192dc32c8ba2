/*
 * Opens a reader library from the launcher. Removing it deletes its whole folder. Viewing it fills
 * a Constants from the child component, copies a preinstalled library out of the assets and loads
 * the library information. It then starts the list activity, or the covers one for type 3, and
 * passes the settings as intent extras.
 */
package pdfReader.component;

import android.content.Context;
import android.content.Intent;

import java.io.File;

import pdfReader.activity.JReaderCoversActivity;
import pdfReader.activity.JReaderSimpleListActivity;
import pdfReader.bll.Constants;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.lancher.DirectComponent;
import zalnorix.bll.search.SearchResultItem;

public class jReaderComponent extends DirectComponent{
    public jReaderComponent(Context context, String componentPath) {
        super(context, componentPath);
    } 
   
    @Override
    public void removeComponent() {
        File componetFile = new File(componentPath);
        ApplicationPDB.deleteFiles(componetFile);
    }

    @Override
    public void startComponentView(Context context,Component componentChild) {
        // Opens the view without a search result; the three-argument version does not use that
        // argument.
        startComponentView(context, componentChild, null);
    }
    @Override
    public void startComponentView(Context context,Component componentChild,SearchResultItem sourchRezalt) {
        Constants constants = new Constants();
        constants.componentPath = componentChild.componentPath;
        constants.uniqID = componentChild.UniqueID;
        // A library shipped in the app's assets is copied once to its folder, where its issues
        // download; the copy is content only, so it is not taken for a downloaded component.
        if (componentChild.isPreInstalled) {
            ApplicationPDB.getInstance(context).copyFilesFromAssetsToFileSystem(constants.componentPath, constants.getRootFolder(context));
            new File(constants.getRootFolder(context), "Info.plist").delete();
        }
        // Runs after the asset copy and the Info.plist removal, so it sees the folder as they
        // leave it.
        constants.initjReaderComponentInformation(context);
        Intent intent = new Intent(context,JReaderSimpleListActivity.class);
        // library type 3 uses the covers layout
        if (constants.libType == 3) {
            intent = new Intent(context,JReaderCoversActivity.class);
        }
        
        // The receiving activity must read these extras under the same literal keys.
        intent.putExtra("constants.componentPath", constants.componentPath);
        intent.putExtra("constants.BASE_URL_TO_DOWNLOAD", constants.BASE_URL_TO_DOWNLOAD);
        intent.putExtra("constants.libType", constants.libType);
        intent.putExtra("constants.uniqID", constants.uniqID);
        intent.putExtra("title", constants.libTitle);
        context.startActivity(intent);

    }
}

/*
 * Holds the issues of the library being shown, as a process-wide instance made by createJRManager;
 * getInstance returns null until then, and JRIssue's plist constructor relies on it. setData loads
 * the issues from plist files and sorts them with JRIssue.COMPARATOR. For a type 3 library it also
 * groups them into a cover tree keyed by volume and issue. destroyData empties the collections but
 * keeps the instance, while destroy drops the instance and finishes the activity it was built
 * with.
 */
package pdfReader.controls.issue;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import pdfReader.bll.Constants;

import zalnorix.xml.plist.domain.PList;

public class JRManager
{
    
    /*
     * Class javaReaderManager is for managing content (build tree) and other
     */
    private static JRManager                                                          instance;
    private Context                                                                   mContext;
    /**
     * Set only by destroyData and never reset, so isEmptyData reports whether the data was
     * destroyed, not whether the lists hold issues.
     */
    private boolean                                                                 dataDestroyed = false;
    private LinkedHashMap<String, LinkedHashMap<String, ArrayList<JRIssue>>>          treeMapCover;
    private ArrayList<JRIssue>                                                        issueList;
    private Constants                                                                 constants;

    /* Singleton pattern */
    public static void createJRManager(Context mContext, Constants constants){
        // Each call replaces the previous instance together with its loaded data.
        instance = new JRManager(mContext,constants);
    }

    public static JRManager getInstance()
    {
        return instance;
    }

    public static void destroy()
    {
        if (instance != null)
        {
            instance.issueList = null;
            instance.treeMapCover = null;
            ((Activity) instance.mContext).finish();
            instance = null;
        }
    }

    /* Constructor */
    public JRManager(Context mContext, Constants constants)
    {
        this.mContext = mContext;
        this.constants = constants;

    }

    public void destroyData()
    {
        // Needs both collections to exist, that is, iniContent must have run for a type 3 library.
        treeMapCover.clear();
        issueList.clear();
        dataDestroyed = true;
    }

    public boolean isEmptyData()
    {
        return dataDestroyed;
    }

    /* Getters & Setters */


    public Constants getConstants()
    {
        return constants;
    }

    public void setData()
    {
                iniContent();
    }

    public void iniContent()
    {
        // Loading replaces the list. The cover tree below is built from it, so the sort order
        // decides the order of the covers.
        issueList = initIssues(mContext);

        // library type 3 uses the covers layout
        if (constants.libType == 3)
            treeMapCover = initJRCovers();
    }

    /*
     * Loads the issues from the .plist files of the documents folder (or of the preinstalled one) and sorts them.
     */
    private ArrayList<JRIssue> initIssues(Context mContext)
    {
        ArrayList<JRIssue> result = new ArrayList<JRIssue>();
        String propPath;
        File rootFolder = constants.getRootFolder(mContext);
        // An existing root folder wins even when its documents folder is missing; that gives an
        // empty list rather than the preinstalled issues.
        if (rootFolder.exists())
        {
            File documentsFolder = constants.getDocumentsFolder(mContext);
            if(documentsFolder.exists()){
                String[] ss = documentsFolder.list();
                for (String fileName : ss)
                {
                    if (fileName.endsWith(".plist"))
                    {
                        File filePropery = new File(documentsFolder, fileName);
                        PList property = Constants.loadComponentProperty(filePropery.getAbsolutePath());

                        // Issues without a uniqueid are kept here; the preinstalled branch below
                        // drops them.
                        if (property != null)
                            result.add(new JRIssue(property, filePropery.getParent()));

                    }
                }
            }
        }
        else if (constants.getRootPreInstalledFolder().exists())
        {
            File documentsFolder = constants.getDocumentsFolderPreinstall();
            String[] ss = documentsFolder.list();
            for (String fileName : ss)
            {
                if (fileName.endsWith(".plist"))
                {

                    propPath = new File(documentsFolder.getAbsolutePath(),fileName).getAbsolutePath();
                    PList property = Constants.loadComponentProperty(propPath);
                    if (property != null)
                    {
                        // The issue path is the preinstalled documents folder, so the cover and
                        // download paths resolve there.
                        JRIssue jrIssue = new JRIssue(property, documentsFolder.getAbsolutePath());
                        if( ! (jrIssue.getUniqueid()==null || jrIssue.getUniqueid().length()==0) )
                            result.add(jrIssue);
                    }
                }
            }

        }


        for(JRIssue issue:result)
            Log.i("issue:", "vol:"+issue.getVolumeNumber()+" is:"+issue.getIssueNumber()+
                    " sort:"+issue.getSortOrder()+" title:"+issue.getTitle() );

         // Logged before and after sorting so that the change in order can be compared.
         Collections.sort(result, JRIssue.COMPARATOR);

        for(JRIssue issue:result)
            Log.e("issue:", "vol:"+issue.getVolumeNumber()+" is:"+issue.getIssueNumber()+
                    " sort:"+issue.getSortOrder()+" title:"+issue.getTitle() );
        return result;
    }

    /*
     * Builds the cover tree: key "volume.issue" -> value(LinkedHashMap(key description) -> value(issues)).
     */
    public LinkedHashMap<String, LinkedHashMap<String, ArrayList<JRIssue>>> initJRCovers()
    {
        LinkedHashMap<String, LinkedHashMap<String, ArrayList<JRIssue>>> mapCover = new LinkedHashMap<String, LinkedHashMap<String, ArrayList<JRIssue>>>();
        String cover;
        String issueTitle;
        // Walks the already sorted list, and LinkedHashMap keeps first-insertion order, so covers
        // and descriptions appear in sorted-issue order. For example, three volume 2 issue 1
        // entries with descriptions A, A and B give "2.1" -> {A: [first, second], B: [third]}.
        for (JRIssue issue : issueList)
        {
            cover = String.format("%s.%s", issue.getVolumeNumber(), issue.getIssueNumber());
            issueTitle = issue.getDescription();

            LinkedHashMap<String, ArrayList<JRIssue>> mapIssue = new LinkedHashMap<String, ArrayList<JRIssue>>();
            if (mapCover.containsKey(cover))
            {
                mapIssue = mapCover.get(cover);
            }
            else
            {
                mapCover.put(cover, mapIssue);
            }

            ArrayList<JRIssue> issueListForCover = new ArrayList<JRIssue>();
            if (mapIssue.containsKey(issueTitle))
            {
                issueListForCover = mapIssue.get(issueTitle);
            }
            else
            {
                mapIssue.put(issueTitle, issueListForCover);
            }

            // JRIssue defines no equals, so this check compares references and skips only the very
            // same object.
            if (!issueListForCover.contains(issue))
                issueListForCover.add(issue);
        }
        return mapCover;
    }

    public ArrayList<JRIssue> getIssuesList()
    {
        return issueList;
    }

    public LinkedHashMap<String, ArrayList<JRIssue>> getIssuesList(String cover)
    {
        // Returns null both when no tree was built and when the cover key is unknown.
        return treeMapCover == null ? null : treeMapCover.get(cover);
    }

    public LinkedHashMap<String, LinkedHashMap<String, ArrayList<JRIssue>>> getTreeMapCover()
    {
        return treeMapCover;
    }

    public File coverFile(final String coverName){
        File file ;
        // Uses the downloaded documents folder when it exists, and the preinstalled one otherwise.
        // The returned file may not exist; for example, the name "2.1" looks for cover.2.1.png and
        // then cover.2.1.jpg.
        if(constants.getDocumentsFolder(mContext).exists()){
            // cover file is cover.<coverName>.png, or .jpg if there is no png
            file = new File(constants.getDocumentsFolder(mContext),String.format("cover.%s.png", coverName));
            if(!file.exists())
                file = new File(constants.getDocumentsFolder(mContext),String.format("cover.%s.jpg", coverName));
         
        }else{
            // cover file is cover.<coverName>.png, or .jpg if there is no png
            file = new File(constants.getDocumentsFolderPreinstall(),String.format("cover.%s.png", coverName));
            if(!file.exists())
                file = new File(constants.getDocumentsFolderPreinstall(),String.format("cover.%s.jpg", coverName));
        }
        return file;
    }
}

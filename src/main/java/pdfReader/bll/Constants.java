/*
 * Describes one reader component, identified by uniqID, with a preinstalled copy at componentPath.
 * It locates the component's folders either under the application's component storage or at the
 * preinstalled path. initjReaderComponentInformation reads library.plist and fills the title, the
 * library type and the download URL template, so uniqID and componentPath must be set before it
 * runs. The static loader decodes a plist file using the encoding its XML declaration names, and
 * two helpers copy a stream to a file and delete a folder tree.
 */
package pdfReader.bll;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.target.TargetFactory;
import zalnorix.plist.util.Stringer;
import zalnorix.xml.plist.domain.Dict;
import zalnorix.xml.plist.domain.PList;
import zalnorix.xml.plist.domain.PListObject;

public class Constants{		

	/**
	 * The "<uid>" placeholder stays in the template. Init replaces only the part before it, and
	 * only when the plist gives a downloadBaseURL.
	 */
	public String BASE_URL_TO_DOWNLOAD = "http://download.reader-host.example/jreader/library/<uid>/document.pdf";
	public String componentPath;
	public String uniqID;
	public int libType;
	public String libTitle;

	
	
	public final File getRootFolder(Context mContext) {
		return new File(ApplicationPDB.getInstance(mContext).getComponenFilePath(),uniqID+".component");
	}
	public final File getDocumentsFolder(Context mContext) {
		return new File(getRootFolder(mContext),"documents");
	}	
	
	
	public final File getRootPreInstalledFolder() {
		return new File(componentPath);
	}
	public final File getDocumentsFolderPreinstall() {
		return new File(getRootPreInstalledFolder(),"documents");
	}
	
	
	public void initjReaderComponentInformation(Context mContext) {
		String libPath="";
		
		// The installed copy wins over the preinstalled one. Its presence is judged by the root
		// folder, not by the plist inside it.
		if (getRootFolder(mContext).exists())		
			 libPath=getRootFolder(mContext).getAbsolutePath()+"/library.plist";
		else
			 libPath=getRootPreInstalledFolder().getAbsolutePath()+"/library.plist";
		
		File lbP=new File(libPath);
		
		if (lbP.exists())
		
		{
			PList properyPlist=null;
			// A missing file only prints a stack trace and leaves properyPlist null, so every
			// field keeps its current value.
			try {properyPlist=TargetFactory.getInstance().getComponentFactory().getPlistObject(new FileInputStream(libPath));
				} catch (FileNotFoundException e) {e.printStackTrace();}
			
			if (properyPlist!=null)
			{
				Dict dict=(Dict) properyPlist.getRootElement();
				
				/*
				 * Base part
				 */
				
				zalnorix.xml.plist.domain.String titleObject=null;
				titleObject=dict.getConfiguration("title");
				PListObject objectLib=null;
				objectLib=dict.getConfigurationInteger("libraryType");
				
				
				
				if (titleObject!=null)
				{	
					this.libTitle=titleObject.getValue();
				}
				if (objectLib!=null)
				{
					this.libType=((zalnorix.xml.plist.domain.Integer) objectLib).getValue();
				}
				
				zalnorix.xml.plist.domain.String baseUrlObject=dict.getConfiguration("downloadBaseURL");
				if (baseUrlObject!=null)
				{
					// A base of "B/" yields "B/<uid>/document.pdf", so the base must end with its
					// own separator.
					BASE_URL_TO_DOWNLOAD=baseUrlObject.getValue()+"<uid>/document.pdf";
				}
			
			}
		}
	}

	public static PList loadComponentProperty(String pathToPropery) {
		PList properyPlist=null;
		
			String encodingS="UTF-8";
	
		
		try {
		// The first pass decodes as UTF-8, which is enough to read the ASCII XML declaration.
		String 	dataFromFile=Stringer.convert(new FileInputStream(pathToPropery),encodingS).getBuilder().toString();
		
		// re-read the file if its XML declaration names another encoding
		int stIndex=dataFromFile.indexOf(" encoding=\"");		
		if (stIndex>=0)
		{
			stIndex+=" encoding=\"".length();
			// For encoding="ISO-8859-1", endIndex is 10, the length of the name, so the substring
			// gives the name itself. An empty value gives endIndex 0 and keeps UTF-8.
			int endIndex=dataFromFile.substring(stIndex).indexOf("\"");
			if (endIndex>0)
			{
				
				encodingS=dataFromFile.substring(stIndex, stIndex+endIndex);
				// "UTF-8", "utf8" and "Utf-8" all normalise to utf8, and each of them skips the
				// second read.
				if (!encodingS.replace("-", "").toLowerCase().equals("utf8"))
				{
					dataFromFile= Stringer.convert(new FileInputStream(pathToPropery),encodingS).getBuilder().toString();
				}
			}
		}
		
			properyPlist=TargetFactory.getInstance().getComponentFactory().getPlistObject(dataFromFile);
		} 
		catch (Exception e1) {e1.printStackTrace();}		
		return properyPlist;
		
	}
	public void saveFile(InputStream inputFile, FileOutputStream outputFile) {	
		if (inputFile!=null)
		{
		
		byte[] buf = new byte[1024];
		int len;
		try {	
			// The loop ends at -1 (end of stream) and also on a zero-length read. The caller keeps
			// ownership of inputFile, which this method never closes.
			while ((len = inputFile.read(buf)) > 0) {
				outputFile.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally
		{		
			try {
				outputFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
		
		}	
	}
	
	/**
	 * Remove files from directory
	 * @param fDir - directory 
	 */
	public  void deleteFiles(File fDir)
	{
		 // The method recurses into subfolders before deleting each entry, because File.delete
		 // removes a folder only when it is empty. A plain file passed in skips the loop and is
		 // deleted at the end.
		 if (fDir.isDirectory()){
		        String[] FileList = fDir.list();
		        for(String filePath : FileList){		        	
		        	Log.i("filePath ", filePath);
		    	   File escalare = new File(fDir.getAbsolutePath() + "/" + filePath);	   		   
	        
		           if (escalare.isDirectory()) {
		        	   deleteFiles(escalare);
		            }	           
	              escalare.delete();
		        }
		     }
		     fDir.delete();
	}
}

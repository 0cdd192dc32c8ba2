/*
 * Stores a page's drawing annotations as two serialized files in an "annotations" subfolder. One
 * file holds the list of DrawingObject figures and the other holds a two-element [width, height]
 * list, which is the canvas size at save time. Loading reads both files and rescales the figures
 * when the current size differs from the saved one. Saving writes a CommandManager's shown figures
 * and the size, then clears that manager's undo and redo history. A static method renders
 * serialized figures to a PNG, and the instance paths are fixed once in the constructor.
 */
package com.zalnolin.jreader.editingTools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zalnolin.jreader.editingTools.controls.CommandManager;
import com.zalnolin.jreader.editingTools.figures.DrawingObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class AnnotationMaster {
	
	/**
	 * Path of the serialized figure list for one page; set in the constructor and shared by
	 * loading, saving and deleting.
	 */
	String drawingsHistoryPAth="";
	/**
	 * Path of the serialized [width, height] list recorded next to the figures.
	 */
	String infoAnnotationsPath="";
	/**
	 * For page 3 under /p the files become /p/annotations/3annotationsObjects.ser and
	 * /p/annotations/3annotationsInfo.ser; the folder is created only if it is missing.
	 */
	public AnnotationMaster(String pathTopage,int pagenum){
		File folder = new File(pathTopage + "/" + "annotations");
		if (!folder.exists()) {
			folder.mkdir();
		}
		drawingsHistoryPAth =folder.getAbsolutePath() + "/" + pagenum + "annotationsObjects.ser";
		infoAnnotationsPath=folder.getAbsolutePath() + "/" + pagenum + "annotationsInfo.ser";
	}
	
	/**
	 * True only when both files exist, so figures saved without a size file count as no
	 * annotations.
	 */
	public boolean isAnnotationExists(){
		return (new File(drawingsHistoryPAth)).exists()&&(new File(infoAnnotationsPath)).exists();
	}
	
	/**
	 * A missing figure file gives an empty list, and a missing size file returns the figures in
	 * stored coordinates; otherwise figures are scaled in place from the saved size to firstcurrW
	 * x firstcurrH.
	 */
	public ArrayList<DrawingObject> getAnnotationDrawings(int firstcurrW,int firstcurrH  ){
		
		ArrayList<DrawingObject> historyArray = new ArrayList<DrawingObject>();
		try {
			if((new File(drawingsHistoryPAth)).exists()){
				FileInputStream fis = new FileInputStream(drawingsHistoryPAth);
				try {
					ObjectInputStream in = new ObjectInputStream(fis);
					// Unchecked cast: element types are not verified here, so a mismatch shows up
					// only when elements are used later.
					historyArray = (ArrayList<DrawingObject>) in.readObject();
					in.close();
				} finally {
					fis.close();
				}
				if((new File(infoAnnotationsPath)).exists()){
	            	FileInputStream fisInfo = new FileInputStream(infoAnnotationsPath);
					ArrayList<Integer> hwParam;
					try {
						ObjectInputStream info = new ObjectInputStream(fisInfo);
						hwParam = (ArrayList<Integer>) info.readObject();
						info.close();
					} finally {
						fisInfo.close();
					}
					checkIfNeedToRecalculateHistoryCoordinates(historyArray,hwParam,firstcurrW,firstcurrH);
				}
			} 
		}
		catch(Exception ex){
			ex.printStackTrace();
			// Any failure, including one in the size file after the figures were read, discards
			// everything and returns an empty list.
			historyArray = new ArrayList<DrawingObject>();
		}
		return historyArray;
	}
	
	/**
	 * Writes the figures before the size; an IOException on the first write skips the size file
	 * and cleanHistory, so undo and redo survive a failed save.
	 */
	public void saveAnnotationsDrawings(CommandManager commandManager,int w,int h){
		
		try {
			// Switches edit mode off on every shown figure before it is written.
			commandManager.clearEditModeFromFigureIfOn();
			ArrayList<DrawingObject> toWriteNew=new ArrayList<DrawingObject>();
			
			
			// A fresh ArrayList holding the same figure objects (not copies), matching the
			// ArrayList cast used when reading.
			toWriteNew.addAll(commandManager.getCurrentStack()) ;
			for(int i=0;i<commandManager.getCurrentStack().size();i++){
				toWriteNew.get(i).toString();
			}
			FileOutputStream out = new FileOutputStream(new File(drawingsHistoryPAth));
			try {
				ObjectOutputStream os = new ObjectOutputStream(out);
				os.writeObject(toWriteNew);
				os.close();
			} finally {
				out.close();
			}
			
			// Order matters: readers take index 0 as the width and index 1 as the height.
			ArrayList<Integer> hwParam=new ArrayList<Integer>();
			hwParam.add(w);
			hwParam.add(h);
			
			FileOutputStream outInfo = new FileOutputStream(new File(infoAnnotationsPath));
			try {
				ObjectOutputStream osInfo = new ObjectOutputStream(outInfo);
				osInfo.writeObject(hwParam);
				osInfo.close();
			} finally {
				outInfo.close();
			}
			// Reached only after both writes succeed; the shown figures are kept and undo/redo are
			// emptied.
			commandManager.cleanHistory();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Each factor is larger/smaller, inverted when shrinking; saved 800x600 to current 400x300
	 * gives 0.5 and 0.5. Scaling runs only when both width and height differ, and returns true
	 * then, even if history is null.
	 */
	public boolean checkIfNeedToRecalculateHistoryCoordinates(ArrayList<DrawingObject> history,ArrayList<Integer> lastHW,int currW,int currH){
		boolean recalculated=false;
        // lastHW needs at least two entries; otherwise get throws, which getAnnotationDrawings
        // catches and turns into an empty list.
        int lastW=lastHW.get(0);
        int lastH=lastHW.get(1);
        if (currW != lastW && currH != lastH ){
        	
            float Scale_width = (float) Math.max(lastW, currW) /Math.min(lastW, currW);
            if(currW<lastW)
            	Scale_width=1/Scale_width;
            float Scale_height = (float) Math.max(lastH, currH) / Math.min(lastH, currH);
            if(currH<lastH)
            	Scale_height=1/Scale_height;
            	
            if(history!=null){
        		synchronized(history){
         		   Iterator i = history.iterator();
         		   
         		   while(i.hasNext()){
         				
                       DrawingObject  drawingObject = (DrawingObject) i.next();
                          drawingObject.transform(Scale_width, Scale_height);
                        
                        
                    }
                 }	
            }
            
  
         recalculated=true;
       }
        return recalculated;
	      
	}
	/**
	 * File names use pageNumber-1, so page 1 reads the 0-prefixed files, taken directly from
	 * cacheFolder. The path is returned even when no PNG was written (missing files, empty list or
	 * exception).
	 */
	public static String createBitmapFromHistory(File cacheFolder,int pageNumber){
    	int lastW=0;
    	int lastH=0;
    	String pathToBitmap= cacheFolder +"/" + (pageNumber-1) + "annotations.png";
        File infoFile = new File( cacheFolder +"/" + (pageNumber-1) + "annotationsInfo.ser");
        File historyFile = new File( cacheFolder +"/" +(pageNumber-1) + "annotationsObjects.ser");
        Bitmap mBitmap;
        Canvas canvas;
        ArrayList<DrawingObject>  historyArray=new ArrayList<DrawingObject>();
        try {
           if(infoFile.exists()&&historyFile.exists()){
               FileInputStream fisInfo = new FileInputStream(infoFile);
       	    	ObjectInputStream info = new ObjectInputStream(fisInfo);
        		ArrayList<Integer> hwParam = (ArrayList<Integer>) info.readObject();
       	        
        		info.close();
                
                FileInputStream fis = new FileInputStream(historyFile);
    	       ObjectInputStream in = new ObjectInputStream(fis);
    	       historyArray= (ArrayList<DrawingObject>) in.readObject();
    	       in.close();
    	       
    	       // Needs a size pair and at least one figure; the bitmap takes the saved size, so
    	       // figures need no rescaling.
    	       if(hwParam.size()>1&&historyArray.size()>0){
        		   lastW=hwParam.get(0);
              	   lastH=hwParam.get(1);
              	   mBitmap = Bitmap.createBitmap(lastW, lastH, Bitmap.Config.ARGB_8888);
                   canvas = new Canvas(mBitmap);
               	   if(mBitmap!=null)
         	   			canvas.drawBitmap(mBitmap, 0, 0, new Paint());
                   if(historyArray.size()>0)
                   synchronized(historyArray) {
	         		   Iterator j = historyArray.iterator();
	         		   
	         		   while(j.hasNext()){
	         				DrawingObject item = (DrawingObject) j.next();
	         			  	// Scale 1 draws each figure at its stored coordinates.
	         			  	item.draw(canvas,1f);	         				
	         		   }
                   }    		   
                   
                   
                   
         	       
                   FileOutputStream out = new FileOutputStream(new File(pathToBitmap));
                   try {
                      // PNG is lossless, so the quality value 100 has no effect.
                      mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                   } finally {
                      out.close();
                   }
                             
    	    	        
            		}  
               }
        } catch (Exception e) {
                         e.printStackTrace();
             }
   
        
        return pathToBitmap;
    }
	/**
	 * Removes both page files; a missing file raises no error.
	 */
	public void deleteFiles() {
		try{
			(new File(drawingsHistoryPAth)).delete();
		    (new File(infoAnnotationsPath)).delete();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }	
	}
	
}

/*
 * Keeps one page's drawing figures together with their undo and redo history. The shown list holds
 * the live figures that executeAll draws. The undo list holds getCopy snapshots in order of
 * change, matched to shown figures by getId, and undo moves the replaced states onto the redo
 * list. Deletions are pushed with getCopy(true), and undo restores figures whose top snapshot
 * reports isDeleted. Figures loaded from file are kept apart in savedInFileHistory, which undo
 * falls back to when no earlier snapshot of a figure exists.
 */
package com.zalnolin.jreader.editingTools.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.Log;

import com.zalnolin.jreader.editingTools.figures.DrawingObject;
import com.zalnolin.jreader.editingTools.figures.DrawingText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CommandManager {
	/**
	 * Snapshots of figure states, newest last; several entries can share one id.
	 */
	private List<DrawingObject> undoStack ;
	/**
	 * States taken off the screen by undo, newest last; emptied by any new action.
	 */
	private List<DrawingObject> redoStack; 
	/**
	 * Live figures in drawing order; later entries paint over earlier ones.
	 */
	private List<DrawingObject> currentStackToShowOnScreen;
	/**
	 * Originals loaded from file; their copies on screen can change while these stay as undo's
	 * base state.
	 */
	private List<DrawingObject> savedInFileHistory;
	private boolean onConfigChange=false;
	/**
	 * Page number; used here only in log output.
	 */
	int id=-1;
	/**
	 * Creates a new ComandManager which is used to add and execute the drawing commands.
	 */
	public CommandManager(int page) {
		id=page;
		currentStackToShowOnScreen = new ArrayList<DrawingObject>();
		redoStack = Collections.synchronizedList(new ArrayList<DrawingObject>());
		undoStack = Collections.synchronizedList(new ArrayList<DrawingObject>());
		savedInFileHistory= Collections.synchronizedList(new ArrayList<DrawingObject>());
		
	}
	
	/**
	 * Adds a DrawingObject to the CommandManager.
	 */
	
	public void addCommand(DrawingObject command) {
		// Redo is cleared because a new action invalidates it. The figure itself goes on screen,
		// while undo gets a copy so later edits to the shown figure don't change the recorded
		// state.
		Log.v("add:","new figure" +  command.toString());
		redoStack.clear();
		currentStackToShowOnScreen.add(command);
		undoStack.add(command.getCopy(false));
		
		
		
		
	}
	
	
	/**
	 * With several snapshots, a non-deleted top entry is undone by restoring the previous snapshot
	 * with the same id. Failing that, it falls back to the loaded-file copy, and failing both it
	 * removes the figure. Example: add A (undo [A1]), record a move (undo [A1, A2]), then undo:
	 * the shown A is pushed to redo and replaced by a copy of A1.
	 */
	public void undo() {
		
		int length = undoStack.size();
		if (length>1){
			
			DrawingObject currentShown=undoStack.get(length-1);
			
			// A deleted top entry is handled further down by putting a copy back on screen.
			if(!currentShown.isDeleted()){
				DrawingObject prevState=null;
				for(int j=undoStack.size()-2;j >=0; j-- ){
					DrawingObject item=undoStack.get(j);
					if(item.getId()==currentShown.getId()){
						prevState=item.getCopy(false);
						break;
					}
				}
				if(prevState!=null ){
					for(int i=0;i<this.currentStackToShowOnScreen.size();i++){
						DrawingObject curOne = this.currentStackToShowOnScreen.get(i);
						if(curOne.getId()==currentShown.getId()){
							
							redoStack.add(curOne.getCopy(false));
							this.currentStackToShowOnScreen.remove(i);
							break;
						}
					}
					// The restored state is appended, so the figure moves to the top of the
					// drawing order.
					currentStackToShowOnScreen.add(prevState);
					undoStack.remove(length-1);
				}else { 
					DrawingObject cfromHistoryOne=null;
					// No break, so the last file entry with a matching id wins.
					for(int i=0;i<this.savedInFileHistory.size();i++){
						if( this.savedInFileHistory.get(i).getId()==currentShown.getId()){
							  cfromHistoryOne = this.savedInFileHistory.get(i).getCopy(false);
							   
						}
						    
					}
				    if(cfromHistoryOne!=null){
				    	for(int i=0;i<this.currentStackToShowOnScreen.size();i++){
							DrawingObject curOne = this.currentStackToShowOnScreen.get(i);
							if(curOne.getId()==cfromHistoryOne.getId()){
								
								redoStack.add(curOne.getCopy(false));
								this.currentStackToShowOnScreen.remove(i);
								break;
							}
						}
						// Added even if no shown figure matched the id.
						currentStackToShowOnScreen.add(cfromHistoryOne);
				    }
				    else{
				    	// No earlier state anywhere means the figure was newly added, so undo
				    	// removes it.
				    	for(int i=0;i<this.currentStackToShowOnScreen.size();i++){
							DrawingObject curOne = this.currentStackToShowOnScreen.get(i);
							if(curOne.getId()==currentShown.getId()){
								
								redoStack.add(curOne.getCopy(false));
								this.currentStackToShowOnScreen.remove(i);
								break;
							}
						}
						
				    }
					undoStack.remove(length-1);
				}
			}else {
				currentStackToShowOnScreen.add(currentShown.getCopy(false));
				// The redo entry is a deletion copy, so redo deletes the figure again.
				redoStack.add(currentShown.getCopy(true));
				
				undoStack.remove(length-1);
			}
		}
		else if (length>0){
					// A single snapshot has no older state to search; it checks deletion first,
					// then the file copy, then removal.
					DrawingObject last=undoStack.get(0);
					DrawingObject cfromHistoryOne=null;
					for(int i=0;i<this.savedInFileHistory.size();i++){
					   	     if( this.savedInFileHistory.get(i).getId()==last.getId()){
								cfromHistoryOne = this.savedInFileHistory.get(i).getCopy(false);
						    }
					}
					
					    if (last.isDeleted()){
					    	currentStackToShowOnScreen.add(last.getCopy(false));
					    	redoStack.add(last.getCopy(true));
					    	undoStack.remove(0);
					    	
					    }
					    else if(cfromHistoryOne!=null){
							for(int i=0;i<this.currentStackToShowOnScreen.size();i++){
								DrawingObject curOne = this.currentStackToShowOnScreen.get(i);
								if(curOne.getId()==last.getId()){
									
									redoStack.add(curOne.getCopy(false));
									this.currentStackToShowOnScreen.remove(i);
									break;
								}
							}
							currentStackToShowOnScreen.add(cfromHistoryOne);
							undoStack.remove(0);
							
						}else {
							redoStack.add(last.getCopy(false));
							
							for(int i=0;i<this.currentStackToShowOnScreen.size();i++){
								DrawingObject curOne = this.currentStackToShowOnScreen.get(i);
								if(curOne.getId()==last.getId()){
									this.currentStackToShowOnScreen.remove(i);
									break;
								}
							}
							undoStack.remove(0);
						}
								
		}
		// Each undo dumps all three lists to the verbose log.
		Log.v("IN arrays : ","=============================");
			for(int i=0; i<redoStack.size();i++){
				Log.v("redo =:", "" + redoStack.get(i).toString());
			}
			for(int i=0; i<undoStack.size();i++){
				Log.v("undoStack =:", "" + undoStack.get(i).toString());
			}
			for (int i=0;i<currentStackToShowOnScreen.size();i++){
				Log.v("currentStackToShowOnScreen =:", "" + currentStackToShowOnScreen.get(i).toString());
			}
			Log.v("------ : ","=============================");
	}
	/**
	 * Acts only when the last shown figure is a DrawingText. It removes that figure when its value
	 * is an empty string and calls its undo either way; the undo and redo lists are untouched.
	 */
	public void undoLastIfEmpty(){
		
		DrawingText undoCommand;
		int length= currentStackLength(); 
		if (length>0){
			if(length-1>=0){
				if(currentStackToShowOnScreen.get(length-1) instanceof DrawingText){
					undoCommand = (DrawingText) currentStackToShowOnScreen.get(length-1);
					if (undoCommand.getValue().equals("")){
						currentStackToShowOnScreen.remove(length-1);
					}
					undoCommand.undo();}
			}
		}
	}
		
   /**
    * Drops the last shown figure and calls its own undo, leaving the undo and redo lists as they
    * are.
    */
   public void undoLast(){
		
		DrawingObject undoCommand;
		int length= currentStackLength(); 
		if (length>0){
			if(length-1>=0){
				
				undoCommand = currentStackToShowOnScreen.get(length-1);
					
				currentStackToShowOnScreen.remove(length-1);
					
					undoCommand.undo();}
			}
		}
   public int currentStackLength(){
		return currentStackToShowOnScreen.toArray().length;
	}
	/**
	 * Draws in list order while holding the shown list's lock.
	 */
	public void executeAll(Canvas canvas,float scaleFactor) {
		if(currentStackToShowOnScreen!=null)
		   synchronized(currentStackToShowOnScreen) {
		   Iterator i = currentStackToShowOnScreen.iterator();
		   
		   while(i.hasNext()){
				DrawingObject  drawingPath = (DrawingObject) i.next();
					drawingPath.draw(canvas,scaleFactor);
				
			}
	    }
		
	}
	
	public boolean hasMoreRedo() {
		return redoStack.toArray().length > 0;
	}
	
	public boolean hasMoreUndo() {
		return undoStack.toArray().length > 0;
	}
	
	/**
	 * For a deletion entry, it removes the matching shown figure and pushes a deletion copy to
	 * undo; if no figure matches, the entry stays on redo. For other entries, it replaces the
	 * shown figure with the redo object itself, or adds a copy if the figure is absent, as after
	 * undoing an addition.
	 */
	public void redo() {
		
		int length = redoStack.size();
		if (length>0){
			DrawingObject currentToRedo=redoStack.get(length-1);
			boolean consumed=false;
			if(currentToRedo.isDeleted()){
			    
				for(int i=0;i<this.currentStackToShowOnScreen.size();i++){
					DrawingObject curOne = this.currentStackToShowOnScreen.get(i);
					if(curOne.getId()==currentToRedo.getId()){
						undoStack.add(curOne.getCopy(true));
						this.currentStackToShowOnScreen.remove(i);
						redoStack.remove(length-1);
						break;
						
					}
				}
								
			}
			else{
				for(int i=0;i<this.currentStackToShowOnScreen.size();i++){
					DrawingObject curOne = this.currentStackToShowOnScreen.get(i);
					if(curOne.getId()==currentToRedo.getId()){
						undoStack.add(currentToRedo.getCopy(false));
						this.currentStackToShowOnScreen.remove(i);
						consumed=true;
						break;
					}
				}
				if (consumed==true){
					// The redo object itself, not a copy, becomes the live figure.
					currentStackToShowOnScreen.add(currentToRedo);
					redoStack.remove(length-1);
				}
				else{
					currentToRedo.getCopy(false);
					currentStackToShowOnScreen.add(currentToRedo.getCopy(false));
					undoStack.add(currentToRedo.getCopy(false));
					redoStack.remove(length-1);
					
				}
			}
			
		}
		Log.v("IN arrays : ","=============================");
		for(int i=0; i<redoStack.size();i++){
			Log.v("redo =:", "" + redoStack.get(i).toString());
		}
		for(int i=0; i<undoStack.size();i++){
			Log.v("undoStack =:", "" + undoStack.get(i).toString());
		}
		for (int i=0;i<currentStackToShowOnScreen.size();i++){
			Log.v("currentStackToShowOnScreen =:", "" + currentStackToShowOnScreen.get(i).toString());
		}
		Log.v("------ : ","=============================");
	}
	/**
	 * Shown figures and savedInFileHistory are kept, so undo can still fall back to loaded
	 * originals.
	 */
	public void cleanHistory(){
		Log.v("------ : ","=========cleanHistory====================");
		redoStack.clear();
		undoStack.clear();
	}
	
	public void cleanCurrent(){
		currentStackToShowOnScreen.clear();
	}
	
	public void cleanRedo(){
		redoStack.clear();
	}
	/**
	 * Rescales every figure in the shown, undo and redo stacks when both sides differ from the
	 * size stored in CommandManagersHistory. savedInFileHistory is rescaled too. Returns the
	 * factors used, or (1,1) when nothing changed. For example, a stored width of 600 and a new
	 * width of 1200 give 2.
	 */
	public PointF checkNeedToREcalculateCoordinates(Context mContext,int width,int height ){
		float Scale_width=1;
		float Scale_height=1;
		PointF p=new PointF(Scale_width,Scale_height);
		// Compares against the size kept by the CommandManagersHistory singleton; this method does
		// not update that size.
		int canvasW=CommandManagersHistory.getInstanse(mContext).getWidth();
        int canvasH=CommandManagersHistory.getInstanse(mContext).getHeight();
        Log.v("CM Last Command Manager w,h =", id+","+ canvasW +", " + canvasH);
        Log.v("CM New w,h =", id+","+ width +", " + height);
        if (width != canvasW && height != CommandManagersHistory.getInstanse(mContext).getHeight() ){
        	
        	 Scale_width = (float) Math.max(canvasW, width) / Math.min(canvasW, width);
            if(width<canvasW)
            	Scale_width=1/Scale_width;
            Scale_height = (float) Math.max(canvasH, height) / Math.min(canvasH, height);
            if(height<canvasH)
            	Scale_height=1/Scale_height;
            // The vertical factor is passed to DrawingObject before any figure is transformed.
            DrawingObject.setAddPart(Scale_height);
            
            if(currentStackToShowOnScreen!=null){
	    		synchronized(currentStackToShowOnScreen){
	    		   Iterator i = currentStackToShowOnScreen.iterator();
	    		   
	    		   while(i.hasNext()){
	    			
	    				
	                       DrawingObject  drawingObject = (DrawingObject) i.next();
	                      
	                          drawingObject.transform(Scale_width, Scale_height);
	                        
	                        
	                    }
	                 }	
	        }
        
            if(redoStack!=null){
	    		synchronized(redoStack){
	    		   Iterator i = redoStack.iterator();
	    		   
	    		   while(i.hasNext()){
	    			
	    				
	                       DrawingObject  drawingObject = (DrawingObject) i.next();
	                      
	                          drawingObject.transform(Scale_width, Scale_height);
	                        
	                        
	                    }
	                 }	
	        }
            if(undoStack!=null){
            	synchronized(undoStack){
         		   Iterator i = undoStack.iterator();
         		   
         		   while(i.hasNext()){
         			
         			  DrawingObject  drawingObject = (DrawingObject) i.next();
                       
                         drawingObject.transform(Scale_width, Scale_height);
                          
                  }
         	   }
            }
	           
	        	
            if(savedInFileHistory!=null){
            	synchronized(savedInFileHistory){
         		   Iterator i = savedInFileHistory.iterator();
         		   
         		   while(i.hasNext()){
         			
         			  DrawingObject  drawingObject = (DrawingObject) i.next();
                       
                         drawingObject.transform(Scale_width, Scale_height);
                          
                  }
         	   }
            }
	         // p stays (1,1) unless both axes changed.
	         p.set(Scale_width,Scale_height);
       }  
        return p;      
	}
	public boolean getOnCongifChanged(){
		return onConfigChange;
	}
	/**
	 * When empty, returns an anonymous DrawingObject instead of null.
	 */
	public DrawingObject getLastOne(){
		int length= currentStackLength(); 
		return length>0 ? currentStackToShowOnScreen.get(length-1): new DrawingObject() {};
	}
	/**
	 * Returns the live list; saveAnnotationsDrawings copies it before writing.
	 */
	public List<DrawingObject> getCurrentStack(){
		return currentStackToShowOnScreen;
	}
	/**
	 * Appends the originals and puts copies on screen; calling this twice duplicates figures.
	 */
	public void setSavedHistoryStack(ArrayList<DrawingObject> drawingObject) {
		this.savedInFileHistory.addAll(drawingObject);
		for (int i=0;i<drawingObject.size();i++){
			this.currentStackToShowOnScreen.add(drawingObject.get(i).getCopy(false));
		}
		
		
	}
	/**
	 * Checks every figure and the last hit wins, so the topmost drawn figure under (x, y) is
	 * chosen; returns null when none contains it.
	 */
	public DrawingObject checkIfCanBeEditedAnyOne(int x, int y) {
		DrawingObject editable=null;
		
		if(this.currentStackToShowOnScreen.size()>0)
		   synchronized(this.currentStackToShowOnScreen) {
		   
			   
			   for (int i=0;i<this.currentStackToShowOnScreen.size();i++){
				   
			       if(this.currentStackToShowOnScreen.get(i).isInsideFigure(x, y)){
			    	 
			    	   editable= this.currentStackToShowOnScreen.get(i);
			    	   
			    	   
			    	   Log.v("wanted to be edited #","" + i +this.currentStackToShowOnScreen.get(i).toString());
			    	   
			    	 				       	
					}
				}
	    }
		
		return editable;
	}
	public void clearEditModeFromFigureIfOn() {
		for(int i=0;i<this.currentStackToShowOnScreen.size();i++){
           DrawingObject curOne = this.currentStackToShowOnScreen.get(i);
           curOne.setEditableModeOn(false);
       }
	}
	public void addToUndoStackAction(DrawingObject copy) {
		undoStack.add(copy);
		
	}
		/**
		 * Deleting is a new action, so a deletion copy of the passed object goes on undo and redo
		 * is emptied.
		 */
		public void deleteFromStack(DrawingObject drawingObject) {
		for(int i=0;i<this.currentStackToShowOnScreen.size();i++){
           DrawingObject curOne = this.currentStackToShowOnScreen.get(i);
           if(curOne.getId()==drawingObject.getId()){
        	   Log.v("remove", curOne.toString());
        	   
        	   undoStack.add(drawingObject.getCopy(true));
        	   this.currentStackToShowOnScreen.remove(i);
        	   this.cleanRedo();
           }
       }
		
	}
	/**
	 * Returns null when there is no undo history.
	 */
	public DrawingObject getCurrFigureInUndoList() {
		return undoStack.size()>0?  undoStack.get(undoStack.size()-1) : null;
	}
	/**
	 * Turns edit mode on for figures matching curLastShown's id and off for all others.
	 */
	public void clearEditModeFromFigureExcept(DrawingObject curLastShown) {
		for(int i=0;i<this.currentStackToShowOnScreen.size();i++){
	           DrawingObject curOne = this.currentStackToShowOnScreen.get(i);
	           if(curOne.getId()!=curLastShown.getId())
	        	      curOne.setEditableModeOn(false);
	           else curOne.setEditableModeOn(true);
		}
		
	}
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	public void setOnCongifChanged(boolean value){
		this.onConfigChange=value;
	}
	
}

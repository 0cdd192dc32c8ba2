/*
 * Draws and edits arrows, freehand paths, highlight rectangles and text over one document page.
 * Figures live in a CommandManager that the CommandManagersHistory singleton keeps per page.
 * loadHistory fills it from disk through AnnotationMaster, and saveAnnotationsDrawings writes it
 * back; loadHistory must run before drawing or touch handling, because commandManager is only
 * assigned there. onTouch turns screen touches into page coordinates and then starts a new figure,
 * drags or resizes a selected one, or opens text in a floating EditText placed in the shared
 * RelativeLayout. onDraw replays the stack under the zoom factor and, after a configuration
 * change, restores tool state and any text being typed.
 */
package com.zalnolin.jreader.editingTools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnolin.jreader.R;
import com.zalnolin.jreader.controls.EditToolBarManager;
import com.zalnolin.jreader.editingTools.controls.CommandManager;
import com.zalnolin.jreader.editingTools.controls.CommandManagersHistory;
import com.zalnolin.jreader.editingTools.controls.ToolsImageView;
import com.zalnolin.jreader.editingTools.figures.DrawingArrow;
import com.zalnolin.jreader.editingTools.figures.DrawingObject;
import com.zalnolin.jreader.editingTools.figures.DrawingPath;
import com.zalnolin.jreader.editingTools.figures.DrawingRect;
import com.zalnolin.jreader.editingTools.figures.DrawingText;

import java.util.Timer;
import java.util.TimerTask;

public class DrawingSurface extends View implements View.OnTouchListener {

	/**
	 * Holds the figure being drawn, or the text figure whose text is being typed. After a finished
	 * stroke it is replaced by an empty anonymous DrawingObject rather than set to null.
	 */
	private DrawingObject currentDrawing;
	private CommandManager commandManager;
	/**
	 * Color.WHITE means no colour has been picked. New figures then take initialGeneralToolColor,
	 * or initialColorHightlightiong for rectangles, although the EditText text colour uses
	 * currentColor as it is.
	 */
	private int currentColor = Color.WHITE;
	/**
	 * These default colours are assigned in loadHistory and are static, so the most recently
	 * loaded surface sets them for every instance.
	 */
	private static int initialColorHightlightiong;
	private static int initialGeneralToolColor;
	private int currentSize = 16;
	private PointF originalPageSize;
	private EditText editText;
	private AnnotationMaster annotations;
	// 0 - arrow, 1 - path, 2 - rectangle, 3 - text
	private int modeOfDrawingFigure = 1;
	private int lastDrawingFigure = -1;
	private float mScaleFactor = 1.f;
	private boolean isKeyboardHidden = true;
	/**
	 * Toggled by successive taps in text mode. While it is true, a tap only commits and hides the
	 * current text, and ACTION_MOVE and ACTION_UP do no drawing.
	 */
	private boolean passTextDrawings = false;
	
	private boolean isConfigChanged = false;
	private int pageNumber = -1;
	
	/**
	 * Interaction flags: drawing a new figure, pinch in progress (touches are then ignored),
	 * dragging a selected figure, or dragging one of its resize handles.
	 */
	private boolean modeDrawing = false;
	private boolean modePinching = false;
	private boolean modeEditingFigure = false;
	private boolean modeResizingFigure = false;
	
	private float lastX;
	private float lastY;
	/**
	 * Handle index returned by getIdOfREsizableCircle, or -1 when the touch missed every handle.
	 */
	private int idOfResizingPointer = -1;
	private DrawingObject editableFigure = null;
	private ToolsImageView deletePopup;
	/**
	 * Last touch point of a drag, in page units. Each move shifts the figure by the difference and
	 * then updates these values.
	 */
	private float editableTouchedX;
	private float editableTouchedY;
	/**
	 * Set once a move strays more than 20 page units from the down point on either axis; it
	 * separates a tap from a drag.
	 */
	private boolean movingFinger = false;
	private RelativeLayout rlForEdittextDrawing;
	private Context mContext;
	
	/**
	 * Builds the hidden text-entry EditText into rlEdittext at once, so that layout must be
	 * non-null. The CommandManager arrives later, from loadHistory.
	 */
	public DrawingSurface(Context context, int pageNumber, Point pageSizeNew, PointF originalPageSize, RelativeLayout rlEdittext) {
		super(context);
		mContext = context;
		this.pageNumber = pageNumber;
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnTouchListener(this);
		rlForEdittextDrawing = rlEdittext;
		this.originalPageSize = originalPageSize;
		createEdittextForDrawTexxtElement();
	}
	
	/**
	 * The EditText stays invisible until text mode opens it. Zero padding and margins make its
	 * layout margins match the text's position on screen.
	 */
	private void createEdittextForDrawTexxtElement(){
		editText = new EditText(mContext);
		editText.setHint("Enter Text");
		editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		editText.setBackgroundColor(Color.TRANSPARENT); 
		editText.setGravity(Gravity.BOTTOM);
		editText.setIncludeFontPadding(false);
		editText.setPadding(0, 0, 0, 0);
		editText.setVisibility(View.INVISIBLE);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// The Done key only hides the keyboard. The text is committed later, when
				// setKeyboardHidden reports the keyboard hidden or a new touch starts a figure.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					closeVirtualKeyboard();
					handled = true;
				}
				return handled;
			}
		});

		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus records the current drawing and edit flag in the singleton, so
				// onDraw can restore them after a configuration change.
				if(!hasFocus) {
					CommandManagersHistory.getInstanse(mContext).saveEditingDrawing(currentDrawing, modeEditingFigure);
					closeVirtualKeyboard();
				}	
			}
		});

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Mirrors the typed text into the singleton. setToTextDrawingFromEditText reads
				// the text from there, not from the EditText.
				if(currentDrawing instanceof DrawingText) {
					if(editText.getText().toString().length() > 0) {
						CommandManagersHistory.getInstanse(mContext).setInputed(editText.getText().toString());
					}
					else {
						CommandManagersHistory.getInstanse(mContext).setInputed("");
					}
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {

				
			}
		});
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        rlForEdittextDrawing.addView(editText, lp);
	}
	
	/**
	 * Stores the zoom factor and, while text input is open, resizes and moves the EditText to
	 * match. Size is converted to sp: a 48 px text at zoom 1.5 with scaledDensity 3 gives 48*1.5/3
	 * = 24 sp. Margins are the page position times the zoom.
	 */
	public void setScaleDetector(float scale) {
		mScaleFactor = scale;
		invalidate();
		if(currentDrawing instanceof DrawingText && CommandManagersHistory.getInstanse(mContext).isInputModeOn()) {
			float newSize = ((DrawingText)currentDrawing).getCurrentSize() * (mScaleFactor) / mContext.getResources().getDisplayMetrics().scaledDensity;			
			editText.setTextSize(newSize);
			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			llp.topMargin = (int) (((DrawingText)currentDrawing).getEditTexxtYTop() * mScaleFactor);
			llp.leftMargin = (int) (((DrawingText)currentDrawing).getStartX() * mScaleFactor);
			editText.setLayoutParams(llp);
		}
	}
	
	/**
	 * Only sets a flag; the restore work happens in the next onDraw.
	 */
	public void onConfigChanged() {
		commandManager.setOnCongifChanged(true);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// One-shot restore after onConfigChanged. The flag is cleared first, so this block runs
		// once per change.
		if(commandManager.getOnCongifChanged()) {
			commandManager.setOnCongifChanged(false);
			if(CommandManagersHistory.getInstanse(mContext).hasSavedDrawingState()) {
				Log.v("OnCOnfig hasSavedDrawingState", "true");
				currentColor = CommandManagersHistory.getInstanse(mContext).getSavedColor();
				modeOfDrawingFigure = CommandManagersHistory.getInstanse(mContext).getSavedDrawingsObject();
				currentSize = CommandManagersHistory.getInstanse(mContext).getSavedSize();
				// A text figure being edited (non-empty typed text plus a saved figure) takes
				// precedence. Otherwise, in text mode with input open, the in-progress text figure
				// gets the EditText back with its text, colour, size and position.
				if(CommandManagersHistory.getInstanse(mContext).getInputed().length() > 0 && CommandManagersHistory.getInstanse(mContext).getLastEditingDrawing() != null ) {
					currentDrawing = CommandManagersHistory.getInstanse(mContext).getLastEditingDrawing();
					moveStateOfDrawingToEdittext(CommandManagersHistory.getInstanse(mContext).getLastEditingDrawing(), CommandManagersHistory.getInstanse(mContext).getInputed());
					editText.setSelection(editText.getText().length());
				}
				else if(modeOfDrawingFigure == 3) {
					lastDrawingFigure = 3;
					if(CommandManagersHistory.getInstanse(mContext).isInputModeOn()) {
						currentDrawing = CommandManagersHistory.getInstanse(mContext).getInputDrawing();
						Log.v("isInputModeOn", currentDrawing.toString());
						Log.v("", CommandManagersHistory.getInstanse(mContext).getInputed());
						editText.setText(CommandManagersHistory.getInstanse(mContext).getInputed());	
						editText.setSelection(editText.getText().length());
						editText.setTextColor(currentColor);
						editText.setTextSize(((DrawingText)currentDrawing).getTextSize() * (mScaleFactor) / mContext.getResources().getDisplayMetrics().scaledDensity);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		                params.topMargin = (int)(((DrawingText)currentDrawing).getEditTexxtYTop() * mScaleFactor);
		                params.leftMargin = (int)(((DrawingText)currentDrawing).getStartX() * mScaleFactor);
		                editText.setLayoutParams(params);
		                editText.setVisibility(View.VISIBLE);
		                editText.requestFocus();
		                showVirturalKeyboard(500, editText);
		                ((DrawingText)currentDrawing).setValue("");
					}
				}
				// Re-shows the delete button on any figure still flagged editable. Each match
				// moves the single button, so the last match in the stack wins. With no match,
				// leftover edit flags are cleared.
				hideDeletePopup();				
				boolean found = false;
				for (int j = 0; j < commandManager.getCurrentStack().size(); j++) {
					if(((DrawingObject)commandManager.getCurrentStack().get(j)).isEditableModeOn()) {
						showDeletePopup((DrawingObject)commandManager.getCurrentStack().get(j));
						found = true;
					} 
				}
				if(!found) {
					commandManager.clearEditModeFromFigureIfOn();
				}		
				CommandManagersHistory.getInstanse(mContext).clearDrawingState();
			}
			invalidate();
		}
		// Figures are stored in page coordinates, and scaling the canvas by the zoom factor maps
		// them onto the screen.
		canvas.save();
		canvas.scale(mScaleFactor, mScaleFactor);
		commandManager.executeAll(canvas, mScaleFactor);
		if(currentDrawing != null) {
			currentDrawing.draw(canvas, mScaleFactor);
		}	
		canvas.restore();
		// While editing mode is on, each frame requests the next, so the surface redraws
		// continuously.
		if(EditToolBarManager.getInstanse(mContext).isPdfEditingModeOn()) invalidate();
		
	}
	
	/**
	 * Passing true marks a pinch in progress, so onTouch ignores touches. Passing false while a
	 * figure is being drawn discards that figure by swapping in an empty DrawingObject, and leaves
	 * modePinching true.
	 */
	public void setPinchModeOff(boolean isPinch) {
		modePinching = isPinch;
		if(!isPinch && modeDrawing) {
			modeDrawing = false;
			currentDrawing = new DrawingObject() {
				private static final long serialVersionUID = 1L;
			};
			modePinching = true;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.v("Dr surface onTouch", "onTouch");
		boolean result = false;
		// Touches are consumed only when editing mode is on and no pinch is in progress; otherwise
		// false is returned and the event is not consumed.
		if(!modePinching && EditToolBarManager.getInstanse(mContext).isPdfEditingModeOn()) {
			float x;
			float y;
			// Converts screen to page coordinates; at zoom 1 or below the raw values are used. At
			// zoom 2, a touch at (300, 400) becomes (150, 200).
			if(mScaleFactor > 1.) {
				x = event.getX() / (mScaleFactor);
				y = event.getY() / (mScaleFactor);
				
			}else {
				x = event.getX();
				y = event.getY();
			}
			
			switch (event.getActionMasked()) {
				case (MotionEvent.ACTION_DOWN) :
					movingFinger = false;
					lastX = x;
					lastY = y;
					hideDeletePopup();
					
					// With two pointers, the down event is left unconsumed.
					if(event.getPointerCount() == 2) {
						result = false;
						break;
					}
					
					// If a figure is already selected, the touch is first checked against its
					// resize handles. A miss deselects it.
					if(editableFigure != null && modeEditingFigure && editableFigure.isEditableModeOn()) {
						idOfResizingPointer = editableFigure.getIdOfREsizableCircle(x, y);
						if(idOfResizingPointer != -1) {
							result = true;
							Log.v("Pressed on ", idOfResizingPointer + "");
							modeResizingFigure = true;
							editableFigure.changeCoordinates(idOfResizingPointer, x, y);
						}
						else {
							modeResizingFigure = false;
							modeEditingFigure = false;
						}					
					}
					
					// Otherwise every figure is hit-tested. A hit selects that figure for dragging
					// and skips the new-figure code below.
					if(!modeResizingFigure) {
						commandManager.clearEditModeFromFigureIfOn();
						hideDeletePopup();
						editableFigure = commandManager.checkIfCanBeEditedAnyOne((int)x, (int)y);
						if(editableFigure != null) {					
							editableTouchedX = x;
							editableTouchedY = y;
							modeEditingFigure = true;
							result = true;
							modePinching = false;
							modeDrawing = false;
							break;
						} 
						
						result = true;
						modePinching = false;
						modeEditingFigure = false;
						modeResizingFigure = false;
						modeDrawing = true;
						// Starting a new figure clears any saved edit target and commits pending
						// EditText text before currentDrawing is replaced.
						CommandManagersHistory.getInstanse(mContext).saveEditingDrawing(null, false);
						
						closeVirtualKeyboard();
						if(currentDrawing instanceof DrawingText) {
							setToTextDrawingFromEditText();
						}
						
						// Path width is divided by the zoom, so the line keeps the chosen size on
						// screen: size 16 at zoom 2 gives 8 page units.
						if(modeOfDrawingFigure == 0) {
							currentDrawing = new DrawingArrow(currentSize, (currentColor == Color.WHITE) ? initialGeneralToolColor : currentColor);
						} else if(modeOfDrawingFigure == 1) {
							currentDrawing = new DrawingPath((int)(currentSize / mScaleFactor), (currentColor == Color.WHITE) ? initialGeneralToolColor : currentColor);
						} else if(modeOfDrawingFigure == 2) {
							currentDrawing = new DrawingRect((currentColor == Color.WHITE) ? initialColorHightlightiong : currentColor);
						} else {
							// Consecutive taps in text mode alternate. The first opens the
							// EditText, the next commits and hides it without starting new text,
							// and the third opens it again.
							if(lastDrawingFigure == 3) {
								passTextDrawings = (passTextDrawings) ? false : true;
								if(currentDrawing instanceof DrawingText) {
									setToTextDrawingFromEditText();
									closeVirtualKeyboard();
								}
								if(passTextDrawings) {
									closeVirtualKeyboard();
									editText.setVisibility(View.INVISIBLE);
								}
							}
							if(!passTextDrawings) {
								editText.setVisibility(View.VISIBLE);
								editText.setText("");
								editText.setTextColor(currentColor);
								editText.setTextSize((currentSize * mScaleFactor));
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				                // The EditText sits in the unscaled layout, so it is placed at the
				                // raw screen point of the touch, while the figure keeps y in page
				                // units.
				                params.topMargin = (int)(event.getY());
				                params.leftMargin = (int)(event.getX());
				                editText.setLayoutParams(params);
				                editText.requestFocus();
				                showVirturalKeyboard(100, editText);
				                // The figure's text size is in pixels, currentSize times
				                // scaledDensity: 16 * 3 = 48 px. Input mode is registered with the
				                // singleton so onDraw can reopen it after a configuration change.
				                currentDrawing = new DrawingText((int)(currentSize * mContext.getResources().getDisplayMetrics().scaledDensity), (currentColor == Color.WHITE) ? initialGeneralToolColor : currentColor);
				                ((DrawingText)currentDrawing).setEditTexxtYCoordinate(y);
				                CommandManagersHistory.getInstanse(mContext).setInputModeOn(true, currentDrawing);
							}
						}
						
						// Only a tap that started a figure gives it a start point. A committing
						// tap leaves currentDrawing as it is.
						if(!passTextDrawings) {
							currentDrawing.touchDown(x, y, (int)(currentSize * mContext.getResources().getDisplayMetrics().scaledDensity), (currentColor == Color.WHITE) ? initialGeneralToolColor : currentColor);
						}
						lastDrawingFigure = modeOfDrawingFigure;
						invalidate();	
					}
					break;
				case (MotionEvent.ACTION_UP) :
					// On lifting from a selected figure, a tap on text reopens it. Otherwise any
					// final resize point is applied and the figure stays selected with its delete
					// button; if it was dragged, a copy is pushed to undo.
					if(modeEditingFigure) {
						if(editableFigure != null) {
							if(editableFigure instanceof DrawingText) {
								if(!movingFinger) {
									// a tap on a text figure reopens it for editing
									commandManager.clearEditModeFromFigureIfOn();
									// Editing works on a copy. The original is removed from the
									// current stack by id, and committing the copy later adds it
									// back as a new command.
									currentDrawing = editableFigure.getCopy(false);
									CommandManagersHistory.getInstanse(mContext).saveEditingDrawing(currentDrawing, true);
									for (int i = 0; i < commandManager.getCurrentStack().size(); i++) {
										if(((DrawingObject)commandManager.getCurrentStack().get(i)).getId() == currentDrawing.getId()) {
											commandManager.getCurrentStack().remove(i);
										}
									}
									moveStateOfDrawingToEdittext(currentDrawing, ((DrawingText)currentDrawing).getValue());
								} else {
									CommandManagersHistory.getInstanse(mContext).saveEditingDrawing(null, false);
									if(modeResizingFigure) {
										editableFigure.changeCoordinates(idOfResizingPointer, x, y);
										modeResizingFigure = false;
									}
									editableFigure.setEditableModeOn(true);
									showDeletePopup(editableFigure);
									if(movingFinger) {
										commandManager.addToUndoStackAction(editableFigure.getCopy(false));
									}
								}
							} else {
								if(modeResizingFigure) {
									editableFigure.changeCoordinates(idOfResizingPointer, x, y);
									modeResizingFigure = false;
								}
								editableFigure.setEditableModeOn(true);
								showDeletePopup(editableFigure);
								if(movingFinger) {
									commandManager.addToUndoStackAction(editableFigure.getCopy(false));
								}
							}
						}
						result = true;
						EditToolBarManager.getInstanse(mContext).getEditToolBar().updateUndoRedoBtns();
					}
					else if(modeDrawing && !passTextDrawings) {
						CommandManagersHistory.getInstanse(mContext).saveEditingDrawing(null, false);
						result = true;
						modeDrawing = false;
						currentDrawing.touchUP(x, y);
						if(!(currentDrawing instanceof DrawingText) && movingFinger) {
							commandManager.addCommand(currentDrawing);
						}
						if(currentDrawing instanceof DrawingText) {
							calculateYcoordinate();
						} else {
							currentDrawing = new DrawingObject() {
								private static final long serialVersionUID = 1L;
							};
						}
						EditToolBarManager.getInstanse(mContext).getEditToolBar().updateUndoRedoBtns();
						invalidate();
					}
					else {
						result = false;
					}
					movingFinger = false;
					break;
				case (MotionEvent.ACTION_MOVE) :	
					if(modeEditingFigure) {
						result = true;
						if(editableFigure != null) {
							if(modeResizingFigure) {
								editableFigure.changeCoordinates(idOfResizingPointer, x, y);
							} else {
								// dx holds the vertical delta and dxx the horizontal one. Both are
								// truncated to whole page units, and the stored point still moves
								// to the exact position, so fractional remainders are dropped on
								// each move.
								int dx = (int)(y - editableTouchedY);								
								int dxx = (int)(x - editableTouchedX);
								editableFigure.shiftPosition(dxx, dx);
								editableTouchedY = y;
								editableTouchedX = x;
							}
						}	
						invalidate();
					}
					else if(modeDrawing && !passTextDrawings) {
						result = true;
						currentDrawing.touchMove(x, y);
						invalidate();
					}
					else {
						result = false;
					}
					// The threshold is measured in page units against the down point, not against
					// the previous move.
					if(Math.abs(x - lastX) > 20 || Math.abs(y - lastY) > 20) {
						movingFinger = true;
					}
					break;
				default:
					result = false;
					break;
			}		
		}
		else {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Clears the figure's drawn value, so only the EditText shows the text while editing. Size
	 * goes from px to sp through zoom and scaledDensity, margins are the page position times the
	 * zoom, and the keyboard appears after 100 ms.
	 */
	private void moveStateOfDrawingToEdittext(DrawingObject figure, String inputed) {
		((DrawingText)figure).setValue("");
		editText.setVisibility(View.VISIBLE);
		editText.setText(inputed);
		editText.setTextColor(((DrawingText)figure).getTextColor());
		editText.setTextSize((((DrawingText)figure).getTextSize() * mScaleFactor) / mContext.getResources().getDisplayMetrics().scaledDensity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int)(((DrawingText)figure).getEditTexxtYTop() * mScaleFactor);
        params.leftMargin = (int)(((DrawingText)figure).getStartX() * mScaleFactor);
        editText.setSelection(editText.getText().length());
        editText.setLayoutParams(params);
        editText.requestFocus();
        showVirturalKeyboard(100, editText);
	}
	
	private void hideDeletePopup() {
		if (deletePopup != null) {
			deletePopup.setVisibility(View.INVISIBLE);
		}	
	}
	
	/**
	 * The button is a tenth (tablet) or a seventh of the shorter display side: a 1080x1920 phone
	 * gives 154 px. It is created once and reused, and its tag holds the target figure for the
	 * click handler.
	 */
	@SuppressWarnings("deprecation")
	private void showDeletePopup(DrawingObject editableOne) {
		Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay(); 
		int buttonSize;
		
		if(CommandManagersHistory.getInstanse(mContext).isTablet()) {
			buttonSize = Math.min(display.getWidth(), display.getHeight()) / 10;
		} else {
			buttonSize = Math.min(display.getWidth(), display.getHeight()) / 7;
		}
		
		if(deletePopup == null) {
			deletePopup = new ToolsImageView(mContext);
			deletePopup.setImageResource(R.drawable.jreader_delete);
			deletePopup.setScaleType(ImageView.ScaleType.FIT_CENTER);
			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
			deletePopup.setLayoutParams(llp);
			deletePopup.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					commandManager.deleteFromStack((DrawingObject)v.getTag());
					deletePopup.setVisibility(View.INVISIBLE);
				}
			});
			deletePopup.setBackgroundColor(Color.TRANSPARENT);
			rlForEdittextDrawing.addView(deletePopup);
			bringToFront();
		}
		
		rlForEdittextDrawing.bringToFront();
		if(editableOne != null) {
			deletePopup.setTag(editableOne);
			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
			Point coords = editableOne.getDeletePopupCoordinates();
			// Centres the button on the figure's point. Point (100, 200) at zoom 2 with a 154 px
			// button gives left 200 - 77 = 123 and top 400 - 77 = 323.
			llp.topMargin = (int)(coords.y * mScaleFactor - buttonSize / 2);
			llp.leftMargin = (int)(coords.x * mScaleFactor - buttonSize / 2);
			deletePopup.setLayoutParams(llp);
			deletePopup.setVisibility(View.VISIBLE);
		}
	}

	public int getModeOfDrawingFigure() {
		return modeOfDrawingFigure;
	}
	
	/**
	 * Switching tool cancels every in-progress interaction and turns input mode off without itself
	 * committing typed text. It keeps the previous mode in lastDrawingFigure and resets the colour
	 * to the WHITE default marker.
	 */
	public void setCurrentdrawingObject(int object, boolean isTabChanged) {
		closeVirtualKeyboard();
		CommandManagersHistory.getInstanse(mContext).setInputModeOn(false, null);
		passTextDrawings = false;
		modeDrawing = false;
		modePinching = false;
		modeEditingFigure = false;
		modeResizingFigure = false;
		idOfResizingPointer = -1;
		editableFigure = null;
		lastDrawingFigure = modeOfDrawingFigure;
		modeOfDrawingFigure = object;
		currentColor = Color.WHITE;
	}
	
	public boolean hasMoreRedo() {
		return commandManager.hasMoreRedo();
	}
	
	/**
	 * The current figure is discarded before stepping. Afterwards, the figure at the undo position
	 * keeps the delete button if it is still flagged editable, and every other figure loses the
	 * flag.
	 */
	public void redo() {
		hideDeletePopup();
		currentDrawing = new DrawingObject() {
			private static final long serialVersionUID = 1L;
		};
		commandManager.redo();
		DrawingObject curLastShown = commandManager.getCurrFigureInUndoList();
		if (curLastShown != null && curLastShown.isEditableModeOn()) {
			showDeletePopup(curLastShown);
			commandManager.clearEditModeFromFigureExcept(curLastShown);
		} else {
			hideDeletePopup();
			commandManager.clearEditModeFromFigureIfOn();
		}	
		invalidate();
	}
	
	public void undo() {
		hideDeletePopup();
		currentDrawing = new DrawingObject() {
			private static final long serialVersionUID = 1L;
		};
		
		commandManager.undo();
		DrawingObject curLastShown = commandManager.getCurrFigureInUndoList();
		if (curLastShown != null && curLastShown.isEditableModeOn()) {
			showDeletePopup(curLastShown);
			commandManager.clearEditModeFromFigureExcept(curLastShown);
		} else {
			hideDeletePopup();
			commandManager.clearEditModeFromFigureIfOn();
		}			
		invalidate();
	}

	public boolean hasMoreUndo() {
		return commandManager.hasMoreUndo();
	}

	/**
	 * Schedules showSoftInput on a new Timer's background thread after milis milliseconds; each
	 * call creates its own Timer.
	 */
	public void showVirturalKeyboard(int milis, final EditText ed) {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
		    public void run() {
		        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(ed, InputMethodManager.SHOW_IMPLICIT);
		    }

		}, milis);
	}
	
	public void setSize(int size) {
		currentSize = size;
	}
	
	public void setColor(int color) {
		currentColor = color;
	}
	
	/**
	 * Deselects and hides the button before saving. A non-empty stack is saved with the
	 * singleton's stored surface size; an empty stack clears the history and deletes the page's
	 * files. Exceptions are only printed.
	 */
	public void saveAnnotationsDrawings() {
		try {
			commandManager.clearEditModeFromFigureIfOn();
			hideDeletePopup();
			if(commandManager.currentStackLength() != 0) {
				annotations.saveAnnotationsDrawings(commandManager, CommandManagersHistory.getInstanse(mContext).getWidth(), CommandManagersHistory.getInstanse(mContext).getHeight());
			} else {
				commandManager.cleanHistory();
				annotations.deleteFiles();
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void cleanHistory() {
		commandManager.cleanHistory();
	}
	

	  /**
	   * Only the shown-to-hidden transition commits pending text and hides the EditText. Any other
	   * call just records the new state.
	   */
	  public void setKeyboardHidden(boolean isKeyboardHidden) {
		  if(!this.isKeyboardHidden && isKeyboardHidden) {
			  if(currentDrawing instanceof DrawingText) {
					setToTextDrawingFromEditText();
			  }
			  invalidate();
			  closeVirtualKeyboard();
			  editText.setVisibility(View.INVISIBLE);
			  Log.v("DRASurface hasSavedDrawingState", "setKeyboardHidden");
		  }	
		  
		this.isKeyboardHidden = isKeyboardHidden;
	  }
	
	/**
	 * For empty text, the manager is asked to undo its last entry if empty. Otherwise the text
	 * comes from the singleton and a copy is added as a command, then the live figure, the
	 * singleton and the EditText are cleared for the next text. Input mode is switched off in both
	 * cases.
	 */
	private void setToTextDrawingFromEditText() {
		if(editText.getText().toString().length() == 0) {
			commandManager.undoLastIfEmpty();
			EditToolBarManager.getInstanse(mContext).getEditToolBar().updateUndoRedoBtns();
		} else if(editText.getText().toString().length() > 0) {
			((DrawingText)currentDrawing).setValue(CommandManagersHistory.getInstanse(mContext).getInputed());
			commandManager.addCommand(currentDrawing.getCopy(false));
			((DrawingText)currentDrawing).setValue("");
			CommandManagersHistory.getInstanse(mContext).setInputed("");
			editText.setText("");
			EditToolBarManager.getInstanse(mContext).getEditToolBar().updateUndoRedoBtns();
		} 
		CommandManagersHistory.getInstanse(mContext).setInputModeOn(false, null);
	}
			
	/**
	 * Places the baseline so the text sits vertically centred in the EditText box, measured in
	 * page units. With box top 100, box height 60, text height (descent - ascent) 40 and ascent
	 * -30, the top becomes 110 and the baseline 140.
	 */
	private float calculateYcoordinate() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) editText.getLayoutParams();					
		Rect r = new Rect(						
				(int) (lp.leftMargin / mScaleFactor) ,							
				(int) (lp.topMargin / mScaleFactor) ,							
				(int) (lp.leftMargin / mScaleFactor) + editText.getWidth(),							
				(int) (lp.topMargin / mScaleFactor + Math.ceil(editText.getHeight() / mScaleFactor)));						
				RectF bounds = new RectF(r); 						
		Paint p = ((DrawingText)currentDrawing).getPaint();						
		bounds.bottom = p.descent() - p.ascent();			
		bounds.top += (r.height() - bounds.bottom) / 2.0f;						
		((DrawingText)currentDrawing).setDrawingYCoordinate(bounds.top - p.ascent());
		return bounds.top - p.ascent();
	}
	
	private void closeVirtualKeyboard() {
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	/**
	 * Binds the surface to a page, reusing that page's CommandManager from the singleton or
	 * creating and registering one. The first surface size is recorded only while the stored size
	 * is 0. History and stack are then cleared and reloaded from saved annotations, dropping
	 * unsaved in-memory figures.
	 */
	public void loadHistory(int page, int width, int height) {
		pageNumber = page;
		
		if(CommandManagersHistory.getInstanse(mContext).getSurfaceFirstSize() == 0) {
			CommandManagersHistory.getInstanse(mContext).setWidthHeight(width, height);
		}
		
		if(CommandManagersHistory.getInstanse(mContext).getCommandManager(pageNumber) != null) {
			commandManager = CommandManagersHistory.getInstanse(mContext).getCommandManager(pageNumber);
		} else {
			commandManager = new CommandManager(pageNumber);
			CommandManagersHistory.getInstanse(mContext).addCommandManager(commandManager, pageNumber);
		}

		annotations = new AnnotationMaster(EditToolBarManager.getInstanse(mContext).getDocumentsFolderPath().getAbsolutePath(), pageNumber);
		
		DrawingObject.setAddPart(width, height);
		initialColorHightlightiong = Color.rgb(230, 158, 206);
		initialGeneralToolColor = 0xFF00FF00;
		commandManager.cleanHistory();
		commandManager.cleanCurrent();
		commandManager.setSavedHistoryStack(annotations.getAnnotationDrawings(width, height));

	}
	
	/**
	 * Clears the history and current stack of this page's manager, which the singleton still
	 * holds.
	 */
	public void destroy() {
		commandManager.cleanHistory();
		commandManager.cleanCurrent();
	}
}

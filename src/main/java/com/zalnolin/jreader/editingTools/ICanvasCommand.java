package com.zalnolin.jreader.editingTools;

import android.graphics.Canvas;

/**
 * A figure on the annotation canvas: it draws itself at a scale and can take back its last step.
 */
public interface ICanvasCommand {
	void draw(Canvas canvas, float scaleFactor);

	void undo();
}

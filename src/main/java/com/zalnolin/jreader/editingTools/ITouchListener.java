package com.zalnolin.jreader.editingTools;

/**
 * A figure being drawn by a finger: down (with the pen size in pixels and colour), moves, up.
 */
public interface ITouchListener {
	void touchDown(float x, float y, int sizeInPixels, int color);

	void touchMove(float x, float y);

	void touchUP(float x, float y);
}

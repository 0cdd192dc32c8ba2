package com.zalnolin.jreader.editingTools.figures;

import android.graphics.Path;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A Path that survives Java serialisation: it records its moveTo, lineTo and quadTo operations
 * and replays them when read back. A scale or shift done on the path must also be told through
 * transformPerScale or transformPerShift, so that the record follows it.
 */
public class SerializablePath extends Path implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final int MOVE = 0;
	private static final int LINE = 1;
	private static final int QUAD = 2;

	/** Each operation: its kind followed by its points' coordinates. */
	private ArrayList<float[]> operations = new ArrayList<float[]>();

	public SerializablePath() {
	}

	/** A copy with points of its own, so a change to one path does not show in the other. */
	public SerializablePath(SerializablePath source) {
		super(source);
		for (float[] operation : source.operations) {
			operations.add(operation.clone());
		}
	}

	@Override
	public void moveTo(float x, float y) {
		super.moveTo(x, y);
		operations.add(new float[] { MOVE, x, y });
	}

	@Override
	public void lineTo(float x, float y) {
		super.lineTo(x, y);
		operations.add(new float[] { LINE, x, y });
	}

	@Override
	public void quadTo(float x1, float y1, float x2, float y2) {
		super.quadTo(x1, y1, x2, y2);
		operations.add(new float[] { QUAD, x1, y1, x2, y2 });
	}

	@Override
	public void reset() {
		super.reset();
		operations.clear();
	}

	public void transformPerScale(float scaleX, float scaleY) {
		for (float[] operation : operations) {
			for (int i = 1; i < operation.length; i += 2) {
				operation[i] *= scaleX;
				operation[i + 1] *= scaleY;
			}
		}
	}

	public void transformPerShift(int distX, int distY) {
		for (float[] operation : operations) {
			for (int i = 1; i < operation.length; i += 2) {
				operation[i] += distX;
				operation[i + 1] += distY;
			}
		}
	}

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		for (float[] operation : operations) {
			switch ((int) operation[0]) {
			case MOVE:
				super.moveTo(operation[1], operation[2]);
				break;
			case LINE:
				super.lineTo(operation[1], operation[2]);
				break;
			default:
				super.quadTo(operation[1], operation[2], operation[3], operation[4]);
				break;
			}
		}
	}
}

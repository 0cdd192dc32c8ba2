/*
 * Checks that drawing figures survive a Java serialisation round trip. A pen path must keep its
 * exact bounds and still respond to scaling and shifting, a text must keep its fill style, and a
 * rectangle must still answer hit tests. roundTrip writes a figure to bytes and reads back a new
 * object, and bounds measures a path's exact extent.
 */
package com.zalnolin.jreader.editingTools.figures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Annotations are saved per page by Java serialisation; figures must come back as drawn. */
@RunWith(RobolectricTestRunner.class)
public class FiguresTest {

	@SuppressWarnings("unchecked")
	private static <T> T roundTrip(T figure) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(figure);
		out.close();
		return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	private static RectF bounds(DrawingPath figure) {
		RectF bounds = new RectF();
		figure.path.computeBounds(bounds, true);
		return bounds;
	}

	@Test
	public void aPenPathComesBackAndFollowsItsTransforms() throws Exception {
		DrawingPath pen = new DrawingPath(4, Color.RED);
		pen.touchDown(10, 10, 4, Color.RED);
		pen.touchMove(50, 10);
		pen.touchMove(50, 40);
		pen.touchUP(50, 40);

		DrawingPath read = roundTrip(pen);
		assertEquals(bounds(pen), bounds(read));
		// The touches go from (10,10) to (50,10) to (50,40), which gives left 10, top 10, right 50
		// and bottom 40.
		assertEquals(new RectF(10, 10, 50, 40), bounds(read));

		read.transform(2, 2);
		read.shiftPosition(5, -10);
		// Scaling by 2 gives (20,20,100,80), and shifting by 5 and -10 gives (25,10,105,70); these
		// bounds must also hold after a second round trip.
		assertEquals(new RectF(25, 10, 105, 70), bounds(roundTrip(read)));
	}

	@Test
	public void aTextComesBackFilled() throws Exception {
		DrawingText note = new DrawingText(20, Color.BLACK);
		note.touchDown(10, 30, 20, Color.BLACK);
		note.setValue("Note");

		assertEquals(android.graphics.Paint.Style.FILL, roundTrip(note).paint.getStyle());
	}

	@Test
	public void aRectangleComesBackWithItsArea() throws Exception {
		DrawingRect box = new DrawingRect(Color.BLUE);
		box.touchDown(60, 80, 3, Color.BLUE);
		box.touchMove(10, 20);
		box.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)), 1);

		DrawingRect read = roundTrip(box);
		// The rectangle runs from (60,80) back to (10,20), so it covers x 10 to 60 and y 20 to 80.
		// (30,50) is inside, (5,50) lies to its left and (30,85) lies below it.
		assertTrue(read.isInsideFigure(30, 50));
		assertFalse(read.isInsideFigure(5, 50));
		assertFalse(read.isInsideFigure(30, 85));
	}
}

package com.zalnolin.jreader.editingTools.figures;

import android.graphics.CornerPathEffect;
import android.graphics.Paint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The serializable wrapper for the {@link Paint} class
 *
 */
public class SerializablePaint extends Paint implements Serializable {

    private static final long serialVersionUID = -123L;

    /**
     * Paint is not Serializable. These fields remember the settings made through the setters below
     * so they can be reapplied on read.
     */
    private int pathEffect = 0;
    private boolean capRound = false;
    private boolean joinRound = false;
    private boolean styleFill = false;

    public SerializablePaint() {
        super();
    }

    public SerializablePaint(int flags) {
        super(flags);
    }

    public SerializablePaint(SerializablePaint paint) {
        super(paint);
        pathEffect = paint.pathEffect;
        capRound = paint.capRound;
        joinRound = paint.joinRound;
        styleFill = paint.styleFill;
    }

    // the argument is ignored, the cap is always set to round
    public void setStrokeCapRound(Cap cap) {
        setStrokeCap(Cap.ROUND);
        capRound = true;
    }

    // the argument is ignored, the join is always set to round
    public void setStrokeJoinRound(Join join) {
        joinRound = true;
        setStrokeJoin(Join.ROUND);
    }

    public void setStyleFill() {
        setStyle(Paint.Style.FILL);
        styleFill = true;
    }

    public void setPathEffect(int pathEffect) {
        this.pathEffect = pathEffect;
        // The int is used as the corner radius.
        setPathEffect(new CornerPathEffect(pathEffect));
    }

    /**
     * Helper methods to write all 'custom' data in this class
     * @param stream stream to write data to
     * @throws IOException if I/O error occurs
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        // Paint state is not written by default serialization, and Paint's no-arg constructor runs
        // again on read. So every value kept must be written here, in the same order readObject
        // reads it.
        stream.defaultWriteObject();

        // Custom serialization code
        stream.writeInt(this.getColor());
        stream.writeInt(this.getAlpha());
        stream.writeFloat(this.getStrokeWidth());
        stream.writeInt(pathEffect);
        stream.writeBoolean(capRound);
        stream.writeBoolean(joinRound);
        stream.writeBoolean(styleFill);

        // -1 is written as 1, and readObject skips a stored 1. A real text size of exactly 1
        // therefore comes back as the default size.
        if (this.getTextSize() != -1.0f) {
            stream.writeFloat(this.getTextSize());
        } else {
            stream.writeFloat(1.0f);
        }
    }

    /**
     * Helper methods to read all 'custom' data in this class
     * @param stream stream to read data from
     * @throws IOException if I/O error occurs
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();

        // Custom deserialization code
        this.setColor(stream.readInt());
        this.setAlpha(stream.readInt());
        this.setStrokeWidth(stream.readFloat());
        pathEffect = stream.readInt();
        // A path effect is always set on read, even when the stored radius is 0.
        setPathEffect(new CornerPathEffect(pathEffect));
        if (stream.readBoolean()) {
            this.setStrokeCap(Cap.ROUND);
            capRound = true;
        }

        if (stream.readBoolean()) {
            joinRound = true;
            this.setStrokeJoin(Join.ROUND);
        }

        if (stream.readBoolean()) {
            this.setStyle(Style.FILL);
            styleFill = true;
        } else {
            // Without the fill flag the style becomes STROKE, so a style set directly with
            // setStyle is not restored.
            this.setStyle(Style.STROKE);
            styleFill = false;
        }

        float t = stream.readFloat();
        if (t != 1.0f) {
            this.setTextSize(t);
        }

        // Anti-aliasing is on after every read, whatever it was before writing.
        this.setAntiAlias(true);
    }

}

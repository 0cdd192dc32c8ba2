/*
 * Callbacks a calculator page builder needs from its host: a layout cursor, line breaks, adding
 * control views, line count and height state, size values, the content layout and controller
 * lookup.
 */
package pelsaTra.vReader.controls;

import android.graphics.Point;
import android.view.View;
import android.widget.AbsoluteLayout;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.CalculatorViewController.AbstractController;

public interface iCalculatorBuildListener {
    Point getCursor();

    /**
     * Two overloads: one passes the height and baseline the line needs, the other passes nothing.
     */
    void handleNewline(int heightNeed, int baseline);

    void handleNewline();

    void addConntrollerView(View cntr, CalculatorDocument.Control c);

    int getContainerWidthForControl(CalculatorDocument.Control c);

    /**
     * Finds a controller by page and by its index within that page.
     */
    AbstractController controlAtIndexOnPage(int page, int controlIndex);

    int controlCount();

    int getCurrentLineCount();

    void setCurrentLinesCount(int mCurrentLinesCount);

    int getCurrenttLineHeight();

    void setCurrentLinesHeight(int mCurrentLinesHeight);

    public int getBorder();

    public int getCheckboxSide();

    public int getRowHeight();

    public AbsoluteLayout getContentView();

    void updateControls();

}

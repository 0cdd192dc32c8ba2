/*
 * Stand-in for MuPDF's MuPDFCore (com.artifex.mupdf), a native PDF renderer that no registry
 * serves. It opens the file with PDFBox and reports its page count and whether it needs a
 * password; it draws no page. Only the members the app calls.
 */
package com.artifex.mupdf;

import java.io.File;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

public class MuPDFCore {

    /** Told when a page cannot be drawn for lack of memory. */
    public interface iCatchOutOfMemory {
        void catchOutOfMemoryException(int page);
    }

    private final int pageCount;
    private final boolean needsPassword;
    private final float pageWidth;
    private final float pageHeight;
    private int displayPages = 1;

    public MuPDFCore(String path) throws Exception {
        this(path, null);
    }

    public MuPDFCore(String path, iCatchOutOfMemory outOfMemoryListener) throws Exception {
        PDDocument document = null;
        boolean locked = false;
        try {
            document = Loader.loadPDF(new File(path));
        } catch (InvalidPasswordException e) {
            locked = true;
        }
        needsPassword = locked;
        if (document != null) {
            pageCount = document.getNumberOfPages();
            PDRectangle box = pageCount > 0 ? document.getPage(0).getMediaBox() : PDRectangle.LETTER;
            pageWidth = box.getWidth();
            pageHeight = box.getHeight();
            document.close();
        } else {
            pageCount = 0;
            pageWidth = PDRectangle.LETTER.getWidth();
            pageHeight = PDRectangle.LETTER.getHeight();
        }
    }

    /** 1 shows single pages, 2 shows the first page alone and then pairs of pages. */
    public void setDisplayPages(int pages) {
        displayPages = pages;
    }

    public int getDisplayPages() {
        return displayPages;
    }

    /** The number of screens: pages, or spreads when two pages are shown. */
    public int countPages() {
        return displayPages == 2 ? pageCount / 2 + 1 : pageCount;
    }

    public int countSinglePages() {
        return pageCount;
    }

    public boolean needsPassword() {
        return needsPassword;
    }

    float getPageWidth() {
        return pageWidth;
    }

    float getPageHeight() {
        return pageHeight;
    }

    public void onDestroy() {
    }
}

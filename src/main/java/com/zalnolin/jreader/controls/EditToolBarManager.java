/*
 * Keeps shared state for PDF annotation editing: a lazily created instance, the editing mode, the
 * toolbar controller and a cache folder. createToolbar must run before changeEditingMode, which
 * flips the mode and shows or hides the toolbar's tools. mergeAnnotationsToPdf renders each page's
 * annotation image in the cache and stamps it over the source PDF, writing Merged.pdf to the cache
 * folder.
 */
package com.zalnolin.jreader.controls;

import android.content.Context;
import android.os.Environment;

import com.zalnolin.jreader.editingTools.AnnotationMaster;
import com.zalnolin.jreader.editingTools.controls.EditToolBarController;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EditToolBarManager {
	/**
	 * destroy clears this, so the next getInstanse builds a new manager with default settings and
	 * the new context.
	 */
	private static EditToolBarManager instanse;
	private Context mContext;
	private boolean pdfEditingModeOn = false;
	private EditToolBarController toolbar;
	private boolean enableEditing = false;
	private String pathToCache = "";

	public EditToolBarManager(Context context) {
		mContext = context;
		// Defaults to <external storage>/Cache. setDocumentsFolderPath replaces it for both the
		// annotations and the merged file.
		pathToCache = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath())).append("/Cache").toString();
	}

	public static EditToolBarManager getInstanse(Context context) {
		if (instanse == null) {
			instanse = new EditToolBarManager(context);
		}
		return instanse;
	}

	public void destroy() {
		instanse = null;
	}

	public EditToolBarController getEditToolBar() {
		return toolbar;
	}

	public boolean isPdfEditingModeOn() {
		return pdfEditingModeOn;
	}

	public void setEnableEditing(boolean val) {
		enableEditing = val;
	}

	public void setDocumentsFolderPath(String path) {
		pathToCache = path;
	}

	/**
	 * mkdir creates only the last level, so the parent must already exist.
	 */
	public File getDocumentsFolderPath() {
		if (!new File(pathToCache).exists())
			new File(pathToCache).mkdir();
		return new File(pathToCache);
	}

	public boolean isEnableEditingAllowed() {
		return enableEditing;
	}

	public boolean changeEditingMode() {
		if (pdfEditingModeOn) {
			pdfEditingModeOn = false;
			toolbar.hideVisibleEditingTools();
		} else {
			pdfEditingModeOn = true;
			toolbar.setVisibleEditingTools();
		}
		return pdfEditingModeOn;
	}

	public EditToolBarController createToolbar(EditToolBarController.OnCloseEditMode listener) {
		toolbar = new EditToolBarController(mContext, listener);
		return toolbar;
	}

	public String getMergedPdfPath() {
		return pathToCache + "/Merged.pdf";
	}
	
	/**
	 * Returns false on I/O or document errors. The stream and reader are closed in finally on
	 * every path.
	 */
	public boolean mergeAnnotationsToPdf(String pdfOriginPath) {
		PdfReader pdfReader = null;
		FileOutputStream out = null;
		try {
			pdfReader = new PdfReader(pdfOriginPath);
			out = new FileOutputStream(getMergedPdfPath());
			PdfStamper pdfStamper = new PdfStamper(pdfReader, out);
			// Every page's annotation image is rendered before any stamping. Images use 0-based
			// names, e.g. page 1 reads "0annotations.png", which createBitmapFromHistory(.., 1)
			// writes.
			for (int i = 1; i <= pdfReader.getNumberOfPages(); i++) {
				AnnotationMaster.createBitmapFromHistory(new File(pathToCache + "/annotations/"), i);
			}
			for (int i = 1; i <= pdfReader.getNumberOfPages(); i++) {
				if (new File(pathToCache + "/annotations" + "/" + (i - 1) + "annotations.png").exists()) {
					Image image = Image.getInstance(pathToCache + "/annotations" + "/" + (i - 1) + "annotations.png");
					PdfContentByte content = pdfStamper.getOverContent(i);
					// Placed at the bottom-left and scaled to the height of page 1: a
					// 1000-unit-high image on a 792-point page is scaled to 79.2%.
					image.setAbsolutePosition(1, 1);
					image.scalePercent((pdfReader.getPageSize(1).getHeight()) / image.getHeight() * 100);
					content.addImage(image);
				}
			}
			// Closing the stamper writes out the stamped document; without it Merged.pdf is left
			// incomplete.
			pdfStamper.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (DocumentException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
			if (pdfReader != null) {
				pdfReader.close();
			}
		}
		return true;
	}
}

/*
 * Covers the journal's issue ordering and the annotation history. The first test writes plist
 * files into the documents folder of a Constants with libType 3. It then creates JRManager and
 * loads its content, and checks the flat issue order, the cover keys and the captions grouped
 * under one cover. The other tests build DrawingPath figures by hand and drive a CommandManager's
 * undo, redo, move and delete. One of them also scales a drawing loaded from file to a new page
 * size.
 */
package pdfReader.controls.issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.RectF;

import com.zalnolin.jreader.editingTools.controls.CommandManager;
import com.zalnolin.jreader.editingTools.controls.CommandManagersHistory;
import com.zalnolin.jreader.editingTools.figures.DrawingObject;
import com.zalnolin.jreader.editingTools.figures.DrawingPath;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pdfReader.bll.Constants;
import zalnorix.lancher.activity.AppHost;
import zalnorix.lancher.activity.AppProcess;
import zalnorix.lancher.activity.LancherTabActivity;

@RunWith(RobolectricTestRunner.class)
public class JReaderRulesTest {

	@Rule
	public AppProcess app = new AppProcess();

	/**
	 * Writes one issue as a plist named after its id. It holds only the keys the ordering and
	 * grouping read, plus an empty blurb. The date is given as a day, and midnight UTC is appended
	 * to it.
	 */
	private static void issue(File folder, String id, String title, String description, int volume, int issue, int sortOrder, String date)
			throws Exception {
		FileWriter plist = new FileWriter(new File(folder, id + ".plist"));
		plist.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict><key>uniqueid</key><string>" + id
				+ "</string><key>title</key><string>" + title + "</string><key>description</key><string>" + description
				+ "</string><key>blurb</key><string></string><key>date</key><date>" + date + "T00:00:00Z</date><key>volume</key><integer>"
				+ volume + "</integer><key>issue</key><integer>" + issue + "</integer><key>sortOrder</key><integer>" + sortOrder
				+ "</integer></dict></plist>");
		plist.close();
	}

	private static List<String> titles(List<JRIssue> issues) {
		List<String> titles = new ArrayList<String>();
		for (JRIssue issue : issues) {
			titles.add(issue.getTitle());
		}
		return titles;
	}

	@Test
	public void issuesComeByVolumeIssueSortOrderNewestDateAndTitleAndCoversGroupThemByDescription() throws Exception {
		LancherTabActivity launcher = AppHost.start();
		Constants constants = new Constants();
		constants.uniqID = "rules";
		constants.libType = 3;
		File documents = constants.getDocumentsFolder(launcher);
		documents.mkdirs();
		issue(documents, "a", "Older volume", "Features", 11, 4, 1, "2025-10-01");
		issue(documents, "b", "Second in order", "Reviews", 12, 1, 2, "2026-01-01");
		issue(documents, "c", "Zeta", "Features", 12, 1, 1, "2026-01-01");
		issue(documents, "d", "Later issue", "Features", 12, 2, 5, "2026-02-01");
		issue(documents, "e", "Alpha", "Features", 12, 1, 1, "2026-01-01");
		issue(documents, "f", "Newest", "Reviews", 12, 1, 1, "2026-03-01");
		JRManager.createJRManager(launcher, constants);
		JRManager.getInstance().iniContent();
		// Volume and issue come first, newest first: 12.2, then 12.1, then 11.4. Within 12.1,
		// Newest (sortOrder 1, March) leads. Alpha and Zeta share sortOrder and date, so they go
		// by title. Second in order, with sortOrder 2, comes last in that issue.
		assertEquals("[Later issue, Newest, Alpha, Zeta, Second in order, Older volume]",
				titles(JRManager.getInstance().getIssuesList()).toString());
		// Cover keys are "volume.issue", newest first.
		assertEquals("[12.2, 12.1, 11.4]", JRManager.getInstance().getTreeMapCover().keySet().toString());
		assertEquals("[Reviews, Features]", JRManager.getInstance().getIssuesList("12.1").keySet().toString());
		// Each caption's list keeps the same order as the flat list.
		assertEquals("[Newest, Second in order]", titles(JRManager.getInstance().getIssuesList("12.1").get("Reviews")).toString());
	}

	private static DrawingPath pen(int x) {
		// a figure's id is the millisecond it is drawn in, and no hand draws two in one
		long now = System.currentTimeMillis();
		// Spins until the clock moves to the next millisecond, so each pen created here gets a
		// different id.
		while (System.currentTimeMillis() == now) {
			Thread.yield();
		}
		// A width-4 red stroke from (x, 10) to (x + 40, 50), so its right edge lies at x + 40.
		DrawingPath pen = new DrawingPath(4, Color.RED);
		pen.touchDown(x, 10, 4, Color.RED);
		pen.touchMove(x + 40, 50);
		pen.touchUP(x + 40, 50);
		return pen;
	}

	@Test
	public void theAnnotationHistoryUndoesAndRedoesDrawingMovingAndDeleting() {
		CommandManager page = new CommandManager(0);
		DrawingObject first = pen(10);
		page.addCommand(first);
		page.addCommand(pen(100));
		page.undo();
		// Of the two figures, one remains after undo, and the undone one waits on the redo side.
		assertEquals(1, page.currentStackLength());
		assertTrue(page.hasMoreRedo());
		page.redo();
		assertEquals(2, page.currentStackLength());
		// a new figure drops what could be redone
		page.undo();
		page.addCommand(pen(200));
		assertFalse(page.hasMoreRedo());

		// a move is undone to where the figure was
		first.shiftPosition(30, 0);
		// The copy pushed after the shift records the move. Undoing it puts back the figure with
		// the same id at its earlier position, so its popup x is smaller than the shifted one's.
		page.addToUndoStackAction(first.getCopy(false));
		page.undo();
		assertEquals(first.getId(), page.getLastOne().getId());
		assertTrue(page.getLastOne().getDeletePopupCoordinates().x < first.getDeletePopupCoordinates().x);

		// a deletion is undone and redone
		page.deleteFromStack(page.getLastOne());
		assertEquals(1, page.currentStackLength());
		page.undo();
		assertEquals(2, page.currentStackLength());
		assertFalse(page.getLastOne().isDeleted());
		page.redo();
		assertEquals(1, page.currentStackLength());
	}

	@Test
	public void aDrawingFromFileFollowsTheNewPageSizeOnceAndUndoesToIt() {
		LancherTabActivity launcher = AppHost.start();
		// The history's page size is set to 300 x 400, which is the size the saved stack is taken
		// to have been drawn at.
		CommandManagersHistory.createInstance(launcher, 1).setWidthHeight(300, 400);
		CommandManager page = new CommandManager(0);
		ArrayList<DrawingObject> file = new ArrayList<DrawingObject>();
		file.add(pen(10));
		page.setSavedHistoryStack(file);
		// Checked against a 600 x 800 page, the loaded figure is scaled by 600 / 300 = 2: its
		// right edge moves from 10 + 40 = 50 to 100.
		page.checkNeedToREcalculateCoordinates(launcher, 600, 800);
		RectF shown = new RectF();
		((DrawingPath) page.getLastOne()).path.computeBounds(shown, true);
		assertEquals(100f, shown.right, 0.5f);

		// a moved drawing from file is undone to its place on the new page size
		DrawingObject moved = page.getLastOne();
		page.addToUndoStackAction(moved.getCopy(false));
		moved.shiftPosition(30, 0);
		// Copies are pushed before and after the shift. Two undos return to the first copy, whose
		// right edge is still 100, so the scaling is applied once and not again when undoing.
		page.addToUndoStackAction(moved.getCopy(false));
		page.undo();
		page.undo();
		RectF undone = new RectF();
		((DrawingPath) page.getLastOne()).path.computeBounds(undone, true);
		assertEquals(100f, undone.right, 0.5f);
	}
}

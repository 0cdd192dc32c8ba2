/*
 * Checks the update protocol under Robolectric: an updates reply is parsed into ordered phases of
 * action items, and the downloads of one package are grouped with their licence files. It also
 * checks that each request writes its XML body, that notifications reach only registered
 * observers, and that a full update run works against a stub HTTP server. Before each test, the
 * launcher is started and a new shared UpdateProfile built from it is installed. The nested Server
 * records, in order, every request path with its query and, for some actions, the request body.
 * The final test then compares that whole conversation as one string.
 */
package zalnorix.bll.netUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zalnorix.bll.catalog.DownloadItem;
import zalnorix.bll.netUpdate.ActionItems.ActionItem;
import zalnorix.bll.netUpdate.ActionItems.ActionPhase;
import zalnorix.bll.netUpdate.ActionItems.DeleteAction;
import zalnorix.bll.netUpdate.ActionItems.DownloadAction;
import zalnorix.bll.netUpdate.ActionItems.EnumerateDatabaseAction;
import zalnorix.bll.netUpdate.ActionItems.PerformRPCAction;
import zalnorix.bll.netUpdate.ActionItems.RPCItem;
import zalnorix.bll.netUpdate.ActionItems.UploadAction;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationCenter;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationsBase;
import zalnorix.bll.netUpdate.NUNotificationCenter.NotificationParam;
import zalnorix.bll.netUpdate.NUNotificationCenter.Notifications;
import zalnorix.bll.netUpdate.Parser.UpdatesResponse;
import zalnorix.bll.netUpdate.requests.GoodbyeRequest;
import zalnorix.bll.netUpdate.requests.HelloRequest;
import zalnorix.bll.netUpdate.requests.RPCResultReport;
import zalnorix.bll.netUpdate.requests.UpdateRequest;
import zalnorix.lancher.activity.AppHost;
import zalnorix.lancher.activity.LancherTabActivity;
import zalnorix.lancher.activity.AppProcess;
import zalnorix.stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateProtocolTest {

	@Rule
	public AppProcess app = new AppProcess();

	/**
	 * One reply with two phases. The first phase holds nine actions in this order: five downloads
	 * (four for package book, one for news), then perform-rpc, enumerate-databases, upload and
	 * delete. The second phase holds one delete. Book's download sizes add up to 100+300+10+5 =
	 * 415.
	 */
	private static final String UPDATES = "<?xml version=\"1.0\"?><updates>"
			+ "<phase name=\"install\">"
			+ "<download uuid=\"d1\" path=\"Components/Book/Info.plist\" size=\"100\" package-name=\"book\" icon-url=\"http://i/b.png\"/>"
			+ "<download uuid=\"d2\" path=\"Components/Book/sqlite.db\" size=\"300\" package-name=\"book\"/>"
			+ "<download uuid=\"d3\" path=\"Licenses/B.plist\" size=\"10\" package-name=\"book\"/>"
			+ "<download uuid=\"d4\" path=\"Licenses/B.plist.sig\" size=\"5\" package-name=\"book\"/>"
			+ "<download uuid=\"d5\" path=\"Components/News/Info.plist\" size=\"50\" package-name=\"news\"/>"
			+ "<perform-rpc uuid=\"r1\"><rpc uuid=\"c1\" target=\"00000000-0000-0000-0000-000000000000\" action=\"1\" report-result=\"yes\">X 4 1</rpc></perform-rpc>"
			+ "<enumerate-databases uuid=\"e1\"/>"
			+ "<upload uuid=\"u1\" path=\"Components/Book/notes\" changed=\"1\" size=\"7\"/>"
			+ "<delete uuid=\"x1\" path=\"Components/Old\"/>"
			+ "</phase><phase name=\"second\"><delete uuid=\"x2\" path=\"Components/Older\"/></phase></updates>";

	/**
	 * Set before every test, so each test's profile belongs to the launcher started for that test.
	 */
	private LancherTabActivity launcher;

	@Before
	public void startApp() {
		launcher = AppHost.start();
		UpdateProfile.setSharedUpdateProfile(new UpdateProfile(launcher));
	}

	/**
	 * Wraps the XML's UTF-8 bytes in an UpdatesResponse with a new Updater and asserts that Parse
	 * returns true, using the parser error as the failure text. String.valueOf prints "null" when
	 * there is no error object. It then returns the parsed phases.
	 */
	private static List<ActionPhase> parse(String xml) throws Exception {
		UpdatesResponse response = new UpdatesResponse(xml.getBytes(StandardCharsets.UTF_8), new Updater());
		assertTrue(String.valueOf(response.getParserError()), response.Parse());
		return response.getActionPhases();
	}

	@Test
	public void anUpdatesReplyGivesItsPhasesAndEachKindOfAction() throws Exception {
		// Phases and actions come back in document order, so the indices here follow UPDATES.
		List<ActionPhase> phases = parse(UPDATES);
		assertEquals(2, phases.size());
		assertEquals("install", phases.get(0).name);
		ArrayList<ActionItem> actions = phases.get(0).getActions();
		assertEquals(9, actions.size());
		assertTrue(actions.get(0) instanceof DownloadAction);
		assertTrue(actions.get(5) instanceof PerformRPCAction);
		// The perform-rpc element holds a single rpc.
		assertEquals(1, actions.get(5).rpcs_.size());
		RPCItem rpc = actions.get(5).rpcs_.get(0);
		// The attribute action="1" arrives as the int 1, and report-result="yes" becomes true.
		assertEquals(1, rpc.action);
		assertTrue(rpc.shouldReportResult);
		// the actions after perform-rpc and enumerate-databases still belong to the phase
		assertTrue(actions.get(6) instanceof EnumerateDatabaseAction);
		assertTrue(actions.get(7) instanceof UploadAction);
		assertTrue(actions.get(8) instanceof DeleteAction);
		// The second phase holds only its own delete.
		assertEquals(1, phases.get(1).getActions().size());
	}

	@Test
	public void downloadsAreGroupedByPackageWithTheirLicence() throws Exception {
		// OrderingActions must run before getActionsDownload, since the grouping is asserted on
		// its result.
		ActionPhase phase = parse(UPDATES).get(0);
		phase.OrderingActions();
		ArrayList<DownloadItem> items = phase.getActionsDownload();
		// Two groups result, one per package name: book and news.
		assertEquals(2, items.size());
		DownloadItem book = items.get(0);
		assertEquals("book", book.pakageName);
		assertEquals("http://i/b.png", book.iconUrl);
		// Only Info.plist and sqlite.db count as products. The licence and its signature sit in
		// their own fields.
		assertEquals(2, book.itemProduct.size());
		assertEquals("Licenses/B.plist", ((DownloadAction) book.itemLicenes).getFile().getName());
		assertEquals("Licenses/B.plist.sig", ((DownloadAction) book.itemLicenesSignature).getFile().getName());
		// The size counts all four of book's files: 100 + 300 + 10 + 5 = 415.
		assertEquals(415, book.getSizeDownloadItem());
		// Zero of the two products are installed yet.
		assertEquals("0/2", book.getProductDetailInstalling());
		assertFalse(book.isStarted());

		book.itemProduct.get(0).processed = 100;
		book.itemProduct.get(1).processed = 100;
		// Progress is measured over the products alone: (100 + 100) / (100 + 300) = 0.5. The
		// licence bytes are left out.
		assertEquals(0.5f, book.getProductDownloadProgress(), 0.001f);
		// when grouping applies, only the grouped downloads remain to be performed
		assertEquals(5, phase.getActions().size());
	}

	@Test
	public void aMissingMandatoryAttributeIsAParseError() throws Exception {
		// This upload has uuid and size but no changed attribute, so Parse fails and the error
		// text names the missing attribute.
		UpdatesResponse response = new UpdatesResponse(
				"<updates><phase name=\"p\"><upload uuid=\"u\" size=\"1\"/></phase></updates>".getBytes(StandardCharsets.UTF_8), new Updater());
		assertFalse(response.Parse());
		assertTrue(response.getParserError().getMessage().contains("changed"));
	}

	@Test
	public void theRequestsWriteTheirXml() throws Exception {
		// Sequence id 2 and update id u-1 become attributes. Setting isDryRun turns dryrun into
		// "yes".
		UpdateRequest updates = new UpdateRequest(2, "u-1");
		updates.isDryRun = true;
		String xml = new String(updates.xmlData(), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("<updates update-id=\"u-1\" sequence-id=\"2\" dryrun=\"yes\"/>"));

		String goodbye = new String(new GoodbyeRequest("u-1").xmlData(), StandardCharsets.UTF_8);
		// A goodbye that was left at its default writes dryrun="no" and an empty element with an
		// end tag.
		assertTrue(goodbye, goodbye.contains("<goodbye update-id=\"u-1\" dryrun=\"no\"></goodbye>"));

		List<ActionPhase> phases = parse(UPDATES);
		RPCItem rpc = phases.get(0).getActions().get(5).rpcs_.get(0);
		// An rpc that was never performed reports result 0 under its own uuid, c1.
		String report = new String(new RPCResultReport(rpc).xmlData(), StandardCharsets.UTF_8);
		assertTrue(report, report.contains("<rpc-result uuid=\"c1\" result=\"0\"/>"));

		String hello = new String(new HelloRequest().xmlData(), StandardCharsets.UTF_8);
		assertTrue(hello, hello.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
		// The hello request carries the device's update token and announces a capability at
		// version 1.
		assertTrue(hello, hello.contains("<update-token token=\"" + Device.getUpdateToken() + "\"/>"));
		assertTrue(hello, hello.contains("<capability capability=\"NewsOnDemand\" version=\"1\"/>"));
	}

	/**
	 * Overrides only the updates-count callback and keeps each param's obj, so the test can count
	 * what was delivered.
	 */
	static class Observer extends NUNotificationsBase {
		final List<Object> seen = new ArrayList<Object>();

		@Override
		public void NUNotificationUpdatesCount(NotificationParam params) {
			seen.add(params.obj);
		}
	}

	@Test
	public void notificationsReachTheirObserversUntilRemoved() {
		// The observer is registered for one notification. The failed-action send reaches no one,
		// and after removal the third send is dropped too, which leaves exactly one entry.
		Observer observer = new Observer();
		NUNotificationCenter.AddObserver(observer, Notifications.NUNotificationUpdatesCount);
		NotificationParam param = new NotificationParam();
		param.obj = "phase";
		NUNotificationCenter.SendNotification(Notifications.NUNotificationUpdatesCount, param);
		NUNotificationCenter.SendNotification(Notifications.NUNotificationActionItemFailed, param);
		NUNotificationCenter.deleteObserver(observer, Notifications.NUNotificationUpdatesCount);
		NUNotificationCenter.SendNotification(Notifications.NUNotificationUpdatesCount, param);
		assertEquals(1, observer.seen.size());
		assertEquals("phase", observer.seen.get(0));
	}

	/** The update server of this test: each step's reply, and what the device asked, in order. */
	private static final class Server implements StubServer.Service {
		/**
		 * Each entry is an action name, with a step number or body where one applies, plus
		 * "?query" when the request has a query.
		 */
		final List<String> asked = new ArrayList<String>();
		/**
		 * Indexed by sequence-id minus one.
		 */
		final String[] steps;

		Server(String... steps) {
			this.steps = steps;
		}

		public void handle(com.sun.net.httpserver.HttpExchange exchange) throws java.io.IOException {
			// The action is the URI path with the /updater/ prefix removed, e.g. /updater/download
			// becomes download.
			String action = exchange.getRequestURI().getPath().replace("/updater/", "");
			String query = exchange.getRequestURI().getQuery();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The sequence number of an updates request is read from its body, not from the URL.
			java.util.regex.Matcher step = java.util.regex.Pattern.compile("sequence-id=\"(\\d+)\"").matcher(body);
			String reply = "<ok/>";
			int status = 200;
			// Hello answers with update id u-7.
			if (action.equals("hello")) {
				reply = "<hello update-id=\"u-7\"/>";
			} else if (action.equals("updates") && step.find()) {
				int n = Integer.parseInt(step.group(1));
				// Sequence n is answered with step n-1. Past the last step the reply is an empty
				// updates element, which ends the run. With three steps, sequence 4 gets
				// "<updates></updates>".
				reply = "<updates>" + (n <= steps.length ? steps[n - 1] : "") + "</updates>";
				action += n;
			} else if (action.equals("download")) {
				// Any download whose query names d2 gets a 404, so that one download fails. Every
				// other download receives the body "plist".
				status = query.contains("d2") ? 404 : 200;
				reply = "plist";
			} else if (action.equals("upload") || action.equals("enumerate-databases") || action.equals("rpc-result")) {
				// These actions are recorded with their body, with the XML declaration and the
				// whitespace after it stripped.
				action += ":" + body.replaceAll("<\\?xml[^>]*>\\s*", "");
			}
			// Additions are locked so that exchanges handled at the same time can't interleave
			// their writes to the list.
			synchronized (asked) {
				asked.add(action + (query == null ? "" : "?" + query));
			}
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			// The length is sent in the headers before the body is written, and closing the
			// exchange finishes the response.
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		}
	}

	@Test
	public void aRealRunPerformsEachPhaseInOrderAndReportsEachAction() throws Exception {
		// The file the upload action sends: "my notes" is 8 bytes, matching size="8" in the second
		// step.
		java.io.File notes = new java.io.File(UpdateProfile.getSharedUpdateProfile().getProductFolderPath(), "Components/Book/notes");
		notes.getParentFile().mkdirs();
		java.nio.file.Files.write(notes.toPath(), "my notes".getBytes(StandardCharsets.UTF_8));
		// Three steps. "get" has two downloads, of which d2 fails. "send" has an upload, an
		// enumeration and an rpc that reports its result. "clean" deletes the uploaded file.
		Server server = new Server(
				"<phase name=\"get\"><download uuid=\"d1\" path=\"Components/Book/Info.plist\" size=\"5\" package-name=\"book\"/>"
						+ "<download uuid=\"d2\" path=\"Components/Book/icon.png\" size=\"9\" package-name=\"book\"/></phase>",
				"<phase name=\"send\"><upload uuid=\"u1\" path=\"Components/Book/notes\" changed=\"1\" size=\"8\"/>"
						+ "<enumerate-databases uuid=\"e1\"/>"
						+ "<perform-rpc uuid=\"r1\"><rpc uuid=\"c1\" target=\"00000000-0000-0000-0000-000000000000\" action=\"1\" report-result=\"yes\">"
						+ "2B000000-0000-4000-8000-000000000010 4 1</rpc></perform-rpc></phase>",
				"<phase name=\"clean\"><delete uuid=\"x1\" path=\"Components/Book/notes\"/></phase>");
		// route returns the service it replaces, and the finally block puts that service back
		// whatever the run does.
		StubServer.Service updater = StubServer.route("qa.services.example", "/updater/", server);
		try {
			Updater run = new Updater();
			// With dry run off, the actions really touch files and components.
			run.setIsDryRun(false);
			run.makeUpdate();
		} finally {
			StubServer.route("qa.services.example", "/updater/", updater);
		}
		// After hello, each updates step is followed by its actions, and each action is followed
		// by a completed or failed report. Only the delete needs no request of its own. updates4
		// gets the empty reply, and then goodbye is sent. Database sizes vary, so they are masked
		// to N before comparing.
		assertEquals("[hello, updates1, download?uuid=d1, completed?uuid=d1, download?uuid=d2, failed?uuid=d2, updates2, "
				+ "upload:my notes?uuid=u1, completed?uuid=u1, "
				+ "enumerate-databases:<databases><database name=\"Book\" size=\"N\"/></databases>?uuid=e1, completed?uuid=e1, "
				+ "rpc-result:<rpc-result uuid=\"c1\" result=\"1\"/>?uuid=r1, completed?uuid=r1, updates3, completed?uuid=x1, updates4, goodbye]",
				server.asked.toString().replaceAll("size=\"\\d+\"", "size=\"N\""));
		// The d1 download stored the server's "plist" body as Info.plist next to the notes file.
		assertEquals("plist", new String(java.nio.file.Files.readAllBytes(new java.io.File(notes.getParentFile(), "Info.plist").toPath()), StandardCharsets.UTF_8));
		assertFalse(notes.exists());
		// After the run, the rpc's target component is flagged as hidden.
		assertTrue(zalnorix.bll.target.TargetFactory.getInstance().getComponentFactory()
				.getComponetByUID("2B000000-0000-4000-8000-000000000010").isHiden);
	}
}

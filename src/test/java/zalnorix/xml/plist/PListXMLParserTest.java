/*
 * Checks the plist XML parser and the Dict lookups on the parsed tree against one configuration
 * document. That document holds nested dicts, an array of mixed entries and every scalar kind.
 * Further tests cover a broken document and Stringer's charset handling. parseRoot parses through
 * a PListXMLHandler and hands back the root Dict that the tests query.
 */
package zalnorix.xml.plist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

import zalnorix.plist.util.Stringer;
import zalnorix.xml.plist.domain.Array;
import zalnorix.xml.plist.domain.Dict;
import zalnorix.xml.plist.domain.False;
import zalnorix.xml.plist.domain.PList;
import zalnorix.xml.plist.domain.Real;
import zalnorix.xml.plist.domain.True;

public class PListXMLParserTest {

	private static final String CONFIG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
			+ "<plist version=\"1.0\"><dict>\n"
			+ " <key>servers</key><dict><key>Debug</key><dict><key>catalogUrl</key><string>http://a.example/catalog/</string></dict></dict>\n"
			+ " <key>account/HTMLSectionEntries</key><array>\n"
			+ "  <dict><key>title</key><string>Terms &amp; Use</string></dict>\n"
			+ "  <string>second</string>\n"
			+ " </array>\n"
			+ " <key>NewsOnDemand</key><integer>2</integer>\n"
			+ " <key>downloadSize</key><real>12.5</real>\n"
			+ " <key>expirationDate</key><date>2014-01-31T10:20:30Z</date>\n"
			+ " <key>isAccounOnStart</key><true/>\n"
			+ " <key>alwaysUseOldTabletUI</key><false/>\n"
			+ " <key>empty</key><string></string>\n"
			+ "</dict></plist>";

	/**
	 * The handler collects the tree while the parser reads, so the plist is taken from it after
	 * parse returns; the cast fails for a document whose root is not a dict.
	 */
	private Dict parseRoot(String xml) throws Exception {
		PListXMLParser parser = new PListXMLParser();
		parser.setHandler(new PListXMLHandler());
		parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		PList plist = ((PListXMLHandler) parser.getHandler()).getPlist();
		return (Dict) plist.getRootElement();
	}

	@Test
	public void readsEveryValueKindOfAConfigDocument() throws Exception {
		Dict root = parseRoot(CONFIG);

		// getConfigurationObject's result is assigned to Dict and Array without a cast, so it
		// takes the type the caller expects.
		Dict debug = ((Dict) root.getConfigurationObject("servers")).getConfigurationObject("Debug");
		assertEquals("http://a.example/catalog/", debug.getConfiguration("catalogUrl").getValue());

		Array entries = root.getConfigurationObject("account/HTMLSectionEntries");
		assertEquals(2, entries.size());
		// The &amp; entity in the document comes back as a plain ampersand.
		assertEquals("Terms & Use", ((Dict) entries.get(0)).getConfiguration("title").getValue());
		assertEquals("second", ((zalnorix.xml.plist.domain.String) entries.get(1)).getValue());

		assertEquals(Integer.valueOf(2), root.getConfigurationInteger("NewsOnDemand").getValue());
		assertEquals(12.5f, ((Real) root.getConfigurationObject("downloadSize")).getValue(), 0f);

		Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// The date 2014-01-31T10:20:30Z is read into a UTC calendar, so the hour is 10 whatever
		// the default time zone is.
		date.setTime(((zalnorix.xml.plist.domain.Date) root.getConfigurationObject("expirationDate")).getValue());
		assertEquals(2014, date.get(Calendar.YEAR));
		assertEquals(10, date.get(Calendar.HOUR_OF_DAY));

		assertTrue(root.getConfigurationObject("isAccounOnStart") instanceof True);
		assertTrue(root.getConfigurationObject("alwaysUseOldTabletUI") instanceof False);
		assertEquals("", root.getConfiguration("empty").getValue());
		// The key list follows the order of the document, so the Dict's map keeps insertion order.
		assertEquals("[servers, account/HTMLSectionEntries, NewsOnDemand, downloadSize, expirationDate, isAccounOnStart, alwaysUseOldTabletUI, empty]",
				root.getConfigMap().keySet().toString());
	}

	@Test
	public void missingKeysGiveNullOrTheDefault() throws Exception {
		Dict root = parseRoot(CONFIG);
		assertNull(root.getConfigurationObject("absent"));
		zalnorix.xml.plist.domain.String fallback = new zalnorix.xml.plist.domain.String();
		// Identity, not equality: a missing key hands back the very default object passed in.
		assertTrue(root.getConfigurationWithDefault("absent", fallback) == fallback);
	}

	@Test(expected = java.io.IOException.class)
	public void aBrokenDocumentIsAnIOException() throws Exception {
		// An integer element holding x cannot be parsed, and the error surfaces as an IOException.
		parseRoot("<plist><dict><key>a</key><integer>x</integer></dict></plist>");
	}

	@Test
	public void stringerReadsUtf8WhenNoCharsetIsGiven() throws Exception {
		String text = "Conditions d'utilisation \u00e9t\u00e9";
		assertEquals(text, Stringer.convert(new ByteArrayInputStream(text.getBytes("UTF-8")), "").getBuilder().toString());
		// The text's accented letters are two bytes each in UTF-8 and one in ISO-8859-1, so
		// decoding with the wrong charset would break the comparison. The empty charset name in
		// the first call falls back to UTF-8.
		assertEquals(text, Stringer.convert(new ByteArrayInputStream(text.getBytes("ISO-8859-1")), "ISO-8859-1").getBuilder().toString());
	}
}

/*
 * Checks two rules under Robolectric: how Work_Json finds catalog products, and how the search
 * result adapter splits its rows into alphabetical sections. The catalog test starts the app,
 * fetches the products URL, and looks products up by uid and by name. It then shows that lookups
 * return the very objects held in the product array. The section test feeds the adapter anonymous
 * hits that differ only by title.
 */
package zalnorix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zalnorix.bll.NetProccess;
import zalnorix.bll.Work_Json;
import zalnorix.bll.search.SearchResultItem;
import zalnorix.lancher.activity.AppHost;
import zalnorix.lancher.activity.AppProcess;

@RunWith(RobolectricTestRunner.class)
public class StoreAndSearchRulesTest {

	@Rule
	public AppProcess app = new AppProcess();

	@Test
	public void theCatalogIsLookedUpByUniqueIdAndName() throws Exception {
		AppHost.start();
		// The catalog comes back as JSON under catalog.products, fetched from the URL that
		// NetProccess builds.
		JSONObject catalog = Work_Json.get_json(NetProccess.getInstance(null).getProductsUrl().toString());
		// the stand-in answers the products of the device's language
		assertEquals(2, catalog.getJSONObject("catalog").getJSONArray("products").length());
		assertEquals("101", Work_Json.getProductById("2B000000-0000-4000-8000-000000000003").getString("id"));
		assertEquals("103", Work_Json.getProductByName("Sample Library").getString("id"));
		// An unknown uid gives null, not an exception.
		assertNull(Work_Json.getProductById("none"));
		// the products handed out are the kept ones
		Work_Json.getProductById("2B000000-0000-4000-8000-000000000002").put("is-managed", 1);
		assertEquals(1, Work_Json.getProducts_Array().getJSONObject(1).getInt("is-managed"));
	}

	private static SearchResultItem hit(final String title) {
		// Only the title varies, and it also serves as the result key; running the hit does
		// nothing and the description is empty.
		return new SearchResultItem(null) {
			public void getRunSearchComponent(Context context) {
			}

			public String getTitle() {
				return title;
			}

			public String getDescription() {
				return "";
			}

			public String getSearchResaltKey() {
				return title;
			}
		};
	}

	@Test
	public void resultsGetOneSectionPerFirstLetter() {
		List<SearchResultItem> hits = new ArrayList<SearchResultItem>();
		// The titles are in mixed case and out of order, so the section index has to sort them and
		// ignore case.
		for (String title : new String[] { "banana", "Avocado", "apple", "cherry", "Blueberry" }) {
			hits.add(hit(title));
		}
		SerchRezaltActivity.SearchRezaltAdapter adapter = new SerchRezaltActivity.SearchRezaltAdapter(
				RuntimeEnvironment.getApplication(), hits);
		// Sorted without regard to case the rows read apple, Avocado, banana, Blueberry, cherry,
		// giving sections A at 0, B at 2 and C at 4, with position 3 (Blueberry) in section 1.
		assertEquals("[A, B, C]", java.util.Arrays.toString(adapter.getSections()));
		assertEquals(0, adapter.getPositionForSection(0));
		assertEquals(2, adapter.getPositionForSection(1));
		assertEquals(4, adapter.getPositionForSection(2));
		assertEquals(1, adapter.getSectionForPosition(3));
	}
}

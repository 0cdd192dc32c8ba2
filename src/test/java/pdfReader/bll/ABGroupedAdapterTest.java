/*
 * Checks the position arithmetic of the grouped list adapter. Each section adds one header row
 * followed by its own rows, so positions run header, rows, header, rows. The anonymous subclass
 * renders each header as "index:caption", so the assertions can see which section index a header
 * position maps to. Header rows are checked to be disabled and to use a view type of their own.
 */
package pdfReader.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The covers' issue list: a header row per caption, then that caption's issues. */
@RunWith(RobolectricTestRunner.class)
public class ABGroupedAdapterTest {

	@Test
	public void headersAndRowsTakeTheirPlaces() {
		ABGroupedAdapter grouped = new ABGroupedAdapter() {
			@Override
			protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
				TextView header = new TextView(RuntimeEnvironment.getApplication());
				header.setText(index + ":" + caption);
				return header;
			}
		};
		grouped.addSection("2014", new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, Arrays.asList("March", "June")));
		grouped.addSection("2013", new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, Arrays.asList("December")));

		// Two sections of 2 and 1 items give 5 positions: header, March, June, header, December.
		assertEquals(5, grouped.getCount());
		assertEquals("0:2014", ((TextView) grouped.getView(0, null, null)).getText().toString());
		// Position 0 is the first header and 1 is March, so 2 is June.
		assertEquals("June", grouped.getItem(2));
		// Position 3 is the second header, which receives section index 1.
		assertEquals("1:2013", ((TextView) grouped.getView(3, null, null)).getText().toString());
		assertEquals("December", ((TextView) grouped.getView(4, null, null)).getText().toString());
		assertFalse(grouped.isEnabled(0));
		assertFalse(grouped.isEnabled(3));
		assertTrue(grouped.isEnabled(4));
		// Headers and rows report different view types, so a header view is never recycled as a
		// row view or the other way round.
		assertTrue(grouped.getItemViewType(0) != grouped.getItemViewType(1));
	}
}

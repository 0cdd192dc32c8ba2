package zalnorix.lancher.activity;

import android.content.Intent;
import android.os.Bundle;

import zalnorix.activity.SearchActivity;

/**
 * The Search tab: a stack of screens that starts with SearchActivity.
 */
public class ActivityStackSearch extends BaseActivityStack {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		push("SearchActivity", new Intent(this, SearchActivity.class));
	}
}

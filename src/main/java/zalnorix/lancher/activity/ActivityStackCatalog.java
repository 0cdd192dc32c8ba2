package zalnorix.lancher.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * A stack of store screens that starts with the activity class given as extra "redirectTo",
 * which gets all the extras of this stack's intent.
 */
public class ActivityStackCatalog extends BaseActivityStack {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Class<?> first = (Class<?>) getIntent().getSerializableExtra("redirectTo");
		Intent intent = new Intent(this, first);
		intent.putExtras(getIntent());
		push(first.getSimpleName(), intent);
	}
}

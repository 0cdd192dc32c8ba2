/*
 * Applies ApplicationPDB.configActivity both before and after setting the detail-view fragment
 * layout as content, once the base activity has been created.
 */
package web_list.activity;

import android.os.Bundle;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.lancher.activity.BaseAppletFragmentActivity;

public class DetailViewActivity extends BaseAppletFragmentActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationPDB.configActivity(this);
		this.setContentView(R.layout.web_list_detail_view_fragment);
		ApplicationPDB.configActivity(this);
	}

}

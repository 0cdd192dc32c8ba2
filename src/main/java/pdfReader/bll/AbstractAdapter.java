package pdfReader.bll;

import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * An adapter over views built up front: one item per view in views.
 */
public abstract class AbstractAdapter extends BaseAdapter {

	protected ArrayList<View> views = new ArrayList<View>();

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object getItem(int position) {
		return views.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}

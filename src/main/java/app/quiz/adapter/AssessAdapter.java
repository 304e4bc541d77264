/*
 * Backs a list with the fixed ASSESS_OPTIONS array: getCount, getItem and getView all index that
 * array, so a row's position is also its item id and decides which choice it stands for.
 */
package app.quiz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welverex.stu.R;

/**
 * The rows of the assess popup. Row 0 accepts the answer, row 1 rejects it (AssessItemClickListener
 * then asks for the reason).
 */
public class AssessAdapter extends BaseAdapter {
	
	private static final String[] ASSESS_OPTIONS = { "采纳", "不采纳" };
	private Context context;
	
	public AssessAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return ASSESS_OPTIONS.length;
	}

	@Override
	public Object getItem(int position) {
		return ASSESS_OPTIONS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only a new row is inflated, with attachToRoot false
		// because the list view attaches it itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.assesslist_item, parent, false);
		}
		// Text is set on every call, since a recycled row still shows the option of its earlier
		// position.
		TextView tv = (TextView)convertView.findViewById(R.id.assess_item_textview);
		tv.setText(ASSESS_OPTIONS[position]);
		return convertView;
	}
}

/*
 * Builds rows for a menu-style list from parallel label and icon arrays. Each row shows its label
 * with the icon on the left and a fixed arrow on the right, at a caller-chosen height.
 */
package app.quiz.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welverex.stu.R;

public class MoreListAdapter extends BaseAdapter {
	private Context context;
	private String[] labels;
	private int height;
	private int[] icons;

	public MoreListAdapter(Context context, String[] labels, int height,
			int[] icons) {
		this.context = context;
		this.labels = labels;
		this.height = height;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		// Row count follows labels, so icons must have at least as many entries.
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on each call; convertView is never reused.
		convertView = inflater.inflate(R.layout.more_list_item, parent, false);
		LinearLayout layout = (LinearLayout) convertView
				.findViewById(R.id.more_list_item);
		// height is in pixels and overrides the layout's own height for every row.
		layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				height));
		TextView textView = (TextView) convertView
				.findViewById(R.id.more_list_item_text);
		textView.setText(labels[position]);
		Drawable iconDrawable = context.getResources().getDrawable(
				icons[position]);
		iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(),
				iconDrawable.getMinimumHeight());
		Drawable arrowDrawable = context.getResources().getDrawable(
				R.drawable.more_right_icon);
		arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(),
				arrowDrawable.getMinimumHeight());
		// setCompoundDrawables draws only drawables whose bounds are already set, which is why
		// both drawables get bounds equal to their minimum size above.
		textView.setCompoundDrawables(iconDrawable, null, arrowDrawable, null);
		return convertView;
	}
}

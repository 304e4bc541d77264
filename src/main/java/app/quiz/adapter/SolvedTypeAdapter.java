/*
 * Lists solved-status filter options from FilterOptions, marking the entry at selected[0] with a
 * checked icon and blue text. The caller steers the choice through that shared array.
 */
package app.quiz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welverex.stu.R;

import quiz.FilterOptions;

public class SolvedTypeAdapter extends BaseAdapter {
	private Context context;
	private int[] selected;
	
	public SolvedTypeAdapter(Context context, int[] selected) {
		this.context = context;
		this.selected = selected;
	}

	@Override
	public int getCount() {
		return FilterOptions.solvedStatuses.length;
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
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated per call, so unselected rows always keep the layout's default
		// icon and color.
		convertView = inflater.inflate(R.layout.que_type_solved_item, parent, false);
		ImageView iv = (ImageView)convertView.findViewById(R.id.que_type_solved_item_img);
		TextView tv = (TextView)convertView.findViewById(R.id.que_type_solved_item_tv);
		// Every row gets a height of 80 pixels and a text size of 20 scaled pixels.
		tv.setHeight(80);
		tv.setTextSize(20);
		tv.setText(FilterOptions.solvedStatuses[position]);
		if (position == selected[0]) {
			iv.setImageResource(R.drawable.icon_solved_checked);
			tv.setTextColor(context.getResources().getColor(R.color.textblue));
		}
		return convertView;
	}
}

/*
 * Lists grade names from FilterOptions and colors the entry at selected[0] blue. A caller can
 * change the choice by writing into the shared array and refreshing the list.
 */
package app.quiz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welverex.stu.R;

import quiz.FilterOptions;

public class QueTypeAdapter extends BaseAdapter{
	
	private Context context;	
	private int[] selected;
	
	public QueTypeAdapter(Context context, int[] selected) {
		this.context = context;
		// Keeps the caller's array reference, not a copy, and only index 0 is read.
		this.selected = selected;
	}

	@Override
	public int getCount() {
		return FilterOptions.gradeNames.length;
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
		// Each row is inflated fresh, so every row other than the selected one keeps the layout's
		// default text color.
		convertView = inflater.inflate(R.layout.que_type_item, parent, false);
		TextView tv = (TextView)convertView.findViewById(R.id.quetype_item_textview);
		tv.setText(FilterOptions.gradeNames[position]);
		if (position == selected[0]) {
			tv.setTextColor(context.getResources().getColor(R.color.textblue));
		}
		return convertView;
	}	
}

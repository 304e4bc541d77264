/*
 * Builds one list row per entry of FilterOptions.subjectNames, each showing that name, and colors
 * the row whose index equals the first slot of a caller-supplied array. The caller keeps that
 * array, so writing a new index there and calling notifyDataSetChanged moves the highlight.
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

/**
 * 选择习题类型适配器
 */
public class QuizTypeAdapter extends BaseAdapter {
	/**
	 * Only index 0 is read; a value outside 0 to count minus one leaves every row in its default
	 * color.
	 */
	private int[] selected;
	private Context context;

	public QuizTypeAdapter(Context context, int[] selected) {
		this.context = context;
		this.selected = selected;
	}

	@Override
	public int getCount() {
		return FilterOptions.subjectNames.length;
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
		View view = inflater.inflate(R.layout.que_type_item, parent, false);
		TextView itemText = (TextView) view.findViewById(R.id.quetype_item_textview);
		itemText.setText(FilterOptions.subjectNames[position]);

		if (position == selected[0]) {
			itemText.setTextColor(context.getResources().getColor(
					R.color.textblue));
		}

		return view;
	}
}

/*
 * Backs an expandable help list with the static title and detail arrays from HelpTexts: each title
 * is a group, and each detail row beneath it is a child. Group and child rows are inflated from
 * the same layout on every call. They differ only in text, padding, text size and background.
 */
package app.quiz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.welverex.stu.R;

import quiz.HelpTexts;

public class HelpExpandableAdapter extends BaseExpandableListAdapter  {

	private Context context;
	private String[] groups;
	private String[][] children;

	public HelpExpandableAdapter(Context context) {
		this.context = context;
		groups = HelpTexts.questionTitles;
		// children[i] holds the details for groups[i], so children must be at least as long as
		// groups or getChildrenCount will throw.
		children = HelpTexts.questionDetails;
	}

	@Override
	public int getGroupCount() {
		return groups.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children[groupPosition][childPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups: for example, the first child of every group has id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
	  View relativeLayout;
	  TextView textView;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is ignored, so a new row is inflated for every call.
		relativeLayout = inflater.inflate(R.layout.expandablelist_groupview, parent, false);
		textView = (TextView)relativeLayout.findViewById(R.id.more_help_expandableListItem_text);
		textView.setText(groups[groupPosition]);
		// Padding values are pixels; the 80 px left inset places group titles further right than
		// child text at 30 px.
		textView.setPadding(80, 10, 30, 10);
		return relativeLayout;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
	  View relativeLayout;
	  TextView textView;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		relativeLayout = inflater.inflate(R.layout.expandablelist_groupview, parent, false);
		textView = (TextView)relativeLayout.findViewById(R.id.more_help_expandableListItem_text);
		textView.setText(children[groupPosition][childPosition]);
		textView.setBackgroundColor(context.getResources().getColor(R.color.backgray));
		// Text size is in scaled pixels, and the gray background sets detail rows apart from
		// titles.
		textView.setTextSize(17);
		textView.setPadding(30, 20, 20, 20);
		return relativeLayout;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}

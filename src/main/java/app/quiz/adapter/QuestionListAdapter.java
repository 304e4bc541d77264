/*
 * Binds question summaries to recycled rows showing an image loaded from the content URL, title,
 * grade with subject, time, total points, nickname and a status label. Row height is one third of
 * the given width after removing a 24 dp margin, converted through AppUtils.dpToPx.
 */
package app.quiz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import image.ImageLoader;
import model.QueItem;

import com.welverex.stu.R;
import com.welverex.stu.widget.RecyclingImageView;

import java.util.ArrayList;

import quiz.AppUtils;

public class QuestionListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * This empty list is replaced by the constructor's argument, so items is whatever the caller
	 * passed.
	 */
	private ArrayList items = new ArrayList();
	/**
	 * The widget fields are overwritten on each getView call and hold only the last bound row's
	 * views.
	 */
	private ImageLoader imageLoader;
	private LinearLayout layout;
	private RecyclingImageView contentImage;
	private TextView titleView, gradeView, timeView, pointsView, nicknameView, solvedView;

	private int width;

	public QuestionListAdapter(Context context, ArrayList items, ImageLoader imageLoader, int width) {
		this.context = context;
		this.items = items;
		this.imageLoader = imageLoader;
		this.width = width;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.queslist_item, parent, false);
		}
		
		layout = (LinearLayout)convertView.findViewById(R.id.queslist_item_lin);
		// Integer arithmetic: if dpToPx returns 72, a width of 1080 gives (1080 - 72) / 3 = 336
		// pixels.
		layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (width - AppUtils.dpToPx(context, 24)) / 3));
		
		contentImage = (RecyclingImageView)convertView.findViewById(R.id.queslist_item_content);
		// The whole content string is passed as a single image URL.
		imageLoader.loadImage(((QueItem)items.get(position)).getContent(), contentImage);
		
		titleView = (TextView)convertView.findViewById(R.id.queslist_item_title);
		titleView.setText(((QueItem)items.get(position)).getTitle());
		
		gradeView = (TextView)convertView.findViewById(R.id.queslist_item_grade);
		gradeView.setText(((QueItem)items.get(position)).getGrade() + " " + ((QueItem)items.get(position)).getSubject());
		
		timeView = (TextView)convertView.findViewById(R.id.queslist_item_time);
		timeView.setText(((QueItem)items.get(position)).getLoadtime());
		
		// Both fields must be decimal integers, else parseInt throws; for example, points "10" and
		// extra "5" display 15.
		int points = Integer.parseInt(((QueItem)items.get(position)).getPoints()) + Integer.parseInt(((QueItem)items.get(position)).getExtra());
		pointsView = (TextView)convertView.findViewById(R.id.queslist_item_points);
		pointsView.setText(points + "");
		
		nicknameView = (TextView)convertView.findViewById(R.id.queslist_item_nickname);
		nicknameView.setText(((QueItem)items.get(position)).getNickname());
		
		String solvedStatus;
		// Timeout is checked first, so a timed-out item shows closed even if solved. The match is
		// case-sensitive, so only the exact string "True" counts, and a null field throws.
		if (((QueItem)items.get(position)).getIstimeout().equals("True")) {
			solvedStatus = "已关闭";
		} else if (((QueItem)items.get(position)).getSolved().equals("True")) {
			solvedStatus = "已解决";
		} else {
			solvedStatus = "未解决";
		}
		solvedView = (TextView)convertView.findViewById(R.id.queslist_item_solved);
		solvedView.setText(solvedStatus);
		
		return convertView;
	}
}

/*
 * Binds question detail items to recycled rows showing a first image, title, grade and subject,
 * time, total points, a role-prefixed nickname and a status label. Each item's content string
 * holds image URLs separated by "@". The first URL is loaded into the row, and the whole array
 * goes to an ImageClickListener, which reads this adapter's context.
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
import model.QueDetailItem;

import com.welverex.stu.R;
import com.welverex.stu.widget.RecyclingImageView;

import java.util.ArrayList;

import quiz.FilterOptions;

public class QuestionDetailAdapter extends BaseAdapter {


	/**
	 * Package-private so that ImageClickListener can start an activity from it.
	 */
	Context context;
	private ArrayList items;
	private ImageLoader imageLoader;
	private LinearLayout layout;
	private RecyclingImageView contentImage;
	private TextView titleView, gradeView, timeView, pointsView, nicknameView, solvedView;

	private int width;
	
	public QuestionDetailAdapter(Context context, ArrayList items, ImageLoader imageLoader, int width) {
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
			convertView = inflater.inflate(R.layout.quedetail_item, parent, false);
		}
		
		layout = (LinearLayout)convertView.findViewById(R.id.quedetail_item_lin);
		// Row height is width divided by 2.2, truncated: a width of 1080 gives 490.
		layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(width / 2.2)));
		
		// Splitting always yields at least one element, so urls[0] exists; for example, "a@b"
		// gives ["a", "b"] and the row shows "a".
		final String[] urls = ((QueDetailItem)items.get(position)).getContent().split("@");
		contentImage = (RecyclingImageView)convertView.findViewById(R.id.quedetail_item_content);
		imageLoader.loadImage(urls[0], contentImage);
		// A new listener replaces the old one each time a recycled row is bound, so clicks follow
		// the current item.
		contentImage.setOnClickListener(new ImageClickListener(this, urls));
		
		titleView = (TextView)convertView.findViewById(R.id.quedetail_item_title);
		titleView.setText(((QueDetailItem)items.get(position)).getTitle());
		
		gradeView = (TextView)convertView.findViewById(R.id.quedetail_item_grade);
		gradeView.setText(((QueDetailItem)items.get(position)).getGrade() + " " + ((QueDetailItem)items.get(position)).getSubject());
		
		timeView = (TextView)convertView.findViewById(R.id.quedetail_item_time);
		timeView.setText(((QueDetailItem)items.get(position)).getLoadtime());
		
		// Displayed points are points plus extra; both must parse as integers or parseInt throws.
		int points = Integer.parseInt(((QueDetailItem)items.get(position)).getPoints()) + Integer.parseInt(((QueDetailItem)items.get(position)).getExtra());
		pointsView = (TextView)convertView.findViewById(R.id.quedetail_item_points);
		pointsView.setText(points + "");
		
		nicknameView = (TextView)convertView.findViewById(R.id.quedetail_item_nickname);
		solvedView = (TextView)convertView.findViewById(R.id.quedetail_item_solved);
		int status = Integer.parseInt(((QueDetailItem)items.get(position)).getStatus());
		String solvedStatus = null;
		// For "stu" items, status -1 and any status above 1 show the closed label, 0 and 1 index
		// solveStatusOptions, and anything below -1 uses solveStatusOptions[0], so status 3 shows
		// closed. Other types show closed for -1 and otherwise index commentStatusOptions by
		// status.
		if (((QueDetailItem)items.get(position)).getUtype().equals("stu")) {
			nicknameView.setText("提问者：" + ((QueDetailItem)items.get(position)).getNickname());
			if (status == -1) solvedStatus = "已关闭";
			else if (status == 0 || status == 1) solvedStatus = FilterOptions.solveStatusOptions[status];
			else if (status > 1) solvedStatus = "已关闭";
			else solvedStatus = FilterOptions.solveStatusOptions[0];
		} else {
			nicknameView.setText("回答者：" + ((QueDetailItem)items.get(position)).getNickname());
			if (status == -1) solvedStatus = "已关闭";
			else solvedStatus = FilterOptions.commentStatusOptions[status];
		}
		solvedView.setText(solvedStatus);
		
		return convertView;
	}
}

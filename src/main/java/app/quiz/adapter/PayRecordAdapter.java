/*
 * Fills a list with payment records, choosing an icon and title from each record's source and
 * showing its time, money and points. Rows are reused through convertView. The view fields are
 * reassigned on each getView call, so they only point into the row bound most recently.
 */
package app.quiz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import model.PayRecord;

import com.welverex.stu.R;

import java.util.ArrayList;

public class PayRecordAdapter extends BaseAdapter {

	private Context context;
	private ArrayList records;
	private TextView titleView, moneyView, pointsView, timeView;
	private ImageView icon;

	/**
	 * Icon width and height in pixels, applied to every row's icon.
	 */
	private int iconSize;

	public PayRecordAdapter(Context context, ArrayList records, int iconSize) {
		this.context = context;
		this.records = records;
		this.iconSize = iconSize;
	}

	@Override
	public int getCount() {
		return records.size();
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.payrecordlist_item, parent,
					false);
		}
		icon = (ImageView) convertView.findViewById(R.id.payrecordlist_item_icon);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize, iconSize);
		icon.setLayoutParams(lp);
		String typeString;
		// The source must be non-null. Each of the three known values gets its own icon and label.
		// Any other value falls back to the same icon and label as "alipay".
		if (((PayRecord) records.get(position)).getSource().equals("alipay")) {
			icon.setImageResource(R.drawable.icon_pay_alipay);
			typeString = "支付宝充值";
		} else if(((PayRecord) records.get(position)).getSource().equals("wxpay")){
			icon.setImageResource(R.drawable.icon_pay_wxpay);
			typeString = "微信支付充值";
		} else if(((PayRecord) records.get(position)).getSource().equals("unpay")){
			icon.setImageResource(R.drawable.icon_pay_unpay);
			typeString = "银联支付充值";
		} else {
			icon.setImageResource(R.drawable.icon_pay_alipay);
			typeString = "支付宝充值";
		}
		titleView = (TextView) convertView.findViewById(R.id.payrecordlist_item_title);
		titleView.setText(typeString);
		timeView = (TextView) convertView.findViewById(R.id.payrecordlist_item_time);
		timeView.setText(((PayRecord) records.get(position)).getLoadtime());
		moneyView = (TextView) convertView.findViewById(R.id.payrecordlist_item_money);
		// Money and points get a leading plus sign and a unit suffix, so money "50" is shown as
		// "+50" followed by the unit label.
		moneyView.setText("+" + ((PayRecord) records.get(position)).getMoney() + "元");
		pointsView = (TextView) convertView.findViewById(R.id.payrecordlist_item_points);
		pointsView.setText("+" + ((PayRecord) records.get(position)).getPoints() + "知币");
		return convertView;
	}
}

/*
 * A plain data holder for one payment record, with five string fields: suid, money, points, source
 * and loadtime. Each field has a plain getter and setter with no parsing or checks, so numeric
 * values stay as text.
 */
package model;

public class PayRecord {

	private String suid;
	private String money;
	private String points;
	private String source;
	private String loadtime;

	public String getSuid() {
		return suid;
	}

	public void setSuid(String suid) {
		this.suid = suid;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getLoadtime() {
		return loadtime;
	}

	public void setLoadtime(String loadtime) {
		this.loadtime = loadtime;
	}
}

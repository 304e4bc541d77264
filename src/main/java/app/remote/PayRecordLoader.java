/*
 * Downloads payment records as XML from a fixed server path and turns each item element into a
 * model.PayRecord. fetchPayRecords opens the stream through HttpClient and hands it to
 * parsePayRecords, which walks the pull-parser events once and collects the records in document
 * order.
 */
package app.remote;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;

import model.HttpClient;

import org.xmlpull.v1.XmlPullParser;

public class PayRecordLoader {

	public ArrayList fetchPayRecords(String params)
	{
		// Preset to empty, so any failure while opening or parsing returns an empty list rather
		// than null or a partial one.
		ArrayList records = new ArrayList();
		try {
			InputStream inStream = HttpClient.openStream("http://www.app-server.example:9527/a/payRecord", params);
			records = parsePayRecords(inStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return records;
	}
	
	public ArrayList parsePayRecords(InputStream xml) throws Exception {
		XmlPullParser  parser = Xml.newPullParser();
		
		
		parser.setInput(xml, "UTF-8");
		int eventType = parser.getEventType();
		
		ArrayList records = null;
		model.PayRecord payrecord = null;

		while (eventType!=XmlPullParser.END_DOCUMENT) {
			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:
				records = new ArrayList();
				break;
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("item")) {
					payrecord = new model.PayRecord();
				} else if (parser.getName().equals("suid")) {
					// Steps onto the event after the start tag; for <money>12</money> this reads
					// "12", and the loop-end next() then lands on the money end tag, which is
					// ignored.
					eventType = parser.next();
					payrecord.setSuid(parser.getText());
				}  else if (parser.getName().equals("money")) {
					eventType = parser.next();
					payrecord.setMoney(parser.getText());
				}  else if (parser.getName().equals("points")) {
					eventType = parser.next();
					payrecord.setPoints(parser.getText());
				}  else if (parser.getName().equals("source")) {
					eventType = parser.next();
					payrecord.setSource(parser.getText());
				}  else if (parser.getName().equals("loadtime")) {
					eventType = parser.next();
					payrecord.setLoadtime(parser.getText());
				} 
				break;
				
			case XmlPullParser.END_TAG:
				// Only an item end tag commits a record. Clearing it means a field tag outside an
				// item throws on null, and fetchPayRecords catches that.
				if (parser.getName().equals("item")) {
					records.add(payrecord);
					payrecord = null;
				}
				break;
			}
			eventType = parser.next();
		}

		return records;
	}
	
}

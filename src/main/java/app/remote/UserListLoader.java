/*
 * Sends params to the server's login path and turns the XML reply into a list of
 * model.StudentInfo, one per item element. fetchUsers opens the stream through HttpClient and
 * hands it to parseUsers. parseUsers walks the pull-parser events once, fills the current
 * StudentInfo from the text after each known field tag, and appends it when the item closes.
 */
package app.remote;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;

import model.HttpClient;

import org.xmlpull.v1.XmlPullParser;

public class UserListLoader {

	public ArrayList fetchUsers(String params)
	{
		// Returned unchanged when opening or parsing throws, so a failed request looks to callers
		// the same as a reply with no items.
		ArrayList userlist = new ArrayList();
		
		try {
			
			InputStream inStream = HttpClient.openStream("http://www.app-server.example:9527/a/login", params);
			
			userlist = parseUsers(inStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return userlist;
	}
	
	public ArrayList parseUsers(InputStream xml) throws Exception {
		XmlPullParser  parser = Xml.newPullParser();
		
		
		parser.setInput(xml, "UTF-8");
		int eventType = parser.getEventType();
		
		ArrayList userlist = null;
		model.StudentInfo student = null;

		while (eventType!=XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				userlist = new ArrayList();
				break;
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("item")) {
					student = new model.StudentInfo();
				} else if (parser.getName().equals("uid")) {
					// Advances to the text inside <uid>. An empty element such as <uid/> has no
					// text event, so getText reads the end-tag event instead.
					eventType = parser.next();
					student.setUid(parser.getText());
				}  else if (parser.getName().equals("nickname")) {
					eventType = parser.next();
					student.setNickname(parser.getText());
				}  else if (parser.getName().equals("avatar")) {
					eventType = parser.next();
					student.setAvatar(parser.getText());
				}  else if (parser.getName().equals("gender")) {
					eventType = parser.next();
					student.setGender(parser.getText());
				}  else if (parser.getName().equals("credit")) {
					eventType = parser.next();
					student.setCredit(parser.getText());
				}  else if (parser.getName().equals("points")) {
					eventType = parser.next();
					student.setPoints(parser.getText());
				}  else if (parser.getName().equals("school")) {
					eventType = parser.next();
					student.setSchool(parser.getText());
				}  else if (parser.getName().equals("grade")) {
					eventType = parser.next();
					student.setGrade(parser.getText());
				}  else if (parser.getName().equals("email")) {
					eventType = parser.next();
					student.setEmail(parser.getText());
				}  else if (parser.getName().equals("mobile")) {
					eventType = parser.next();
					student.setMobile(parser.getText());
				}  else if (parser.getName().equals("quiznum")) {
					eventType = parser.next();
					student.setQuiznum(parser.getText());
				}  
				break;
				
			case XmlPullParser.END_TAG:
				// Only an item end tag adds a student. Field end tags reached by the loop-end
				// next() fall through here unmatched.
				if (parser.getName().equals("item")) {
					userlist.add(student);
					student = null;
				}
				break;
			}
			eventType = parser.next();
		}

		return userlist;
	}
}

/*
 * Loads quiz lists for three server queries and turns each item element of the XML reply into a
 * model.QueItem. fetchByType uses the mode to pick both the server path and the parser: modes 0
 * and 1 go through parseQuizItems, and mode 2 goes through parseQuizSummaries. Each parser makes
 * one forward pass over the pull-parser events. It creates a QueItem at an item start tag, fills
 * it from the text after each known field tag, and appends it at the item end tag.
 */
package app.remote;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;

import model.HttpClient;

import org.xmlpull.v1.XmlPullParser;

public class QuizRecordLoader {

	
	/**
	 * params goes unchanged to HttpClient.openStream for every mode; mode chooses only the path
	 * and parser.
	 */
	public ArrayList fetchByType(String params, int mode)
	{
		// Stays empty when the request or the parse throws, since records is reassigned only after
		// a parse returns normally.
		ArrayList records = new ArrayList();
		
		try {
			
			InputStream inStream = null;
			
			switch(mode)
			{
				case 0://own records
					inStream = HttpClient.openStream("http://www.app-server.example:9527/a/myRecord", params);				
					records = parseQuizItems(inStream);							
					break;
					
				case 1://saved quizzes
					inStream = HttpClient.openStream("http://www.app-server.example:9527/a/getMyLove", params);				
					records = parseQuizItems(inStream);							
					break;
					
				case 2://query results, parsed without answering/acceptuid
					inStream = HttpClient.openStream("http://www.app-server.example:9527/a/query", params);				
					records = parseQuizSummaries(inStream);							
					break;
					
				// Opens no stream, so for example fetchByType(params, 3) returns an empty list
				// without touching the network.
				default:
					
					break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return records;
	}
	
	/**
	 * Returns QueItems in document order. Tags other than item and its fifteen field names, such
	 * as whitespace-only text or wrapper elements, are passed over.
	 */
	public ArrayList parseQuizItems(InputStream xml) throws Exception {
		XmlPullParser  parser = Xml.newPullParser();
		
		
		parser.setInput(xml, "UTF-8");
		int eventType = parser.getEventType();
		
		ArrayList records = null;
		model.QueItem quiz = null;

		while (eventType!=XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				records = new ArrayList();
				break;
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("item")) {
					quiz = new model.QueItem();
				} else if (parser.getName().equals("uid")) {
					// next() moves to the field's text; for <solved>1</solved>, setSolved gets
					// "1". The loop-end next() then reaches the solved end tag, which the END_TAG
					// case ignores because its name is not item.
					eventType = parser.next();
					quiz.setUid(parser.getText());
				}  else if (parser.getName().equals("nickname")) {
					eventType = parser.next();
					quiz.setNickname(parser.getText());
				} else if (parser.getName().equals("quizid")) {
					eventType = parser.next();
					quiz.setQuizid(parser.getText());
				} else if (parser.getName().equals("grade")) {
					eventType = parser.next();
					quiz.setGrade(parser.getText());
				} else if (parser.getName().equals("subject")) {
					eventType = parser.next();
					quiz.setSubject(parser.getText());
				} else if (parser.getName().equals("title")) {
					eventType = parser.next();
					quiz.setTitle(parser.getText());
				} else if (parser.getName().equals("content")) {
					eventType = parser.next();
					quiz.setContent(parser.getText());
				} else if (parser.getName().equals("points")) {
					eventType = parser.next();
					quiz.setPoints(parser.getText());
				} else if (parser.getName().equals("extra")) {
					eventType = parser.next();
					quiz.setExtra(parser.getText());
				} else if (parser.getName().equals("limittime")) {
					eventType = parser.next();
					quiz.setLimittime(parser.getText());
				} else if (parser.getName().equals("loadtime")) {
					eventType = parser.next();
					quiz.setLoadtime(parser.getText());
				} else if (parser.getName().equals("solved")) {
					eventType = parser.next();
					quiz.setSolved(parser.getText());
				} else if (parser.getName().equals("answering")) {
					eventType = parser.next();
					quiz.setAnswering(parser.getText());
				} else if (parser.getName().equals("acceptuid")) {
					eventType = parser.next();
					quiz.setAcceptuid(parser.getText());
				} else if (parser.getName().equals("istimeout")) {
					eventType = parser.next();
					quiz.setIstimeout(parser.getText());
				}
				break;
				
			case XmlPullParser.END_TAG:
				// The record is added only here. Setting quiz to null afterwards means a field tag
				// outside any item throws, and fetchByType then returns its empty list.
				if (parser.getName().equals("item")) {
					records.add(quiz);
					quiz = null;
				}
				break;
			}
			eventType = parser.next();
		}

		return records;
	}
	
	/**
	 * Makes the same pass as parseQuizItems, but it has no answering or acceptuid branch. Those
	 * tags fall through as unknown, and this method never calls setAnswering or setAcceptuid.
	 */
	public ArrayList parseQuizSummaries(InputStream xml) throws Exception {
		XmlPullParser  parser = Xml.newPullParser();
		
		
		parser.setInput(xml, "UTF-8");
		int eventType = parser.getEventType();
		
		ArrayList records = null;
		model.QueItem quiz = null;

		while (eventType!=XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			// The first event after setInput is START_DOCUMENT, so the list exists before any item
			// end tag adds to it.
			case XmlPullParser.START_DOCUMENT:
				records = new ArrayList();
				break;
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("item")) {
					quiz = new model.QueItem();
				} else if (parser.getName().equals("uid")) {
					eventType = parser.next();
					quiz.setUid(parser.getText());
				}  else if (parser.getName().equals("nickname")) {
					eventType = parser.next();
					quiz.setNickname(parser.getText());
				} else if (parser.getName().equals("quizid")) {
					eventType = parser.next();
					quiz.setQuizid(parser.getText());
				} else if (parser.getName().equals("grade")) {
					eventType = parser.next();
					quiz.setGrade(parser.getText());
				} else if (parser.getName().equals("subject")) {
					eventType = parser.next();
					quiz.setSubject(parser.getText());
				} else if (parser.getName().equals("title")) {
					eventType = parser.next();
					quiz.setTitle(parser.getText());
				} else if (parser.getName().equals("content")) {
					eventType = parser.next();
					quiz.setContent(parser.getText());
				} else if (parser.getName().equals("points")) {
					eventType = parser.next();
					quiz.setPoints(parser.getText());
				} else if (parser.getName().equals("extra")) {
					eventType = parser.next();
					quiz.setExtra(parser.getText());
				} else if (parser.getName().equals("limittime")) {
					eventType = parser.next();
					quiz.setLimittime(parser.getText());
				} else if (parser.getName().equals("loadtime")) {
					eventType = parser.next();
					quiz.setLoadtime(parser.getText());
				} else if (parser.getName().equals("solved")) {
					eventType = parser.next();
					quiz.setSolved(parser.getText());
				} else if (parser.getName().equals("istimeout")) {
					eventType = parser.next();
					quiz.setIstimeout(parser.getText());
				}
				break;
				
			case XmlPullParser.END_TAG:
				if (parser.getName().equals("item")) {
					records.add(quiz);
					quiz = null;
				}
				break;
			}
			eventType = parser.next();
		}

		return records;
	}
}

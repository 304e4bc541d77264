/*
 * Fetches quizzes as XML from a URL the caller supplies and maps each item element to a
 * model.QueDetailItem, keeping every field as a string. fetchQuizzes opens the stream through
 * HttpClient and passes it to parseQuizzes. parseQuizzes makes one forward pass over the
 * pull-parser events, keeps one current item, and appends it to the list when its item end tag
 * arrives. Any exception during fetch or parse yields an empty list.
 */
package app.remote;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;

import model.HttpClient;

import org.xmlpull.v1.XmlPullParser;

public class QuizListLoader {

	public ArrayList fetchQuizzes(String url, String params)
	{
		// Stays empty if openStream or parseQuizzes throws, because the assignment below runs only
		// after a parse completes.
		ArrayList quizlist = new ArrayList();
		
		try {
			
			InputStream inStream = HttpClient.openStream(url, params);
			
			quizlist = parseQuizzes(inStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return quizlist;
	}
	
	public ArrayList parseQuizzes(InputStream xml) throws Exception {
		XmlPullParser  parser = Xml.newPullParser();
		
		
		parser.setInput(xml, "UTF-8");
		int eventType = parser.getEventType();
		
		ArrayList qlist = null;
		model.QueDetailItem quiz = null;

		while (eventType!=XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				// The parser starts on START_DOCUMENT, so the list is created on the first pass of
				// the loop, before any item can be added to it.
				qlist = new ArrayList();
				break;
			case XmlPullParser.START_TAG:
				// Each item starts a fresh QueDetailItem. Field tags found before any item throw on the
				// null quiz. Tags not listed are ignored.
				if (parser.getName().equals("item")) {
					quiz = new model.QueDetailItem();
				} else if (parser.getName().equals("utype")) {
					// Reads the text event right after the start tag. Whitespace between elements
					// arrives as TEXT events that no case handles, so it is skipped.
					eventType = parser.next();
					quiz.setUtype(parser.getText());
				}  else if (parser.getName().equals("uid")) {
					eventType = parser.next();
					quiz.setUid(parser.getText());
				} else if (parser.getName().equals("nickname")) {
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
				} else if (parser.getName().equals("status")) {
					eventType = parser.next();
					quiz.setStatus(parser.getText());
				} 
				break;
				
			case XmlPullParser.END_TAG:
				if (parser.getName().equals("item")) {
					qlist.add(quiz);
					quiz = null;
				}
				break;
			}
			eventType = parser.next();
		}

		return qlist;
	}
}

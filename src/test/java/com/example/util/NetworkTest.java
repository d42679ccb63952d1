/*
 * Exercises XMLParser against the site's handlers. It fetches by GET and by form POST, then reads
 * fields out of the returned XML. It also checks that getDomElement gives null for text that is
 * not well-formed XML. Through the app, it opens the article list with the network off and expects
 * a toast and an empty list. It also maps resource type codes to their names through
 * Utils.GetResType.
 */
package com.example.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.gkw.AppTestBase;
import com.example.gkw.ArticleActivity;
import com.example.gkw.R;

import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.w3c.dom.Element;

/** The network layer that every screen reads the site through. */
public class NetworkTest extends AppTestBase {

	private static final String SITE = "http://m.gkw-res.example/app/activity/";

	/**
	 * item(0) gives null when no element has that tag, so a missing tag shows up as a null
	 * element.
	 */
	private static Element first(XMLParser parser, String xml, String tag) {
		return (Element) parser.getDomElement(xml).getElementsByTagName(tag).item(0);
	}

	@Test
	public void getAndPostReturnTheRepliesText() {
		XMLParser parser = new XMLParser();
		Element res = first(parser, parser.getXmlFromUrl(SITE + "ActivityResdetailed.ashx?rid=10003"), "Result");
		assertEquals("2003年河北高二英语试卷", parser.getValue(res, "Title"));
		assertEquals("2", parser.getValue(res, "Point"));
		// The name mixes a space, non-ASCII text and the form delimiters & and =. Echoing it back
		// unchanged therefore checks that the POST pairs are form-encoded and decoded as UTF-8.
		String name = "网络 t34&=@example.com";
		Element msg = first(parser, parser.getXmlFromUrl(SITE + "ActivityRegister.ashx", Arrays.<NameValuePair>asList(
				new BasicNameValuePair("username", name), new BasicNameValuePair("password", "p w&1"))), "Message");
		assertEquals("1", parser.getValue(msg, "state"));
		assertEquals(name, parser.getValue(msg, "username"));
	}

	@Test
	public void getDomElementGivesNullForTextThatIsNotXml() {
		XMLParser parser = new XMLParser();
		assertNull(parser.getDomElement("not found: /app/activity/x.ashx"));
		// Well-formed XML is required, so a document cut off before its closing tags must also
		// give null rather than an exception.
		assertNull(parser.getDomElement("<Results><Result>"));
		// The reply for a handler that does not exist is not XML either, so it must give null as
		// well.
		assertNull(parser.getDomElement(parser.getXmlFromUrl(SITE + "NoSuchHandler.ashx")));
	}

	@Test
	public void articleListOfflineSaysSoAndStopsLoading() {
		AdapterView<?> grid = (AdapterView<?>) startMain().getCurrentActivity().findViewById(R.id.gridView);
		// Going offline before the click makes the article screen's first load the one that fails.
		goOffline();
		grid.performItemClick(null, 1, 1);
		ArticleActivity articles = follow(ArticleActivity.class);
		// The progress bar going away marks the end of the failed load. Checking the toast before
		// that could miss it.
		waitUntil(() -> articles.findViewById(R.id.articleprogressBar).getVisibility() == View.GONE);
		assertEquals("当前网络不可用，请稍后再试。", lastToast());
		ListView list = (ListView) articles.findViewById(R.id.articlelist);
		// Footer views count in getCount, so subtracting them leaves only the article rows, of
		// which there must be none.
		assertEquals(0, list.getCount() - list.getFooterViewsCount());
	}

	/** ChannelActivity sends t=7,1,3,2,4,5 for the popup's 试卷 .. 素材; the rows name the type back. */
	@Test
	public void resTypeNamesTheChannelCodes() {
		// Besides the six channel codes, 6 and the empty code are checked too. The expected string
		// keeps one trailing space after each of the eight names.
		String[] codes = { "7", "1", "3", "2", "4", "5", "6", "" };
		String names = "";
		for (String c : codes)
			names += Utils.GetResType(c) + " ";
		assertEquals("试卷 试题 教案 课件 学案 素材 视频 其他 ", names);
	}
}

/*
 * Fetches replies from the site over HTTP and turns them into DOM. Both getXmlFromUrl overloads go
 * through request, which returns the body as UTF-8 text or null on any failure. getMessage parses
 * that text and picks the first Message element, and getValue reads child text from it. A null
 * from a failed request passes through getDomElement and getMessage, so callers test only for a
 * null Element, as DownFileCheck does.
 */
package com.example.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.NameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 从站点的处理程序取回XML文本，并解析为DOM
 */
public class XMLParser {

	/**
	 * GET请求，返回应答文本；失败时返回null
	 */
	public String getXmlFromUrl(String url) {
		return request(url, null);
	}

	/**
	 * POST表单（UTF-8编码），返回应答文本；失败时返回null
	 */
	public String getXmlFromUrl(String url, List<NameValuePair> params) {
		StringBuilder form = new StringBuilder();
		try {
			// Each pair is URL-encoded and pairs are joined with &: name "a b" with value "x&y"
			// becomes "a+b=x%26y", and a null value is sent as empty.
			for (NameValuePair pair : params) {
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return request(url, form.toString());
	}

	private String request(String url, String form) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// A null form means GET; any non-null form, even an empty one, makes the request a
			// POST.
			if (form != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// The body is written before getInputStream, which is the call that sends the
				// request and reads the response.
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1)
				buf.write(b, 0, n);
			in.close();
			return new String(buf.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * 解析XML文本；不是XML（或为null）时返回null
	 */
	public Document getDomElement(String xml) {
		if (xml == null)
			return null;
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			// Any parse error, such as HTML or truncated text, returns null without a trace.
			return null;
		}
	}

	/**
	 * 应答的第一个Message元素；请求失败（null）、不是XML或没有Message时为null
	 */
	public Element getMessage(String xml) {
		Document doc = getDomElement(xml);
		// item(0) on an empty list is null, so a reply without Message yields null instead of
		// throwing.
		return doc == null ? null : (Element) doc.getElementsByTagName("Message").item(0);
	}

	/**
	 * 元素下第一个名为name的子元素的文本，没有时为空串
	 */
	public String getValue(Element item, String name) {
		NodeList n = item.getElementsByTagName(name);
		// getElementsByTagName searches all descendants in document order, not just direct
		// children.
		if (n.getLength() == 0)
			return "";
		return n.item(0).getTextContent();
	}
}

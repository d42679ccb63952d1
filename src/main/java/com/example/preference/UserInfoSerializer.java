/*
 * Keeps the list of accounts as one XML file in the app's private files directory and reads it
 * back. Every change is read, modify, write: readUsers parses the whole file through getUserList,
 * ChangeUserIsRember resets the isRemember flags, and writeToString followed by writeToXml
 * replaces the file. getIsRemberUser scans the same list for the account marked 1, and
 * UserActivity uses that result to choose between login and the user centre.
 */
package com.example.preference;

import android.content.Context;
import android.util.Xml;

import com.example.file.mode.UserInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved accounts, kept as an XML file in the app's own storage:
 * &lt;users&gt;&lt;user userid="" typeid="" userName="" userReName="" password="" isRemember=""/&gt;...&lt;/users&gt;.
 * The account with isRemember 1 is the signed-in one.
 */
public class UserInfoSerializer {

	private static final String FILE_NAME = "userinfo.xml";
	/**
	 * Attribute names in the same order as the values array that writeToString builds; getUserList
	 * looks each one up by name.
	 */
	private static final String[] FIELDS = { "userid", "typeid", "userName", "userReName",
			"password", "isRemember" };

	private File file;

	public UserInfoSerializer(Context context) {
		file = new File(context.getFilesDir(), FILE_NAME);
	}

	public String writeToString(List<UserInfo> users) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "users");
			for (UserInfo user : users) {
				// Built in FIELDS order, so values[i] belongs to FIELDS[i]; numbers become decimal
				// text, so typeid 4 is written as "4".
				String[] values = { Integer.toString(user.getUserid()),
						Integer.toString(user.getTypeid()), user.getUserName(),
						user.getUserReName(), user.getPassword(),
						Integer.toString(user.getIsRemember()) };
				serializer.startTag(null, "user");
				for (int i = 0; i < FIELDS.length; i++) {
					// A null name or password is written as an empty attribute, and reads back as
					// "" rather than null.
					serializer.attribute(null, FIELDS[i], values[i] == null ? "" : values[i]);
				}
				serializer.endTag(null, "user");
			}
			serializer.endTag(null, "users");
			serializer.endDocument();
		} catch (IOException e) {
			// The writer is a StringWriter, so an IOException is rethrown unchecked and callers
			// need no handler.
			throw new IllegalStateException(e);
		}
		return writer.toString();
	}

	/**
	 * Replaces the whole file. An IOException is only printed, so callers get no signal that the
	 * save failed.
	 */
	public void writeToXml(String xml) {
		file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(xml.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/** The saved accounts, empty when none is saved. */
	public ArrayList<UserInfo> getUserList() throws Exception {
		ArrayList<UserInfo> users = new ArrayList<UserInfo>();
		// When no file exists yet, the method returns an empty list instead of throwing
		// FileNotFoundException.
		if (!file.exists()) {
			return users;
		}
		InputStream in = new FileInputStream(file);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// Walks every event up to END_DOCUMENT and acts only on <user> start tags; the <users>
			// root and any other tags are skipped.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "user".equals(parser.getName())) {
					UserInfo user = new UserInfo();
					// A missing or non-numeric userid, typeid or isRemember makes parseInt throw,
					// which aborts the whole read; readUsers then reports no accounts.
					user.setUserid(Integer.parseInt(parser.getAttributeValue(null, "userid")));
					user.setTypeid(Integer.parseInt(parser.getAttributeValue(null, "typeid")));
					user.setUserName(parser.getAttributeValue(null, "userName"));
					user.setUserReName(parser.getAttributeValue(null, "userReName"));
					user.setPassword(parser.getAttributeValue(null, "password"));
					user.setIsRemember(Integer.parseInt(parser.getAttributeValue(null, "isRemember")));
					users.add(user);
				}
			}
		} finally {
			close(in);
		}
		return users;
	}

	/** The signed-in account (isRemember 1), or null. */
	public UserInfo getIsRemberUser() {
		// The first match wins if several accounts are marked 1. An unreadable file gives null,
		// the same result as no remembered account.
		for (UserInfo user : readUsers()) {
			if (user.getIsRemember() == 1) {
				return user;
			}
		}
		return null;
	}

	/** Marks the account userid as signed in and every other one not; 0 signs everyone out. */
	public void ChangeUserIsRember(int userid) {
		List<UserInfo> users = readUsers();
		for (UserInfo user : users) {
			// Every account is rewritten: the match gets 1 and all others get 0. An id that
			// matches no account, such as 0, leaves every flag at 0.
			user.setIsRemember(user.getUserid() == userid ? 1 : 0);
		}
		writeToXml(writeToString(users));
	}

	/** The saved accounts, or none when the file can't be read. */
	public ArrayList<UserInfo> readUsers() {
		try {
			return getUserList();
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<UserInfo>();
		}
	}

	/**
	 * Skips null so that a finally block can run before the stream was opened; a failed close is
	 * only printed.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

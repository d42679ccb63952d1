/*
 * Checks that a remembered user whose name, real name and password hold XML markup characters,
 * quotes and Chinese text comes back unchanged from UserInfoSerializer after being written and
 * read again, using Robolectric's application context.
 */
package com.example.preference;

import static org.junit.Assert.assertEquals;

import com.example.file.mode.UserInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserInfoSerializerTest {

	@Test
	public void valuesWithXmlSpecialCharactersSurvive() throws Exception {
		UserInfoSerializer store = new UserInfoSerializer(RuntimeEnvironment.getApplication());
		UserInfo user = new UserInfo();
		user.setUserid(7);
		user.setTypeid(2);
		user.setUserName("a&b<c>@example.com");
		user.setUserReName("\"王\" '老师'");
		user.setPassword("p&<>\"'1");
		user.setIsRemember(1);
		// The one-user list is first turned into a string, and that string is what writeToXml
		// stores.
		store.writeToXml(store.writeToString(Arrays.asList(user)));
		assertEquals(1, store.getUserList().size());
		UserInfo got = store.getIsRemberUser();
		// Comparing all the fields as one list means a failure shows every changed value at once,
		// not only the first.
		assertEquals(Arrays.asList(7, 2, "a&b<c>@example.com", "\"王\" '老师'", "p&<>\"'1"),
				Arrays.asList(got.getUserid(), got.getTypeid(), got.getUserName(), got.getUserReName(),
						got.getPassword()));
	}
}

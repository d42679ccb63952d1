/*
 * Checks that MainActivity switches between its three tabs, and that RessActivity inflates its
 * layout.
 */
package com.example.gkw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

	@Test
	public void launcherShowsTheThreeTabs() {
		MainActivity main = startMain();
		assertTrue(main.getCurrentActivity() instanceof HomeActivity);
		main.findViewById(R.id.main_tab_catagory).performClick();
		assertTrue(main.getCurrentActivity() instanceof CategoryActivity);
		main.findViewById(R.id.main_tab_more).performClick();
		assertTrue(main.getCurrentActivity() instanceof UserActivity);
		main.findViewById(R.id.main_tab_home).performClick();
		// The home tab is identified by its tag, "home".
		assertEquals("home", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void ressActivityShowsItsLayout() {
		RessActivity ress = Robolectric.buildActivity(RessActivity.class).setup().get();
		// The content frame holds exactly one child, the inflated layout.
		assertEquals(1, ((ViewGroup) ress.findViewById(android.R.id.content)).getChildCount());
	}
}

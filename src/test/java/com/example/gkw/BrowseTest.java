/*
 * Tests browsing from the category tab, where each TabGroupActivity screen has a popup grid whose
 * entries open further screens or result lists. pick opens the popup, taps an entry and returns
 * the screen now embedded in the group, which lets a test chain screens by using each result as
 * the next group. Result lists are read through ids, which first waits for the progress bar to go
 * and then joins each row's res_id. scrollToEnd takes row and toast counts before it flings, so
 * paging outcomes are detected either as rows gained or as a new toast.
 */
package com.example.gkw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.base.TabGroupActivity;
import com.example.stubs.SiteServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Browsing: the popup of the TabGroupActivity screens, the channels, grades, subjects, years, provinces and lists. */
public class BrowseTest extends AppTestBase {

	/**
	 * Every browse test starts here: main screen, category tab, and its current activity cast to
	 * the category screen.
	 */
	private static CategoryActivity categoryTab() {
		MainActivity main = startMain();
		main.findViewById(R.id.main_tab_catagory).performClick();
		return (CategoryActivity) main.getCurrentActivity();
	}

	/** Opens the screen's popup with its title button, taps entry pos, and returns the group's embedded screen. */
	private static Activity pick(TabGroupActivity screen, int pos) {
		// The popup is asserted open before the tap and closed after it, so a popup that fails to
		// dismiss fails here rather than in a later step.
		screen.findViewById(R.id.progressImage).performClick();
		assertTrue(screen.pop.isShowing());
		click((AdapterView<?>) screen.pop.getContentView().findViewById(R.id.gridView), pos);
		assertFalse(screen.pop.isShowing());
		return screen.getLocalActivityManager().getCurrentActivity();
	}

	private static void click(AdapterView<?> list, int pos) {
		// A real row view from the adapter is passed, with pos used as both position and id, so
		// listeners that read the clicked view or the id get usable values.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String title(Activity a) {
		return text(a.getWindow().getDecorView(), R.id.titleText);
	}

	/** The res_id of each row of a resource list, once its load has ended. */
	private static String ids(Activity a) {
		// Footer rows are excluded from the count because the footer only triggers paging; with
		// ten resources and one footer, getCount is 11 and the loop reads rows 0 to 9.
		waitUntil(() -> a.findViewById(R.id.articleprogressBar).getVisibility() == View.GONE);
		ListView list = (ListView) a.findViewById(R.id.reslist);
		// Ids are joined with single spaces and no trailing one, so an empty list gives ""
		// (checked by the offline test).
		String s = "";
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++)
			s += (i > 0 ? " " : "") + text(list.getAdapter().getView(i, null, list), R.id.res_id);
		return s;
	}

	private static String keys(ListView list) {
		// Beike rows appear in the same list after each drill-down, so the wait is on visibility
		// plus an adapter rather than on a progress bar; no footer is subtracted.
		waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		String s = "";
		for (int i = 0; i < list.getCount(); i++)
			s += (i > 0 ? " " : "") + text(list.getAdapter().getView(i, null, list), R.id.Childkey);
		return s;
	}

	/** Flings the list to its end and waits for the load that the footer starts: new rows or a toast. */
	private static void scrollToEnd(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.reslist);
		// Both counts are taken before the fling, so the wait below only ends on a change caused
		// by this scroll.
		int rows = list.getCount(), toasts = ShadowToast.shownToastCount();
		list.fling(20000);
		settle(3000);
		// Either outcome ends the wait: more rows when the next page arrived, or a new toast when
		// the load failed.
		waitUntil(() -> list.getCount() > rows || ShadowToast.shownToastCount() > toasts);
	}

	/** The screen's page load has been posted and run, and the main thread is free while the page is fetched. */
	private static void fetchedOffTheMainThread(Activity a) {
		// The bar must still be visible once 200 ms have been run: if the fetch had run to
		// completion on the main thread during settle, the bar would already be gone.
		settle(200);
		assertEquals(View.VISIBLE, a.findViewById(R.id.articleprogressBar).getVisibility());
	}

	private static Intent listOf(String type) {
		return new Intent(app(), ResSearchListActivity.class).putExtra("type", type);
	}

	@Test
	public void popupOpensEachOfItsScreens() {
		// Expected screen class for popup positions 0 to 12; positions 13 to 15 open result lists
		// instead, checked against lists.
		Class<?>[] screens = { BeikeActivity.class, ChannelActivity.class, ChannelActivity.class, ChannelActivity.class,
				ChannelActivity.class, ChannelActivity.class, ChannelActivity.class, ZhenTiActivity.class,
				AreaActivity.class, GradeActivity.class, GradeActivity.class, GradeActivity.class, CategoryActivity.class };
		String[] lists = { "yuanchuang", "shoufa", "hot" };
		TabGroupActivity screen = categoryTab();
		// The walk is cumulative: each entry is picked from the popup of the screen the previous
		// entry opened, because screen is reassigned below.
		for (int p = 0; p < 16; p++) {
			Activity next = pick(screen, p);
			settle(200);
			if (p < 13) {
				assertEquals(screens[p], next.getClass());
				Intent in = next.getIntent();
				// Positions 1 to 6 carry their own number as "t", e.g. p=3 gives "3"; every other
				// position must carry no "t".
				assertEquals(p > 0 && p < 7 ? "" + p : null, in.getStringExtra("t"));
				// Positions 9 to 11 carry "g" as p+2, so p=9 gives "11" and p=11 gives "13".
				assertEquals(p > 8 && p < 12 ? "" + (p + 2) : null, in.getStringExtra("g"));
				// The title is checked only for screens whose intent has a name, against the
				// group's names table at the same position.
				if (in.hasExtra("name"))
					assertEquals(screen.names[p], title(next));
				screen = (TabGroupActivity) next;
			} else {
				// p=13 maps to lists[0], so position 13 must open the "yuanchuang" list, 14
				// "shoufa" and 15 "hot".
				assertEquals(lists[p - 13], follow(ResSearchListActivity.class).getIntent().getStringExtra("type"));
			}
		}
	}

	/** BeikeActivity opened alone from the home grid ("新课标") embeds its popup's entry in itself. */
	@Test
	public void popupOfAScreenStartedAloneOpensItsEntry() {
		HomeActivity home = (HomeActivity) startMain().getCurrentActivity();
		// Grid cell 3 is the entry that opens BeikeActivity on its own, outside the category
		// group.
		click((AdapterView<?>) home.findViewById(R.id.gridView), 3);
		Activity grade = pick(follow(BeikeActivity.class), 9);
		settle(200);
		assertEquals("高一", title(grade));
	}

	@Test
	public void channelListsItsResourcesAndPagesOnScroll() {
		Activity channel = pick(categoryTab(), 1);
		fetchedOffTheMainThread(channel);
		// The first page holds exactly ten resources; the later pages are appended after them.
		assertEquals("10001 10002 10003 10004 10005 10006 10007 10008 10009 10010", ids(channel));
		scrollToEnd(channel);
		// Only the tail is checked: after the scroll the list must end with the second page's
		// three ids following 10010.
		assertTrue(ids(channel).endsWith("10010 10011 10012"));
	}

	@Test
	public void gradeListsItsResources() {
		Activity grade = pick(categoryTab(), 9);
		fetchedOffTheMainThread(grade);
		assertEquals("10001 10002 10007 10008 10013 10014 10019 10020 10025 10026", ids(grade));
	}

	@Test
	public void beikeDrillsDownGoesUpAndListsALeaf() {
		Activity beike = pick(categoryTab(), 0);
		ListView list = (ListView) beike.findViewById(R.id.beikelist);
		// Tapping a non-leaf row replaces the rows of the same list with its children: 0101 shows
		// 010101 and 010102.
		assertEquals("0101 0102", keys(list));
		click(list, 0);
		assertEquals("010101 010102", keys(list));
		// Tapping a leaf opens the result list, whose "key" extra is the leaf's key.
		click(list, 0);
		ResSearchListActivity leaf = follow(ResSearchListActivity.class);
		assertEquals("010101", leaf.getIntent().getStringExtra("key"));
		assertEquals("10001 10028", ids(leaf));
		// The settings button returns the list to the top level of the current subject.
		beike.findViewById(R.id.beike_setting_ib).performClick();
		assertEquals("0101 0102", keys(list));
		// Switching subject loads that subject's top keys into the same list.
		beike.findViewById(R.id.beike_shuxue).performClick();
		assertEquals("0201 0202", keys(list));
		click(list, 0);
		ResSearchListActivity res = follow(ResSearchListActivity.class);
		assertEquals("数学必修一", title(res));
		assertEquals("10002 10020", ids(res));
	}

	@Test
	public void zhenTiYearListsItsPapers() {
		Activity zhenTi = pick(categoryTab(), 7);
		click((AdapterView<?>) zhenTi.findViewById(R.id.zhentigridView), 0);
		ResSearchListActivity res = follow(ResSearchListActivity.class);
		assertEquals("2013年真题", title(res));
		assertEquals("10013 10026", ids(res));
	}

	@Test
	public void areaProvinceListsItsResources() {
		Activity area = pick(categoryTab(), 8);
		click((AdapterView<?>) area.findViewById(R.id.listview), 2);
		assertEquals("10003 10034", ids(follow(ResSearchListActivity.class)));
	}

	@Test
	public void categorySubjectListsItsResources() {
		click((AdapterView<?>) categoryTab().findViewById(R.id.contentList), 2);
		ResSearchListActivity res = follow(ResSearchListActivity.class);
		assertEquals("英语", title(res));
		assertEquals("10003 10012 10021 10030", ids(res));
	}

	@Test
	public void resultListsFollowTheirExtrasAndOpenADetail() {
		pick(categoryTab(), 15);
		ResSearchListActivity hot = follow(ResSearchListActivity.class);
		assertTrue(ids(hot).startsWith("10001 10003 10005"));
		// Row 1 of the hot list is 10003, so the detail opened must receive that id as "rid".
		click((AdapterView<?>) hot.findViewById(R.id.reslist), 1);
		assertEquals("10003", follow(ResdetailedActivity.class).getIntent().getStringExtra("rid"));

		assertEquals("10002 10003", ids(start(ResSearchListActivity.class, listOf("jszy"))));
		assertEquals("10003 10012 10021 10030",
				ids(start(ResSearchListActivity.class, listOf("search").putExtra("key", "英语"))));
		// Type i lists two resources, 10004+2i and 10005+2i; e.g. i=2 ("mxyk") expects "10008
		// 10009". The type is passed as the assertion message so a failure names it.
		String[] types = { "yuanchuang", "shoufa", "mxyk", "qimo", "mxlk", "xyks", "gkmn", "gkyc", "ylfx", "elfx",
				"dycs", "jptj" };
		for (int i = 0; i < types.length; i++)
			assertEquals(types[i], (10004 + 2 * i) + " " + (10005 + 2 * i),
					ids(start(ResSearchListActivity.class, listOf(types[i]))));
	}

	/** A load that fails (offline, then with the site down) shows the toast and leaves the page where it was. */
	@Test
	public void aFailedPageIsAskedAgain() {
		// The active network is saved before going offline so it can be restored later in the
		// test.
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		Activity channel = pick(categoryTab(), 1);
		settle(200);
		// Waits for the first page to load before going offline, so the offline failure hits the
		// second page only.
		ids(channel);
		goOffline();
		scrollToEnd(channel);
		assertEquals("当前网络不可用，请稍后再试。", lastToast());
		ResSearchListActivity res = start(ResSearchListActivity.class, listOf("jszy"));
		// A list started while offline ends its load with no rows at all.
		assertEquals("", ids(res));
		shadowOf(cm).setActiveNetworkInfo(net);
		siteDown();
		// Clearing toasts makes lastToast report only the failure caused by the site being down.
		ShadowToast.reset();
		scrollToEnd(channel);
		assertEquals(NET, lastToast());
		SiteServer.start();
		scrollToEnd(channel);
		// Once the site is back, the same scroll fetches the second page that failed twice, so a
		// failed page is not skipped.
		assertTrue(ids(channel).endsWith("10010 10011 10012"));
		// The list that loaded nothing offline fetches its page again on scroll, so the wait polls
		// until rows appear.
		scrollToEnd(res);
		waitUntil(() -> !ids(res).isEmpty());
		assertEquals("10002 10003", ids(res));
	}
}

/*
 * Tests the resource detail and question detail screens against the site stub: page content,
 * sharing, downloads, favourites and the running-downloads badge. A signed-in user is created by
 * writing a remembered UserInfo through UserInfoSerializer before any screen opens. Downloads are
 * tracked in two places, the application's file map and the DownHistoryAdapter database, and
 * downloaded polls both. downloadTwice runs a download, checks its bytes against the site, then
 * deletes the file and confirms the repeat prompt to show a second download is recorded. Some
 * tests end with assertBadgeStopsWith, which destroys the screen and checks that the badge no
 * longer updates.
 */
package com.example.gkw;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.db.CollectTakeAdapter;
import com.example.db.DownHistoryAdapter;
import com.example.file.mode.DownloadFile;
import com.example.file.mode.UserInfo;
import com.example.preference.UserInfoSerializer;
import com.example.util.GkwApplication;
import com.example.util.Utils;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DetailTest extends AppTestBase {
	/**
	 * Title of resource 10003; its appearance in the title view is how tests know the detail has
	 * loaded.
	 */
	private static final String RES = "2003年河北高二英语试卷";
	/**
	 * Download URL prefix; the action and ResID are appended per test.
	 */
	private static final String DOWN = "http://m.edures.example/app/activity/ActivityDown.ashx?action=";

	/**
	 * Writes a single remembered user, id 1001 and type 4, through the serializer; tests call this
	 * before opening a screen so that the screen reads it.
	 */
	private static void signIn() {
		UserInfo u = new UserInfo();
		u.setUserid(1001);
		u.setTypeid(4);
		u.setUserName("teacher@example.com");
		u.setIsRemember(1);
		UserInfoSerializer s = new UserInfoSerializer(app());
		s.writeToXml(s.writeToString(Arrays.asList(u)));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Home grid "高考热点", its second row (10003). */
	private static ResdetailedActivity openRes() {
		HomeActivity home = (HomeActivity) startMain().getCurrentActivity();
		((GridView) home.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
		ListView list = follow(ResSearchListActivity.class).findViewById(R.id.reslist);
		// More than two rows are awaited so that row 1 exists before it is tapped.
		waitUntil(() -> list.getAdapter().getCount() > 2);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		ResdetailedActivity d = follow(ResdetailedActivity.class);
		// The detail fills its title asynchronously, so the helper returns only once RES is shown.
		waitUntil(() -> RES.equals(text(d, R.id.title)));
		return d;
	}

	/** n downloads are in the history and none is still running. */
	private static boolean downloaded(int n) {
		// Any file in the map that is not "finished" counts as still running; only after that is
		// the history expected to hold exactly n rows, so downloaded(2) fails if the second run is
		// not recorded.
		for (DownloadFile f : ((GkwApplication) app()).getFileMap().values())
			if (!"finished".equals(f.getDownloadState()))
				return false;
		return new DownHistoryAdapter(app()).GetDownHistory().size() == n;
	}

	/** Downloads, compares the file with the site's bytes, then downloads again after the question. */
	private static void downloadTwice(View button, String name, String url) throws Exception {
		File f = new File(Utils.getSDPath(), name);
		button.performClick();
		waitUntil(() -> downloaded(1));
		// The expected bytes are fetched directly from the same download URL the app used.
		assertArrayEquals(new URL(url).openStream().readAllBytes(), Files.readAllBytes(f.toPath()));
		// Deleting the file means its reappearance below can only come from the second download.
		assertTrue(f.delete());
		button.performClick();
		// A second tap on the same resource raises a confirmation dialog; its positive button
		// starts the download again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
		waitUntil(() -> downloaded(2));
		assertTrue(f.exists());
	}

	/** Taps an entry of the latest popup; returns the toast it gave. */
	private static String popup(int id) {
		// Taps the entry by id in the latest popup window, then returns lastToast as it stands
		// after the tap.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		return lastToast();
	}

	@Test
	public void detailShowsResourceItsSitePageAndSharesIt() throws Exception {
		ResdetailedActivity d = openRes();
		// The web view loads the site's page by URL; fetching that URL and finding the title
		// heading shows the right page was loaded.
		String page = shadowOf((WebView) d.findViewById(R.id.resdetailed_contents)).getLastLoadedUrl();
		assertTrue(new String(new URL(page).openStream().readAllBytes(), UTF_8).contains("<h1>" + RES + "</h1>"));
		String about = text(d, R.id.artist);
		assertTrue(about, about.contains("人教社") && about.contains("3.6MB"));
		assertEquals("2点", text(d, R.id.point_count));
		tap(d, R.id.bottom_resdetailed_shared);
		// The share tap starts a chooser; the send intent it wraps is read from EXTRA_INTENT.
		Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(RES, send.getStringExtra(Intent.EXTRA_SUBJECT));
		// Share text is the title immediately followed by the page link for id 10003.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(RES + "http://www.edures.example/donw/click/index.aspx?id=10003"));
	}

	@Test
	public void signedInDownloadIsSavedListedAndRepeatedAfterAsking() throws Exception {
		signIn();
		ResdetailedActivity d = openRes();
		downloadTwice(d.findViewById(R.id.bottom_resdetailed_download), RES + ".doc", DOWN + "DownRes&ResID=10003");
		// The downloading button opens the download manager, whose current child holds the
		// download list.
		tap(d, R.id.bottom_resdetailed_downloading);
		DownManagerActivity m = follow(DownManagerActivity.class);
		ListView list = m.getCurrentActivity().findViewById(R.id.downlist);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("finished", ((TextView) row.findViewById(R.id.tvState)).getText().toString());
		tap(m, R.id.main_tab_history);
		ListView history = m.getCurrentActivity().findViewById(R.id.historylist);
		// Two rows because both runs of downloadTwice are recorded in the history.
		assertEquals(2, history.getAdapter().getCount());
	}

	@Test
	public void signedOutDownloadIsRefused() {
		ResdetailedActivity d = openRes();
		tap(d, R.id.bottom_resdetailed_download);
		assertEquals("对不起您还没有登录，请登录下载", lastToast());
		assertFalse(new File(Utils.getSDPath(), RES + ".doc").exists());
		// A refused download leaves no file on disk and nothing in the file map.
		assertTrue(((GkwApplication) app()).getFileMap().isEmpty());
	}

	@Test
	public void favouriteIsStoredOnce() {
		ResdetailedActivity d = openRes();
		tap(d, R.id.bottom_resdetailed_more);
		assertTrue(shadowOf(app()).getLatestPopupWindow().isShowing());
		assertEquals(RES + "已加入收藏夹", popup(R.id.textView1));
		// The second tap on the favourite entry is refused, so the favourite is stored once.
		assertEquals("该记录已经存在", popup(R.id.textView1));
	}

	@Test
	public void badgeCountsRunningDownloadsFromTheStartAndDownManagerTabs() {
		// One running and one finished file are seeded, keyed by their state; the badge counts
		// only the running one, hence the expected "1".
		Map<String, DownloadFile> files = ((GkwApplication) app()).getFileMap();
		for (String state : new String[] { "downloading", "finished" }) {
			DownloadFile f = new DownloadFile();
			f.setDownloadState(state);
			files.put(state, f);
		}
		ResdetailedActivity d = openRes();
		TextView badge = d.findViewById(R.id.down_count);
		waitUntil(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
		tap(d, R.id.bottom_resdetailed_downloading);
		DownManagerActivity m = follow(DownManagerActivity.class);
		assertTrue(m.getCurrentActivity() instanceof DownActivity);
		tap(m, R.id.main_tab_history);
		assertTrue(m.getCurrentActivity() instanceof DownHistoryActivity);
		tap(m, R.id.main_tab_down);
		assertTrue(m.getCurrentActivity() instanceof DownActivity);
		files.remove("downloading");
		// After the running file is removed the badge must hide by itself, so the wait polls
		// rather than taps.
		waitUntil(() -> badge.getVisibility() == View.GONE);
		tap(d, R.id.bottom_resdetailed_more);
		// Entry textView3 of the more popup opens the download manager on its history tab.
		popup(R.id.textView3);
		assertTrue(follow(DownManagerActivity.class).getCurrentActivity() instanceof DownHistoryActivity);
		assertBadgeStopsWith(d);
	}

	/** Once the screen is destroyed, its badge no longer follows the downloads. */
	private static void assertBadgeStopsWith(Activity a) {
		// After the destroy, a running file is added and 1200 ms are run; the badge staying GONE
		// shows the screen stopped following the file map.
		destroy(a);
		runFor(100);
		DownloadFile running = new DownloadFile();
		running.setDownloadState("downloading");
		((GkwApplication) app()).getFileMap().put("running", running);
		runFor(1200);
		assertEquals(View.GONE, a.findViewById(R.id.down_count).getVisibility());
	}

	@Test
	public void detailThatFailedToLoadRefusesDownloadAndFavourite() {
		signIn();
		siteDown();
		// Started directly with a "rid" extra while the site is down, so the load fails and shows
		// the no-data toast.
		ResdetailedActivity d = start(ResdetailedActivity.class, new Intent().putExtra("rid", "10003"));
		waitUntil(() -> "没有任何数据".equals(lastToast()));
		// Toasts are cleared before each tap so the assertion sees only the toast that tap gave.
		ShadowToast.reset();
		tap(d, R.id.bottom_resdetailed_download);
		assertEquals("没有任何数据", lastToast());
		ShadowToast.reset();
		tap(d, R.id.bottom_resdetailed_more);
		assertEquals("没有任何数据", popup(R.id.textView1));
		// An empty file map confirms the refused download never began.
		assertTrue(((GkwApplication) app()).getFileMap().isEmpty());
	}

	@Test
	public void questionWalksMoreListFavouritesSharesAndDownloads() throws Exception {
		signIn();
		// "rid" is a comma-separated list with a trailing comma; with "move" set to "more" the
		// next and previous buttons walk 3001, 3002 and 3003 in that order.
		Intent i = new Intent().putExtra("rid", "3001,3002,3003,").putExtra("move", "more")
				.putExtra("ac", "list").putExtra("sub", "1");
		PaperDetailActivity q = start(PaperDetailActivity.class, i);
		String[] titles = { "函数单调性判断", "等差数列求和", "三角函数求值" };
		waitUntil(() -> titles[0].equals(text(q, R.id.paper_detail_title)));
		assertEquals(3f, ((RatingBar) q.findViewById(R.id.ratingbar_Small)).getRating(), 0);
		WebView answer = q.findViewById(R.id.res_contents);
		// The answer is loaded as data with a base URL, and must contain the reference-answer
		// marker followed by answer A.
		assertTrue(shadowOf(answer).getLastLoadDataWithBaseURL().data.contains("【参考答案】</p><div >A</div>"));
		go(q, R.id.bottom_bar_image3, titles[1]);
		go(q, R.id.bottom_bar_image3, titles[2]);
		tap(q, R.id.bottom_bar_image3);
		assertEquals("已经是最后一道试题", lastToast());
		go(q, R.id.bottom_bar_downLoad_manager, titles[1]);
		go(q, R.id.bottom_bar_downLoad_manager, titles[0]);
		tap(q, R.id.bottom_bar_downLoad_manager);
		assertEquals("已经是第一道试题", lastToast());
		// image5 opens the more popup, whose textView1 adds a favourite and textView2 shares.
		tap(q, R.id.bottom_bar_image5);
		assertEquals(titles[0] + "已加入收藏夹", popup(R.id.textView1));
		assertEquals("该记录已经存在", popup(R.id.textView1));
		popup(R.id.textView2);
		Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(titles[0] + "http://tiku.gkwapp.example/home.aspx?mod=showpaper&ac=base&op=base&PaperId=3001"));
		// Question files are named after the title with a fixed suffix and downloaded through the
		// DownPaper action for id 3001.
		downloadTwice(q.findViewById(R.id.bottom_bar_image4), titles[0] + "(www.tikuapp.example_无忧题库).doc", DOWN + "DownPaper&ResID=3001");
	}

	@Test
	public void questionDownloadedAfterAMoveIsKeptUnderTheShownQuestion() {
		signIn();
		// A single "rid" with "move" set to "top" and "ac" set to "group"; the forward button
		// still reaches 3002 below.
		Intent i = new Intent().putExtra("rid", "3001").putExtra("move", "top").putExtra("ac", "group")
				.putExtra("sub", "1");
		PaperDetailActivity q = start(PaperDetailActivity.class, i);
		waitUntil(() -> "函数单调性判断".equals(text(q, R.id.paper_detail_title)));
		go(q, R.id.bottom_bar_image3, "等差数列求和");
		tap(q, R.id.bottom_bar_image4);
		waitUntil(() -> downloaded(1));
		// ck_DOWN_HISTORY_BY_RESID returns false when a matching row exists (as the test below
		// shows), so this confirms the history row was stored under 3002, the question shown at
		// download time.
		assertFalse(new DownHistoryAdapter(app()).ck_DOWN_HISTORY_BY_RESID(3002, 1));
		assertBadgeStopsWith(q);
	}

	@Test
	public void historyAndFavouritesAreKeptByResourceAndType() {
		DownHistoryAdapter h = new DownHistoryAdapter(app());
		CollectTakeAdapter c = new CollectTakeAdapter(app());
		// One history row and one favourite are stored for resource 3001 with type 1.
		h.insert(3001, 1, "t", "p", "2013");
		c.insert("t", ".doc", "3001", "a", "b", "1");
		// The check returns false for the stored pair and true for the same resource with type 0
		// or another resource with type 1, so both stores match on resource and type together.
		assertFalse(h.ck_DOWN_HISTORY_BY_RESID(3001, 1) || c.ck_DOWN_HISTORY_BY_RESID(3001, 1));
		assertTrue(h.ck_DOWN_HISTORY_BY_RESID(3001, 0) && c.ck_DOWN_HISTORY_BY_RESID(3001, 0));
		assertTrue(h.ck_DOWN_HISTORY_BY_RESID(3002, 1) && c.ck_DOWN_HISTORY_BY_RESID(3002, 1));
	}

	/**
	 * Taps a move button and waits until the question title changes to the expected one.
	 */
	private static void go(Activity a, int button, String title) {
		tap(a, button);
		waitUntil(() -> title.equals(text(a, R.id.paper_detail_title)));
	}
}

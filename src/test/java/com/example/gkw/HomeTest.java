/*
 * Tests the home tab: the carousel fed by the site stub, the four-cell, keyword and twelve-cell
 * grids, the search bar and the article detail. Each tap is followed into the screen it started,
 * and result lists are read once their progress bar has gone. Web content is read from the last
 * loadDataWithBaseURL call, which shown treats as empty until something has loaded.
 */
package com.example.gkw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL;

/** The home tab and the screens it opens, run from MainActivity against the stubs/ site. */
public class HomeTest extends AppTestBase {

	private static HomeActivity home() {
		return (HomeActivity) startMain().getCurrentActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps cell i of a grid with the cell's view, as the device does. */
	private static void tap(Activity a, int grid, int i) {
		AdapterView<?> g = (AdapterView<?>) a.findViewById(grid);
		g.performItemClick(g.getAdapter().getView(i, null, (ViewGroup) g), i, i);
	}

	/** Follows into the result list and returns the titles of its rows once loaded. */
	private static List<String> results(String title) {
		// Checks the list title, then reads the "title" value from each row's item map, excluding
		// footer rows.
		ResSearchListActivity list = follow(ResSearchListActivity.class);
		assertEquals(title, text(list, R.id.titleText));
		waitUntil(() -> list.findViewById(R.id.articleprogressBar).getVisibility() == View.GONE);
		ListView l = (ListView) list.findViewById(R.id.reslist);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < l.getCount() - l.getFooterViewsCount(); i++)
			rows.add((String) ((Map<?, ?>) l.getItemAtPosition(i)).get("title"));
		return rows;
	}

	private static String shown(WebView web) {
		LoadDataWithBaseURL d = shadowOf(web).getLastLoadDataWithBaseURL();
		// No load yet gives "", so waits can poll shown(...).contains before the page arrives.
		return d == null ? "" : d.data;
	}

	@Test
	public void carouselShowsTheFeedAndOpensTheLinkAndStopsWithTheScreen() {
		// A controller is kept rather than the screen alone, so the test can later drive pause,
		// stop and destroy itself.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		HomeActivity home = (HomeActivity) main.get().getCurrentActivity();
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.custom_space);
		waitUntil(() -> "2013高考专题：真题与解析".equals(text(home, R.id.article_title)));
		// Three feed items produce three pages and three indicator dots.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		pager.setCurrentItem(1);
		assertEquals("志愿填报指南", text(home, R.id.article_title));
		// Only the dot of the current page uses the focused drawable; the others use the normal
		// one.
		assertEquals(R.drawable.dot_focused, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot_normal, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		// Waits until all three pages exist and their images have loaded before clicking page 1.
		waitUntil(() -> pager.getChildCount() == 3
				&& ((ImageView) pager.getChildAt(2)).getDrawable() != null
				&& ((ImageView) pager.getChildAt(1)).getDrawable() != null);
		pager.getChildAt(1).performClick();
		WebResDetail web = follow(WebResDetail.class);
		assertEquals("http://www.resource-portal.example/zt/zhiyuan.html",
				shadowOf((WebView) web.findViewById(R.id.WebView)).getLastLoadedUrl());
		// Seven seconds are run after destroy; an unchanged page index shows the carousel stopped
		// turning with the screen.
		int shown = pager.getCurrentItem();
		main.pause().stop().destroy();
		settle(7000);
		assertEquals(shown, pager.getCurrentItem());
	}

	@Test
	public void fourItemGridOpensItsScreens() {
		HomeActivity home = home();
		tap(home, R.id.gridView, 0);
		assertEquals("高考热点", text(follow(ResSearchListActivity.class), R.id.titleText));
		tap(home, R.id.gridView, 1);
		follow(ArticleActivity.class);
		tap(home, R.id.gridView, 2);
		assertEquals("教师课件", text(follow(ResSearchListActivity.class), R.id.titleText));
		tap(home, R.id.gridView, 3);
		// Cell 3 opens BeikeActivity with the "nopoint" type extra.
		assertEquals("nopoint", follow(BeikeActivity.class).getIntent().getStringExtra("type"));
	}

	@Test
	public void keywordFromTheDatabaseListsItsResults() {
		HomeActivity home = home();
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.gridView1);
		// Six keywords come from the database; each cell shows the keyword with a leading "#", and
		// its result list is titled with a search prefix.
		assertEquals(6, grid.getCount());
		View cell = grid.getAdapter().getView(0, null, (ViewGroup) grid);
		assertEquals("#高考作文", ((TextView) cell.findViewById(R.id.textView)).getText().toString());
		tap(home, R.id.gridView1, 0);
		assertEquals("[2002年甘肃高考作文学案]", results("搜索:高考作文").toString());
	}

	@Test
	public void twelveItemGridListsEachType() {
		HomeActivity home = home();
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.gridView3);
		StringBuilder types = new StringBuilder();
		// Every cell must open a list titled with that cell's own text; the types are appended
		// with a trailing space, hence the trailing space expected.
		for (int i = 0; i < 12; i++) {
			tap(home, R.id.gridView3, i);
			ResSearchListActivity list = follow(ResSearchListActivity.class);
			types.append(list.getIntent().getStringExtra("type")).append(' ');
			View cell = grid.getAdapter().getView(i, null, (ViewGroup) grid);
			assertEquals(((TextView) cell.findViewById(R.id.textView)).getText(), text(list, R.id.titleText));
		}
		assertEquals("yuanchuang shoufa mxyk qimo mxlk xyks gkmn gkyc ylfx elfx dycs jptj ", types.toString());
	}

	@Test
	public void searchBarListsAKeywordAndRefusesAnEmptyOne() {
		home().findViewById(R.id.home_top_bar).performClick();
		ResSearchActivity search = follow(ResSearchActivity.class);
		EditText input = (EditText) search.findViewById(R.id.search_input);
		// An empty search sets a field error and starts nothing, so nextStarted is null.
		search.findViewById(R.id.search_button).performClick();
		assertEquals("请输入搜索关键字", input.getError().toString());
		assertNull(nextStarted());
		// The keyword is padded with spaces, while the list title holds it without them, so the
		// input is trimmed before searching.
		input.setText(" 英语 ");
		search.findViewById(R.id.search_button).performClick();
		assertEquals("[2003年河北高二英语试卷, 2012年安徽高考英语名校联考试卷, 2008年海南高二英语一轮复习教案, 2004年宁夏高考英语视频]",
				results("搜索:英语").toString());
	}

	@Test
	public void articleOpensWithNeighboursAndShare() {
		tap(home(), R.id.gridView, 1);
		ArticleActivity articles = follow(ArticleActivity.class);
		ListView list = (ListView) articles.findViewById(R.id.articlelist);
		waitUntil(() -> list.getCount() > 2);
		list.performItemClick(null, 1, 1);
		ArticleDetailActivity detail = follow(ArticleDetailActivity.class);
		WebView web = (WebView) detail.findViewById(R.id.res_contents);
		// Waits until the loaded data contains markup, then checks the title, date and body of
		// article 202.
		waitUntil(() -> shown(web).contains("<div"));
		String page = shown(web);
		assertTrue(page, page.contains("各地高考成绩查询时间汇总") && page.contains("2013-06-20")
				&& page.contains("各省高考成绩将于6月23日起陆续公布。"));
		// bottom_bar_download moves to the neighbouring article and bottom_bar_download_manager
		// moves back.
		detail.findViewById(R.id.bottom_bar_download).performClick();
		waitUntil(() -> shown(web).contains("高考志愿填报五大误区"));
		detail.findViewById(R.id.bottom_bar_download_manager).performClick();
		waitUntil(() -> shown(web).contains("各地高考成绩查询时间汇总"));
		View content = detail.findViewById(R.id.content_b);
		// bottom_bar_more hides the content at once, and the content becomes visible again
		// afterwards.
		detail.findViewById(R.id.bottom_bar_more).performClick();
		assertEquals(View.GONE, content.getVisibility());
		waitUntil(() -> content.getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.bottom_bar_share).performClick();
		Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("各地高考成绩查询时间汇总", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(
				"各地高考成绩查询时间汇总http://www.exam-res.example/news/click/index.aspx?id=202"));
	}
}

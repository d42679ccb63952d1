/*
 * A single test that starts MainActivity against the site stub and prints what the home screen
 * shows. It waits until the carousel title is filled in, then prints the title along with the
 * names from three grids. Only the wait is checked, so the test fails only if the title never
 * appears within waitUntil's limit or a view or cast fails.
 */
package com.example.gkw;

import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The start command (see README): launches MainActivity on Robolectric against the stubs/ site
 * server and prints what the home screen then shows.
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() {
		MainActivity main = startMain();
		// The cast throws ClassCastException if the current child activity isn't HomeActivity.
		final HomeActivity home = (HomeActivity) main.getCurrentActivity();
		final TextView title = (TextView) home.findViewById(R.id.article_title);
		waitUntil(() -> title.getText().length() > 0);
		System.out.println("轮播: " + title.getText());
		System.out.println("栏目: " + names(home, R.id.gridView));
		System.out.println("热搜: " + names(home, R.id.gridView1));
		System.out.println("分类: " + names(home, R.id.gridView3));
	}

	private static List<Object> names(HomeActivity home, int gridId) {
		Adapter adapter = ((GridView) home.findViewById(gridId)).getAdapter();
		List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each adapter item must be a Map; its "name" entry is taken, and null is added where
			// the entry is absent.
			names.add(((Map<?, ?>) adapter.getItem(i)).get("name"));
		}
		return names;
	}
}

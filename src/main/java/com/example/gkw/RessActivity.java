/*
 * Android screen that, when created, only shows the activity_ress layout and adds no behaviour.
 */
package com.example.gkw;

import android.app.Activity;
import android.os.Bundle;

public class RessActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ress);
	}

}

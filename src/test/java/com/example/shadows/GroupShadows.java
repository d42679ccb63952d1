/*
 * Groups Robolectric shadows as nested classes, which Robolectric binds to framework classes
 * through their Implements annotations. Only the sandbox check and getParent are overridden. The
 * ActivityGroup, TabActivity, TabHost and TabSpec shadows have empty bodies, so calls on those
 * classes run the framework's own code.
 */
package com.example.shadows;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test-side shadows that let the real ActivityGroup, TabActivity and TabHost code run under
 * Robolectric (listed in robolectric.properties): the stock shadows fake their work.
 */
public class GroupShadows {

	/** LocalActivityManager asks this with a null system context; no intent here is a sandbox one. */
	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class SandboxAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** getParent() falls back to the framework's own mParent, which LocalActivityManager sets. */
	@Implements(Activity.class)
	public static class RealParentActivity extends ShadowActivity {
		@Implementation
		@Override
		protected Activity getParent() {
			// A parent that Robolectric's shadow already holds wins. Only when that is null is the
			// framework's mParent field read, through reflection because it is not public.
			Activity parent = super.getParent();
			return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	/**
	 * Extending RealParentActivity carries the getParent override to ActivityGroup, and
	 * RealTabActivity passes it on to TabActivity, so child activities inside tabs can find their
	 * group.
	 */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealParentActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	/**
	 * There are no Implementation methods here, so TabHost keeps its real behaviour while still
	 * being handled as a ViewGroup shadow.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}

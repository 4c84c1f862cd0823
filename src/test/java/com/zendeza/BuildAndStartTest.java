/*
 * Checks that the app starts under Robolectric with the manifest's application class. It also
 * checks the version and database file names that class exposes, the welcome layout's title, and
 * the first progress message of the welcome page's start-up work.
 */
package com.zendeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendeza.thirdparty.software.activity.WelcomePageActivity;
import com.zendeza.thirdparty.software.settings.GlobalResource;
import com.zendeza.thirdpartysoftwareintegrationvalidator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BuildAndStartTest {
	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUpHost();
	}

	@Test
	public void launcherStartsWelcomeFlowWithApplicationFromManifest() {
		// The application object comes from the manifest, so this fails if the manifest names
		// another class.
		assertTrue(RuntimeEnvironment.getApplication() instanceof GlobalResource);
		WelcomePageActivity activity = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();

		assertEquals("1.0.0", GlobalResource.VersionName);
		assertEquals("ThirdPartySoftware_Android_1.0.0.1.zip", GlobalResource.SQLiteFile);
		assertEquals(activity.getString(R.string.DatabaseCreateTime), GlobalResource.DatabaseCreateTime);
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The title is taken as the first child of the first child of the content view, so it
		// depends on the order of the welcome layout.
		TextView title = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(activity.getString(R.string.app_name), title.getText().toString());
		// first run with the bundled zip: InitialTask 1 checks the space
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// setUpHost pauses AsyncTasks, so the dialog still shows its first message when it is
		// checked.
		assertEquals("Checking space...", shadowOf(dialog).getMessage().toString());
	}
}

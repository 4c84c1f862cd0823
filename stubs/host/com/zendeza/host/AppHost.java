// Stand-in for the Android device that hosts the app (the start command, README): Robolectric
// creates GlobalResource from the manifest, launches the launcher activity and follows each
// activity the app's own code starts, with the stand-in server running. Each screen (and a dialog
// on it) is saved as target/screens/NN-Name.png. It does the host's part only.
// Run: mvn -B test -Dtest=AppHost
package com.zendeza.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;

import com.zendeza.AppTestSupport;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class AppHost {
	private int screen;

	@Test
	public void run() throws Exception {
		// stand-in server, storage volume, network and AsyncTask pacing
		AppTestSupport.setUpHost();

		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		Activity activity = null;
		// Only explicit intents into the app's own package are followed; an intent with no
		// component, which a device would resolve to an activity, ends the run, as does one for
		// another package.
		while (intent != null && intent.getComponent() != null && pkg.equals(intent.getComponent().getPackageName())) {
			// The activity shown before is never paused or stopped here, as it would be on a
			// device once the next one starts.
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			AppTestSupport.runTasks();
			save(activity);
			intent = shadowOf(activity).getNextStartedActivity();
		}
		Spinner searchTypes = activity.findViewById(com.zendeza.thirdpartysoftwareintegrationvalidator.R.id.spinner_SearchType);
		System.out.println("host: " + activity.getClass().getSimpleName() + " shown, search types "
				+ (searchTypes == null ? "none" : searchTypes.getCount() - 1));
	}

	private void save(Activity activity) throws Exception {
		write(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			write(dialog.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-dialog");
	}

	private void write(View view, String name) throws Exception {
		view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth() > 0 ? view.getWidth() : 1024, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(view.getHeight() > 0 ? view.getHeight() : 600, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, String.format("%02d-%s.png", ++screen, name));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("host: screen " + file);
	}
}

// Stand-in for the device's spinner selection (the host's part, registered for every run in
// robolectric.properties): Robolectric's own shadow tells the listener at once, inside
// setSelection, so the listener in place before the call hears the new position. On a device
// setSelection only records the position and asks for a layout, and the listener in place after
// that layout is told. This one calls the platform's setSelection alone.
package com.zendeza.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(AbsSpinner.class)
public class HostAbsSpinner extends ShadowAbsSpinner {
	@RealObject
	private AbsSpinner spinner;

	/**
	 * Only this one-argument form is replaced; setSelection(int, boolean) still goes through
	 * Robolectric's own shadow.
	 */
	@Implementation
	@Override
	protected void setSelection(int position) {
		reflector(AbsSpinnerReflector.class, spinner).setSelection(position);
	}

	@ForType(AbsSpinner.class)
	interface AbsSpinnerReflector {
		@Direct
		void setSelection(int position);
	}
}

/*
 * Shares ready-made animation interpolators and linear interpolation helpers within this package.
 */
package com.zalvolio.sitech.view;

import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

class Interpolators {
	static final Interpolator LINEAR = new LinearInterpolator();
	static final Interpolator ANTICIPATE = new AnticipateInterpolator();
	static final Interpolator OVERSHOOT = new OvershootInterpolator();
	static final Interpolator BOUNCE = new BounceInterpolator();
	static final Interpolator DECELERATE = new DecelerateInterpolator();

	static int lerpInt(int a, int b, float t) {
		// The integer result is rounded, so lerpInt(10, 20, 0.25f) = 10 + round(2.5) = 13.
		return a + Math.round(t * (b - a));
	}

	static float lerpFloat(float a, float b, float t) {
		// t is not clamped, so values outside 0..1 extrapolate past a or b.
		return a + ((b - a) * t);
	}
}

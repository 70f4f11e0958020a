package com.zenmenix.investor.tv.util;

import android.view.animation.Interpolator;

/**
 * Maps animation progress to a bouncing curve chosen by an EasingType int. out is the base curve,
 * in mirrors it, and inout joins the two halves.
 */
public class BounceInterpolator implements Interpolator {
	private int type;

	public BounceInterpolator(int type) {
		this.type = type;
	}

	@Override
	public float getInterpolation(float t) {
		// An unknown type gives 0 for every t, so the animation never moves.
		return this.type == EasingType.IN ? this.in(t) : this.type == EasingType.OUT ? this.out(t)
				: this.type == EasingType.INOUT ? this.inout(t) : 0;
	}

	private float out(float t) {
		// Four parabola pieces, each peaking lower; at t=1 the last gives
		// 7.5625*(0.125/2.75)^2+0.984375 = 1.
		return t < (1 / 2.75) ? (7.5625f * t * t) : t < (2 / 2.75) ? (7.5625f
				* (float)(t - (1.5 / 2.75)) * (float)(t - (1.5 / 2.75)) + .75f)
				: t < (2.5 / 2.75) ? (7.5625f
						* (float)(t - (2.25 / 2.75))
						* (float)(t - (2.25 / 2.75)) + .9375f) : (7.5625f
						* (float)(t - (2.625 / 2.75))
						* (float)(t - (2.625 / 2.75)) + .984375f);
	}

	private float in(float t) {
		return 1 - this.out(1 - t);
	}

	private float inout(float t) {
		return t < .5 ? this.in(t * 2) * .5f : this.out(t * 2 - 1) * .5f + .5f;
	}

}

package com.pelreren.aishangmei.testing;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.Scroller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Scrolls of android.widget.Scroller end at once in tests. The paused main looper does not move
 * its clock while it runs what is due, and Gallery's fling posts itself again until its Scroller
 * is done: with a timed scroll, the auto switch of an ad gallery would never let the looper idle.
 */
@Implements(Scroller.class)
public class InstantScroller {
	@RealObject
	private Scroller real;

	@Implementation
	protected void startScroll(int startX, int startY, int dx, int dy, int duration) {
		reflector(ScrollerReflector.class, real).startScroll(startX, startY, dx, dy, 0);
	}

	@ForType(Scroller.class)
	interface ScrollerReflector {
		@Direct
		void startScroll(int startX, int startY, int dx, int dy, int duration);
	}
}

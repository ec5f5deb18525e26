/*
 * Tracks a two-finger rotation through the angle of the line from pointer 0 to pointer 1. The
 * starting angle is taken when a second finger lands, each move computes the current angle, and
 * the listener reads getRotationDegreesDelta. The base angle advances only when the listener
 * returns true, so a listener that returns false receives the total turn since the last accepted
 * report.
 */
package com.bratadex.barfi.shapeblur.gesture;

import android.view.MotionEvent;

// Follows the line between the first two fingers and reports how far it turned since the last report
public class RotateGestureDetector {
	
	public interface OnRotateGestureListener {
		boolean onRotate(RotateGestureDetector detector);
	}
	
	private final OnRotateGestureListener listener;
	private boolean inProgress;
	private float prevAngle, currAngle;
	
	public RotateGestureDetector(OnRotateGestureListener listener) {
		this.listener = listener;
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN:
				// Only the second finger landing starts tracking; a third finger leaves the base
				// angle as it was.
				if (event.getPointerCount() == 2) {
					prevAngle = angle(event);
					inProgress = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (inProgress && event.getPointerCount() >= 2) {
					currAngle = angle(event);
					if (listener.onRotate(this)) {
						prevAngle = currAngle;
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The pointer count still includes the finger being lifted, so 2 here means one
				// finger remains and tracking stops.
				if (event.getPointerCount() == 2) {
					inProgress = false;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				inProgress = false;
				break;
		}
		return true;
	}
	
	// degrees turned clockwise since the last consumed report, in -180..180
	public float getRotationDegreesDelta() {
		float delta = currAngle - prevAngle;
		// Wraps across atan2's ±180 seam: going from 170 to -170 gives -340, which wraps to 20.
		if (delta > 180) delta -= 360;
		else if (delta < -180) delta += 360;
		return delta;
	}
	
	private static float angle(MotionEvent event) {
		// Because screen y grows downward, increasing atan2 angles run clockwise on screen.
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}
}

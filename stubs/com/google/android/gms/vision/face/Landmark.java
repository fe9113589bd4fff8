/*
 * Stand-in for Landmark of Google Play services' vision library: a point of a face (here an eye's
 * centre) in the frame's pixels. Made by the FaceDetector stand-in.
 */
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public class Landmark {
	private final PointF posicion;

	Landmark(PointF posicion) {
		this.posicion = posicion;
	}

	public PointF getPosition() {
		return posicion;
	}
}

/*
 * Stand-in for Landmark of Google Play services' vision library: a point of a face (here an eye's
 * centre) in the frame's pixels, with its type. Made by the FaceDetector stand-in.
 */
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public class Landmark {
	public static final int LEFT_EYE = 4;
	public static final int RIGHT_EYE = 10;

	private final PointF posicion;
	private final int tipo;

	Landmark(PointF posicion, int tipo) {
		this.posicion = posicion;
		this.tipo = tipo;
	}

	public PointF getPosition() {
		return posicion;
	}

	public int getType() {
		return tipo;
	}
}

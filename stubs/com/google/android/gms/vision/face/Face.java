/*
 * Stand-in for Face of Google Play services' vision library: one face that the FaceDetector
 * stand-in found, with its landmarks; entries 0 and 1 are its eyes.
 */
package com.google.android.gms.vision.face;

import java.util.List;

public class Face {
	private final List<Landmark> puntos;

	Face(List<Landmark> puntos) {
		this.puntos = puntos;
	}

	public List<Landmark> getLandmarks() {
		return puntos;
	}
}

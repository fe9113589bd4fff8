/*
 * Stand-in for Face of Google Play services' vision library: one face that the FaceDetector
 * stand-in found, with the landmarks of the eyes that it found there.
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

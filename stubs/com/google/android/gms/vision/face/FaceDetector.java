/*
 * Stand-in for FaceDetector of Google Play services' vision library, which no registry here
 * serves. It hands the work on to OpenCV (org.openpnp:opencv) with the Haar cascades of Debian's
 * opencv-data: the faces first, then the eyes in the upper half of each face. Each face is
 * reported with the eyes found in it, none, one or two; the one on the image's left is the right eye.
 */
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FaceDetector {
	public static final int ALL_LANDMARKS = 1;
	private static final String CASCADAS = "/usr/share/opencv4/haarcascades/";

	private final CascadeClassifier cascadaCaras, cascadaOjos;

	private FaceDetector() {
		nu.pattern.OpenCV.loadLocally();
		cascadaCaras = new CascadeClassifier(CASCADAS + "haarcascade_frontalface_default.xml");
		cascadaOjos = new CascadeClassifier(CASCADAS + "haarcascade_eye.xml");
	}

	private boolean isOperational() {
		return !cascadaCaras.empty() && !cascadaOjos.empty();
	}

	/**
	 * Gives only eye landmarks, at most two per face, where Google's detector also finds nose,
	 * mouth and cheeks.
	 */
	public SparseArray<Face> detect(Frame frame) {
		SparseArray<Face> caras = new SparseArray<>();
		if (!isOperational())
			return caras;
		Bitmap bitmap = frame.getBitmap();
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixeles = new int[w * h];
		bitmap.getPixels(pixeles, 0, w, 0, 0, w, h);
		// ARGB de Android a bytes B,G,R,A de OpenCV
		byte[] bgra = new byte[w * h * 4];
		for (int i = 0; i < pixeles.length; i++) {
			bgra[i * 4] = (byte) pixeles[i];
			bgra[i * 4 + 1] = (byte) (pixeles[i] >> 8);
			bgra[i * 4 + 2] = (byte) (pixeles[i] >> 16);
			bgra[i * 4 + 3] = (byte) (pixeles[i] >> 24);
		}
		Mat color = new Mat(h, w, CvType.CV_8UC4);
		color.put(0, 0, bgra);
		Mat gris = new Mat();
		Imgproc.cvtColor(color, gris, Imgproc.COLOR_BGRA2GRAY);

		MatOfRect encontradas = new MatOfRect();
		cascadaCaras.detectMultiScale(gris, encontradas);
		for (Rect cara : encontradas.toArray()) {
			// solo la mitad superior: la boca daría un ojo falso
			MatOfRect encontrados = new MatOfRect();
			cascadaOjos.detectMultiScale(gris.submat(new Rect(cara.x, cara.y, cara.width, cara.height / 2)), encontrados);
			Rect[] ojos = encontrados.toArray();
			// los dos mayores
			Arrays.sort(ojos, Comparator.comparingDouble(o -> -o.area()));
			ojos = Arrays.copyOf(ojos, Math.min(2, ojos.length));
			List<Landmark> puntos = new ArrayList<>();
			for (Rect ojo : ojos)
				puntos.add(new Landmark(new PointF(cara.x + ojo.x + ojo.width / 2f, cara.y + ojo.y + ojo.height / 2f),
						ojo.x + ojo.width / 2 < cara.width / 2 ? Landmark.RIGHT_EYE : Landmark.LEFT_EYE));
			caras.put(caras.size(), new Face(puntos));
		}
		return caras;
	}

	public static class Builder {
		public Builder(Context contexto) {
		}

		/**
		 * The type is ignored and eyes are always reported, unlike Google's detector, whose
		 * default gives no landmarks.
		 */
		public Builder setLandmarkType(int tipo) {
			return this;
		}

		public FaceDetector build() {
			return new FaceDetector();
		}
	}
}

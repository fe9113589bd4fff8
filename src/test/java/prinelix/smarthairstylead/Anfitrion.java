package prinelix.smarthairstylead;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The phone's part under Robolectric, for the start and the tests: it starts the engine Activity,
 * draws its frames into pantalla, touches it, answers its photo requests and gives the media
 * scanner's answer. Coordinates are screen pixels (480 x 800, the game's own units).
 */
class Anfitrion {
	/**
	 * setup runs create, start and resume, so AplicacionVisible is already true.
	 */
	final ActivityController<engine> control=Robolectric.buildActivity(engine.class).setup();
	final engine app=control.get();
	/**
	 * Must come after control: engine.AnchoDevice and engine.AltoDevice are only set by the
	 * Activity's onCreate.
	 */
	final Bitmap pantalla=Bitmap.createBitmap(engine.AnchoDevice, engine.AltoDevice, Bitmap.Config.ARGB_8888);
	private final Canvas lienzo=new Canvas(pantalla);
	/** Photo that answers a gallery or camera request; none leaves it waiting. */
	File foto;
	private final Set<String> escaneados=new HashSet<>();

	void frame() {
		// Runs the work posted to the main looper, such as listeners, before the frame is drawn.
		shadowOf(getMainLooper()).idle();
		app.vista.draw(lienzo);
		// With no foto, pending requests stay in the queue for pedirFoto to answer.
		ShadowActivity.IntentForResult pedida=foto==null?null:shadowOf(app).getNextStartedActivityForResult();
		if (pedida!=null)
			shadowOf(app).receiveResult(pedida.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
		// getSavedPaths keeps every path scanned so far; escaneados makes only a new path change
		// uriCompartir.
		for (String ruta : ShadowMediaScannerConnection.getSavedPaths())
			if (escaneados.add(ruta))
				game.uriCompartir=Uri.fromFile(new File(ruta)); //lo que el escáner da al listener de guardarImagen
	}

	void frames(long ms) {
		long fin=System.currentTimeMillis()+ms;
		// do-while draws at least one frame, even when ms is 0.
		do frame(); while (System.currentTimeMillis()<fin);
	}

	/** Frames until the condition holds, for ten seconds at most; says whether it holds. */
	boolean hasta(BooleanSupplier condicion) {
		long fin=System.currentTimeMillis()+10000;
		while (!condicion.getAsBoolean() && System.currentTimeMillis()<fin)
			frame();
		return condicion.getAsBoolean();
	}

	void tocar(float x,float y) {
		arrastrar(x, y, x, y);
	}

	/** Finger down at (x1,y1), moved in ten steps to (x2,y2), up there, with a frame after each. */
	void arrastrar(float x1,float y1,float x2,float y2) {
		long t=SystemClock.uptimeMillis();
		tocar(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		// A tap, with the same start and end point, sends no MOVE events.
		for (int i=1;i<=10 && (x1!=x2 || y1!=y2);i++)
			tocar(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x1+(x2-x1)*i/10, y1+(y2-y1)*i/10, 0));
		tocar(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/** Two fingers down at the first place, moved in ten steps to each next one, lifted: {x0,y0,x1,y1} each. */
	void pellizcar(float[]... lugares) {
		long t=SystemClock.uptimeMillis();
		float[] a=lugares[0];
		tocar(dosDedos(t, MotionEvent.ACTION_DOWN, 1, a));
		// The second finger goes down at pointer index 1, which is encoded in the action bits.
		tocar(dosDedos(t, MotionEvent.ACTION_POINTER_DOWN|(1<<MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, a));
		for (int j=1;j<lugares.length;j++) {
			float[] b=lugares[j];
			for (int i=1;i<=10;i++) {
				float[] p=new float[4];
				for (int k=0;k<4;k++)
					p[k]=a[k]+(b[k]-a[k])*i/10;
				// Each step is 20 ms later than the one before, so the event times keep rising.
				tocar(dosDedos(t+=20, MotionEvent.ACTION_MOVE, 2, p));
			}
			a=b;
		}
		// Finger 1 is lifted first, then finger 0 with ACTION_UP.
		tocar(dosDedos(t+20, MotionEvent.ACTION_POINTER_UP|(1<<MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, a));
		tocar(dosDedos(t+40, MotionEvent.ACTION_UP, 1, a));
	}

	private static MotionEvent dosDedos(long t,int accion,int dedos,float[] xy) {
		MotionEvent.PointerProperties[] propiedades=new MotionEvent.PointerProperties[dedos];
		MotionEvent.PointerCoords[] puntos=new MotionEvent.PointerCoords[dedos];
		for (int i=0;i<dedos;i++) {
			propiedades[i]=new MotionEvent.PointerProperties();
			propiedades[i].id=i;
			puntos[i]=new MotionEvent.PointerCoords();
			puntos[i].x=xy[i*2];
			puntos[i].y=xy[i*2+1];
		}
		// The trailing arguments are metaState, buttonState, x/y precision 1, deviceId, edgeFlags,
		// source and flags, all left at their plain values.
		return MotionEvent.obtain(t, t, accion, dedos, propiedades, puntos, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	void tocar(MotionEvent e) {
		app.dispatchTouchEvent(e);
		e.recycle();
		frame();
	}

	//LOS PASOS DE LA APP

	void irA(float x,float y,int menu) {
		tocar(x, y);
		assertTrue(hasta(() -> game.estadoJuego==menu));
	}

	/** Asks the gallery (190,140) or the camera (365,140) and gives the answer. */
	ShadowActivity.IntentForResult pedirFoto(float x,int resultado,Intent respuesta) {
		tocar(x, 140);
		ShadowActivity.IntentForResult pedida=shadowOf(app).getNextStartedActivityForResult();
		shadowOf(app).receiveResult(pedida.intent, resultado, respuesta);
		return pedida;
	}

	/** From menu 1, menu 2 with a plain 1200 x 1500 camera photo: no face, so the eyes are guessed. */
	void camara() {
		Bitmap foto=Bitmap.createBitmap(1200, 1500, Bitmap.Config.ARGB_8888);
		foto.eraseColor(0xFF336699);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pedirFoto(365, Activity.RESULT_OK, new Intent().putExtra("data", foto)).intent.getAction());
		assertTrue(hasta(() -> game.estadoJuego==game.EstadoMenu2));
	}

	void aMenu2SinCara() {
		irA(90, 540, game.EstadoMenu1);
		camara();
	}

	/** The strip's item at screen x, loaded. */
	void elegirPelo(float x) {
		tocar(x, 745);
		assertTrue(hasta(() -> game.numeroPeloCargado!=-1));
	}

	/** The category panel's band, tapped at y. */
	void categoria(int banda,float y) {
		tocar(50, 750);
		tocar(80, y);
		assertTrue(hasta(() -> game.tipoPelo==banda));
	}
}

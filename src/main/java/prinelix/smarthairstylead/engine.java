package prinelix.smarthairstylead;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.vision.face.FaceDetector;

/**
 * The Activity that hosts game: it loads and draws the sprites, keeps the settings, asks for the
 * photo and runs processGame on every frame of its view. Positions and sizes arrive in screen
 * pixels; DesplazamientoTrValueX/Y are added to every drawn position.
 */
public class engine extends Activity {
	/**
	 * Static, so a bitmap set here outlives any one Activity; a photo that arrives through
	 * onActivityResult lands in slot game.Grafico_foto.
	 */
	public static Bitmap[] Sprites=new Bitmap[game.Grafico_pelos+39];
	public static Paint MiColor;
	public static int AnchoDevice,AltoDevice;
	public static int AnchoVirtualScreenDefined,AltoVirtualScreenDefined;
	public static int DesplazamientoTrValueX=0,DesplazamientoTrValueY=0;
	public static int EngineInDensity;
	public static volatile boolean AplicacionVisible=false;
	/** 2: la foto pedida está en Sprites[game.Grafico_foto]; 3: la petición falló o se canceló. */
	public static volatile int estadoFoto=0;

	private static final int PEDIR_FOTO=1;

	Canvas engineCanvas;
	FaceDetector detector;
	boolean anuncioCargado=false;
	volatile boolean scaleTouch=false;
	/**
	 * scaleAux and rotationAux keep the hair's scale and turn at the start of a pinch. scaleZoom
	 * is the product of the pinch's scale factors since then. rotationTouch is the finger angle at
	 * the start, rotationTouch2 the latest one.
	 */
	volatile float scaleAux=1,scaleZoom=1,rotationAux=0,rotationTouch=0,rotationTouch2=0;

	game miGame;
	View vista;
	Paint pinturaSprite;
	InterstitialAd anuncio;
	ScaleGestureDetector detectorPellizco;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm=getResources().getDisplayMetrics();
		AnchoDevice=AnchoVirtualScreenDefined=dm.widthPixels;
		AltoDevice=AltoVirtualScreenDefined=dm.heightPixels;
		EngineInDensity=dm.densityDpi;
		MiColor=new Paint();
		pinturaSprite=new Paint();
		detector=new FaceDetector.Builder(this).setLandmarkType(FaceDetector.ALL_LANDMARKS).build();
		detectorPellizco=new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector d) {
				// A snapshot at the start, so the pinch is measured from these values and
				// scaleZoom starts again at 1.
				scaleAux=game.sPeloCargado;
				rotationAux=game.rPeloCargado;
				scaleZoom=1;
				// Uses the angle that onTouchEvent has just measured for this same event, because
				// onTouchEvent sets it before passing the event on.
				rotationTouch=rotationTouch2;
				scaleTouch=true;
				return true;
			}
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				scaleZoom*=d.getScaleFactor();
				return true;
			}
			@Override
			public void onScaleEnd(ScaleGestureDetector d) {
				scaleTouch=false;
			}
		});

		miGame=new game(this);
		miGame.initGame();

		vista=new View(this) {
			@Override
			protected void onDraw(Canvas canvas) {
				// engineCanvas is only valid inside onDraw, so every draw method must be called
				// from processGame.
				engineCanvas=canvas;
				miGame.processGame();
				// The view redraws without end, so processGame runs every frame even when nothing
				// has changed.
				invalidate(); //pide el siguiente frame
			}
			@Override
			public boolean onTouchEvent(MotionEvent e) {
				// ángulo de la línea entre los dedos, en grados y contra el reloj como rPeloCargado
				if (e.getPointerCount()>1)
					rotationTouch2=(float)Math.toDegrees(Math.atan2(e.getY(0)-e.getY(1), e.getX(1)-e.getX(0)));
				// Must come after the angle is set above, or onScaleBegin would copy the angle of
				// the previous event.
				detectorPellizco.onTouchEvent(e);
				return miGame.onTouch(e);
			}
		};
		setContentView(vista);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AplicacionVisible=true;
	}

	@Override
	protected void onPause() {
		AplicacionVisible=false;
		// Starting the gallery or the camera also pauses the Activity; the game is only finished
		// when the Activity is really leaving.
		if (isFinishing()) {
			miGame.finishGame();
			miGame.despuesDeFinishGame();
		}
		super.onPause();
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return miGame.onTrackball(event);
	}

	/**
	 * The game's clock. It follows real time, so a frame never waits forever for processGame's next
	 * tick, even where SystemClock stands still.
	 */
	public long currentTime() {
		return System.currentTimeMillis();
	}

	//SPRITES

	public void loadSprite(int n,int recurso) {
		loadScaledSprite(n, recurso, 1);
	}

	/** Decodes the resource at 1/factor of its size. */
	public void loadScaledSprite(int n,int recurso,int factor) {
		BitmapFactory.Options o=new BitmapFactory.Options();
		// Example: a factor of 2 decodes a 400 x 600 resource as 200 x 300. The decoder may round
		// the factor to a power of two.
		o.inSampleSize=factor;
		Sprites[n]=BitmapFactory.decodeResource(getResources(), recurso, o);
		// With the same density as the canvas, the canvas draws the bitmap at its own pixel size
		// rather than rescaling it.
		Sprites[n].setDensity(EngineInDensity);
	}

	public int getSpriteWidth(int n) {
		return Sprites[n].getWidth();
	}

	public int getSpriteHeight(int n) {
		return Sprites[n].getHeight();
	}

	//DIBUJO

	/** Sprite n scaled by sx, sy with its point (px, py), as fractions of its size, at (x, y). */
	public void draw3DSpriteFast(int n,int x,int y,float sx,float sy,float px,float py) {
		draw3DSpriteComplex(n, x, y, 0, 0, 0, sx, sy, px, py);
	}

	/**
	 * As draw3DSpriteFast, turned rz degrees counter-clockwise about z; a turn about y or x is seen
	 * from far away, so it scales x or y by its cosine (ry=180 mirrors).
	 */
	public void draw3DSpriteComplex(int n,int x,int y,float rx,float ry,float rz,float sx,float sy,float px,float py) {
		Bitmap b=Sprites[n];
		Matrix m=new Matrix();
		// The steps run in order: move the pivot (px, py) to the origin, scale, turn, flatten,
		// then place. For example, px=0.5 on a 400-wide sprite moves it by -200. Android turns
		// positive angles clockwise, hence -rz.
		m.setTranslate(-px*b.getWidth(), -py*b.getHeight());
		m.postScale(sx, sy);
		m.postRotate(-rz);
		// Applied after the turn, so the flattening is along the screen axes. ry=90 gives a cosine
		// near 0, and the sprite shrinks to a line.
		m.postScale((float)Math.cos(Math.toRadians(ry)), (float)Math.cos(Math.toRadians(rx)));
		m.postTranslate(x+DesplazamientoTrValueX, y+DesplazamientoTrValueY);
		engineCanvas.drawBitmap(b, m, pinturaSprite);
	}

	public void drawBitmapArea(Bitmap b,int sx1,int sy1,int sx2,int sy2,int dx1,int dy1,int dx2,int dy2) {
		engineCanvas.drawBitmap(b, new Rect(sx1, sy1, sx2, sy2),
				new Rect(dx1+DesplazamientoTrValueX, dy1+DesplazamientoTrValueY, dx2+DesplazamientoTrValueX, dy2+DesplazamientoTrValueY), pinturaSprite);
	}

	/** Fills the area in the colour of setColor, the one of the text too. */
	public void fillArea(int x1,int y1,int x2,int y2) {
		engineCanvas.drawRect(x1+DesplazamientoTrValueX, y1+DesplazamientoTrValueY, x2+DesplazamientoTrValueX, y2+DesplazamientoTrValueY, MiColor);
	}

	public void setColor(int a,int r,int g,int b) {
		MiColor.setARGB(a, r, g, b);
	}

	public void setColor(int argb) {
		MiColor.setColor(argb);
	}

	/** The alpha of the sprites drawn after it. */
	public void setAlpha(int a) {
		pinturaSprite.setAlpha(a);
	}

	public void setColorFilterMulAdd(int mul,int add) {
		pinturaSprite.setColorFilter(new LightingColorFilter(mul, add));
	}

	public void resetColorFilterMulAdd() {
		pinturaSprite.setColorFilter(null);
	}

	public void setClip(int x1,int y1,int x2,int y2) {
		engineCanvas.clipRect(x1+DesplazamientoTrValueX, y1+DesplazamientoTrValueY, x2+DesplazamientoTrValueX, y2+DesplazamientoTrValueY);
	}

	public void setAntialias(boolean activo) {
		MiColor.setAntiAlias(activo);
		pinturaSprite.setAntiAlias(activo);
		pinturaSprite.setFilterBitmap(activo);
	}

	//TEXTO

	public void setText(int tamano) {
		MiColor.setTextSize(tamano);
	}

	/** 0 left, 1 centre, 2 right. */
	public void setTextAlign(int alineacion) {
		// Paint.Align lists LEFT, CENTER, RIGHT in that order; any value outside 0..2 throws.
		MiColor.setTextAlign(Paint.Align.values()[alineacion]);
	}

	public int getTextWidth(String s) {
		return (int)MiColor.measureText(s);
	}

	public void drawText(String s,int x,int y) {
		engineCanvas.drawText(s, x+DesplazamientoTrValueX, y+DesplazamientoTrValueY, MiColor);
	}

	/** The text in colorSombra moved by desplazamiento, then in the current colour on top. */
	public void drawShadowedText(String s,int x,int y,int desplazamiento,int colorSombra) {
		// The current colour is put back, so later text keeps it.
		int color=MiColor.getColor();
		MiColor.setColor(colorSombra);
		drawText(s, x+desplazamiento, y+desplazamiento);
		MiColor.setColor(color);
		drawText(s, x, y);
	}

	/** A size given for the 480-unit-wide game, in screen pixels. */
	public int trValue(float v) {
		// Truncates toward zero. For example, 100 units on a 1080-pixel-wide screen give 225.
		return (int)(v*AnchoDevice/480.0f);
	}

	//AJUSTES: un booleano y un entero con la misma clave se guardan aparte

	SharedPreferences ajustes() {
		return getSharedPreferences("ajustes", Context.MODE_PRIVATE);
	}

	public boolean leerAjuste(int clave,boolean porDefecto) {
		// The "b" and "i" prefixes are needed because reading a key with a getter of the other
		// type throws ClassCastException.
		return ajustes().getBoolean("b"+clave, porDefecto);
	}

	public void guardarAjuste(int clave,boolean valor) {
		// apply writes to disk later, but the new value can be read at once.
		ajustes().edit().putBoolean("b"+clave, valor).apply();
	}

	public int leerAjusteInt(int clave,int porDefecto) {
		return ajustes().getInt("i"+clave, porDefecto);
	}

	public void guardarAjusteInt(int clave,int valor) {
		ajustes().edit().putInt("i"+clave, valor).apply();
	}

	//FOTO

	public void fotoGaleria() {
		startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PEDIR_FOTO);
	}

	public void fotoCamara() {
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PEDIR_FOTO);
	}

	/** The gallery answers with the image's Uri, the camera with a Uri or a Bitmap in "data". */
	@Override
	protected void onActivityResult(int peticion,int resultado,Intent datos) {
		Bitmap foto=null;
		try {
			// A cancel, no data, a failing stream or a stream that is not an image all leave foto
			// null, which gives estadoFoto=3.
			if (resultado==RESULT_OK && datos!=null) {
				if (datos.getData()!=null)
					foto=BitmapFactory.decodeStream(getContentResolver().openInputStream(datos.getData()));
				else if (datos.getExtras()!=null)
					foto=(Bitmap)datos.getExtras().get("data");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (foto!=null) {
			// The bitmap is stored before estadoFoto=2 is written, so whoever sees 2 finds the
			// photo already in place.
			Sprites[game.Grafico_foto]=foto;
			estadoFoto=2;
		} else
			estadoFoto=3;
	}

	public void compartirImagenUri(Uri uri,String texto) {
		Intent compartir=new Intent(Intent.ACTION_SEND);
		compartir.setType("image/jpeg");
		compartir.putExtra(Intent.EXTRA_STREAM, uri);
		compartir.putExtra(Intent.EXTRA_TEXT, texto);
		startActivity(Intent.createChooser(compartir, texto));
	}

	public void salirse() {
		finish();
	}

	//ANUNCIOS

	public void cargarAnuncio() {
		// Without game.aAdmob no ad object is made.
		if (!game.aAdmob) return;
		anuncio=new InterstitialAd(this);
		anuncio.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				anuncioCargado=true;
			}
		});
		anuncio.loadAd(new AdRequest.Builder().build());
	}

	public void mostrarAnuncio() {
		// Cleared so that one loaded ad is shown only once.
		anuncioCargado=false;
		anuncio.show();
	}
}

/*
 * Runs a four-screen touch app that lays a chosen hairstyle image over a photo, lets the user
 * move, scale, rotate, stretch, mirror and recolor it, then saves the result as a JPEG and offers
 * sharing. processGame drives a fixed 17 ms step loop: fisica advances state and consumes request
 * flags, then pintar draws the screen picked by estadoJuego. onTouch mostly raises orden* flags or
 * sets nuevo* values, which fisica applies on its next step; positions and modes live in static
 * fields shared by all three. initGame must run before processGame, since it loads the sprites and
 * creates miBitmap and miCanvas. crearBitmapFoto copies the photo into miBitmap and finds the
 * eyes; a picked hair is placed from those eye points.
 */
package prinelix.smarthairstylead;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;

import java.io.FileOutputStream;
import java.util.List;

/**
 * Most state is static, so onTouch, fisica and the drawing methods all read and write the same
 * fields. Sprites are held by the engine in numbered slots, and this class refers to them only by
 * index.
 */
public class game {
	public static boolean aAdmob = true;
	/**
	 * Sprite slot indices. Grafico_menu1 is 3, so the offsets used in pintarMenu0 reach slots 5 to
	 * 16. Grafico_pelos starts the run of strip thumbnails, which covers slots 47 to 85 for the 39
	 * color swatches.
	 */
	public static final int Grafico_foto=0;
	public static final int Grafico_varios=1;
	public static final int Grafico_menu1=3;
	public static final int Grafico_menu2=17;
	public static final int Grafico_menu3=41;
	public static final int Grafico_peloCargado=45;
	public static final int Grafico_pelos=47;

	/**
	 * One fisica step per 17 ms, about 59 steps a second. contadorCiclos and mensajeInfoTiempo
	 * count in these steps.
	 */
	private static final int MILISEGUNDOS_POR_CICLO = 17;  
	/**
	 * Layout is written in a 480x800 virtual space and scaled to the device by juegoX and juegoY.
	 */
	private static final int ANCHO_JUEGO=480;
	private static final int ALTO_JUEGO=800;
	/**
	 * Height of the top button band in virtual units. The photo is drawn just below it, and
	 * toBitmapY subtracts it.
	 */
	private static final int ALTURA_FOTO=60;

	
	/**
	 * Values for estadoJuego. 0 picks a hair type, 1 picks gallery or camera, 2 edits the hair on
	 * the photo, and 3 shows the saved image with share and exit.
	 */
	public static final int EstadoMenu0=0;
	public static final int EstadoMenu1=1;
	public static final int EstadoMenu2=2;
	public static final int EstadoMenu3=3;
	
	public static final boolean muestraDetector=false;
	public static boolean muestraTags=true;
	/**
	 * Message text and the number of steps it stays visible. Set both through mensajeInfo(String).
	 */
	public static volatile String mensajeInfo="";
	public static volatile int mensajeInfoTiempo=0;
	
	/**
	 * Requests raised by onTouch. fisica clears each one when it acts, so every request runs once
	 * per tap.
	 */
	public static volatile boolean ordenGaleria=false,ordenCamara=false, ordenCompartir=false; 
	public static volatile boolean ordenIrMenu0=false,ordenIrMenu1=false,ordenIrMenu2=false,ordenIrMenu3=false;
	public static volatile boolean ordenSalirse=false;
	
	public static int estadoJuego=0;
	
	/**
	 * Drag bookkeeping: the last pointer position, and the sum of |dx|+|dy| since ACTION_DOWN.
	 * ACTION_UP counts a total under 20 px as a tap.
	 */
	static volatile int totalArrastre=0,ultimoArrastreX=0,ultimoArrastreY=0;
	
	/**
	 * Left edge of the thumbnail strip. It is 100 normally and 200 for the color type, whose
	 * original-color button sits to its left.
	 */
	public static volatile int inicioSliderX;
	private static final int inicioSliderX_1=100;
	private static final int inicioSliderX_2=200;
	/**
	 * The color slider track runs from virtual x 50 to 430 at y 645. sliderColorX is the knob
	 * offset, 0..380.
	 */
	private static final int inicioSliderColorX=50;
	private static final int inicioSliderColorY=645;
	private static final int maxSliderColorX=380;
	/**
	 * Selector circle radius in bitmap pixels per unit of hair scale. At sPeloCargado 1 the circle
	 * is 300 px.
	 */
	private static final float SIZE_SELECTOR=300;
	
	public static volatile boolean irIzq=false,irDer=false,irArr=false,irAba=false,irDis=false;
	public static volatile int tipoPelo=0;
	/**
	 * barraScroll is the drawn strip offset. It eases toward barraScroll2, the target set by
	 * drags.
	 */
	public static volatile float barraScroll=0,barraScroll2=0;
	/**
	 * -1 means no request is pending. fisica applies a new type or item and resets the value to
	 * -1.
	 */
	public static volatile int nuevoTipoPelo=-1,nuevoNumeroPelo=-1;
	
	/**
	 * The hair on the photo. Type and index are -1 when none is loaded. The position is its center
	 * in bitmap pixels, the rotation is in degrees kept within ±30, the scale is kept within
	 * 0.35..7 by the editing paths, and the ratio is an extra horizontal factor within 0.6..1.8.
	 */
	public static volatile int tipoPeloCargado=-1;
	public static volatile int numeroPeloCargado=-1;
	public static volatile int numeroColorCargado=0;
	public static volatile float xPeloCargado=0,yPeloCargado=0,sPeloCargado=1,rPeloCargado=0, ratioPeloCargado=1;
	/**
	 * Bitmap positions of the three selector handles. pintarFotoEnBitmap writes them and onTouch
	 * hit-tests against them, so taps use the handles from the last drawn frame.
	 */
	public static volatile float[] xControl={0,0,0},yControl={0,0,0};
	public static volatile boolean flipPeloCargado=false;
	public static volatile boolean modoEscalarRotar=false;
	public static volatile boolean modoCambiarAncho=false;
	
	/**
	 * sliderColorX_old keeps the last value fisica acted on. A difference between the two triggers
	 * a recolor.
	 */
	public static volatile int sliderColorX,sliderColorX_old;
		
	/**
	 * When false, the handles are neither drawn nor hit-tested, and drags on the photo do nothing.
	 */
	public static volatile boolean selectorActivo=true;
	
	/**
	 * Thumbnail count per hair type 0..6. Type 6 holds the 39 color swatches, one per entry of the
	 * table in cambiaColorPelo.
	 */
	private final static int totalPelos[]={10,18,10,6,32,6,39};
	/**
	 * One (min, max) pair per type. Halved and offset by 283, each pair gives the type's band in
	 * the chooser panel; type 0 gives 216..296, so virtual y 499..579.
	 */
	private final static int menuPelosYminYmax[]={ //menuPelosYminYmax[i*2+0], menuPelosYminYmax[i*2+1];
		432,592,
		598,694,
		715,790,
		327,413,
		211,303,
		113,190,
		8,96,
	};
	
	/**
	 * Number of hair types. Type MAXTIPOPELO-1, which is 6, is the color palette rather than a
	 * hairstyle.
	 */
	private static final int MAXTIPOPELO=7;
	
	/**
	 * Device-to-virtual ratios, set in initGame. A 1080 px wide device gives rANCHO_JUEGO 2.25.
	 */
	private static float rANCHO_JUEGO=1;
	private static float rALTO_JUEGO=1;
	/**
	 * Composition target. It is 480x800 at start and is replaced at the photo's size by
	 * crearBitmapFoto. miCanvas always wraps the current miBitmap.
	 */
	public static Bitmap miBitmap;	
	public static Canvas miCanvas;	
	 
	/**
	 * Stores the engine only; nothing is loaded until initGame.
	 */
	game(engine _miEngine) {
		miEngine=_miEngine;
	}		
	engine miEngine;

	Typeface fuente1;
	Typeface fuente2;
		
	MediaPlayer mp1=null;
	/**
	 * Stays null until the media scan of the last saved file reports a Uri. It is cleared at the
	 * start of each save.
	 */
	public static Uri uriCompartir=null;

	/**
	 * fuente2 comes from a bundled asset and is set on the engine's shared MiColor paint.
	 */
	public void cargarFuentes() {
		fuente1 = Typeface.create((String) null, Typeface.BOLD);
		fuente2 = Typeface.createFromAsset(miEngine.getAssets(), "sflow.ttf");
		engine.MiColor.setTypeface(fuente2);
	}
	
	
	/**
	 * The ratios are computed first because every later juegoX/juegoY call depends on them. Then
	 * fonts, sprites, settings and the composition bitmap are set up, the loop clock is reset, and
	 * the start menu is entered.
	 */
	public  void initGame () {
		//CARGA RECURSOS, INICIALIZA
		
		rANCHO_JUEGO = (float)engine.AnchoDevice/ANCHO_JUEGO ;		
		rALTO_JUEGO = (float)engine.AltoDevice/ALTO_JUEGO ;
		
		cargarFuentes();
		
		miEngine.loadSprite(Grafico_foto, R.drawable.ic_camera_alt_white_48dp);
		miEngine.loadSprite(2, R.drawable.negro);
		
		miEngine.loadSprite(Grafico_menu1, R.drawable.m1_fondo);
		miEngine.loadSprite(4, R.drawable.m1b_fondo);
		
		miEngine.loadSprite(5, R.drawable.m1_trynow); 
		miEngine.loadSprite(6, R.drawable.m1_girls);
		miEngine.loadSprite(7, R.drawable.m1_boys);
		miEngine.loadSprite(8, R.drawable.m1_long_invertido); 
		miEngine.loadSprite(9, R.drawable.m1_medium); 
		miEngine.loadSprite(10, R.drawable.m1_short_invertido);
		miEngine.loadSprite(11, R.drawable.m1_curl); 
		miEngine.loadSprite(12, R.drawable.m1_straight); 
		miEngine.loadSprite(13, R.drawable.m1_art); 
		miEngine.loadSprite(14, R.drawable.m1_color); 
		
		miEngine.loadSprite(15, R.drawable.m1_long); 
		miEngine.loadSprite(16, R.drawable.m1_short);

		miEngine.loadSprite(Grafico_menu2, R.drawable.p_long);
		miEngine.loadSprite(18, R.drawable.p_medium); 
		miEngine.loadSprite(19, R.drawable.p_short); 
		miEngine.loadSprite(20, R.drawable.p_curl); 
		miEngine.loadSprite(21, R.drawable.p_straight);
		miEngine.loadSprite(22, R.drawable.p_art);
		miEngine.loadSprite(23, R.drawable.p_color);
		
		miEngine.loadSprite(24, R.drawable.m2_fondo_reducido);
		miEngine.loadSprite(25, R.drawable.m2_back);
		miEngine.loadSprite(26, R.drawable.m2_save);
		miEngine.loadSprite(27, R.drawable.m2_todas_opciones);
		miEngine.loadSprite(30, R.drawable.marco_blanco);
		
		miEngine.loadSprite(31, R.drawable.ic_collections_white_48dp);
		miEngine.loadSprite(32, R.drawable.ic_camera_alt_white_48dp);
		miEngine.loadSprite(33, R.drawable.ic_crop_rotate_white_48dp);
		miEngine.loadSprite(34, R.drawable.ic_ancho);
		miEngine.loadSprite(35, R.drawable.ic_espejo);
		miEngine.loadSprite(36, R.drawable.original_color);
		
		miEngine.loadSprite(37, R.drawable.m2_barra); 
		miEngine.loadSprite(38, R.drawable.m2_barra2); 
		
		miEngine.loadSprite(Grafico_menu3, R.drawable.m3_back); 
		miEngine.loadSprite(42, R.drawable.m3_startnew); 
		miEngine.loadSprite(43, R.drawable.m3_share); 
		miEngine.loadSprite(44, R.drawable.m3_exit); 
		
		miEngine.loadSprite(Grafico_peloCargado, R.drawable.negro);//pelo cargado pero vacío
		miEngine.loadSprite(46, R.drawable.negro);//pelo cargado original para aplicarle colores
		// Slot 45 becomes a mutable copy of slot 46, because cambiaColorPelo reads the original
		// pixels from 46 and writes recolored pixels into 45 with setPixels. That call needs a
		// mutable bitmap.
		engine.Sprites[Grafico_peloCargado]=engine.Sprites[46].copy(Bitmap.Config.ARGB_8888, true);
		
		cargarPelos();
		miEngine.setAntialias(true);
		
		miEngine.setText(miEngine.trValue(20));
		mensajeInfoTiempo=0;
		
		// Restores a saved flag and the image counter, which defaults to 1, so file numbering
		// continues across runs.
		ajusteB1=miEngine.leerAjuste(1, true);
		contadorGuardarImagen=miEngine.leerAjusteInt(1, 1);
		
		miBitmap=Bitmap.createBitmap(ANCHO_JUEGO, ALTO_JUEGO, Bitmap.Config.ARGB_8888);
		miBitmap.setDensity(engine.EngineInDensity);
		
		miCanvas=new Canvas(miBitmap);
		
		contadorCiclos=0;
		// Starts the step schedule at the current time, so the first processGame call runs a
		// single step.
		lastTime=miEngine.currentTime();
		irMenu0();
		
	}
	
	/**
	 * Loads the current type's thumbnails into the slots from 47 upward, and resets the scroll so
	 * the strip starts at its first item. Swatches load at full size; hair uses loadScaledSprite
	 * with factor 2. Slots above the new count keep older bitmaps, but pintarMenu2 only draws up
	 * to totalPelos.
	 */
	void cargarPelos() {
		barraScroll=barraScroll2=0;
		if (tipoPelo==6)
			for (int i=0;i<totalPelos[tipoPelo];i++) 
				miEngine.loadSprite(Grafico_pelos+i,recursoPelo(tipoPelo,i));
		else
			for (int i=0;i<totalPelos[tipoPelo];i++) 
				miEngine.loadScaledSprite(Grafico_pelos+i,recursoPelo(tipoPelo,i),2);
	}
	
	/**
	 * Steps since the last screen change. Each irMenu method resets it, which restarts the
	 * fade-ins in pintarMenu0 and pintarMenu1.
	 */
	public static int contadorCiclos;      
	private static long lastTime;
	/**
	 * Resets tipoPelo to 0, so a start-menu tap that misses every type circle still opens menu 1
	 * with type 0.
	 */
	void irMenu0() {
		tipoPelo=0;
		contadorCiclos = 0;
		estadoJuego=EstadoMenu0;
	}
	
	/**
	 * Clears the loaded hair and the editing modes, and places default eye points until a photo's
	 * detection replaces them. Setting nuevoTipoPelo queues the thumbnails for the type chosen in
	 * menu 0, which fisica loads on its first menu-2 step.
	 */
	void irMenu1() {
		nuevoTipoPelo=tipoPelo;
		nuevoNumeroPelo=-1;
		numeroPeloCargado=-1;
		numeroColorCargado=0;
		tipoPeloCargado=-1;
		barraScroll=barraScroll2=0;
		flipPeloCargado=false;
		modoEscalarRotar=false;
		modoCambiarAncho=false;
		selectorActivo=false;
		cambiandoMenu = false;
		xOjo1=200;
		yOjo1=200;
		xOjo2=400;
		yOjo2=200;
		contadorCiclos = 0;
		estadoJuego=EstadoMenu1;
	}
	
	/**
	 * Leaves the editing state untouched, so coming back from menu 3 keeps the hair where it was.
	 */
	void irMenu2() {
		contadorCiclos = 0;
		estadoJuego=EstadoMenu2;
	}
	
	/**
	 * Renders the photo with the hair but without the selector and controls, so the saved JPEG
	 * carries no UI. The bitmap must be composed before guardarImagen compresses it. If the save
	 * fails, a message shows and menu 2 stays.
	 */
	void irMenu3() {
		pintarFotoEnBitmap(Grafico_foto, true, false);
		if (!guardarImagen()) {
			mensajeInfo(miEngine.getString(R.string.noguardado));
			return;
		}
		contadorCiclos = 0;
		estadoJuego=EstadoMenu3;
	}
	
	/**
	 * Types 0, 1, 2 and 6 add numero to the first drawable's generated resource ID. Types 3 to 5
	 * index explicit lists that mix the other sets. Any other type returns 0.
	 */
	int recursoPelo(int tipo,int numero) {
		int recursos[];
		switch (tipo) {
			case    0 :
				return R.drawable.l_cas_01s + numero;
			case    1 :
				return R.drawable.s_cas_01s + numero;
			case    2 :
				return R.drawable.c_cas_01s + numero;
			case    3 :
				recursos=new int[] {
					R.drawable.c_cas_09s,
					R.drawable.c_cas_10s,
					R.drawable.s_cas_18s,
					R.drawable.l_cas_04s,
					R.drawable.l_cas_07s,
					R.drawable.l_cas_10s,
				};
				return recursos[numero];
			case    4 :
				recursos=new int[] {
					R.drawable.c_cas_01s,
					R.drawable.c_cas_02s,
					R.drawable.c_cas_03s,
					R.drawable.c_cas_04s,
					R.drawable.c_cas_05s,
					R.drawable.c_cas_06s,
					R.drawable.c_cas_07s,
					R.drawable.c_cas_08s,
					R.drawable.s_cas_01s,
					R.drawable.s_cas_02s,
					R.drawable.s_cas_03s,
					R.drawable.s_cas_04s,
					R.drawable.s_cas_05s,
					R.drawable.s_cas_06s,
					R.drawable.s_cas_07s,
					R.drawable.s_cas_08s,
					R.drawable.s_cas_09s,
					R.drawable.s_cas_10s,
					R.drawable.s_cas_11s,
					R.drawable.s_cas_12s,
					R.drawable.s_cas_13s,
					R.drawable.s_cas_14s,
					R.drawable.s_cas_15s,
					R.drawable.s_cas_16s,
					R.drawable.s_cas_17s,
					R.drawable.l_cas_01s,
					R.drawable.l_cas_02s,
					R.drawable.l_cas_03s,
					R.drawable.l_cas_05s,
					R.drawable.l_cas_06s,
					R.drawable.l_cas_08s,
					R.drawable.l_cas_09s,
				};
				return recursos[numero];
			case    5 :
				recursos=new int[] {
					R.drawable.a_cas_01s,
					R.drawable.a_cas_02s,
					R.drawable.a_cas_03s,
					R.drawable.a_cas_04s,
					R.drawable.s_cas_01s,
					R.drawable.s_cas_15s,
				};
				return recursos[numero];
			case    6 :
				return R.drawable.co00 + numero;
		}
		
		return 0;
	}
		
	/**
	 * Scales a fraction to device pixels; 0.5 gives half the device width or height.
	 */
	float rAncho(float x) {
		return x*engine.AnchoDevice;
	}

	float rAlto(float x) {
		return x*engine.AltoDevice;
	}
	
	/**
	 * Converts virtual units to device pixels; 240 on a 1080-wide device gives 540. The invert
	 * methods go the other way for touch coordinates.
	 */
	float juegoX(float x) {
		return x*rANCHO_JUEGO;
	}

	float juegoY(float x) {
		return x*rALTO_JUEGO;
	}
	
	float invertJuegoX(float x) {
		return x/rANCHO_JUEGO;
	}
	
	float invertJuegoY(float x) {
		return x/rALTO_JUEGO;
	}


	/**
	 * Converts a device-space x to bitmap pixels by dividing by AnchoVirtualScreenDefined over the
	 * bitmap width. With 1080 and a 540 px bitmap, the scale is 2, so x 300 gives 150. toBitmapY
	 * uses the same width-based scale after removing the top band.
	 */
	float toBitmapX(float x) {
		float escalaFoto=(float)engine.AnchoVirtualScreenDefined/miBitmap.getWidth();		
		return x/escalaFoto;
	}

	float toBitmapY(float y) {
		float escalaFoto=(float)engine.AnchoVirtualScreenDefined/miBitmap.getWidth();		
		return (y-juegoY(ALTURA_FOTO))/escalaFoto;
	}


	/**
	 * Runs one fixed step. The whole step, counters included, is skipped while the app is not
	 * visible. Per-screen work runs first, then the message countdown and the screen changes.
	 * Those are checked in the order 0, 1, 2, 3, so a later request raised in the same step wins.
	 */
	private void fisica() {
		if (!engine.AplicacionVisible) return;

		contadorCiclos++;
		 
		 switch (estadoJuego) {
		 case EstadoMenu0:  
		 break;
		 case EstadoMenu1:
			 if (ordenGaleria) {
				 //traer foto galería                                      					         
				 ordenGaleria=false;
				 miEngine.fotoGaleria();
			 }
			 
			 if (ordenCamara) {
				 //traer foto cámara                                    		
				 ordenCamara=false;
				 miEngine.fotoCamara();
			 }
			 
			 // estadoFoto 2 means a photo is ready in slot 0, and 3 leads to a retry message. It
			 // is reset to 0 so each result is handled once.
			 if (engine.estadoFoto==2) {
				 //foto cargada
				 engine.estadoFoto=0;			
				 crearBitmapFoto(Grafico_foto);
				 ordenIrMenu2=true;
			 } else if (engine.estadoFoto==3) {
				 engine.estadoFoto=0;
				 mensajeInfo(miEngine.getString(R.string.repetirfoto));
			 }
			 
		 break;
		 case EstadoMenu2:
			 // During a pinch, scale and rotation come from the engine's gesture values, clamped
			 // to 0.35..7 and ±30 degrees, and the selector is hidden.
			 if (miEngine.scaleTouch) {
					selectorActivo=false;
					sPeloCargado=miEngine.scaleAux*miEngine.scaleZoom;
					if (sPeloCargado<0.35f)
						sPeloCargado=0.35f;
					if (sPeloCargado>7.0f)
						sPeloCargado=7.0f;
					rPeloCargado=miEngine.rotationAux+(miEngine.rotationTouch2-miEngine.rotationTouch);
					if (rPeloCargado<-30.0f)
						rPeloCargado=-30.0f;
					if (rPeloCargado>30.0f)
						rPeloCargado=30.0f;
			 }
			 
			 // Moves 10% of the remaining gap each step; 0 toward 100 gives 10, then 19, then
			 // 27.1. The value snaps to the target once within 2, so the easing ends.
			 barraScroll=(barraScroll*90.0f+barraScroll2*10.0f)/100.0f;
			 if (Math.abs(barraScroll-barraScroll2)<2)
				 barraScroll=barraScroll2;
			 
			 // Recolors only when the knob moved, because cambiaColorPelo rewrites every pixel of
			 // the hair.
			 if (sliderColorX_old!=sliderColorX) {
				 sliderColorX_old=sliderColorX;
				 cambiaColorPelo();
			 }
			 
            if (nuevoTipoPelo!=-1) {
            	tipoPelo=nuevoTipoPelo;
            	nuevoTipoPelo=-1;
            	cargarPelos();
            }
            
            if (nuevoNumeroPelo!=-1) {            	
            	// In the palette type a pick recolors the current hair instead of loading a new
            	// image.
            	if (tipoPelo==MAXTIPOPELO-1) {//si tipoPelo es el de colores
            		numeroColorCargado=nuevoNumeroPelo;
            		nuevoNumeroPelo=-1;
            		cambiaColorPelo();
            	} else {
	            	tipoPeloCargado=tipoPelo;
	            	numeroPeloCargado=nuevoNumeroPelo;
	            	
	        		// Loads the chosen hair into slot 46 and makes a fresh mutable copy in 45. It
	        		// is centered on the eyes with scale 0.0055 per pixel of eye distance, so dOjo
	        		// 100 gives 0.55. The color resets to original, and the slider is set with
	        		// _old equal to it so no recolor fires.
	        		miEngine.loadSprite(46, recursoPelo(tipoPeloCargado,numeroPeloCargado));
	        		engine.Sprites[Grafico_peloCargado]=engine.Sprites[46].copy(Bitmap.Config.ARGB_8888, true);
					sPeloCargado=dOjo*0.0055f;
					xPeloCargado=xOjoCentro;
					yPeloCargado=yOjoCentro;
					rPeloCargado=0;
					ratioPeloCargado=1.0f;
					selectorActivo=true;
					flipPeloCargado=false;
					modoEscalarRotar=false;
					modoCambiarAncho=false;
	                numeroColorCargado=0;
	                sliderColorX=285;        
	                sliderColorX_old=sliderColorX;
					nuevoNumeroPelo=-1;
            	}
            }
		 break;
		 case EstadoMenu3:
			 // Sharing needs uriCompartir from the media scan callback. A tap before it arrives
			 // clears the flag and does nothing.
			 if (ordenCompartir) {
				 ordenCompartir=false;
				 if (uriCompartir!=null)
					 miEngine.compartirImagenUri(uriCompartir, "By Change Hairstyle");
			 }
			 if (ordenSalirse) {
				 ordenSalirse=false;
				 miEngine.salirse();
			 }
		 break;
		 }
		 
		 if (mensajeInfoTiempo>0)
			 mensajeInfoTiempo--;
		 
		 if (ordenIrMenu0) {
			 ordenIrMenu0=false;
			 irMenu0();
		 }
		 
		 if (ordenIrMenu1) {
			if (miEngine.anuncioCargado)
				miEngine.mostrarAnuncio();
			else 
				miEngine.cargarAnuncio();
			 ordenIrMenu1=false;
			 irMenu1();		 
		 }
		 
		 if (ordenIrMenu2) {
			 ordenIrMenu2=false;
			 irMenu2();
		 }

		 if (ordenIrMenu3) {
			 ordenIrMenu3=false;
			 irMenu3();
		 }
	}
	
	/**
	 * Eye points in bitmap pixels, their midpoint, and their distance. crearBitmapFoto sets them
	 * and fisica uses them to place new hair.
	 */
	public static volatile int xOjo1,yOjo1,xOjo2,yOjo2,xOjoCentro,yOjoCentro,dOjo;
	
	// recolorea el pelo cargado (46) en el sprite de salida (45) según el color elegido y el slider
	void cambiaColorPelo() {
		// Slider strength 0..100; a knob at 285 gives 100*285/380 = 75.
		int mezcla=100*sliderColorX/maxSliderColorX;
		
		int WIDTH=miEngine.getSpriteWidth(46);
		int HEIGHT=miEngine.getSpriteHeight(46);
		Bitmap mSprite=engine.Sprites[46];
		Bitmap mSpriteSalida=engine.Sprites[Grafico_peloCargado];
		
		if (mSprite!=null && mSpriteSalida!=null) {
			int totalPixels=WIDTH*HEIGHT;
			int[]  pixeles = new int[totalPixels];
			mSprite.getPixels(pixeles,
					0, // offset
					WIDTH, // stride
					0, 0, // x, y
					WIDTH, HEIGHT); // width, height
		
			// Packed RGB ints, one per swatch, indexed by numeroColorCargado. Entry 0 stands for
			// original colors, and the 39 entries match totalPelos[6].
			int[] miColor=new int[]{
					0, 14664621, 15319202, 13607816, 15123112, 13941411, 12227973, 16041584, 14844673,
					14374660, 10628130, 13529703, 12211775, 11747910, 13638182, 12132662, 11610947, 10361659, 9906248,
					5377571, 10441319, 9271445, 8744074, 9536412, 6641007, 5976157, 12751304, 10179995, 8070524,
					8730247, 6752384, 10905023, 8678334, 8931366, 7621172, 9389351, 5910827, 1973528, 1644576,
				};
			
			int cR,cG,cB;
			cR=(miColor[numeroColorCargado]>>16)&255;
			cG=(miColor[numeroColorCargado]>>8)&255;
			cB=(miColor[numeroColorCargado])&255;
			// Rescales each tint channel to 0..99; 200 becomes 78.
			cR=cR*100/256;
			cG=cG*100/256;
			cB=cB*100/256;
			
			// Color 0 copies the untouched pixels back, which restores the original hair.
			if (numeroColorCargado!=0) {
				for( int i = 0; i < totalPixels; i++ ){
					int pixel=pixeles[i];
					int alpha=(pixel>>24)&255;
					int r;
					int g;
					int b;
					
					r=(pixel>>16)&255;
					g=(pixel>>8)&255;
					b=pixel&255;

					// Keeps (102-mezcla)% of the original channel, adds the tint weighted by the
					// pixel's average, and adds a highlight term from r*g*b. With mezcla 75,
					// r=g=b=100 and cR 50: brillo is 15, saturacion is 214, so r = 27+41+15 = 83.
					// Every term is non-negative, so only the upper clamp is needed.
					int media=(r+g+b)/3;
					int brillo=r*g*b/50000*mezcla/100;
					int saturacion=media*mezcla/35;
					r=r*(102-mezcla)/100+cR*saturacion/256+brillo;
					g=g*(102-mezcla)/100+cG*saturacion/256+brillo;
					b=b*(102-mezcla)/100+cB*saturacion/256+brillo;
					
					if (r>255) r=255;
					if (g>255) g=255;
					if (b>255) b=255;
						
					// Repacks with the original alpha, so transparent pixels stay transparent.
					pixeles[i]=(alpha<<24)+(r<<16)+(g<<8)+b;
				}
			}
			mSpriteSalida.setPixels(pixeles, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
		}

	}
	
	
	/**
	 * Word-wraps and draws text with a shadow, returning the height used. Each word is taken with
	 * its trailing space, so widths include the space. Text with no spaces is a single word; empty
	 * text draws nothing and returns one line height. After salida_lineasMaximas lines, ".." is
	 * drawn after the last word and drawing stops.
	 */
	private int pintaTextoPartidoRapido(String texto, int x,int y, int anchoLimite, int alturaInterlineado,int salida_lineasMaximas) {
		int textoAlto = alturaInterlineado;
		
		int totalLongitudTexto=texto.length(), finLinea, finalLinea,longitudPalabraEncontrada,inicioLinea=0;
		int elx=0,ely=0,elyUltimo=0;
		boolean sigo=true;
		
		finalLinea=0;
		int rr=0;
		int nl=0;
		boolean saltoLinea2=false;
		while (sigo) {
			finLinea=texto.indexOf(' ',finalLinea);
			int finLinea2=texto.indexOf('*',finalLinea);
			
			if (finLinea==-1) {
				finLinea=totalLongitudTexto-1;
				sigo=false;
			} else {
				// A '*' before the next space ends the word just before it and is skipped. It also
				// sets saltoLinea2, which moves down one line at the check below.
				if ((finLinea2<finLinea)&&(finLinea2!=-1)) {
					finLinea=finLinea2-1;
					saltoLinea2=true;
				}
			}

			
			String palabra=texto.substring(inicioLinea,finLinea+1);
			inicioLinea=(saltoLinea2==false)?(finLinea+1):(finLinea+2);
			finalLinea=inicioLinea;
			
			longitudPalabraEncontrada=miEngine.getTextWidth(palabra);
			// Wraps when the word would reach anchoLimite. Stops once the next line starts below
			// the virtual screen.
			if ((rr+longitudPalabraEncontrada>=anchoLimite) || (saltoLinea2)) {
				ely+=alturaInterlineado;
				nl++;
				textoAlto+=alturaInterlineado;
				if (y+ely>engine.AltoVirtualScreenDefined)
					sigo=false;
				rr=0;
				saltoLinea2=false;
			}
			if (palabra.length()>0) {
				if (nl>=salida_lineasMaximas) {
					miEngine.drawText("..", x+elx, y+elyUltimo);
					sigo=false;
				} else {
					if (y+ely<engine.AltoVirtualScreenDefined+longitudPalabraEncontrada+30)
						miEngine.drawShadowedText(palabra, x+rr, y+ely,3,Color.GRAY);
					// Records where the last drawn word ends, minus one space width, so ".." lands
					// right after it.
					elx=rr+longitudPalabraEncontrada-miEngine.getTextWidth(" ");
					elyUltimo=ely;
				}
			}
			rr+=longitudPalabraEncontrada;			
		}						
		return textoAlto;
	}
	
	/**
	 * Triangle wave with a period of 70 steps, clamped to 80..255. Step 10 gives 100, step 20
	 * gives 200, and step 35 peaks at 350, clamped to 255.
	 */
	private int alphaCiclico() {
		int alpha = contadorCiclos%70; // contanto ciclos
		alpha = (alpha >= 35 ? 70-alpha:alpha)*10; // filtrado de onda
		alpha = alpha < 80 ? 80 : alpha > 255 ? 255 : alpha; // filtrado de limites
		return alpha;
	}
	
	/**
	 * Redirects engine drawing into miCanvas by swapping engineCanvas and setting the virtual size
	 * and offsets to the bitmap's. All of these are restored after the try, even when drawing
	 * throws. The draw order is black fill, photo, hair, then the selector.
	 */
	private void pintarFotoEnBitmap(int sprite,boolean pelo, boolean selector) {
		
		int desplXoriginal=engine.DesplazamientoTrValueX;
		int desplYoriginal=engine.DesplazamientoTrValueY;
		engine.DesplazamientoTrValueX=0;
		engine.DesplazamientoTrValueY=0;
		int virtualAncho=engine.AnchoVirtualScreenDefined;
		int virtualAlto=engine.AltoVirtualScreenDefined;
		engine.AnchoVirtualScreenDefined=miBitmap.getWidth();
		engine.AltoVirtualScreenDefined=miBitmap.getHeight();
		
		Canvas engineCanvasOriginal = miEngine.engineCanvas;
        
		try {
			miEngine.engineCanvas=miCanvas;
			miCanvas.drawColor(Color.BLACK); //debe pintarse primero el fondo
			
			miEngine.draw3DSpriteFast(sprite, 0,0, 1.0f, 1.0f, 0.0f, 0.0f);
			
			if (pelo) {
				if (numeroPeloCargado!=-1) {
					if (flipPeloCargado)
						miEngine.draw3DSpriteComplex(Grafico_peloCargado, (int)xPeloCargado, (int)yPeloCargado, 0.f, 180.f, -rPeloCargado, sPeloCargado*ratioPeloCargado, sPeloCargado, 0.5f, 0.5f);
					else
						miEngine.draw3DSpriteComplex(Grafico_peloCargado, (int)xPeloCargado, (int)yPeloCargado, 0.f, 0.f, rPeloCargado, sPeloCargado*ratioPeloCargado, sPeloCargado, 0.5f, 0.5f);
					
					if ((selectorActivo)&&(selector)) {
						Paint p;				
						p=new Paint();
						p.setColor(Color.WHITE);
						p.setStyle(Paint.Style.STROKE);
						p.setStrokeWidth(2.0f);
						miCanvas.drawCircle((int)xPeloCargado, (int)yPeloCargado, sPeloCargado*SIZE_SELECTOR, p);							
						
						// Handle icons scale with bitmap height; a height of 960 gives 0.6.
						// Handles sit 40 px outside the selector circle.
						float sFondo=miBitmap.getHeight()*0.3f/480.0f;
						float dSelector=sPeloCargado*SIZE_SELECTOR+40;
						// Per-handle x and y factors; handles 1 and 2 are drawn taller than handle
						// 0.
						float[] sxADibujarParaQueSea110=new float[]{1.0f,1.14f,1.14f}, syADibujarParaQueSea110=new float[]{1.0f,2.f,2.0f};
						// tres controles alrededor del pelo: escalar/rotar, ancho y espejo
						for (int i=0;i<3;i++) {
							// Handles sit at 0, 120 and 240 degrees plus the hair rotation, with
							// sin for x and cos for y. At rotation 0, handle 0 (scale and rotate)
							// is straight below the center. onTouch maps handle 1 to width and
							// handle 2 to mirror.
							float	xx=xPeloCargado+(float)(dSelector*Math.sin(Math.toRadians(i*(360/3)+rPeloCargado)));
							float	yy=yPeloCargado+(float)(dSelector*Math.cos(Math.toRadians(i*(360/3)+rPeloCargado)));
							miEngine.draw3DSpriteFast(33+i, (int)xx,(int)yy,sFondo*sxADibujarParaQueSea110[i] , sFondo*syADibujarParaQueSea110[i], 0.5f, 0.5f);
							xControl[i]=xx;
							yControl[i]=yy;
						}
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		miEngine.engineCanvas=engineCanvasOriginal;
		
		engine.DesplazamientoTrValueX=desplXoriginal;
		engine.DesplazamientoTrValueY=desplYoriginal;
		engine.AnchoVirtualScreenDefined=virtualAncho;
		engine.AltoVirtualScreenDefined=virtualAlto;
		
	}
	
	/**
	 * Number for the next saved file; it is also saved as a setting.
	 */
	public static volatile int contadorGuardarImagen=0;
	
	/**
	 * Writes miBitmap as a JPEG at quality 99 into DCIM. The counter is advanced and stored before
	 * writing, so a failed write still uses up its number. Any Exception returns false, which
	 * keeps menu 2 open.
	 */
	private boolean guardarImagen() {
		try { 
			String nombre = "" + contadorGuardarImagen;
			contadorGuardarImagen ++;
			
			miEngine.guardarAjusteInt(1, contadorGuardarImagen);
			
			uriCompartir=null;
			// A counter of 5 gives ".../ish5.jpg" and leaves the counter at 6.
			String filename = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/ish"+nombre+".jpg";
			FileOutputStream fos = new FileOutputStream(filename);
			try {
				miBitmap.compress(Bitmap.CompressFormat.JPEG, 99, fos);
				fos.flush();
			} finally {
				fos.close();
			}
			
			// Tell the media scanner about the new file so that it is
			// immediately available to the user.
	     	MediaScannerConnection.scanFile(miEngine.getApplicationContext(), new String[] { filename }, null,
	          		new MediaScannerConnection.OnScanCompletedListener() {
	         			@Override
	         			public void onScanCompleted(String path, Uri uri) {
	         				// Runs asynchronously after the scan; until then uriCompartir stays
	         				// null.
	         				uriCompartir=uri;
	         			}
	      		});
			
			mensajeInfo(miEngine.getString(R.string.guardado) +" /ish"+nombre+".jpg");
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Rebuilds miBitmap at the photo's size. The eye guesses are 7/16 and 9/16 of the width at 3/7
	 * of the height, so w=480 and h=700 gives (210,300) and (270,300). Only the first face is
	 * used, and its eye landmarks become the eye points when both are there.
	 */
	boolean crearBitmapFoto(int sprite) {
		int w = engine.Sprites[sprite].getWidth();
		int h = engine.Sprites[sprite].getHeight();
		
		boolean encontrados=false;
		
    	// A new canvas replaces miCanvas, so every later composition targets the photo-sized
    	// bitmap.
    	miBitmap=Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
    	miBitmap.setDensity(engine.EngineInDensity);
		miCanvas=new Canvas(miBitmap);
		miCanvas.drawColor(Color.BLACK); //debe pintarse primero el fondo
		
		// Copies the photo at scale 1. The virtual size is set to the bitmap's during the draw, so
		// coordinates are bitmap pixels.
		pintarFotoEnBitmap(sprite, false, false);
		
		xOjo1=w*7/16;
		yOjo1=h*3/7;

		xOjo2=w*9/16;
		yOjo2=h*3/7;
       
		Paint p;
		
		// Detection runs on the composed bitmap, so landmark positions share bitmap pixel space
		// with xPeloCargado.
		Frame frame = new Frame.Builder().setBitmap(miBitmap).build();
		SparseArray<Face> faces = miEngine.detector.detect(frame);
		
		if (faces.size()>0) {
			p = new Paint();
			p.setColor(Color.BLUE);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(4);
			
        	for (int i=0;i<faces.size();i++) {
        		if (i==0) {
        			Face face = faces.valueAt(i);
        			p.setColor(Color.GREEN);
        			
        			List<Landmark> landmarks = face.getLandmarks();
        			Landmark ojo1=null, ojo2=null;
        			for (Landmark l : landmarks) {
        				if (l.getType()==Landmark.RIGHT_EYE) ojo1=l;
        				if (l.getType()==Landmark.LEFT_EYE) ojo2=l;
        			}

        			if (ojo1!=null && ojo2!=null) {
	    				xOjo1=(int)ojo1.getPosition().x;
	    				yOjo1=(int)ojo1.getPosition().y;
	    				xOjo2=(int)ojo2.getPosition().x;
	    				yOjo2=(int)ojo2.getPosition().y;
	    				encontrados=true;
        			}
        		}
          	}
        }
    	
    	// With the default guesses for 480x700, the midpoint is (240,300) and dOjo is 60, so a new
    	// hair starts at scale 0.33.
    	xOjoCentro=(xOjo1+xOjo2)/2;
    	yOjoCentro=(yOjo1+yOjo2)/2;
    	dOjo=(int)distancia(xOjo1, yOjo1, xOjo2, yOjo2);
    	
		return encontrados;
	}
	
	/**
	 * Staged fade-in driven by tTr = steps*8. The last group (tTr-500) starts near step 63, and
	 * the single item in slot 5 appears only after tTr passes 750, at step 94, fully opaque by
	 * step 126.
	 */
	private void pintarMenu0() {
		int tTr=0;
		
		miEngine.draw3DSpriteFast(Grafico_menu1, (int)juegoX(0), (int)juegoY(0), rANCHO_JUEGO*0.501f, rALTO_JUEGO*0.501f, 0.0f, 0.0f);

		tTr=contadorCiclos*8;
		miEngine.setAlpha(Math.max(0,Math.min(tTr-750,255)));
		miEngine.draw3DSpriteFast(Grafico_menu1+2, (int)juegoX(192+83), (int)juegoY(290), rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
		
		tTr=tTr-200;
		miEngine.setAlpha(Math.max(0,Math.min(tTr,255)));
		miEngine.draw3DSpriteFast(Grafico_menu1+3, (int)juegoX(192), (int)juegoY(392), rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
		miEngine.setAlpha(Math.max(0,Math.min(tTr,255)));
		miEngine.draw3DSpriteFast(Grafico_menu1+4, (int)juegoX(305), (int)juegoY(392), rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
		
		tTr=tTr-150;
		miEngine.setAlpha(Math.max(0,Math.min(tTr,255)));
		miEngine.draw3DSpriteFast(Grafico_menu1+12, (int)juegoX(106), (int)juegoY(534), rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
		miEngine.setAlpha(Math.max(0,Math.min(tTr,255)));
		miEngine.draw3DSpriteFast(Grafico_menu1+6, (int)juegoX(250), (int)juegoY(534), rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
		miEngine.setAlpha(Math.max(0,Math.min(tTr,255)));
		miEngine.draw3DSpriteFast(Grafico_menu1+13, (int)juegoX(385), (int)juegoY(534), rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
		
		tTr=tTr-150;
		miEngine.setAlpha(Math.max(0,Math.min(tTr,255)));
		miEngine.draw3DSpriteFast(Grafico_menu1+8, (int)juegoX(106), (int)juegoY(686), rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
		miEngine.setAlpha(Math.max(0,Math.min(tTr,255)));
		miEngine.draw3DSpriteFast(Grafico_menu1+9, (int)juegoX(250), (int)juegoY(686), rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
		miEngine.setAlpha(Math.max(0,Math.min(tTr,255)));
		miEngine.draw3DSpriteFast(Grafico_menu1+10, (int)juegoX(385), (int)juegoY(686), rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
		
		
		miEngine.setAlpha(255);
	 }

	
	/**
	 * Gallery and camera icons fade in over about 32 steps, since 255/8 ≈ 32.
	 */
	private void pintarMenu1() {
		miEngine.draw3DSpriteFast(Grafico_menu1+1, (int)juegoX(0), (int)juegoY(0), rANCHO_JUEGO*0.501f, rALTO_JUEGO*0.501f, 0.0f, 0.0f);

		int tTr = contadorCiclos*8;
		miEngine.setAlpha(Math.max(0,Math.min(tTr,255)));
		miEngine.draw3DSpriteFast(31, (int)juegoX(140+50), (int)juegoY(157), rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
		miEngine.draw3DSpriteFast(32, (int)juegoX(360-50), (int)juegoY(153), rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
		miEngine.setAlpha(255);
	}
	
	/**
	 * True while the hair-type panel is open. Taps then pick a type, and photo taps are ignored.
	 */
	public static volatile boolean cambiandoMenu=false;

	/**
	 * Returns after the background while a type change is pending, because the thumbnail slots
	 * still hold the old type until fisica reloads them. Otherwise the photo is recomposed with
	 * selector each frame and drawn 480 wide below the top band.
	 */
	private void pintarMenu2() {
		miEngine.draw3DSpriteFast(24, (int)juegoX(0), (int)juegoY(0),rANCHO_JUEGO*1.002f,rALTO_JUEGO*1.002f,0,0);
		
		if (nuevoTipoPelo!=-1) return;
		miEngine.draw3DSpriteFast(25, (int)juegoX(90), (int)juegoY(32), rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
		miEngine.draw3DSpriteFast(26, (int)juegoX(390), (int)juegoY(32), rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
		
		pintarFotoEnBitmap(Grafico_foto, true, true);
		
        // Keeps the aspect ratio; a 1000x1500 bitmap gives 720, so the photo spans virtual y
        // 60..780.
        float altoRelativoFoto = (float)miBitmap.getHeight()/miBitmap.getWidth()*ANCHO_JUEGO;
        miEngine.drawBitmapArea(miBitmap, 
				0, 0, miBitmap.getWidth(), miBitmap.getHeight(),
				(int)juegoX(0), (int)juegoY(ALTURA_FOTO), (int)juegoX(ANCHO_JUEGO), (int)juegoY(ALTURA_FOTO+altoRelativoFoto));

		miEngine.setColor(255, 255, 255, 255);
		
		// White panel at y 283..685 with the current type's band highlighted in red.
		if (cambiandoMenu) {
			miEngine.fillArea((int)juegoX(5),(int)juegoY(283),(int)juegoX(150),(int)juegoY(685));
			for (int i=0;i<MAXTIPOPELO;i++) {
				if (tipoPelo==i) {
					int yMin = menuPelosYminYmax[i*2+0]/2;
					int yMax = menuPelosYminYmax[i*2+1]/2;
					miEngine.setColor(0xFFF7193E);
					miEngine.fillArea((int)juegoX(5),(int)juegoY(283+yMin),(int)juegoX(150),(int)juegoY(283+yMax));
				}
			}

			miEngine.draw3DSpriteFast(27, (int)juegoX(5),(int)juegoY(685), rANCHO_JUEGO*0.5f,rALTO_JUEGO*0.5f, 0.0f, 1.0f);
		}
		
		miEngine.setColor(0xFFE0D7D8);
		miEngine.fillArea((int)juegoX(0),(int)juegoY(ALTO_JUEGO-112),(int)juegoX(ANCHO_JUEGO),(int)juegoY(ALTO_JUEGO));
		
		// The palette's original-color button sits at x 150 and is tinted when color 0 is chosen.
		if (tipoPelo==MAXTIPOPELO-1) {
			inicioSliderX=inicioSliderX_2;
			if (numeroColorCargado==0) {
				miEngine.setColorFilterMulAdd(0xFFF7193E, 0);
			}
			miEngine.draw3DSpriteFast(30, (int)juegoX(inicioSliderX-50), (int)juegoY(ALTO_JUEGO-55), rANCHO_JUEGO*0.65f, rALTO_JUEGO*0.55f, 0.5f, 0.5f);
			miEngine.resetColorFilterMulAdd();
			miEngine.draw3DSpriteFast(36, (int)juegoX(inicioSliderX-50), (int)juegoY(ALTO_JUEGO-55), rANCHO_JUEGO*0.6f, rALTO_JUEGO*0.6f, 0.5f, 0.5f);
		} else {
			inicioSliderX=inicioSliderX_1;
		}
				
		// The clip keeps scrolled thumbnails from drawing over the left buttons. save and restore
		// undo it.
		miEngine.engineCanvas.save();
		miEngine.setClip((int)juegoX(inicioSliderX), (int)juegoY(ALTO_JUEGO-112), (int)juegoX(ANCHO_JUEGO), (int)juegoY(ALTO_JUEGO));
		for (int i=0;i<totalPelos[tipoPelo];i++) {
			if (tipoPelo==MAXTIPOPELO-1) {
				if (numeroColorCargado==i) {
					miEngine.setColorFilterMulAdd(0xFFF7193E, 0);
				}
			}
			
			//FONDOS
			miEngine.draw3DSpriteFast(30, (int)juegoX(150+i*100-barraScroll), (int)juegoY(ALTO_JUEGO-55), rANCHO_JUEGO*0.65f, rALTO_JUEGO*0.55f, 0.5f, 0.5f);
			miEngine.resetColorFilterMulAdd();
			
			// Fits each thumbnail into a box of height max(w*1.12, h, 350) with scale 350/box/4. A
			// 400x600 sprite gives 600 and about 0.146, and small sprites cap at 0.25.
			float altoTotalPelo=miEngine.getSpriteWidth(Grafico_pelos+i)*1.12f;
			if (altoTotalPelo<miEngine.getSpriteHeight(Grafico_pelos+i))
				altoTotalPelo=miEngine.getSpriteHeight(Grafico_pelos+i);
			if (altoTotalPelo<350)
				altoTotalPelo=350;
			float escalaPelo=1.0f/(altoTotalPelo/350.0f)/4.0f;
			
			if (tipoPelo==MAXTIPOPELO-1) escalaPelo=0.5f;
			
			miEngine.draw3DSpriteFast(Grafico_pelos+i, (int)juegoX(150+i*100-barraScroll), (int)juegoY(ALTO_JUEGO-55), rANCHO_JUEGO*escalaPelo, rALTO_JUEGO*escalaPelo, 0.5f, 0.5f);
		}
		miEngine.engineCanvas.restore();
		
		// Slots 8 to 14 hold the type icons for types 0..6; this corner icon is the button that
		// toggles the panel.
		miEngine.draw3DSpriteComplex(tipoPelo+8,(int)juegoX(50),(int)juegoY(ALTO_JUEGO-55),  0.f,0.f, 0.f, rANCHO_JUEGO*0.39f, rALTO_JUEGO*0.39f, 0.5f, 0.5f);

		// The slider is shown only when a color other than original is chosen.
		if (tipoPelo==MAXTIPOPELO-1) {
            if (numeroColorCargado != 0) {
				miEngine.draw3DSpriteFast(37, (int)juegoX(240), (int)juegoY(inicioSliderColorY), rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
				miEngine.draw3DSpriteFast(38, (int)juegoX(inicioSliderColorX+sliderColorX), (int)juegoY(inicioSliderColorY), rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.5f, 0.5f);
			}
		}
	}
	
	/**
	 * Shows the saved composition 280 wide, from x 100 to 380 starting at y 200. The four corner
	 * buttons match the quadrants tested in onTouch.
	 */
	private void pintarMenu3() {
		miEngine.draw3DSpriteFast(24, (int)juegoX(0), (int)juegoY(0),rANCHO_JUEGO*1.002f,rALTO_JUEGO*1.002f,0,0);
		
		miEngine.draw3DSpriteFast(Grafico_menu3, (int)juegoX(25), (int)juegoY(32), rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.0f, 0.5f);
		miEngine.draw3DSpriteFast(Grafico_menu3+1, (int)juegoX(455), (int)juegoY(32), rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 1.0f, 0.5f);
		miEngine.draw3DSpriteFast(Grafico_menu3+2, (int)juegoX(25), (int)juegoY(772), rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 0.0f, 0.5f);
		miEngine.draw3DSpriteFast(Grafico_menu3+3, (int)juegoX(455), (int)juegoY(772), rANCHO_JUEGO*0.5f, rALTO_JUEGO*0.5f, 1.0f, 0.5f);
		
		float altoRelativoFoto = (float)miBitmap.getHeight()/miBitmap.getWidth()*280.0f;
		miEngine.drawBitmapArea(miBitmap, 
				0, 0, miBitmap.getWidth(), miBitmap.getHeight(),
				(int)juegoX(100), (int)juegoY(200), (int)juegoX(380), (int)juegoY(200+altoRelativoFoto));
	}
	

	/**
	 * Draws the current screen, then, while the timer runs, a translucent box at y 200..400 with
	 * up to 5 wrapped lines of the message.
	 */
	private void pintar() {
		miEngine.setAlpha(255);
		switch (estadoJuego) {
		case EstadoMenu0: pintarMenu0();
		break;
		case EstadoMenu1: pintarMenu1();
		break;
		case EstadoMenu2: pintarMenu2();
		break;
		case EstadoMenu3: pintarMenu3();
		break;
		}
		
		if (mensajeInfoTiempo>0) {
			miEngine.setColor(128, 0, 0, 0); 
			miEngine.fillArea((int)juegoX(10),(int)juegoY(200),(int)juegoX(ANCHO_JUEGO-10),(int)juegoY(400));
			miEngine.setColor(255, 255, 255, 255); 
			miEngine.setText((int)juegoX(30));
			miEngine.setTextAlign(0);
			pintaTextoPartidoRapido(mensajeInfo,(int)juegoX(20),(int)juegoY(200+38),(int)juegoX(ANCHO_JUEGO-40),(int)juegoX(36),5);			
		}
	}
	
	/**
	 * Display time is 80 steps plus 3 per character; 20 characters give 140 steps, about 2.4 s.
	 */
	void mensajeInfo(String mensaje) {
		mensajeInfo=mensaje;
		mensajeInfoTiempo=80+mensaje.length()*3;
	}
	
	/**
	 * Busy-waits until the clock reaches lastTime, then runs one fisica per 17 ms elapsed and
	 * draws once. With 40 ms since lastTime L, three steps run and lastTime ends at L+51, so the
	 * next call waits 11 ms. A lag over 200 ms is cut to 12 catch-up steps.
	 */
	public void processGame() {
		long tiempo;
		do {
			tiempo = miEngine.currentTime(); // espera hasta que el reloj alcance lastTime
		} while(tiempo<lastTime);
		if(tiempo>lastTime+200) 
			lastTime=tiempo-200;
		
		do {
			lastTime+=MILISEGUNDOS_POR_CICLO;
			fisica();
		} while(tiempo > lastTime);
		
		pintar(); //pinta frame
    }
	
	/**
	 * Euclidean distance; (0,0) to (3,4) gives 5.
	 */
	double distancia(float x,float y,float x1,float y1) {
		return Math.sqrt(Math.abs(x-x1)*Math.abs(x-x1)+Math.abs(y-y1)*Math.abs(y-y1));
	}

	/**
	 * Stores the flag and the image counter, and returns to the start menu.
	 */
	public void finishGame() {
		miEngine.guardarAjuste(1, ajusteB1);
		miEngine.guardarAjusteInt(1, contadorGuardarImagen);
		estadoJuego = EstadoMenu0;
	}
	
    public void despuesDeFinishGame() {
	}
    
    public boolean onTrackball(MotionEvent event) {
		return true;
    	}
    
    public static volatile boolean ajusteB1 = true;
    
    /**
     * Ignored during a pinch. Coordinates are device pixels, compared against virtual layouts
     * through juegoX and juegoY. Returns true for the handled action kinds and false for any
     * other.
     */
    public boolean onTouch(MotionEvent value) {
    	if (miEngine.scaleTouch) return true;
    	
		int accion = value.getAction() & MotionEvent.ACTION_MASK;
		int pointerIndex = (value.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int x = (int) value.getX(pointerIndex);
        int y = (int) value.getY(pointerIndex);
   
      switch (accion) {
        case MotionEvent.ACTION_DOWN:
        	ultimoArrastreX=x;
         	ultimoArrastreY=y;
        	totalArrastre=0;
        	
        	switch (estadoJuego) {
        	case EstadoMenu0:
        		// Taps in the bottom 35 virtual units open a web page through an ACTION_VIEW
        		// intent.
        		if (y>juegoY(ALTO_JUEGO-35)) {
        			miEngine.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-policy.example/home")));
        		} else {
        			//elegir peinado
        			if (distancia(x,y,juegoX(315),juegoY(400)) < juegoX(60)) {
          			   mensajeInfo(miEngine.getString(R.string.nodisponible));
        			} else {
	        			if (distancia(x,y,juegoX(90),juegoY(540)) < juegoX(60))
	        				tipoPelo=0;
	        			if (distancia(x,y,juegoX(240),juegoY(540)) < juegoX(60))
	        				tipoPelo=1;
	        			if (distancia(x,y,juegoX(390),juegoY(540)) < juegoX(60))
	        				tipoPelo=2;
	        			if (distancia(x,y,juegoX(90),juegoY(690)) < juegoX(60))
	        				tipoPelo=3;
	        			if (distancia(x,y,juegoX(240),juegoY(690)) < juegoX(60))
	        				tipoPelo=4;
	        			if (distancia(x,y,juegoX(390),juegoY(690)) < juegoX(60))
	        				tipoPelo=5;
	        			ordenIrMenu1=true;
        			}
        		}
        	break;
        	case EstadoMenu1:
			   if (distancia(x,y,juegoX(190),juegoY(140)) < juegoX(80)) {
				   ordenGaleria=true;
			   }
			   if (distancia(x,y,juegoX(365),juegoY(140)) < juegoX(80)) {
				   ordenCamara=true;
			   }
        	break;
        	case EstadoMenu2:
        		// An open panel takes the tap when it falls inside a type band within x 0..160,
        		// and returns at once so no other check sees it.
        		if (cambiandoMenu) {
        			for (int i=0;i<MAXTIPOPELO;i++) {
    					int yMin = menuPelosYminYmax[i*2+0]/2;
    					int yMax = menuPelosYminYmax[i*2+1]/2;
        				if (x>juegoX(0)) if (x<juegoX(160))
            				if (y>juegoY(283+yMin)) if (y<juegoY(283+yMax)) {
            					cambiandoMenu=false;
            					nuevoTipoPelo=i;
            					return true;
            				}
        			}
        		}
        		// Top band halves: the left returns to menu 1, which clears editing state, and the
        		// right saves and shows menu 3.
        		if (y<juegoY(ALTURA_FOTO)) {
        			if (x<juegoX(ANCHO_JUEGO/2))
        				ordenIrMenu1=true;
        			else
        				ordenIrMenu3=true;
        		}

        		// Only taps inside the photo's height are tested. The checks go in order: mirror
        		// handle, scale-rotate handle, width handle, then near the hair (radius+200),
        		// which shows the selector; anything else hides it. Handle radius is 170 bitmap
        		// px.
        		if ((toBitmapY(y)>0)&&(toBitmapY(y)<miBitmap.getHeight()))
        		if (!cambiandoMenu) {
        			if ((selectorActivo)&&(distancia(xControl[2],yControl[2],toBitmapX(x),toBitmapY(y))<170.0)) {
        				flipPeloCargado=!flipPeloCargado;
        			} else 
	        		if ((selectorActivo)&&(distancia(xControl[0],yControl[0],toBitmapX(x),toBitmapY(y))<170.0)) {
	        			modoEscalarRotar=true;
	                } else if ((selectorActivo)&&(distancia(xControl[1],yControl[1],toBitmapX(x),toBitmapY(y))<170.0)) {
	        			modoCambiarAncho=true;
	    			}                                      			
	        		else
	    			   if (distancia(xPeloCargado,yPeloCargado,toBitmapX(x),toBitmapY(y))<sPeloCargado*SIZE_SELECTOR+200) {
	    				   selectorActivo=true;
	    			   } else
	        			  selectorActivo=false;
        		}
        		
			   // Checked after the photo tests; the icon at (50,750) toggles the panel.
			   if (distancia(x,y,juegoX(50),juegoY(750)) < juegoX(60)) {
				   cambiandoMenu=!cambiandoMenu;
			   }
        	break;
        	case EstadoMenu3:
        	    if (y<juegoY(ALTURA_FOTO)) {
    			if (x<juegoX(ANCHO_JUEGO/2)) {
    				ordenIrMenu2=true;
    			} else {
    				ordenIrMenu1=true;
    			}
        	    }
        	    if (y>juegoY(720)) {
            			if (x<juegoX(ANCHO_JUEGO/2)) {
            				ordenCompartir=true;
            			} else {
            				ordenSalirse=true;
            			}        	    	
        	    }
        	break;
        	}
        	
        		return true;
        // Cancel and pointer-up only record the position; no tap is evaluated.
        case MotionEvent.ACTION_CANCEL:
        	  ultimoArrastreX=x;
         	ultimoArrastreY=y;
          return true;
		case MotionEvent.ACTION_POINTER_UP:
			ultimoArrastreX=x;
			ultimoArrastreY=y;
			return true;
		case MotionEvent.ACTION_UP:
    		ultimoArrastreX=x;
         		ultimoArrastreY=y;
         		
        	irIzq=false;
        	irDer=false;
   		   irArr=false;
   		   irAba=false;
   		   irDis=false;
   		   	 
        switch (estadoJuego) {
          	case EstadoMenu2:
          		// Counts as a tap only under 20 px of total drag, so scrolling the strip selects
          		// nothing. Cell i spans virtual x 100+100i minus scroll, so at scroll 0, x 250
          		// picks item 1.
          		if (totalArrastre<20) {
          			if ((tipoPelo==MAXTIPOPELO-1)&&(x>juegoX(inicioSliderX-100))&&(x<juegoX(inicioSliderX))&&(y>juegoY(ALTO_JUEGO-110))) {
            			nuevoNumeroPelo=0;
       				    cambiandoMenu=false;
          			} else if ((x>juegoX(inicioSliderX))&&(y>juegoY(ALTO_JUEGO-110))) {
	          			for (int i=0;i<totalPelos[tipoPelo];i++) {
	                    		int xPelo=100+i*100-(int)barraScroll;
	                    		if (x>juegoX(xPelo)) if (x<juegoX(xPelo+100)) {
	                    			nuevoNumeroPelo=i;
	           				     cambiandoMenu=false;
	                    		}
	                    	}
          			}
          		}
          	break;
          }

           // Drag total and handle modes end with the gesture.
           totalArrastre=0;
           modoEscalarRotar=false;
           modoCambiarAncho=false;
  
           return true;
		case MotionEvent.ACTION_MOVE:
    		// Delta from the previous event in device pixels, added to the drag total.
    		int ax=x-ultimoArrastreX;
    		int ay=y-ultimoArrastreY;
    		ultimoArrastreX=x;
    		ultimoArrastreY=y;
    		int s=Math.abs(ax)+Math.abs(ay);
   		    totalArrastre+=s;	  
    		
  		   if (estadoJuego==EstadoMenu2)
  			 if (!cambiandoMenu) {
   		   // Within 35 virtual units of the slider line, the knob follows the finger. Virtual x
   		   // 300 gives 250, clamped to 0..380, and mezcla 65.
   		   if ((tipoPelo==MAXTIPOPELO-1)&&(numeroColorCargado != 0)&&(Math.abs(inicioSliderColorY-invertJuegoY(y))<35.0f)) {
    				 int nuevaX = (int)invertJuegoX(x)-inicioSliderColorX;
    				 if (nuevaX<0) nuevaX=0;
    				sliderColorX=nuevaX>maxSliderColorX?maxSliderColorX:nuevaX;
			   } else if ((x>juegoX(100))&&(y>juegoY(ALTO_JUEGO-120))) {
				// Dragging the strip moves the target opposite the finger. The maximum is
				// count*100-380, so 10 items give 620, and 3 or fewer give 0.
				barraScroll2-=invertJuegoX(ax); 
				if (barraScroll2<0) barraScroll2=0;
				float scrollX=totalPelos[tipoPelo]*100.0f-380.0f;
				if (scrollX<0) scrollX=0;
				if (barraScroll2>scrollX) barraScroll2=scrollX;
			   } else {
				 if (selectorActivo)
		   			   if (invertJuegoY(y)<610) {
		   				   if ((toBitmapY(y)>0)&&(toBitmapY(y)<miBitmap.getHeight())) {
		   					   // Rotation takes horizontal drag at 1 degree per 5 bitmap px, and
		   					   // scale takes vertical drag at 1 per 120 px; 60 px down adds 0.5.
		   					   // Deltas use toBitmapX on both axes because it only divides by the
		   					   // scale, while toBitmapY would also subtract the band.
		   					   if (modoEscalarRotar) {
	        						  rPeloCargado+=toBitmapX(ax)/5; 
	        						  sPeloCargado+=toBitmapX(ay)/120; 
	        					   if (rPeloCargado<-30.0f)
	        							rPeloCargado=-30.0f;
			        			   if (rPeloCargado>30.0f)
			        						rPeloCargado=30.0f;
			        			   if (sPeloCargado<0.35f)
			        				   sPeloCargado=0.35f;
			        			   if (sPeloCargado>7.0f)
			        				   sPeloCargado=7.0f;
		   					   } else if (modoCambiarAncho) {
	        						  // 100 bitmap px of horizontal drag changes the width ratio
	        						  // by 1.0, kept within 0.6..1.8.
	        						  ratioPeloCargado+=toBitmapX(ax)/100; 
	        						  if (ratioPeloCargado<0.6f)
	        								  ratioPeloCargado=0.6f;
	        						  if (ratioPeloCargado>1.8f)
	        								  ratioPeloCargado=1.8f;
		   					   } else if (distancia(xPeloCargado,yPeloCargado,toBitmapX(x),toBitmapY(y))<sPeloCargado*SIZE_SELECTOR) {
		   						   	   xPeloCargado+=toBitmapX(ax); yPeloCargado+=toBitmapX(ay);
		   					   }
		   				   }
		   			   }				   
			   }
  			}
		   return true;
		}
      
		return false;	
    }
    
    /**
     * Creates the player once, on first use, and reuses it for later calls.
     */
    void sonidoPowerUp() {
  	if (mp1==null)
		 mp1=MediaPlayer.create(miEngine.getApplicationContext(), R.raw.powerup);
      mp1.setVolume(0.9f, 0.9f);	
      mp1.start(); 
    }
    
    
}

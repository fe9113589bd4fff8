/*
 * Runs one test for each job of the app, driving the engine Activity through Anfitrion. Each test
 * checks game's static state, pixels of the frame drawn into pantalla, or the Intents the Activity
 * started, as recorded by Robolectric's shadow. A photo is shown 480 screen pixels wide below a
 * 60-px top, so screen and photo points are tied by 480 over the photo's width: 0.4 for the
 * 1200-px camera photo. Touches go in screen pixels and are checked against the photo-pixel values
 * game keeps.
 */
package prinelix.smarthairstylead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** One test a job of the app, through the engine Activity as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class TrabajosTest {
	/**
	 * Absolute, because the gallery answer is a Uri built from this file.
	 */
	static final File ASTRONAUTA=new File("src/test/resources/astronauta.jpg").getAbsoluteFile();
	final Anfitrion t=new Anfitrion();

	/**
	 * Colours match when red, green and blue each differ by under 30, alpha ignored; used where
	 * scaling, filtering or JPEG shift the exact values.
	 */
	static boolean parecido(int a,int b) {
		return Math.abs(Color.red(a)-Color.red(b))<30 && Math.abs(Color.green(a)-Color.green(b))<30 && Math.abs(Color.blue(a)-Color.blue(b))<30;
	}

	@Test
	public void arrancaYFundeElMenu0() {
		assertEquals(game.EstadoMenu0, game.estadoJuego);
		// Starting the game leaves fuente2 as the text typeface.
		assertEquals(t.app.miGame.fuente2, engine.MiColor.getTypeface());
		t.frame();
		// On the first frame the point is still background; the wait then lasts until the tile's
		// colour has faded in there.
		assertEquals(0xFF1B2A49, t.pantalla.getPixel(60, 640)); //aún sin fundir
		assertTrue(t.hasta(() -> t.pantalla.getPixel(60, 640)==0xFFBA68C8)); //mosaico Curl
	}

	@Test
	public void abajoAbreLaPolitica() {
		// The tap at the foot of menu 0 starts an ACTION_VIEW of a web page and stays in menu 0.
		t.tocar(240, 785);
		Intent abierta=shadowOf(t.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, abierta.getAction());
		assertEquals("https://app-policy.example/home", abierta.getDataString());
		assertEquals(game.EstadoMenu0, game.estadoJuego);
	}

	@Test
	public void mosaicoNoDisponibleMuestraElMensajeQueSeDesvanece() {
		t.tocar(315, 400);
		assertEquals(t.app.getString(R.string.nodisponible), game.mensajeInfo);
		// The message is drawn over (440,380); once mensajeInfoTiempo reaches 0, one more frame
		// shows the background there again.
		assertNotEquals(0xFF1B2A49, t.pantalla.getPixel(440, 380));
		assertTrue(t.hasta(() -> game.mensajeInfoTiempo==0));
		t.frame();
		assertEquals(0xFF1B2A49, t.pantalla.getPixel(440, 380));
		assertEquals(game.EstadoMenu0, game.estadoJuego);
	}

	@Test
	public void mosaicoEligeCategoriaYCargaAnuncio() {
		// No ad has loaded before a tile is chosen.
		assertFalse(t.app.anuncioCargado);
		t.irA(390, 540, game.EstadoMenu1);
		assertEquals(2, game.tipoPelo);
		// The tile runs cargarAnuncio, whose listener sets anuncioCargado when the ad loads.
		assertTrue(t.app.anuncioCargado);
	}

	@Test
	public void fotoDeLaGaleria() {
		t.irA(90, 540, game.EstadoMenu1);
		ShadowActivity.IntentForResult pedida=t.pedirFoto(190, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(ASTRONAUTA)));
		// fotoGaleria asks ACTION_GET_CONTENT for any image type.
		assertEquals(Intent.ACTION_GET_CONTENT, pedida.intent.getAction());
		assertEquals("image/*", pedida.intent.getType());
		assertTrue(t.hasta(() -> game.estadoJuego==game.EstadoMenu2));
		t.frame();
		// 400 px de foto en 480 de pantalla, desde y=60
		Bitmap foto=BitmapFactory.decodeFile(ASTRONAUTA.getPath());
		// The 400-px photo is shown at 1.2, so photo point (200,20) lands at (240, 60+24) =
		// (240,84).
		assertTrue(parecido(foto.getPixel(200, 20), t.pantalla.getPixel(240, 84)));
	}

	@Test
	public void fotoDeLaCamaraSinCaraSuponeLosOjos() {
		t.aMenu2SinCara();
		assertEquals(1200, game.miBitmap.getWidth());
		t.frame();
		// Screen (240,400) is photo (600,850), inside the plain colour.
		assertEquals(0xFF336699, t.pantalla.getPixel(240, 400));
		// With no face found, the guessed eyes sit 150 px apart about x = 600, at y = 642.
		assertEquals(525, game.xOjo1);
		assertEquals(675, game.xOjo2);
		assertEquals(642, game.yOjo2);
	}

	@Test
	public void losOjosColocanElPelo() {
		t.irA(90, 540, game.EstadoMenu1);
		t.pedirFoto(190, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(ASTRONAUTA)));
		assertTrue(t.hasta(() -> game.estadoJuego==game.EstadoMenu2));
		// Eyes found by the face detector, within 6 px.
		assertEquals(201, game.xOjo1, 6);
		assertEquals(100, game.yOjo1, 6);
		assertEquals(246, game.xOjo2, 6);
		assertEquals(103, game.yOjo2, 6);
		t.elegirPelo(150);
		// The loaded hair is centred between the eyes, and its scale is dOjo times 0.0055.
		assertEquals(game.xOjoCentro, game.xPeloCargado, 0);
		assertEquals(game.yOjoCentro, game.yPeloCargado, 0);
		assertEquals(game.dOjo*0.0055f, game.sPeloCargado, 0.0001f);
		// un ojo tapado: la cara llega con un solo ojo y quedan los ojos supuestos
		t.irA(60, 30, game.EstadoMenu1);
		// A skin-coloured box over one eye leaves a face with a single eye, so the guessed eyes
		// are used.
		Bitmap tapada=BitmapFactory.decodeFile(ASTRONAUTA.getPath()).copy(Bitmap.Config.ARGB_8888, true);
		Paint piel=new Paint();
		piel.setColor(0xFFC89070);
		new Canvas(tapada).drawRect(230, 85, 265, 120, piel);
		t.pedirFoto(365, Activity.RESULT_OK, new Intent().putExtra("data", tapada));
		assertTrue(t.hasta(() -> game.estadoJuego==game.EstadoMenu2));
		assertEquals(175, game.xOjo1);
		assertEquals(225, game.xOjo2);
		assertEquals(128, game.yOjo1);
	}

	@Test
	public void laTiraSeDesplazaYElPeloSeCarga() {
		t.aMenu2SinCara();
		// The drag sets barraScroll2 at once; barraScroll reaches it over the frames that follow.
		t.arrastrar(410, 745, 110, 745);
		assertEquals(300, game.barraScroll2, 0);
		assertTrue(t.hasta(() -> game.barraScroll==300));
		t.elegirPelo(250); //100+4*100-300
		assertEquals(4, game.numeroPeloCargado);
		// Slot 46 holds the chosen hairstyle decoded at full size.
		assertTrue(engine.Sprites[46].sameAs(BitmapFactory.decodeResource(t.app.getResources(), R.drawable.l_cas_05s)));
		t.frame();
		// el casquete del pelo, centrado entre los ojos supuestos (600,642), llega a la pantalla
		assertTrue(parecido(engine.Sprites[46].getPixel(200, 60), t.pantalla.getPixel(240, 60+(642-(int)(190*game.sPeloCargado))*2/5)));
	}

	@Test
	public void elPanelCambiaLaCategoriaDeLaTira() {
		t.aMenu2SinCara();
		// Tapping (50,750) opens the category panel.
		t.tocar(50, 750);
		assertTrue(game.cambiandoMenu);
		// The current band is red while the other bands are white.
		assertEquals(0xFFF7193E, t.pantalla.getPixel(12, 540)); //la banda de la categoría actual (Long)
		assertEquals(Color.WHITE, t.pantalla.getPixel(12, 420));
		t.tocar(80, 283+(211+303)/4); //Straight
		assertTrue(t.hasta(() -> game.tipoPelo==4));
		BitmapFactory.Options mitad=new BitmapFactory.Options();
		mitad.inSampleSize=2;
		// The strip's first slot now holds category 4's first item, loaded at half size as
		// loadScaledSprite does with factor 2.
		assertTrue(engine.Sprites[game.Grafico_pelos].sameAs(BitmapFactory.decodeResource(t.app.getResources(), R.drawable.c_cas_01s, mitad)));
	}

	@Test
	public void elPeloSeAjusta() {
		t.aMenu2SinCara();
		t.elegirPelo(150);
		// el centro del pelo (600,642) se ve en (240,317): 2.5 px de foto por px de pantalla
		t.arrastrar(240, 317, 260, 337);
		// A 20-px screen drag is 50 photo pixels at 2.5 each: 600 becomes 650 and 642 becomes 692.
		assertEquals(650, game.xPeloCargado, 0.01f);
		assertEquals(692, game.yPeloCargado, 0.01f);
		// el lateral izquierdo, el largo, pasa a la derecha al reflejarlo
		assertTrue(parecido(engine.Sprites[46].getPixel(48, 450), t.pantalla.getPixel(210, 403)));
		// Control 2 mirrors the hair, so the long side leaves (210,403) and the photo's colour
		// shows there.
		t.tocar(game.xControl[2]*0.4f, 60+game.yControl[2]*0.4f);
		assertTrue(game.flipPeloCargado);
		assertTrue(parecido(0xFF336699, t.pantalla.getPixel(210, 403)));
		t.arrastrar(game.xControl[0]*0.4f, 60+game.yControl[0]*0.4f, game.xControl[0]*0.4f+20, 60+game.yControl[0]*0.4f+30);
		// Dragging control 0 by (20,30) turns the hair and scales it together.
		assertEquals(10, game.rPeloCargado, 0.01f);
		assertEquals(0.825f+0.625f, game.sPeloCargado, 0.01f);
		t.arrastrar(game.xControl[1]*0.4f, 60+game.yControl[1]*0.4f, game.xControl[1]*0.4f-10, 60+game.yControl[1]*0.4f);
		// Control 1 dragged 10 px left sets the width ratio.
		assertEquals(0.75f, game.ratioPeloCargado, 0.01f);
		// el pellizco empieza cuando la distancia entre los dedos ha crecido más que su holgura
		t.pellizcar(new float[] {190, 450, 390, 450}, new float[] {140, 450, 440, 450});
		// The fingers go from 200 to 300 px apart, a factor of 1.5; the scale grows by less, as
		// the pinch starts only after its slack.
		assertTrue(game.sPeloCargado>1.5f && game.sPeloCargado<1.45f*1.5f);
		// Both fingers stay level, so the angle from atan2 stays 0 and the rotation does not
		// change.
		assertEquals(10, game.rPeloCargado, 0.01f);
		assertFalse(game.selectorActivo);
		t.tocar(game.xPeloCargado*0.4f, 60+game.yPeloCargado*0.4f);
		// A tap on the hair's centre opens the selector; a tap away from it closes it.
		assertTrue(game.selectorActivo);
		t.tocar(20, 650);
		assertFalse(game.selectorActivo);
	}

	@Test
	public void elPeloSeRecolorea() {
		t.aMenu2SinCara();
		t.elegirPelo(150);
		t.categoria(6, 283+(8+96)/4);
		int original=engine.Sprites[46].getPixel(200, 60);
		t.tocar(250, 745);
		assertTrue(t.hasta(() -> game.numeroColorCargado==1));
		// A red frame marks the chosen swatch.
		assertEquals(0xFFF7193E, t.pantalla.getPixel(210, 745)); //marco de la muestra elegida
		int tenido=engine.Sprites[game.Grafico_peloCargado].getPixel(200, 60);
		assertNotEquals(original, tenido);
		t.arrastrar(335, 645, 100, 645);
		assertEquals(50, game.sliderColorX);
		// Moving the slider re-tints the sprite over later frames.
		assertTrue(t.hasta(() -> engine.Sprites[game.Grafico_peloCargado].getPixel(200, 60)!=tenido));
		t.tocar(150, 745);
		assertTrue(t.hasta(() -> game.numeroColorCargado==0));
		// Colour 0 gives back the untinted pixel exactly.
		assertEquals(original, engine.Sprites[game.Grafico_peloCargado].getPixel(200, 60));
	}

	@Test
	public void guardarEscribeLaFotoConPeloYSinSelector() {
		t.aMenu2SinCara();
		t.elegirPelo(150);
		t.irA(400, 30, game.EstadoMenu3);
		File jpg=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ish1.jpg");
		assertEquals(t.app.getString(R.string.guardado)+" /ish1.jpg", game.mensajeInfo);
		Bitmap guardada=BitmapFactory.decodeFile(jpg.getPath());
		// The save keeps the photo's own 1200-px width, not the screen's.
		assertEquals(1200, guardada.getWidth());
		assertTrue(parecido(engine.Sprites[46].getPixel(200, 60)|0xFF000000, guardada.getPixel(600, 642-(int)(190*game.sPeloCargado))));
		// The control handle is not drawn into the saved image.
		assertTrue(parecido(0xFF336699, guardada.getPixel((int)game.xControl[0], (int)game.yControl[0]))); //sin el control
		// One save leaves 2 as the next file number.
		assertEquals(2, t.app.leerAjusteInt(1, 0));
		// si no se puede escribir: el mensaje, sigue el menú 2 y no queda la foto anterior para compartir
		t.irA(60, 30, game.EstadoMenu2);
		// A directory named ish2.jpg makes the next write fail.
		assertTrue(new File(jpg.getParent(), "ish2.jpg").mkdir());
		t.tocar(400, 30);
		assertTrue(t.hasta(() -> game.mensajeInfo.equals(t.app.getString(R.string.noguardado))));
		assertEquals(game.EstadoMenu2, game.estadoJuego);
		// No Uri is left to share after the failed save.
		assertNull(game.uriCompartir);
	}

	@Test
	public void compartirLaFotoGuardada() {
		t.aMenu2SinCara();
		t.irA(400, 30, game.EstadoMenu3);
		t.tocar(100, 772);
		Intent elegir=shadowOf(t.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, elegir.getAction());
		Intent enviar=elegir.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, enviar.getAction());
		assertEquals("image/jpeg", enviar.getType());
		// The shared stream is the Uri that Anfitrion.frame set from the path the media scanner
		// saw.
		assertEquals(game.uriCompartir, enviar.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(game.uriCompartir.getPath().endsWith("/ish1.jpg"));
		assertEquals("By Change Hairstyle", enviar.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void navegarYSalir() {
		// Paused, AplicacionVisible is false: frames are still drawn, but contadorCiclos stays
		// still.
		t.control.pause();
		int ciclos=game.contadorCiclos;
		t.frames(100);
		assertEquals(ciclos, game.contadorCiclos); //oculta, fisica no corre
		t.control.resume();
		t.aMenu2SinCara();
		t.irA(60, 30, game.EstadoMenu1);
		// Going back to menu 1 showed the ad, and mostrarAnuncio cleared the flag.
		assertFalse(t.app.anuncioCargado); //el anuncio cargado la primera vez se ha mostrado
		t.camara();
		t.irA(400, 30, game.EstadoMenu3);
		t.irA(60, 30, game.EstadoMenu2);
		t.irA(400, 30, game.EstadoMenu3);
		t.irA(400, 30, game.EstadoMenu1);
		t.camara();
		t.irA(400, 30, game.EstadoMenu3);
		t.tocar(400, 772);
		// The tap at (400,772) in menu 3 calls finish().
		assertTrue(t.app.isFinishing());
	}
}

/*
 * Drives the engine Activity through Anfitrion's taps, drags and pinches under Robolectric and
 * checks the limits the game keeps. It covers which tile or panel band picks which category, how
 * the strip's scroll and the hair controls are clamped, what a cancelled or unreadable photo does,
 * that a tint starts from the untinted sprite, and that the save counter goes on after a restart.
 * Each test builds its own Anfitrion in t and reads game's static fields, so what it checks
 * follows only from the touches it sends.
 */
package prinelix.smarthairstylead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

/** The rules, branches and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ReglasTest {
	final Anfitrion t=new Anfitrion();

	@Test
	public void cadaMosaicoSuCategoria() {
		// The six menu-0 tiles in screen pixels, two rows of three; tile i must leave tipoPelo at
		// i.
		float[][] mosaicos={{90, 540}, {240, 540}, {390, 540}, {90, 690}, {240, 690}, {390, 690}};
		for (int i=0;i<6;i++) {
			// A new Anfitrion per tile starts a new Activity, so every tap is made in menu 0, not
			// in the menu 1 that the previous tap reached.
			Anfitrion otro=new Anfitrion();
			otro.irA(mosaicos[i][0], mosaicos[i][1], game.EstadoMenu1);
			assertEquals(i, game.tipoPelo);
		}
	}

	@Test
	public void fotoCanceladaOIlegibleSePideOtraVez() throws Exception {
		t.irA(90, 540, game.EstadoMenu1);
		// With no Intent, engine.onActivityResult finds no photo and sets estadoFoto to 3, which
		// the game turns into the timed message.
		t.pedirFoto(190, Activity.RESULT_CANCELED, null);
		assertTrue(t.hasta(() -> game.mensajeInfoTiempo>0));
		assertEquals(t.app.getString(R.string.repetirfoto), game.mensajeInfo);
		// A text file under a .jpg name: BitmapFactory.decodeStream gives null for it, so this
		// camera answer with a Uri also ends in estadoFoto 3.
		File texto=File.createTempFile("foto", ".jpg");
		try (FileWriter w=new FileWriter(texto)) {
			w.write("no es una imagen");
		}
		// Cleared so that the wait below proves the second failure set the message again, rather
		// than finding it left from the first.
		game.mensajeInfo="";
		t.pedirFoto(365, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(texto)));
		assertTrue(t.hasta(() -> game.mensajeInfo.equals(t.app.getString(R.string.repetirfoto))));
		t.frames(200);
		assertEquals(game.EstadoMenu1, game.estadoJuego);
	}

	@Test
	public void laTiraSeLimitaYArrastrarNoElige() {
		t.aMenu2SinCara();
		// Dragging right at the start cannot take the scroll below 0.
		t.arrastrar(110, 745, 470, 745);
		assertEquals(0, game.barraScroll2, 0);
		for (int i=0;i<3;i++)
			t.arrastrar(470, 745, 110, 745);
		// Three leftward drags of 360 px go past the end; the scroll stops at 100 per item less
		// 380, so 620 for 10 items.
		assertEquals(10*100-380, game.barraScroll2, 0); //tipoPelo 0: 10 pelos
		assertEquals(-1, game.numeroPeloCargado);
		// A band is hit at 283 plus a quarter of its two edges' sum: (327+413)/4 = 185, so y =
		// 468.
		t.categoria(3, 283+(327+413)/4);
		for (int i=0;i<2;i++)
			t.arrastrar(470, 745, 110, 745);
		// Category 3 holds 6 items, so the limit drops to 220.
		assertEquals(6*100-380, game.barraScroll2, 0);
	}

	@Test
	public void cadaBandaDelPanelSuCategoria() {
		t.aMenu2SinCara();
		// Top and bottom edge of each band, a pair per category from 0 to 6; the loop ends on
		// category 0.
		int[] bandas={432, 592, 598, 694, 715, 790, 327, 413, 211, 303, 113, 190, 8, 96};
		for (int i=6;i>=0;i--)
			t.categoria(i, 283+(bandas[i*2]+bandas[i*2+1])/4);
		t.tocar(50, 750);
		// y = 283+157 = 440 falls in the gap from 303 to 327.
		t.tocar(80, 283+(303+327)/4); //entre Straight y Curl
		assertTrue(game.cambiandoMenu);
		assertEquals(0, game.tipoPelo);
	}

	@Test
	public void losAjustesSeLimitan() {
		t.aMenu2SinCara();
		t.elegirPelo(150);
		// Photo pixels to screen: the 1200-wide photo is shown at 0.4 below a 60-px top.
		float x0=game.xControl[0]*0.4f, y0=60+game.yControl[0]*0.4f;
		t.arrastrar(x0, y0, x0+200, y0-200);
		// A drag far past the limits leaves rotation at 30 and scale at 0.35.
		assertEquals(30, game.rPeloCargado, 0);
		assertEquals(0.35f, game.sPeloCargado, 0);
		float x1=game.xControl[1]*0.4f, y1=60+game.yControl[1]*0.4f;
		t.arrastrar(x1, y1, x1+100, y1);
		assertEquals(1.8f, game.ratioPeloCargado, 0);
		t.arrastrar(x1, y1, x1-200, y1);
		assertEquals(0.6f, game.ratioPeloCargado, 0);
		// Seven pinches, each spreading the fingers from 180 to 460 px apart, push the scale up to
		// its cap of 7.0.
		for (int i=0;i<7;i++)
			t.pellizcar(new float[] {150, 450, 330, 450}, new float[] {10, 450, 470, 450});
		assertEquals(7.0f, game.sPeloCargado, 0);
		// abre y gira los dedos 90 grados en el sentido del reloj, desde rPeloCargado=30
		t.pellizcar(new float[] {190, 450, 390, 450}, new float[] {140, 450, 440, 450}, new float[] {290, 300, 290, 600});
		// The 90-degree clockwise turn would take 30 to -60; rotation stops at -30.
		assertEquals(-30, game.rPeloCargado, 0);
	}

	@Test
	public void recolorearPartiendoDelOriginal() {
		t.aMenu2SinCara();
		t.elegirPelo(150);
		t.categoria(6, 283+(8+96)/4);
		t.tocar(250, 745);
		assertTrue(t.hasta(() -> game.numeroColorCargado==1));
		int primero=engine.Sprites[game.Grafico_peloCargado].getPixel(200, 60);
		// A transparent pixel is still 0 after tinting.
		assertEquals(0, engine.Sprites[game.Grafico_peloCargado].getPixel(0, 0)); //lo transparente sigue transparente
		t.tocar(350, 745);
		assertTrue(t.hasta(() -> game.numeroColorCargado==2));
		t.tocar(250, 745);
		assertTrue(t.hasta(() -> game.numeroColorCargado==1));
		// Colour 1 again after colour 2 gives the same pixel, so every tint starts from the
		// untinted sprite, not from the last tint.
		assertEquals(primero, engine.Sprites[game.Grafico_peloCargado].getPixel(200, 60));
		// The colour slider stops at 380 on the right and at 0 on the left.
		t.arrastrar(335, 645, 470, 645);
		assertEquals(380, game.sliderColorX);
		t.arrastrar(470, 645, 10, 645);
		assertEquals(0, game.sliderColorX);
	}

	@Test
	public void elContadorSigueTrasReiniciar() {
		t.aMenu2SinCara();
		t.irA(400, 30, game.EstadoMenu3);
		t.irA(60, 30, game.EstadoMenu2);
		t.irA(400, 30, game.EstadoMenu3);
		// finish() before pause() makes engine.onPause see isFinishing and call finishGame and
		// then despuesDeFinishGame.
		t.app.finish();
		t.control.pause().stop().destroy();
		Anfitrion otra=new Anfitrion();
		// Two saves used ish1 and ish2, so the counter holds the next number, 3.
		assertEquals(3, game.contadorGuardarImagen);
		// engine prefixes the key with b or i, so the boolean and the int under key 1 live apart.
		assertTrue(otra.app.leerAjuste(1, false)); //el booleano de la clave 1 va aparte del contador
		otra.aMenu2SinCara();
		otra.irA(400, 30, game.EstadoMenu3);
		File dcim=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		for (int n=1;n<=3;n++)
			assertTrue(new File(dcim, "ish"+n+".jpg").exists());
		// The third save writes ish3.jpg and stores 4 as the next number.
		assertEquals(4, otra.app.leerAjusteInt(1, 0));
	}
}

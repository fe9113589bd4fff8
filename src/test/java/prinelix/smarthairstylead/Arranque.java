package prinelix.smarthairstylead;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as on a 480 x 800 phone (README): two seconds of frames, then
 * each tap of -Dtoques="x,y;x,y" followed by a second of frames, the photo of -Dfoto as the
 * gallery's or camera's answer; writes the screen to target/pantalla.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {
	@Test
	public void arrancar() throws Exception {
		Anfitrion telefono=new Anfitrion();
		// An empty foto leaves telefono.foto null, so photo requests go unanswered.
		String foto=System.getProperty("foto", "");
		if (!foto.isEmpty())
			telefono.foto=new File(foto).getAbsoluteFile();
		telefono.frames(2000);
		for (String toque : System.getProperty("toques", "").split(";")) {
			// Skips empty entries, such as those from a trailing ";" or an unset property, which
			// split returns as [""].
			if (toque.isBlank()) continue;
			String[] xy=toque.split(",");
			telefono.tocar(Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim()));
			telefono.frames(1000);
		}
		// The path is relative to the working directory.
		File png=new File("target/pantalla.png").getAbsoluteFile();
		try (FileOutputStream salida=new FileOutputStream(png)) {
			telefono.pantalla.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
		System.out.println("Screen written to "+png);
	}
}

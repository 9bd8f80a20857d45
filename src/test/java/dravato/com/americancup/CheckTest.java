/*
 * Calls Check directly, with no activity, against the tax office pages. getCap must run first,
 * because it opens the session whose captcha the later check is sent in. Without it check returns
 * "". The captcha code comes from the system property stub.captcha.
 */
package dravato.com.americancup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Check's calls against the tax office stand-in, whose captcha code the build fixes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckTest {

	@Test
	public void captchaLoadsAsAnImage() {
		Check check = new Check();
		check.getCap();
		Bitmap captcha = check.getBitMap();
		assertEquals(120, captcha.getWidth());
		assertEquals(40, captcha.getHeight());
	}

	@Test
	public void plateGetsItsAmountInTheCaptchasSession() {
		Check check = new Check();
		check.getCap();
		String page = check.check(System.getProperty("stub.captcha"), "autoveicolo", "AB123CD");
		assertTrue(page, page.contains("Targa AB123CD (autoveicolo): Importo annuo EUR 219,30"));
	}

	@Test
	public void plateWithNoCaptchaBeforeItGivesNothing() {
		assertEquals("", new Check().check("ABCDE", "autoveicolo", "AB123CD"));
	}

	/**
	 * 132 kW at Euro 3 costs 100 × 2.70 + 32 × 4.05 = 270.00 + 129.60 = 399.60.
	 */
	@Test
	public void powerAbove100KwPaysTheHigherRateOnTheRest() throws Exception {
		String page = new Check().postCalcoloByKW("Euro 3", "Lazio", "Autoveicolo", "KW", "132");
		assertTrue(page, page.contains("Importo annuo EUR 399,60"));
	}
}

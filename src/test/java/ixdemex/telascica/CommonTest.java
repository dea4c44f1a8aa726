/*
 * Checks three helpers of common on their own: the connection check, the MD5 hex string and the
 * encrypt and decrypt pair.
 */
package ixdemex.telascica;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import anywheresoftware.b4a.BA;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
	private BA ba;

	@Before
	public void setUp() {
		ba = Host.reset();
	}

	@Test
	public void checkConnectionNeedsDataConnectedOrWifiOn() throws Exception {
		// With neither a data connection nor wifi_on set, the result is false. DATA_CONNECTED
		// makes it true, and a suspended data state makes it false again. The wifi_on global set
		// to 1 makes it true even while data is suspended.
		assertFalse(common._checkconnection(ba));
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataState(TelephonyManager.DATA_CONNECTED);
		assertTrue(common._checkconnection(ba));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataState(TelephonyManager.DATA_SUSPENDED);
		assertFalse(common._checkconnection(ba));
		Settings.Global.putString(app.getContentResolver(), "wifi_on", "1");
		assertTrue(common._checkconnection(ba));
	}

	@Test
	public void md5GivesThe32HexDigitsOfTheDigest() throws Exception {
		// The result is compared in lower case, so the hex digits may come back in either case.
		assertEquals("5eb63bbbe01eeed093cb22bb8f5acdc3", common._md5(ba, "hello world").toLowerCase());
	}

	@Test
	public void encryptedTextDecryptsBackAndGarbageGivesEmpty() throws Exception {
		byte[] enc = common._enctxt(ba, "Telaščica čćšđž");
		assertNotEquals("Telaščica čćšđž", new String(enc, "UTF-8"));
		assertEquals("Telaščica čćšđž", common._dectxt(ba, enc));
		// Flipping one bit of the last byte, or passing three arbitrary bytes, must give an empty
		// string rather than an exception.
		enc[enc.length - 1] ^= 1;
		assertEquals("", common._dectxt(ba, enc));
		assertEquals("", common._dectxt(ba, new byte[] {1, 2, 3}));
	}
}

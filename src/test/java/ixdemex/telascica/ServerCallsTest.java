/*
 * Calls starter's GetTranslates and tracker's SetLocation resumable subs directly against the
 * local ApiServer, with the services started but no activity. It checks what the subs leave in the
 * module globals for good and wrong credentials and for an unreachable server.
 */
package ixdemex.telascica;

import static org.junit.Assert.*;

import android.content.Intent;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.gps.LocationWrapper;

@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
	@Before
	public void setUp() throws Exception {
		Host.reset();
		RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), starter.class));
		Host.runStartedServices();
		// the Starter's own GetTranslates, sent before any credentials are read
		Host.idleUntil(() -> starter._translates.getSize() > 0);
		starter._username = "ivana";
		starter._password = "Kornati2024";
	}

	/**
	 * Starts the sub with a null result and idles until its state is -1, which is taken as
	 * finished; the assert fails if the sub is still running after about 10 s.
	 */
	private static void run(BA.ResumableSub sub, BA ba) throws Exception {
		sub.resume(ba, null);
		Host.idleUntil(() -> sub.state == -1);
		assertEquals(-1, sub.state);
	}

	@Test
	public void getTranslatesFillsTheDeviceLanguageUnlessUnauthorized() throws Exception {
		Locale.setDefault(new Locale("hr"));
		run(new starter.ResumableSub_GetTranslates(null), starter.processBA);
		assertEquals(5, starter._translates.getSize());
		assertEquals("Dobrodošli", starter._translatesmap.Get("Welcome"));
		// There are five translation rows but four map entries, so the map is not a row-for-row
		// copy of the list.
		assertEquals(4, starter._translatesmap.getObject().size());
		starter._password = "wrong";
		run(new starter.ResumableSub_GetTranslates(null), starter.processBA);
		assertEquals(0, starter._translates.getSize());
		assertEquals(0, starter._translatesmap.getObject().size());
	}

	private static int setLocation(double latitude, double longitude) throws Exception {
		// The list is cleared first, so the returned size counts only this call's points.
		tracker._points.Clear();
		LocationWrapper l = new LocationWrapper();
		l.setObject(Host.at(latitude, longitude));
		run(new tracker.ResumableSub_SetLocation(null, l), tracker.processBA);
		return tracker._points.getSize();
	}

	@Test
	public void setLocationQueuesTheNearPointOnly() throws Exception {
		assertEquals(1, setLocation(43.8869, 15.1729));
		tracker._point p = (tracker._point) tracker._points.Get(0);
		assertEquals(1, p.ID);
		assertEquals("Jezero Mir", p.Title);
		assertEquals(13.7, p.Distance, 0.1);
		// 43.95 is about 7 km north of the first fix (0.0631° × 111 km), far beyond the 200 m
		// within which ApiServer returns a point.
		assertEquals(0, setLocation(43.95, 15.1729));
		starter._password = "wrong";
		assertEquals(0, setLocation(43.8869, 15.1729));
		starter._password = "Kornati2024";
		// Nothing is expected to listen on port 1 of the loopback address, so the call fails and
		// no point is queued, with no exception reaching the test.
		starter._serveraddress = "http://127.0.0.1:1/";
		assertEquals(0, setLocation(43.8869, 15.1729));
	}
}

/*
 * Robolectric tests that drive CRunGPGConnect through the stubbed runtime object. Each test starts
 * an MMFRuntime activity and builds the extension from stored data. It records every raised
 * condition in order, then fires actions, steps frames and answers the sign-in screen. The sign-in
 * client and its kept account belong to the test's application, so a second object created in the
 * same test sees the first one's sign-in.
 */
package Extensions;

import static Extensions.CRunGPGConnect.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import RunLoop.CExtensionObject;
import Runtime.MMFRuntime;
import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import com.google.android.gms.common.ConnectionResult;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CRunGPGConnectTest {
	/**
	 * The path is relative to the working directory; the icon test needs this file to decode into
	 * a non-empty saved icon.
	 */
	private static final File PHOTO = new File("example/red.png");
	private ActivityController<MMFRuntime> controller;
	private CExtensionObject ho;
	/**
	 * The recorded numbers keep the order in which they were raised, so tests can assert exact
	 * sequences such as error then login failed.
	 */
	private final List<Integer> events = new ArrayList<>();
	/**
	 * The error is read inside the event, as code, a space, then text.
	 */
	private String errorAtEvent;

	@Before
	public void setUp() {
		// UTC makes the timestamp test's expected text host-independent: 1700000000123 ms is
		// 1700000000 s, which is 2023-11-14 22:13:20 UTC, plus 123 ms.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// setup() runs onCreate, which sets MMFRuntime.inst; CExtensionObject and CTSignInClient
		// both read it, so this must come before create().
		controller = Robolectric.buildActivity(MMFRuntime.class).setup();
	}

	private void create(int flags, short... images) {
		ho = new CExtensionObject(new CRunGPGConnect(), GPGConnectExample.storedData(flags, images));
		for (int num : new int[] {CNDLOGINOK, CNDLOGINFAILED, CNDONERROR, CNDLOGOUTOK, CNDONPLAYERINFO})
			ho.on(num, () -> events.add(num));
		// This runs after the recorder for CNDONERROR, because handlers run in the order they were
		// added.
		ho.on(CNDONERROR, () -> errorAtEvent = ho.expression(EXPERROR).getInt() + " " + ho.expression(EXPERRORSTR).getString());
	}

	/**
	 * Each frame raises the conditions queued before it, then idles the main looper. Outcomes
	 * posted there (silent sign-in, sign-out, image load) are only raised on a later frame, which
	 * is why tests step two frames.
	 */
	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			ho.frame();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The user's answer on the sign-in screen that was started; no id: the user backed out. */
	private void answer(String id) {
		ShadowActivity.IntentForResult screen = shadowOf(controller.get()).getNextStartedActivityForResult();
		// The result code is always OK; a cancel is modelled by leaving out the id extra, which
		// the sign-in client treats as CANCELED.
		shadowOf(controller.get()).receiveResult(screen.intent, Activity.RESULT_OK, GPGConnectExample.pickedAccount(id, "Alice", PHOTO.getPath()));
	}

	private void signInWithButton() {
		create(0);
		ho.action(ACTLOGINBUTTON);
		answer("g1");
	}

	private String text(int exp) { return ho.expression(exp).getString(); }

	@Test
	public void createReadsImagesAndPicksUpAnExistingSignIn() {
		// The account kept by this sign-in outlives the destroyed object, so the new one can read
		// player info without logging in again.
		signInWithButton();
		ho.destroy();
		create(0, (short) 3, (short) 4);
		assertArrayEquals(new short[] {3, 4}, ho.imageList);
		ho.action(ACTREADPLAYERINFO);
		frames(2);
		assertTrue(events.contains(CNDONPLAYERINFO));
		assertEquals("Alice", text(EXPPLAYERALIAS));
	}

	@Test
	public void zeroImageCountLoadsNoList() {
		create(0);
		// A count of zero leaves the list null rather than an empty array.
		assertNull(ho.imageList);
	}

	@Test
	public void buttonLogInRaisesLoginOkFromTheResult() {
		signInWithButton();
		assertEquals(List.of(CNDLOGINOK), events);
		assertTrue(ho.condition(CNDLOCALPLAYER));
		// The status is 1 here; after a logout it is 0 (see logOutForgetsThePlayer).
		assertEquals(1, ho.expression(EXPLASTLOGSTATUS).getInt());
	}

	@Test
	public void cancelledSignInGivesErrorThenLoginFailed() {
		create(0);
		ho.action(ACTLOGINBUTTON);
		answer(null);
		assertEquals(List.of(CNDONERROR, CNDLOGINFAILED), events);
		// "signInNormal" is the where that the client reports for a cancelled screen.
		assertEquals(ConnectionResult.CANCELED + " signInNormal the user backed out of the sign-in screen", errorAtEvent);
		assertFalse(ho.condition(CNDLOCALPLAYER));
	}

	@Test
	public void silentLogInWithTheKeptAccountArrivesOnTheNextFrame() {
		signInWithButton();
		events.clear();
		ho.action(ACTLOGDEFACCOUNT);
		// The silent outcome is posted, so the action itself raises nothing.
		assertEquals(List.of(), events);
		frames(2);
		assertEquals(List.of(CNDLOGINOK), events);
	}

	@Test
	public void silentLogInOnResumeWithNoKeptAccountFails() {
		create(0);
		// The resume is expected to start a silent sign-in; a fresh application has no kept
		// account, so it fails with SIGN_IN_REQUIRED.
		controller.pause().resume();
		frames(2);
		assertEquals(List.of(CNDONERROR, CNDLOGINFAILED), events);
		assertEquals(ConnectionResult.SIGN_IN_REQUIRED, ho.expression(EXPERROR).getInt());
	}

	@Test
	public void autoFlagStartsTheSignInScreenOnceAndNoFlagNothing() {
		create(0);
		frames(3);
		// With flag 0, three frames start no sign-in screen.
		assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
		ho.destroy();
		create(1);
		frames(3);
		answer("g1");
		frames(3);
		// After the answer no second screen is started: the account is now kept, and getNext… has
		// already consumed the first screen.
		assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
		assertEquals(List.of(CNDLOGINOK), events);
	}

	@Test
	public void autoLogInActionStartsTheSignInScreen() {
		create(0);
		ho.action(ACTLOGINAUTO);
		assertNotNull(shadowOf(controller.get()).getNextStartedActivityForResult());
	}

	@Test
	public void logOutForgetsThePlayer() {
		signInWithButton();
		ho.action(ACTLOGOUT);
		frames(2);
		assertTrue(events.contains(CNDLOGOUTOK));
		assertEquals(0, ho.expression(EXPLASTLOGSTATUS).getInt());
		assertFalse(ho.condition(CNDLOCALPLAYER));
	}

	@Test
	public void readPlayerInfoSavesTheIcon() {
		signInWithButton();
		assertEquals("", text(EXPPLAYERIMG));
		ho.action(ACTREADPLAYERINFO);
		frames(2);
		assertEquals(List.of(CNDLOGINOK, CNDONPLAYERINFO), events);
		assertEquals("Alice", text(EXPPLAYERALIAS));
		assertEquals("g1", text(EXPPLAYERID));
		assertEquals(Uri.fromFile(PHOTO).toString(), text(EXPPLAYERURL));
		File icon = new File(text(EXPPLAYERIMG));
		assertEquals(new File(controller.get().getFilesDir(), "player_icon.png"), icon);
		assertTrue(icon.length() > 0);
	}

	@Test
	public void playServicesAndPlayStoreInstalled() {
		// The packages must be installed before create(), because the results are asserted right
		// after it.
		GPGConnectExample.install("com.google.android.gms", "Google Play services");
		GPGConnectExample.install("com.android.vending", "Google Play Store");
		create(0);
		assertTrue(ho.condition(CNDISGOOGLESERVICES));
		assertTrue(ho.condition(CNDISPLAYGAMES));
		assertEquals(ConnectionResult.SUCCESS, ho.expression(EXPPLAYSERVSTAT).getInt());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void missingPlayServicesShowTheDialogAndAMarketLabelIsNoPlayStore() {
		// Only the label differs from the Play Store case, so a "Market" label alone makes
		// CNDISPLAYGAMES false.
		GPGConnectExample.install("com.android.vending", "Market");
		create(0);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(ho.condition(CNDISGOOGLESERVICES));
		assertEquals(ConnectionResult.SERVICE_MISSING, ho.expression(EXPPLAYSERVSTAT).getInt());
		assertFalse(ho.condition(CNDISPLAYGAMES));
	}

	@Test
	public void convertTimestampTakesThirteenDigitsOnly() {
		create(0);
		assertEquals("2023-11-14 22:13:20.123", ho.expression(EXPCONVTIMESTAMP, GPGConnectExample.text("1700000000123")).getString());
		// Only exactly 13 digits convert; 12 or 14 digits, or a non-digit, give an empty string.
		assertEquals("", ho.expression(EXPCONVTIMESTAMP, GPGConnectExample.text("170000000012")).getString());
		assertEquals("", ho.expression(EXPCONVTIMESTAMP, GPGConnectExample.text("17000000001234")).getString());
		assertEquals("", ho.expression(EXPCONVTIMESTAMP, GPGConnectExample.text("17000000001x3")).getString());
	}

	@Test
	public void resultsAfterDestroyReachNothing() {
		create(0);
		ho.action(ACTLOGDEFACCOUNT);
		// The silent outcome posted before destroy arrives after it and raises nothing.
		ho.destroy();
		frames(2);
		assertEquals(List.of(), events);
	}
}

// The start: does the engine runtime's part for CRunGPGConnect under Robolectric, from the system
// properties that the README names, and prints what the game's events read.
package Extensions;

import static org.robolectric.Shadows.shadowOf;

import RunLoop.CExtensionObject;
import Runtime.MMFRuntime;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import com.clickteam.special.CTSignInClient;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GPGConnectExample {

	@Test
	public void run() {
		// parseBoolean is true only for "true" in any case, so with the default both packages are
		// installed, and any other value leaves the package out.
		if (Boolean.parseBoolean(System.getProperty("playservices", "true")))
			install("com.google.android.gms", "Google Play services");
		if (Boolean.parseBoolean(System.getProperty("playstore", "true")))
			install("com.android.vending", "Google Play Store");
		// Boolean.getBoolean reads the system property "auto"; it is off unless set to "true".
		boolean auto = Boolean.getBoolean("auto");
		MMFRuntime activity = Robolectric.buildActivity(MMFRuntime.class).setup().get();
		CExtensionObject ho = new CExtensionObject(new CRunGPGConnect(), storedData(auto ? 1 : 0, (short) 7, (short) 8));

		// A dialog exists only if the extension showed the missing-services dialog during
		// creation.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null)
			System.out.println("Dialog: " + shadowOf(dialog).getMessage());
		System.out.println("Image list: " + Arrays.toString(ho.imageList));
		System.out.println("Google services installed: " + ho.condition(CRunGPGConnect.CNDISGOOGLESERVICES));
		System.out.println("Play Games available: " + ho.condition(CRunGPGConnect.CNDISPLAYGAMES));
		System.out.println("Play services status: " + ho.expression(CRunGPGConnect.EXPPLAYSERVSTAT).getInt());
		System.out.println("Convert timestamp: '" + ho.expression(CRunGPGConnect.EXPCONVTIMESTAMP, text(System.getProperty("timestamp", ""))).getString() + "'");
		// An array, so the lambdas can set it.
		boolean[] ended = {false};
		// This forms a chain: login OK asks for player info, player info prints and logs out, and
		// logout OK ends the loop.
		ho.on(CRunGPGConnect.CNDLOGINOK, () -> {
			System.out.println("Login OK; player image path before player info: '" + ho.expression(CRunGPGConnect.EXPPLAYERIMG).getString() + "'");
			ho.action(CRunGPGConnect.ACTREADPLAYERINFO);
		});
		ho.on(CRunGPGConnect.CNDONPLAYERINFO, () -> {
			System.out.println("Player alias: " + ho.expression(CRunGPGConnect.EXPPLAYERALIAS).getString());
			System.out.println("Player id: " + ho.expression(CRunGPGConnect.EXPPLAYERID).getString());
			System.out.println("Player photo URL: " + ho.expression(CRunGPGConnect.EXPPLAYERURL).getString());
			String path = ho.expression(CRunGPGConnect.EXPPLAYERIMG).getString();
			String saved = " (no icon saved)";
			// The path is empty when no icon was saved; inJustDecodeBounds reads only the size,
			// not the pixels.
			if (!path.isEmpty()) {
				BitmapFactory.Options size = new BitmapFactory.Options();
				size.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, size);
				saved = " (" + new File(path).length() + " bytes, " + size.outWidth + "x" + size.outHeight + ")";
			}
			System.out.println("Player image path: '" + path + "'" + saved);
			ho.action(CRunGPGConnect.ACTLOGOUT);
		});
		ho.on(CRunGPGConnect.CNDLOGOUTOK, () -> {
			System.out.println("Logout OK; last login status: " + ho.expression(CRunGPGConnect.EXPLASTLOGSTATUS).getInt()
					+ ", Local player: " + ho.condition(CRunGPGConnect.CNDLOCALPLAYER));
			ended[0] = true;
		});
		// An error does not end the run; only login failed or logout does.
		ho.on(CRunGPGConnect.CNDONERROR, () -> System.out.println("On error: " + ho.expression(CRunGPGConnect.EXPERROR).getInt()
				+ " " + ho.expression(CRunGPGConnect.EXPERRORSTR).getString()));
		ho.on(CRunGPGConnect.CNDLOGINFAILED, () -> {
			System.out.println("Login failed");
			ended[0] = true;
		});

		// With auto the extension starts sign-in on its own during the frames; without it, the
		// button action opens the screen at once.
		if (!auto)
			ho.action(CRunGPGConnect.ACTLOGINBUTTON);
		// The loop runs at most ten frames. Each frame checks ended before idling, so no result is
		// fed after the run has ended.
		for (int frame = 0; frame < 10; frame++) {
			ho.frame();
			if (ended[0])
				break;
			shadowOf(Looper.getMainLooper()).idle();
			ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
			if (screen != null)
				shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK,
						pickedAccount(System.getProperty("account.id"), System.getProperty("account.name"), System.getProperty("account.photo")));
		}
		ho.destroy();
	}

	/** The user's answer on the sign-in screen: the picked account; no id: the user backed out. */
	static Intent pickedAccount(String id, String name, String photo) {
		// With a null id the intent carries no extras, and processResult then reports CANCELED;
		// photo must be set whenever id is.
		Intent answer = new Intent();
		if (id != null)
			answer.putExtra(CTSignInClient.EXTRA_ID, id).putExtra(CTSignInClient.EXTRA_NAME, name)
					.putExtra(CTSignInClient.EXTRA_PHOTO, Uri.fromFile(new File(photo)).toString());
		return answer;
	}

	/**
	 * The package goes into Robolectric's shadow package manager; the label is what separates a
	 * Play Store from a "Market" package.
	 */
	static void install(String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** The object's stored data: 8 bytes, the flags, two text fields of 65 and 21 characters, the images. */
	static byte[] storedData(int flags, short... images) {
		// For n images the size is 8 skipped bytes, 2 for the flags, 2 per character for the 65+21
		// text fields, 2 for the count and 2 per image: for two images, 12+2×88 = 188 bytes. The
		// text fields stay zero and so read as empty.
		ByteBuffer data = ByteBuffer.allocate(12 + 2 * (65 + 21 + images.length)).order(ByteOrder.LITTLE_ENDIAN);
		data.position(8);
		// After the flags at 8, this skips the text fields to offset 182, where the image count
		// goes.
		data.putShort((short) flags).position(10 + 2 * (65 + 21));
		data.putShort((short) images.length);
		for (short image : images)
			data.putShort(image);
		return data.array();
	}

	/**
	 * The value is handed to an expression as a parameter, which the extension reads back through
	 * getExpParam.
	 */
	static Expressions.CValue text(String s) {
		Expressions.CValue value = new Expressions.CValue();
		value.forceString(s);
		return value;
	}
}

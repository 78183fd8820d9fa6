// Stand-in for the engine runtime's Google sign-in client: no sign-in service runs here. The
// sign-in screen is only started for a result, and the user's answer comes back as that result; an
// account signed in is kept in the app's preferences for silent sign-in. Outcomes of type 1 arrive
// later on the main looper, those of type 0 while onActivityResult hands the answer on.
package com.clickteam.special;

import RunLoop.CExtensionObject;
import Runtime.MMFRuntime;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;

public class CTSignInClient {
	public static final String ACTION_SIGN_IN = "com.clickteam.special.SIGN_IN";
	/** The keys of the picked account in the sign-in screen's answer, and in the kept account. */
	public static final String EXTRA_ID = "id", EXTRA_NAME = "displayName", EXTRA_PHOTO = "photoUri";

	public interface OnSignInListener {
		void onSignInComplete(GoogleSignInAccount account, int type);
		void onSignDisconnected();
		void onSignError(String where, int type);
		void onSignPending(int requestCode);
		void onSignOutComplete(Void aVoid);
	}

	private static CTSignInClient instance;
	private final Context app;
	private final Handler later = new Handler(Looper.getMainLooper());
	private OnSignInListener listener;
	private int requestCode;
	private GoogleSignInAccount account;
	private boolean screenOpen;
	private int lastErrorCode;
	private String lastErrorMessage = "";

	private CTSignInClient(Context app) { this.app = app; }

	/** One a process: a new application (as each Robolectric test has) is a new process. */
	public static CTSignInClient getInstance() {
		Context app = MMFRuntime.inst.getApplicationContext();
		if (instance == null || instance.app != app)
			instance = new CTSignInClient(app);
		return instance;
	}

	public void setOnSignInListener(CExtensionObject ho, int requestCode, OnSignInListener listener) {
		this.requestCode = requestCode;
		this.listener = listener;
	}

	public void removeOnSignInListener() { listener = null; }

	public static boolean isSignedIn() { return instance != null && instance.account != null; }

	public GoogleSignInAccount getAccount() { return account; }

	public int getLastErrorCode() { return lastErrorCode; }

	public String getLastErrorMessage() { return lastErrorMessage; }

	public void signInNormal() {
		screenOpen = true;
		MMFRuntime.inst.startActivityForResult(new Intent(ACTION_SIGN_IN), requestCode);
		if (listener != null)
			listener.onSignPending(requestCode);
	}

	/** The sign-in screen's answer: the picked account, or none when the user backed out. */
	public static void processResult(Intent data) {
		CTSignInClient client = getInstance();
		client.screenOpen = false;
		if (data == null || !data.hasExtra(EXTRA_ID)) {
			client.fail(ConnectionResult.CANCELED, "the user backed out of the sign-in screen", "signInNormal", 0);
			return;
		}
		client.account = account(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_PHOTO));
		SharedPreferences.Editor keep = client.kept().edit();
		for (String key : new String[] {EXTRA_ID, EXTRA_NAME, EXTRA_PHOTO})
			keep.putString(key, data.getStringExtra(key));
		keep.apply();
		if (client.listener != null)
			client.listener.onSignInComplete(client.account, 0);
	}

	public void signInSilently() {
		SharedPreferences kept = kept();
		if (!kept.contains(EXTRA_ID)) {
			later.post(() -> fail(ConnectionResult.SIGN_IN_REQUIRED, "no account is kept: sign in with the sign-in screen", "signInSilently", 1));
			return;
		}
		GoogleSignInAccount again = account(kept.getString(EXTRA_ID, null), kept.getString(EXTRA_NAME, null), kept.getString(EXTRA_PHOTO, null));
		later.post(() -> {
			account = again;
			if (listener != null)
				listener.onSignInComplete(again, 1);
		});
	}

	/** Silent when an account is kept, else the sign-in screen, unless it is open already. */
	public void signInAuto() {
		if (kept().contains(EXTRA_ID))
			signInSilently();
		else if (!screenOpen)
			signInNormal();
	}

	public void signOut() {
		account = null;
		kept().edit().clear().apply();
		later.post(() -> {
			if (listener != null)
				listener.onSignOutComplete(null);
		});
	}

	private void fail(int code, String message, String where, int type) {
		lastErrorCode = code;
		lastErrorMessage = message;
		if (listener != null)
			listener.onSignError(where, type);
	}

	private SharedPreferences kept() { return app.getSharedPreferences("CTSignInClient", Context.MODE_PRIVATE); }

	private static GoogleSignInAccount account(String id, String displayName, String photo) {
		return new GoogleSignInAccount(id, displayName, photo == null ? null : Uri.parse(photo));
	}
}

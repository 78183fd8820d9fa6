// Stand-in for Google Play Games' player: the signed-in account's name, id and photo.
package com.google.android.gms.games;

import android.net.Uri;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Player {
	private final GoogleSignInAccount account;

	Player(GoogleSignInAccount account) { this.account = account; }

	public String getDisplayName() { return account.getDisplayName(); }

	public String getPlayerId() { return account.getId(); }

	public Uri getHiResImageUri() { return account.getPhotoUrl(); }

	public String getHiResImageUrl() { return getHiResImageUri() == null ? null : getHiResImageUri().toString(); }
}

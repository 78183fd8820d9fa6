// Stand-in for Google's signed-in account, whose library needs Google Play services on the device:
// the account's id, display name and photo.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
	private final String id;
	private final String displayName;
	private final Uri photoUrl;

	public GoogleSignInAccount(String id, String displayName, Uri photoUrl) {
		this.id = id;
		this.displayName = displayName;
		this.photoUrl = photoUrl;
	}

	public String getId() { return id; }

	public String getDisplayName() { return displayName; }

	public Uri getPhotoUrl() { return photoUrl; }
}

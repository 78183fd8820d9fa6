// Stand-in for Google Play Games' players client: the player is made from the client's account,
// as long as that account is the signed-in one.
package com.google.android.gms.games;

import com.clickteam.special.CTSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
	private final GoogleSignInAccount account;

	PlayersClient(GoogleSignInAccount account) { this.account = account; }

	public Task<Player> getCurrentPlayer() {
		if (CTSignInClient.isSignedIn() && CTSignInClient.getInstance().getAccount().getId().equals(account.getId()))
			return Tasks.forResult(new Player(account));
		return Tasks.forException(new IllegalStateException("the account is no longer signed in"));
	}
}

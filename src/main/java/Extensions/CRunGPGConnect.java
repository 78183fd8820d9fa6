/*
 * Connects a runtime extension object to Google Play Games sign-in and player data.
 * createRunObject reads the object's stored properties, loads its icon images, gets a
 * CTSignInClient through reflection and registers a listener. That listener's callbacks update the
 * shared fields (signed-in account, players client, login status, error code and text) and raise
 * conditions through ho.pushEvent or ho.activityEvent. The runtime then calls handleRunObject on
 * each loop for automatic sign-in, continueRunObject on resume for a silent attempt, and
 * onActivityResult to hand the sign-in result back to the client. Actions start sign-in, sign-out
 * or a player query, and fillPlayerData then makePlayerIcon fetch the player and save the photo
 * before the player-info event is raised. Expressions read the cached fields through one reused
 * CValue.
 */
package Extensions;

import Actions.CActExtension;

import Conditions.CCndExtension;

import Expressions.CValue;

import RunLoop.CCreateObjectInfo;

import Runtime.Log;
import Runtime.MMFRuntime;

import Services.CBinaryFile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.clickteam.special.CTSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

//----------------------------------------------------------------------------------
//
// CRUNGPGCONNECT: the game play services extension
//
//----------------------------------------------------------------------------------

public class CRunGPGConnect extends CRunExtension {
	
	/**
	 * Condition numbers handled by condition(); CND_LAST is the count reported to the runtime, and
	 * any number without a case in condition() evaluates to false.
	 */
	public final static int CNDLOGINOK = 0;
	public final static int CNDLOCALPLAYER = 1;
	public final static int CNDLOGINFAILED = 2;
	public final static int CNDGIFTSENT = 3;
	public final static int CNDWISHSENT = 4;
	public final static int CNDPENDGIFTS = 5;
	public final static int CNDPENDWISHS = 6;
	public final static int CNDACCEPTEDGIFTS = 7;
	public final static int CNDACCEPTEDWISHS = 8;
	public final static int CNDREADREQUESTS = 9;
	public final static int CNDONUICLOSED = 10;
	public final static int CNDONERROR = 11;
	public final static int CNDISPLAYGAMES = 12;
	public final static int CNDISGOOGLESERVICES = 13;
	public static final int CNDLOGOUTOK = 14;
	public static final int CNDONPLAYERINFO = 15;
	public final static int CND_LAST = 16;
	
	/**
	 * Action numbers that action() maps one-to-one onto the act* handlers below.
	 */
	public final static int ACTLOGDEFACCOUNT = 0;
	public final static int ACTLOGINBUTTON = 1;
	public final static int ACTSENDGIFT = 2;
	public final static int ACTSENDWISH = 3;
	public final static int ACTOPENINBOX = 4;
	public final static int ACTREADREQUESTS = 5;
	public final static int ACTREQUESTALL = 6;
	public final static int ACTGIFTBYFIELD = 7;
	public final static int ACTWISHBYFIELD = 8;
	public final static int ACTDREQUESTALL = 9;
	public final static int ACTDGIFTBYFIELD = 10;
	public final static int ACTDWISHBYFIELD = 11;
	public static final int ACTLOGOUT = 12;
	public static final int ACTREADPLAYERINFO = 13;
	public static final int ACTLOGINAUTO = 14;
	
	/**
	 * Expression numbers that expression() maps onto the exp* readers; a number outside this set
	 * makes expression() return null.
	 */
	public final static int EXPERROR = 0;
	public final static int EXPERRORSTR = 1;
	public final static int EXPPLAYERALIAS = 2;
	public final static int EXPPLAYERID = 3;
	public final static int EXPPLAYERURL = 4;
	public final static int EXPLASTGIFTSQTY = 5;
	public final static int EXPLASTWISHQTY = 6;
	public final static int EXPREQUESTQTY = 7;
	public final static int EXPREQPLAYERID = 8;
	public final static int EXPREQPLAYERNAME = 9;
	public final static int EXPREQUESTIDX = 10;
	public final static int EXPREQUESTTYPE = 11;
	public final static int EXPCONVTIMESTAMP = 12;
	public final static int EXPDATABLOCK = 13;
	public static final int EXPPLAYSERVSTAT = 14;
	public static final int EXPPLAYERIMG = 15;
	public static final int EXPLASTLOGSTATUS = 16;

	/**
	 * Request codes: RC_SIGN_IN is given to the sign-in client and compared in onActivityResult to
	 * route its result, and the other is passed to the Play services error dialog.
	 */
	private static final int RC_SIGN_IN = 345669001;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 123455887;
	 
	/**
	 * Error code and text returned by EXPERROR and EXPERRORSTR, written by the listener's
	 * onSignError from the client or by onError with the fixed code 1001.
	 */
	private int Error;
	private String szError = "";
	
	/**
	 * Image count and image handles read in createRunObject, in that order, and passed to
	 * ho.loadImageList.
	 */
	short ImagesNumbers;
	public short IconImages[];

	/**
	 * Property bits read from the object data; the GPC_AUTO bit turns on the sign-in retry in
	 * handleRunObject.
	 */
	private int flag; //object property flags

	/**
	 * mSignInClicked becomes true when a normal or automatic sign-in is started and false on
	 * sign-out; while it is true, continueRunObject makes no silent attempt.
	 */
	private boolean mSignInClicked = false;
	private boolean mAutoStartSignInFlow = true;

	/**
	 * The single result object every expression fills and returns, so each expression call
	 * overwrites the value of the previous one.
	 */
	private CValue expRet;//return value for expressions...

	private Activity activity;
	/**
	 * Account recorded by onSignInComplete or taken from the client at creation; the player
	 * expressions return "" while it is null.
	 */
	private GoogleSignInAccount mSignedInAccount = null; //The currently signed in account
	private PlayersClient mPlayersClient = null;

	/**
	 * Cached player details set to "" at creation and filled asynchronously by fillPlayerData and
	 * makePlayerIcon.
	 */
	private String PlayerName;
	private String PlayerId;
	private String PhotoUrl;
	private String PhotoImagePath;
	
	/**
	 * Play services result code, refreshed at creation, on each resume and on each EXPPLAYSERVSTAT
	 * read.
	 */
	private int playServicesStatus;
	private boolean isPlayGamesAvailable;
	private boolean isGoogleServicesInstalled;
	private boolean bPlayerOk;
	/**
	 * 1 after a completed sign-in and 0 after a disconnect or sign-out; before any callback it
	 * keeps the int default 0.
	 */
	private int lastLoginStatus;
	private int resultSentOk;
	
	/**
	 * Bit mask tested against flag; a flag value of 3, for example, has this bit set.
	 */
	private static int GPC_AUTO = 1;
	
	/**
	 * Result is stored in isPlayGamesAvailable at creation and returned as-is by the
	 * CNDISPLAYGAMES condition.
	 */
	public static boolean isGooglePlayInstalled(Context context){
		
		// The Play Store is installed when its package exists and is not labelled "Market"
        boolean result = true;
        PackageManager pManager = context.getPackageManager();
        try {
            // When the package is absent, getPackageInfo throws NameNotFoundException, which the
            // catch turns into false.
            PackageInfo packageInfo = pManager.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            String label = (String) packageInfo.applicationInfo.loadLabel(pManager);
            if(label == null ||
               label.equals("Market")){
                result = false;
            }
        } catch( PackageManager.NameNotFoundException e ){
            result = false;
        }
        return result;
	}		
	
	/**
	 * Returns true only for SUCCESS. A user-resolvable error shows the error dialog, and any other
	 * error logs and finishes the activity; both return false. Because it runs at creation and on
	 * every resume, the dialog can appear again each time the app returns.
	 */
	private static boolean checkPlayServices(Activity act) {
	    final int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(act.getApplicationContext());
	    if (result != ConnectionResult.SUCCESS){
	        if (GoogleApiAvailability.getInstance().isUserResolvableError(result)){
	        	GoogleApiAvailability.getInstance().getErrorDialog(act, result,
	                    PLAY_SERVICES_RESOLUTION_REQUEST).show();
	        }
	        else {
	        	Log.Log("Error this device can not run Play services ...");
	        	act.finish();
	        }
	        return false;
	    }
	    return true;
	}
	
	  
	  /**
	   * Sets the runtime's GPGObject marker and captures the current activity, which is later
	   * needed to build the players client.
	   */
	  public CRunGPGConnect()
	  {
		  MMFRuntime.GPGObject = true;
		  expRet = new CValue();
		  activity = MMFRuntime.inst;
	  }
	  
	  CTSignInClient instanceCTSignInClient () {
		  CTSignInClient client = null;
		  
		try {
			// The client is looked up by name and its static getInstance is invoked reflectively;
			// any failure is logged and leaves null. The methods that use the instance test it for
			// null, so without it the sign-in actions do nothing.
			Class<?> c = Class.forName("com.clickteam.special.CTSignInClient");
			
			if(c != null)
				client = (CTSignInClient) c.getDeclaredMethod("getInstance").invoke(null);
			
		} catch (Exception e) {
			Log.Log(e.getMessage());
		}
		
		return client;		
	}
	  
	//main class
	private CTSignInClient mCTSignInClient;
	
	//method to initialize the extension on creating...
	/**
	  * Run object Creation
	  */
	@Override
	public boolean createRunObject(CBinaryFile file, CCreateObjectInfo co, int version)
	{
		// These reads follow the object's stored data in order: 8 skipped bytes, the flags short,
		// two fixed-length strings that are discarded, the image count, then that many image
		// shorts. Changing one read misplaces every field after it.
		file.skipBytes(8);
		
		flag = file.readShort();

		file.readString(65);
		file.readString(21);
		ImagesNumbers = file.readShort();
		// A count of 0 gives an empty array and skips loadImageList, while a negative count makes
		// the array allocation throw.
		IconImages = new short[ImagesNumbers];
		
		if(ImagesNumbers > 0)
		{
			for(int i=0; i<ImagesNumbers; i++)
			{
				IconImages[i] = file.readShort();
			}
			ho.loadImageList(IconImages);
		}
		
		bPlayerOk = false;
        // Create the client used to sign in to Google services.
		if (mCTSignInClient == null)
			mCTSignInClient = instanceCTSignInClient();
		
		if (mCTSignInClient != null) {
			// The listener lives until destroyRunObject removes it. Its callbacks are the only
			// places that set lastLoginStatus and that raise the login, error and logout
			// conditions.
			mCTSignInClient.setOnSignInListener(ho, RC_SIGN_IN, 
					new CTSignInClient.OnSignInListener() {

						@Override
						public void onSignInComplete(GoogleSignInAccount account, int type) {
							// The stored account is replaced only when a different object is
							// delivered.
							if (mSignedInAccount != account) {
								mSignedInAccount = account;
							}
							
							// bPlayerOk is refreshed only when an account is present, but
							// lastLoginStatus becomes 1 on every completion.
							if (mSignedInAccount != null)
								bPlayerOk = CTSignInClient.isSignedIn(); 
							
							lastLoginStatus = 1; //login ok
							
							mPlayersClient = Games.getPlayersClient(activity, mSignedInAccount);
							
							// The type argument chooses the event route: 1 uses pushEvent and any
							// other value uses activityEvent.
							if (type == 1)
								ho.pushEvent(CNDLOGINOK, 0);
							else
								ho.activityEvent(CNDLOGINOK, 0);
						}

						@Override
						public void onSignDisconnected() {
							lastLoginStatus = 0; // not logged
						}
						 
						@Override
						public void onSignError(String where, int type) {
							// The error text is the location label followed by the client's
							// message; for example, "signIn" and "timeout" give "signIn timeout".
							Error = mCTSignInClient.getLastErrorCode();
							szError = where+" "+mCTSignInClient.getLastErrorMessage();
							
							// CNDONERROR is always raised before CNDLOGINFAILED; a nonzero type
							// selects pushEvent for both.
							if (type != 0) {
								ho.pushEvent(CNDONERROR, 0);
								ho.pushEvent(CNDLOGINFAILED, 0);
							} else {
								ho.activityEvent(CNDONERROR, 0);
								ho.activityEvent(CNDLOGINFAILED, 0);
							}
						}

						@Override
						public void onSignPending(int requestCode) {
							Log.Log("OnPending status: "+requestCode);
						}

						@Override
						public void onSignOutComplete(Void aVoid) {
							lastLoginStatus = 0; // not logged
							// Clearing the players client makes the next actReadPlayerInfo rebuild
							// it from the stored account.
							mPlayersClient = null;
							ho.pushEvent(CNDLOGOUTOK, 0);
						}
					});
			
			// Picks up a session that already exists at creation, so the player expressions and
			// CNDLOCALPLAYER work without waiting for a new sign-in callback.
			if (CTSignInClient.isSignedIn()) {
				mSignedInAccount = mCTSignInClient.getAccount();
			}
			bPlayerOk = CTSignInClient.isSignedIn();
		
		}
		
		// Availability checks run after the client setup. checkPlayServices may show a dialog or
		// finish the activity here.
		isGoogleServicesInstalled = checkPlayServices(MMFRuntime.inst);
		isPlayGamesAvailable = isGooglePlayInstalled(MMFRuntime.inst);
		playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MMFRuntime.inst);
				
		PlayerName = "";
		PlayerId = "";
		PhotoUrl = "";
		PhotoImagePath = "";
		
		return false;
	}
	
	/**
	  * End of run - Virtual function
	  */
	@Override
	public void destroyRunObject(boolean bFast)
	{
		// Removing the listener stops sign-in callbacks from reaching this object after it is
		// destroyed.
		if (mCTSignInClient != null)
			mCTSignInClient.removeOnSignInListener();
	}
	
	/**
	  * Runtime function
	  */
    //this is called for every run loop
	@Override
	public int handleRunObject()
	{
		// With the auto bit set, each loop that finds no session calls signInAuto again and marks
		// a sign-in as requested, which also stops the silent attempt in continueRunObject.
		if (mCTSignInClient != null)
			if ((flag & GPC_AUTO) != 0)  
				if (!CTSignInClient.isSignedIn()) {
					mSignInClicked = true;
					mCTSignInClient.signInAuto();
				}
		
		return 2;
	}
	
	  @Override
	  public void continueRunObject(){
		  
		// On resume, a silent sign-in is tried only when no normal or automatic sign-in was
		// requested and no session exists.
		if ((mCTSignInClient != null) && (!mSignInClicked))
			if (!CTSignInClient.isSignedIn()) {
				mCTSignInClient.signInSilently();	
			}
		
		// bPlayerOk is cleared first so it ends up false when there is no client.
		bPlayerOk = false;
		if (mCTSignInClient != null)
			bPlayerOk = CTSignInClient.isSignedIn();
		
		isGoogleServicesInstalled = checkPlayServices(MMFRuntime.inst);
		playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MMFRuntime.inst);	
		resultSentOk=0;
	  }

	@Override
	public void pauseRunObject() {
	}	
    
    /**
 	 * Activity result continues here
 	 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
 	{
 	   Log.Log("requestCode: "+String.valueOf(requestCode)+ " resultCode: "+String.valueOf(resultCode)+" intent: "+((data!=null)?data:"null"));
 	   resultSentOk=0;
 		   
 	   // Only results carrying RC_SIGN_IN go to the sign-in client, but bPlayerOk is refreshed
 	   // after any result.
 	   if (requestCode == RC_SIGN_IN) {
 		   CTSignInClient.processResult(data);
 	   }
 	   
		bPlayerOk = CTSignInClient.isSignedIn();
 	}
    
	//
	// conditions code here :D
	//
	@Override
	public boolean condition(int num, CCndExtension cnd)
	{
		// The handlers that simply return true are matched when the listener, onError or
		// makePlayerIcon raises their event. CNDISPLAYGAMES and CNDISGOOGLESERVICES report flags
		// cached earlier, and numbers without a case give false.
		switch(num)
		{
			case CNDLOGINOK:
				return cndLoginOk(cnd);

			case CNDLOCALPLAYER:
				return cndLocalPlayer(cnd);
				
			case CNDLOGINFAILED:
				return cndLoginFailed(cnd);
				
			case CNDONERROR:
				return cndOnError(cnd);
				
			case CNDISPLAYGAMES:
				return isPlayGamesAvailable;
				
			case CNDISGOOGLESERVICES:
				return isGoogleServicesInstalled;
				
			case CNDLOGOUTOK:
				return cndOnLogOutOK(cnd);
				
			case CNDONPLAYERINFO:
				return cndOnPlayerInfo(cnd);
		}
		
		return false;
	}
	
	@Override
	public int getNumberOfConditions()
	{
		return CND_LAST;
	}

	private boolean cndLoginOk(CCndExtension cnd) {
		return true;
	}
	
	/**
	 * Asks the client for the current session rather than trusting the cached bPlayerOk, and
	 * stores the answer back into bPlayerOk.
	 */
	private boolean cndLocalPlayer(CCndExtension cnd) {
		if (mCTSignInClient != null) {
			bPlayerOk = CTSignInClient.isSignedIn();
			return bPlayerOk;
		}
		
		return false;
	}

	private boolean cndLoginFailed(CCndExtension cnd) {
		return true;
	}

	private boolean cndOnError(CCndExtension cnd) {
		return true;
	}

	private boolean cndOnPlayerInfo(CCndExtension cnd) {
		return true;
	}

	private boolean cndOnLogOutOK(CCndExtension cnd) {
		return true;
	}

	//
	// actions code here :D
	//
	
	@Override
	public void action(int num, CActExtension act)
	{
		switch(num)
		{
			case ACTLOGDEFACCOUNT:
				actLogDefAccount(act);
				break;
			case ACTLOGINBUTTON:
				actLogInButton(act);
				break;
			case ACTSENDGIFT:
				actSendGift(act);
				break;
			case ACTSENDWISH:
				actSendWish(act);
				break;
			case ACTOPENINBOX:
				actOpenInBox(act);
				break;
			case ACTREADREQUESTS:
				actReadRequests(act);
				break;
			case ACTREQUESTALL:
				actRequestAll(act);
				break;
			case ACTGIFTBYFIELD:
				actGiftByField(act);
				break;
			case ACTWISHBYFIELD:
				actWishByField(act);
				break;
			case ACTDREQUESTALL:
				actDismissRequestAll(act);
				break;
			case ACTDGIFTBYFIELD:
				actDismissGiftByField(act);
				break;
			case ACTDWISHBYFIELD:
				actDismissWishByField(act);
				break;
			case ACTLOGOUT:
				actLogOut(act); 
				break;
			case ACTREADPLAYERINFO:
				actReadPlayerInfo(act);			
				break;
			case ACTLOGINAUTO:
				actLogInAuto(act);				
				break;
		}
	}

	/**
	 * Starts a silent sign-in whatever the current state, and leaves mSignInClicked unchanged.
	 */
	private void actLogDefAccount(CActExtension act) {
		if (mCTSignInClient != null)
			mCTSignInClient.signInSilently();	
	}

	/**
	 * Starts the interactive sign-in only when there is no session. Setting mSignInClicked keeps
	 * resumes from starting a competing silent attempt.
	 */
	private void actLogInButton(CActExtension act) {
		if (mCTSignInClient != null) {
			if (!CTSignInClient.isSignedIn()) {
					mSignInClicked = true;
					mCTSignInClient.signInNormal();
			}
		}
	}

	/**
	 * Resetting mSignInClicked lets continueRunObject try silent sign-in again on later resumes.
	 * The logout event comes from onSignOutComplete.
	 */
	private void actLogOut(CActExtension act) {
		if (mCTSignInClient != null) { 
			if (CTSignInClient.isSignedIn()) {
				mSignInClicked = false;
				mCTSignInClient.signOut();
				bPlayerOk = CTSignInClient.isSignedIn();
			}
		}
	}
	
	/**
	 * The players client is built lazily from the stored account. If neither exists, onError
	 * raises CNDONERROR with code 1001; if there is no session, nothing happens at all.
	 */
	private void actReadPlayerInfo(CActExtension act) {
		if (mCTSignInClient != null) 
			if (CTSignInClient.isSignedIn()) { 
				
				if (mPlayersClient == null) {
					if (mSignedInAccount != null)
						mPlayersClient = Games.getPlayersClient(activity, mSignedInAccount);
				}
				
				if (mPlayersClient != null) {
					fillPlayerData();
				}
				else
					onError(new Exception("No Player Info ..."),"Error during login");
			}
	}
	
	/**
	 * Unlike handleRunObject, this starts signInAuto without first checking for an existing
	 * session.
	 */
	private void actLogInAuto(CActExtension act) {
		if (mCTSignInClient != null) {
			mSignInClicked = true;
			mCTSignInClient.signInAuto();
		}
	}
	
	////////////////////////////////////////////
	// 		Unused actions, they do nothing
	/////////////////////////////////////////////
	private void actDismissGiftByField(CActExtension act) {
	}
	private void actDismissRequestAll(CActExtension act) {
	}
	private void actDismissWishByField(CActExtension act) {
		
	}

	private void actGiftByField(CActExtension act) {
		
	}
	private void actOpenInBox(CActExtension act) {
		
	}
	
	private void actReadRequests(CActExtension act) {
		
	}

	private void actRequestAll(CActExtension act) {
		
	}

	private void actSendGift(CActExtension act) {
		
	}
	private void actSendWish(CActExtension act) {
		
	}
	private void actWishByField(CActExtension act) {
	}
	
	//
	// expressions code here
	//	
	@Override
	public CValue expression(int num)
	{
		switch(num)
		{
			case EXPERROR:
				return expError();
			case EXPERRORSTR:
				return expErrorStr();
			case EXPPLAYERALIAS:
				return expPlayerAlias();
			case EXPPLAYERID:
				return expPlayerId();
			case EXPPLAYERURL:
				return expPlayerURL();
			case EXPLASTGIFTSQTY:
				return expLastGiftsQty();
			case EXPLASTWISHQTY:
				return expLastWishQty();
			case EXPREQUESTQTY:
				return expRequestQty();
			case EXPREQPLAYERID:
				return expReqPlayerId();
			case EXPREQPLAYERNAME:
				return expReqPlayerName();
			case EXPREQUESTIDX:
				return expRequestIdx();
			case EXPREQUESTTYPE:
				return expRequestType();
			case EXPCONVTIMESTAMP:
				return expConvertTimestamp();
			case EXPDATABLOCK:
				return expDataRequests();
			case EXPPLAYSERVSTAT:
				return expPlayServicesStatus();
			case EXPPLAYERIMG:
				return expPlayerImagePath();
			case EXPLASTLOGSTATUS:
				return expGetLastLoginStatus();
		}
		return null;
	}
	
	private CValue expError()
	{
		expRet.forceInt(Error);
		return expRet;
	}
	
	private CValue expErrorStr()
	{
		expRet.forceString(szError);
		return expRet;
	}

	private CValue expPlayerAlias()
	{
		// Returns "" while no account is recorded; otherwise it returns the cached name, which is
		// still "" until fillPlayerData succeeds.
		expRet.forceString("");
		
		if (mSignedInAccount != null)
			expRet.forceString(PlayerName);
		
		return expRet;
	}
	
	private CValue expPlayerId()
	{
		expRet.forceString("");
		if (mSignedInAccount != null)
			expRet.forceString(PlayerId);
		
		return expRet;
	}
	
	private CValue expPlayerURL()
	{
		expRet.forceString("");
		if (mSignedInAccount != null)
			expRet.forceString(PhotoUrl);
		
		return expRet;
	}
	
	private CValue expLastGiftsQty()
	{
		expRet.forceInt(0);
		return expRet;
	}

	private CValue expLastWishQty()
	{
		expRet.forceInt(0);
		return expRet;
	}
	
	private CValue expRequestQty()
	{
		expRet.forceInt(0);
		return expRet;
	}

	
	private CValue expReqPlayerId()
	{
		// The integer parameter is read from the expression before the empty result is set; the
		// three expressions below do the same.
		this.ho.getExpParam().getInt();
		expRet.forceString("");
		return expRet;
	}
	
	private CValue expReqPlayerName()
	{
		this.ho.getExpParam().getInt();
		expRet.forceString("");
		return expRet;
	}
	
	private CValue expRequestIdx()
	{
		this.ho.getExpParam().getInt();
		expRet.forceString("");
		return expRet;
	}
	
	private CValue expRequestType()
	{
		this.ho.getExpParam().getInt();
		expRet.forceInt(0);
		return expRet;
	}
	
	private CValue expConvertTimestamp()
	{
		// For example, "0000000000000" has 13 characters and parses to 0, giving "1970-01-01
		// 00:00:00.000" when the device zone is UTC. A 13-character negative value like
		// "-123456789012" also parses, while "123" returns "". The output uses the device's
		// default time zone.
		String dt = this.ho.getExpParam().getString();
		
		expRet.forceString("");
		
		// only millisecond timestamps (13 digits) are converted
		if (dt.length() == 13) {
			
			DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
			Date d;
			try {
				d = new Date(Long.valueOf(dt));
			} catch (NumberFormatException e) {
				return expRet; // 13 characters but not a number: nothing is converted
			}
			expRet.forceString(outputFormat.format(d));
		}
		
		return expRet;
		
	}
	
	private CValue expDataRequests() 
	{
		expRet.forceString("");
		return expRet;
	}
	
	private CValue expPlayServicesStatus() 
	{
		// The status is re-queried on every read instead of returning the value cached at resume.
		playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MMFRuntime.inst);
		expRet.forceInt(playServicesStatus);
		return expRet;
	}

	private CValue expPlayerImagePath() 
	{
		expRet.forceString("");
		
		if (mSignedInAccount != null)
			expRet.forceString(PhotoImagePath);
		
		return expRet;
	}

	private CValue expGetLastLoginStatus() 
	{
		expRet.forceInt(lastLoginStatus);
		return expRet;
	}
	
	private void onError(Exception e, String szMsg )
    {
		// Every error routed here gets code 1001 and the caller's message. Only the exception's
		// message is logged, and CNDONERROR is raised without CNDLOGINFAILED.
		Error = 1001;
		szError = szMsg;
		Log.Log("OnError: "+e.getMessage());
		ho.pushEvent(CNDONERROR, 0);
    }
    
    private void fillPlayerData() 
    {	
    	// The query completes asynchronously, so the fields change only inside the callback. On
    	// success the icon save raises CNDONPLAYERINFO later; on failure only CNDONERROR is raised
    	// and the text fields are cleared.
    	mPlayersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
	                @Override
	                public void onComplete(Task<Player> task) {
	                    if (task.isSuccessful()) {

	                    	PlayerName = task.getResult().getDisplayName();
	                    	
	                    	PlayerId = task.getResult().getPlayerId();
	                    	
	                    	PhotoUrl = task.getResult().getHiResImageUrl();
	                    	
	                    	makePlayerIcon(task.getResult().getHiResImageUri());
	                    	
	                        // Have the data
	                    } 
	                    else {
	                        // Error occurred getting data
	                        Exception exception = task.getException();
	                        onError(exception,"Error collecting data ...");
	                        PlayerName = "";
	        				PlayerId= "";
	        				PhotoUrl="";
	                    }
	                }
	            });
    }
    
    
	public void makePlayerIcon(Uri iconUri) 
	{		
        // The image loads asynchronously; the listener both saves the file and raises the
        // player-info event.
        ImageManager mgr = ImageManager.create(MMFRuntime.inst.getApplicationContext()); 

        // request the load and set the result listener
        mgr.loadImage(new ImageManager.OnImageLoadedListener() {
                  
                  @Override
                  public void onImageLoaded(Uri imageUri, Drawable drawable, boolean isRequestedDrawable) {
                          // If the image loaded completely, save it as the player icon
                          if (isRequestedDrawable) {                      
                        	  
                        	  // The drawable is cast to BitmapDrawable and its bitmap copied
                        	  // before compression.
                        	  Bitmap bmp = Bitmap.createBitmap(((BitmapDrawable)drawable).getBitmap());
                        	  
                        	  if (bmp != null) {
                        		  
                        		  // find the file path
                        		  File f = new File(MMFRuntime.inst.getFilesDir().getAbsolutePath(),"player_icon.png");
                        		  
                        		  
                        		  // The path is cleared before writing, so a failed write leaves
                        		  // it empty, and it is set only after compress returns.
                        		  PhotoImagePath = "";
                        		  FileOutputStream fo;
                        		  try {
                        			  fo = new FileOutputStream(f);
                            		  bmp.compress(Bitmap.CompressFormat.PNG, 100, fo);
                            		  
                            		  PhotoImagePath = f.getAbsolutePath();
                            		  
                            		  fo.flush();
                            		  fo.close();
                        		  } catch (IOException e) {
                        			  e.printStackTrace();
								  }
                        	  }
                        	  
                          }
                          
                          // The event is raised even when the image did not load or save, so a
                          // handler can find PhotoImagePath empty.
                          ho.pushEvent(CNDONPLAYERINFO, 0);
                  }
          }, iconUri);

	}

}

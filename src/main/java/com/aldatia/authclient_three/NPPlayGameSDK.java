/*
 * Signs a game player in through Google Play Games services or a guest account on an HTTP auth
 * server. It stores the result through LocalData and reports numbered NPLoginName events to an
 * onNPServiceListener, buffering them in NPUserData until one is set. initPlayGameServices
 * registers lifecycle callbacks; when the tracked activity is created, they build the
 * GoogleApiClient and four AuthHttpClient listeners. Each start checks the network and a
 * maintenance status, and that reply runs loginProcess, which leads to connect() or a guest
 * request. Two step-numbered dialog machines handle account switch/bind and token-based transfer
 * with a countdown, and the host must forward onActivityResult.
 */
package com.aldatia.authclient_three;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestBuffer;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.games.stats.Stats;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.aldatia.auth.util.NPGameInfo;
import com.aldatia.auth.util.NPGameLog;
import com.aldatia.auth.util.NPResolutionCounter;
import com.aldatia.auth.util.NPUserData;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.niceplayevent.AldaTiaEvent;
import com.aldatia.niceplaygb.AldaTiaGBillingInBackGroundV3;
import com.aldatia.niceplaytoollist.NPToolList;
import com.aldatia.niceplaytoollist.NPToolWebView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton that holds all SDK state. It implements the GoogleApiClient connection callbacks and
 * the quest listener, so the client built in onActivityCreated reports straight back to this
 * object.
 */
public class NPPlayGameSDK implements GoogleApiClient.OnConnectionFailedListener,GoogleApiClient.ConnectionCallbacks, QuestUpdateListener{
	    
		private Activity mAct;
	    
	    //AldaTiaLogin Status Code 0 : Sign out Successful 
	    //AldaTiaLogin Status Code 1 : AldaTia Login Successful
	    //AldaTiaLogin Status Code 2 : not Google Play Sign in
	    //AldaTiaLogin Status Code 10 : Google Play Sign in Successful
	    //AldaTiaLogin Status Code 24 : Binding Successful
	    //AldaTiaLogin Status Code 25 : Switch Account Successful
	    //AldaTiaLogin Status Code 35 : Account Transfer Successful
	    //AldaTiaLogin Status Code -1 : Fail
	    //AldaTiaLogin Status Code -21 : Bind failure
	    //AldaTiaLogin Status Code -25 : Switch OpenID Login Error
	    //AldaTiaLogin Status Code -26 : Switch Bind Dialog Close
	    //AldaTiaLogin Status Code -35 : Account Transfer Dialog Close
	    //AldaTiaLogin Status Code -500 : Internet Connection Faiure
		 
		//QuestLisenter
		//AldaTiaLogin Status Code 3 : Quest Success Complete
		//AldaTiaLogin Status Code 4 : Quest Claim Reward Success
	
		public static final int EN = 0;
		public static final int ZH_TW = 1;
		public static final int ZH_CN = 2;
		public static final int KR = 3;
	
		/**
		 * Channel name sent with every Google sign-in, switch, bind query and transfer request. It
		 * is also matched against the server's BindingOpenIDArray to set isGooglePlayBinding.
		 */
		private static final String OpenIDChannel = "GooglePlay";
		/**
		 * Message.what posted by the countdown thread; handler turns it into a setDialogTime call.
		 */
		private static final int UPDATE_DIALOG_TIME = 888;
		
		 // Google Play Game Check
		private static final String GooglePlayGamePackageName = "com.google.android.play.games";
		
		// Google Play Store Check
		// Google Play Store Pakcage Name 
		private static final String GooglePlayStorePackageNameOld = "com.google.market";
		/**
		 * checkGooglePlayAppInstalled treats either store package as present. Without one, the
		 * sign-in paths fall back to guest login, or the switch/bind dialog shows its step 3.
		 */
		private static final String GooglePlayStorePackageNameNew = "com.android.vending";
		
		// Request code to use when launching the resolution activity
		private static int RC_SIGN_IN = 9001;
		// Request code for the achievements and leaderboards screens
	    private static int RC_UNUSED = 5001;
	    
	    /**
	     * Error code of the last failed connection. onActivityResult treats 6
	     * (ConnectionResult.RESOLUTION_REQUIRED) differently when deciding on the guest fallback.
	     */
	    private static int onConnectionFailedCode = 0;
	    
	    /**
	     * Lifetime in seconds of a saved transfer token. getAccountTransferToken refuses a token
	     * older than this, and the countdown starts from LIMIT_TIME minus the token's age.
	     */
	    private static final int LIMIT_TIME = 180;
	    
	    /**
	     * Step number of the transfer dialog now shown, 0 when it is closed. onActivityStarted,
	     * getAccountTransferToken and the countdown loop all test for 5, the step that shows the
	     * token.
	     */
	    public static int currentDialog = 0;
	    public static int wmX=-1;
		public static int wmY=-1; 
	    /**
	     * Set by onStop and cleared by loginProcess. While it is true, a cancelled sign-in that
	     * failed with code 6 does not fall back to guest login.
	     */
	    private static boolean isRestart = false;
	    
	    /**
	     * True when a sign-in was asked for explicitly. It lets onConnectionFailed start a
	     * resolution even after the one automatic attempt is used up.
	     */
	    public static boolean mSignInClicked = false;
	    
	    private static final String TAG = "NPGameLog"; 
	    private static final String str_gotosetting = "\u60a8\u5c1a\u672a\u6388\u4e88\u904a\u6232\u57f7\u884c\u6240\u9700\u4e4b\u5fc5\u8981\u6b0a\u9650\uff0c\u8acb\u6309\u4e0b\u3010\u8a2d\u7f6e\u3011\u524d\u5f80\u8a2d\u5b9a\u3002";
	    private static final String url = "http://support-desk.example/Contact/Index?";
	    /**
	     * Set once the Play Games client has been built in onActivityCreated. Until then,
	     * loginProcess and the public game-service helpers only write a log line.
	     */
	    public static boolean isInitPlayGameServices = false;
	    
		/**
		 * Built in onActivityCreated for the tracked activity and used by every Games call; null
		 * before that.
		 */
		private GoogleApiClient mGoogleApiClient; 
		private ConnectionResult connectionResult;
		/**
		 * Created by getInstance on first call. The lifecycle callbacks and the GoogleApiClient
		 * builder also go through getInstance, so they share this object's state.
		 */
		private static NPPlayGameSDK instance;
		/**
		 * Created in onActivityCreated together with the client; save, select and the saved-games
		 * branch of onActivityResult forward to it.
		 */
		private SavedGames savedGamesData;
		/**
		 * When set, the Google login in onConnected, the transfer token query and the migration
		 * request send testOpenID and testOpenChannel instead of the player's own id.
		 */
		private boolean isTestTransferAccount = false;
		private String testOpenID = "81818189";
		private String testOpenChannel = "DEMO";
		
		/**
		 * When set, the binding query in onConnected and the bind request send testBindOpenID and
		 * testBindOpenChannel.
		 */
		private boolean isTestBindAccount = false;
		private String testBindOpenID = "81818915";
		private String testBindOpenChannel = "DEMO";
		
		private final int REQUEST_CODE_ASK_PERMISSIONS = 599;
		private final String NPLoginName = "AldaTiaLogin";
	    /**
	     * Maintenance dialog size from NPResolutionCounter, computed in setHelmetInfo; helmetWidth
	     * also scales that dialog's button.
	     */
	    private int helmetWidth;
	    private int helmetHeight;
	    
	    private int defaultLanguage=EN;
	    /**
	     * -1 until initPlayGameServices or settingLanguage sets it. Values 0 to 3 match EN, ZH_TW,
	     * ZH_CN and KR; any other value is treated as English by the locale and language-tag
	     * mappings.
	     */
	    private int language = -1;
	    /**
	     * Receiver of NPLoginName events. While it is null, SendListenerAfterActive buffers the
	     * latest event instead of sending it.
	     */
	    onNPServiceListener mListener = null;
	    /**
	     * One client shared by the maintenance, auth, switch/bind and transfer listeners. Each
	     * create method reuses it when it exists and only adds its own listener.
	     */
	    AuthHttpClient authhttpclient = null;
	    private NPUserData npUserData = null;
	    /**
	     * Player id from the latest Google connection. Switch requests, plain Google logins,
	     * storage in processAuthJsonData and Google deactivation all read it.
	     */
	    private String openID = "";
	    /**
	     * Player id and channel captured by onConnected during a bind. bindingGooglePlayAcc reads
	     * them later, when the binding query returns code 3.
	     */
	    private String bindingOpenID = "";
	    private String bindingOpenIDChannel = "";
	    /**
	     * Token typed into transfer step 4; step 8 sends it when the player confirms the
	     * migration.
	     */
	    private String temp_token = "";
		public static boolean sslStatus =true;
	    /**
	     * Full class name of the activity to track. An empty value means the launcher activity is
	     * tracked instead.
	     */
	    private String mainActivityFullPath = "";
	    
		/**
		 * Role id and level returned by a transfer token query, shown in transfer step 8.
		 */
		private String roleID = "";
		private String roleLevel = "";
		private long second; //倒数计时的秒
        private long minute; //倒数计时的分
	    private AlertDialog settingDialog;
	    private AlertDialog hintDialog;
	    /**
	     * The switch/bind and transfer dialogs are created anew each time their public show method
	     * runs. The step methods only reconfigure the existing dialog.
	     */
	    private CustomDialog transferCustomDialog = null;
	    private CustomDialog switchBindCustomDialog = null;
	    /**
	     * Created on first need and reused; both of its buttons retry onStart one second later.
	     */
	    private CustomDialog InternetCustomDialog = null;
		private CustomDialog loginCustomDialog = null;
		/**
		 * Non-null while a maintenance notice exists. onStart skips the maintenance query while
		 * the notice is showing, and onActivityCreated discards any leftover one.
		 */
		private MaintainDialog maintainCustomDialog = null;
		/**
		 * JSON holding userID and userLevel from showTransferCustomDialog, sent with a transfer
		 * token request.
		 */
		private String gameRoleInfo = "";
		/**
		 * Set when the tracked activity pauses and cleared after the next start has run. It lets
		 * getAccountTransferToken tell a return from background, where it shows the expiry step,
		 * from a fresh request, where it fetches a new token.
		 */
		private boolean isOnStart = false;
		/**
		 * True when the latest auth reply listed the GooglePlay channel; every login bundle
		 * carries it.
		 */
		private boolean isGooglePlayBinding = false;
		/**
		 * True while a resolution activity is expected to report back; it stops a second
		 * resolution from starting.
		 */
		private boolean mResolvingConnectionFailure = false;
		/**
		 * Allows one automatic resolution per instance. onConnectionFailed clears it on first use,
		 * and nothing in this class sets it back.
		 */
		private boolean mAutoStartSignInflow = true;
		
		/**
		 * Marks that the next Google connection is for switching or binding. onConnected reads
		 * these flags to choose SwitchOpenID or QueryOpenID instead of a plain login.
		 */
		private boolean isSwitchAccount = false;
		private boolean isBindAccount = false;
		/**
		 * The countdown loop stops when this is false. It is cleared by leaving step 5 through
		 * Back or Cancel, by onActivityStopped, and when the time runs out.
		 */
		private volatile boolean running = true;
		// the countdown thread now running; an older one still asleep stops when it wakes
		private volatile Thread countdownThread = null;
		private boolean isRequestPermissions = false;
		/**
		 * 0 for landscape, 1 for portrait. It is set by setHelmetInfo and used to size the
		 * maintenance dialog button.
		 */
		private int npOrientation = 0;
		
	    public NPPlayGameSDK(){
	    }
	    
	    /**
	     * Returns the one shared instance, creating it on the first call.
	     */
	    public static NPPlayGameSDK getInstance(){
	    	Log.i(TAG,"getInstance()");
	        if (instance == null) {
			    instance = new NPPlayGameSDK();
	        }
			return instance;
	    }
	    
	    public static void setSSL(boolean set){
	        sslStatus = set;
	    }
	    
	    /**
	     * onStart proceeds to the billing check and the maintenance query only when this
	     * reflection lookup finds the BaseGameUtils activity class.
	     */
	    private boolean CheckBaseGameUtilsClassExist(){
	    	try{
	    		Class.forName("com.google.example.games.basegameutils.BaseGameActivity");
	    	} catch (ClassNotFoundException e) {
	    	    Log.e(TAG, "BaseGameUtils class not exist!");
	    		return false;
	    	}
	    	Log.i(TAG, "BaseGameUtils class exist!");
	    	return true;
	    }
		
		/**
		 * Exact comparison of the activity's full class name with mainActivityFullPath; compareTo
		 * returns 0 only for equal strings.
		 */
		private boolean isMainActivity(Activity act){
			Log.i(TAG,"mainActivityFullPath = " + act.getClass().getName());
			Log.i(TAG,"isMainActivity = " + act.getClass().getName().compareTo(mainActivityFullPath)); 
			if(act.getClass().getName().compareTo(mainActivityFullPath) == 0){
				return true;
			}
			return false;
		}
	    
		/**
		 * True only when the launch intent has a category set and every category in it is
		 * LAUNCHER. An empty set also counts as launcher, while a null set does not. For example,
		 * categories {LAUNCHER, DEFAULT} give false.
		 */
		private boolean isLauncher(Activity act){
	    	Set<String> categories = act.getIntent().getCategories();
	    	if (categories != null) {
	    	    String[] categoriesarray = categories.toArray(new String[categories.size()]);
	    	    for (String s : categoriesarray) {
	    	    	if(s.equals("android.intent.category.LAUNCHER")){
	    	    		continue;
	    	    	}
	    	    	Log.i(TAG, act.getLocalClassName()+" is not Launcher");
	    	    	return false;
	    	    }
	    	    return true;
	    	}
	    	Log.i(TAG,act.getLocalClassName()+" categories = null");
	    	return false;
	    }
		
		/**
		 * Takes effect only after getInstance has created the instance. If an event was buffered
		 * while no listener existed (the buffered message is non-empty), it is replayed at once to
		 * the new listener; the buffer itself is left unchanged.
		 */
		public void setPlayGameServiceListener(onNPServiceListener l) {
			if(instance!=null){
				this.mListener = l;
				if(NPUserData.ListenerMessage.length()!=0){
					SendListenerAfterActive(NPUserData.ListenerState,NPUserData.ListenerCode,
							NPUserData.ListenerMessage,NPUserData.ListenerBundle);
				}
			}
		}
	    
			
		/**
		 * Maintenance replies: code 1 carries the status JSON. Every other code, 2000 included,
		 * goes straight to loginProcess, so a failed maintenance query does not stop sign-in.
		 */
		private void createMaintainHttpClient(){
			if( this.authhttpclient == null ){
				this.authhttpclient = new AuthHttpClient( mAct );
			}
			authhttpclient.setMaintainHttpListener(new AuthHttpClient.OnMaintainHttpListener() {
				@Override
				public void onEvent(int Code, String Message, String jsonData,int type) {
					switch(Code){
					case 1:
						processHelmetJsonData(jsonData,type);
						break;
					case 2000:
						loginProcess(mAct);
						break;
					default:
						loginProcess(mAct);
						break;
					}
				}
			});
		}
		
	    /**
	     * Sign-in replies. Code 1 is stored and reported through processAuthJsonData. Network and
	     * app key failures map to fixed events, and every other code shows the login failure
	     * dialog.
	     */
	    private void createAuthHttpClient(){
			if( this.authhttpclient == null ){
				this.authhttpclient = new AuthHttpClient( mAct );
			}
			authhttpclient.setAuthHttpListener(
					new AuthHttpClient.OnAuthHttpListener() {
						@Override 
						public void onEvent(int Code,String Message, String jsonData,int authCommandType){
							switch(Code){
								case 1:
									// A successful deactivation carries no login payload, so it is
									// neither stored nor reported.
									if(authCommandType != AuthCommandType.DeactiveAccount.getIntValue()){
									   processAuthJsonData(jsonData,authCommandType);
									}
									break;
								// Network failure: event -500 goes out and the retry dialog is
								// shown.
								case -500:
								SendListenerAfterActive(NPLoginName, -500, "Internet error" , null);
								showInternetCustomDialog();
								break;
								case -501:
								SendListenerAfterActive(NPLoginName, -1, "Appid or Appkey error" , null);
								break;
								// Any other code becomes a short error name; for example, -110
								// gives PasswordError. The dialog shows the number, and the name
								// goes out with event -1 only when the player closes the dialog.
								default:
								String errorMessage;
								if(Code == -3){
									errorMessage = "Maintain";
								}else if (Code == -2){
									errorMessage = "Data_Not_Exists";
								}else if (Code == -1){
									errorMessage = "Fail";
								}else if (Code == 0){
									errorMessage = "Default";
								}else if (Code == -100){
									errorMessage = "SignError";
								}else if (Code == -101){
									errorMessage = "AppIDError";
								}else if (Code == -102){			
									errorMessage = "PackageNameError";
								}else if (Code == -106){	
									errorMessage = "AppKeyError";
								}else if (Code == -107){	
									errorMessage = "AccountError";
								}else if (Code == -108){	
									errorMessage = "AccountClosed";
								}else if (Code == -109){
									errorMessage = "AccountDisable";
								}else if (Code == -110){	
									errorMessage = "PasswordError";
								}else if (Code == -113){	
									errorMessage = "OpenIDChannelError";
								}else if (Code == -115){
									errorMessage = "AccountBoundFail";
								}else if (Code == -200){	
									errorMessage = "Expires";
								}else if (Code == -9999){	
									errorMessage = "SystemError";
								}else{
									errorMessage = "ServerHttpStatusError";
								}
								
								final String message = errorMessage;
								Log.d(TAG,"Code = "+Code+", errorMessage = "+errorMessage);
								final int mCode = Code;
								
								// The dialog is built on the UI thread the first time; later
								// failures reuse it.
								if(loginCustomDialog == null){
									mAct.runOnUiThread(new Runnable()
							 		{			
							 			@Override
										public void run() 
										{
							 				loginCustomDialog = new CustomDialog(mAct,300,150,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						 			    	showLoginCustomDialog(mCode,message);
						 			    	loginCustomDialog.show();
							 			}
									});
								}else{								
					 				showLoginCustomDialog(mCode,message);
					 				loginCustomDialog.show();
								}
					 			Log.i(TAG,"Code : "+Code);
								Log.i(TAG,"登入失敗回傳 : "+Message);
								break;
							}
						} 
					} 
			);
	    }
	    
	    /**
	     * Switch/bind replies. Code 1 finishes a bind (step 6, then event 24) or a switch (event
	     * 25). Code 3 to a query leads to the bind request, and code 2 shows step 4. Any other
	     * code shows step 9, 7 or 10 by command, with the code in brackets.
	     */
	    private void createSwitchBindingHttpClient(){
	    	Log.e(TAG,"createSwitchBindingHttpClient");
			if( this.authhttpclient == null ){
				this.authhttpclient = new AuthHttpClient( mAct );
			}
			authhttpclient.setSwitchBindingHttpListener(
					new AuthHttpClient.OnSwitchBindingHttpListener() {
						@Override 
						public void onEvent(int Code,String Message, String jsonData,int authCommandType){
							Log.i(TAG,"setBindingHttpListener");
							Log.i(TAG,"Code : "+Code);
							final int mCode = Code;
							switch(Code){
								case 1:
									if(authCommandType == AuthCommandType.BindingOpenID.getIntValue()){
										mAct.runOnUiThread(new Runnable(){
													@Override
													public void run(){
														switchBindCustomDialog(6,0);
													}
										});
										processAuthJsonData(jsonData,authCommandType);
									}else if(authCommandType == AuthCommandType.SwitchOpenID.getIntValue()){
										switchBindCustomDialog.dismiss();
										processAuthJsonData(jsonData,authCommandType);	
									}
									break;
								// Code 3 to a query starts the bind. isBindAccount is cleared
								// because the connection it marked has already been handled.
								case 3:
									if(authCommandType == AuthCommandType.QueryOpenID.getIntValue()){
											bindingGooglePlayAcc();
										    isBindAccount = false;
									}
									break;
								// Both branches show step 4, whatever the command.
								case 2:
									if(authCommandType == AuthCommandType.QueryOpenID.getIntValue()){
										mAct.runOnUiThread(new Runnable(){
																			@Override
																			public void run(){
																					switchBindCustomDialog(4,0);
																			}
										});
										isBindAccount = false;
									}else{
										mAct.runOnUiThread(new Runnable(){
																			@Override
																			public void run(){
																					switchBindCustomDialog(4,0);
																			}
										});
										isBindAccount = false;
									}
									break;
								// Every failure clears isBindAccount, so a later Google connection
								// is not treated as a bind.
								default:									
									Log.i(TAG,"Code : "+Code);
									Log.i(TAG,"查詢or綁定or切換失敗回傳 : "+Message);
									isBindAccount = false;
									if(authCommandType == AuthCommandType.QueryOpenID.getIntValue()){
										mAct.runOnUiThread(new Runnable(){
											@Override
											public void run(){
												switchBindCustomDialog(9,mCode);
											}
										});
									}
									if(authCommandType == AuthCommandType.BindingOpenID.getIntValue()){
										mAct.runOnUiThread(new Runnable(){
											@Override
											public void run(){
												switchBindCustomDialog(7,mCode);
											}
										});
									}
									if(authCommandType == AuthCommandType.SwitchOpenID.getIntValue()){
										mAct.runOnUiThread(new Runnable(){
											@Override
											public void run(){
												switchBindCustomDialog(10,mCode);
											}
										});
									}
									break;
								}
							} 
					} 
			);
		}
	    
	    /**
	     * Transfer replies. Only the command the reply belongs to decides which branch runs, and
	     * any unlisted code ends in step 13.
	     */
	    private void createTransferHttpClient(){
	    	Log.e(TAG,"createSwitchBindingHttpClient");
			if( this.authhttpclient == null ){
				this.authhttpclient = new AuthHttpClient( mAct );
			}
			authhttpclient.setTransferHttpListener(
					new AuthHttpClient.OnTransferHttpListener() {
						@Override 
						public void onEvent(int Code,String Message, String jsonData,int authCommandType){
							Log.i(TAG,"setTransferHttpListener");
							final int mCode = Code;
							switch(Code){
								case 1:
									// Token issued: it is stored with the current time and shown
									// in step 5.
									if(authCommandType == AuthCommandType.GetAccTransferToken.getIntValue()){
												   processTransferJsonData(jsonData,authCommandType);
									}else if(authCommandType == AuthCommandType.UseAccountMigrate.getIntValue()){
										                 mAct.runOnUiThread(new Runnable(){
										                	@Override
											 				public void run() 
											 				{
										                		if(LocalData.getOpenID(mAct, false).compareTo("") != 0 
												      					&&	LocalData.getOpenID(mAct, false).length() != 0 ){
						                						     aldaTiaApiConnection(AuthCommandType.AccountMigrateLogin,
						                						    		 		LocalData.getOpenID(mAct, true), 
						                						    		 		OpenIDChannel, 
						                						    		 		"", "");
										                		}else{
										                		  Log.d(TAG,"getOpenID is null");
										                		}
											 				}
										                 });
												   		 
									}else if(authCommandType == AuthCommandType.AccountMigrateLogin.getIntValue()){
									                     // The migration login reply is stored like a switch
									                     // and then reported through transfer step 12.
									                     processAuthJsonData(jsonData,authCommandType);
									}
									break;
								// Codes 8, 9, -200, -129 and -130 matter only for a token query.
								// Code 8 carries the source role to confirm in step 8; the others
								// show steps 7, 10, 11 and 9.
								case 8:
									if(authCommandType == AuthCommandType.TransferTokenQuery.getIntValue()){
											      processTransferBindJsonData(jsonData);
									}
									break;
								case 9:
									if(authCommandType == AuthCommandType.TransferTokenQuery.getIntValue()){
										          mAct.runOnUiThread(new Runnable(){
														@Override
														public void run(){
															switchTransferCustomDialog(7,0,null);
														}
										          });
									}
									break;
								// Code 10 to a token request shows step 15.
								case 10:
									if(authCommandType == AuthCommandType.GetAccTransferToken.getIntValue()){
								              mAct.runOnUiThread(new Runnable(){
													@Override
													public void run(){
										                  switchTransferCustomDialog(15,0,null);
													}
								              });
								    }
									break;
								case -200:
									if(authCommandType == AuthCommandType.TransferTokenQuery.getIntValue()){
										          mAct.runOnUiThread(new Runnable(){
														@Override
														public void run(){
															switchTransferCustomDialog(10,0,null);
														}
										          });
									}
									break;
								case -129:
									if(authCommandType == AuthCommandType.TransferTokenQuery.getIntValue()){
                                              mAct.runOnUiThread(new Runnable(){
												   @Override
												   public void run(){
														switchTransferCustomDialog(11,0,null);
												   }
                                              });
									}
									break;
								case -130:
									if(authCommandType == AuthCommandType.TransferTokenQuery.getIntValue()){
										          mAct.runOnUiThread(new Runnable(){
														@Override
														public void run(){
												              switchTransferCustomDialog(9,0,null);
														}
										          });
									}
									break;
								// Any other code, for any transfer command, shows step 13 with the
								// number.
								default:									
									mAct.runOnUiThread(new Runnable(){
										@Override
										public void run(){
											switchTransferCustomDialog(13,mCode,null);
										}
									});
									Log.i(TAG,"Code : "+mCode);
									Log.i(TAG,"查詢or綁定or切換失敗回傳 : "+Message);
									break;
							}
						} 
					} 
			);
		}
	    
	    /**
	     * The overloads fill missing arguments with empty strings until they reach the
	     * nine-argument form. Each one returns without sending while AuthHttpClient.isNetWorking
	     * is true, so a call made during another request is dropped, not queued.
	     */
	    private void aldaTiaApiConnection(AuthCommandType t, String openID, String openIDChannel, String account, String password){
	    	aldaTiaApiConnection(t, openID, openIDChannel, account, password,"","");
	    }
	    	
        private void aldaTiaApiConnection(AuthCommandType t, String openID, String openIDChannel, String account, String password,String npUID, String token){
			if(AuthHttpClient.isNetWorking == false){
				aldaTiaApiConnection(t, openID, openIDChannel, account, password,npUID,"",token);
			}
	    }
		
	    private void aldaTiaApiConnection(AuthCommandType t, String openID, String openIDChannel, String account, String password,String npUID, String npGameUID, String token){
			if(AuthHttpClient.isNetWorking == false){
				aldaTiaApiConnection(t, openID, openIDChannel, account, password,npUID,npGameUID,token,"");
			}
	    }

        /**
         * Full form. authhttpclient must already exist, which the create methods called in
         * onActivityCreated ensure.
         */
        private void aldaTiaApiConnection(AuthCommandType t, String openID, String openIDChannel, String account, String password,String npUID, String npGameUID, String token, String gameRoleInfo){
			if(AuthHttpClient.isNetWorking == false){
	    		authhttpclient.authHttpConnection(mAct,t, openID, openIDChannel, account, password,npUID,npGameUID,token,gameRoleInfo);
			}
	    }
	    
	    /**
	     * Reads ResultObj.Obj.MaintainStatus[0]. Appid and MaintainType are read but not kept, so
	     * a reply missing either throws. Status 0 starts loginProcess; any other value shows the
	     * maintenance dialog, with the literal announcement "null" replaced by "system error". On
	     * any parse error only a log line is written and no login starts.
	     */
	    private void processHelmetJsonData(String Data,int authCommandType){
		    try{
		    	NPGameLog.d("NPGameLog","Helmet = "+Data);
			    JSONObject insideobj = new JSONObject(Data).getJSONObject("ResultObj").getJSONObject("Obj")
			    		.getJSONArray("MaintainStatus").getJSONObject(0);
				insideobj.getString("Appid");
				insideobj.getInt("MaintainType");
				int maintainStatus_int = insideobj.getInt("MaintainStatus");
				String maintainTitle = insideobj.getString("MaintainTitle");
				String maintainAnnouncement = insideobj.getString("MaintainAnnouncement");
				if(maintainStatus_int == 0){
					loginProcess(mAct);					
				}else{
					if(maintainAnnouncement.compareTo("null") == 0){
						showMaintainCustomDialog(maintainTitle,"system error");
					}else{
						showMaintainCustomDialog(maintainTitle,maintainAnnouncement);
					}
					
				}
		    }catch(Exception e){
				Log.i("AuthClient",e.toString());
			}
	    }
	    
        /**
         * Turns a successful auth reply into stored credentials and one NPLoginName event. A
         * missing Account, Token, NPGameUID or NPUID throws, and the whole reply is then dropped.
         * Password is read only for a guest login. The switch picks what to store by command
         * value, and the command then picks the event: step 12 for migration, 25 for switch, 24
         * for bind, 1 otherwise.
         */
        private void processAuthJsonData(String Data,int authCommandType){
            try{
                JSONObject jObj = new JSONObject(Data);
                String npAccount = jObj.getString("Account");
                String npPassword = "";
                if(authCommandType == AuthCommandType.GuestLogin.getIntValue()){
                	if(jObj.getString("Password") != null){
                	   npPassword = jObj.getString("Password");
                	}
                }
                String npToken = jObj.getString("Token");
                String npGameUid = jObj.getString("NPGameUID");
                Log.d(TAG,"gameUID : "+npGameUid);
                String npUid = jObj.getString("NPUID");
                String npBindingChannel = "";
                List<String> list = new ArrayList<String>();
                isGooglePlayBinding = false;
                // Example: ["GooglePlay","Other"] sets npBindingChannel to GooglePlay and
                // isGooglePlayBinding to true. A missing or null array leaves both cleared.
                if (!jObj.isNull("BindingOpenIDArray")) {
                	JSONArray jBindingOpenIDArray = new JSONArray(jObj.getString("BindingOpenIDArray"));
		            for (int i = 0; i < jBindingOpenIDArray.length(); i++){   
		            	list.add(jBindingOpenIDArray.getString(i));
		            	if(jBindingOpenIDArray.getString(i).compareTo(OpenIDChannel) == 0){
		            		npBindingChannel = OpenIDChannel;
		            		isGooglePlayBinding = true;
		            	}
		            }
                }
                
                switch (authCommandType){
                	// Stores the Google id under the GOOGLE position. If a different Google id was
                	// stored before, its transfer time and token are dropped first, so a token
                	// saved for another account is not offered again.
                	case 0:
                	   Log.d(TAG,"save OpenID");
                	   if(LocalData.getOpenID(mAct, false).compareTo("") != 0 
		      					&&	LocalData.getOpenID(mAct, false).length() != 0 ){
                		  if(openID.compareTo(LocalData.getOpenID(mAct, true)) != 0){
                             LocalData.clearCurrentTimeAndToken(mAct);
                    	  }
                	   }
                	   LocalData.clearAuthLocalData(mAct);
                	   LocalData.saveNPAuthData(mAct,openID, NPPlayGameKeys.GOOGLE.toString(), npUid, npGameUid, npAccount, npPassword, npBindingChannel); 
                	   if(!LocalData.isOpenIDLoginLocalDateExist(mAct)){
                		   Log.d(TAG,"save local data fail");
                	   }
                	  break;
                	// Stores the guest account under the ALDATIA position and shows the account
                	// name in a toast. A different stored account loses its transfer token, and
                	// the old auth data is wiped only when the reply carried a password.
                	case 1:
                		Log.d(TAG,"save Guest");
                		if(LocalData.getAccount(mAct, false).compareTo("") != 0 
		      					&&	LocalData.getAccount(mAct, false).length() != 0 ){
                		   if(npAccount.compareTo(LocalData.getAccount(mAct, true)) != 0){
                			  LocalData.clearCurrentTimeAndToken(mAct);
                		   }
                		}
                		if(npPassword.compareTo("") != 0 ){
                		    LocalData.clearAuthLocalData(mAct);
                		}  
                    	LocalData.saveNPAuthData(mAct,"", NPPlayGameKeys.ALDATIA.toString(), npUid, npGameUid, npAccount, npPassword, npBindingChannel); 
                		if(!LocalData.isGuestLoginLocalDateExist(mAct)){
                			Log.d(TAG,"save local data fail");
                		}                			  
                	    ToastCustom.makeText(mAct, npAccount).show();
                		break;
                	// Bind: the stored account now carries the Google id captured while binding.
                	case 3:
                		Log.d(TAG,"bind save OpenID");
                		LocalData.clearAuthLocalData(mAct);
                	    LocalData.saveNPAuthData(mAct,bindingOpenID, NPPlayGameKeys.GOOGLE.toString(), npUid, npGameUid, npAccount, npPassword, npBindingChannel); 
                	    if(!LocalData.isOpenIDLoginLocalDateExist(mAct)){
             		       Log.d(TAG,"save local data fail");
                	    }
                		break;
                	// Repeats case 1, including the toast.
                	case 8:
                		Log.d(TAG,"QALogin save Guest");
                		if(LocalData.getAccount(mAct, false).compareTo("") != 0 
		      					&&	LocalData.getAccount(mAct, false).length() != 0 ){
                		   if(npAccount.compareTo(LocalData.getAccount(mAct, true)) != 0){
                			  LocalData.clearCurrentTimeAndToken(mAct);
                		   }
                		}
                		if(npPassword.compareTo("") != 0 ){
                		   LocalData.clearAuthLocalData(mAct);
                		} 
                		LocalData.saveNPAuthData(mAct,"", NPPlayGameKeys.ALDATIA.toString(), npUid, npGameUid, npAccount, npPassword, npBindingChannel); 
                		if(!LocalData.isGuestLoginLocalDateExist(mAct)){
                			Log.d(TAG,"save local data fail");
                		} 
                		ToastCustom.makeText(mAct, npAccount).show();
                		break;
                	// Cases 9 and 10 always wipe the auth data and the transfer token, then store
                	// the Google id from the last connection.
                	case 9:
                		Log.d(TAG,"switch save OpenID");
                		LocalData.clearAuthLocalData(mAct);
                		LocalData.clearCurrentTimeAndToken(mAct);
                		LocalData.saveNPAuthData(mAct, openID, NPPlayGameKeys.GOOGLE.toString(),
                	            		                   npUid, npGameUid, npAccount, npPassword, npBindingChannel);
                		if(!LocalData.isOpenIDLoginLocalDateExist(mAct)){
                           Log.d(TAG,"save local data fail");
                         }
                		break;
                	case 10:
                		Log.d(TAG,"AccountMigrateLogin save OpenID");
                		LocalData.clearAuthLocalData(mAct);
                		LocalData.clearCurrentTimeAndToken(mAct);
                		LocalData.saveNPAuthData(mAct, openID, NPPlayGameKeys.GOOGLE.toString(), 
                	            		                   npUid, npGameUid, npAccount, npPassword, npBindingChannel);
                		if(!LocalData.isOpenIDLoginLocalDateExist(mAct)){
                           Log.d(TAG,"save local data fail");
                         }
                		break;
                }  
                // The bundle carries the game UID, the token and the binding flag, either to the
                // listener or to transfer step 12.
                Bundle b = new Bundle();
                b.putString(NPPlayGameKeys.NPGameUid.toString(),npGameUid);
                b.putString(NPPlayGameKeys.TOKEN.toString(), npToken);
                b.putBoolean(NPPlayGameKeys.IsGooglePlayBinding.toString(),isGooglePlayBinding);
                if(authCommandType == AuthCommandType.AccountMigrateLogin.getIntValue()){
                	switchTransferCustomDialog(12,0,b);
                }else if(authCommandType == AuthCommandType.SwitchOpenID.getIntValue()){
                  SendListenerAfterActive(NPLoginName, 25, "switch account successful", b);
                }else if(authCommandType == AuthCommandType.BindingOpenID.getIntValue()){
                  SendListenerAfterActive(NPLoginName, 24, "binding successful", b);
                }else{
                  SendListenerAfterActive(NPLoginName, 1, "aldatia sign in successful", b);
                }
                
                // Every successful reply also logs an EventGameLogin with ServerID 0.
                eventGameLogin("GAME_LOGIN",npGameUid);
            }catch(Exception e){
            	Log.d(TAG,"Exception");
                Log.i(TAG,e.toString());
            }
        }
        
        /**
         * Saves the issued token with the current time in milliseconds; that time later limits the
         * token to LIMIT_TIME seconds. Step 5 then shows the token and starts the countdown.
         */
        private void processTransferJsonData(String Data,int authCommandType){
            String token;
			try {
				         token = new JSONObject( Data ).getString("AccountTransferToken");
				         long currentTime = System.currentTimeMillis();
                         LocalData.saveCurrentTimeAndToken(mAct, String.valueOf(currentTime), token);
                         mAct.runOnUiThread(new Runnable(){
                        	@Override
			 				public void run() 
			 				{
		                 	  switchTransferCustomDialog(5,0,null);
			 				}
		                 });
			} catch (Exception e) {
				Log.i(TAG,e.toString());
			}
        }
        
        /**
         * GameRoleInfo arrives as a JSON string inside the reply, so it is parsed a second time;
         * its userID and userLevel fill step 8.
         */
        private void processTransferBindJsonData(String Data){
		    try{
		    	JSONObject jObj = new JSONObject( Data );
		    	JSONObject roleInfo = new JSONObject(jObj.getString("GameRoleInfo"));
		        roleID = roleInfo.getString("userID");
		        roleLevel = roleInfo.getString("userLevel");
                switchTransferCustomDialog(8,0,null);
		    }catch(Exception e){
				Log.i(TAG,e.toString());
			}
	    }
		
	    /**
	     * Both need savedGamesData, which is created in onActivityCreated.
	     */
	    public void save(){
			savedGamesData.savedGamesUpdate();
		}
		
		public void select(){
			savedGamesData.savedGamesSelect();
		}
	    
		/**
		 * Sends the bind only when a captured id and channel and a stored guest account and
		 * password all exist. Otherwise event -21 reports the failure.
		 */
		private void bindingGooglePlayAcc(){
			if(bindingOpenID.compareTo("") != 0 && bindingOpenIDChannel.compareTo("") != 0 
					&& LocalData.getAccount(mAct, true).compareTo("") !=0 && LocalData.getPassword(mAct, true).compareTo("")!= 0){
				if(!isTestBindAccount){
				   aldaTiaApiConnection(AuthCommandType.BindingOpenID,bindingOpenID,bindingOpenIDChannel,LocalData.getAccount(mAct, true),LocalData.getPassword(mAct, true));
				}else{
				   aldaTiaApiConnection(AuthCommandType.BindingOpenID,testBindOpenID,testBindOpenChannel,LocalData.getAccount(mAct, true),LocalData.getPassword(mAct, true));
				}
			}else{
				   SendListenerAfterActive(NPLoginName, -21, "綁定錯誤" , null);
			}
		}
		
		/**
		 * Does nothing when not connected. Otherwise it signs out of Games, disconnects and raises
		 * event 0, just as gamesSignOut does.
		 */
		public void cancelBinding() {
			mSignInClicked = false;
			if (mGoogleApiClient.isConnected()) {
				Games.signOut(mGoogleApiClient);
	            mGoogleApiClient.disconnect();
	            SendListenerAfterActive(NPLoginName, 0, "登出成功", null);
	        } 
		}
		
		/**
		 * Only "INIT" and "GAME_LOGIN" produce an analytics event; any other name is only logged.
		 */
		private void eventGameLogin(String EVENT_NAME, String UID){
			AldaTiaEvent logger = new AldaTiaEvent(mAct);
			Bundle b = new Bundle();
			if(EVENT_NAME.equals("INIT")){
				logger.logEvent("EventInit");
		    }else if(EVENT_NAME.equals("GAME_LOGIN")){
		    	b.putString("ServerID", "0");
			    b.putString("UID", UID);
				logger.logEvent("EventGameLogin",b);
		    }
			Log.d(TAG,"EVENT_NAME = "+EVENT_NAME);
		}
		 
		
        /**
         * With a listener, the event goes out at once. Otherwise the name, code and message
         * overwrite the buffer, while bundle keys merge into the stored bundle:
         * IsGooglePlayBinding as a boolean and every other key as a string. Example: a buffered
         * event 10 with DISPLAYNAME followed by event 1 with TOKEN leaves code 1 and a bundle
         * holding both keys.
         */
        private void SendListenerAfterActive(String Name,int code, String Message, Bundle bundle){
			if (mListener!=null) {
				mListener.event(Name, code,Message,bundle);
			}else{			
			       // no listener yet: keep the last event so it can be replayed later
			       if(NPUserData.ListenerBundle == null){
				   NPUserData.ListenerBundle = bundle;
			       }else if(bundle != null && bundle.isEmpty() == false){
				   for(String key : bundle.keySet()){  
					   if(key.compareTo(NPPlayGameKeys.IsGooglePlayBinding.toString())==0){
                          NPUserData.ListenerBundle.putBoolean(key, bundle.getBoolean(key)); 
					   }else{
					      NPUserData.ListenerBundle.putString(key, bundle.getString(key));
					   }
				   }
			       }
				   NPUserData.ListenerCode = code;
				   NPUserData.ListenerMessage = Message;
				   NPUserData.ListenerState = Name;	            	
		    }
        }
		
    	/**
    	 * Receives every status event; the code meanings are listed with the class fields.
    	 */
    	public interface onNPServiceListener {
    		public void event(String Name,int code, String Message, Bundle bundle);
    	}
		
		/**
		 * Changes the request code used to start sign-in resolution and to recognise its result in
		 * onActivityResult.
		 */
		public void setLoginRequestCode(int requestCode){
			RC_SIGN_IN = requestCode;
		}
		
		/**
		 * Rewrites the locale of the tracked activity's resources. Below API 17 the locale field
		 * is set directly; later versions use setLocale. Unknown values fall back to US English.
		 * It needs mAct, so it works only after the tracked activity has been created.
		 */
		public void settingLanguage(int language){
			Log.i(TAG, "start settingLanguage");
			this.language = language;
			Resources resources = mAct.getResources();
			Configuration conf = resources.getConfiguration();
			
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
				switch(language){
				case EN:
					conf.locale = Locale.US;
					break;
				case ZH_TW:
					conf.locale = Locale.TAIWAN;
					break;
				case ZH_CN:
					conf.locale = Locale.CHINA;
					break;
				case KR:
					conf.locale = Locale.KOREA;
					break;
				default:
					conf.locale = Locale.US;
					break;
				}
			}else{
				switch(language){
				case EN:
					conf.setLocale(Locale.US);
					break;
				case ZH_TW:
					conf.setLocale(Locale.TAIWAN);
					break;
				case ZH_CN:
					conf.setLocale(Locale.CHINA);
					break;
				case KR:
					conf.setLocale(Locale.KOREA);
					break;
				default:
					conf.setLocale(Locale.US);
					break;
				}
			}
			resources.updateConfiguration(conf, resources.getDisplayMetrics());
		}
		
		/**
		 * These overloads default the language to -1, which means EN, and the main activity path
		 * to empty, which means the launcher activity is tracked.
		 */
		public void initPlayGameServices(Application application,String AppID,String Appkey){ 
			initPlayGameServices(application,AppID,Appkey,-1,"");
		}
		
		public void initPlayGameServices(Application application,String AppID,String Appkey,int language){ 
			initPlayGameServices(application,AppID,Appkey,language,"");
		}
		
		public void initPlayGameServices(Application application,String AppID,String Appkey,String MainActivityFullPath){ 
			initPlayGameServices(application,AppID,Appkey,-1,MainActivityFullPath);
		}
		
		/**
		 * Must run before the tracked activity is created, because the callbacks registered here
		 * build the client in onActivityCreated. The app id is upper-cased and trimmed, so " ab12
		 * " becomes "AB12"; the key is stored as given.
		 */
		public void initPlayGameServices(Application application,String AppID,String Appkey,int language,String MainActivityFullPath){ 
			if(language == -1){
				this.language = defaultLanguage;
			}else{
				this.language = language;
			}
			this.mainActivityFullPath = MainActivityFullPath;
			application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
			AuthHttpClient.AppID = AppID.toUpperCase().trim();
			AuthHttpClient.AppKey = Appkey;
		}
		
		// Only the launcher activity (or the given main activity) drives the SDK lifecycle
		private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

			// Resume, save-state and destroy only run the activity check and take no action.
			@Override
			public void onActivityResumed(Activity act) {
				Log.i(TAG, "onResume");	
				if(mainActivityFullPath.compareTo("") == 0 || mainActivityFullPath.length() == 0){
					if(isLauncher(act)){
					}
				}else{
					if(isMainActivity(act)){
					}
				}
				
			}
			
			// Marks that the next start is a return from background.
			@Override
			public void onActivityPaused(Activity act) {
				Log.i(TAG, "onPause");
				if((mainActivityFullPath.compareTo("") == 0 || mainActivityFullPath.length() == 0)
						? isLauncher(act) : isMainActivity(act)){
					isOnStart = true;
				}
			}
			
			// Leaving the tracked activity runs onStop, which disconnects Games and closes the
			// network and hint dialogs, and stops the countdown.
			@Override
			public void onActivityStopped(Activity act) {
				if((mainActivityFullPath.compareTo("") == 0 || mainActivityFullPath.length() == 0)
						? isLauncher(act) : isMainActivity(act)){
					act.runOnUiThread(new Runnable(){
						@Override
						public void run() 
						{
							onStop(mAct);
						}
					});
					running = false;
				}
			}
			
			// mAct is updated before onStart runs, so dialogs and requests use the live activity.
			// If transfer step 5 was showing, the token is checked again while isOnStart is still
			// true: an expired token shows step 6, otherwise the countdown restarts.
			@Override
			public void onActivityStarted(Activity act) {
				Log.i(TAG, "onStart");
				if((mainActivityFullPath.compareTo("") == 0 || mainActivityFullPath.length() == 0)
						? isLauncher(act) : isMainActivity(act)){
					NPPlayGameSDK.getInstance().mAct = act;
					act.runOnUiThread(new Runnable(){
						@Override
						public void run() 
						{
							onStart(mAct);
							if(currentDialog == 5){
			                    getAccountTransferToken();
						    }		
							isOnStart = false;
						}
					});
				}
			}
			
			@Override
			public void onActivitySaveInstanceState(Activity act, Bundle arg1) {
				if(mainActivityFullPath.compareTo("") == 0 || mainActivityFullPath.length() == 0){
					if(isLauncher(act)){
						
					}
				}else{
					if(isMainActivity(act)){
					}
				}
			}
			
			@Override
			public void onActivityDestroyed(Activity act) {
				if(mainActivityFullPath.compareTo("") == 0 || mainActivityFullPath.length() == 0){
					if(isLauncher(act)){
						
					}
				}else{
					if(isMainActivity(act)){
					}
				}
			}
			
			// Setup for the tracked activity, in order: mAct first, because setHelmetInfo and
			// AuthHttpClient need it; then the Games client, the four reply listeners, saved
			// games, the INIT event and the locale. A maintenance dialog left from an earlier
			// instance is dismissed and dropped, so onStart will query again.
			@Override
			public void onActivityCreated(final Activity act, Bundle arg1) {
				Log.i(TAG, "onCreate");	
				Log.i(TAG, "ClassName : "+act.getLocalClassName());
				if((mainActivityFullPath.compareTo("") == 0 || mainActivityFullPath.length() == 0)
						? isLauncher(act) : isMainActivity(act)){
					NPPlayGameSDK.getInstance().mAct = act;
					setHelmetInfo();
					mGoogleApiClient = new GoogleApiClient.Builder(act)
					.addConnectionCallbacks(NPPlayGameSDK.getInstance())
					.addOnConnectionFailedListener(NPPlayGameSDK.getInstance())
					.addApi(Games.API)
					.addScope(Games.SCOPE_GAMES)
					.build();

				    isInitPlayGameServices = true;
					Log.i(TAG, "createAuthHttpClient");
					createMaintainHttpClient();
					createAuthHttpClient();
					createSwitchBindingHttpClient();
					createTransferHttpClient();
					savedGamesData = new SavedGames(mGoogleApiClient,act);
				    eventGameLogin("INIT","");
				    settingLanguage(language);
					if(maintainCustomDialog != null){
						if(maintainCustomDialog.isShowing()){
							maintainCustomDialog.dismiss();
						}
						maintainCustomDialog = null;
					}						
				}
			}
		};
		
     	/**
     	 * Opens the system details screen for this app's package.
     	 */
     	private void startAppSettings(){  
	        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);  
	        intent.setData(Uri.parse("package:" + mAct.getPackageName()));  
	        mAct.startActivity(intent);  
	    }
		
		/**
		 * Repeats the login for the stored sign-in position, Google or guest. With no stored
		 * position it only writes a log line.
		 */
		public void refreshToken(){
	    	if( LocalData.getAuthPosition(mAct,true).compareTo(NPPlayGameKeys.GOOGLE.toString()) == 0){
	            Log.d(TAG,"1");
	            aldaTiaApiConnection(AuthCommandType.OpenIDLogin,LocalData.getOpenID(mAct, true), OpenIDChannel, "", "");
	    	}else if(LocalData.getAuthPosition(mAct,true).compareTo(NPPlayGameKeys.ALDATIA.toString()) == 0){
	    		Log.d(TAG,"2");
	            aldaTiaApiConnection(AuthCommandType.GuestLogin,"","",LocalData.getAccount(mAct, true), LocalData.getPassword(mAct, true));
	    	}else{
	    		Log.d("test", "AuthPosition = "+LocalData.getAuthPosition(mAct, true));
	    	}
		}
	    
	    /**
	     * Chooses how to sign in. With no launch query, a returning Google user reconnects, a
	     * returning guest logs in with the stored account, and a user with no stored position
	     * tries Google. Without the Play Store, either Google path becomes a guest login with
	     * empty credentials. A launch query is read as account_password for a QA login.
	     */
	    private void loginProcess(Activity act){ 
	    	LocalData.getSharedPreferencesAllData(act);
	    	isRestart = false;
	    	Log.i(TAG,"Login Start");
	    	if(isInitPlayGameServices){
				// An empty query string means a normal launch.
				if(getAldaTiaQueryString().compareTo("") == 0 && getAldaTiaQueryString().length() <= 0){
                        if(!isFirstSign()){
                        	Log.i(TAG,"is not first sign");
                        	if(LocalData.getAuthPosition(act,true).compareTo(NPPlayGameKeys.GOOGLE.toString()) == 0){
    	    	                if(checkGooglePlayAppInstalled()){
        	    				       mGoogleApiClient.connect();
    	    	                }else{
    	    	                	// No store: a guest login with empty credentials replaces the
    	    	                	// Google connection.
    	    	                	aldaTiaApiConnection(AuthCommandType.GuestLogin,"","","","");
    	    	                }
        	    		    }else if(LocalData.getAuthPosition(act,true).compareTo(NPPlayGameKeys.ALDATIA.toString()) == 0){
        	    		    	aldaTiaApiConnection(AuthCommandType.GuestLogin,"","",LocalData.getAccount(act, true), LocalData.getPassword(act, true));
            			    }else{
            			    	Log.d("test", "AuthPosition = "+LocalData.getAuthPosition(act, true));
            			    }
        				}else{
	        		    	Log.d(TAG,"isFirstSign - after");
	        		    	if(checkGooglePlayAppInstalled()){
	        		    		// Marks the attempt as explicit, so a connection failure opens
	        		    		// resolution.
	        		    		mSignInClicked = true;
	        		    		mGoogleApiClient.connect();
	        		    	}else{
	        		    		aldaTiaApiConnection(AuthCommandType.GuestLogin,"","","","");
	        		    	}
	        		    }
    	        }else{
    	        	  // QA login: query string is "account_password"
    	        	  Log.i(TAG,"QALogin from test");
    	        	  // A split limit of -1 keeps empty parts. "tester_pw1" gives tester and pw1;
    	        	  // "tester" gives an empty password and a failure toast; "a_b_c" uses a and
    	        	  // b.
    	        	  String[] splittedStr = getAldaTiaQueryString().split("_", -1);
    	        	  String Account = splittedStr[0];
    	        	  String Password = splittedStr.length > 1 ? splittedStr[1] : "";
    	        	  // && binds tighter than ||, so this is true when either part is empty.
    	        	  if(Account.compareTo("") == 0 && Account.length() == 0 
    		        			|| Password.compareTo("") == 0 && Password.length() == 0 ){
    	        	     mAct.runOnUiThread(new Runnable(){
    	        	    	@Override
			 				public void run() 
			 				{
					            Toast.makeText(mAct,"QALogin登入失敗",Toast.LENGTH_LONG).show();
			 				}
		                 }); 
    	        	  }else{
    	        	     aldaTiaApiConnection(AuthCommandType.QALogin,"","",Account,Password);
    	        	  }
    	        } 
	    	}else{
	    		Log.d(TAG,"not init");
	    	}
	    }
	    
	    /**
	     * Returns the query part of the launch intent's data URI, or an empty string when there is
	     * no intent, URI or query.
	     */
	    private String getAldaTiaQueryString(){
	    	String querystr = "";
			if(mAct.getIntent() != null){
			   Uri uri = mAct.getIntent().getData(); 
			   if(uri != null){
				  querystr = uri.getQuery() == null ? "" : uri.getQuery();
				  Log.i(TAG,"getquerystr received");
			   }else{
				  Log.i(TAG,"outsite intent uri is null");
			   }
			}else{
			   Log.i(TAG,"outsite intent is null");
			}
			return querystr;
	    }
	    
	    /**
	     * Each start re-checks the network. Without it, event -500 goes out and the retry dialog
	     * is shown. With it, a background billing check runs and then the maintenance query, which
	     * is skipped while a maintenance notice is showing. If the BaseGameUtils class is missing,
	     * nothing is done and no login starts.
	     */
	    private void onStart(Activity act){
	        if(!authhttpclient.isInternetAvailable()){
	    	   SendListenerAfterActive(NPLoginName, -500, "Network error" , null);
			   showInternetCustomDialog();
	    	}else if(CheckBaseGameUtilsClassExist()){
	    	AldaTiaGBillingInBackGroundV3.CheckBackground(mAct.getApplicationContext());
	        if(maintainCustomDialog != null){
	        	   if(maintainCustomDialog.isShowing()){
	        	   }else{
	        		    getHelmetInfo();
	        	   }
	        }else{
	        	getHelmetInfo();
	        }
	    	} 
	    }
	    
	    /**
	     * isRestart records that the activity stopped; onActivityResult reads it before falling
	     * back to guest login.
	     */
	    private void onStop(Activity act){
	    	isRestart = true;
	    	Log.d(TAG,"onStop(): disconnecting");
	        if (isInitPlayGameServices) {
	            if(mGoogleApiClient.isConnected()){
	               mGoogleApiClient.disconnect();
	            }
	        }
	        // Dialogs tied to this activity are closed when it stops.
	        if(InternetCustomDialog != null && InternetCustomDialog.isShowing() ){
	    	    InternetCustomDialog.dismiss();
			}
	        if(hintDialog != null && hintDialog.isShowing()){
	        	hintDialog.dismiss();
	        }
	    }
	    
		public void gamesSignOut() {
			Log.d(TAG,"gamesSignOut(): disconnect");
			mSignInClicked = false;
			if (mGoogleApiClient.isConnected()) {
				Games.signOut(mGoogleApiClient);
	            mGoogleApiClient.disconnect();
	            SendListenerAfterActive(NPLoginName, 0, "登出成功", null);
	        } 
		}
	    
	    /**
	     * Each game-service helper below only writes a log line before initialisation. When the
	     * player is not signed in, isSignedIn sends event 2 and the helper does nothing else.
	     */
	    public void showAchievements() {
	    	if(isInitPlayGameServices){
	    		if(isSignedIn() == true){
	    	    	mAct.startActivityForResult(Games.
	    	        Achievements.getAchievementsIntent(mGoogleApiClient), RC_UNUSED);
	    	    }
	    	}else{
	    		Log.d(TAG,"not init");
	    	}
	    }
	    
	    public void showLeaderboards() {
	    	if(isInitPlayGameServices){
	    		if(isSignedIn() == true){
	    	     	mAct.startActivityForResult(Games.
	    		Leaderboards.getAllLeaderboardsIntent(this.mGoogleApiClient), RC_UNUSED);
	    	    }
	    	}else{
	    		Log.d(TAG,"not init");
	    	}
	    }
	    
	    /**
	     * Side effect: a false result also sends event 2, so every helper that calls this reports
	     * "not sign in" to the listener.
	     */
	    public boolean isSignedIn() {
	    	boolean isLogin = false;   
	        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()){
	        	isLogin = true;
	        }else{
	        	SendListenerAfterActive(NPLoginName,2, "not sign in" , null);
	        }
	        return isLogin;
	    }
	    
	    public void unlockAccomplishments(String achievement_item_id){
            if(isInitPlayGameServices){
            	if(isSignedIn() == true){
                	Games.Achievements.unlock(mGoogleApiClient, achievement_item_id); 
            	}
	    	}else{
	    		Log.d(TAG,"not init");
	    	}
        }
	    
	    public void incrementAccomplishments(String achievement_item_id, int score){
            if(isInitPlayGameServices){
            	if(isSignedIn() == true){
                	Games.Achievements.increment(mGoogleApiClient, achievement_item_id, score); 
            	}
	    	}else{
	    		Log.d(TAG,"not init");
	    	}
        }
	    
	    public void submitScoreToLeaderboards(String leaderboard_type_id,int score){
            if(isInitPlayGameServices){
            	if(isSignedIn() == true){
            		Games.Leaderboards.submitScore(mGoogleApiClient, leaderboard_type_id, score);
            	}
            }else{
        	     Log.d(TAG,"not init");
	    	}
        }
	    
	    /**
	     * Loads player stats without forcing a reload and only logs two thresholds: more than 7
	     * days since the last play and more than 1000 sessions.
	     */
	    private void checkPlayerStats() { 
	    	PendingResult<Stats.LoadPlayerStatsResult> result =
	    	Games.Stats.loadPlayerStats(mGoogleApiClient, false );
	    	result.setResultCallback(new ResultCallback<Stats.LoadPlayerStatsResult>() {
	            @Override
	            public void onResult(Stats.LoadPlayerStatsResult result) {
	            	Status status = result.getStatus();
	                if (status.isSuccess()) {
	                	PlayerStats stats = result.getPlayerStats();
	                    if (stats != null) {
	                        Log.d(TAG, "Player stats loaded");
	                        if(stats.getDaysSinceLastPlayed() > 7){
	                        	Log.d(TAG,"It's been longer than a week");
	                        }
	                        if(stats.getNumberOfSessions() > 1000){
	                        	Log.d(TAG,"Veteran player");
	                        }
	                    }
	            	}else{
	            		Log.d(TAG,"Failed to fetch Stats Data status: " + status.getStatusMessage());
	            	}
	            }
	    	});
	    }
	    
	    
	    /**
	     * Opens the quest list filtered by the selector array {2, 101, 3}, using request code
	     * 1000, which onActivityResult does not handle.
	     */
	    public void showQuests(){
	    	if(isInitPlayGameServices){
	    		if(isSignedIn() == true){
	        		Intent questsIntent = Games.Quests.getQuestsIntent(mGoogleApiClient,
	        		new int[]{2, 101, 3});
	                mAct.startActivityForResult(questsIntent, 1000);
	        	}
	    	}else{
	    		Log.d(TAG,"not init");
	    	}
	    }
	    
	    public void incrementEvents(String eventId, int amount){
	    	if(isInitPlayGameServices){
	    		if(isSignedIn()){
		        	Games.Events.increment(mGoogleApiClient, eventId, amount);
	        	}
	    	}else{
	    		Log.d(TAG,"not init");
	    	}
	    }
 		
	    /**
	     * Starts at most one resolution at a time, and only for an explicit sign-in or the single
	     * automatic attempt. Both flags are cleared before resolving, so a later failure is not
	     * resolved again without a new request. If BaseGameUtils cannot start a resolution, the
	     * resolving flag is released.
	     */
	    @Override
	    public void onConnectionFailed(ConnectionResult arg0) {
	    	connectionResult = arg0;
	        Log.w(TAG, "Connecting to Google Play Services failed. Result=" + arg0.getErrorCode());
	        Log.d(TAG, "onConnectionFailed(): attempting to resolve");
	        onConnectionFailedCode = arg0.getErrorCode();
	        if (mResolvingConnectionFailure) {
			    Log.d(TAG, "onConnectionFailed(): already resolving"); 
			}else{
			    Log.d(TAG, "mSignInClicked = "+mSignInClicked+" , mAutoStartSignInflow = "+mAutoStartSignInflow);
				// Example: at first launch mAutoStartSignInflow is true, so the first failure is
				// resolved even without a click. A later automatic failure is left alone unless
				// mSignInClicked is set.
				if (mSignInClicked||mAutoStartSignInflow) {
				    mAutoStartSignInflow = false;
				        mSignInClicked = false;
				        mResolvingConnectionFailure = true;
				        Log.d(TAG,"onConnectionFailed-ClassName"+mAct.getClass().getName());
    					if(!BaseGameUtils.resolveConnectionFailure(mAct, mGoogleApiClient, arg0,RC_SIGN_IN, 
    							"There was an issue with sign in. Please try again later.")){
    					   Log.d(TAG,"onConnectionFailed-resolveConnectionFailure");
				           mResolvingConnectionFailure = false;
			            }
			    }
			}
		}

		/**
		 * Runs after every successful connect(). Event 10 always goes out first, with the display
		 * name and icon. The flags then choose the server call: a switch (the same stored Google
		 * id just closes the dialog with -26), a bind query, or an ordinary OpenIDLogin.
		 */
		@Override
		public void onConnected(Bundle arg0) {
			Log.w(TAG, "onConnected(): connected to Google APIs");
	        npUserData = new NPUserData(mAct,mGoogleApiClient);
	        Games.Quests.registerQuestUpdateListener(mGoogleApiClient, this);
			        Bundle b = new Bundle();
			        b.putString(NPPlayGameKeys.DISPLAYNAME.toString(), npUserData.playerDisplayName);
					b.putString(NPPlayGameKeys.ICONIMAGEURL.toString(), npUserData.playerIconImageUrl);
					SendListenerAfterActive(NPLoginName,10, "Google Play Sign in Success", b);
					
					openID = npUserData.playerId;
					if(isSwitchAccount){
						isSwitchAccount = false;
						if(LocalData.getAuthPosition(mAct, true).compareTo(NPPlayGameKeys.GOOGLE.toString()) == 0){
							// Switching to the Google player who is already stored changes
							// nothing.
							if(openID.equalsIgnoreCase(LocalData.getOpenID(mAct, true))){
								switchBindCustomDialog.dismiss();
								SendListenerAfterActive(NPLoginName, -26, "SwitchBindDialogClose" , null);
							}else{
			        	       aldaTiaApiConnection(AuthCommandType.SwitchOpenID,openID,OpenIDChannel,"","","","");
							}
						}else if(LocalData.getAuthPosition(mAct, true).compareTo(NPPlayGameKeys.ALDATIA.toString()) == 0){
							aldaTiaApiConnection(AuthCommandType.SwitchOpenID,openID,OpenIDChannel,"","","","");
						}else{
							Log.d("test",LocalData.getAuthPosition(mAct, true));
						}
					}else if(isBindAccount){
						bindingOpenID = openID;
		            	bindingOpenIDChannel = OpenIDChannel;
		            	if(!isTestBindAccount){
		                  aldaTiaApiConnection(AuthCommandType.QueryOpenID,bindingOpenID,bindingOpenIDChannel,"","","","");
		            	}else{
		            	  aldaTiaApiConnection(AuthCommandType.QueryOpenID,testBindOpenID,testBindOpenChannel,"","","","");
		            	}
					}else{
						if(!isTestTransferAccount){
						    aldaTiaApiConnection(AuthCommandType.OpenIDLogin, openID, OpenIDChannel, "", "");
						}else{
							aldaTiaApiConnection(AuthCommandType.OpenIDLogin, testOpenID, testOpenChannel, "", "");
						}
					}
		}

		@Override
		public void onConnectionSuspended(int arg0) {
			Log.d(TAG, "onConnectionSuspended(): attempting to connect");
	        mGoogleApiClient.connect();
		}

		/**
		 * Must be forwarded by the host activity. For RC_SIGN_IN, success reconnects. On cancel or
		 * failure, a bind only clears its flag; a switch from a Google account retries resolution
		 * with the stored result; a plain sign-in falls back to guest login.
		 */
		public void onActivityResult(int requestCode, int resultCode, Intent data){
			Log.d(TAG,"onActivityResult");
			if (requestCode == RC_SIGN_IN) {
				mSignInClicked = false;
				mResolvingConnectionFailure = false;
		        Log.d(TAG,"resultCode = "+resultCode);
		        if(resultCode == Activity.RESULT_OK){
		           mGoogleApiClient.connect();
		        }else{
		        	Log.d(TAG,"!=RESULT_OK");
		        	  if(isBindAccount){
		        		 isBindAccount = false;
		        	  }else if(isSwitchAccount){
		        		 if(LocalData.getAuthPosition(mAct, true).compareTo(NPPlayGameKeys.GOOGLE.toString()) == 0){
		        	        if (!BaseGameUtils.resolveConnectionFailure(mAct, mGoogleApiClient, connectionResult,
		        		       RC_SIGN_IN, "There was an issue with sign in. Please try again later.")) {
		        		           mResolvingConnectionFailure = false;
		        		        }
		        		 }else{
		        			isSwitchAccount = false;
		        		 }
		        	  }else{
		        		  // For code 6, the guest fallback runs only while isRestart is false,
		        		  // meaning onStop has not run since the last loginProcess.
		        		  if(onConnectionFailedCode == 6){
		        			if(!isRestart){
				        	   Log.w(TAG,"登入取消OR失敗後快速註冊");
				        	   aldaTiaApiConnection(AuthCommandType.GuestLogin,"","","","");
		        			}
		        		  }else{
		        		     Log.w(TAG,"登入取消OR失敗後快速註冊");
		        		     aldaTiaApiConnection(AuthCommandType.GuestLogin,"","","","");
		        		  }
		        	  }
		        }
		    }else if(requestCode == SavedGames.RC_SAVED_GAMES){
		        savedGamesData.onActivityResult(requestCode, resultCode, data);
		    }
		}
		
		// Called when the local player completes a quest; claims its current milestone.
	    @Override
	    public void onQuestCompleted(Quest quest) {

	        String message = "Successfully completed quest";
	        
	        Bundle b = new Bundle();
	        b.putString(NPPlayGameKeys.QUESTNAME.toString(), quest.getName());
	        SendListenerAfterActive(NPLoginName,3, message, b);
            // Claims the current milestone right away. onMilestoneClaimed then reports the reward
            // as event 4, after event 3 has been sent here.
            Games.Quests.claim(mGoogleApiClient, quest.getQuestId(), quest.
                    getCurrentMilestone().getMilestoneId()).setResultCallback(
                          new ResultCallback<Quests.ClaimMilestoneResult>() {
                              @Override
                              public void onResult(Quests.ClaimMilestoneResult result) {
                                  onMilestoneClaimed(result);
                              }
                          }
                        );
	    }

		/**
		 * The reward bytes are decoded as UTF-8 text and sent under REWARD. A failed claim is
		 * shown to the player in a toast.
		 */
		private void onMilestoneClaimed(Quests.ClaimMilestoneResult result) {
			try{
        		if (result.getStatus().isSuccess()) {
        			String reward = new String(result.getQuest().getCurrentMilestone().
        			getCompletionRewardData(), "UTF-8");
                    Bundle b = new Bundle();
                    b.putString(NPPlayGameKeys.REWARD.toString(), reward);
                    SendListenerAfterActive(NPLoginName,4, "Quest was completed , got a reward", b);
                } else {
                    Log.e(TAG, "Reward was not claimed due to error.");
                    Toast.makeText(mAct,"Reward was not claimed due to error.",Toast.LENGTH_LONG).show();
                }
        	}catch(UnsupportedEncodingException uee){
            	  uee.printStackTrace();
            }
		}

	    /**
	     * Loads events with a forced reload and logs their count; the buffer is closed after
	     * reading to release it.
	     */
	    private void loadAndPrintEvents() {
	    	PendingResult<Events.LoadEventsResult> pr = Games.Events.load(mGoogleApiClient, true);
	    	pr.setResultCallback(new ResultCallback<Result>() {
	            @Override
	            public void onResult(Result result) {
	            	Events.LoadEventsResult r = (Events.LoadEventsResult) result;
	            	EventBuffer eb = r.getEvents();
	            	String message = "Current stats: \n";
	            	Log.i(TAG,"number of events: " + eb.getCount());
	                for (int i1 = 0; i1 < eb.getCount(); i1++) {
	                    message += "event: " + eb.get(i1).getName() + " " + 
	                     eb.get(i1).getEventId() + " " + eb.get(i1).getValue()+ "\n";
	                }
	                eb.close();
	            }
	    	});
	    }
	    
	    /**
	     * Loads quests matching {2, 101, 3} with sort argument 1 and a forced reload, logs their
	     * count and closes the buffer.
	     */
	    public void loadAndListQuests() {
	        PendingResult<Quests.LoadQuestsResult> pr = Games.Quests.load(mGoogleApiClient, 
	        new int[]{2, 101, 3}, 1, true);
	        pr.setResultCallback(new ResultCallback<Result>() {
	            @Override
	            public void onResult(Result result) {
	            Quests.LoadQuestsResult r = (Quests.LoadQuestsResult) result;
	            QuestBuffer qb = r.getQuests();
	                String message = "Current quest details: \n";
	                Log.i(TAG,"Number of quests: "+qb.getCount());
	                for (int i1 = 0; i1 < qb.getCount(); i1++) {
	                	message += "Quest: " + qb.get(i1).getName() + " id: " + qb.get(i1).getQuestId();
	                }
	                qb.close();
	            }
	        });
	      }
	    
	    
	    /**
	     * Launches the Play Games app only when it is installed.
	     */
	    public void goToPlayVideo(){
	    	if(isInitPlayGameServices){
	    		if (checkGooglePlayGameAppInstalled()) {
	    			Intent intent = mAct.getPackageManager().getLaunchIntentForPackage(GooglePlayGamePackageName);
	    			intent.addCategory("android.intent.category.LAUNCHER");
	    			mAct.startActivity(intent);
				}
	    	}else{
	    		Log.d(TAG,"not init");
	    	}
	    }
	    

      /**
       * Scans every installed package for either store name and stops at the first match.
       */
      private boolean checkGooglePlayAppInstalled(){
    	  boolean isGooglePlayAppExist = false;
    	  PackageManager packageManager = mAct.getApplication().getPackageManager();
    	  List<PackageInfo> packages = packageManager.getInstalledPackages(0); 
    	  for ( PackageInfo packageInfo : packages ) {
    		  if (packageInfo.packageName.equals(GooglePlayStorePackageNameOld) == true 
    				  || packageInfo.packageName.equals(GooglePlayStorePackageNameNew) == true) {
    			  isGooglePlayAppExist = true;
    			  Log.i(TAG,"GooglePlayApp exist");
    			  break;
    		  }
    	   }
    	   if(isGooglePlayAppExist == false){
    		   Log.i(TAG,"GooglePlayApp not exist");
    	   }
    	  return isGooglePlayAppExist;
      }
      
      private boolean checkGooglePlayGameAppInstalled(){
    	  boolean isGooglePlayGameAppExist = false;
    	  PackageManager packageManager = mAct.getApplication().getPackageManager();
    	  List<PackageInfo> packages = packageManager.getInstalledPackages(0); 
    	  for ( PackageInfo packageInfo : packages ) {
    		  if (packageInfo.packageName.equals(GooglePlayGamePackageName) == true) {
    			  isGooglePlayGameAppExist = true;
    			  break;
    		   }
      }
    	  return isGooglePlayGameAppExist;
      }
      
      /**
       * A first sign-in means no sign-in position is stored.
       */
      private boolean isFirstSign(){
    	  if(LocalData.getAuthPosition(this.mAct,false).compareTo("") == 0
   	    	  || LocalData.getAuthPosition(this.mAct,false).length() == 0 ){
    		  return true;
   	      }
    	  return false;
      }
      
      /**
       * Builds the support page URL from whichever values are non-empty, in the order Appid, UID
       * from storage, Serverid and Role; slang is always added. Example: appid "A1", stored uid
       * "77", serverid "3", an empty role and slang 1 append
       * "Appid=A1&UID=77&Serverid=3&slang=zh-TW". Language codes outside 0 to 3 become en-US.
       */
      public void showCustomerService(String appid, String serverid, String roleid, int slang) {
    	  String uid = LocalData.getNPUid(mAct, true);
    	  String serviceUrl = url;
    	  if(appid != null && appid.compareTo("") != 0){
    		  String appidstr = "Appid="+appid;
    		  serviceUrl = serviceUrl + appidstr;
    	  }
    	  if(uid != null && uid.compareTo("") != 0){
    		  String uidstr = "&UID="+uid;
    		  serviceUrl = serviceUrl + uidstr;
    		  Log.i("NPToolList", "uid " + uid);
    	  }
    	  if(serverid != null && serverid.compareTo("") != 0){
    		  String serveridstr = "&Serverid="+serverid;
    		  serviceUrl = serviceUrl + serveridstr;
    		  Log.i("NPToolList", "serverid " + serverid);
    	  }
    	  if(roleid != null && roleid.compareTo("") != 0){
    		  String roleidstr = "&Role="+roleid;
    		  serviceUrl = serviceUrl + roleidstr;
    		  Log.i("NPToolList", "roleid " + roleid);
    	  }
    	  String slanguage;
    	  switch(slang){
	    	  case 0:
	    		  slanguage = "en-US";
	    		  break;
	    	  case 1:
	    		  slanguage = "zh-TW";
	    		  break;
	    	  case 2:
	    		  slanguage = "zh-CN";
	    		  break;
	    	  case 3:
	    		  slanguage = "ko-KR";
	    		  break;
	    	  default:
	    		  slanguage = "en-US"; 
	    		  break;	
    	  }
    	  String slangstr = "&slang="+slanguage;
    	  serviceUrl = serviceUrl + slangstr;
    	  Log.i("NPToolList", "slang " + slanguage);
    	  Log.i(TAG, "serviceUrl = " + serviceUrl);
    	  showWebView(mAct,serviceUrl);
      }
      
      /**
       * Opens the in-app web view in a new task, with the URL in the "url" extra and request code
       * 553.
       */
      private void showWebView(final Activity act, final String url){
	  	    Intent i = new Intent();
		    i.setClass(act.getApplicationContext(), NPToolWebView.class);
		    i.putExtra("url",url);
		    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		    act.startActivityForResult(i, 553);
	   }
      
      /**
       * Stores the values in NPGameInfo statics, then starts the tool list with the app id and key
       * from initPlayGameServices.
       */
      public void setToolList(String serverid, String roleid, int startY, int Country, int slang) {
    	  NPGameInfo.serverid = serverid;
    	  NPGameInfo.roleid = roleid;
    	  NPGameInfo.startY = startY;
    	  NPGameInfo.Country = Country;
    	  NPToolList.Start(mAct, AuthHttpClient.AppID, AuthHttpClient.AppKey, serverid, roleid, startY, Country);
      }
      
      /**
       * Maps the language setting to a tag (0 to 3, else en-US) for the maintenance query; the
       * reply goes to the listener set in createMaintainHttpClient.
       */
      private void getHelmetInfo(){
    	  String mlanguage;
    	  switch(language){
	    	  case 0:
	    		  mlanguage = "en-US";
	    		  break;
	    	  case 1:
	    		  mlanguage = "zh-TW";
	    		  break;
	    	  case 2:
	    		  mlanguage = "zh-CN";
	    		  break;
	    	  case 3:
	    		  mlanguage = "ko-KR";
	    		  break;
	    	  default:
	    		  mlanguage = "en-US"; 
	    		  break;	
    	  }
    	  authhttpclient.queryMaintainServerState(mlanguage);
      }
      
      /**
       * Orders the sides so NPResolutionCounter always gets the long side first: portrait takes
       * the short side as width, landscape the long side. Example: a 1080x1920 portrait screen
       * calls countbannerratio with 1920 and 1080, takes its width from bannershortside, and sets
       * npOrientation to 1.
       */
      private void setHelmetInfo(){
	  	    DisplayMetrics metrics = new DisplayMetrics(); 
	        mAct.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        if(metrics != null){
	    	  int ScreenHeight = metrics.heightPixels;
	    	  int ScreenWidth = metrics.widthPixels;
	    	  Bundle b;
	    	  if(ScreenHeight > ScreenWidth){
 		        b = NPResolutionCounter.countbannerratio("",ScreenHeight,ScreenWidth);
	      		helmetWidth = b.getInt("bannershortside");
	      		Log.d(TAG,"直的helmetWidth = "+helmetWidth);
	      		helmetHeight = b.getInt("bannerlongside");
	      		Log.d(TAG,"直的helmetHeight = "+helmetHeight);
	      		npOrientation = 1;
	    	  }else{
		        b = NPResolutionCounter.countbannerratio("",ScreenWidth,ScreenHeight);						
	      		helmetWidth = b.getInt("bannerlongside");
	      		Log.d(TAG,"橫的helmetWidth = "+helmetWidth);
	      		helmetHeight = b.getInt("bannershortside");
	      		Log.d(TAG,"橫的helmetHeight = "+helmetHeight);
	      		npOrientation = 0;
	    	  }
	        }
      }
      
      /**
       * The dialog is built and shown on the UI thread. Either button dismisses it and calls
       * onStart again after 1000 ms, which re-checks the network. Meanwhile, any open login,
       * switch/bind or transfer dialog is closed here with its close event, so a retry starts from
       * a clean screen.
       */
      private void showInternetCustomDialog(){
    	  mAct.runOnUiThread(new Runnable()
		   		 	{			
		   		 		@Override
							public void run() 
							{
		   		 			if(InternetCustomDialog == null){
		   		 				InternetCustomDialog = new CustomDialog(mAct,300,150,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		   		 			}
							InternetCustomDialog.setWidthHeight(300, 150).setContentAlign(Gravity.CENTER).
							setDialogContentView(1).setTitle(NPUtil.getStringFromXml(mAct,"warning")).
							setContent(NPUtil.getStringFromXml(mAct,"network_error")).
							setCancelListener(new CustomDialog.onCancelListener(){
		   						
											@Override
											public void onClick(View v) {
												InternetCustomDialog.dismiss();
												new Handler().postDelayed(new Runnable(){
													@Override
													public void run() 
													{
														onStart(mAct);
													}
													
		   	 									}, 1000);
											}
		                           })
		   				    .setCenterListener(new CustomDialog.onCenterListener(){
		    						
										@Override
										public void onClick(View v) {
											InternetCustomDialog.dismiss();
											new Handler().postDelayed(new Runnable(){
												@Override
												public void run() 
												{
													onStart(mAct);
												}
												
	   	 									}, 1000);
										}
	                                });
		   					     InternetCustomDialog.show();
							}
					});
    	  if(loginCustomDialog != null && loginCustomDialog.isShowing()){
		    	loginCustomDialog.dismiss();
		  }
    	  if(switchBindCustomDialog != null && switchBindCustomDialog.isShowing()){
    			switchBindCustomDialog.dismiss();
    			SendListenerAfterActive(NPLoginName, -26, "SwitchBindDialogClose" , null);
    	  }
    	  if(transferCustomDialog != null && transferCustomDialog.isShowing()){
    			transferCustomDialog.dismiss();
    			currentDialog = 0;
    			SendListenerAfterActive(NPLoginName, -35, "AccountTransferDialogClose" , null);
    	  }
      }
      
      /**
       * Reconfigures the existing login failure dialog with the code in brackets; both buttons
       * close it and send event -1 with the error name. Open switch/bind and transfer dialogs are
       * closed with -26 and -35.
       */
      private void showLoginCustomDialog(int code, final String errorMessage) {
    	  if(loginCustomDialog != null){	
    		  	Log.d(TAG,"8");
    		  	loginCustomDialog.setWidthHeight(300, 150).setContentAlign(Gravity.CENTER).setDialogContentView(1).
					setTitle(NPUtil.getStringFromXml(mAct,"login_fail_title")).
					setContent(NPUtil.getStringFromXml(mAct,"login_fail")+"("+code+")").
					setCancelListener(new CustomDialog.onCancelListener(){
				
								@Override
								public void onClick(View v) {
					    			loginCustomDialog.dismiss();
									SendListenerAfterActive(NPLoginName, -1, errorMessage , null);
								}
			                  })
					           .setCenterListener(new CustomDialog.onCenterListener(){
			  						
										@Override
										public void onClick(View
													v){
											loginCustomDialog.dismiss();
											SendListenerAfterActive(NPLoginName, -1, errorMessage , null);
										}
	                               });
    		  if(switchBindCustomDialog != null && switchBindCustomDialog.isShowing()){
    			 switchBindCustomDialog.dismiss();
    			 SendListenerAfterActive(NPLoginName, -26, "SwitchBindDialogClose" , null);
    		  }
    		  if(transferCustomDialog != null && transferCustomDialog.isShowing()){
    			 transferCustomDialog.dismiss();
    			 currentDialog = 0;
    			 SendListenerAfterActive(NPLoginName, -35, "AccountTransferDialogClose" , null);
    		  }
    	  }		   
      }
      
      /**
       * Builds a new dialog each time. The button size scales from helmetWidth with integer maths:
       * a landscape width of 1260 gives 840 by 90, and a portrait width of 620 gives 496 by 60.
       * The button closes the notice and goes straight to loginProcess, not back to the
       * maintenance query.
       */
      private void showMaintainCustomDialog(final String title, final String content){
  		mAct.runOnUiThread(new Runnable()
 		 	{			
 		 		@Override
					public void run() 
					{
 		 			maintainCustomDialog = new MaintainDialog(mAct,300,200,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
 		 			int buttonWidth = 100;
 		 			int buttonHeight = 50;
 		 			String mTitle;
 		 			// An empty title is replaced by the maintain_dialog_title string.
 		 			if(title.compareTo("") == 0){
                        mTitle = NPUtil.getStringFromXml(mAct,"maintain_dialog_title");
 		 			}else{
 		 		        mTitle = title;
 		 			}
 		 			if( npOrientation == 0 ){
 		 			    buttonWidth = helmetWidth*8/12;
 		 			    buttonHeight = helmetWidth*3/42;
 		 			}else if( npOrientation == 1 ){
 		 				buttonWidth = helmetWidth*4/5;
 		 			    buttonHeight = helmetWidth*3/31;
 		 			}
 		 			Log.d(TAG,"1width = "+helmetWidth);
 		 			Log.d(TAG,"height = "+helmetHeight);
 		 			maintainCustomDialog.setWidthHeight(helmetWidth,helmetHeight).setButtonWidthHeight(buttonWidth,buttonHeight).
 					setOrientation(npOrientation).setDialogContentView(5).
					setTitle(mTitle).
					setContent(content).
					setCenterListener(new MaintainDialog.onCenterListener(){
					@Override
					public void onClick(View v) {
						 maintainCustomDialog.dismiss();
						 maintainCustomDialog = null;
				         loginProcess(mAct);
					}
                    });
 		 			maintainCustomDialog.show();
 		 		
 					}
 	 				
 		 		 });    
    }
      
      /**
       * Saves the role as JSON for a later token request, then opens a new transfer dialog at step
       * 1 on the UI thread.
       */
      public void  showTransferCustomDialog(String id, String level){
    	Map<String, String> gameRoleInfoMap = new HashMap<String, String>();
    	gameRoleInfoMap.put("userID", id);
    	gameRoleInfoMap.put("userLevel", level);
    	JSONObject jsonObject = new JSONObject(gameRoleInfoMap);
    	gameRoleInfo = jsonObject.toString();
    	mAct.runOnUiThread(new Runnable()
		 	{			
		 		@Override
					public void run() 
					{
		 			transferCustomDialog = new CustomDialog(mAct,300,200,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		 			switchTransferCustomDialog(1,0,null);
		 			transferCustomDialog.show();
		 		}
		 	 });    
      }
      
      /**
       * Opens a new switch/bind dialog at step 1 on the UI thread.
       */
      public void showSwitchAndBindDialog(){
    	mAct.runOnUiThread(new Runnable()
 		 	{			
 		 		@Override
					public void run() 
					{
 		 			switchBindCustomDialog = new CustomDialog(mAct,300,200,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
 		 			switchBindCustomDialog(1,0);
 		 			switchBindCustomDialog.show();
 		 		}
 		 	 });    
      }
      
      /**
       * Sends DeactiveAccount with the in-memory Google id or the stored guest account, plus the
       * stored game UID. A successful reply raises no event.
       */
      public void deactiveAccount(){
    	 if( LocalData.getAuthPosition(mAct,true).compareTo(NPPlayGameKeys.GOOGLE.toString()) == 0 ){
    	     Log.d(TAG,"NPGameUid"+LocalData.getNPGameUid(mAct, true));
  	         aldaTiaApiConnection(AuthCommandType.DeactiveAccount,openID,OpenIDChannel,"","","",LocalData.getNPGameUid(mAct, true),"");
    	 }else if( LocalData.getAuthPosition(mAct,true).compareTo(NPPlayGameKeys.ALDATIA.toString()) == 0 ){
    	     aldaTiaApiConnection(AuthCommandType.DeactiveAccount,"","",LocalData.getAccount(mAct, true),LocalData.getPassword(mAct, true),"",LocalData.getNPGameUid(mAct, true),"");
    	 }else{
    		 Log.d(TAG,"deactiveAccount() err");
    	 }
      }
      
      /**
       * State machine for account transfer. Each step reconfigures transferCustomDialog and
       * records itself in currentDialog. Every close button resets currentDialog to 0 and sends
       * -35, except in step 12, which sends 35 with the login bundle. Main path: step 1 to choose,
       * step 2 then getAccountTransferToken to show a token (step 5), or step 4 to enter one, step
       * 8 to confirm the role, then UseAccountMigrate.
       */
      private void switchTransferCustomDialog(int targetDialog, final int code, final Bundle b){
          switch(targetDialog){
              case 1:
              // Left opens step 2, which gets a token; right opens step 4, where a token is
              // entered.
              transferCustomDialog.setWidthHeight(300, 200).setDialogContentView(2).
				setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title")).
				setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_description")).
				setLeftButtonTxt(NPUtil.getStringFromXml(mAct,"transfer_dialog_button1"), android.view.View.VISIBLE).
				setRightButtonTxt(NPUtil.getStringFromXml(mAct,"transfer_dialog_button2"), android.view.View.VISIBLE).
				setLeftListener(new CustomDialog.onLeftListener(){
							@Override
							public void onClick(View v) {
								switchTransferCustomDialog(2,0,null);
							}
	                             })
                .setRightListener(new CustomDialog.onRightListener(){
				
						@Override
						public void onClick(View v) {
							switchTransferCustomDialog(4,0,null);
						}
		                  }).setBackListener(new CustomDialog.onBackListener(){

						 	@Override
							public void onClick(View v) {
						 		transferCustomDialog.dismiss();
					 			currentDialog = 0;
						 		SendListenerAfterActive(NPLoginName, -35, "AccountTransferDialogClose" , null);
						 	}
						                  })
                .setCancelListener(new CustomDialog.onCancelListener(){
						
								@Override
								public void onClick(View v) {
									transferCustomDialog.dismiss();
									currentDialog = 0;
									SendListenerAfterActive(NPLoginName, -35, "AccountTransferDialogClose" , null);
								}
			                  });
			  currentDialog = 1;
              break;
              case 2:
              // Right asks for a token; getAccountTransferToken reuses the stored one while it is
              // still valid.
              transferCustomDialog.setWidthHeight(300, 190).setDialogContentView(2).
			  setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title")).
		      setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt1")).
			  setLeftButtonTxt(NPUtil.getStringFromXml(mAct,"transfer_dialog_button3"), android.view.View.GONE).
			  setRightButtonTxt(NPUtil.getStringFromXml(mAct,"transfer_dialog_button4"), android.view.View.GONE).
			  setLeftListener(new CustomDialog.onLeftListener(){
							@Override
							public void onClick(View v) {
										switchTransferCustomDialog(3,0,null);
							}
	                             })
			  .setRightListener(new CustomDialog.onRightListener(){
				                @Override
				                public void onClick(View v) {
									mAct.runOnUiThread(new Runnable()
						 		 	{			
						 		 		@Override
											public void run() 
											{
										         getAccountTransferToken();
											}
						 	         });
								}
		                   })
              .setBackListener(new CustomDialog.onBackListener(){

										@Override
										public void onClick(View v) {
							                switchTransferCustomDialog(1,0,null);
										}
					                  })
              .setCancelListener(new CustomDialog.onCancelListener(){
						      
							         @Override
							         public void onClick(View v) {
								            transferCustomDialog.dismiss();
								            currentDialog = 0;
								            SendListenerAfterActive(NPLoginName, -35, "AccountTransferDialogClose" , null);
							
							          	}
		                             });
			  currentDialog = 2;
              break;
              case 3:
              // Information only; both buttons close the dialog.
              transferCustomDialog.setWidthHeight(300, 250).setDialogContentView(1).
                    setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title")).
                    setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt2")).
                    setCancelListener(new CustomDialog.onCancelListener(){
						
							@Override
							public void onClick(View v) {
								transferCustomDialog.dismiss();
								currentDialog = 0;
								SendListenerAfterActive(NPLoginName, -35, "AccountTransferDialogClose" , null);
							}
		                  }).setCenterListener(new CustomDialog.onCenterListener(){
						
								@Override
								public void onClick(View v) {
									transferCustomDialog.dismiss();
									currentDialog = 0;
									SendListenerAfterActive(NPLoginName, -35, "AccountTransferDialogClose" , null);
								}
			                  });
			  currentDialog = 3;
              break;
              case 4:
              // Confirm keeps the typed token for step 8. The query needs a stored Google id;
              // without one, step 14 is shown instead.
              transferCustomDialog.setWidthHeight(300, 325).setDialogContentView(3).
				setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title")).
				setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt3")).
				setPsTxt(NPUtil.getStringFromXml(mAct,"transfer_dialog_ps1")).
				setBackListener(new CustomDialog.onBackListener(){

						@Override
						public void onClick(View v) {
						   switchTransferCustomDialog(1,0,null);
						}
                      }).setCancelListener(new CustomDialog.onCancelListener(){
						 	@Override
							public void onClick(View v) {
								transferCustomDialog.dismiss();
								currentDialog = 0;
								SendListenerAfterActive(NPLoginName, -35, "AccountTransferDialogClose" , null);
							}
                           }).setConfirmListener(new CustomDialog.onConfirmListener() {
                        	
	                        	@Override
								public void onClick(View v,String token_et) {
                        	       temp_token = token_et;
                        	       if(LocalData.getOpenID(mAct, false).compareTo("") != 0 
		      					              	&&	LocalData.getOpenID(mAct, false).length() != 0 ){
                        	          queryAccountMigrate(token_et);
                        	       }else{
                        	          switchTransferCustomDialog(14,0,null);
                        	       }
								}
		                    });
               currentDialog = 4;
              break;
              case 5:
              // Shows the stored token; leaving this step by Back or Cancel stops the countdown.
              transferCustomDialog.setWidthHeight(300, 310).setDialogContentView(4).
				setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title")).
				setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt4")).
				setTokenTxt(LocalData.getLocalToken(mAct, true)).
				setPsTxt(NPUtil.getStringFromXml(mAct,"transfer_dialog_ps2")).
				setBackListener(new CustomDialog.onBackListener(){

						@Override
						public void onClick(View v) {
						   switchTransferCustomDialog(2,0,null);
						   running = false;
						}
                      }).setCancelListener(new CustomDialog.onCancelListener(){
						 	@Override
							public void onClick(View v) {
								transferCustomDialog.dismiss();
								currentDialog = 0;
								running = false;
								SendListenerAfterActive(NPLoginName, -35, "AccountTransferDialogClose" , null);
							}
                           });
               currentDialog = 5;
               // countdown of the remaining token lifetime, one tick per second
               new Thread(new Runnable(){
          	            @Override
              	        public void run() {
        		            running = true;
        		            countdownThread = Thread.currentThread();
        		            // Reads the save time written by processTransferJsonData.
        		            long lLocalTime = Long.parseLong(LocalData.getLocalTime(mAct, true));
      		 			    long currentTime = System.currentTimeMillis();
	    	                long timeDiff = currentTime-lLocalTime;
                            // Example: a token saved 30 s ago gives timeDiff 30000 ms and
                            // overSecond 180 - 30 = 150, shown as 2 minutes 30 seconds.
                            long overSecond = LIMIT_TIME-timeDiff/1000;
        		            while(running && countdownThread == Thread.currentThread()){
        		          	   // The loop ends by itself once another step replaces step 5.
        		          	   if(currentDialog == 5){ 
        			                minute = overSecond/60; //轉換分
        			                second = overSecond%60; //轉換秒
        			                Message m = new Message(); 
        			                m.what = UPDATE_DIALOG_TIME;
        			                // Only the handler touches the dialog; this thread only sets
        			                // minute and second and posts the message.
        			                handler.sendMessage(m);
        			                overSecond -= 1;
        		          	   }else{
        		          		  running=false;
        		          	   }
        			  
        			           try {
        				            Thread.sleep(1000);	
        				        } catch (InterruptedException e) {
        					        running=false;
        					        e.printStackTrace();
        				          }
        			       }
        	             }
        		    }).start();
              break;
              case 6:
              // Steps 6, 7, 9, 10, 11, 13, 14 and 15 only show a message. Steps 9 and 10 also
              // offer Back to step 4 so another token can be entered.
              transferCustomDialog.setWidthHeight(300, 250).setDialogContentView(1).
					setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title")).
			        setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt5")).
			        setCancelListener(new CustomDialog.onCancelListener(){
							@Override
							public void onClick(View v) {
								transferCustomDialog.dismiss();
								currentDialog = 0;
								SendListenerAfterActive(NPLoginName, -35, "AccountTransferDialogClose" , null);
							}
			           }).setCenterListener(new CustomDialog.onCenterListener(){
							@Override
							public void onClick(View v) {
								transferCustomDialog.dismiss();
								currentDialog = 0;
								SendListenerAfterActive(NPLoginName, -35, "AccountTransferDialogClose" , null);
							}
			           });
               currentDialog = 6;
              break;
              case 7:
              transferCustomDialog.setWidthHeight(300, 210).setDialogContentView(1).
					setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title")).
			        setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt6")).
			        setCancelListener(new CustomDialog.onCancelListener(){
							@Override
							public void onClick(View v) {
								transferCustomDialog.dismiss();
								currentDialog = 0;
								SendListenerAfterActive(NPLoginName, -35, "AccountTransferDialogClose" , null);
							}
			           }).setCenterListener(new CustomDialog.onCenterListener(){
							@Override
							public void onClick(View v) {
								transferCustomDialog.dismiss();
								currentDialog = 0;
								SendListenerAfterActive(NPLoginName, -35, "AccountTransferDialogClose" , null);
							}
			           });
              currentDialog = 7;
              break;
              case 8:
              // Shows the role returned by the query. Left sends UseAccountMigrate with the stored
              // Google id, the game UID and the typed token; the reply leads to
              // AccountMigrateLogin and then step 12.
              transferCustomDialog.setWidthHeight(300, 250).setDialogContentView(2).
				setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title")).
				setLeftButtonTxt(NPUtil.getStringFromXml(mAct,"transfer_dialog_button6"), android.view.View.VISIBLE).
				setRightButtonTxt(NPUtil.getStringFromXml(mAct,"transfer_dialog_button7"), android.view.View.VISIBLE).
				setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt7_1")+roleID+
						NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt7_2")+roleLevel).
				setLeftListener(new CustomDialog.onLeftListener(){
							@Override
							public void onClick(View v) {
							   if(!isTestTransferAccount){
							      aldaTiaApiConnection(AuthCommandType.UseAccountMigrate,LocalData.getOpenID(mAct, true),OpenIDChannel,"", "", "", LocalData.getNPGameUid(mAct, true), temp_token);
							   }else{
								  aldaTiaApiConnection(AuthCommandType.UseAccountMigrate,testOpenID,testOpenChannel,"", "", "", LocalData.getNPGameUid(mAct, true), temp_token);
							   }
							}
	                             }).setRightListener(new CustomDialog.onRightListener(){
							         @Override
							         public void onClick(View v) {
								        transferCustomDialog.dismiss();
								        currentDialog = 0;
								        SendListenerAfterActive(NPLoginName, -35, "AccountTransferDialogClose" , null);
						        	}
                                 }).setBackListener(new CustomDialog.onBackListener(){
                                	
                                	        @Override
					                        public void onClick(View v) {
                                                switchTransferCustomDialog(4,0,null);
					                          }
		                                }).setCancelListener(new CustomDialog.onCancelListener(){
						                         @Override
						                         public void onClick(View v) {
							                        transferCustomDialog.dismiss();
							                        currentDialog = 0;
							                        SendListenerAfterActive(NPLoginName, -35, "AccountTransferDialogClose" , null);
						                       }
                                         });
                currentDialog = 8;
              break;
              case 9:
              transferCustomDialog.setWidthHeight(300, 220).setDialogContentView(5).
					setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title")).
					setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt8")).
					setBackListener(new CustomDialog.onBackListener(){

							@Override
							public void onClick(View v) {
							   switchTransferCustomDialog(4,0,null);
							}
	                      }).setCancelListener(new CustomDialog.onCancelListener(){
							 	@Override
								public void onClick(View v) {
									transferCustomDialog.dismiss();
									currentDialog = 0;
									SendListenerAfterActive(NPLoginName, -35, "AccountTransferDialogClose" , null);
								}
	                           });
                currentDialog = 9;
              break;
              case 10:
              transferCustomDialog.setWidthHeight(300, 200).setDialogContentView(5).
					setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title")).
					setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt9")).
					setBackListener(new CustomDialog.onBackListener(){

							@Override
							public void onClick(View v) {
							   switchTransferCustomDialog(4,0,null);
							}
	                      }).setCancelListener(new CustomDialog.onCancelListener(){
							 	@Override
								public void onClick(View v) {
									transferCustomDialog.dismiss();
									currentDialog = 0;
									SendListenerAfterActive(NPLoginName, -35, "AccountTransferDialogClose" , null);
								}
	                           });
               currentDialog = 10;
              break;
              case 11:
              transferCustomDialog.setWidthHeight(300, 210).setDialogContentView(1).
					setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title")).
				    setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt10")).
				    setCancelListener(new CustomDialog.onCancelListener(){

							@Override
							public void onClick(View v) {
								transferCustomDialog.dismiss();
								currentDialog = 0;
								SendListenerAfterActive(NPLoginName, -35, "AccountTransferDialogClose" , null);
							}
			           }).setCenterListener(new CustomDialog.onCenterListener(){

							@Override
							public void onClick(View v) {
								transferCustomDialog.dismiss();
								currentDialog = 0;
								SendListenerAfterActive(NPLoginName, -35, "AccountTransferDialogClose" , null);
							}
			           });
              currentDialog = 11;
              break;
              case 12:
              // Reached after a migration login. When the player closes it, the bundle from
              // processAuthJsonData goes out with event 35.
              transferCustomDialog.setWidthHeight(300, 170).setContentAlign(Gravity.CENTER).setDialogContentView(1).
                   setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title")).
                   setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt11")).
                   setCancelListener(new CustomDialog.onCancelListener(){

							@Override
							public void onClick(View v) {
								transferCustomDialog.dismiss();
								currentDialog = 0;
								SendListenerAfterActive(NPLoginName, 35, "Account transfer success" , b);
							}
			           }).setCenterListener(new CustomDialog.onCenterListener(){

							@Override
							public void onClick(View v) {
								transferCustomDialog.dismiss();
								currentDialog = 0;
								SendListenerAfterActive(NPLoginName, 35, "Account transfer success" , b);
							}
			           });
              currentDialog = 12;
              break;
              case 13:
              // Shows the server code in brackets, for example "(-1)".
              transferCustomDialog.setWidthHeight(300, 170).setContentAlign(Gravity.CENTER).setDialogContentView(1).
                   setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title")).
                   setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt12")+"("+code+")").
                   setCancelListener(new CustomDialog.onCancelListener(){

							@Override
							public void onClick(View v) {
								transferCustomDialog.dismiss();
								currentDialog = 0;
								SendListenerAfterActive(NPLoginName, -35, "AccountTransferDialogClose" , null);
							}
			           }).setCenterListener(new CustomDialog.onCenterListener(){
							@Override
							public void onClick(View v) {
								transferCustomDialog.dismiss();
								currentDialog = 0;
								SendListenerAfterActive(NPLoginName, -35, "AccountTransferDialogClose" , null);
							}
			           });
              currentDialog = 13;
              break;
              case 14:
              transferCustomDialog.setWidthHeight(300, 170).setContentAlign(Gravity.CENTER).setDialogContentView(1).
                   setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title")).
                   setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt16")).
                   setCancelListener(new CustomDialog.onCancelListener(){

							@Override
							public void onClick(View v) {
								transferCustomDialog.dismiss();
								currentDialog = 0;
								SendListenerAfterActive(NPLoginName, -35, "AccountTransferDialogClose" , null);
							}
			           }).setCenterListener(new CustomDialog.onCenterListener(){

							@Override
							public void onClick(View v) {
								transferCustomDialog.dismiss();
								currentDialog = 0;
								SendListenerAfterActive(NPLoginName, -35, "AccountTransferDialogClose" , null);
							}
			           });
              currentDialog = 14;
              break;
              case 15:
              transferCustomDialog.setWidthHeight(300, 170).setContentAlign(Gravity.CENTER).setDialogContentView(1).
                   setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title")).
                   setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt17")).
                   setCancelListener(new CustomDialog.onCancelListener(){

							@Override
							public void onClick(View v) {
								transferCustomDialog.dismiss();
								currentDialog = 0;
								SendListenerAfterActive(NPLoginName, -35, "AccountTransferDialogClose" , null);
							}
			           }).setCenterListener(new CustomDialog.onCenterListener(){

							@Override
							public void onClick(View v) {
								transferCustomDialog.dismiss();
								currentDialog = 0;
								SendListenerAfterActive(NPLoginName, -35, "AccountTransferDialogClose" , null);
							}
			           });
              currentDialog = 15;
          }
      }
      
      /**
       * State machine for switching and binding. Step 1 offers a switch (left) and a bind (right),
       * and most other steps are messages whose buttons close the dialog with -26. Steps 4, 7, 9
       * and 10 first sign out of Games if connected, so a failed attempt leaves no Google session.
       * Step 10 reports -25 instead of -26.
       */
      private void switchBindCustomDialog(int targetDialog, final int code){
           switch(targetDialog){
           case 1:
           switchBindCustomDialog.setWidthHeight(300, 200).setDialogContentView(2).
				setTitle(NPUtil.getStringFromXml(mAct,"bind_switch_dialog_title")).
				setContent(NPUtil.getStringFromXml(mAct,"bind_switch_dialog_description")).
				setLeftButtonTxt(NPUtil.getStringFromXml(mAct,"bind_switch_dialog_button1"), android.view.View.VISIBLE).
				setRightButtonTxt(NPUtil.getStringFromXml(mAct,"bind_switch_dialog_button2"), android.view.View.VISIBLE).
				setLeftListener(new CustomDialog.onLeftListener(){
									@Override
									public void onClick(View v) {
                                       // Switch from a Google account: sign out, flag the switch
                                       // and reconnect, so onConnected sends SwitchOpenID. A guest
                                       // goes to step 8, and without the Play Store step 3 is
                                       // shown. When the player is not signed in, isSignedIn sends
                                       // event 2 and nothing else happens.
                                       if(checkGooglePlayAppInstalled()){
                                    	   if(LocalData.getAuthPosition(mAct,true).compareTo(NPPlayGameKeys.GOOGLE.toString()) == 0){		      
                        		           if(isSignedIn()){
                        			           gamesSignOut();
                        			           mSignInClicked = true;
                        			           isSwitchAccount = true;
                        			           mGoogleApiClient.connect();
                        		           }else{
                        		               Log.d(TAG,"isNotSignedIn");
                        		           }
                                       }else if(LocalData.getAuthPosition(mAct,true).compareTo(NPPlayGameKeys.ALDATIA.toString()) == 0){
                                    	   switchBindCustomDialog(8,0);
                                       }else{
                                    	   Log.d(TAG,"not AuthPosition");
                                       }
                                  }else{
                                	  switchBindCustomDialog(3,0);
                                  }
								}
		                      }).setRightListener(new CustomDialog.onRightListener(){
				
					                       @Override
					                       public void onClick(View v) {
						                      switchBindCustomDialog(5,0);
					                        }
                                       }).setBackListener(new CustomDialog.onBackListener(){

						              		 @Override
						              		 public void onClick(View v) {
						              			switchBindCustomDialog.dismiss();
						              			SendListenerAfterActive(NPLoginName, -26, "SwitchBindDialogClose" , null);
						              	 	 }
						                  }).setCancelListener(new CustomDialog.onCancelListener(){
								
												@Override
												public void onClick(View v) {
													switchBindCustomDialog.dismiss();
													SendListenerAfterActive(NPLoginName, -26, "SwitchBindDialogClose" , null);
												}
			                                      });
           
           break;
           case 2:
           // Shown by step 5 when the stored position is already Google.
           switchBindCustomDialog.setWidthHeight(300, 170).setDialogContentView(1).
		    setTitle(NPUtil.getStringFromXml(mAct,"bind_switch_dialog_title")).
			setContent(NPUtil.getStringFromXml(mAct,"bind_switch_dialog_prompt2")).
				
			setCancelListener(new CustomDialog.onCancelListener(){

							@Override
							public void onClick(View v) {
								switchBindCustomDialog.dismiss();
								SendListenerAfterActive(NPLoginName, -26, "SwitchBindDialogClose" , null);
							}
			            }).setCenterListener(new CustomDialog.onCenterListener(){

				                     @Override
				                     public void onClick(View v) {
                                         switchBindCustomDialog.dismiss();
                                         SendListenerAfterActive(NPLoginName, -26, "SwitchBindDialogClose" , null);
				
				                   }
   			            });
                   break;
                   case 3:
                   // Shown when neither store package is installed.
                   switchBindCustomDialog.setWidthHeight(300, 170).setDialogContentView(1).
		            setTitle(NPUtil.getStringFromXml(mAct,"bind_switch_dialog_title")).
			        setContent(NPUtil.getStringFromXml(mAct,"bind_switch_dialog_prompt1")).
				
			        setCancelListener(new CustomDialog.onCancelListener(){
							@Override
							public void onClick(View v) {
								switchBindCustomDialog.dismiss();
								SendListenerAfterActive(NPLoginName, -26, "SwitchBindDialogClose" , null);
							}
			            }).setCenterListener(new CustomDialog.onCenterListener(){
				                     @Override
				                     public void onClick(View v) {
                                         switchBindCustomDialog.dismiss();
                                         SendListenerAfterActive(NPLoginName, -26, "SwitchBindDialogClose" , null);
				                  }
   			            });
                   break;
                   case 4:
                   // Shown for server code 2 on a switch/bind request.
                   if(isSignedIn()){
                       gamesSignOut();
                   }
                   switchBindCustomDialog.setWidthHeight(300, 170).setDialogContentView(1).
		            setTitle(NPUtil.getStringFromXml(mAct,"bind_switch_dialog_title")).
			        setContent(NPUtil.getStringFromXml(mAct,"bind_dialog_prompt2")).
				
			        setCancelListener(new CustomDialog.onCancelListener(){
							@Override
							public void onClick(View v) {
								switchBindCustomDialog.dismiss();
								SendListenerAfterActive(NPLoginName, -26, "SwitchBindDialogClose" , null);
							}
                           }).setCenterListener(new CustomDialog.onCenterListener(){
				                     @Override
				                     public void onClick(View v) {
                                         switchBindCustomDialog.dismiss();
                                         SendListenerAfterActive(NPLoginName, -26, "SwitchBindDialogClose" , null);
				                  }
   			            });
                   break;
                   case 5:
                   // Bind confirmation: a guest with the Play Store and no Google session flags a
                   // bind and connects. onConnected then queries the id, and code 3 leads to the
                   // bind request.
                   switchBindCustomDialog.setWidthHeight(300, 170).setDialogContentView(-1).
		            setTitle(NPUtil.getStringFromXml(mAct,"bind_switch_dialog_title")).
			        setContent(NPUtil.getStringFromXml(mAct,"bind_dialog_prompt1")).
			        setCenterListener(new CustomDialog.onCenterListener(){
					
					                @Override
					                public void onClick(View v) {
		                        if(LocalData.getAuthPosition(mAct,true).compareTo(NPPlayGameKeys.GOOGLE.toString()) == 0){
    		                        switchBindCustomDialog(2,0);
    			                }else if(LocalData.getAuthPosition(mAct,true).compareTo(NPPlayGameKeys.ALDATIA.toString()) == 0){
                                    if(checkGooglePlayAppInstalled()){
        		                        if(!isSignedIn()){
        		                            mSignInClicked = true;
        		                            isBindAccount = true;
    		
        		                            mGoogleApiClient.connect();
        		                        }else{
        		                            Log.d(TAG,"isSignedIn");
        		                        }
                                    }else{
                                	    switchBindCustomDialog(3,0);
                                    }
    			                }else{
    			                    Log.d(TAG,"not AuthPosition");
					            }
					   
					            }
  	                 }).setBackListener(new CustomDialog.onBackListener(){
							@Override
							public void onClick(View v) {
							   switchBindCustomDialog(1,0);
							}
	               }).setCancelListener(new CustomDialog.onCancelListener(){
							@Override
							public void onClick(View v) {
								switchBindCustomDialog.dismiss();
								SendListenerAfterActive(NPLoginName, -26, "SwitchBindDialogClose" , null);
							}
	               });
                   break;
                   case 6:
                   // Bind succeeded; this step is shown before processAuthJsonData sends event 24.
                   switchBindCustomDialog.setWidthHeight(300, 170).setContentAlign(Gravity.CENTER).setDialogContentView(1).
   		            setTitle(NPUtil.getStringFromXml(mAct,"bind_switch_dialog_title")).
   			        setContent(NPUtil.getStringFromXml(mAct,"bind_dialog_prompt3")).
   			        setCancelListener(new CustomDialog.onCancelListener(){
												@Override
												public void onClick(View v) {
													switchBindCustomDialog.dismiss();
													SendListenerAfterActive(NPLoginName, -26, "SwitchBindDialogClose" , null);
												}
	                              }).setCenterListener(new CustomDialog.onCenterListener(){
							                     @Override
							                     public void onClick(View v) {
                                                 switchBindCustomDialog.dismiss();
                                                 SendListenerAfterActive(NPLoginName, -26, "SwitchBindDialogClose" , null);
							                   }
					                      });
                  break;
                  case 7:
                  if(isSignedIn()){
                    gamesSignOut();
                  }
                  // The bind request failed with the given code.
                  switchBindCustomDialog.setWidthHeight(300, 170).setContentAlign(Gravity.CENTER).setDialogContentView(1).
		               setTitle(NPUtil.getStringFromXml(mAct,"bind_switch_dialog_title")).
			           setContent(NPUtil.getStringFromXml(mAct,"bind_dialog_prompt4")+"("+code+")").
			           setCancelListener(new CustomDialog.onCancelListener(){
								@Override
								public void onClick(View v) {
								switchBindCustomDialog.dismiss();
								SendListenerAfterActive(NPLoginName, -26, "SwitchBindDialogClose" , null);
							   }
	                 }).setCenterListener(new CustomDialog.onCenterListener(){
			                             @Override
			                             public void onClick(View v) {
                                         switchBindCustomDialog.dismiss();
                                         SendListenerAfterActive(NPLoginName, -26, "SwitchBindDialogClose" , null);
			                         }
					    });
                  break;
                  case 8:
                  // Switch for a guest: left connects with isSwitchAccount set, so onConnected
                  // sends SwitchOpenID; right closes the dialog.
                  switchBindCustomDialog.setWidthHeight(300, 240).setDialogContentView(2).
				     setTitle(NPUtil.getStringFromXml(mAct,"bind_switch_dialog_title")).
				     setContent(NPUtil.getStringFromXml(mAct,"switch_dialog_prompt1")).
				     setLeftButtonTxt(NPUtil.getStringFromXml(mAct,"bind_switch_dialog_button3"), android.view.View.VISIBLE).
				     setRightButtonTxt(NPUtil.getStringFromXml(mAct,"bind_switch_dialog_button5"), android.view.View.VISIBLE).
				     setLeftListener(new CustomDialog.onLeftListener(){
										@Override
										public void onClick(View v) {
		                                    if(!isSignedIn()){
		                                        mSignInClicked = true;
		                                        isSwitchAccount = true;
            		                            mGoogleApiClient.connect();
            		                        }else{
            		                             Log.d(TAG,"isSignedIn");
            		                        }			   
   								      }
	                                }).setRightListener(new CustomDialog.onRightListener(){
												@Override
												public void onClick(View v) {
												switchBindCustomDialog.dismiss();
												SendListenerAfterActive(NPLoginName, -26, "SwitchBindDialogClose" , null);
											    }
                                             }).setBackListener(new CustomDialog.onBackListener(){

													@Override
													public void onClick(View v) {
													switchBindCustomDialog(1,0);
													}
                                         }).setCancelListener(new CustomDialog.onCancelListener(){
			                                             @Override
			                                             public void onClick(View v) {
                                                         switchBindCustomDialog.dismiss();
                                                         SendListenerAfterActive(NPLoginName, -26, "SwitchBindDialogClose" , null);
						                                }
                                               });
                  
                  break;
                  case 9:
                  if(isSignedIn()){
                      gamesSignOut();
                  }
                  // The binding query failed with the given code.
                  switchBindCustomDialog.setWidthHeight(300, 170).setContentAlign(Gravity.CENTER).setDialogContentView(1).
		               setTitle(NPUtil.getStringFromXml(mAct,"bind_switch_dialog_title")).
			           setContent(NPUtil.getStringFromXml(mAct,"bind_dialog_prompt5")+"("+code+")").
			           setCancelListener(new CustomDialog.onCancelListener(){
								@Override
								public void onClick(View v) {
								switchBindCustomDialog.dismiss();
								SendListenerAfterActive(NPLoginName, -26, "SwitchBindDialogClose" , null);
							   }
	                             }).setCenterListener(new CustomDialog.onCenterListener(){
			                             @Override
			                             public void onClick(View v) {
                                         switchBindCustomDialog.dismiss();
                                         SendListenerAfterActive(NPLoginName, -26, "SwitchBindDialogClose" , null);
			                           }
					                });
                  
                  break;
                  case 10:
                  if(isSignedIn()){
                    gamesSignOut();
                  }
                  // The switch request failed; closing this step sends -25.
                  switchBindCustomDialog.setWidthHeight(300, 170).setContentAlign(Gravity.CENTER).setDialogContentView(1).
		               setTitle(NPUtil.getStringFromXml(mAct,"bind_switch_dialog_title")).
				       setContent(NPUtil.getStringFromXml(mAct,"switch_dialog_prompt2")+"("+code+")").
				       setCancelListener(new CustomDialog.onCancelListener(){
									@Override
									public void onClick(View v) {
									switchBindCustomDialog.dismiss();
									SendListenerAfterActive(NPLoginName, -25, "switch account error" , null);
								    }
	                             }).setCenterListener(new CustomDialog.onCenterListener(){
									@Override
									public void onClick(View v) {
	                                switchBindCustomDialog.dismiss();
	                                SendListenerAfterActive(NPLoginName, -25, "switch account error" , null);
									}
							});
            	   
                  break;
		          }
		 }
		   
	/**
	 * Sends the typed token with the stored Google id (or the test pair) and the stored NPUid; the
	 * transfer listener handles the reply.
	 */
	private void queryAccountMigrate(String token){
       if(!isTestTransferAccount){ 
	      aldaTiaApiConnection(AuthCommandType.TransferTokenQuery, LocalData.getOpenID(mAct, true), OpenIDChannel, "", "", LocalData.getNPUid(mAct, true), token);
       }else{
    	  aldaTiaApiConnection(AuthCommandType.TransferTokenQuery, testOpenID, testOpenChannel, "", "", LocalData.getNPUid(mAct, true), token);
       }
    }
	
	/**
	 * Shows the stored token while it is younger than LIMIT_TIME seconds; otherwise it gets a new
	 * one. Example: a token saved 200 s ago gives 200 > 180, so it is cleared. On a return from
	 * background with step 5 up, step 6 reports the expiry; otherwise the method runs again and,
	 * once the stored time reads back empty, requests a new token with gameRoleInfo.
	 */
	public void getAccountTransferToken(){
    	String sLocalTime = LocalData.getLocalTime(mAct, false);
    	if(sLocalTime.compareTo("") != 0 
      			&&	sLocalTime.length() != 0 ){
    	   long lLocalTime = Long.parseLong(LocalData.getLocalTime(mAct, true));
		   long currentTime = System.currentTimeMillis();
		   long timeDiff = ((currentTime-lLocalTime)/1000);
		   if(timeDiff > LIMIT_TIME){
			  if(isOnStart && currentDialog == 5){
			      LocalData.clearCurrentTimeAndToken(mAct);
                  switchTransferCustomDialog(6 ,0 ,null);	
                  running = false;
                  isOnStart = false;
			  }else{
			      LocalData.clearCurrentTimeAndToken(mAct);
			      getAccountTransferToken();
			  }
		   }else{
			   switchTransferCustomDialog(5 ,0 ,null);
		   }
    	}else{
    		if(LocalData.getAuthPosition(mAct,true).compareTo(NPPlayGameKeys.GOOGLE.toString()) == 0){
    		   aldaTiaApiConnection(AuthCommandType.GetAccTransferToken,LocalData.getOpenID(mAct, true), OpenIDChannel, "", "", LocalData.getNPUid(mAct, true), "", "", gameRoleInfo);
    		}else if(LocalData.getAuthPosition(mAct,true).compareTo(NPPlayGameKeys.ALDATIA.toString()) == 0){
    		   aldaTiaApiConnection(AuthCommandType.GetAccTransferToken,"","",LocalData.getAccount(mAct, true), LocalData.getPassword(mAct, true), LocalData.getNPUid(mAct, true), "", "", gameRoleInfo);
    		}else{
    		    Log.d(TAG,"deactiveAccount() err");
    	    }
    	}
    }
	
    /**
     * Uses the looper of the thread that created this object. It turns UPDATE_DIALOG_TIME messages
     * from the countdown thread into setDialogTime calls.
     */
    Handler handler = new Handler(){  
    	         @Override
		         public void handleMessage(Message msg) {   
			      switch (msg.what) {   
			          case UPDATE_DIALOG_TIME: 
			             setDialogTime(minute,second);  
			      break ;  
			      default :  
			      break ;  
			      }  
			     super.handleMessage(msg);  
		    }  
	}; 
	
   /**
    * Shows minutes and seconds while a minute remains, and only seconds below that: 150 s gives 2
    * and 30, 45 s gives 0 and 45. At 0 and 0 the token is cleared, step 6 is shown and the
    * countdown stops.
    */
   private void setDialogTime(long minute,long second){
	   if(transferCustomDialog != null){
	     if(minute != 0){
            transferCustomDialog.setTimeTv(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt13")+minute+
            		NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt14")+second+NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt15"));
	     }else if(second != 0){
            transferCustomDialog.setTimeTv(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt13")+second+
            		NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt15"));
	     }else{
		    LocalData.clearCurrentTimeAndToken(mAct);
		    switchTransferCustomDialog(6,0,null);
		    running = false;
	     }
	   }		 
   }
	    
}

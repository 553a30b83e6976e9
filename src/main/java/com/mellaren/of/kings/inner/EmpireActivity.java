/*
 * Connects the native game layer to a sign-in SDK, crash reporting, push tracking and Google
 * billing. onCreate registers one listener whose sign-in, bind, switch and transfer events store
 * the game UID, Google display name and binding flag in fields. Pushing those values to native
 * code goes through loadingStart, setGoogleName and setBindInfo, and each of them does nothing
 * until doLogin sets isLoadingReady. So events that arrive before doLogin are held and sent when
 * doLogin runs. onActivityResult sends results to the loading path, the SDK or the billing helper,
 * in that order.
 */
package com.mellaren.of.kings.inner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mellaren.of.PayGoogle;
import com.mellaren.of.publish.GlobalPublishImpl;
import com.mellaren.of.util.NotifyUtil;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.aldatia.auth.util.NPGameLog;
import com.aldatia.authclient_three.NPCallBackKeys;
import com.aldatia.authclient_three.NPPlayGameKeys;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.niceplaygcm.AldaTiaGCMRegister;
import com.parse.ParseAnalytics;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

import org.cocos2dx.ext.Native;
import org.hcg.IF.IF;
import org.hcg.stac.empire.common.activity.CommonActivity;
import org.hcg.stac.empire.publish.IPublishChannel;

public class EmpireActivity extends CommonActivity {
	/**
	 * Request code checked in onActivityResult; with this code both RESULT_OK (with data) and
	 * RESULT_CANCELED restart loading.
	 */
	public final static int REQUSET = 1;
	private NPPlayGameSDK npPlayGameSDK = null;
	private String GameUID = "";
	private String googleName = "";
	/**
	 * Set only by doLogin and never cleared, so it works as a one-way gate for every call into
	 * native code below.
	 */
	private boolean isLoadingReady = false;
	private boolean isGooglePlayBinding = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
		String country = Locale.getDefault().getCountry();
		Native.nativeSetFromCountry(country);
		AldaTiaGCMRegister.register(this );
		NPGameLog.setDebugMode( false );
		if( null == npPlayGameSDK ){
			npPlayGameSDK = NPPlayGameSDK.getInstance();
			npPlayGameSDK.setPlayGameServiceListener(  new NPPlayGameSDK.onNPServiceListener() {
				@Override
				public void event(String Name, int code, String message,Bundle extraData) {
					// The integer code is mapped to an enum key; keys with no case here go to
					// default and are ignored.
					NPCallBackKeys eKey = NPCallBackKeys.valueOf(code);
					switch( eKey ){
						case NPSignInSuccess:
							GameUID = extraData.getString( NPPlayGameKeys.NPGameUid.toString() );
							isGooglePlayBinding = extraData.getBoolean( NPPlayGameKeys.IsGooglePlayBinding.toString() );
							// The device UID is sent before the bind info, so native code gets the
							// account before the binding.
							loadingStart();
							setBindInfo();
							break;
						case GooglePlaySignInSuccess:
						{
							googleName = extraData.getString( NPPlayGameKeys.DISPLAYNAME.toString() );
							setGoogleName();
							setBindInfo();
							break;
						}
						case BindindSuccess:
							isGooglePlayBinding = extraData.getBoolean( NPPlayGameKeys.IsGooglePlayBinding.toString() );
							GameUID = extraData.getString( NPPlayGameKeys.NPGameUid.toString() );
							setBindInfo();
							break;
						case SwitchAccountSuccess:
							{ // switch account
								GameUID = extraData.getString( NPPlayGameKeys.NPGameUid.toString() );
								// On an account switch the native game logs in again with the new
								// UID before the bind info is refreshed.
								Native.reloginGame( GameUID );
								setBindInfo();
							}break;
						// Both keys end the game.
						case SwitchAccountError: // switch account
						case PermissionsDenied:
							IF.getInstance().finishGame();
							break;
						// A transfer only updates the fields; nothing reaches native code until a
						// later event or doLogin sends them.
						case AccountTransferSuccess: // migration
							GameUID = extraData.getString( NPPlayGameKeys.NPGameUid.toString() );
							isGooglePlayBinding = extraData.getBoolean( NPPlayGameKeys.IsGooglePlayBinding.toString() );
							break;
						default:
							break;
					}
				}
			});
		}

		Native.nativeSetParseRegisterId(NotifyUtil.getParseNotifyToken());
		NotifyUtil.trackAppOpened(getIntent());

		m_payment = new PayGoogle();
		m_payment.init( this );
		ParseAnalytics.trackAppOpened(getIntent());
	}

	@Override
	protected boolean showCpb() {
		return false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override 
	public void onResume() {
		super.onResume(); // Always call the superclass method first
	}
	
	@Override
	protected void onDestroy() {
		// The billing helper is disposed before super.onDestroy; an exception is logged and does
		// not stop the teardown.
		if (getPayment().m_helper != null)
		{
			try { getPayment().m_helper.dispose();} catch (Exception e) { Log.d("Google Payment dispose", e.getMessage());}
		}
		super.onDestroy();
	}
	
	public PayGoogle getPayment()
	{
		return (PayGoogle)m_payment;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
		
	@Override
	public IPublishChannel getPublishImpl() {
		return new GlobalPublishImpl();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("AldaTia", "FLash error check");
		// For example, code 1 with RESULT_OK and non-null data shows the loading view, then starts
		// loading; code 1 with RESULT_OK but null data skips this branch.
		if( requestCode == REQUSET && resultCode == Activity.RESULT_OK && null != data ){
			Native.nativePostLoadingVisible();
			loadingStart();
		}else{
			if( requestCode == REQUSET && resultCode == Activity.RESULT_CANCELED ){
				loadingStart();
			}else if (requestCode == 9001 ){
				// sign-in result handled by the AldaTia SDK
				npPlayGameSDK.onActivityResult(requestCode, resultCode, data);
			}
			// Every result that reaches this else branch, including a cancelled code 1 or a 9001,
			// is then offered to the billing helper; if the helper does not claim it, the
			// superclass gets it.
			if (getPayment().m_helper != null && getPayment().m_helper.handleActivityResult(requestCode, resultCode, data)) {
				getPayment().debugLog("onActivityResult handled by IABUtil.");
			}else
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Opens the gate and then sends whatever was stored. For example, if a sign-in event gave UID
	 * "42" earlier, that UID and, if bound, the bind info reach native code now.
	 */
	public void doLogin() {
		if( !isLoadingReady ) {
			isLoadingReady = true;
		}

		loadingStart();

		setGoogleName();
		setBindInfo();
	}

	private void loadingStart(){
		// The initial empty UID is never sent.
		if( isLoadingReady && !"".equals(GameUID) ) {
			Native.nativeSetDeviceUID(GameUID);
		}
	}

	public void migrate( String userID, String userLevel ){
		npPlayGameSDK.showTransferCustomDialog( userID, userLevel );
	}
	public void showCustomerService( String appid, String serverid, String roleid, int slang )
	{
		npPlayGameSDK.showCustomerService( appid, serverid, roleid, slang );
	}

	private void setGoogleName(){
		if(isLoadingReady) {
			Native.nativeSetGoogleName(googleName);
		}
	}

	public void loginGoogle(){
		npPlayGameSDK.showSwitchAndBindDialog();
	}
	public void setNpSDKLanguage( int nLanguage ){
		// Values 0 to 3 are passed through unchanged; any other value falls back to 0.
		switch (nLanguage) {
			case 0:
				npPlayGameSDK.settingLanguage(0);
				break;
			case 1:
				npPlayGameSDK.settingLanguage(1);
				break;
			case 2:
				npPlayGameSDK.settingLanguage(2);
				break;
			case 3:
				npPlayGameSDK.settingLanguage(3);
				break;
			default:
				npPlayGameSDK.settingLanguage(0);
				break;
		}
	}

	private void setBindInfo(){
		// Bind info needs all three: the gate open, a non-empty display name and a bound account.
		if( isLoadingReady && !"".equals(googleName) && isGooglePlayBinding ) {
			Native.nativeSetBindInfo(GameUID,googleName);
		}
	}
}

/*
 * Static entry points that route calls to the running game activity or start a billing screen.
 * Most methods cast the current IF instance to EmpireActivity and delegate to it, so they throw
 * ClassCastException if that instance is another type. The newbie payment fills a Bundle with
 * purchase fields, adds device and server IDs read through Native, and starts the billing activity
 * for a result.
 */
package com.mellaren.of.jni;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mellaren.of.kings.inner.EmpireActivity;
import com.aldatia.niceplaygb.AldaTiaGBillingV3;

import org.cocos2dx.ext.Native;
import org.hcg.IF.IF;

public class Jni {

	public static void doPlatformLogin(){
		EmpireActivity ac = (EmpireActivity)IF.getInstance();
		ac.doLogin();
	}

	public static void loginPlatform(){
		EmpireActivity ac = (EmpireActivity)IF.getInstance();
		ac.loginGoogle();
	}

	public static void changeNPSDKLanguage(int lan){
		EmpireActivity ac = (EmpireActivity)IF.getInstance();
		ac.setNpSDKLanguage(lan);
	}
	
	public static void sendPayLog(String p_player_id){
		
	}
	
	public static void trackEvent(String p_event_name){
		
	}
	
	public static void migrate(String userID, String pointID)
	{
		EmpireActivity ac = (EmpireActivity)IF.getInstance();
		ac.migrate(userID,pointID);
	}

	public static void showCustomerService(String p_serverid,String p_roleid,String p_language){
		EmpireActivity ac = (EmpireActivity)IF.getInstance();
		String  p_appid="YOUR_APP_ID";
		// parseInt throws an uncaught NumberFormatException unless p_language is a decimal
		// integer; "3" gives 3.
		int   p_lang = Integer.parseInt(p_language);
		ac.showCustomerService(p_appid,p_serverid,p_roleid,p_lang);
	}
	
	
	public static void initAldaTia()
	{
		Log.d("SanguoCOKDebug", "InitAldaTia");
	}
	//nice play billing
	public static void payAldaTia(String productid,String itemid,String gameuid)
	{
		
	}
	
	//nice play googleplay
	public static void payAldaTiaNewbie(String productid,String itemid,String gameuid)
	{
		try
		{
			Log.d("SanguoCOKDebug", "payNicePlayNewbie1");
			String SKU_GAS = productid;
			String base64 = "YOUR_BASE64_ENCODED_PUBLIC_KEY"; 
			String UserId = Native.nativeGetDeviceUID();
			Intent i = new Intent(IF.getInstance(), AldaTiaGBillingV3.class);
			Bundle b = new Bundle();
			b.putString(AldaTiaGBillingV3.base64EncodedPublicKey,
					base64);
			b.putString(AldaTiaGBillingV3.ItemID, SKU_GAS);
			b.putString(AldaTiaGBillingV3.User_ID_9s, UserId);
			b.putBoolean(AldaTiaGBillingV3.DebugMode, true);
			b.putString(AldaTiaGBillingV3.APPID, "YOUR_APP_ID");
			// The server ID goes into the bundle as text and also into the order ID.
			int serverid = Native.nativeGetServerId();
			b.putString(AldaTiaGBillingV3.Server, String.valueOf(serverid));
			b.putString(AldaTiaGBillingV3.Role, gameuid);
			// Order IDs join role, server, item and current milliseconds, so gameuid "u1", server
			// 5, item "9" at time 1234 give "u1_5_9_1234".
			String orderId = String.format("%s_%d_%s_%d",gameuid,serverid,itemid,System.currentTimeMillis());
			b.putString(AldaTiaGBillingV3.Order, orderId);
			i.putExtras(b);
			// The billing result comes back to that instance's onActivityResult, tagged with
			// GBilling_REQUEST.
			IF.getInstance().startActivityForResult(i, AldaTiaGBillingV3.GBilling_REQUEST);
		}
		catch(Exception e)
		{
			// Any failure is only logged, so the caller gets no error.
			Log.d("SanguoCOKDebug", "excute payAldaTiaNewbie Error");
		}
	}
}

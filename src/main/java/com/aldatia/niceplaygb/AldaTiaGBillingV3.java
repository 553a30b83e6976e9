/*
 * Runs one in-app purchase through the Google Play Billing helper and reports the outcome to the
 * launching activity through setResult and finish. onCreate checks the store app, the required
 * extras and a stored binding flag, then builds a request bundle and asks the server for a trade
 * id in an AsyncTask. On server Status 1 it sets up IabHelper, queries the inventory, consumes any
 * owned copy of the item and launches the purchase flow with the trade id as developer payload. A
 * finished purchase is consumed and its receipt is sent to the server. The shared fields mHelper,
 * mTradeid and afterPurchase carry state between these callbacks.
 */
package com.aldatia.niceplaygb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.aldatia.niceplayevent.AldaTiaEvent;
import com.aldatia.niceplaygb.util.IabHelper;
import com.aldatia.niceplaygb.util.IabResult;
import com.aldatia.niceplaygb.util.Inventory;
import com.aldatia.niceplaygb.util.Purchase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every exit goes through sendOnAldaTiaTradeGoogleFinished. The codes are 1 for success or
 * background resend, -1 for billing errors, -2 for trade creation failures, -3 for receipt errors,
 * -10 for bad input or setup and -11 for no binding.
 */
public class AldaTiaGBillingV3 extends Activity {
    public static int GBilling_REQUEST = 101;
    /**
     * base64EncodedPublicKey, User_ID_9s, ItemID, Order, Server, Role, APPID and DebugMode name
     * the extras that onCreate reads from the launch intent. Order, Server and Role are also
     * reused as keys in the trade-creation bundle.
     */
    public static String base64EncodedPublicKey = "base64EncodedPublicKey";
    public static String User_ID_9s = "u";
    public static String ItemID = "i";
    public static String message = "message";
    public static String code = "code";
    /**
     * Key under which a successful result carries mTradeid.
     */
    public static String Tradeid = "Tradeid";
    public static String isTW = "isTW";
    public static String Order = "GameOrder";
    public static String Server = "ServerID";
    public static String Role = "RoleID";
    public static String APPID = "APPID";
    public static String DebugMode = "debugmode";
    /**
     * Created in PayAppBill and set back to null in onDestroy, so each billing callback checks for
     * null before using it.
     */
    private IabHelper mHelper;
    /**
     * Set from the server's TradeID field. It is used as the purchase payload, sent for receipt
     * verification and returned on success.
     */
    private String mTradeid;
    private String mItemId;
    private String mUserId;
    /**
     * Public key that IabHelper and the trade request use. It is set by AldaTiaBuyItem, because
     * onCreate only fills a local variable of the same name.
     */
    String base64 = "";
    private NPGBCustomProgressDialogV3 customProgressDialog;
    private String TAG = "NicePlayGBillingV3";
    /**
     * False until a purchase finishes. It tells the consume listener whether a consume cleared an
     * old owned copy, which leads to launching the purchase, or followed a new purchase, which
     * leads to receipt verification.
     */
    private boolean afterPurchase = false;
    /**
     * Request code given to launchPurchaseFlow. onActivityResult passes it back to mHelper.
     */
    int RC_REQUEST = 10001;
    /**
     * The launch extras, returned under the key "Data" only when the result code is 1.
     */
    private Bundle TTBundle = null;
    /**
     * Message shown while the receipt is verified. onCreate fills it before any server response
     * can arrive.
     */
    private String loading = "";
    private String loadingchecknetwork = "";
    /**
     * Created only on the path in onCreate that passes validation, before any callback that logs
     * events can run.
     */
    private AldaTiaEvent logger = null;
    private static final String GooglePlayStorePackageNameOld = "com.google.market";
    private static final String GooglePlayStorePackageNameNew = "com.android.vending";
    private boolean isTaiwan;
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Scans all installed packages, including those that GET_UNINSTALLED_PACKAGES adds, and stops
     * at the first one whose name matches either store package name. It returns false when neither
     * is found.
     */
    private boolean CheckGooglePlayAppInstalled() {
        boolean isInstalled = false;
        List<PackageInfo> packages = this.getApplication().getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(GooglePlayStorePackageNameOld) ||
                    packageInfo.packageName.equals(GooglePlayStorePackageNameNew)) {
                isInstalled = true;
                break;
            }
        }
        return isInstalled;
    }

    /**
     * Reads "npBindingChannel" from the "DATA" preferences and turns a null value into "". Any
     * non-empty value counts as bound, and an empty value makes onCreate finish with -11.
     */
    public static String getIfGooglePlayLogin(Context c) {
        SharedPreferences settings = c.getSharedPreferences("DATA", 0);
        String isGooglePlayLogin = settings.getString("npBindingChannel", "");
        if (isGooglePlayLogin == null) {
            isGooglePlayLogin = "";
        }
        return isGooglePlayLogin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Debug logging is off unless the caller passes true.
        boolean debugmode = getIntent().getExtras().getBoolean(DebugMode, false);
        NPGBLog.SetDebugMode(debugmode);
        NPGBLog.i("AldaTiaGBillingV3 20161026");
        SetUi();

        String base64 = getIntent().getExtras().getString(base64EncodedPublicKey);
        String User_Id = getIntent().getExtras().getString(User_ID_9s);
        String Item_ID = getIntent().getExtras().getString(ItemID);
        String Order_str = getIntent().getExtras().getString(Order);
        String Server_str = getIntent().getExtras().getString(Server);
        String Role_str = getIntent().getExtras().getString(Role);
        String domain = getIntent().getExtras().getString("domain");
        String Appid = getIntent().getExtras().getString(APPID);

        TTBundle = getIntent().getExtras();

        // Checks run in this order: first the store app (-10), then null extras (-10), then empty
        // extras (-10), then the binding flag (-11). Role, server, order and domain are optional
        // and may be null.
        if (!CheckGooglePlayAppInstalled()) {
            sendOnAldaTiaTradeGoogleFinished(-10, "Google Play App Not Installed");
        } else if (base64 == null || User_Id == null || Item_ID == null || Appid == null) {
            sendOnAldaTiaTradeGoogleFinished(-10, "Insert value wrong");
        } else if (base64.compareTo("") == 0 || User_Id.compareTo("") == 0 || Item_ID.compareTo("") == 0 || Appid.compareTo("") == 0) {
            sendOnAldaTiaTradeGoogleFinished(-10, "Insert value wrong");
        } else {
            String isGooglePlayLogin = getIfGooglePlayLogin(AldaTiaGBillingV3.this);
            NPGBLog.i("GooglePlayLogin  " + isGooglePlayLogin);
            if (isGooglePlayLogin.equals("")) {
                sendOnAldaTiaTradeGoogleFinished(-11, "Google Play Not Logined");
            } else {
                NPGBLog.i("base64 = " + base64);
                NPGBLog.i("User_Id = " + User_Id);
                NPGBLog.i("Item_ID = " + Item_ID);
                NPGBLog.i("Appid = " + Appid);
                // The domain must be applied before AldaTiaBuyItem starts the request, because the
                // task reads the static URL fields.
                SetDomain(domain);
                // The logger must exist before the trade task's onPostExecute, which calls
                // logEvent.
                logger = new AldaTiaEvent(AldaTiaGBillingV3.this);
                AldaTiaBuyItem(base64, User_Id.trim(), Item_ID.trim(), Role_str, Server_str, Order_str, Appid.trim());
                // The progress dialog is shown after the request starts. It is dismissed when the
                // purchase UI launches or when verification ends.
                ShowProgressbar();
                loadingchecknetwork = NPGBToolsV3.getStringByName(this, "loadingchecknetwork");
                loading = NPGBToolsV3.getStringByName(this, "loading");

                // Built-in fallback text is used when the named string lookup returns empty.
                if (loadingchecknetwork.compareTo("") == 0) loadingchecknetwork = "連線中,請保持您的網路暢通以完成交易";
                if (loading.compareTo("") == 0) loading = "伺服器連線中";
            }
        }

    }

    /**
     * Overwrites the static server URLs only for a non-empty domain, and the new values stay in
     * effect for later trades in the same process. With domain D, the trade URL becomes D +
     * "/IAP/GoogleIAPCreate" and the receipt URL becomes D + "/IAP/Receipt".
     */
    private void SetDomain(String domain) {
        if (domain != null && domain.compareTo("") != 0) {
            NPGBServerUtilitiesV3.TradeInfoUrl = domain + "/IAP/GoogleIAPCreate";
            NPGBServerUtilitiesV3.VerifyReceiptUrl = domain + "/IAP/Receipt";
        }
    }

    /**
     * Reuses an existing dialog and falls back to built-in text when the string is missing. A
     * failure to show the dialog is logged and does not stop the purchase.
     */
    private void ShowProgressbar() {
        try {
            String payingprogress = NPGBToolsV3.getStringByName(this, "payingprogressmsg");
            if (payingprogress.compareTo("") == 0) payingprogress = "支付中";
            if (customProgressDialog == null)
                customProgressDialog = NPGBCustomProgressDialogV3.createDialog(this);
            customProgressDialog.setMessage(payingprogress);
            customProgressDialog.show();
        } catch (Exception e2) {
            Log.e("AldaTiaGB", "Can't show progress bar \n" + e2.toString());
        }
    }

    /**
     * Stores the item, user and key in fields for the later callbacks and resets afterPurchase. It
     * then sends the bundle to the server. If CheckAllItemsAvailable fails, the activity has
     * already finished with -10.
     */
    private void AldaTiaBuyItem(String base64EncodedPublicKey, String UserId, String ItemID, String Roleid, String Serverid, String Orderid, String appid) {
        mItemId = ItemID;
        mUserId = UserId;
        base64 = base64EncodedPublicKey;
        afterPurchase = false;
        if (CheckAllItemsAvailable()) {
            final Bundle b = new Bundle();
            b.putString("GameUID", mUserId);
            b.putString("ItemID", mItemId);
            b.putString("OSType", "1");
            b.putString("BillingType", "GOOGLE");
            String encodebase64;
            try {
                // URLEncoder writes a space as "+", so the replace call turns those into "%20". A
                // literal "+" was already encoded as "%2B" and is left alone. For example, "a b+"
                // becomes "a+b%2B" and then "a%20b%2B".
                encodebase64 = URLEncoder.encode(base64, "utf-8");
                NPGBLog.d("encodebase64 is " + encodebase64);
                encodebase64 = encodebase64.replace("+", "%20");
                NPGBLog.d("replace plus encodebase64 is " + encodebase64);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                sendOnAldaTiaTradeGoogleFinished(-10, "Encoding error");
                return;
            }
            b.putString("Key", encodebase64);
            b.putString("PackageName", getPackageName());
            b.putString("AppID", appid);
            b.putString("DBVersion", "3");

            // Optional values are added only when present, under the same key names the caller
            // used.
            if (Roleid != null) {
                b.putString(Role, Roleid);
            }
            if (Serverid != null) {
                b.putString(Server, Serverid);
            }
            if (Orderid != null) {
                b.putString(Order, Orderid);
            }
            NPGBLog.i("bundle " + b.toString());
            tradeInfoCreateInNP(b);
        }
    }

    /**
     * Gives the activity an empty transparent full-screen layout, so only the dialogs and the
     * purchase UI are visible.
     */
    private void SetUi() {
        RelativeLayout layout_base = new RelativeLayout(this);
        LayoutParams param_base = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        layout_base.setPadding(0, 0, 0, 0);
        layout_base.setBackgroundColor(Color.TRANSPARENT);
        layout_base.setLayoutParams(param_base);
        setContentView(layout_base);
    }

    /**
     * Requests a trade id on a background thread and handles the reply on the main thread. Only a
     * reply with Status 1 continues to PayAppBill. A null reply or a missing or mistyped field
     * opens the failure dialog with code -2.
     */
    private void tradeInfoCreateInNP(final Bundle b) {
        AsyncTask<Void, Void, JSONObject> serverTask = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                NPGBLog.i("TRY starting get trade info");
                JSONObject jObj = NPGBServerUtilitiesV3.getTradeInfoWithGet(AldaTiaGBillingV3.this, b, NPGBServerUtilitiesV3.TradeInfoUrl);
                return jObj;
            }

            @Override
            protected void onPostExecute(JSONObject jObj) {
                super.onPostExecute(jObj);
                if (jObj == null) {
                    AldaTiaCreateTradeFailShowDialog(-2, "create trade id from server failed no message");
                } else {
                    try {
                        NPGBLog.d("jOBj is " + jObj.toString());
                        // TradeID is read before Status. A reply without TradeID therefore throws
                        // and ends in the -2 dialog even when Status is present.
                        mTradeid = jObj.getString("TradeID");
                        int code = jObj.getInt("Status");
                        String npUID = getNPUid(AldaTiaGBillingV3.this, true);
                        NPGBLog.d("npUID = " + npUID);
                        Bundle parameters = new Bundle();
                        parameters.putString("UID", npUID);
                        parameters.putString("9spaymentid", mTradeid);
                        // An "EventBilling" event is logged for every parsed reply, whatever its
                        // Status.
                        logger.logEvent("EventBilling", parameters);
                        NPGBLog.d("tradeInfoCreateInNP code = " + code + "tradeid is " + mTradeid);
                        if (code == 1) {
                            PayAppBill();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AldaTiaCreateTradeFailShowDialog(-2, "create trade id from server failed : " + e.toString());
                    }
                }
            }
        };
        serverTask.execute(null, null, null);
    }

    /**
     * Creates the helper with the stored key and starts setup asynchronously. If setup fails, the
     * activity finishes with -1. The null check after setup covers the helper being disposed in
     * onDestroy while setup was pending.
     */
    private void PayAppBill() {
        NPGBLog.d("Creating IAB helper.");
        if (CheckAllItemsAvailable()) {
            mHelper = new IabHelper(this, base64);
            // enable debug logging (for a production application, you should set this to false).
            mHelper.enableDebugLogging(true);
            NPGBLog.d("Starting setup.");
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    NPGBLog.d("Setup finished.");
                    if (!result.isSuccess()) {
                        NPGBLog.e("Problem setting up in-app billing: " + result);
                        sendOnAldaTiaTradeGoogleFinished(-1, "Problem setting up in-app billing: " + result);
                        return;
                    }
                    if (mHelper == null) return;
                    NPGBLog.d("Setup successful. Querying inventory.");
                    try {
                        // Continues in mGotInventoryListener. If another async operation is
                        // already running, the exception is only printed.
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Decides what happens after the inventory query. If the item is already owned, it is consumed
     * first, and the consume listener then launches the purchase. Otherwise the purchase flow
     * starts right away with mTradeid as payload.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            NPGBLog.d("Query inventory finished.");
            if (mHelper == null) {
                NPGBLog.e("helper is null");
                sendOnAldaTiaTradeGoogleFinished(-1, "helper is null");
                return;
            }
            if (result.isFailure()) {
                NPGBLog.e("Failed to query inventory: " + result);
                sendOnAldaTiaTradeGoogleFinished(-1, "Failed to query inventory: " + result);
                return;
            }
            NPGBLog.d("Query inventory was successful.");
            NPGBLog.d("Purchase item " + mItemId);
            List<String> Purchaselist = inventory.getAllOwnedSkus();
            NPGBLog.d("show all item " +Purchaselist);
            Purchase gasPurchase = inventory.getPurchase(mItemId);
            // Because verifyDeveloperPayload returns true, this branch depends only on whether the
            // inventory holds a purchase for mItemId.
            if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
                NPGBLog.d("We have this item. Consuming it.");
                try {
                    mHelper.consumeAsync(inventory.getPurchase(mItemId), mConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            } else {
                NPGBLog.d("gasPurchase == NULL or verifyDeveloperPayload(gasPurchase) is false");
                // The purchase flow starts only while no purchase has finished in this activity.
                // The dialog is dismissed first so the store UI is not covered.
                if (afterPurchase == false) {
                    if (customProgressDialog != null) customProgressDialog.dismiss();
                    String payload = mTradeid;
                    try {
                        mHelper.launchPurchaseFlow(AldaTiaGBillingV3.this, mItemId, RC_REQUEST, mPurchaseFinishedListener, payload);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
                NPGBLog.d("Initial inventory query finished; enabling main UI.");
            }
        }
    };

    /**
     * Reads the payload but ignores it and returns true for every purchase, so the payload checks
     * in the listeners never reject a purchase.
     */
    private static boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }

    /**
     * Handles the purchase flow's result, which arrives through onActivityResult and mHelper. On
     * success it logs an event, starts consuming the item when the SKU matches, sets afterPurchase
     * and sends the receipt. Failures finish the activity with -1.
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            NPGBLog.d("Purchase finished: " + result + ", purchase: " + purchase);
            if (mHelper == null) {
                NPGBLog.e("helper is null");
                sendOnAldaTiaTradeGoogleFinished(-1, "helper is null");
                return;
            }
            if (result.isFailure()) {
                NPGBLog.e("Error purchasing: " + result);
                sendOnAldaTiaTradeGoogleFinished(-1, "Error purchasing: " + result);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                NPGBLog.e("Error purchasing. Authenticity verification failed.");
                sendOnAldaTiaTradeGoogleFinished(-1, "Error purchasing. Authenticity verification failed.");
                return;
            }
            NPGBLog.d("Purchase successful.");
            String npUID = getNPUid(AldaTiaGBillingV3.this, true);
            Bundle parameters = new Bundle();
            parameters.putString("UID", npUID);
            parameters.putString("9spaymentid", mTradeid);
            logger.logEvent("EventBillingServerBack", parameters);
            // The consume call only starts here. Its listener runs later and, with afterPurchase
            // set, also calls verifyReceipt.
            if (purchase.getSku().equals(mItemId)) {
                NPGBLog.d("Purchase is gas. Starting gas consumption.");
                try {
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
            // afterPurchase is set before verifyReceipt, so a later consume callback does not
            // launch a second purchase.
            afterPurchase = true;
            verifyReceipt(purchase);
        }
    };

    /**
     * A successful consume launches the purchase when afterPurchase is false, which means an old
     * owned copy was cleared. When afterPurchase is true, it verifies the receipt. A failed
     * consume finishes the activity with -1.
     */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            NPGBLog.d("Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (mHelper == null) {
                NPGBLog.e("if we were disposed of in the meantime, quit.");
                return;
            }
            if (result.isSuccess()) {
                NPGBLog.d("Consumption successful. Provisioning.");
                if (afterPurchase == false) {
                    if (customProgressDialog != null) customProgressDialog.dismiss();
                    String payload = mTradeid;
                    try {
                        mHelper.launchPurchaseFlow(AldaTiaGBillingV3.this, mItemId, RC_REQUEST, mPurchaseFinishedListener, payload);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                } else {
                    verifyReceipt(purchase);
                }
            } else
                {
                NPGBLog.e("Error while consuming: " + result);
                sendOnAldaTiaTradeGoogleFinished(-1, "Error while consuming: " + result);
            }
            NPGBLog.d("End consumption flow.");


        }
    };


    /**
     * Finishes with -3 when no trade id exists. Otherwise it builds the verification bundle, logs
     * the raw purchase JSON as an event, starts the server request and shows a non-cancelable
     * "loading" dialog.
     */
    private void verifyReceipt(Purchase purchase) {
        final Bundle b = new Bundle();
        if (mTradeid == null) {
            NPGBLog.e("Trade id is null");
            sendOnAldaTiaTradeGoogleFinished(-3, "Trade id is null");
        } else {
            NPGBLog.d("Trade id is " + mTradeid);
            // The server gets the trade id, the store order id, the original purchase JSON and its
            // signature.
            b.putString("tradeid", mTradeid);
            b.putString("billingorder", purchase.getOrderId());
            b.putString("ordernote", purchase.getOriginalJson());
            b.putString("receipt", purchase.getSignature());
            b.putString("BillingType", "GOOGLE");
            b.putString("DBVersion", "3");
            String npUID = getNPUid(AldaTiaGBillingV3.this, true);
            Bundle parameters = new Bundle();
            parameters.putString("UID", npUID);
            parameters.putString("PaymentInfo", purchase.getOriginalJson());
            logger.logEvent("EventBillingSendParseInfo", parameters);
            verifyReceiptToServer(b);
            // A failure to show the dialog is ignored, and verification continues.
            try {
                if (customProgressDialog == null)
                    customProgressDialog = NPGBCustomProgressDialogV3.createDialog(this);
                customProgressDialog.setCancelable(false);
                customProgressDialog.setMessage(loading);
                customProgressDialog.show();
            }
            catch (Exception e2) {

            }
        }
    }

    /**
     * Sends the receipt bundle on a background thread. Status 1 finishes with 1 "ok", and any
     * other Status finishes with -3. A null reply or unparsable JSON hands the bundle to the
     * background resender and still finishes with code 1.
     */
    private void verifyReceiptToServer(final Bundle b) {
        AsyncTask<Void, Void, JSONObject> serverVerifyTask = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                JSONObject jObj = NPGBServerUtilitiesV3.getTradeInfoWithGet(AldaTiaGBillingV3.this, b, NPGBServerUtilitiesV3.VerifyReceiptUrl);
                return jObj;
            }

            @Override
            protected void onPostExecute(JSONObject jObj) {
                super.onPostExecute(jObj);
                if (jObj != null) {
                    NPGBLog.d("msg1:" + jObj.toString());
                    try {
                        int code = jObj.getInt("Status");
                        try {
                            // The dialog is dismissed before finishing. Errors from the dismiss
                            // are ignored so they cannot block the result.
                            if (customProgressDialog != null) customProgressDialog.dismiss();
                        } catch (Exception eUI) {

                        }
                        if (code != 1) {
                            NPGBLog.d("VerifyReceiptError: " + code);
                            sendOnAldaTiaTradeGoogleFinished(-3, "VerifyReceiptError: " + code);
                        } else {
                            NPGBLog.d("VerifyReceipt success");
                            sendOnAldaTiaTradeGoogleFinished(1, "ok");
                        }
                    } catch (JSONException e) {
                        // The application context is used because this activity finishes right
                        // after the resend is started.
                        AldaTiaGBillingInBackGroundV3 npgib = new AldaTiaGBillingInBackGroundV3();
                        npgib.setContext(getApplicationContext(), NPGBServerUtilitiesV3.VerifyReceiptUrl);
                        npgib.execute(b);
                        sendOnAldaTiaTradeGoogleFinished(1, "resending recepit in background");
                    }
                } else {
                    AldaTiaGBillingInBackGroundV3 npgib = new AldaTiaGBillingInBackGroundV3();
                    npgib.setContext(getApplicationContext(), NPGBServerUtilitiesV3.VerifyReceiptUrl);
                    npgib.execute(b);
                    sendOnAldaTiaTradeGoogleFinished(1, "resending recepit in background");
                }
            }
        };
        serverVerifyTask.execute(null, null, null);
    }


    /**
     * The purchase flow's result must reach mHelper, which calls mPurchaseFinishedListener. When
     * mHelper is null, the result is dropped and super is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        NPGBLog.d("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper != null) {
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                NPGBLog.d("onActivityResult handled by IABUtil.");
            }
        }
    }

    /**
     * Dismisses and releases the dialog, disposes the helper and nulls it, so late billing
     * callbacks see a null helper and stop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        NPGBLog.d("Destroying helper.");
        if (customProgressDialog != null) {
            customProgressDialog.dismiss();
            customProgressDialog = null;
        }
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
            mHelper = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Shows a non-cancelable message, and the activity finishes with the given code only after the
     * user confirms.
     */
    private void AldaTiaCreateTradeFailShowDialog(final int code, final String message) {
        NPGBCustomDialogV3 portraitCustomDialog = new NPGBCustomDialogV3(this);
        portraitCustomDialog.setCancelable(false);
        portraitCustomDialog.setMessage(message);
        portraitCustomDialog.setCustomDialogConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOnAldaTiaTradeGoogleFinished(code, message);
            }
        });
        portraitCustomDialog.show();
    }

    /**
     * Writes code and message into the launch intent and returns it. The numeric code doubles as
     * the activity result code, so a missing item id gives result code -10 and a "code" extra of
     * -10. Only code 1 adds the launch extras and the trade id.
     */
    private void sendOnAldaTiaTradeGoogleFinished(int code, String message) {
        Intent intent = getIntent();
        Bundle b = new Bundle();
        NPGBLog.i("seted code and message " + code + "  " + message);
        b.putInt("code", code);
        b.putString("message", message);
        if (code == 1) {
            b.putBundle("Data", TTBundle);
            b.putString(Tradeid, mTradeid);
        }
        intent.putExtras(b);
        setResult(code, intent);
        // Clearing these makes a later CheckAllItemsAvailable fail.
        mItemId = null;
        mUserId = null;
        finish();
    }

    /**
     * Finishes with -10 when the item, user or key field is null. Callers must stop when it
     * returns false, because the activity is already finishing.
     */
    private boolean CheckAllItemsAvailable() {
        if (mItemId == null || mUserId == null || base64 == null) {
            sendOnAldaTiaTradeGoogleFinished(-10, "Insert value wrong");
            return false;
        }
        return true;
    }

    private static final String NPUID = "NPUID";
    private static final String DATA = "DATA";
    /**
     * Key string that getNPUid uses to decrypt the stored NPUID.
     */
    private static final String OPENID_KEY = "YOUR_OPENID_KEY";
    private static final String characterEncoding = "UTF-8";
    private static final String cipherTransformation = "AES/CBC/PKCS5Padding";
    private static final String aesEncryptionAlgorithm = "AES";

    /**
     * Reads NPUID from the "DATA" preferences. With de true it decrypts the value and returns ""
     * if decryption throws, for example on bad Base64 or padding. With de false it returns the
     * stored text unchanged. Every caller in this class passes true.
     */
    private String getNPUid(Activity act, boolean de) {
        SharedPreferences settings = act.getSharedPreferences(DATA, 0);
        String denpuid = "";
        if (de == true) {
            try {
                denpuid = decrypt(settings.getString(NPUID, ""), OPENID_KEY);
            } catch (Exception e) {
                Log.d("GPGameLog", e.toString());
            }
        } else {
            denpuid = settings.getString(NPUID, "");
        }
        return denpuid;
    }

    /**
     * Builds a 16-byte AES-128 key from the UTF-8 bytes of the key. A 5-byte key fills bytes 0 to
     * 4 and leaves bytes 5 to 15 zero, and a 20-byte key keeps only its first 16 bytes.
     */
    private byte[] getKeyBytes(String key) throws UnsupportedEncodingException {
        byte[] keyBytes = new byte[16];
        byte[] parameterKeyBytes = key.getBytes(characterEncoding);
        System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));
        return keyBytes;
    }

    /**
     * Base64-decodes the text and decrypts it with AES/CBC/PKCS5Padding. The same 16 key bytes
     * serve as both the key and the IV, and the plaintext is read as UTF-8. Wrong input or a wrong
     * key makes doFinal throw.
     */
    private String decrypt(String encryptedText, String key) throws Exception {
        byte[] cipheredBytes = Base64.decode(encryptedText, Base64.DEFAULT);
        byte[] keyBytes = getKeyBytes(key);
        Cipher cipher = Cipher.getInstance(cipherTransformation);
        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
        cipheredBytes = cipher.doFinal(cipheredBytes);
        return new String(cipheredBytes, characterEncoding);
    }

}

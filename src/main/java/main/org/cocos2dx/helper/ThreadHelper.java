/*
 * Handles Google Play purchases of managed products for Lua. init connects the billing service and
 * refuses to start when billing is unsupported. pay starts the purchase flow and remembers the sku
 * and payload. onActivityResult then looks the purchase up among those Google Play owns instead of
 * reading the returned Intent. handleResult and queryPurchase consume owned purchases so they can
 * be bought again. Every method reads service once into a local, so after stop nulls it, later
 * calls answer "-1" or do nothing.
 */
package main.org.cocos2dx.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import java.util.ArrayList;
import java.util.List;

import main.org.cocos2dx.lua.GameActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play in-app billing of managed products. The purchase flow is started for result with
 * request code 10001, and GameActivity hands its result back to onActivityResult. A purchase is
 * reported to Lua only when Google Play holds it; Lua gets "-1" when there is none.
 */
public class ThreadHelper {
    static final int REQUEST_CODE = 10001;
    GameActivity activity;
    /**
     * volatile so that a stop on another thread is seen, and null means billing is off.
     */
    volatile InAppBillingService service;
    int luaCallbackId;
    /**
     * The sku and payload of the last started purchase, which onActivityResult matches against
     * owned purchases.
     */
    String pendingSku;
    String pendingPayload;

    public ThreadHelper() {
    }

    public void init(GameActivity activity) {
        this.activity = activity;
        InAppBillingService billing = InAppBillingService.connect(activity);
        // On failure service keeps its old value, so a re-init after stop leaves billing off.
        if (billing.isBillingSupported() != InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
            throw new IllegalStateException("in-app billing is not supported");
        }
        service = billing;
    }

    public void stop() {
        service = null;
    }

    public void pay(String productId, String payload, int luaFunctionId) {
        luaCallbackId = luaFunctionId;
        InAppBillingService billing = service;
        try {
            Bundle buy = billing == null ? null : billing.getBuyIntent(productId, payload);
            // A missing bundle, a non-OK code or an exception falls through to the "-1" answer
            // below.
            if (buy != null && buy.getInt("RESPONSE_CODE") == InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
                pendingSku = productId;
                pendingPayload = payload;
                // The pending values are set only once the flow can start, so a failed pay keeps
                // those of the previous purchase.
                activity.startActivityForResult((Intent) buy.getParcelable("BUY_INTENT"), REQUEST_CODE);
                return;
            }
        } catch (Exception e) {
            Log.e("billing", "pay: " + e);
        }
        callLua(luaFunctionId, "-1");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String purchase = "-1";
        InAppBillingService billing = service;
        try {
            // A cancelled flow, or billing stopped in the meantime, answers "-1" without querying.
            if (resultCode == Activity.RESULT_OK && billing != null) {
                for (JSONObject owned : ownedPurchases(billing)) {
                    JSONObject json = new JSONObject(owned.getString("data"));
                    // Example: after pay("gold", "order-1") only owned data with productId gold
                    // and developerPayload order-1 matches, and if several match, the last one in
                    // the list is sent.
                    if (json.getString("productId").equals(pendingSku)
                            && json.optString("developerPayload").equals(pendingPayload)) {
                        purchase = owned.toString();
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("billing", "purchase data: " + e);
        }
        // requestCode and data are not read, so the answer comes only from owned purchases.
        callLua(luaCallbackId, purchase);
    }

    /** Consumes the owned purchase of that sku. */
    public void queryPurchase(String sku) {
        consume(sku);
    }

    /** Consumes every owned purchase and hands Lua the array of those consumed. */
    public void handleResult(int luaFunctionId) {
        // null stands for every sku. A null result, from billing being off, becomes "-1", while
        // nothing consumed gives "[]".
        JSONArray consumed = consume(null);
        callLua(luaFunctionId, consumed == null ? "-1" : consumed.toString());
    }

    /** Consumes the owned purchases of that sku, or all of them for null; null when billing is off. */
    private JSONArray consume(String sku) {
        InAppBillingService billing = service;
        if (billing == null) {
            return null;
        }
        JSONArray consumed = new JSONArray();
        try {
            for (JSONObject owned : ownedPurchases(billing)) {
                JSONObject json = new JSONObject(owned.getString("data"));
                // A purchase is listed only when consumption returns OK, and other codes skip it
                // silently. A JSON error ends the loop but keeps what was already consumed.
                if ((sku == null || json.getString("productId").equals(sku))
                        && billing.consumePurchase(json.getString("purchaseToken"))
                        == InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
                    consumed.put(owned);
                }
            }
        } catch (JSONException e) {
            Log.e("billing", "purchase data: " + e);
        }
        return consumed;
    }

    /** Each purchase Google Play holds, as {"data": purchase data, "signature": its signature}. */
    private List<JSONObject> ownedPurchases(InAppBillingService billing) throws JSONException {
        Bundle owned = billing.getPurchases();
        ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        List<JSONObject> list = new ArrayList<>();
        // Signatures are read by the same index as purchase data, so both lists must be present
        // and the signature list at least as long.
        for (int i = 0; i < purchases.size(); i++) {
            list.add(new JSONObject().put("data", purchases.get(i)).put("signature", signatures.get(i)));
        }
        return list;
    }

    private void callLua(final int luaFunctionId, final String value) {
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, value);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
            }
        });
    }
}

// Stand-in for Google Play's in-app billing service, an app store these machines lack. It holds the
// owned purchases of managed products and answers every purchase unpaid (cancelled). Only a test's
// own call to setPaying(true) makes it pay: the purchase is then owned, signed with the stand-in's
// own key, and the buy Intent it hands out is for the Play Store app.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class InAppBillingService {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private static boolean paying = false;
    private static KeyPair keys = null;
    /** purchase token to {purchase data, signature} */
    private static final Map<String, String[]> owned = new LinkedHashMap<>();
    private final String packageName;

    private InAppBillingService(String packageName) {
        this.packageName = packageName;
    }

    public static void setPaying(boolean pay) {
        paying = pay;
    }

    public static InAppBillingService connect(Context context) {
        return new InAppBillingService(context.getPackageName());
    }

    /**
     * Always OK in this stub; Google Play can answer that billing is unavailable.
     */
    public int isBillingSupported() {
        return BILLING_RESPONSE_RESULT_OK;
    }

    public synchronized Bundle getBuyIntent(String sku, String developerPayload) throws Exception {
        Bundle answer = new Bundle();
        for (String[] purchase : owned.values()) {
            if (new JSONObject(purchase[0]).getString("productId").equals(sku)) {
                answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
                return answer;
            }
        }
        if (!paying) {
            answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED);
            return answer;
        }
        String token = UUID.randomUUID().toString();
        String data = new JSONObject().put("orderId", "GPA." + token.substring(0, 8))
                .put("packageName", packageName).put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
        if (keys == null) {
            keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        }
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        // Unlike Google Play, which owns a purchase only after the user completes the buy flow,
        // this stub owns it as soon as getBuyIntent answers OK.
        owned.put(token, new String[] {data, Base64.encodeToString(signer.sign(), Base64.NO_WRAP)});
        answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        // This stub returns a plain Intent; Google Play hands back a PendingIntent under
        // BUY_INTENT.
        answer.putParcelable("BUY_INTENT", new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending").putExtra("sku", sku));
        return answer;
    }

    public synchronized Bundle getPurchases() {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    public synchronized int consumePurchase(String purchaseToken) {
        return owned.remove(purchaseToken) != null
                ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }
}

/*
 * Turns five payment fields into one percent-encoded query string that has no scheme or path.
 */
package com.skplanet.iap.unity;

import android.net.Uri;

/**
 * Builds the payment request that IapPlugin.sendPaymentRequest reads: URL query parameters.
 */
public class PaymentRequestUtil {
	public String makePaymentRequest(String appid, String pid, String pname, String tid, String bpinfo) {
		// The order is fixed as appid, product_id, product_name, tid, bpinfo, so a name like "Big
		// Gems" becomes product_name=Big%20Gems.
		return new Uri.Builder()
				.appendQueryParameter("appid", appid)
				.appendQueryParameter("product_id", pid)
				.appendQueryParameter("product_name", pname)
				.appendQueryParameter("tid", tid)
				.appendQueryParameter("bpinfo", bpinfo)
				.build().getEncodedQuery();
	}
}

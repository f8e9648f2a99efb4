package com.skplanet.iap.unity;

/**
 * The calls the game makes on the T-Store plug-in; every result goes back to Unity as a message.
 */
public interface IapUnityInterface {
	boolean InitPlugin(boolean isDebug);

	void PaymentRequest(String appid, String pid, String pname, String tid);

	void CommandRequest(String appid, String pid, String method, int cancel_flag);

	void requestReceiptVerify(String appId, String txid, String receipt);
}

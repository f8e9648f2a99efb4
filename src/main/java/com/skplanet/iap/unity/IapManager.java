/*
 * Connects a Unity game to the IapPlugin billing plugin. InitPlugin creates the plugin on the UI
 * thread. PaymentRequest and CommandRequest each build a parameter string with their request util
 * and send it through the plugin on the UI thread. Every outcome, success or failure, is posted as
 * a coded message to RequestHandler, which forwards it to Unity. The plugin reference is assigned
 * only when the runnable queued by InitPlugin runs, so InitPlugin must be called, and its runnable
 * must have run, before either request method.
 */
package com.skplanet.iap.unity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonObject;
import com.skplanet.dev.guide.helper.ConverterFactory;
import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

public class IapManager implements IapUnityInterface {
	private IapPlugin mPlugin = null;
	private Activity mActivity = null;
	private String appId = null;

	private CommandRequestUtil mCommandRequestUtil = new CommandRequestUtil();
	private PaymentRequestUtil mPaymentRequestUtil = new PaymentRequestUtil();
	/**
	 * Static, so every instance shares it; the runnable posted by CommandRequest reads it when it
	 * runs, not when it is posted.
	 */
	private static String queryParam;
	/**
	 * Static like queryParam; the payment runnable reads whatever value is stored here at the
	 * moment it runs.
	 */
	private static String paymentParam;
	/**
	 * Bound to the activity's main looper, so every result message is handled on the main thread
	 * whichever thread the plugin callback used.
	 */
	private Handler requestHandler;

	/**
	 * Static and overwritten on each InitPlugin call; it is read only when the plugin is created,
	 * to choose development or release mode.
	 */
	private static boolean IS_DEBUG = false;

	public IapManager(Activity activity, String appId) {
		mActivity = activity;
		requestHandler = new RequestHandler(activity.getMainLooper());
		this.appId = appId;
	}

	@Override
	public boolean InitPlugin(boolean isDebug)
	{
		// Both checks return false before anything is queued, so a failed call leaves mPlugin
		// null.
		if(appId == null)
		{
			Log.e("Unity", "Trying to initialize tstore but appid is not set");
			return false;
		}
		if(mActivity == null)
		{
			Log.e("Unity", "Trying to initialize tstore but activity is not set");
			return false;
		}
		IS_DEBUG = isDebug;

		// Once the plugin exists, a later call skips creation, so a changed isDebug value does not
		// switch the mode of the existing plugin.
		if (mPlugin == null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String mode = "release";
					if (IS_DEBUG)
						mode = "development";
					mPlugin = IapPlugin.getPlugin(mActivity, mode);
				}
			});
		}
		
		// Returns true as soon as creation is queued, which is before mPlugin is assigned.
		return true;
	}
	
	@Override
	public void PaymentRequest(final String appid, final String pid, final String pname, final String tid) {
		Log.d("Unity", "PaymentRequest. appid: " + appid +  ", pname: " + pname + ", tid: " + tid);
		// 결제 시작 요청을 위한 파라미터 생성 작업.
		paymentParam = mPaymentRequestUtil.makePaymentRequest(appid, pid, pname, tid, "");
		// 결제 시작 요청.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The returned bundle is checked below only for a request id; the purchase result
				// itself arrives later through onResponse or onError.
				Bundle req = mPlugin.sendPaymentRequest(paymentParam,
						new IapPlugin.RequestCallback() {
							@Override
							public void onResponse(IapResponse data) {
								// A missing or empty body is reported as a purchase error without
								// any parsing.
								if (data != null
										&& data.getContentLength() > 0l) {
									// 결제 시작 요청 응답에 대한 파싱 작업.
									Response response = ConverterFactory.getConverter()
											.fromJson(data.getContentToString());

									if (response == null) {
										String msg = "onResponse() invalid response data";
										requestHandler
												.obtainMessage(RequestHandler.PURCHASE_ERROR, msg)
												.sendToTarget();
										return;
									}

									// Only result code 0000 counts as success; on success the raw
									// response text, not the parsed object, is passed on to Unity.
									if (!response.result.code.equals("0000")) {
										String msg = "Failed to request to purchase a item";
										requestHandler.
												obtainMessage(RequestHandler.PURCHASE_ERROR, msg)
												.sendToTarget();
										
										return;
									}
									
									requestHandler
											.obtainMessage(RequestHandler.PURCHASE_SUCCESS,
													data.getContentToString()).sendToTarget();
								} else {
									String msg = "onResponse() response data is null";
									requestHandler
											.obtainMessage(RequestHandler.PURCHASE_ERROR, msg)
											.sendToTarget();
								}
							}

							@Override
							public void onError(String reqid, String errcode,
									String errmsg) {
								// The three error fields are packed into one JSON object so that
								// Unity receives them as a single string.
								JsonObject jsonObject = new JsonObject();
								jsonObject.addProperty("reqid", reqid);
								jsonObject.addProperty("errcode", errcode);
								jsonObject.addProperty("errmsg", errmsg);

								requestHandler
										.obtainMessage(RequestHandler.PURCHASE_ERROR,
												jsonObject.toString()).sendToTarget();
							}
						});

				if(req == null)
					requestHandler.obtainMessage(RequestHandler.PURCHASE_ERROR, "Payment request was failure.").sendToTarget();

				String requestId = null;

				if(req != null)
					requestId = req.getString("req.id");
				
				// Either a missing bundle or an empty req.id means the plugin did not accept the
				// request.
				if (requestId == null || requestId.length() == 0) {
					requestHandler.obtainMessage(RequestHandler.PURCHASE_ERROR, "Payment request was failure.").sendToTarget();
				}
			}

		});
	}
	
	@Override
	public void CommandRequest(final String appid, final String pid, final String method, final int cancel_flag) {
		Log.d("Unity", "CommandRequest. appid: " + appid +  ", pid: " + pid + ", method: " + method + ", cancel_flag: " + cancel_flag);
		// Failures in any of four places (building the parameter, posting the runnable, sending,
		// or handling the response) are caught and turned into a COMMAND_ERROR message, so Unity
		// gets an error callback instead of an exception.
		try {
			// 결제 내역 조회 요청을 위한 파라미터 생성 작업.
			queryParam = mCommandRequestUtil.makeCommandRequest(appid, pid, method, cancel_flag);
		
			// 결제 내역 조회 요청.
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						Log.d("Unity", "Seding tstore command");
						Bundle req = mPlugin.sendCommandRequest(queryParam,
							new IapPlugin.RequestCallback() {
								@Override
								public void onResponse(IapResponse data) {
									try {
										// Unlike the purchase path, the parsed response is used
										// only for logging and its result code is not checked, so
										// any non-empty body is forwarded as COMMAND_SUCCESS.
										if (data != null && data.getContentLength() != 0l) {
											// 결제 내역 조회 응답에 대한 파싱 작업.
											Response response = ConverterFactory.getConverter()
													.fromJson(data.getContentToString());
			
											StringBuffer sb = new StringBuffer(
													"onResponse() \n");
			
											// If parsing returned null, response.toString() throws
											// here, and the catch below reports a COMMAND_ERROR.
											sb.append("From:" + data.getContentToString()).append(
													"\n").append(
													"To:" + response.toString());
			
											Log.i("Unity", sb.toString());
											
											requestHandler
												.obtainMessage(RequestHandler.COMMAND_SUCCESS, data.getContentToString())
												.sendToTarget();
										} else {
											requestHandler
													.obtainMessage(RequestHandler.COMMAND_ERROR, "Unsual error.")
													.sendToTarget();
										}
									} catch (Exception e) {
										Log.d("Unity", "Error in response: " + e.getMessage());
										e.printStackTrace();
										requestHandler.obtainMessage(RequestHandler.COMMAND_ERROR, "Error in onResponse").sendToTarget();
									}
								}
		
								@Override
								public void onError(String reqid, String errcode,
										String errmsg) {
									requestHandler
											.obtainMessage(RequestHandler.COMMAND_ERROR,
													"onError() identifier:" + reqid + " code:" + errcode + " msg:" + errmsg)
											.sendToTarget();
								}
							});
						if(req == null)
							requestHandler.obtainMessage(RequestHandler.COMMAND_ERROR, "Query request was failure.").sendToTarget();
			
						String requestId = null;
			
						if(req != null)
							requestId = req.getString("req.id");
						
						if (requestId == null || requestId.length() == 0) {
							requestHandler.obtainMessage(RequestHandler.COMMAND_ERROR, "Query request was failure.").sendToTarget();
						}
					} catch (Exception e) {
						Log.d("Unity", "Error running on uiThread " + e.getMessage());
						e.printStackTrace();
						requestHandler.obtainMessage(RequestHandler.COMMAND_ERROR, "Query request was failure.").sendToTarget();
					}
				}
			});
		} catch (Exception e) {
			Log.d("Unity", "Error requesting prices: " + e.getMessage());
			e.printStackTrace();
			requestHandler.obtainMessage(RequestHandler.COMMAND_ERROR, "Query request was failure.").sendToTarget();
		}
	}
	
	@Override
	public void requestReceiptVerify(String appId, String txid, String receipt)
	{
		// No verification takes place here; the call only logs and returns.
		Log.e("Unity", "requestReceiptVerify should not be called");
	}
}

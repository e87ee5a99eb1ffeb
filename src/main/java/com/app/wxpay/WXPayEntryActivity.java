/*
 * Receives WeChat's payment callbacks. On creation it builds its own API object from the app id
 * that WXPayManager saved in the controller's temp storage, and hands the launching intent to it.
 * Later intents are routed the same way. Each request and response is forwarded to the
 * WXPayManager singleton, and any response closes the activity.
 */
package com.app.wxpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.app.controller.ControllerFactory;
import com.example.wxpay.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI wxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		wxApi = WXAPIFactory.createWXAPI(this, (String) ControllerFactory.getAppController().getTemp("wxpay_appid", true));
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the callback now being handled.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		WXPayManager.getInstance().onReq(req);
	}

	@Override
	public void onResp(BaseResp resp) {
		WXPayManager.getInstance().onResp(resp);
		// The result is already forwarded before the activity closes.
		finish();
	}
}

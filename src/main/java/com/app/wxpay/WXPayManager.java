/*
 * Singleton presenter that asks the server for payment parameters, builds a WeChat PayReq from
 * them and sends it. It then maps WeChat's pay response to the success, cancel or fail hooks
 * inherited from BasePayPresenter. The app id is saved in the controller's temp storage so the
 * entry activity can create a matching API object. registerWXApi must run before sendReq, because
 * it creates the wxApi instance that sendReq uses.
 */
package com.app.wxpay;

import android.app.Activity;
import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.model.BasePayPresenter;
import com.app.model.protocol.PaymentsP;
import com.app.model.request.ApiRequest;
import com.app.util.LogUtil;
import com.example.wxpay.R;
import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class WXPayManager extends BasePayPresenter implements IWXAPIEventHandler {
	private static WXPayManager instance = null;

	private WXPayManager() {
	}

	public static WXPayManager getInstance() {
		if (instance == null) {
			instance = new WXPayManager();
		}
		return instance;
	}

	/**
	 * Created only in registerWXApi, so it stays null until a payment response has succeeded.
	 */
	private IWXAPI wxApi = null;

	@Override
	public boolean requestPayment(ApiRequest apiRequest) {
		super.requestPayment(apiRequest);
		controller.getPayController().requestPayment(apiRequest.params, new DataCallback() {
			@Override
			public void dataCallback(Object data) {
				handlePayments((PaymentsP) data);
			}

			public void handlePayments(PaymentsP result) {
				payments = result;
				// A missing result or a server error marks the request failed and ends the flow
				// before WeChat is ever called.
				if (result == null || !result.isErrorNone()) {
					request.failed = true;
					onPayFail();
				} else if (result.isErrorNone()) {
					PayReq req = new PayReq();
					req.appId = result.getAppid();
					req.nonceStr = result.getNoncestr();
					req.packageValue = result.getPackage_value();
					req.sign = result.getSign();

					req.partnerId = result.getPartnerid();
					req.prepayId = result.getPrepayid();
					req.timeStamp = result.getTimestamp();
					// This creates and registers wxApi with the server's app id, so it must come
					// before the sendReq below.
					registerWXApi(activity, result.getAppid());
					req.checkArgs();
					boolean sent = wxApi.sendReq(req);
					// Read back by WXPayEntryActivity when WeChat reopens the app with the result.
					controller.putTemp("wxpay_appid", req.appId);
					MobclickAgent.onEvent(activity, "wx_02");
					if (sent) {
						LogUtil.debug("mx", "send");
					}
				}
			}
		});
		// Returns true at once; the outcome arrives later through the data callback and onResp.
		return true;
	}

	public void registerWXApi(Activity activity, String appid) {
		wxApi = WXAPIFactory.createWXAPI(activity, null);
		wxApi.registerApp(appid);
		wxApi.handleIntent(activity.getIntent(), this);
		// Offer WeChat pay only when the installed WeChat supports payments
		if (wxApi.isWXAppInstalled() && wxApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT) {
			// paymentTypes is comma-separated: "" becomes "wxpay", "alipay" becomes
			// "alipay,wxpay", and a list already containing wxpay is left unchanged.
			if (TextUtils.isEmpty(controller.getAppModel().paymentTypes)) {
				controller.getAppModel().paymentTypes = "wxpay";
			} else if (controller.getAppModel().paymentTypes.indexOf("wxpay") == -1) {
				controller.getAppModel().paymentTypes += ",wxpay";
			}
		}
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtil.debug("wxpay", "onResp");
		// The progress indicator is closed on every response, before any outcome hook runs.
		dismissProgress();
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// WeChat reports 0 for success and -2 for a user cancel; every other code counts as a
			// failure.
			if (resp.errCode == 0) {
				onPaySuccess();
			} else if (resp.errCode == -2) {
				onPayCancel();
			} else {
				onPayFail();
			}
		} else {
			// Any response that is not a pay command is also treated as a failure.
			onPayFail();
		}
	}

	@Override
	public void showFailure() {
		showToast(R.string.wxpay_fail);
	}

	@Override
	public void showSuccess() {
		showToast(R.string.wxpay_success);
	}

	@Override
	public void showProcessing() {
		showProgress(R.string.wxpay_process);
	}

	@Override
	public void showCancel() {
		showToast(R.string.wxpay_cancel);
	}
}

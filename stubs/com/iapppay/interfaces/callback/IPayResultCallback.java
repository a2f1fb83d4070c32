// Stand-in for the outside iapppay billing SDK (com.iapppay), written from this SDK's callers.
package com.iapppay.interfaces.callback;

/** The outcome of IAppPay.startPay: resultCode 0 is a payment, any other code is none. */
public interface IPayResultCallback {
	void onPayResult(int resultCode, String signvalue, String resultInfo);
}

/*
 * Stand-in for the Alipay SDK (a billing service that can't be had here): it always answers
 * unpaid, with Alipay's result string for a payment that was not made.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public String pay(String payInfo) {
		return "resultStatus={6001};memo={支付未完成};result={}";
	}

	public boolean checkAccountIfExist() {
		return false;
	}
}

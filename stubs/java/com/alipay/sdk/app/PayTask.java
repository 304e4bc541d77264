// Stand-in for the Alipay SDK's PayTask (host billing library, not shipped here).
// No payment can be made here: pay answers "not paid" (6001). Only a test may switch it,
// through answerPaid, to answer "paid" (9000); nothing in the app calls answerPaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean paid = false;

	public PayTask(Activity activity) {
	}

	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	/**
	 * Returns at once here, while Alipay's pay blocks until the payer leaves its payment screen.
	 */
	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={支付未完成};result={}";
	}
}

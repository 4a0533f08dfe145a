/*
 * Exposes payment operations to outside callers by forwarding each call to a PaymentService taken
 * from PaymentFactory when the object is built. That service reference is the only state, so
 * results and their threading come from the service and arrive through the listener each caller
 * passes in.
 */
package com.syvitia.sdk.payment.external;

import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.listener.IGGPaymentAntiAddictionResultListener;
import com.syvitia.sdk.payment.listener.IGGPaymentLimitStateListener;
import com.syvitia.sdk.payment.listener.PaymentAdvanceOrderDataListener;
import com.syvitia.sdk.payment.listener.PaymentItemsAndUserLimitListener;
import com.syvitia.sdk.payment.listener.PaymentLimitStateWithPriorityListener;
import com.syvitia.sdk.payment.listener.PaymentOrdersNoListener;
import com.syvitia.sdk.payment.service.PaymentService;
import com.syvitia.sdk.payment.service.IGGNewPaymentGateway.ApprovalAppNotifyListener;
import com.syvitia.sdk.utils.factory.PaymentFactory;

public class ExPaymentServiceImpl implements ExPaymentService {
	protected PaymentService paymentService;

	/**
	 * The service is fetched once here and reused by every method, so a service the factory
	 * returns later is not picked up.
	 */
	public ExPaymentServiceImpl() {
		this.paymentService = PaymentFactory.getPaymentService();
	}

	@Override
	public void antiAddiction(String productId, int age, String companyType, IGGPurchaseRestriction restriction,
			String transactionId, IGGPaymentAntiAddictionResultListener listener) {
		// The restriction is unpacked into its single, daily and monthly limits for the service; a
		// null restriction throws here before the service is called.
		this.paymentService.antiAddiction(productId, age, companyType, restriction.getSingle(), restriction.getDaily(),
				restriction.getMonthly(), transactionId, listener);
	}

	@Override
	public void getAlipayOrder(String iggId, String itemId, String itemName, String price, String quantity,
			String payInfo, String payload, PaymentOrdersNoListener listener) {
		// The Alipay order carries Alipay's pay info; the WeChat order below does not.
		this.paymentService.getAlipayOrder(iggId, itemId, itemName, price, quantity, payInfo, payload, listener);

	}

	@Override
	public void getApprovalAppNotify(String notifyUrl, String json, String fileStr, String originalPurchaseParams,
			String additionalInfo, String publicKey, ApprovalAppNotifyListener listener) {
		this.paymentService.getApprovalAppNotify(notifyUrl, json, fileStr, originalPurchaseParams, additionalInfo,
				publicKey, listener);
	}

	@Override
	public void getWeChatOrder(String iggId, String itemId, String itemName, String price, String quantity,
			String payload, PaymentAdvanceOrderDataListener listener) {
		// Takes the same inputs as the Alipay order except payInfo, and its result arrives through
		// a PaymentAdvanceOrderDataListener rather than an order number listener.
		this.paymentService.getWeChatOrder(iggId, itemId, itemName, price, quantity, payload, listener);

	}

	@Override
	public void loadItemsAndUserLimit(String paySite, String payFrom, String serverId, boolean isOfficialServer,
			PaymentItemsAndUserLimitListener listener) {
		this.paymentService.loadItemsAndUserLimit(paySite, payFrom, serverId, isOfficialServer, listener);
	}

	@Override
	public void requestLimitState(String itemId, String itemNum, int marketId, int ageId, float itemPriceWithTax,
			IGGPaymentLimitStateListener listener) {
		// This overload passes age id and tax-inclusive price as separate values, while the one
		// below passes the whole restriction and reports through a
		// PaymentLimitStateWithPriorityListener.
		this.paymentService.requestLimitState(itemId, itemNum, marketId, ageId, itemPriceWithTax, listener);
	}

	@Override
	public void requestLimitState(String itemId, String itemNum, int marketId, IGGPurchaseRestriction restriction,
			PaymentLimitStateWithPriorityListener listener) {
		this.paymentService.requestLimitState(itemId, itemNum, marketId, restriction, listener);
	}

}

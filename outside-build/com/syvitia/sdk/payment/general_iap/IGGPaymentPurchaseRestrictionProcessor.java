/*
 * Asks the payment service whether a user may buy an item and reduces the answer to a single int.
 * process sends one limit-state request; if it errors, queryUserLimitationWithAcceleratedRoute
 * sends a second one with the same arguments. Only an error from the second request reaches the
 * listener. Successful responses go to processorUserLimitationResponse, which ORs together the
 * flag of every limited entry and reports the result with a none exception.
 */
package com.syvitia.sdk.payment.general_iap;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.bean.IGGPaymentLimitStateResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseRestriction;
import com.syvitia.sdk.service.IGGPaymentService;

import java.util.List;

/**
 * 用户限制处理
 * 
 */
public class IGGPaymentPurchaseRestrictionProcessor {

    /**
     * These request parameters are fixed at construction. Callers pass the item ID as pcId.
     */
    private String gameId;
    private String iggId;
    private int pcId;

    private IGGPaymentPurchaseRestriction restriction;

    /**
     * 初始化用户限制对象处理方法
     * 
     * @param gameId
     *            游戏ID
     * @param iggId
     *            用户IGG ID
     * @param pcId
     *            计费点ID
     * @param restriction
     *            购买限制数据
     */

    public IGGPaymentPurchaseRestrictionProcessor(String gameId, String iggId, int pcId, IGGPaymentPurchaseRestriction restriction) {
        this.gameId = gameId;
        this.iggId = iggId;
        this.pcId = pcId;
        this.restriction = restriction;
    }

    /**
     * 处理用户限制
     * 
     * @param listener
     *            处理结果回调
     */
    public void process(final IGGPaymentPurchaseRestrictionProcessResultListener listener) {
        IGGPaymentService service = new IGGPaymentService();
        // The anti-addiction switch is sent as 1 or 0 together with its period cost quota. The
        // trailing false is passed unchanged in both requests.
        service.requestLimitState(iggId, gameId, pcId, restriction.isAntiAddictionEnable() ? 1 : 0, restriction.getAntiAddictionPeriodCostQuota(), false, new IGGPaymentService.IGGPaymentLimitStateListener() {

            @Override
            public void onPaymentLimitStateFinished(IGGException ex, List<IGGPaymentLimitStateResult> results) {
                if (ex.isOccurred()) {
                    // On a first failure the check is sent again rather than reported.
                    queryUserLimitationWithAcceleratedRoute(listener);
                } else {
                    processorUserLimitationResponse(results, listener);
                }
            }
        });
    }

    private void queryUserLimitationWithAcceleratedRoute(final IGGPaymentPurchaseRestrictionProcessResultListener listener) {
        IGGPaymentService service = new IGGPaymentService();
        service.requestLimitState(iggId, gameId, pcId, restriction.isAntiAddictionEnable() ? 1 : 0, restriction.getAntiAddictionPeriodCostQuota(), false, new IGGPaymentService.IGGPaymentLimitStateListener() {

            @Override
            public void onPaymentLimitStateFinished(IGGException ex, List<IGGPaymentLimitStateResult> results) {
                if (ex.isOccurred()) {
                    // A second failure is reported with limitation -1. Every shown caller tests
                    // the exception first and so never reads it.
                    listener.onFinished(ex, -1);
                } else {
                    processorUserLimitationResponse(results, listener);
                }
            }
        });
    }

    private void processorUserLimitationResponse(List<IGGPaymentLimitStateResult> results, IGGPaymentPurchaseRestrictionProcessResultListener listener) {
        // Starts at the None value and gains one flag per limited category. An empty list leaves
        // it at None.
        int purchaseLimitation = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone.getValue();
        boolean ret;
        for (IGGPaymentLimitStateResult result : results) {
            ret = result.isLimit();
            if (ret) {
                // For example, one user-limited entry and one device-limited entry yield the User
                // and Device values ORed together. A repeated entry of the same kind changes
                // nothing, and any limitation outside these three cases is ignored.
                switch (result.getLimitation()) {
                case IGGPaymentPurchaseLimitationUser:
                    purchaseLimitation |= IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser.getValue();
                    break;
                case IGGPaymentPurchaseLimitationDevice:
                    purchaseLimitation |= IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationDevice.getValue();
                    break;
                case IGGPaymentPurchaseLimitationRunOutOfQuota:
                    purchaseLimitation |= IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationRunOutOfQuota.getValue();
                    break;
                default:
                    break;
                }
            }
        }

        listener.onFinished(IGGException.noneException(), purchaseLimitation);
    }

    /**
     * 用户限制处理结果回调
     * 
     */
    public interface IGGPaymentPurchaseRestrictionProcessResultListener {
        /**
         * 完成用户限制处理回调
         * 
         * @param ex
         *            错误
         * @param purchaseLimitation
         *            购买限制
         */
        void onFinished(IGGException ex, int purchaseLimitation);
    }

}

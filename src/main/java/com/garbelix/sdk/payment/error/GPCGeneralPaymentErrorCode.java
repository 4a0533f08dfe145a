/*
 * Defines the string error codes the payment channels report, grouped by a shared prefix: 1208xx
 * for WeChat, 1207xx for Alipay, 1290xx for the cashier desk, 1291xx for one-tap payment and
 * 1211xx for mock payment. GPCAliPay passes the Alipay codes to IGGException.exception as the
 * outward code, while the raw Alipay status goes into the underlying exception. The codes are
 * strings rather than ints, so compare them with equals and not with ==.
 */
package com.garbelix.sdk.payment.error;

/**
 * As interface fields, every constant here is implicitly public static final, so implementing
 * classes and callers can use the names without qualification.
 */
public interface GPCGeneralPaymentErrorCode {

    /** 微信未安装错误码 */
    String WX_UNINSTALL_CODE_ERROR = "120801";
    /** 微信app不支持该api错误码 */
    String WX_APP_UNSUPPORT_API_CODE_ERROR = "120802";
    /** 调用微信获取商品列表接口返回结果为空 */
    String GET_WX_PRODUCTS_RESPONSE_DATA_EMPTY_CODE = "120803";
    /** 调用微信获取商品列表接口返回的数据格式错误 */
    String GET_WX_PRODUCTS_RESPONSE_DATA_FORMATE_ERROR_CODE = "120804";
    /** 调用微信获取商品列表接口返回的数据错误 */
    String GET_WX_PRODUCTS_RESPONSE_DATA_ERROR_CODE = "120805";
    /** 微信支付注册广播接受失败 */
    String WX_PAYMENT_RESULT_BROADCASTRECEIVER_FAILED = "120806";
    /** 微信支付未知错误 */
    String WX_PAYMENT_PAYMENT_ERROR_UNKNOWN = "120807";
    /** 没有获取到用户登录态，无法发起微信支付 */
    String WX_PAYMENT_ERROR_FOR_SSOTOKEN = "120808";
    /** 当前账号防沉迷校验未通过，无法执行支付操作 */
    String WX_PAYMENT_ERROR_FOR_ANTI_ADDICTION = "120808";

    /** 支付宝支付等待支付结果 */
    String ALIPAY_PAYMENT_AWATING_RESULT = "120701";
    /** 支付宝支付失败 */
    String ALIPAY_PAYMENT_FAILED = "120702";
    /** 支付宝支付未知错误 */
    String ALIPAY_PAYMENT_ERROR_UNKNOWN = "120703";
    /** 没有获取到用户登录态，无法发起支付宝支付 */
    String ALIPAY_PAYMENT_ERROR_FOR_SSOTOKEN = "120704";
    /** 当前账号防沉迷校验未通过，无法执行支付操作 */
    String ALIPAY_PAYMENT_ERROR_FOR_ANTI_ADDICTION = "120705";
    /** 当前支付宝支付操作已取消 */
    String ALIPAY_PAYMENT_ERROR_FOR_CANCEL = "120706";

    /** 收银台支付未知错误 */
    String CASHIER_DESK_PAYMENT_ERROR_UNKNOWN = "129001";
    /** 当前没有登录态，无法发起收银台支付 */
    String CASHIER_DESK_PAYMENT_ERROR_FOR_SSOTOKEN = "129002";
    /** 当前账号防沉迷校验未通过, 无法发起收银台支付错误 */
    String CASHIER_DESK_PAYMENT_ERROR_FOR_ANTI_ADDICTION = "129003";
    /** 当前的充值请求时第三方渠道，无法调用收银台 */
    String CASHIER_DESK_PAYMENT_ERROR_FOR_THIRD_PARTY = "129004";

    /** 一键支付未知错误 */
    String QUICK_SDK_PAYMENT_ERROR_UNKNOWN = "129101";
    /** 当前没有登录态，无法发起一键支付 */
    String QUICK_SDK_PAYMENT_ERROR_FOR_SSOTOKEN = "129102";
    /** 当前账号防沉迷校验未通过, 无法发起一键支付错误 */
    String QUICK_SDK_PAYMENT_ERROR_FOR_ANTI_ADDICTION = "129103";
    /** 当前的充值请求时第三方渠道，无法调用一键支付 */
    String QUICK_SDK_PAYMENT_ERROR_FOR_THIRD_PARTY = "129104";
    /** 当前一键支付操作已取消 */
    String QUICK_SDK_PAYMENT_ERROR_FOR_CANCLE = "129105";

    /** Mock支付未知错误 */
    String MOCK_PAYMENT_ERROR_UNKNOWN = "121101";
    /** 当前不处于合规审核状态，无法发起Mock支付 */
    String MOCK_PAYMENT_ERROR_FOR_NOT_IN_COMPLIANCE_REVIEW = "121102";
    /** 业务校验未通过, 无法发起Mock支付 */
    String MOCK_PAYMENT_ERROR_FOR_BUSINESS = "121103";
    /** 当前Mock支付已取消 */
    String MOCK_PAYMENT_ERROR_FOR_CANCLE = "121104";
}

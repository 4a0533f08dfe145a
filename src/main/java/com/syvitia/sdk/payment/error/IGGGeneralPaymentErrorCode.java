package com.syvitia.sdk.payment.error;

/**
 * 支付错误码
 */
public interface IGGGeneralPaymentErrorCode {

    /*********************************************** 支付宝支付错误码定义 ***********************************************/

    /**
     * 支付宝支付还在等待结果中
     */
    String ALIPAY_PAYMENT_AWATING_RESULT = "120701";

    /**
     * 支付宝支付失败
     */
    String ALIPAY_PAYMENT_FAILED = "120702";

    /*********************************************** 微信支付错误码定义 ***********************************************/

    /**
     * 未安装微信客户端
     */
    String WX_UNINSTALL_CODE_ERROR = "120601";

    /**
     * 微信客户端不支持API
     */
    String WX_APP_UNSUPPORT_API_CODE_ERROR = "120602";

    /**
     * 获取微信Pay API响应数据为空
     */
    String GET_WX_PRODUCTS_RESPONSE_DATA_EMPTY_CODE = "120603";

    /**
     * 获取微信Pay API响应数据格式有错
     */
    String GET_WX_PRODUCTS_RESPONSE_DATA_FORMATE_ERROR_CODE = "120604";

    /**
     * 获取微信Pay API响应数据有错
     */
    String GET_WX_PRODUCTS_RESPONSE_DATA_ERROR_CODE = "120605";

    /**
     * 从微信支付返回应用时执行API响应广播失败
     */
    String WX_PAYMENT_RESULT_BROADCASTRECEIVER_FAILED = "120606";

    /*********************************************** 商品获取错误码定义 ***********************************************/

    /**
     * 商品数据未确认的错误
     */
    String GET_PRODUCTS_ERROR_FOR_UNKNOW = "120501";

    /**
     * 商品数据从服务器获取参数错误
     */
    String GET_PRODUCTS_ERROR_FOR_REQUEST_SERVER_PARAMS = "120502";

    /**
     * 商品数据服务器返回错误
     */
    String GET_PRODUCTS_ERROR_FOR_REQUEST_REMOTE_ERROR = "120503";

    /**
     * 无法连接到服务器
     */
    String GET_PRODUCTS_ERROR_FOR_REQUEST_SERVER_NETWORK = "120504";

    /**
     * 服务器返回的远程数据为空
     */
    String GET_PRODUCTS_ERROR_FOR_REMOTE_DATA_EMPTY = "120505";

    /**
     * 远程数据格式不对
     */
    String GET_PRODUCTS_ERROR_FOR_REMOTE_DATA_FORMAT = "120506";

    /**
     * 无效商品数据
     */
    String GET_PRODUCTS_ERROR_FOR_INVALID_PRODUCT_DATA = "120507";

    /**
     * 错误商品数据
     */
    String GET_PRODUCTS_ERROR_FOR_ERROR_PRODUCT_DATA = "120508";

    /**
     * 服务器返回部分商品未能加载
     */
    String GET_PRODUCTS_ERROR_FOR_UNCONFIGURE_PRODUCT = "120509";

    /**
     * 与商城服务器连接发生错误
     */
    String GET_PRODUCTS_ERROR_FOR_CONNECT_PRODUCT_REDIS_FAIL = "120510";
}

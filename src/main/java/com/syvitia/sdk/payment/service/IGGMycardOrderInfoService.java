/*
 * Loads payment items and requests order serial numbers through IGGPaymentService, turning the
 * item response into IGGGameItem objects and the serial into a non-null string.
 * requestOrdersSerialWithExtras uses the paymentService field that loadPaymentItems creates, so
 * loadPaymentItems has to run first.
 */
package com.syvitia.sdk.payment.service;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class IGGMycardOrderInfoService{

	private static final String TAG = "IGGMycardOrderInfoService";
	
	private IGGPaymentService paymentService;
	//requestOrdersSerial
	public interface PaymentItemsOrdersSerialListener{
		void onPaymentItemsOrdersSerialFinished(String orderSN);
	}
	/**
	 * 请求订单号
	 * @param gameId
	 * @param lang
	 * @param userKey1
	 * @param userKey2
	 * @param orderid 業務訂單號
	 * @param listener
	 */
	public void requestOrdersSerial(String gameId, String lang,int userKey1, int userKey2
			,String orderid, final PaymentItemsOrdersSerialListener listener){
		
		// Both extra keys are sent as empty strings.
		requestOrdersSerialWithExtras(gameId, lang, userKey1, userKey2, "", "", orderid, listener);
	}
	
	public void requestOrdersSerialWithExtras(String gameId, String lang, int userKey1, int userKey2
			,String extraKey1, String extraKey2, String orderId, final PaymentItemsOrdersSerialListener listener){
		paymentService.requestOrdersSerial(gameId, lang, userKey1, userKey2, "", extraKey1
				, extraKey2, orderId, new IGGPaymentService.PaymentItemsOrdersSerialListener() {
			
			@Override
			public void onPaymentItemsOrdersSerialFinished(IGGException exception, String orderSN) {
				
				// The service exception is not passed on, so an empty string is the only sign that
				// no serial came back.
				if(orderSN == null) orderSN = "";
				
				listener.onPaymentItemsOrdersSerialFinished(orderSN);
			}
		});
	}
	
	public interface PaymentItemsListener{
		void onPaymentItemsLoadFinished(IGGException exception, List<IGGGameItem> data);
	}
	/**
	 * 读取品项
	 * @param appKey
	 * @param lang
	 * @param listener
	 */
	public void loadPaymentItems(String appKey, String lang, final PaymentItemsListener listener){
		
		// Each load replaces the service that requestOrdersSerialWithExtras uses later.
		paymentService = new IGGPaymentService();
		paymentService.loadPaymentItems(appKey, lang,new IGGPaymentService.PaymentItemsListener() {
			
			@Override
			public void onPaymentItemsLoadFinished(IGGException exception, String response) {
				
				if(exception.isOccurred()){
					listener.onPaymentItemsLoadFinished(exception, null);
					return;
				}
				
				//调用，开始解析
				JSONObject jErrorObj = null;
				JSONArray itemCardArray = null;
				List<IGGGameItem> itemList = new ArrayList<IGGGameItem>();
				
				try{
					JSONObject respInfo = new JSONObject(response);
					jErrorObj = respInfo.getJSONObject("error");
					int code = jErrorObj.getInt("code");
					//解析错误信息
					if(code != 0){
						// A nonzero error.code becomes an exception built from its decimal text,
						// and no item list is passed.
						listener.onPaymentItemsLoadFinished(IGGException.exception(code+""), null);
						return;
					}
					
					//解析字段数据
					JSONObject jItemCard = respInfo.getJSONObject("data");
					String itemCardData = jItemCard.getString("card_data");
					// card_data holds the array as a JSON string, so it is parsed a second time;
					// for example "[{...},{...}]" yields two items in the same order.
					itemCardArray = new JSONArray(itemCardData);
					for(int i = 0;i < itemCardArray.length();i++){
						IGGGameItem gameItem = IGGGameItem.createFromJSON(itemCardArray.getJSONObject(i));
						itemList.add(gameItem);
					}
					
				}catch(JSONException e){
					// Any missing key or wrong type, in the envelope or in a single item, drops
					// the whole list and reports the fixed parse error instead.
					LogUtils.e(TAG, "", e);
					
					exception = IGGExceptionUtils.instantiatedIGGException("120101", "10", 301);
					
					listener.onPaymentItemsLoadFinished(exception, null);
					
					return;
				}
				
				// On success the original, non-occurred exception is passed with the list, which
				// is empty when card_data is an empty array.
				listener.onPaymentItemsLoadFinished(exception, itemList);
			}
		});
	}


}

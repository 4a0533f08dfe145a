/*
 * Adapts the raw numeric and connection signals of Callback into IGGException values. Subclasses
 * supply the error-code string for each category and receive the built exception through the
 * abstract onError and onConnectionError overloads.
 */
package com.syvitia.sdk.account.friends.service;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.network.http.HTTPException;

import org.json.JSONObject;

abstract public class DefaultCallback implements Callback{
	@Override
	public void onConnectionError(HTTPException httpException){
		// The exception is built from the subclass's network code, the literal "32" and the error
		// code taken from the HTTP layer.
		onConnectionError(IGGExceptionUtils.instantiatedIGGException(getModelSystemNetworkErrorCode(),"32",httpException.getError().getCode()));
	}

	/**
	 * Chooses a category from the numeric code: 5001 uses the data-format code, 5002 uses the
	 * illegal-parameter code, and anything else, such as an HTTP status 404, uses the business
	 * code. The JSON body is ignored here.
	 */
	@Override
	public void onError(int code, JSONObject jo) {
		// 5001: invalid JSON data format, 5002: parameter error
		if(5001 == code) {
			onError(IGGExceptionUtils.instantiatedIGGException(
					getDataFormatErrorCode(),
					"20",
					5001));
		}else if(5002 == code){
			onError(IGGExceptionUtils.instantiatedIGGException(
					getIllegalRequestParamErrorCode(),
					"20",
					code));
		}else {
			onError(IGGExceptionUtils.instantiatedIGGException(
					getBusinessErrorCode(),
					"20",
					code));
		}
	}


	//===============================================
	//error code interface
	//===============================================
	abstract public String getModelSystemNetworkErrorCode();
	abstract public String getDataFormatErrorCode();
	abstract public String getIllegalRequestParamErrorCode();
	abstract public String getBusinessErrorCode();

	//===============================================
	//error message interface
	//===============================================
	abstract public void onError(IGGException igge);
	abstract public void onConnectionError(IGGException igge);
}

/*
 * Resolves third-party network account ids to IGG ids by posting a comma-joined batch of ids to a
 * UMS endpoint, together with the session's access key, the configured game id and the network's
 * name. Both find overloads feed queryRelationships, which checks the session, builds and sends
 * the request, and answers through the listener. On success the listener gets a list of
 * relationships; on failure it gets an IGGException and a null list. Transport errors are remapped
 * by convertException, while server error codes and unparsable responses get their own codes.
 */
package com.syvitia.sdk.account.socialcircle;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.cgi.builder.IGGServiceRequestUMSBuilder;
import com.syvitia.sdk.service.request.prefixe.IGGSDKServiceCall;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User friends relationship finder. Find friendship information from your IGG account.
 */
public class IGGAccountRelationshipFinder {

	public interface IGGAccountRelationshipFinderListener {
		void onFindingFinished(IGGException error, List<IGGAccountRelationship> accountIds);
	}

	private final static String TAG = "RelationshipFinder";
	private IGGAcceptedNetwork network;
	private IGGSession session;

	/**
	 * Instantiates an instance of RelationshipFinder.
	 * @param session IGG SDK {@link IGGSession}.
	 * @param network Network of the relationship.
	 */
	public IGGAccountRelationshipFinder(IGGSession session, IGGAcceptedNetwork network) {
		this.session = session;
		this.network = network;
	}

	/**
	 * Wraps the transport error in a new exception chosen by its integer code and keeps the
	 * original as the underlying exception. Codes 4000 and 6000 map to 111702, 5000 and 5001 map
	 * to 111703, and any other code maps to 111701.
	 */
	private IGGException convertException(IGGException thirdPlatformException){

		IGGException iggException = IGGException.exception(thirdPlatformException.getCode());

		switch (thirdPlatformException.getCodeInteger()){
			case 4000:
			case 6000:
				iggException = IGGException.exception("111702", "32").underlyingException(iggException);
				break;
			case 5000:
			case 5001:
				iggException = IGGException.exception("111703", "20").underlyingException(iggException);
				break;
			default:
				iggException = IGGException.exception("111701", "10").underlyingException(iggException);
				break;
		}

		return iggException;
	}

	private void queryRelationships(String bkeys, final IGGAccountRelationshipFinderListener listener) {
		// The access key is a required request parameter. If the session, its login type or the
		// key is missing, the listener gets 111119 right away and no request is made.
		if (session == null || session.getLoginType() == null || session.getAccesskey() == null) {
			listener.onFindingFinished(IGGExceptionUtils.instantiatedIGGException("111119", "20", 301), null);
			return;
		}
		String networkName = network.name;
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_key", session.getAccesskey());
		parameters.put("m_game_id", IGGConfigurationManager.sharedInstance().configuration().getGameId());
		parameters.put("s_type", networkName);
		parameters.put("b_key", bkeys);

		IGGServiceRequest.Builder builder = new IGGServiceRequestUMSBuilder("/public/GetMIDBy3rdIdBatch?short_code=1")
				.heads(null)
				.parameters(parameters)
				.method(IGGServiceRequest.RequestMethod.POST)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {

					@Override
					public void onFinished(IGGException error, String stringResult) {

						// A failed request reaches the listener only in its converted form; the
						// raw response text is only logged.
						if (error.isOccurred()) {
							LogUtils.w(TAG, "find thirdPlatformAccountIds request failed: " + stringResult);
							listener.onFindingFinished(convertException(error), null);
						} else {
							LogUtils.i(TAG, "find thirdPlatformAccountIds request : " + stringResult);
							try {
								JSONObject object = new JSONObject(stringResult);
								String shortErrCode = object.getString("shortErrCode");
								LogUtils.i(TAG,"shortErrCode:"+shortErrCode);
								int errorCode = com.syvitia.util.safelang.Integer.parseIntSafety(shortErrCode);
								// Only a short error code of 0 counts as success. Any other value
								// is passed on as the third argument of a 111114 error.
								if (errorCode==0) {
									List<IGGAccountRelationship> relationshipList = new ArrayList<IGGAccountRelationship>();

									JSONObject result = new JSONObject(stringResult).getJSONObject("result");

									// The id map sits under result."0". Each key is a third-party
									// id and its value the matching IGG id, so {"abc":"123"}
									// yields one relationship with relationshipId abc and iggId
									// 123.
									JSONObject result0 = result.getJSONObject("0");

									Iterator<String> keys = result0.keys();

									// relationshipId : iggId;
									while (keys.hasNext()) {
										IGGAccountRelationship relationship = IGGAccountRelationship.relationship(network, keys.next());
										relationship.setIGGId(result0.getString(relationship.getRelationshipId()));
										relationshipList.add(relationship);
									}
									listener.onFindingFinished(IGGException.noneException(), relationshipList);
								}
								else {
									listener.onFindingFinished(IGGExceptionUtils.instantiatedIGGException("111114"
											, "20", errorCode), null);
								}
							} catch (JSONException e) {
								// A missing field or malformed body ends in error 111113.
								// Relationships already built in this call are dropped, never
								// delivered as a partial list.
								LogUtils.e(TAG, "find thirdPlatformAccountIds JSONException: " + e.getMessage(), e);
								LogUtils.e("", "", e);
								listener.onFindingFinished(IGGExceptionUtils.instantiatedIGGException("111113"
										, "20", 301), null);
							}
						}
					}
				});

		// The result reaches the caller only through the finish listener above, not through this
		// method.
		new IGGSDKServiceCall().call(builder.build());
	}
	/**
	 * Asynchronously looks up user relationships in the IGG database of one third party friend.
	 * @param accountId Social contact friend id of the logged in user.
	 * @param listener The listener of the finder.
	 */
	public void find(String accountId, final IGGAccountRelationshipFinderListener listener) {

		// A single id is sent unchanged as the b_key value, with no null or empty check of its
		// own.
		queryRelationships(accountId, listener);
	}

	/**
	 * Asynchronously looks up user relationships in the IGG database of multiple third party friends.
	 * @param accountIds The ID array of social contact friends of the logged in user.
	 * @param listener The listener of the finder.
	 */
	public void find(List<String> accountIds, final IGGAccountRelationshipFinderListener listener) {
		// An empty list is rejected before joining, which also keeps deleteCharAt below from
		// running on an empty builder.
		if (accountIds == null || accountIds.size() == 0) {
			listener.onFindingFinished(IGGExceptionUtils.instantiatedIGGException("111119"
					, "20", 301), null);
			return;
		}
		StringBuilder relationshipIdSB = new StringBuilder("");
		for (String relationshipId:accountIds
			 ) {
			relationshipIdSB.append(relationshipId);
			relationshipIdSB.append(",");
		}
		// Removes the trailing comma, so ["a","b"] builds "a,b," and becomes "a,b".
		relationshipIdSB.deleteCharAt(relationshipIdSB.length() - 1);
		queryRelationships(relationshipIdSB.toString(), listener);
	}
}

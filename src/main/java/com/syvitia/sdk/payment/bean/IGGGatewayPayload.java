/*
 * Builds the JSON string sent as an order payload to the payment gateway. generateInAppItemPayload
 * fills an instance from an explicit payment payload, or else from the game delegate in the shared
 * configuration. It then sets the order type and serializes the instance through toJSONObject.
 * generateSubItemPayload wraps that string inside an outer object with the user and game ids.
 * Fields left null are dropped from the output by org.json.
 */
package com.syvitia.sdk.payment.bean;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGGameDelegate;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGCharacter;
import com.syvitia.sdk.bean.IGGServerInfo;
import com.syvitia.util.LogUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGGatewayPayload {
    private static final String TAG = "IGGGatewayPayload";

    /**
     * Wire values written to pm_type; only FRAUD_REPAY maps to "5", and every other order type,
     * including null, maps to "1".
     */
    public static final String NORMAL_ORDER_TYPE = "1";
    public static final String FRAUD_REPAY_ORDER_TYPE = "5";

    private String iggId;
    private int serverId;
    private String characterId;
    private String itemId;
    private String orderType;
    private String rmId;
    private Map<String,String> customInfo;

    /**
     * When payload is non-null the delegate is not consulted at all, so a payload without a char
     * id yields no cha_id even if the delegate knows one.
     */
    public static String generateInAppItemPayload(String iggId,
                                                  IGGSDKConstant.OrderType orderType,
                                                  String rmId,
                                                  IGGPaymentPayload payload) {
        IGGGatewayPayload gatewayPayload = new IGGGatewayPayload();
        if (payload != null) {
            if (payload.getCharId() != null) {
                gatewayPayload.setCharacterId(payload.getCharId());
            }
            gatewayPayload.setServerId(payload.getServerId());
            gatewayPayload.setCustomInfo(payload.getVaules());
        } else {
            IGGGameDelegate gameDelegate = IGGConfigurationManager.sharedInstance().configuration().getGameDelegate();
            if (gameDelegate != null) {
                IGGCharacter charInfo = gameDelegate.getCharacter();
                if (charInfo != null) {
                    if (charInfo.getCharId() != null) {
                        gatewayPayload.setCharacterId(charInfo.getCharId());
                    }
                }
                // Without a delegate or server info, serverId stays 0 and is still written as
                // server_id.
                IGGServerInfo serverInfo = gameDelegate.getServerInfo();
                if(serverInfo != null) {
                    gatewayPayload.setServerId(serverInfo.getServerId());
                }
            }
        }

        gatewayPayload.setIggId(iggId);
        if (orderType == IGGSDKConstant.OrderType.FRAUD_REPAY) {
            gatewayPayload.setOrderType(FRAUD_REPAY_ORDER_TYPE);
            // rmId is carried only for fraud repayments; for normal orders it stays null and rmid
            // is omitted.
            gatewayPayload.setRmId(rmId);
        } else {
            gatewayPayload.setOrderType(NORMAL_ORDER_TYPE);
        }

        return gatewayPayload.toJson();
    }

    /* subItem */
    public static String generateSubItemPayload(String iggId,String gameId,IGGPaymentPayload payload){
        JSONObject subItemExtParams = new JSONObject();
        try {
            subItemExtParams.put("u_id", iggId);
            subItemExtParams.put("game_id", gameId);
            // The inner payload is a JSON string stored as a string value, so it is escaped inside
            // the outer object rather than nested; the null order type gives a normal order with
            // no rmid.
            subItemExtParams.put("payload", generateInAppItemPayload(iggId, null, "", payload));
        }catch (Exception e){
            // On failure the partly filled object is still serialized and returned.
            LogUtils.e("","",e);
        }

        return subItemExtParams.toString();
    }

    public String getCharacterId() {
        return characterId;
    }

    public Map<String,String> getCustomInfo() {
        return customInfo;
    }

    public String getIggId() {
        return iggId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getRmId() {
        return rmId;
    }

    public int getServerId() {
        return serverId;
    }

    public void setCharacterId(String characterId) {
        this.characterId = characterId;
    }

    public void setCustomInfo(Map<String,String> customInfo) {
        this.customInfo = customInfo;
    }

    public void setIggId(String iggId) {
        this.iggId = iggId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setRmId(String rmId) {
        this.rmId = rmId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    /**
     * Custom keys are written after the fixed ones, so a custom key such as u_id replaces the
     * fixed value.
     */
    public JSONObject toJSONObject() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("u_id", this.iggId);
            payload.put("server_id", this.serverId);
            // org.json's put with a null value removes the key, so an unset characterId, itemId or
            // rmId does not appear; neither factory sets itemId.
            payload.put("cha_id", this.characterId);
            payload.put("game_item_id", this.itemId);
            payload.put("pm_type", this.orderType);
            payload.put("rmid", this.rmId);
            if(customInfo != null && customInfo.size() > 0){
                for (String key : customInfo.keySet()) {
                    payload.put(key, customInfo.get(key));
                }
            }
        } catch (JSONException e) {
            // On a put failure every field is logged and the partly built object is still
            // returned, so callers never receive null.
            LogUtils.e(TAG, "", e);
            LogUtils.e(TAG, "failed to toJson:");
            LogUtils.e(TAG, "IGGId: " + this.iggId);
            LogUtils.e(TAG, "serverId: " + this.serverId);
            LogUtils.e(TAG, "characterId: " + this.characterId);
            LogUtils.e(TAG, "itemId: " + this.itemId);
            LogUtils.e(TAG, "orderType: " + this.orderType);
            LogUtils.e(TAG, "rmid: " + this.rmId);
            if(customInfo != null && customInfo.size() > 0){
                for(String key : customInfo.keySet()){
                    LogUtils.e(TAG, key + ": " + customInfo.get(key));
                }
            }
        }
        return payload;
    }

    public String toJson() {
        return toJSONObject().toString();
    }
}

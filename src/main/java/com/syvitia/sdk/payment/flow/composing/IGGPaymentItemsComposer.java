/*
 * Fills Google Play store prices into payment items by querying SKU details in chunks. compose
 * turns both item lists into id strings and splits each into chunks of loadItemLimit ids. It then
 * sends one querySkuDetails call per chunk index, and the next call goes out only after the
 * previous response arrives. Each response's SKU details are matched to items by id and written
 * into the item's purchase and pricing data. The listener gets the same two lists once all rounds
 * end or a round reports an error.
 */
package com.syvitia.sdk.payment.flow.composing;

import android.app.Activity;
import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientSkuDetails;
import com.syvitia.sdk.payment.flow.client.PaymentClient;
import com.syvitia.sdk.payment.flow.client.google.GooglePaymentClient;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 编排支付卡片（Google Play 商店）
 */
public class IGGPaymentItemsComposer implements IGGPaymentClientInitializeListener {

    public interface IGGPaymentCardsComposedListener {
        void onPaymentCardsComposed(IGGException error, List<IGGGameItem> subItems, List<IGGGameItem> items);
    }

    private static final String TAG = "IGGPaymentItemsComposer";
    private PaymentClient client;
    /**
     * Maximum ids per query chunk; splitIntoChunks divides by it, so it must be positive whenever
     * an id list is non-empty.
     */
    private int loadItemLimit=0;
    public IGGPaymentItemsComposer(Activity activity, IGGSDKConstant.PaymentType paymentType,int limit) {
        this.client = new PaymentClient(activity, paymentType);
        loadItemLimit=limit;
        LogUtils.d(TAG,"loadItemLimit:"+loadItemLimit);
        // Only a Google platform client is initialized here; onInitialized ignores the outcome,
        // and compose does not check it.
        if (client.getPlatformClient() instanceof GooglePaymentClient) {
            client.init(this);
        }
    }

    private List<List<String>> splitIntoChunks(List<String> items) {
        List<List<String>> result = new ArrayList<List<String>>();
        if(items!=null&&items.size()>0){
            LogUtils.d(TAG, "Total size:" + items.size() + ",loadItemLimit:" + loadItemLimit);
            // Ceiling division: 7 ids with limit 3 give listCount 3 and chunks of 3, 3 and 1 ids,
            // with the inner bound check stopping the last chunk at the list end.
            int listCount = items.size() % loadItemLimit == 0 ? items.size() / loadItemLimit : items.size() / loadItemLimit + 1;
            LogUtils.d(TAG, "listCount:" + listCount);

            for (int i = 0; i < listCount; i++) {
                List<String> chunk = new ArrayList<String>();
                for (int j = 0; j < loadItemLimit; j++) {
                    if (i * loadItemLimit + j < items.size()) {
                        LogUtils.d(TAG, "items index:" + (i * loadItemLimit + j));
                        LogUtils.d(TAG, "items id:" + items.get(i * loadItemLimit + j));
                        chunk.add(items.get(i * loadItemLimit + j));
                    }
                }
                result.add(chunk);
            }
        }
        return result;
    }

    private List<String> getChunk( List<List<String>> result,int i){
        List<String> chunk=new ArrayList<String>();
        // An index past the end yields an empty list, so the shorter of the two chunk lists sends
        // empty chunks in later rounds.
        if(i<result.size()){
            chunk.addAll(result.get(i));
        }
        return chunk;
    }

	private void applySkuDetails(List<IGGPaymentClientSkuDetails> payload, final List<IGGGameItem> items) {
		if (items == null || payload == null) {
			return;
		}
		for (IGGPaymentClientSkuDetails skuDetails : payload) {
			LogUtils.i(TAG, "SkuDetails ID:" + skuDetails.getSku() + ", Price:" + skuDetails.getPrice()
					+ ", Currency Code:" + skuDetails.getPriceCurrencyCode() + ", OriginalPrice： "
					+ skuDetails.getOriginalPrice());
			// Every detail is checked against every item, and only items whose id string equals
			// the SKU are updated.
			for (final IGGGameItem item : items) {
				fillThirdPlatformPrice(skuDetails, item);
			}
		}
	}

	private void notifyComposed(IGGException error, IGGPaymentCardsComposedListener listener, List<IGGGameItem> subItems, List<IGGGameItem> items) {
		if (listener != null) {
			listener.onPaymentCardsComposed(error, subItems, items);
		}
	}

	private void fillThirdPlatformPrice(IGGPaymentClientSkuDetails details, final IGGGameItem item) {
		// Exceptions are logged and swallowed, so an item with missing purchase data does not stop
		// the other items from being priced.
		try {
			if (TextUtils.equals(item.getId().toString(), details.getSku())) {
				item.getPurchase().setGooglePlayPriceAmountMicros(details.getPriceAmountMicros());
				item.getPurchase().setThirdPlatformCurrencyPrice(details.getPrice());
				item.getPurchase().setThirdPlatformPriceCurrencyCode(details.getPriceCurrencyCode());
				item.getPurchase().setThirdPlatformOriginalCurrencyPrice(details.getOriginalPrice());

				// Pricing is optional; when present it also builds its in-store price from the
				// same details.
				if(item.getPricing()!=null){
					item.getPricing().createInStorePrice(details);
				}
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "fillThirdPlatformPrice", e);
		}
	}

	private void composeCards(final ArrayList<IGGGameItem> subItems, final ArrayList<IGGGameItem> items, final IGGPaymentCardsComposedListener listener) {

		ArrayList<String> subItems_aray = new ArrayList<>();
		ArrayList<String> gameItems_aray = new ArrayList<>();
		if (subItems != null) {
			StringBuilder builder = new StringBuilder("Sub item ID:");
			for (IGGGameItem item : subItems) {
				builder.append(" ");
				builder.append(item.getId());
				subItems_aray.add(String.valueOf(item.getId()));
			}
			LogUtils.i(TAG, builder.toString());
		}
		if (items != null) {
			StringBuilder builder = new StringBuilder("InApp item ID:");
			for (IGGGameItem item : items) {
				builder.append(" ");
				builder.append(item.getId());
				gameItems_aray.add(String.valueOf(item.getId()));
			}
			LogUtils.i(TAG, builder.toString());
		}

		final List<List<String>> subItem_result=splitIntoChunks(subItems_aray);
		final List<List<String>> items_result=splitIntoChunks(gameItems_aray);


		// Rounds run to the longer chunk list. For example, 5 sub ids and 7 item ids with limit 3
		// give 2 and 3 chunks, so t is 3, and the third round sends an item chunk with an empty
		// sub chunk.
		int listLength=subItem_result.size()>items_result.size()?subItem_result.size():items_result.size();

		// A one-element array lets the anonymous listener advance the round counter, since
		// captured locals must be effectively final.
		final int[] i = {0};
		final int t=listLength;

		// Each response fills prices, then queries the next chunk index with the same listener.
		// A response error stops the rounds and is reported after the prices found are filled;
		// otherwise completion is reported with noneException on the same lists.
		client.querySkuDetails(getChunk(items_result,0),getChunk(subItem_result,0),new IGGPaymentClientQuerySkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(IGGException error, List<IGGPaymentClientSkuDetails> payload) {
				applySkuDetails(payload, subItems);
				applySkuDetails(payload, items);
				if (error != null && error.isOccurred()) {
					notifyComposed(error, listener, subItems, items);
					return;
				}

				i[0]+=1;

				if(i[0]<t){
					List<String> chunk=getChunk(items_result,i[0]);
					List<String> subChunk=getChunk(subItem_result,i[0]);
					client.querySkuDetails(chunk,subChunk, this);
				}else{
					// With both lists empty, t is 0: the first round still queries two empty
					// chunks, and its response ends here with noneException.
					notifyComposed(IGGException.noneException(), listener, subItems, items);
				}
			}
		});

	}

	public void compose(final ArrayList<IGGGameItem> subItems, final ArrayList<IGGGameItem> items, final IGGPaymentCardsComposedListener listener) {
		composeCards(subItems, items, listener);
	}

	@Override
	public void onInitialized(IGGException error) {
	}

	/**
	 * Releases the payment client; the loading manager calls this when it releases its resources.
	 */
	public void destroy() {
		if (client != null) {
			LogUtils.i(TAG, "IGGPaymentItemsComposer destroy:"+client);
			client.destroy();
		}
	}

}

/*
 * Loads pages of friend requests. The loader keeps one paging object whose page size is fixed when
 * the loader is built. loadNextPage and loadPreviousPage work out a page number from that object's
 * current and pageAmount values, while loadPage takes the number as given. All three then go
 * through requestPage, which asks FriendsService for the page. When the response parses,
 * requestPage updates current, friendsAmount and pageAmount before calling back. Because stepping
 * reads values that only a successful load sets, where a step lands depends on which loads have
 * already completed.
 */
package com.syvitia.sdk.account.friends;

import com.syvitia.sdk.account.friends.model.IGGFriendRequest;
import com.syvitia.sdk.account.friends.model.IGGFriendsPaging;
import com.syvitia.sdk.account.friends.service.DefaultCallback;
import com.syvitia.sdk.account.friends.service.FriendsService;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>好友申请加载器
 * 支持分页请求。</p>
 *
 */
public class IGGFriendRequestsLoader {

	private static final String TAG = "IGGFriendRequestsLoader";

	//==============================================================================
	// private fields
	//==============================================================================

	private IGGFriendsPaging paging = new IGGFriendsPaging();
	/**
	 * Set by the package-private constructor. IGGFriends passes in its own service instance, so
	 * the loader shares that service rather than building its own.
	 */
	private FriendsService friendsService;

	//==============================================================================
	// Constructors
	//==============================================================================

	IGGFriendRequestsLoader(int pageSize, FriendsService friendsService) {
		super();
		// The page size is set once and the loader never changes it. It is the divisor for
		// pageAmount in requestPage, so it must be nonzero; otherwise a successful response throws
		// ArithmeticException.
		paging.setPageSize(pageSize);
		this.friendsService = friendsService;
	}

	//==============================================================================
	// Public methods
	//==============================================================================

	/**
	 * 服务端请求完成的回调接口
	 */
	public interface OnLoadPageCallback {
		/**
		 * 加载完成后执行此回调
		 * @param exception        	异常，使用静态方法<code>IGGException.noneException()</code>表示操作成功
		 * @param paging        	分页对象，如果加载操作失败，返回原始的分页对象
		 * @param data        		IGGFriendRequest对象数组，如果加载操作失败，将返回null
		 */
		void onComplete(IGGException exception, IGGFriendsPaging paging, List<IGGFriendRequest> data);
	}

	/**
	 * <p>加载下一页数据，加载成功后会改变paging对象的current值，但pageSize的值保持不变。
	 * 页码至少为1，且不超过pageAmount。
	 *
	 * @param callback 加载完成后执行的回调
	 */
	public void loadNextPage(OnLoadPageCallback callback) {
		// Example: current 2 with pageAmount 3 gives page 3. Current 3 gives 4, which is clamped
		// back to 3, so the last page is reloaded rather than overrun. The upper clamp runs last,
		// so if pageAmount is below 1 the requested page equals pageAmount, and requestPage then
		// leaves current as it was.
		int inc = paging.getCurrent() + 1;
		if(inc <= 0) {
			inc = 1;
		}
		if(inc > paging.getPageAmount()) {
			inc = paging.getPageAmount();
		}
		requestPage(inc, paging.getPageSize(), callback);
	}

	/**
	 * <p>加载指定一页数据，加载成功后将改变paging对象的current值，但pageSize的值保持不变。
	 *
	 * @param page 要加载的页码
	 * @param callback 加载完成后执行的回调
	 */
	public void loadPage(int page, OnLoadPageCallback callback) {
		// No clamping is done here. A page of 0 or less is still requested, but it will not be
		// stored as current on success.
		requestPage(page, paging.getPageSize(), callback);
	}

	/**
	 * <p>加载上一页数据，加载成功后会改变paging对象的current值，但pageSize的值保持不变。
	 * 页码至少为1，且不超过pageAmount。
	 *
	 * @param callback 加载完成后执行的回调
	 */
	public void loadPreviousPage(OnLoadPageCallback callback) {
		// Uses the same clamps as loadNextPage, one page back. Current 1 gives 0, which is raised
		// to 1, so the first page is reloaded. Current 5 with pageAmount 3 gives 4, which is
		// lowered to 3.
		int dec = paging.getCurrent() - 1;
		if(dec <= 0) {
			dec = 1;
		}
		if(dec > paging.getPageAmount()) {
			dec = paging.getPageAmount();
		}
		requestPage(dec, paging.getPageSize(), callback);
	}

	//==============================================================================
	// Private methods
	//==============================================================================

	/**
	 * 获取好友申请发送方列表
     * 根据指定的页大小加载指定页的数据到IGGFriendsPaging对象和IGGFriendRequest对象数组，并在加载完成后执行的回调onComplete(...)
     * @param page 指定要加载的页。页码从1开始。
     *             如果page<=0，则不会刷新IGGFriendsPaging.current的值。
     * @param pageSize 页大小，每页最多几条数据
	 */
	private void requestPage(final int page, int pageSize, final OnLoadPageCallback callback) {
		// This list uses its own block of error codes, 3107xx. Only the data-format code is raised
		// locally below: it is tagged 5000 when listData is absent and 5001 when parsing throws.
		DefaultCallback callbackProxy = new DefaultCallback() {
            @Override
            public String getDataFormatErrorCode() {
                return "310701";
            }

            @Override
            public String getBusinessErrorCode() {
                return "310702";
            }

            @Override
            public String getModelSystemNetworkErrorCode() {
                return "310703";
            }

            @Override
            public String getIllegalRequestParamErrorCode() {
                return "310704";
            }

            @Override
			public void onError(IGGException exception) {
				// On any failure the callback gets the loader's own paging object, not a separate
				// one, together with null data. A caller that changes that object therefore
				// changes the loader's state.
				callback.onComplete(exception, paging, null);
			}

			@Override
			public void onConnectionError(IGGException exception) {
				callback.onComplete(exception, paging, null);
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
                // isNull is true both when listData is missing and when it is JSON null. An empty
                // array passes this check and yields an empty list.
                if (jsonObject.isNull("listData")) {
                    // 操作失败，数据格式错误
                    callback.onComplete(IGGExceptionUtils.instantiatedIGGException(getDataFormatErrorCode(), "20", 5000), paging, null);
                } else {
                    try {
                        List<IGGFriendRequest> requestsInfo = new ArrayList<IGGFriendRequest>();
                        // getJSONArray throws if listData is not an array, and getJSONObject
                        // throws on an element that is not an object; both end in the catch.
                        // Paging is only updated after the whole list has parsed, so a failure
                        // leaves it unchanged.
                        JSONArray array = jsonObject.getJSONArray("listData");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject profileObject = array.getJSONObject(i);
                            IGGFriendRequest info = new IGGFriendRequest();
                            info.parseFromJsonObject(profileObject);
                            requestsInfo.add(info);
                        }
                        // A page of 0 or less is still sent to the server but is never stored as
                        // current.
                        if (page > 0) {
                            paging.setCurrent(page);
                        }
                        // optInt gives 0 when totalCount is missing or not numeric. In that case
                        // friendsAmount becomes 0 and pageAmount keeps its previous value.
                        int totalCount = jsonObject.optInt("totalCount");
                        paging.setFriendsAmount(totalCount);
                        // Ceiling division. A totalCount of 25 with pageSize 10 gives 2, and the
                        // remainder of 5 raises it to 3. A totalCount of 20 stays at 2.
                        int pageAmount = totalCount / paging.getPageSize();
                        if (totalCount % paging.getPageSize() != 0) {
                            pageAmount++;
                        }
                        // A zero total gives a pageAmount of 0, which is skipped, so the old page
                        // count survives an empty response.
                        if (pageAmount > 0) {
                            paging.setPageAmount(pageAmount);
                        }
                        // On success the callback gets a new paging object built from the loader's
                        // state. The caller's reference is therefore not the same object that
                        // later loads update.
                        IGGFriendsPaging newPaging = new IGGFriendsPaging(paging);
                        callback.onComplete(IGGException.noneException(), newPaging, requestsInfo);
                    } catch (JSONException e) {
                        // 操作失败，数据格式错误
                        LogUtils.e(TAG, "", e);
                        callback.onComplete(IGGExceptionUtils.instantiatedIGGException(getDataFormatErrorCode(), "20", 5001), paging, null);
                    }
                }
			}

		};
        // This only starts the request. Every paging update happens inside callbackProxy when
        // FriendsService reports back.
        friendsService.getRequestList(page, pageSize, callbackProxy);
	}

}

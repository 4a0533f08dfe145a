/*
 * Loads pages of the friend list. The loader holds one paging object with a page size fixed at
 * construction. The next and previous page methods clamp a page number from that object's current
 * and pageAmount values, and loadPage passes its number through unchanged. Each load calls
 * requestPage, which asks FriendsService for the relation list. After a parsed success,
 * requestPage stores the page, friend total and page count and passes the caller a separate paging
 * object. A failure passes back the loader's own paging object untouched.
 */
package com.syvitia.sdk.account.friends;

import com.syvitia.sdk.account.friends.model.IGGFriend;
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
 * <p>好友列表加载器
 * 支持分页请求当前用户的好友列表数据。</p>
 *
 */
public class IGGFriendsLoader {

	private static final String TAG = "IGGFriendsLoader";

	//==============================================================================
	// private fields
	//==============================================================================

	private IGGFriendsPaging paging = new IGGFriendsPaging();
	/**
	 * This is the same service instance held by the IGGFriends that created the loader.
	 */
	private FriendsService friendsService;

	//==============================================================================
	// Constructors
	//==============================================================================

	IGGFriendsLoader(int pageSize, FriendsService friendsService) {
		super();
		// The page size is never changed afterwards. It divides totalCount in requestPage, so it
		// must be nonzero.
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
		 * @param data        		IGGFriend对象数组，如果加载操作失败，将返回null
		 */
		void onComplete(IGGException exception, IGGFriendsPaging paging, List<IGGFriend> data);
	}

	/**
	 * <p>加载下一页数据，加载成功后会改变paging对象的current值，但pageSize的值保持不变。
	 * 页码至少为1，且不超过pageAmount。
	 *
	 * @param callback 加载完成后执行的回调
	 */
	public void loadNextPage(OnLoadPageCallback callback) {
		// Example: current 4 with pageAmount 4 gives 5, which is clamped to 4, so the last page is
		// reloaded. If pageAmount is below 1, the final clamp sends that value, and current is
		// then left unchanged.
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
		// The page is sent as given. Only a page above 0 is stored as current after success.
		requestPage(page, paging.getPageSize(), callback);
	}

	/**
	 * <p>加载上一页数据，加载成功后会改变paging对象的current值，但pageSize的值保持不变。
	 * 页码至少为1，且不超过pageAmount。
	 *
	 * @param callback 加载完成后执行的回调
	 */
	public void loadPreviousPage(OnLoadPageCallback callback) {
		// Current 1 gives 0, which is raised to 1, so the first page is reloaded. Current 6 with
		// pageAmount 4 gives 5, which is lowered to 4.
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
	 * 获取好友列表。
	 *
     * 根据指定的页大小加载指定页的数据到IGGFriendsPaging对象和IGGFriend对象数组，并在加载完成后执行的回调onComplete(...)
     * @param page 指定要加载的页。页码从1开始。
     *             如果page<=0，则不会刷新IGGFriendsPaging.current的值。
     * @param pageSize 页大小，每页最多几条数据
	 */
	private void requestPage(final int page, int pageSize, final OnLoadPageCallback callback) {
		// The friend list uses codes 3108xx. Locally raised format errors are tagged 5000 when
		// listData is absent and 5001 when parsing throws.
		DefaultCallback callbackProxy = new DefaultCallback() {
            @Override
            public String getDataFormatErrorCode() {
                return "310801";
            }

            @Override
            public String getBusinessErrorCode() {
                return "310802";
            }

            @Override
            public String getModelSystemNetworkErrorCode() {
                return "310803";
            }

            @Override
            public String getIllegalRequestParamErrorCode() {
                return "310804";
            }

            @Override
			public void onError(IGGException exception) {
				// Failures return the loader's own paging object and null data, so changes the
				// caller makes to that object also affect the loader.
				callback.onComplete(exception, paging, null);
			}

			@Override
			public void onConnectionError(IGGException exception) {
				callback.onComplete(exception, paging, null);
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				// True for a missing key or JSON null. An empty array is a valid, empty page.
				if (jsonObject.isNull("listData")) {
					// 操作失败，数据格式错误
					callback.onComplete(IGGExceptionUtils.instantiatedIGGException(getDataFormatErrorCode(), "20", 5000), paging, null);
				} else {
					try {
						List<IGGFriend> requestsInfo = new ArrayList<IGGFriend>();
						// A non-array listData or a non-object element throws into the catch
						// before paging is touched, so a failed parse changes no state.
						JSONArray array = jsonObject.getJSONArray("listData");
						for (int i = 0; i < array.length(); i++) {
							JSONObject profileObject = array.getJSONObject(i);
							IGGFriend info = new IGGFriend();
							info.parseFromJsonObject(profileObject);
							requestsInfo.add(info);
						}
						if (page > 0) {
							paging.setCurrent(page);
						}
						// A missing or non-numeric total reads as 0. friendsAmount becomes 0 and
						// pageAmount keeps its previous value.
						int totalCount = jsonObject.optInt("totalCount");
						paging.setFriendsAmount(totalCount);
						// Rounds up: 31 friends with pageSize 10 gives 3 plus a remainder of 1, so
						// 4 pages.
						int pageAmount = totalCount / paging.getPageSize();
						if (totalCount % paging.getPageSize() != 0) {
						    pageAmount++;
						}
						if (pageAmount > 0) {
							paging.setPageAmount(pageAmount);
						}
						// A new object is built from the updated state, so the caller never holds
						// the field that later loads change.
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
		// Only starts the request; results arrive through callbackProxy.
		friendsService.getRelationList(page, pageSize, callbackProxy);
	}

}

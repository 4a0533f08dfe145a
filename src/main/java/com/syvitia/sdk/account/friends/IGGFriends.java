/*
 * Entry point for friend operations. Each request method wraps the caller's callback in a
 * DefaultCallback, makes one FriendsService call, and reports the outcome through a single
 * onComplete, passing either IGGException.noneException() or an error. One FriendsService, built
 * with the default compat proxy, is created per instance. The make...Loader factories hand that
 * same service to each loader they create, and setIGGFriendsProxy sets the proxy on that service.
 * Only the relationship check and the profile query read the response body; parse failures there
 * are reported with the operation's data-format code. The other operations treat any response that
 * reaches onSuccess as success.
 */
package com.syvitia.sdk.account.friends;

import com.syvitia.sdk.account.friends.model.IGGFriend;
import com.syvitia.sdk.account.friends.model.IGGFriendRequestAction;
import com.syvitia.sdk.account.friends.service.DefaultCallback;
import com.syvitia.sdk.account.friends.service.FriendsDefaultCompatProxy;
import com.syvitia.sdk.account.friends.service.FriendsService;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>好友系统入口
 * 获取好友列表，发送好友申请，处理好友申请，解除好友，修改好友备注，获取好友资料，判断好友关系等等都需要通过IGGFriends来完成。
 * </p>
 *
 *
 */
public class IGGFriends {

	private static final String TAG = "IGGFriends";

	//==============================================================================
	// private fields
	//==============================================================================

    private FriendsService friendsService = new FriendsService(new FriendsDefaultCompatProxy());

	//==============================================================================
	// Public constructors
	//==============================================================================

	public IGGFriends(){
		super();
	}

	//==============================================================================
	// Public methods
	//==============================================================================

	/**
	 * 添加好友请求完成的回调接口
	 */
	public interface OnAddFriendCallback {
		/**
		 * 添加好友请求完成后执行此回调
		 * @param exception        	异常，使用静态方法<code>IGGException.noneException()</code>表示操作成功
		 */
		void onComplete(IGGException exception);
	}

	/**
	 * 发送添加好友请求。
	 *
	 * @param target 目标用户ID
     * @param alias 设置自己的备注名字，给对方。
	 * @param desc 添加好友的描述。
	 * @param callback 请求完成后执行的回调
	 */
	public void addFriend(String target, String alias, String desc, final OnAddFriendCallback callback) {
		// Adding a friend uses codes 3104xx. The response body is not read, so any response that
		// reaches onSuccess counts as done.
		DefaultCallback callbackProxy = new DefaultCallback() {
            @Override
            public String getDataFormatErrorCode() {
                return "310401";
            }

            @Override
            public String getBusinessErrorCode() {
                return "310402";
            }

            @Override
            public String getModelSystemNetworkErrorCode() {
                return "310403";
            }

            @Override
            public String getIllegalRequestParamErrorCode() {
                return "310404";
            }

            @Override
			public void onError(IGGException exception) {
				// Business errors and connection errors are both passed through unchanged, so only
				// the exception itself tells them apart.
				callback.onComplete(exception);
			}

			@Override
			public void onConnectionError(IGGException exception) {
				callback.onComplete(exception);
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				callback.onComplete(IGGException.noneException());
			}

		};
        // The alias is the request's info (the remark, as IGGFriend reads it), the description
        // its msg (as IGGFriendRequest reads it).
        friendsService.createRequest(target, alias, desc, callbackProxy);
	}

	/**
	 * 判断当前用户和目标用户之间的关系完成时执行的回调接口
	 */
	public interface OnCheckRelationshipWithTargetCallback {
		/**
		 * 查询当前用户和目标用户的关系完成时执行此回调
		 * @param exception        	异常，使用静态方法<code>IGGException.noneException()</code>表示操作成功
		 * @param isFrineds 	true表示是好友关系，false表示不是好友    异常情况下返回false
		 */
		void onComplete(IGGException exception, boolean isFrineds);
	}

	/**
	 * 判断当前用户和目标用户之间的关系。失败或者默认为非好友关系。
	 *
	 * @param target 目标用户ID
	 * @param callback 加载完成后执行的回调
	 */
	public void checkRelationshipWithTarget(String target, final OnCheckRelationshipWithTargetCallback callback) {
		// The relationship check uses codes 3101xx. Every failure path reports false, so callers
		// must check the exception before trusting a false result.
		DefaultCallback callbackProxy = new DefaultCallback() {
            @Override
            public String getDataFormatErrorCode() {
                return "310101";
            }

            @Override
            public String getBusinessErrorCode() {
                return "310102";
            }

            @Override
            public String getModelSystemNetworkErrorCode() {
                return "310103";
            }

            @Override
            public String getIllegalRequestParamErrorCode() {
                return "310104";
            }

            @Override
			public void onError(IGGException exception) {
				callback.onComplete(exception, false);
			}

			@Override
			public void onConnectionError(IGGException exception) {
				callback.onComplete(exception, false);
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
                // A missing or null exist field is reported as a format error, tagged 5000.
                if (jsonObject.isNull("exist")) {
                    // 操作失败，数据格式错误
                    callback.onComplete(IGGExceptionUtils.instantiatedIGGException(getDataFormatErrorCode(), "20", 5000), false);
                } else {
                    try {
                        // Only 0 means not friends; any other integer, such as 1 or 2, is reported
                        // as friends. A value that is not an integer throws and is reported as
                        // format error 5001.
                        int exist = jsonObject.getInt("exist");
                        if (exist == 0) /* 不是好友关系 */{
                            callback.onComplete(IGGException.noneException(), false);
                        } else /* 是好友关系 */{
                            callback.onComplete(IGGException.noneException(), true);
                        }
                    } catch (JSONException e) {
                        // 操作失败，数据格式错误
                        LogUtils.e(TAG, "", e);
                        callback.onComplete(IGGExceptionUtils.instantiatedIGGException(getDataFormatErrorCode(), "20", 5001), false);
                    }
                }
			}

		};
        friendsService.isRelationExist(target, callbackProxy);
	}

	/**
	 * <p>以分页的形式创建好友申请发送方对象IGGFriendRequestsLoader，注意此对象并不会主动加载列表数据，需要通过IGGFriendRequestsLoader.loadPage()等方法来加载数据。</p>
	 * 示例代码如下：<br>
	 * <pre>
	 * {@code
	 * IGGFriendRequestsLoader loader = iggFriends.makeFriendRequestsLoaderWithPageSize(10);
	 * loader.loadNextPage(new IGGFriendRequestsLoader.OnLoadPageCallback() {
	 *
	 *		@Override
	 *		public void onComplete(IGGException exception, IGGFriendsPaging paging, List<IGGFriendRequest> friends) {
	 *			...
	 *			...
	 *		}
	 * });
	 * }
	 * </pre>
	 *
	 * @param itemsPerPage 页大小，每页最多几条数据
	 */
	public IGGFriendRequestsLoader makeFriendRequestsLoaderWithPageSize(int itemsPerPage) {
		// The loader gets this instance's FriendsService and loads nothing until one of its load
		// methods is called. itemsPerPage becomes the fixed divisor for its page count, so a value
		// of 0 throws on the first successful load.
		return new IGGFriendRequestsLoader(itemsPerPage, friendsService);
	}

	/**
	 * <p>以分页的形式创建好友列表对象IGGFriendsLoader，注意此对象并不会主动加载好友列表数据，需要通过IGGFriendsLoader.loadPage()等方法来加载数据。</p>
	 * 示例代码如下：<br>
	 * <pre>
	 * {@code
	 * IGGFriendsLoader loader = iggFriends.makeFriendsLoaderWithPageSize(10);
	 * loader.loadNextPage(new IGGFriendsLoader.OnLoadPageCallback() {
	 *
	 *		@Override
	 *		public void onComplete(IGGException exception, IGGFriendsPaging paging, List<IGGFriend> friends) {
	 *			...
	 *			...
	 *		}
	 * });
	 * }
	 * </pre>
	 *
	 * @param itemsPerPage 页大小，每页最多几条数据
	 */
	public IGGFriendsLoader makeFriendsLoaderWithPageSize(int itemsPerPage) {
		// Works like the request loader factory: the loader shares this service, loads nothing
		// yet, and needs a nonzero itemsPerPage.
		return new IGGFriendsLoader(itemsPerPage, friendsService);
	}

	/**
	 * 处理好友申请完成时执行的回调接口
	 */
	public interface OnProcessFriendRequestCallback {
		/**
		 * 处理好友申请完成时执行此回调
		 * @param exception        	异常，使用静态方法<code>IGGException.noneException()</code>表示操作成功
		 */
		void onComplete(IGGException exception);
	}

	/**
	 * 处理添加好友请求。
	 *
	 * @param friendRequestId 好友请求对象ID
	 * @param operation 同意或者拒绝
	 * @param remark 处理添加好友的描述。
	 * @param callback 处理完成后执行的回调
	 */
	public void processFriendRequest(String friendRequestId, IGGFriendRequestAction operation, String remark, final OnProcessFriendRequestCallback callback) {
		// Processing a request uses codes 3105xx. The response body is ignored on success.
		DefaultCallback callbackProxy = new DefaultCallback() {
            @Override
            public String getDataFormatErrorCode() {
                return "310501";
            }

            @Override
            public String getBusinessErrorCode() {
                return "310502";
            }

            @Override
            public String getModelSystemNetworkErrorCode() {
                return "310503";
            }

            @Override
            public String getIllegalRequestParamErrorCode() {
                return "310504";
            }

            @Override
			public void onError(IGGException exception) {
				callback.onComplete(exception);
			}

			@Override
			public void onConnectionError(IGGException exception) {
				callback.onComplete(exception);
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				callback.onComplete(IGGException.noneException());
			}

		};
        // operation must not be null, because getAction() is called before anything is sent. Its
        // action value is what gets passed to dealRequest.
        friendsService.dealRequest(friendRequestId, operation.getAction(), remark, callbackProxy);
	}

	/**
	 * 查询指定好友的具体信息完成时执行的回调接口
	 */
	public interface OnQueryFriendProfileCallback {
		/**
		 * 查询指定好友的具体信息完成时执行此回调
		 * @param exception        	异常，使用静态方法<code>IGGException.noneException()</code>表示操作成功
		 * @param profile 好友资料对象，操作失败时此对象为null
		 */
		void onComplete(IGGException exception, IGGFriend profile);
	}

	/**
	 * 获取指定好友的具体信息。
	 *
	 * @param target 目标用户ID
	 * @param callback 加载完成后执行的回调
	 */
	public void queryFriendProfile(String target, final OnQueryFriendProfileCallback callback) {
		// The profile query uses codes 3102xx. Every failure gives the caller a null profile.
		DefaultCallback callbackProxy = new DefaultCallback() {
            @Override
            public String getDataFormatErrorCode() {
                return "310201";
            }

            @Override
            public String getBusinessErrorCode() {
                return "310202";
            }

            @Override
            public String getModelSystemNetworkErrorCode() {
                return "310203";
            }

            @Override
            public String getIllegalRequestParamErrorCode() {
                return "310204";
            }

            @Override
			public void onError(IGGException exception) {
				callback.onComplete(exception, null);
			}

			@Override
			public void onConnectionError(IGGException exception) {
				callback.onComplete(exception, null);
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
                // The whole response object is parsed as the profile, not a nested field inside
                // it.
                IGGFriend friendInfo = new IGGFriend();
                if (jsonObject.toString().length() == 0) {
                    // 操作失败，数据格式错误
                    callback.onComplete(IGGExceptionUtils.instantiatedIGGException(getDataFormatErrorCode(), "20", 5000), null);
                } else {
                    try {
                        // If parsing fails, the error is logged and reported as format error 5001
                        // with a null profile, never a partly filled one.
                        friendInfo.parseFromJsonObject(jsonObject);
                        callback.onComplete(IGGException.noneException(), friendInfo);
                    } catch (JSONException e) {
                        // 操作失败，数据格式错误
                        LogUtils.e(TAG, "", e);
                        callback.onComplete(IGGExceptionUtils.instantiatedIGGException(getDataFormatErrorCode(), "20", 5001), null);
                    }
                }
			}

		};
        friendsService.getFriendInfo(target, callbackProxy);
	}

    /**
     * 设置好友相关模块代理类
     *
     * @param proxy 好友相关模块代理类实例
     */
    public void setIGGFriendsProxy(IGGFriendsCompatProxy proxy) {
        // Sets the proxy on this instance's FriendsService. That is the same object held by any
        // loader this instance has already created.
        this.friendsService.setIGGFriendsProxy(proxy);
    }

	/**
	 * 解除好友关系操作完成时执行的回调接口
	 */
	public interface OnUnfriendCallback {
		/**
		 * 解除好友关系操作完成后执行此回调
		 * @param exception        	异常，使用静态方法<code>IGGException.noneException()</code>表示操作成功
		 */
		void onComplete(IGGException exception);
	}

	/**
	 * 解除好友关系，删除好友。
	 *
	 * @param target 目标好友的ID
	 * @param together 解除方式标志，为true时以1传给服务端，否则为0
	 * @param callback 操作完成后执行的回调
	 */
	public void unfriend(String target, boolean together, final OnUnfriendCallback callback) {
		// Unfriending uses codes 3106xx. The response body is ignored on success.
		DefaultCallback callbackProxy = new DefaultCallback() {
            @Override
            public String getDataFormatErrorCode() {
                return "310601";
            }

            @Override
            public String getBusinessErrorCode() {
                return "310602";
            }

            @Override
            public String getModelSystemNetworkErrorCode() {
                return "310603";
            }

            @Override
            public String getIllegalRequestParamErrorCode() {
                return "310604";
            }

            @Override
			public void onError(IGGException exception) {
				callback.onComplete(exception);
			}

			@Override
			public void onConnectionError(IGGException exception) {
				callback.onComplete(exception);
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				callback.onComplete(IGGException.noneException());
			}

		};
        // The together flag is sent as an int: true becomes 1 and false becomes 0.
        friendsService.deleteRelation(target, (together)? 1:0, callbackProxy);
	}

	/**
	 * 更新好友备注名操作完成时执行的回调接口
	 */
	public interface OnUpdateFriendRemarksCallback {
		/**
		 * 更新好友备注操作完成后执行此回调
		 * @param exception        	异常，使用静态方法<code>IGGException.noneException()</code>表示操作成功
		 */
		void onComplete(IGGException exception);
	}

	/**
	 * 更新好友备注名。
	 *
	 * @param target 目标好友的ID
	 * @param remarks 好友备注信息。
	 * @param callback 操作完成后执行的回调
	 */
	public void updateFriendRemarks(String target, String remarks, final OnUpdateFriendRemarksCallback callback) {
		// Updating remarks uses codes 3103xx. The response body is ignored on success.
		DefaultCallback callbackProxy = new DefaultCallback() {
            @Override
            public String getDataFormatErrorCode() {
                return "310301";
            }

            @Override
            public String getBusinessErrorCode() {
                return "310302";
            }

            @Override
            public String getModelSystemNetworkErrorCode() {
                return "310303";
            }

            @Override
            public String getIllegalRequestParamErrorCode() {
                return "310304";
            }

            @Override
			public void onError(IGGException exception) {
				callback.onComplete(exception);
			}

			@Override
			public void onConnectionError(IGGException exception) {
				callback.onComplete(exception);
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				callback.onComplete(IGGException.noneException());
			}

		};
        // target and remarks are passed to updateFriendInfo as given; nothing is checked here.
        friendsService.updateFriendInfo(target, remarks, callbackProxy);
	}

}

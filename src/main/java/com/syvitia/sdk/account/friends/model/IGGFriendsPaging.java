package com.syvitia.sdk.account.friends.model;

/**
 *  To contain information of friend paging.
 *
 */
public class IGGFriendsPaging {
	/**
	 * The page counters start at 1, while friendsAmount and pageSize start at 0. No setter checks
	 * that current stays within 1..pageAmount.
	 */
	private int current = 1;
	private int pageAmount = 1;
	private int friendsAmount;
	private int pageSize;
	
	public IGGFriendsPaging()
	{
		
	}
	/**
	 * Copies all four fields, so later setter calls on the copy leave the source unchanged.
	 */
	public IGGFriendsPaging(IGGFriendsPaging iGGFriendsPaging) {
		current = iGGFriendsPaging.current;
		pageSize = iGGFriendsPaging.pageSize;
		pageAmount = iGGFriendsPaging.pageAmount;
		friendsAmount=iGGFriendsPaging.friendsAmount;
	}
	/**
	 * @return the current
	 */
	public int getCurrent() {
		return current;
	}
	/**
	 * @return the friendsAmount
	 */
	public int getFriendsAmount() {
		return friendsAmount;
	}
	/**
	 * @return the pageAmount
	 */
	public int getPageAmount() {
		return pageAmount;
	}

	/**
	 * @return the pageSize
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * @param current the current to set
	 */
	public void setCurrent(int current) {
		this.current = current;
	}
	/**
	 * @param friendsAmount the friendsAmount to set
	 */
	public void setFriendsAmount(int friendsAmount) {
		this.friendsAmount = friendsAmount;
	}
	/**
	 * @param pageAmount the pageAmount to set
	 */
	public void setPageAmount(int pageAmount) {
		this.pageAmount = pageAmount;
	}

	/**
	 * @param pageSize the pageSize to set
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	
	
}

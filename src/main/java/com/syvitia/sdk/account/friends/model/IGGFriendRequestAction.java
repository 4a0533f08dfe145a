package com.syvitia.sdk.account.friends.model;

/**
 * What to do with a friend request; the action is the status sent to the server.
 */
public enum IGGFriendRequestAction {
    IGGFriendRequestActionAccept(1),
    IGGFriendRequestActionDecline(2);

    private final int action;

    IGGFriendRequestAction(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}

/*
 * Tests IGGFriends between two or more users. setUp signs in the first user, builds its IGGFriends
 * with a proxy holding that user's access key, and unfriends anyone left over from earlier tests.
 * otherUser logs in a fresh guest and returns an IGGFriends bound to that guest's key, so each
 * request, accept or decline is sent as the right user. The helpers turn callbacks into values
 * through AtomicReference and AccountTestSupport.await, and page also asserts success. The tests
 * cover accept and decline, remarks, unfriending, paging both ways, and refusal of a bad key or
 * id.
 */
package com.syvitia.sdk.account.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.account.AccountTestSupport;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.IGGGuest;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.friends.model.IGGFriend;
import com.syvitia.sdk.account.friends.model.IGGFriendRequest;
import com.syvitia.sdk.account.friends.model.IGGFriendRequestAction;
import com.syvitia.sdk.account.friends.model.IGGFriendsPaging;
import com.syvitia.sdk.error.IGGException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Friends through the API-gateway stand-in: requests with accept/decline, remarks, unfriending,
 * the paged lists, and the access token each user's requests carry.
 */
@RunWith(RobolectricTestRunner.class)
public class IGGFriendsTest {

    /** The user signed in first (its access key: another user's login makes that user current). */
    private IGGFriends me;
    private String myId;

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.startSdk();
        // quickLogin's second element is the session. Its key goes into the proxy now, because a
        // later guest login makes another user current.
        IGGSession session = (IGGSession) AccountTestSupport.quickLogin(new IGGLogin())[1];
        myId = session.getIGGId();
        me = new IGGFriends();
        me.setIGGFriendsProxy(proxy(session.getAccesskey()));
        // The current session's user may have friends from an earlier test of this process.
        for (IGGFriend friend : friends(me.makeFriendsLoaderWithPageSize(100), 1)) {
            done(r -> me.unfriend(friend.getFriendIGGId(), true, r::set));
        }
    }

    /** Another user: a guest account of its own, and friends sent with its access key. */
    private static Object[] otherUser() throws Exception {
        IGGGuest guest = new IGGGuest();
        // nanoTime gives each call a device id not used before, so every call logs in its own
        // guest.
        guest.setIdentifier("friends-device-" + System.nanoTime());
        AtomicReference<IGGAccountSession> session = new AtomicReference<>();
        new IGGAccountLogin().loginAsGuest(guest, new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException error, IGGAccountSession s) {
                session.set(s);
            }
        });
        // The login error is not checked; a null session would fail here at getAccesskey.
        final String accessKey = AccountTestSupport.await(session).getAccesskey();
        IGGFriends friends = new IGGFriends();
        friends.setIGGFriendsProxy(proxy(accessKey));
        // Index 0 is the user's IGGFriends, index 1 its IGG id.
        return new Object[]{friends, session.get().getIGGId()};
    }

    /**
     * The proxy returns the fixed game id and the given key. requestsCarryTheProxysAccessToken
     * passes a bad key to show that requests carry it.
     */
    private static IGGFriendsCompatProxy proxy(final String accessKey) {
        return new IGGFriendsCompatProxy() {
            @Override
            public String getAccessKey() {
                return accessKey;
            }

            @Override
            public String getGameId() {
                return "1051019902";
            }
        };
    }

    private interface Call {
        void run(AtomicReference<IGGException> result);
    }

    /**
     * Runs the call with a fresh reference, usually filled through r::set, and returns the error
     * it receives.
     */
    private static IGGException done(Call call) {
        AtomicReference<IGGException> result = new AtomicReference<>();
        call.run(result);
        return AccountTestSupport.await(result);
    }

    /**
     * Fails the test on any error; otherwise returns the relationship flag.
     */
    private static boolean areFriends(IGGFriends friends, String target) {
        AtomicReference<Object[]> result = new AtomicReference<>();
        friends.checkRelationshipWithTarget(target, (e, isFriends) -> result.set(new Object[]{e, isFriends}));
        Object[] answer = AccountTestSupport.await(result);
        assertTrue(((IGGException) answer[0]).isNone());
        return (Boolean) answer[1];
    }

    /**
     * Returns only the profile and drops the error. The unfriended case needs the error, so it
     * calls queryFriendProfile itself.
     */
    private static IGGFriend profile(IGGFriends friends, String target) {
        AtomicReference<Object[]> result = new AtomicReference<>();
        friends.queryFriendProfile(target, (e, p) -> result.set(new Object[]{e, p}));
        return (IGGFriend) AccountTestSupport.await(result)[1];
    }

    /** One page: the error, the paging, the items. */
    private static Object[] page(Object loader, boolean next) {
        AtomicReference<Object[]> result = new AtomicReference<>();
        // The two loader types have separate callback interfaces, so the callback is built per
        // type. Any object that is not an IGGFriendsLoader is cast to IGGFriendRequestsLoader.
        if (loader instanceof IGGFriendsLoader) {
            IGGFriendsLoader.OnLoadPageCallback callback = (e, p, d) -> result.set(new Object[]{e, p, d});
            if (next) {
                ((IGGFriendsLoader) loader).loadNextPage(callback);
            } else {
                ((IGGFriendsLoader) loader).loadPreviousPage(callback);
            }
        } else {
            IGGFriendRequestsLoader.OnLoadPageCallback callback = (e, p, d) -> result.set(new Object[]{e, p, d});
            if (next) {
                ((IGGFriendRequestsLoader) loader).loadNextPage(callback);
            } else {
                ((IGGFriendRequestsLoader) loader).loadPreviousPage(callback);
            }
        }
        Object[] answer = AccountTestSupport.await(result);
        // The error's text serves as the failure message.
        assertTrue(String.valueOf(answer[0]), ((IGGException) answer[0]).isNone());
        return answer;
    }

    @SuppressWarnings("unchecked")
    private static List<IGGFriend> friends(IGGFriendsLoader loader, int page) {
        AtomicReference<Object[]> result = new AtomicReference<>();
        loader.loadPage(page, (e, p, d) -> result.set(new Object[]{e, p, d}));
        return (List<IGGFriend>) AccountTestSupport.await(result)[2];
    }

    @Test
    public void acceptedRequestMakesFriendsWithTheRemarksEachSet() throws Exception {
        Object[] other = otherUser();
        IGGFriends friend = (IGGFriends) other[0];
        String friendId = (String) other[1];

        // me sends a request with "my alias" as its own remark and a greeting. The other user sees
        // the greeting as extra info, and the two are not friends until it accepts.
        assertTrue(done(r -> me.addFriend(friendId, "my alias", "hello, it's me", r::set)).isNone());
        @SuppressWarnings("unchecked")
        List<IGGFriendRequest> requests = (List<IGGFriendRequest>) page(friend.makeFriendRequestsLoaderWithPageSize(10), true)[2];
        assertEquals(1, requests.size());
        assertEquals(myId, requests.get(0).getRequestIGGId());
        assertEquals("hello, it's me", requests.get(0).getExtraInfo());
        assertFalse(areFriends(me, friendId));

        // Accepting sets the accepter's remark. Afterwards each side sees its own remark, set
        // either when requesting or when accepting.
        assertTrue(done(r -> friend.processFriendRequest(myId, IGGFriendRequestAction.IGGFriendRequestActionAccept, "their remark", r::set)).isNone());
        assertTrue(areFriends(me, friendId));
        assertTrue(areFriends(friend, myId));
        assertEquals("my alias", profile(me, friendId).getRemarks());
        assertEquals("their remark", profile(friend, myId).getRemarks());

        assertTrue(done(r -> me.updateFriendRemarks(friendId, "best friend", r::set)).isNone());
        assertEquals("best friend", profile(me, friendId).getRemarks());

        // Unfriending from one side ends the relationship both ways. A profile query then fails
        // with 310202 and no profile.
        assertTrue(done(r -> me.unfriend(friendId, true, r::set)).isNone());
        assertFalse(areFriends(me, friendId));
        assertFalse(areFriends(friend, myId));
        AtomicReference<Object[]> gone = new AtomicReference<>();
        me.queryFriendProfile(friendId, (e, p) -> gone.set(new Object[]{e, p}));
        Object[] answer = AccountTestSupport.await(gone);
        assertEquals("310202", ((IGGException) answer[0]).getCode());
        assertNull(answer[1]);
    }

    @Test
    public void declinedRequestIsGoneAndMakesNoFriends() throws Exception {
        Object[] other = otherUser();
        IGGFriends friend = (IGGFriends) other[0];
        assertTrue(done(r -> me.addFriend((String) other[1], "", "hi", r::set)).isNone());
        // After a decline, the request list is empty and accepting the same request fails with
        // 310502.
        assertTrue(done(r -> friend.processFriendRequest(myId, IGGFriendRequestAction.IGGFriendRequestActionDecline, "", r::set)).isNone());
        assertFalse(areFriends(friend, myId));
        assertTrue(((List<?>) page(friend.makeFriendRequestsLoaderWithPageSize(10), true)[2]).isEmpty());
        assertEquals("310502", done(r -> friend.processFriendRequest(myId, IGGFriendRequestAction.IGGFriendRequestActionAccept, "", r::set)).getCode());
    }

    @Test
    public void listsComeInPages() throws Exception {
        List<String> ids = new ArrayList<>();
        // Three other users each send me a request. ids.size() is read just after each add, so the
        // extra info runs from "request 1" to "request 3" in sending order.
        for (int i = 0; i < 3; i++) {
            Object[] other = otherUser();
            ids.add((String) other[1]);
            assertTrue(done(r -> ((IGGFriends) other[0]).addFriend(myId, "", "request " + ids.size(), r::set)).isNone());
        }
        // Page size 2 with 3 requests gives ceil(3/2) = 2 pages. Page 1 holds 2 items and page 2
        // the one left, the last sent, "request 3".
        IGGFriendRequestsLoader requests = me.makeFriendRequestsLoaderWithPageSize(2);
        Object[] first = page(requests, true);
        IGGFriendsPaging paging = (IGGFriendsPaging) first[1];
        assertEquals(1, paging.getCurrent());
        assertEquals(2, paging.getPageAmount());
        assertEquals(3, paging.getFriendsAmount());
        assertEquals(2, ((List<?>) first[2]).size());
        Object[] second = page(requests, true);
        assertEquals(2, ((IGGFriendsPaging) second[1]).getCurrent());
        @SuppressWarnings("unchecked")
        List<IGGFriendRequest> last = (List<IGGFriendRequest>) second[2];
        assertEquals(1, last.size());
        assertEquals("request 3", last.get(0).getExtraInfo());

        for (String id : ids) {
            assertTrue(done(r -> me.processFriendRequest(id, IGGFriendRequestAction.IGGFriendRequestActionAccept, "", r::set)).isNone());
        }
        // After all three are accepted, the friends list pages the same way, and the third user is
        // alone on page 2.
        IGGFriendsLoader friends = me.makeFriendsLoaderWithPageSize(2);
        assertEquals(2, ((List<?>) page(friends, true)[2]).size());
        Object[] end = page(friends, true);
        assertEquals(2, ((IGGFriendsPaging) end[1]).getCurrent());
        assertEquals(ids.get(2), ((IGGFriend) ((List<?>) end[2]).get(0)).getFriendIGGId());
        // Next stops at the last page, previous goes back to the first.
        assertEquals(2, ((IGGFriendsPaging) page(friends, true)[1]).getCurrent());
        assertEquals(1, ((IGGFriendsPaging) page(friends, false)[1]).getCurrent());
    }

    @Test
    public void requestsCarryTheProxysAccessToken() {
        IGGFriends stranger = new IGGFriends();
        stranger.setIGGFriendsProxy(proxy("not-a-key"));
        // An unknown access key fails with 310402, underlying 911.
        IGGException refused = done(r -> stranger.addFriend(myId, "", "", r::set));
        assertEquals("310402", refused.getCode());
        assertEquals("911", refused.getUnderlyingException().getCode());
        // A malformed id is refused before any request.
        assertEquals("310404", done(r -> me.addFriend("abc", "", "", r::set)).getCode());
        // Befriending oneself also fails with 310402, the same code as a bad key.
        assertEquals("310402", done(r -> me.addFriend(myId, "", "", r::set)).getCode());
    }
}

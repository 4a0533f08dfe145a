/*
 * Stand-in for the game's servers, account part (first generation): guest, third-party, IGG account
 * and phone login, binds and bind checks, the key check of a stored session, on the legacy CGI
 * paths ({"errCode","errStr","shortErrCode","result"}) and the client API paths
 * ({"error":{"code"},"data"}). It answers from the account state shared with
 * GatewayAccountEndpoints:
 *   "account.accessKeys": access key -> IGG id (every key handed out and not expired),
 *   "account.bindings":   IGG id -> (type -> key), e.g. "guest" -> the guest id, "googleplus" -> the
 *                         Google account, "igg" -> the account name; one key per type and account,
 *   "account.emails":     email -> IGG id,
 *   "account.emailGames": email -> the game id (m_game_id) of the request that bound it.
 * Email accounts (login, create, password reset by a code, change) use the same stores, and so do
 * the two password pages that the SDK's password dialogs show (/game/change_password.php,
 * /game/reset_password.php: they refuse an empty email and passwords that differ). Phone login and
 * phone bind check the code last sent for that phone and scene ("account.phoneCodes"). The batch
 * lookup of third-party ids (GetMIDBy3rdIdBatch) answers the accounts bound with those ids.
 * One guest id always gets the same IGG id; a bind is stored and reported by the bind checks; a
 * platform key already bound to another IGG id gets the conflict answer (CGI short code 15, the
 * WeChat/third-party service's 200242, client API 12204 with data.bound_iggid). No signature is
 * checked: the stand-in does not hold the game's secret.
 */
package server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class AccountEndpoints {

    /** Seconds an access key is accepted when the request names no keep time (30 days). */
    private static final long DEFAULT_KEEP_TIME = 60 * 60 * 24 * 30;

    /** Short codes of the CGI answers. */
    private static final int OK = 0;
    private static final int BAD_KEY = 1;
    private static final int BAD_PARAMETER = 2;
    private static final int WRONG_PASSWORD = 5;
    private static final int NO_SUCH_USER = 6;
    private static final int NAME_TAKEN = 8;
    private static final int BOUND_TO_OTHER = 15;
    private static final int EMAIL_ALREADY_BOUND = 27;
    private static final int EMAIL_TAKEN = 28;
    private static final int BAD_VERIFICATION_CODE = 10023;
    private static final int NO_VERIFICATION_CODE = 10024;
    /** Codes of the WeChat / third-party account service. */
    private static final int SERVICE_BOUND_TO_OTHER = 200242;
    private static final int SERVICE_ALREADY_BOUND = 200243;
    /** Codes of the client API. */
    private static final int CLIENT_SESSION_EXPIRED = 911;
    private static final int CLIENT_BOUND_TO_OTHER = 12204;
    private static final int CLIENT_ALREADY_BOUND = 12205;
    private static final int CLIENT_NOT_REGISTERED = 42203;

    private static final Object lock = new Object();
    private static final AtomicLong nextIggId = new AtomicLong(20000000L);
    private static final Random random = new Random();

    private AccountEndpoints() {
    }

    static void register() {
        GameServer.route("POST", "/public/guest_user_login_igg", AccountEndpoints::guestLogin);
        GameServer.route("POST", "/public/get_iggid_by_key", AccountEndpoints::keyLogin);
        GameServer.route("POST", "/iggaccount/CheckHasBind", AccountEndpoints::hasAnyBind);
        GameServer.route("POST", "/public/CheckHasBind", AccountEndpoints::checkHasBind);
        GameServer.route("POST", "/public/igg_login", AccountEndpoints::iggLogin);
        GameServer.route("POST", "/public/igg_register", AccountEndpoints::iggRegister);
        GameServer.route("POST", "/public/3rd_guest_login_igg_by_key", AccountEndpoints::facebookLogin);
        GameServer.route("POST", "/public/google_plus_login_igg", AccountEndpoints::googlePlayLogin);
        GameServer.route("POST", "/public/GuestBind3rdByKey", AccountEndpoints::guestBind3rd);
        GameServer.route("GET", "/auth", AccountEndpoints::serviceLogin);
        GameServer.route("GET", "/bind", AccountEndpoints::serviceBind);
        GameServer.route("GET", "/vk/connect", AccountEndpoints::vkConnect);
        GameServer.route("POST", "/public/checkHasEmail", AccountEndpoints::checkHasEmail);
        GameServer.route("POST", "/public/bindEmailAccount", AccountEndpoints::bindEmail);
        GameServer.route("POST", "/public/bindEmail", AccountEndpoints::bindEmail);
        GameServer.route("POST", "/public/GetMIDBy3rdId", AccountEndpoints::guestIggId);
        GameServer.route("POST", "/public/BindToIggByKey", AccountEndpoints::bindDevice);
        GameServer.route("POST", "/public/GuestBindParentAccountByKey", AccountEndpoints::bindToExistingAccount);
        GameServer.route("POST", "/public/CreateIGGAccountByKey", AccountEndpoints::bindToNewAccount);
        GameServer.route("POST", "/public/email_login", AccountEndpoints::emailLogin);
        GameServer.route("POST", "/public/email_register", AccountEndpoints::emailRegister);
        GameServer.route("POST", "/public/sendEmailResetCode", AccountEndpoints::sendEmailResetCode);
        GameServer.route("POST", "/public/resetEmailPassword", AccountEndpoints::resetEmailPassword);
        GameServer.route("POST", "/public/modifyEmailPassword", AccountEndpoints::modifyEmailPassword);
        GameServer.route("POST", "/public/phone_login", AccountEndpoints::phoneLogin);
        GameServer.route("POST", "/public/bindMobilePhone", AccountEndpoints::bindPhone);
        GameServer.route("POST", "/public/sendPhoneCode", AccountEndpoints::sendPhoneCode);
        GameServer.route("POST", "/public/GetMIDBy3rdIdBatch", AccountEndpoints::relationships);
        GameServer.route("GET", "/game/change_password.php", AccountEndpoints::changePasswordPage);
        GameServer.route("POST", "/game/change_password.php", AccountEndpoints::changePassword);
        GameServer.route("GET", "/game/reset_password.php", AccountEndpoints::resetPasswordPage);
        GameServer.route("POST", "/game/reset_password.php", AccountEndpoints::resetPassword);
        GameServer.route("POST", "/client/access_token/platform", AccountEndpoints::platformLogin);
        GameServer.route("GET", "/client/binding/platform", AccountEndpoints::platformBoundId);
        GameServer.route("POST", "/client/binding/platform", AccountEndpoints::platformBind);
        GameServer.route("POST", "/client/member/platform", AccountEndpoints::platformCreate);
        GameServer.route("GET", "/server/token.php", AccountEndpoints::gameToken);
    }

    // ---------------------------------------------------------------- login

    /**
     * The guest id's account (made on first sight), a new access key; hasbind: bound to
     * check_bind_type, or to anything besides the guest; bindtype (getbindtype=1): those types.
     */
    private static GameServer.Response guestLogin(GameServer.Request r) throws Exception {
        String guest = r.param("m_guest");
        if (isEmpty(guest)) {
            return cgi(BAD_PARAMETER, unflat(new JSONObject()));
        }
        String iggId = findOrCreate("guest", guest);
        Map<String, String> bindings = bindingsOf(iggId);
        String checkType = r.param("check_bind_type");
        boolean hasBind = checkType != null ? bindings.containsKey(type(checkType)) : !boundTypes(iggId).isEmpty();
        JSONObject item = session(iggId, keepTime(r.param("keep_time")), "")
                .put("login", "1")
                .put("hasbind", hasBind ? "1" : "0");
        if ("1".equals(r.param("getbindtype"))) {
            item.put("bindtype", String.join(",", boundTypes(iggId)));
        }
        return cgi(OK, unflat(item));
    }

    /**
     * The IGG id of a key still accepted, with the seconds it stays accepted; an empty IGG id for
     * any other key.
     */
    private static GameServer.Response keyLogin(GameServer.Request r) throws Exception {
        String key = String.valueOf(r.param("signed_key"));
        String iggId = accessKeys().get(key);
        KeyInfo info = keyInfos().get(key);
        long left = info == null ? 0 : (info.expiresAt - System.currentTimeMillis()) / 1000;
        if (iggId == null || info == null || left <= 0) {
            accessKeys().remove(key);
            return cgi(OK, new JSONObject().put("iggid", "").put("login_type", "").put("platformUid", "").put("keep_time", "0"));
        }
        return cgi(OK, new JSONObject().put("iggid", iggId).put("login_type", info.type)
                .put("platformUid", info.platformUid).put("keep_time", String.valueOf(left)));
    }

    /**
     * The game's own token check: "set" keeps the access token for the device and environment;
     * "check" answers "911" when the token is not the one kept or no longer an accepted access key.
     */
    private static GameServer.Response gameToken(GameServer.Request r) throws Exception {
        Map<String, String> tokens = map("account.gameTokens");
        String slot = r.param("device_id") + "|" + r.param("env");
        String token = String.valueOf(r.param("access_token"));
        String code = "0";
        if ("set".equals(r.param("action"))) {
            tokens.put(slot, token);
        } else if (!token.equals(tokens.get(slot)) || !accessKeys().containsKey(token)) {
            code = "911";
        }
        return GameServer.Response.json(new JSONObject().put("error", new JSONObject().put("code", code)));
    }

    private static GameServer.Response iggLogin(GameServer.Request r) throws Exception {
        String name = r.param("m_name");
        String[] account = passwords().get(String.valueOf(name));
        if (account == null) {
            return cgi(NO_SUCH_USER, new JSONObject().put("login", 0));
        }
        if (!account[0].equals(r.param("m_pass"))) {
            return cgi(WRONG_PASSWORD, new JSONObject().put("login", 0));
        }
        return cgi(OK, session(account[1], keepTime(r.param("m_keeptime")), name, "igg").put("login", 1));
    }

    private static GameServer.Response iggRegister(GameServer.Request r) throws Exception {
        String name = r.param("m_name");
        String password = r.param("m_pass");
        if (isEmpty(name) || isEmpty(password)) {
            return cgi(BAD_PARAMETER, new JSONObject().put("login", 0));
        }
        if (!password.equals(r.param("m_pass2"))) {
            return cgi(WRONG_PASSWORD, new JSONObject().put("login", 0));
        }
        String iggId;
        synchronized (lock) {
            if (passwords().containsKey(name)) {
                return cgi(NAME_TAKEN, new JSONObject().put("login", 0));
            }
            iggId = String.valueOf(nextIggId.incrementAndGet());
            passwords().put(name, new String[]{password, iggId});
            bindingsOf(iggId).put("igg", name);
            if (!isEmpty(r.param("email"))) {
                keepEmail(r.param("email"), iggId, r);
            }
        }
        return cgi(OK, session(iggId, keepTime(r.param("m_keeptime")), name, "igg").put("login", 1));
    }

    /**
     * Facebook: the account bound to the user id (made on first sight); the token is remembered
     * for a later bind by token.
     */
    private static GameServer.Response facebookLogin(GameServer.Request r) throws Exception {
        String userId = r.param("platform_id");
        if (isEmpty(userId)) {
            return cgi(BAD_PARAMETER, new JSONObject());
        }
        if (!isEmpty(r.param("platform_key"))) {
            facebookTokens().put(r.param("platform_key"), userId);
        }
        String iggId = findOrCreate("facebook", userId);
        return cgi(OK, session(iggId, keepTime(r.param("keep_time")), userId, "facebook"));
    }

    /**
     * The account bound to the Google account of the token; an unbound Google account is bound to
     * the guest's account (or to a new one when that already has another Google account).
     */
    private static GameServer.Response googlePlayLogin(GameServer.Request r) throws Exception {
        String googleAccount = madeFrom("gpa", r.param("m_google_plus_token"));
        if (googleAccount == null || isEmpty(r.param("m_guest"))) {
            return cgi(BAD_PARAMETER, unflat(new JSONObject()));
        }
        String iggId;
        synchronized (lock) {
            iggId = find("googleplus", googleAccount);
            if (iggId == null) {
                iggId = findOrCreate("guest", r.param("m_guest"));
                if (bindingsOf(iggId).containsKey("googleplus")) {
                    iggId = findOrCreate("googleplus", googleAccount);
                } else {
                    bindingsOf(iggId).put("googleplus", googleAccount);
                }
            }
        }
        return cgi(OK, unflat(session(iggId, keepTime(r.param("keep_time")), googleAccount, "googleplus")
                .put("login", "1").put("hasbind", "1")));
    }

    /**
     * WeChat, Amazon, Twitter, Line, Instagram (s_type): the account bound to platform_id, or to
     * the platform key when there is no id (made on first sight; a WeChat code stands for the
     * WeChat account it was made from).
     */
    private static GameServer.Response serviceLogin(GameServer.Request r) throws Exception {
        String type = type(r.param("s_type"));
        String platformUid = !isEmpty(r.param("platform_id")) ? r.param("platform_id") : weChatAccount(r.param("platform_key"));
        if (isEmpty(type) || isEmpty(platformUid)) {
            return cgi(400, unflat(new JSONObject()));
        }
        String iggId = findOrCreate(type, platformUid);
        JSONObject item = session(iggId, keepTime(r.param("keep_time")), platformUid, type)
                .put("hasbind", "1").put("login", "1");
        if ("wechat".equals(type)) {
            item.put("wechat_info", weChatInfo(platformUid));
        }
        return cgi(OK, unflat(item));
    }

    /**
     * VK, one path for login and bind: the account bound to the VK id; an unbound id is bound to
     * the access key's account.
     */
    private static GameServer.Response vkConnect(GameServer.Request r) throws Exception {
        String vkId = r.param("platform_id");
        if (isEmpty(vkId) || isEmpty(r.param("platform_key"))) {
            return cgi(BAD_PARAMETER, unflat(new JSONObject()));
        }
        String iggId;
        synchronized (lock) {
            iggId = find("vk", vkId);
            if (iggId == null) {
                iggId = accessKeys().get(String.valueOf(r.param("access_key")));
                if (iggId == null) {
                    return cgi(BAD_KEY, unflat(new JSONObject()));
                }
                if (bind(iggId, "vk", vkId) != OK) {
                    iggId = findOrCreate("vk", vkId);
                }
            }
        }
        return cgi(OK, unflat(session(iggId, DEFAULT_KEEP_TIME, vkId, "vk").put("hasbind", "1")));
    }

    /**
     * An email bound with a password (bindEmailAccount, email_register) logs in like an account
     * name.
     */
    private static GameServer.Response emailLogin(GameServer.Request r) throws Exception {
        String[] account = passwords().get(String.valueOf(r.param("email")));
        if (account == null) {
            return cgi(NO_SUCH_USER, new JSONObject().put("login", 0));
        }
        if (!account[0].equals(r.param("m_pass"))) {
            return cgi(WRONG_PASSWORD, new JSONObject().put("login", 0));
        }
        return cgi(OK, session(account[1], keepTime(r.param("m_keeptime")), r.param("email"), "igg").put("login", 1));
    }

    private static GameServer.Response emailRegister(GameServer.Request r) throws Exception {
        String email = r.param("email");
        String password = r.param("m_pass");
        if (isEmpty(email) || isEmpty(password)) {
            return cgi(BAD_PARAMETER, new JSONObject().put("login", 0));
        }
        if (!password.equals(r.param("m_pass2"))) {
            return cgi(WRONG_PASSWORD, new JSONObject().put("login", 0));
        }
        String iggId;
        synchronized (lock) {
            if (emails().containsKey(email)) {
                return cgi(EMAIL_TAKEN, new JSONObject().put("login", 0));
            }
            iggId = String.valueOf(nextIggId.incrementAndGet());
            bindingsOf(iggId);
            keepEmail(email, iggId, r);
            passwords().put(email, new String[]{password, iggId});
        }
        return cgi(OK, session(iggId, keepTime(r.param("m_keeptime")), email, "igg").put("login", 1));
    }

    /**
     * A new six-digit code for a bound email, kept in "account.emailCodes" (email -> code) where a
     * test reads it as the player would read the mail.
     */
    private static GameServer.Response sendEmailResetCode(GameServer.Request r) throws Exception {
        String email = String.valueOf(r.param("email"));
        if (!emails().containsKey(email)) {
            return cgi(NO_SUCH_USER, new JSONObject());
        }
        emailCodes().put(email, String.format(Locale.US, "%06d", random.nextInt(1000000)));
        return cgi(OK, new JSONObject().put("countdown", 60));
    }

    private static GameServer.Response resetEmailPassword(GameServer.Request r) throws Exception {
        String email = String.valueOf(r.param("email"));
        String code = emailCodes().get(email);
        if (code == null || !code.equals(r.param("code"))) {
            return cgi(BAD_VERIFICATION_CODE, new JSONObject());
        }
        emailCodes().remove(email);
        passwords().put(email, new String[]{String.valueOf(r.param("password")), emails().get(email)});
        return cgi(OK, new JSONObject().put("return", "1"));
    }

    /**
     * A new password for the email of the key's account.
     */
    private static GameServer.Response modifyEmailPassword(GameServer.Request r) throws Exception {
        String iggId = accessKeys().get(String.valueOf(r.param("signed_key")));
        String email = String.valueOf(r.param("email"));
        if (iggId == null) {
            return cgi(BAD_KEY, new JSONObject());
        }
        if (!iggId.equals(emails().get(email)) || isEmpty(r.param("password"))) {
            return cgi(BAD_PARAMETER, new JSONObject());
        }
        passwords().put(email, new String[]{r.param("password"), iggId});
        return cgi(OK, new JSONObject().put("return", "1"));
    }

    private static GameServer.Response phoneLogin(GameServer.Request r) throws Exception {
        String phone = r.param("phone");
        if (isEmpty(phone)) {
            return cgi(BAD_PARAMETER, new JSONObject());
        }
        int codeState = checkPhoneCode("login", phone, r.param("code"));
        if (codeState != OK) {
            return cgi(codeState, new JSONObject());
        }
        String iggId = findOrCreate("phone", phone);
        return cgi(OK, session(iggId, keepTime(r.param("m_keeptime")), phone, "igg").put("login", 1));
    }

    // ---------------------------------------------------------------- binds and checks

    /**
     * One type: result.0.return "1" when bound; several (version=2): result.{type}: 1 or 0.
     */
    private static GameServer.Response checkHasBind(GameServer.Request r) throws Exception {
        Map<String, String> bindings = bindingsOf(String.valueOf(r.param("m_id")));
        String types = String.valueOf(r.param("check_bind_type"));
        if ("2".equals(r.param("version"))) {
            JSONObject result = new JSONObject();
            for (String type : types.split(",")) {
                result.put(type, bindings.containsKey(type(type)) ? 1 : 0);
            }
            return cgi(OK, result);
        }
        return cgi(OK, unflat(new JSONObject().put("return", bindings.containsKey(type(types)) ? "1" : "0")));
    }

    private static GameServer.Response hasAnyBind(GameServer.Request r) throws Exception {
        boolean bound = !boundTypes(String.valueOf(r.param("m_id"))).isEmpty();
        return cgi(OK, unflat(new JSONObject().put("return", bound ? "1" : "0")));
    }

    /**
     * Google Play (token made by the Google auth stand-in) or Facebook (a token seen at login, else
     * the token itself) to the access key's account.
     */
    private static GameServer.Response guestBind3rd(GameServer.Request r) throws Exception {
        String iggId = accessKeys().get(String.valueOf(r.param("access_key")));
        if (iggId == null) {
            return cgi(BAD_KEY, unflat(new JSONObject()));
        }
        String type = type(r.param("s_type"));
        String token = r.param("3rd_access_key");
        String platformKey = "googleplus".equals(type) ? madeFrom("gpa", token) : facebookTokens().getOrDefault(String.valueOf(token), token);
        if (isEmpty(type) || isEmpty(platformKey)) {
            return cgi(BAD_PARAMETER, unflat(new JSONObject()));
        }
        int state = bind(iggId, type, platformKey);
        if (state == BOUND_TO_OTHER) {
            return cgi(BOUND_TO_OTHER, unflat(new JSONObject().put("return", "0")));
        }
        return cgi(OK, unflat(new JSONObject().put("return", state == OK ? "1" : "0")));
    }

    /**
     * WeChat, Amazon, Twitter, Line, Instagram (s_type): platform_id, or the platform key when
     * there is no id (a WeChat code: its WeChat account), to the access key's account.
     */
    private static GameServer.Response serviceBind(GameServer.Request r) throws Exception {
        String iggId = accessKeys().get(String.valueOf(r.param("access_key")));
        if (iggId == null) {
            return cgi(BAD_KEY, unflat(new JSONObject().put("return", "0")));
        }
        String type = type(r.param("s_type"));
        String platformUid = !isEmpty(r.param("platform_id")) ? r.param("platform_id") : weChatAccount(r.param("3rd_access_key"));
        if (isEmpty(type) || isEmpty(platformUid)) {
            return cgi(400, unflat(new JSONObject().put("return", "0")));
        }
        int state = bind(iggId, type, platformUid);
        if (state == BOUND_TO_OTHER) {
            return cgi(SERVICE_BOUND_TO_OTHER, unflat(new JSONObject().put("return", "0")));
        }
        if (state != OK) {
            return cgi(SERVICE_ALREADY_BOUND, unflat(new JSONObject().put("return", "0")));
        }
        JSONObject item = new JSONObject().put("return", "1");
        if ("wechat".equals(type)) {
            item.put("wechat_info", weChatInfo(platformUid));
        }
        return cgi(OK, unflat(item));
    }

    /**
     * result.0.return: the IGG id of the guest id, "0" when it has none.
     */
    private static GameServer.Response guestIggId(GameServer.Request r) throws Exception {
        String iggId = find(type(r.param("s_type")), String.valueOf(r.param("b_key")));
        return cgi(OK, unflat(new JSONObject().put("return", iggId == null ? "0" : iggId)));
    }

    /**
     * The guest id (b_key) now opens the access key's account.
     */
    private static GameServer.Response bindDevice(GameServer.Request r) throws Exception {
        String iggId = accessKeys().get(String.valueOf(r.param("signed_key")));
        if (iggId == null) {
            return cgi(BAD_KEY, unflat(new JSONObject()));
        }
        if (isEmpty(r.param("b_key"))) {
            return cgi(BAD_PARAMETER, unflat(new JSONObject()));
        }
        int state = bind(iggId, "guest", r.param("b_key"));
        if (state == BOUND_TO_OTHER) {
            return cgi(BOUND_TO_OTHER, unflat(new JSONObject()));
        }
        if (state != OK) {
            bindingsOf(iggId).put("guest", r.param("b_key"));
        }
        return cgi(OK, unflat(new JSONObject().put("return", "1")));
    }

    /**
     * The access key's guest id moves to the named IGG account (return 1), when name and password
     * match.
     */
    private static GameServer.Response bindToExistingAccount(GameServer.Request r) throws Exception {
        String iggId = accessKeys().get(String.valueOf(r.param("access_key")));
        String[] parent = passwords().get(String.valueOf(r.param("m_name")));
        synchronized (lock) {
            if (iggId == null || parent == null || !parent[0].equals(r.param("m_pass"))) {
                return cgi(OK, unflat(new JSONObject().put("return", 0)));
            }
            String guest = bindingsOf(iggId).remove("guest");
            if (guest != null) {
                bindingsOf(parent[1]).put("guest", guest);
            }
        }
        return cgi(OK, unflat(new JSONObject().put("return", 1)));
    }

    /**
     * Gives the access key's account a name and password (return 1); 0 when the name is taken.
     */
    private static GameServer.Response bindToNewAccount(GameServer.Request r) throws Exception {
        String iggId = accessKeys().get(String.valueOf(r.param("access_key")));
        String name = r.param("m_name");
        synchronized (lock) {
            if (iggId == null || isEmpty(name) || passwords().containsKey(name) || bindingsOf(iggId).containsKey("igg")) {
                return cgi(OK, unflat(new JSONObject().put("return", 0)));
            }
            passwords().put(name, new String[]{String.valueOf(r.param("m_pass")), iggId});
            bindingsOf(iggId).put("igg", name);
            if (!isEmpty(r.param("email"))) {
                keepEmail(r.param("email"), iggId, r);
            }
        }
        return cgi(OK, unflat(new JSONObject().put("return", 1)));
    }

    private static GameServer.Response checkHasEmail(GameServer.Request r) throws Exception {
        String iggId = accessKeys().get(String.valueOf(r.param("signed_key")));
        if (iggId == null) {
            return cgi(BAD_KEY, new JSONObject());
        }
        String email = emailOf(iggId);
        JSONObject result = new JSONObject().put("return", email == null ? "0" : "1");
        if (email != null) {
            result.put("emailWithMask", mask(email));
        }
        return cgi(OK, result);
    }

    /**
     * The email (with a password, the account's email password) to the key's account; 27 when the
     * account already has one.
     */
    private static GameServer.Response bindEmail(GameServer.Request r) throws Exception {
        String iggId = accessKeys().get(String.valueOf(r.param("signed_key")));
        String email = r.param("email");
        if (iggId == null) {
            return cgi(BAD_KEY, new JSONObject());
        }
        if (isEmpty(email) || isEmpty(r.param("password")) || (r.param("code") != null && isEmpty(r.param("code")))) {
            return cgi(BAD_PARAMETER, new JSONObject());
        }
        synchronized (lock) {
            String current = emailOf(iggId);
            if (current != null) {
                return cgi(EMAIL_ALREADY_BOUND, new JSONObject().put("emailWithMask", mask(current)));
            }
            if (emails().containsKey(email)) {
                return cgi(EMAIL_TAKEN, new JSONObject());
            }
            keepEmail(email, iggId, r);
            passwords().put(email, new String[]{r.param("password"), iggId});
        }
        return cgi(OK, new JSONObject().put("return", "1"));
    }

    private static GameServer.Response bindPhone(GameServer.Request r) throws Exception {
        String iggId = accessKeys().get(String.valueOf(r.param("access_key")));
        if (iggId == null) {
            return cgi(BAD_KEY, new JSONObject());
        }
        int codeState = checkPhoneCode("bind", String.valueOf(r.param("phone")), r.param("code"));
        if (codeState != OK) {
            return cgi(codeState, new JSONObject());
        }
        int state = bind(iggId, "phone", String.valueOf(r.param("phone")));
        return cgi(state, new JSONObject().put("return", state == OK ? "1" : "0"));
    }

    /**
     * A new six-digit code for the phone and scene ("login" or "bind"), kept in
     * "account.phoneCodes" (scene:phone -> code) where a test reads it as the player would read the
     * message.
     */
    private static GameServer.Response sendPhoneCode(GameServer.Request r) throws Exception {
        String phone = r.param("phone");
        String scene = r.param("scene");
        if (isEmpty(phone) || !("login".equals(scene) || "bind".equals(scene))) {
            return cgi(BAD_PARAMETER, new JSONObject());
        }
        phoneCodes().put(scene + ":" + phone, String.format(Locale.US, "%06d", random.nextInt(1000000)));
        return cgi(OK, new JSONObject().put("return", "1"));
    }

    /**
     * OK (and the code is used up) when the code is the one last sent for the phone and scene;
     * NO_VERIFICATION_CODE when none was sent, BAD_VERIFICATION_CODE for another code.
     */
    private static int checkPhoneCode(String scene, String phone, String code) {
        String sent = phoneCodes().get(scene + ":" + phone);
        if (sent == null) {
            return NO_VERIFICATION_CODE;
        }
        if (!sent.equals(code)) {
            return BAD_VERIFICATION_CODE;
        }
        phoneCodes().remove(scene + ":" + phone);
        return OK;
    }

    /**
     * result.0: {id: IGG id} for each of the comma-separated ids (b_key) that an account has bound
     * with the type s_type; the other ids are left out.
     */
    private static GameServer.Response relationships(GameServer.Request r) throws Exception {
        if (accessKeys().get(String.valueOf(r.param("access_key"))) == null) {
            return cgi(BAD_KEY, new JSONObject());
        }
        JSONObject found = new JSONObject();
        for (String id : String.valueOf(r.param("b_key")).split(",")) {
            String iggId = find(type(r.param("s_type")), id);
            if (iggId != null) {
                found.put(id, iggId);
            }
        }
        return cgi(OK, unflat(found));
    }

    // ---------------------------------------------------------------- password pages

    /**
     * The password change page of the key's account (signed_key), for the email bound to it.
     */
    private static GameServer.Response changePasswordPage(GameServer.Request r) {
        String iggId = accessKeys().get(String.valueOf(r.param("signed_key")));
        String email = iggId == null ? null : emailOf(iggId);
        if (email == null) {
            return page(401, "No email account is signed in.", true);
        }
        return page(200, "<h3>Change the password of " + html(email) + "</h3>"
                + "<form method=\"post\" action=\"/game/change_password.php\">"
                + "<input type=\"hidden\" name=\"signed_key\" value=\"" + html(r.param("signed_key")) + "\">"
                + passwordFields() + "</form>", false);
    }

    private static GameServer.Response changePassword(GameServer.Request r) {
        String iggId = accessKeys().get(String.valueOf(r.param("signed_key")));
        String email = iggId == null ? null : emailOf(iggId);
        if (email == null) {
            return page(401, "No email account is signed in.", true);
        }
        String refused = refusedPassword(r);
        if (refused != null) {
            return page(400, refused, false);
        }
        passwords().put(email, new String[]{r.param("password"), iggId});
        return page(200, "The password has been changed.", true);
    }

    private static GameServer.Response resetPasswordPage(GameServer.Request r) {
        return page(200, "<h3>Reset your password</h3>"
                + "<form method=\"post\" action=\"/game/reset_password.php\">"
                + "<input type=\"hidden\" name=\"action\" value=\"send\">"
                + "<p>Email <input name=\"email\"></p><p><input type=\"submit\" value=\"Send code\"></p></form>", false);
    }

    /**
     * action "send": a code to the email (as sendEmailResetCode); action "reset": the code and the
     * new password twice.
     */
    private static GameServer.Response resetPassword(GameServer.Request r) {
        String email = r.param("email");
        if (isEmpty(email)) {
            return page(400, "Please enter your email.", false);
        }
        if (!emails().containsKey(email)) {
            return page(404, "No account has this email.", false);
        }
        if ("send".equals(r.param("action"))) {
            emailCodes().put(email, String.format(Locale.US, "%06d", random.nextInt(1000000)));
            return page(200, "<p>A code was sent to " + html(email) + ".</p>"
                    + "<form method=\"post\" action=\"/game/reset_password.php\">"
                    + "<input type=\"hidden\" name=\"action\" value=\"reset\">"
                    + "<input type=\"hidden\" name=\"email\" value=\"" + html(email) + "\">"
                    + "<p>Code <input name=\"code\"></p>" + passwordFields() + "</form>", false);
        }
        String refused = refusedPassword(r);
        if (refused != null) {
            return page(400, refused, false);
        }
        String code = emailCodes().get(email);
        if (code == null || !code.equals(r.param("code"))) {
            return page(400, "The code is not the one sent.", false);
        }
        emailCodes().remove(email);
        passwords().put(email, new String[]{r.param("password"), emails().get(email)});
        return page(200, "The password has been reset.", true);
    }

    private static String passwordFields() {
        return "<p>New password <input type=\"password\" name=\"password\"></p>"
                + "<p>Again <input type=\"password\" name=\"password2\"></p>"
                + "<p><input type=\"submit\" value=\"Save\"></p>";
    }

    /** Why the new password (password, password2) is refused; null when it is not. */
    private static String refusedPassword(GameServer.Request r) {
        if (isEmpty(r.param("password"))) {
            return "Please enter a new password.";
        }
        if (!r.param("password").equals(r.param("password2"))) {
            return "The passwords differ.";
        }
        return null;
    }

    /** An HTML page; with close, the link that closes the SDK's dialog. */
    private static GameServer.Response page(int status, String content, boolean close) {
        String body = "<html><body>" + content
                + (close ? "<p><a href=\"iggsdk://account.emailauthentication/close_actived_dialog\">Close</a></p>" : "")
                + "</body></html>";
        return GameServer.Response.text(status, body).header("Content-Type", "text/html; charset=utf-8");
    }

    private static String html(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- client API (platform token)

    private static GameServer.Response platformLogin(GameServer.Request r) throws Exception {
        String type = type(r.param("type"));
        String key = platformKey(r.param("platform_token"));
        String iggId = find(type, key);
        if (iggId == null) {
            return client(CLIENT_NOT_REGISTERED, null);
        }
        return client(OK, platformSession(iggId, type, key));
    }

    /**
     * data.iggid: the account bound to the platform token, 0 when none.
     */
    private static GameServer.Response platformBoundId(GameServer.Request r) throws Exception {
        String iggId = find(type(r.param("type")), platformKey(r.param("platform_token")));
        return client(OK, new JSONObject().put("iggid", iggId == null ? 0L : Long.parseLong(iggId)));
    }

    private static GameServer.Response platformBind(GameServer.Request r) throws Exception {
        String iggId = accessKeys().get(String.valueOf(r.param("access_token")));
        if (iggId == null) {
            return client(CLIENT_SESSION_EXPIRED, null);
        }
        String type = type(r.param("type"));
        String key = platformKey(r.param("platform_token"));
        synchronized (lock) {
            int state = bind(iggId, type, key);
            if (state == BOUND_TO_OTHER) {
                return client(CLIENT_BOUND_TO_OTHER, new JSONObject().put("bound_iggid", find(type, key)));
            }
            return client(state == OK ? OK : CLIENT_ALREADY_BOUND, null);
        }
    }

    /**
     * A new account bound to the platform token; the conflict answer when the token already has
     * one.
     */
    private static GameServer.Response platformCreate(GameServer.Request r) throws Exception {
        String type = type(r.param("type"));
        String key = platformKey(r.param("platform_token"));
        String iggId;
        synchronized (lock) {
            String bound = find(type, key);
            if (bound != null) {
                return client(CLIENT_BOUND_TO_OTHER, new JSONObject().put("bound_iggid", bound));
            }
            iggId = findOrCreate(type, key);
        }
        return client(OK, platformSession(iggId, type, key));
    }

    private static JSONObject platformSession(String iggId, String type, String key) throws Exception {
        String accessKey = newAccessKey(iggId, DEFAULT_KEEP_TIME, type, key);
        return new JSONObject().put("iggid", iggId).put("access_token", accessKey)
                .put("token_info", new JSONObject().put("type", type).put("lifecycle", DEFAULT_KEEP_TIME).put("key", key));
    }

    /**
     * The platform key of a platform token: its player_id (Huawei), token (passport, guest) or the
     * WeChat account of its code (WeChat); the text itself when it is not JSON.
     */
    private static String platformKey(String platformToken) {
        try {
            JSONObject token = new JSONObject(platformToken);
            for (String name : new String[]{"player_id", "token", "code"}) {
                if (!token.isNull(name)) {
                    return "code".equals(name) ? weChatAccount(token.getString(name)) : token.getString(name);
                }
            }
        } catch (Exception e) {
            // not JSON: the text is the key
        }
        return platformToken;
    }

    // ---------------------------------------------------------------- state

    static final class KeyInfo {
        final long expiresAt;
        final String type;
        final String platformUid;

        KeyInfo(long expiresAt, String type, String platformUid) {
            this.expiresAt = expiresAt;
            this.type = type;
            this.platformUid = platformUid;
        }
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> map(String key) {
        return (Map<String, V>) GameServer.state().computeIfAbsent(key, k -> new ConcurrentHashMap<String, V>());
    }

    private static Map<String, String> accessKeys() {
        return map("account.accessKeys");
    }

    private static Map<String, String> emails() {
        return map("account.emails");
    }

    private static Map<String, KeyInfo> keyInfos() {
        return map("account.keyInfos");
    }

    /** Account name or email -> {password, IGG id}. */
    private static Map<String, String[]> passwords() {
        return map("account.passwords");
    }

    private static Map<String, String> emailCodes() {
        return map("account.emailCodes");
    }

    private static Map<String, String> phoneCodes() {
        return map("account.phoneCodes");
    }

    /** Facebook token -> Facebook user id, as seen at login. */
    private static Map<String, String> facebookTokens() {
        return map("account.facebookTokens");
    }

    private static Map<String, String> bindingsOf(String iggId) {
        return AccountEndpoints.<Map<String, String>>map("account.bindings")
                .computeIfAbsent(iggId, k -> new ConcurrentHashMap<String, String>());
    }

    private static String find(String type, String key) {
        for (Map.Entry<String, Map<String, String>> account : AccountEndpoints.<Map<String, String>>map("account.bindings").entrySet()) {
            if (key != null && key.equals(account.getValue().get(type))) {
                return account.getKey();
            }
        }
        return null;
    }

    private static String findOrCreate(String type, String key) {
        synchronized (lock) {
            String iggId = find(type, key);
            if (iggId == null) {
                iggId = String.valueOf(nextIggId.incrementAndGet());
                bindingsOf(iggId).put(type, key);
            }
            return iggId;
        }
    }

    /**
     * OK when bound (or already bound to this key), BOUND_TO_OTHER when another account holds the
     * key, -1 when the account already has another key of that type.
     */
    private static int bind(String iggId, String type, String key) {
        synchronized (lock) {
            String holder = find(type, key);
            if (holder != null) {
                return holder.equals(iggId) ? OK : BOUND_TO_OTHER;
            }
            Map<String, String> bindings = bindingsOf(iggId);
            if (bindings.containsKey(type)) {
                return -1;
            }
            bindings.put(type, key);
            return OK;
        }
    }

    /** The account's bound types besides the guest id, sorted. */
    private static List<String> boundTypes(String iggId) {
        List<String> types = new ArrayList<>(bindingsOf(iggId).keySet());
        types.remove("guest");
        Collections.sort(types);
        return types;
    }

    /** The email to the account, in the game of the request (m_game_id). */
    private static void keepEmail(String email, String iggId, GameServer.Request r) {
        emails().put(email, iggId);
        AccountEndpoints.<String>map("account.emailGames").put(email, String.valueOf(r.param("m_game_id")));
    }

    private static String emailOf(String iggId) {
        for (Map.Entry<String, String> email : emails().entrySet()) {
            if (email.getValue().equals(iggId)) {
                return email.getKey();
            }
        }
        return null;
    }

    private static String newAccessKey(String iggId, long keepTime, String type, String platformUid) {
        String key = UUID.randomUUID().toString().replace("-", "");
        keyInfos().put(key, new KeyInfo(System.currentTimeMillis() + keepTime * 1000, type, platformUid));
        accessKeys().put(key, iggId);
        return key;
    }

    /** iggid, access_key (new) and platformUid of a login. */
    private static JSONObject session(String iggId, long keepTime, String platformUid, String type) throws Exception {
        return new JSONObject().put("iggid", iggId).put("access_key", newAccessKey(iggId, keepTime, type, platformUid))
                .put("platformUid", platformUid);
    }

    private static JSONObject session(String iggId, long keepTime, String platformUid) throws Exception {
        return session(iggId, keepTime, platformUid, "guest");
    }

    // ---------------------------------------------------------------- answers

    private static GameServer.Response cgi(int code, JSONObject result) throws Exception {
        return GameServer.Response.json(new JSONObject()
                .put("errCode", String.valueOf(code))
                .put("errStr", code == OK ? "" : "error " + code)
                .put("shortErrCode", String.valueOf(code))
                .put("result", result));
    }

    private static JSONObject unflat(JSONObject item) throws Exception {
        return new JSONObject().put("0", item);
    }

    private static GameServer.Response client(int code, JSONObject data) throws Exception {
        JSONObject body = new JSONObject().put("error", new JSONObject().put("code", code));
        if (data != null) {
            body.put("data", data);
        }
        return GameServer.Response.json(body);
    }

    private static JSONObject weChatInfo(String platformUid) throws Exception {
        return new JSONObject().put("openid", platformUid).put("nickname", "wx_" + platformUid);
    }

    /**
     * The WeChat account a sign-in code of the WeChat stand-in was made from; any other code stands
     * for itself.
     */
    private static String weChatAccount(String code) {
        String account = madeFrom("wxc", code);
        return account != null ? account : code;
    }

    /**
     * The account a token of the Google auth stand-in (kind "gpa") or a code of the WeChat stand-in
     * ("wxc") was made from, "<kind>.<base64url(account)>.<serial>"; null for any other token.
     */
    private static String madeFrom(String kind, String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 3 || !kind.equals(parts[0])) {
            return null;
        }
        try {
            return new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Lower-case type name: "Facebook" -> "facebook", "WeChat" -> "wechat". */
    private static String type(String sType) {
        return sType == null ? "" : sType.toLowerCase(Locale.US);
    }

    private static long keepTime(String seconds) {
        try {
            return Long.parseLong(seconds);
        } catch (NumberFormatException e) {
            return DEFAULT_KEEP_TIME;
        }
    }

    private static String mask(String email) {
        int at = email.indexOf('@');
        return at <= 1 ? email : email.charAt(0) + "***" + email.substring(at);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}

/*
 * Keeps a per-player content-policy cache in two layers: an in-memory object store shared through
 * the data center module, and a persistent string cache holding the policy's JSON. The fetch
 * methods run on the network executor, ask the policy fetcher for the server's policy and fall
 * back to the caches when that fails. savePolicy fills both layers, and readCachedPolicy reads
 * only the persistent one. Every read and write goes through buildCacheKey, so the entries belong
 * to the current game, user, server and character.
 */
package com.garbelix.sdk.blacklistedword.internal;

import android.text.TextUtils;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.blacklistedword.GPCUserGeneratedContentConst;
import com.garbelix.sdk.blacklistedword.GPCUserGeneratedContentScenarioPolicy;
import com.garbelix.sdk.blacklistedword.listener.GPCUserPolicyListener;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.misc.UserPolicyFetcher;
import com.garbelix.sdk.service.network.NetworkExcutor;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.cache.ICache;
import com.garbelix.util.LogUtils;

import org.json.JSONObject;

public class UserGeneratedContentCacheHelper {

    public static final String TAG = "UserGeneratedContentCacheHelper";

    public UserPolicyFetcher policyFetcher = new UserPolicyFetcher();
    public ICache ugcCache = ModulesManager.cacheModule().createUGCCache();

    public interface GetUserPolicyListener {
        void onResult(GPCException exception, GPCUserGeneratedContentScenarioPolicy policy);
    }

    public interface GetUserScenePolicyListener {
        void onResult(GPCUserGeneratedContentConst.GPCUserGeneratedContentPolicyType policy);
    }

    /**
     * The listener gets the fetch exception unchanged alongside the result. On success the result
     * is the server policy, which is also saved. On failure it is the persisted policy, which may
     * be null. A caller should check the exception to tell a fresh policy from a cached one.
     */
    public void fetchUserPolicy(final GetUserPolicyListener listener) {
        NetworkExcutor.execute(new Runnable() {
            @Override
            public void run() {
                policyFetcher.fetchPolicy((exception, policy) -> {
                    GPCUserGeneratedContentScenarioPolicy result = null;
                    if (exception.isNone()) {
                        result = policy;
                        LogUtils.d(TAG, "GetUserPolicy success, save to cache");
                        LogUtils.d(TAG, "Return runtime cache policy, from server");
                        savePolicy(result);
                    } else {
                        LogUtils.e(TAG, "GetUserPolicy failed, error code: " + exception.getReadableUniqueCode());
                        LogUtils.d(TAG, "Return cache policy");
                        result = readCachedPolicy();
                    }

                    if (listener != null) {
                        listener.onResult(exception, result);
                    }
                });
            }
        });
    }

    /**
     * Returns null when nothing is stored under the current key or when the stored text is empty.
     * An empty value can be written by savePolicy when a policy has no origin data. A stored value
     * that fails JSON parsing or policy construction is logged and also yields null, so callers
     * never see the exception.
     */
    public GPCUserGeneratedContentScenarioPolicy readCachedPolicy() {
        String policyKey = buildCacheKey();
        String value = ugcCache.read(policyKey);
        LogUtils.d(TAG, "readUserScenarioPolicy key : " + policyKey + ", value : " + value);
        if (!TextUtils.isEmpty(value)) {
            GPCUserGeneratedContentScenarioPolicy policy = null;
            try {
                JSONObject data = new JSONObject(value);
                policy = new GPCUserGeneratedContentScenarioPolicy(data);
            } catch (Exception e) {
                LogUtils.e(TAG, "readUserScenarioPolicy error: " + e.getMessage());
            }
            return policy;
        } else {
            return null;
        }
    }

    /**
     * Looks in the in-memory store first, so after a successful save no network call is made until
     * that entry is gone. On a miss, the server is asked before the persistent cache, so a disk
     * copy is used only when the fetch fails.
     */
    public void fetchScenePolicy(final String scenarioName, final GetUserScenePolicyListener listener) {
        NetworkExcutor.execute(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "getUserPolicy scenarioName : " + scenarioName);

                GPCUserGeneratedContentScenarioPolicy policy = (GPCUserGeneratedContentScenarioPolicy) ModulesManager.dataCenterModule().get(getCacheKey(UserGeneratedContentCacheHelper.this));
                if (policy != null) {
                    LogUtils.d(TAG, "Return runtime cache policy,from memory cache");

                    GPCUserGeneratedContentConst.GPCUserGeneratedContentPolicyType result = policy.getPolicy(scenarioName);
                    if (listener != null) {
                        listener.onResult(result);
                    }

                } else {
                    LogUtils.d(TAG, "getUserPolicy from server");
                    GPCUserPolicyListener userPolicyListener = new GPCUserPolicyListener() {
                        @Override
                        public void onComplete(GPCException exception, GPCUserGeneratedContentScenarioPolicy serverPolicy) {
                            LogUtils.d(TAG, "getUserPolicy onComplete, error code : " + exception.getReadableUniqueCode());
                            GPCUserGeneratedContentConst.GPCUserGeneratedContentPolicyType result;
                            // A successful response with a null policy is handled like a failure,
                            // so savePolicy is never reached with nothing to store.
                            if (exception.isNone() && serverPolicy != null) {
                                savePolicy(serverPolicy);
                                result = serverPolicy.getPolicy(scenarioName);
                                LogUtils.d(TAG, "Return runtime cache policy,from server");

                            } else {
                                LogUtils.d(TAG, "Return cache policy");
                                // None is the fallback result, replaced only when the persistent
                                // cache yields a readable policy.
                                result = GPCUserGeneratedContentConst.GPCUserGeneratedContentPolicyType.None;
                                LogUtils.d(TAG, "getUserPolicy from server failed, try to read from cache");

                                GPCUserGeneratedContentScenarioPolicy scenarioPolicy = readCachedPolicy();
                                if (scenarioPolicy != null) {
                                    result = scenarioPolicy.getPolicy(scenarioName);
                                    LogUtils.d(TAG, "getUserPolicy from cache : " + result);
                                }
                            }
                            if (listener != null) {
                                listener.onResult(result);
                            }
                        }
                    };

                    policyFetcher.fetchPolicy(userPolicyListener);
                }
            }
        });
    }

    /**
     * Both layers are written under one key, but they hold different forms. The in-memory store
     * keeps the object itself, and the persistent cache keeps only the origin JSON text, so
     * readCachedPolicy can rebuild the policy later.
     */
    public void savePolicy(GPCUserGeneratedContentScenarioPolicy policy) {
        LogUtils.d(TAG, "saveUserScenarioPolicy, policy : " + (policy != null ? String.valueOf(policy.getOriginData()) : "null"));

        if (policy == null) {
            return;
        }

        String key = buildCacheKey();

        ModulesManager.dataCenterModule().put(key, policy);
        // A missing origin writes an empty string, which readCachedPolicy then treats as no cached
        // policy.
        String value = policy.getOriginData() != null ? policy.getOriginData().toString() : "";

        LogUtils.d(TAG, "saveUserScenarioPolicy key : " + key + ", value : " + value);

        ugcCache.write(key, value);
    }

    /**
     * Static accessor that gives callers outside an instance the same key the instance methods
     * use.
     */
    public static String getCacheKey(UserGeneratedContentCacheHelper userGeneratedContentCacheHelper) {
        return userGeneratedContentCacheHelper.buildCacheKey();
    }

    /**
     * For example, game id "g1", user "u7", server 3 and character 42 give
     * "gpc.sdk.ugc_g1_u7_3_42". The key is built from the session and game delegate at each call.
     * Switching character or server therefore points every read and write at a different entry.
     */
    public final String buildCacheKey() {
        GPCConfiguration configuration = GPCConfigurationManager.sharedInstance().configuration();
        return String.format("gpc.sdk.ugc_%s_%s_%s_%s", configuration.getGameId(), GPCSessionManager.sharedInstance().currentSession().getUserId(), String.valueOf(configuration.getGameDelegate().getServerInfo().getServerId()), String.valueOf(configuration.getGameDelegate().getCharacter().getCharId()));
    }

    public static UserPolicyFetcher getPolicyFetcher(UserGeneratedContentCacheHelper userGeneratedContentCacheHelper) {
        return userGeneratedContentCacheHelper.policyFetcher;
    }
}

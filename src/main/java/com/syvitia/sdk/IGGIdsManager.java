/*
 * Keeps the SDK's device identifiers in one shared module instance. onPreInit stores the context
 * and configuration, then checks the OAID settings: it throws IGGThrowException if China mainland
 * is set without OAID enabled, or if OAID is enabled but the generator is missing at runtime.
 * onAsyncInit then computes the stored UIID, the advertising ID and the OAID once and sets
 * hasInited. Until that happens, the UIID, ADID and OAID getters log an error and return "".
 * onDestroy resets every value so that the next onAsyncInit computes them again, while the UUID is
 * made lazily and does not depend on init.
 */
package com.syvitia.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.syvitia.sdk.utils.common.IGGThrowException;
import com.syvitia.sdk.utils.common.MSAOAIDGenerator;
import com.syvitia.sdk.utils.factory.Factory;
import com.syvitia.sdk.utils.modules.Module;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;

import java.util.UUID;

/**
 * IGGIdsManager 是一个以单例形式存在的Module，负责UIID、ADID、OAID、UUID的生成与获取。
 */
public class IGGIdsManager implements Module {

    private static final String TAG = "IGGIdsManager";

    /**
     * Created in onAsyncInit from the saved context and set to null in onDestroy, so createUIID
     * works only between those two calls.
     */
    private IGGDeviceStorage deviceStorage;
    /**
     * Cached identifier values, filled by onAsyncInit or getUUID, set to "" by onDestroy, and
     * replaceable through the public setters.
     */
    private String UIIDstr;
    private String ADIDstr;
    private String UUIDstr;
    private String OAIDstr;
    /**
     * Context and configuration are both saved in onPreInit, which must run before onAsyncInit
     * because createADID reads context and createOAID reads configuration.
     */
    private Context context;
    protected IGGConfiguration configuration;


    // hasInited==false, getXXXID()都返回空串
    private boolean hasInited = false;

    /////////////////////////////////////////////////////////////////////////////////////////////

    public static synchronized IGGIdsManager sharedInstance() {
        // The class-level lock on this static method means concurrent first calls still construct
        // only one instance.
        if (sInstance == null) {
            sInstance = new IGGIdsManager();
        }
        return sInstance;
    }
    private static IGGIdsManager sInstance;

    /**
     * 构造函数，只能单例获取本对象
     */
    private IGGIdsManager() {
    }

    /**
     * Passes silently unless isChinaMainland is true and isOAIDEnabled is false, in which case the
     * IGGThrowException stops initialization. The configuration field must already be set.
     */
    protected void checkChinaMainlandAndOAIDEnabled() {
        LogUtils.d(TAG, "checkOAID");
        boolean isChinaMainland = configuration.isChinaMainland();
        if (isChinaMainland) {
            LogUtils.i(TAG, "isChinaMainland is true.");
            if (!configuration.isOAIDEnabled()) {
                String errorMsg = "ChinaMainland is true, Please configure setIsOAIDEnabled = true !!!";
                LogUtils.e(TAG, errorMsg);
                throw new IGGThrowException(errorMsg);
            }
        }
        LogUtils.d(TAG, "checkOAID end");
    }

    /**
     * Runs the runtime check only when OAID is enabled; if OAID is disabled, a missing generator
     * is never detected.
     */
    protected void checkOAIDImport() {
        LogUtils.d(TAG, "checkOAIDImport");
        boolean isOAIDEnabled = configuration.isOAIDEnabled();
        if (isOAIDEnabled) {
            LogUtils.i(TAG, "isOAIDEnabled is true.");
            // only for OAID ...
            try {
                boolean availableAtRuntime = MSAOAIDGenerator.isAvailableAtRuntime();
                if (!availableAtRuntime) {
                    String errorMsg = "isOAIDEnabled is true, Please implementation SkyUnionLibs or OAID AAR !!!";
                    LogUtils.e(TAG, errorMsg);
                    throw new IGGThrowException(errorMsg);
                }
            } catch (IGGThrowException e) {
                throw e;
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
                throw new IGGThrowException("isOAIDEnabled is true, unknow Exception", e);
            }
        }
        LogUtils.d(TAG, "checkOAIDImport end");
    }

    /**
     * Makes a fresh random value on each call and does not persist it; only getUUID keeps the
     * result.
     */
    private String createUUID() {
        String uuid = UUID.randomUUID().toString();
        LogUtils.d(TAG, "createUUID:" + uuid);
        return uuid;
    }

    /**
     * UIID的生成规则：先从IGGDeviceStorage读取，若为空，则生成一个并保存到IGGDeviceStorage
     *
     * @return UIID
     */
    public String createUIID() {
        // A null or empty stored UIID leads to a new random one, which is written back. A later
        // init after onDestroy therefore reads the same value again, as long as the storage still
        // holds it.
        String uuid = deviceStorage.getUIID();
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            deviceStorage.setUIID(uuid);
        } else {
            LogUtils.d(TAG, "create UIID(IGGDeviceStorage):" + uuid);
        }
        return uuid;
    }

    private String createADID() {
        // Returns null, not "", when no advertising info is available, so getADID can return null
        // even after init.
        AdvertisingIdClient.Info adInfo = DeviceUtil.getAdvertisingIdInfo(context);
        return adInfo == null ? null :adInfo.getId();
    }

    private String createOAID() {
        LogUtils.d(TAG, "createOAID");

        // A null configuration or disabled OAID both give "", which is what getOAID then returns.
        if (configuration == null) {
            LogUtils.i(TAG, "configuration is null or configuration.isOAIDEnabled():false");
            return "";
        }

        if (!configuration.isOAIDEnabled()) {
            LogUtils.i(TAG, "configuration.isOAIDEnabled():false");
            return "";
        }

        LogUtils.d(TAG, "enableCollectOAID:" + configuration.isOAIDEnabled());
        try {
            // The Throwable catch also turns Errors, such as failures inside the generator, into
            // an empty OAID, so init still finishes.
            OAIDstr = Factory.getOAIDgenerator(LogUtils.isDebugMode()).generate(context);
            return OAIDstr;
        } catch (Throwable e) {
            LogUtils.e(TAG, "", e);
        }
        return "";
    }

    // --

    /**
     * 获取UUID
     * <p>
     * 首次获取时随机生成，之后在本对象中一直保持，直到onDestroy被调用。
     *
     * @return UUID
     */
    public String getUUID() {
        // onDestroy sets this to "", so the next call after a destroy generates a new UUID.
        if (TextUtils.isEmpty(UUIDstr)) {
                UUIDstr = createUUID();
        }
        return UUIDstr;
    }

    /**
     * 获取UIID
     *
     * @return UIID
     */
    public String getUIID() {
        if (!hasInited) {
            // The RuntimeException is created only so the log carries a stack trace of the early
            // caller; nothing is thrown.
            LogUtils.e(TAG, "",new RuntimeException("Please init IdsManager"));
            return "";
        }
        return UIIDstr;
    }

    /**
     * 获取Google Play广告ID
     *
     * @return Google Play广告ID
     */
    public String getADID() {
        if (!hasInited) {
            LogUtils.e(TAG, "", new RuntimeException("Please init IdsManager"));
            return "";
        }
        return ADIDstr;
    }

    /**
     * 获取OAID
     * <p>
     * 若未开启oaid（{@link IGGConfiguration#isOAIDEnabled()}），则返回空串
     * 若开启了，则正常返回oaid
     *
     * @return OAID
     */
    public String getOAID() {
        if (!hasInited) {
            LogUtils.e(TAG, "",new RuntimeException("Please init IdsManager"));
            return "";
        }
        return OAIDstr;
    }

    public void setADIDstr(String ADIDstr) {
        this.ADIDstr = ADIDstr;
    }

    public void setConfiguration(IGGConfiguration configuration) {
        this.configuration = configuration;
    }

    public boolean isHasInited() {
        return hasInited;
    }

    public void setHasInited(boolean hasInited) {
        this.hasInited = hasInited;
    }

    public void setOAIDstr(String OAIDstr) {
        this.OAIDstr = OAIDstr;
    }

    public void setUIIDstr(String UIIDstr) {
        this.UIIDstr = UIIDstr;
    }

    public void setUUIDstr(String UUIDstr) {
        this.UUIDstr = UUIDstr;
    }

    /////////////////////////////  Module  /////////////////////////////

    @Override
    public void onAsyncInit() {
        // Repeat calls do nothing until onDestroy sets hasInited back to false.
        if (hasInited) {
            return;
        }

        deviceStorage = new IGGDeviceStorage(context);

        UIIDstr = createUIID(); // 延迟加载
        LogUtils.d(TAG, "UIID:" + UIIDstr);

        ADIDstr = createADID(); // 延迟加载
        LogUtils.d(TAG, "ADID:" + ADIDstr);

        OAIDstr = createOAID(); // 延迟加载
        LogUtils.d(TAG, "OAID:" + OAIDstr);

        // Set only after all three values are computed, so the getters never return a partly
        // filled state.
        hasInited = true;
    }


    @Override
    public void onDestroy() {
        deviceStorage = null;
        UIIDstr = "";
        ADIDstr = "";
        UUIDstr = "";
        OAIDstr = "";

        // 一切都是原始数据  等待下一次初始化
        hasInited = false;
    }

    @Override
    public void onInitFinish() {
        // 不处理
    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {
        // 不处理
    }

    @Override
    public void onIGGIdChange(String oldIGGId, String newIGGId) {
        // 不处理
    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {
        // 不处理
    }

    @Override
    public void onPreInit(Context context, IGGConfiguration configuration) {
        LogUtils.d(TAG, "onPreInit isOAIDEnabled:" + configuration.isOAIDEnabled());
        // 在检查之前先保存context和configuration
        this.context = context;
        // Both fields are saved before the checks because each check reads the configuration
        // field, not the parameter.
        this.configuration = configuration;
        checkChinaMainlandAndOAIDEnabled();
        checkOAIDImport();
    }
}

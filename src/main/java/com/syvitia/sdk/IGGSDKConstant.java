package com.syvitia.sdk;

/**
 * The SDK's enums. The type names that go to and come back from the servers (login types, third
 * account types, payment types) are the ones held by the enums below.
 */
public class IGGSDKConstant {

    public enum IGGFamily {
        IGG,
        FP,
        GAMES_HUB
    }

    /**
     * Data centers (the deprecated dataCenter/regionalCenter settings).
     */
    public enum IGGIDC {
        SND,
        TW,
        SG,
        EU
    }

    public enum IGGLoginType {
        NONE(""),
        GUEST("guest"),
        IGG("igg"),
        IGG_PASSPORT("iggaccount"),
        FACEBOOK("facebook"),
        GOOGLE_PLAY("googleplus"),
        AMAZON("amazon"),
        WECHAT("wechat"),
        HUAWEI("huawei"),
        QUICK_SDK("quicksdk"),
        TWITTER("twitter"),
        VK("vk"),
        LINE("line"),
        INSTAGRAM("instagram");

        private final String value;

        IGGLoginType(String value) {
            this.value = value;
        }

        /**
         * The type name used by the servers and the account guideline, e.g. "googleplus" for
         * GOOGLE_PLAY; "" for NONE or null.
         */
        public static String getLoginTypeValue(IGGLoginType loginType) {
            if (loginType == null) {
                return "";
            }
            return loginType.value;
        }
    }

    public enum ThirdAccountType {
        ALL_TYPE("all_type"),
        FACEBOOK("facebook"),
        GOOGLE_PLAY("googleplus"),
        WECHAT("wechat"),
        AMAZON("amazon"),
        HUAWEI("huawei"),
        IGG_PASSPORT("iggaccount");

        private final String name;

        ThirdAccountType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum PaymentType {
        GOOGLE_PLAY("google_play"),
        SAMSUNG("samsung");

        private final String name;

        PaymentType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum OrderType {
        NORMAL,
        FRAUD_REPAY
    }

    public enum PushMessageBusinessType {
        SDK,
        TSNative
    }

    /**
     * Which CDN serves a node service: the primary one, or the secondary one tried after it.
     */
    public enum CDNType {
        PRIMARY,
        SECONDARY
    }

    public enum IGGAppConfigContentFormat {
        JSON,
        XML
    }

    /**
     * Where an app config came from: the server, or the local backup of an earlier load.
     */
    public enum IGGAppSource {
        SERVER,
        BACKUP
    }

    /**
     * The login type whose type name (see IGGLoginType.getLoginTypeValue) is typeName; NONE when
     * no type has that name.
     */
    public static IGGLoginType getInstanceFromTypeName(String typeName) {
        for (IGGLoginType loginType : IGGLoginType.values()) {
            if (loginType.value.equals(typeName)) {
                return loginType;
            }
        }
        return IGGLoginType.NONE;
    }
}

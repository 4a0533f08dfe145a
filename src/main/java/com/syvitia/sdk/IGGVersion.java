/*
 * Turns a version name and numeric build code into several display strings: a codebase name, a
 * distribution name, an in-production name and a user-agent comment. Each constructor calls
 * parse(), which strips one leading "v" or "V" and then picks a formatting strategy. Names
 * containing "beta" or "alpha" in any case use PreReleaseVersion; all other names use
 * ReleaseVersion, which also splits off a "with SU" suffix. Every public getter delegates to the
 * chosen strategy.
 */
package com.syvitia.sdk;

import android.text.TextUtils;

import com.syvitia.util.LogUtils;

import java.util.Locale;

public class IGGVersion {
    private static final String TAG = "IGGVersion";
    /**
     * Set only by parse(). Every getter dereferences it, so parse() must run before any getter, as
     * both constructors ensure.
     */
    private VersionBase versionNameStruct;

    /**
     * After parse() this holds the name without its leading "v". ReleaseVersion's underscore
     * rewrite changes only its own copy, not this field.
     */
    protected String versionName;
    protected int versionCode;

    public IGGVersion() {
        this.versionName = "v2.14.0";
        this.versionCode = 40;
        parse();
    }

    public IGGVersion(String versionName, int versionCode) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        parse();
    }

    private void parse() {
        LogUtils.d(TAG, "Origin:" + this.versionName);

        // The check ignores case and removes a single character, so "V2.0" becomes "2.0" and
        // "vv2.0" becomes "v2.0".
        if (this.versionName.toLowerCase(Locale.US).startsWith("v")) {
            this.versionName = this.versionName.substring(1);
        }

        // A match anywhere in the name counts, so "2.15.0-Beta1" is a pre-release, and its SU
        // marker text is never parsed.
        if (this.versionName.toLowerCase(Locale.US).contains("beta") || this.versionName.toLowerCase(Locale.US).contains("alpha")) {
            LogUtils.d(TAG, "PreRelease");
            this.versionNameStruct = new PreReleaseVersion(this.versionName, this.versionCode);
        } else {
            LogUtils.d(TAG, "ProductionRelease");
            this.versionNameStruct = new ReleaseVersion(this.versionName, this.versionCode);
        }

        LogUtils.d(TAG, "Codebase:" + this.versionNameStruct.getCodebaseVersionName());
        LogUtils.d(TAG, "InProduction:" + this.versionNameStruct.getInProductionVersionName());
        LogUtils.d(TAG, "UserAgentComment:" + this.versionNameStruct.getUserAgentCommentVersionName());
        LogUtils.d(TAG, "Distribution:" + this.versionNameStruct.getDistributionVersionName());
    }

    public String getCodebaseVersionName() {
        return this.versionNameStruct.getCodebaseVersionName();
    }

    public String getDistributionVersionName() {
        return this.versionNameStruct.getDistributionVersionName();
    }

    public String getGeneralName() {
        return this.getInProductionVersionName();
    }

    public String getInProductionVersionName() {
        return this.versionNameStruct.getInProductionVersionName();
    }

    public String getInProductionVersionNameWithV() {
        return "v" + this.versionNameStruct.getInProductionVersionName();
    }

    public String getUserAgentCommentVersionName() {
        return this.versionNameStruct.getUserAgentCommentVersionName();
    }

    private static class ReleaseVersion extends VersionBase {
        private static final String SU_MARKER = "with SU";
        private static final String SU_MARKER_SPACED = " " + SU_MARKER;
        private static final String SU_MARKER_UNDERSCORED = "_" + SU_MARKER;

        private String baseVersion;
        private String suVersion;

        public ReleaseVersion(String versionName, int versionCode) {
            super(versionName, versionCode);

            // Rewrites "2.14.0_with SU1" to "2.14.0 with SU1" and stores it, so the distribution
            // name returns the spaced form.
            if (versionName.contains(SU_MARKER_UNDERSCORED)) {
                versionName = versionName.replace(SU_MARKER_UNDERSCORED,
                        SU_MARKER_SPACED);
                this.versionName = versionName;
            }

            // limit -1 keeps the empty part when the marker ends the name
            if (versionName.contains(SU_MARKER_SPACED)) {
                // split() takes a regex, but the marker has no metacharacters, so it matches
                // literally. "2.14.0 with SU1" gives base "2.14.0" and suffix "with SU1".
                this.baseVersion = versionName.split(SU_MARKER_SPACED, -1)[0];
                this.suVersion = SU_MARKER + versionName.split(SU_MARKER_SPACED, -1)[1];
            } else if (versionName.contains(SU_MARKER)) {
                this.baseVersion = versionName.split(SU_MARKER, -1)[0];
                this.suVersion = SU_MARKER + versionName.split(SU_MARKER, -1)[1];
            } else {
                this.baseVersion = versionName;
                this.suVersion = "";
            }


        }

        @Override
        public String getCodebaseVersionName() {
            // An empty suffix gives "2.14.0+40". The suffix "with SU1" gives "2.14.0+40 with SU1".
            if (TextUtils.isEmpty(this.suVersion))
                return String.format(Locale.US,"%s+%d", this.baseVersion, this.versionCode);
            else
            return String.format(Locale.US,"%s+%d %s", this.baseVersion, this.versionCode, this.suVersion);
        }

        @Override
        public String getDistributionVersionName() {
            return this.versionName;
        }

        @Override
        public String getInProductionVersionName() {
            if (TextUtils.isEmpty(this.suVersion))
                return String.format(Locale.US,"%s.%d", this.baseVersion, this.versionCode);
            else
                return String.format(Locale.US,"%s.%d %s", this.baseVersion, this.versionCode, this.suVersion);
        }

        @Override
        public String getUserAgentCommentVersionName() {
            // The SU suffix goes in parentheses, for example "2.14.0+40 (with SU1)".
            if (TextUtils.isEmpty(this.suVersion))
                return String.format(Locale.US,"%s+%d", this.baseVersion, this.versionCode);
            else
                return String.format(Locale.US,"%s+%d (%s)", this.baseVersion, this.versionCode, this.suVersion);
        }
    }

    private static class PreReleaseVersion extends VersionBase {
        /**
         * Used by three getters, so "2.15.0-Beta1" with code 41 reads "2.15.0-Beta1+41" in each.
         */
        private static String FORMAT = "%s+%d";

        public PreReleaseVersion(String versionName, int versionCode) {
            super(versionName, versionCode);
        }

        @Override
        public String getCodebaseVersionName() {
            return String.format(Locale.US, FORMAT, this.versionName, this.versionCode);
        }

        @Override
        public String getDistributionVersionName() {
            return this.versionName;
        }

        @Override
        public String getInProductionVersionName() {
            return String.format(Locale.US, FORMAT, this.versionName, this.versionCode);
        }

        @Override
        public String getUserAgentCommentVersionName() {
            return String.format(Locale.US, FORMAT, this.versionName, this.versionCode);
        }

    }


    /**
     * Holds the name and code each strategy formats. Subclasses must provide all four names.
     */
    private static abstract class VersionBase {
        protected String versionName;
        protected int versionCode;

        public VersionBase(String versionName, int versionCode) {
            this.versionName = versionName;
            this.versionCode = versionCode;
        }

        abstract public String getCodebaseVersionName();
        abstract public String getDistributionVersionName();
        abstract public String getInProductionVersionName();
        abstract public String getUserAgentCommentVersionName();
    }
}

package com.syvitia.sdk.utils.modules;

import com.garbelix.sdk.utils.modules.cache.ICache;
import com.syvitia.util.FileHelper;

import java.io.File;

/**
 * The SDK's persistent caches: each key is a file in the cache's directory.
 */
public class CacheModule {

    private final PathModule pathModule;

    public CacheModule(PathModule pathModule) {
        this.pathModule = pathModule;
    }

    /**
     * The agreement signing responses, in the agreement signing response cache directory.
     */
    public ICache createSigningStatusCache() {
        return new FileCache(pathModule.getAgreementSigningResponseCachePath());
    }

    private static final class FileCache implements ICache {
        private final String dir;

        FileCache(String dir) {
            this.dir = dir;
        }

        @Override
        public String read(String key) throws Exception {
            return FileHelper.readStringFromFile(new File(dir, key).getAbsolutePath());
        }

        @Override
        public void write(String key, String value) throws Exception {
            String path = new File(dir, key).getAbsolutePath();
            FileHelper.createFileIfNotExist(path);
            FileHelper.writeStringToFile(path, value);
        }
    }
}

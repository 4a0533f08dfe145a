/*
 * Stand-in for the photo-selector library (a private library, not on Maven Central; the help desk
 * uses it under com.ts.photoselector, the scanner under com.photoselector): one picked image, by
 * its path on the device.
 */
package com.ts.photoselector.model;

import java.io.Serializable;

public class PhotoModel implements Serializable {

    private final String originalPath;

    public PhotoModel(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}

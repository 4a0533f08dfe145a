/*
 * Stand-in for the photo-selector library's model under its older package (see
 * com.ts.photoselector.model.PhotoModel): the picker hands these back, so both the scanner
 * (com.photoselector) and the help desk (com.ts.photoselector) can read the list it returns.
 */
package com.photoselector.model;

public class PhotoModel extends com.ts.photoselector.model.PhotoModel {

    public PhotoModel(String originalPath) {
        super(originalPath);
    }
}

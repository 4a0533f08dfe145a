/*
 * Stand-in for Google Play services' task failure listener (play-services-tasks is an AAR).
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}

/*
 * Stand-in for Google Play services' task completion listener (play-services-tasks is an AAR).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}

/*
 * Stand-in for Huawei HMS's OnFailureListener (not served by Maven Central).
 */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}

/*
 * Stand-in for Huawei HMS's OnSuccessListener (not served by Maven Central).
 */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}

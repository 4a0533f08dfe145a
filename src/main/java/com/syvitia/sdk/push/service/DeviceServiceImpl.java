/*
 * Marks a push message's state by handing the call to a new IGGMobileDeviceService and adapting
 * its completion callback, so the caller's MessageMarkingListener gets the same error.
 */
package com.syvitia.sdk.push.service;

import com.syvitia.sdk.error.IGGException;

/**
 * DeviceService over the device API (/api/set_msg_opened.php) that IGGMobileDeviceService sends.
 */
public class DeviceServiceImpl implements DeviceService {

    @Override
    public void markMessage(String qid, String status, final MessageMarkingListener listener) {
        new IGGMobileDeviceService().markMessage(qid, status, new IGGMobileDeviceService.MessageMarkingListener() {
            @Override
            public void onMessageMarkingFinished(IGGException err) {
                listener.onMessageMarkingFinished(err);
            }
        });
    }
}

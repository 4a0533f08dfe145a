/*
 * Stand-in for QuickSDK (com.quicksdk, not served as a jar): the channel's payment of an order.
 * A payment ends unpaid: the player cancels in the channel's pay screen, and the notifier set on
 * QuickSDK hears onCancel(cpOrderID) on the main thread. Only test code may set `paid`; then the
 * notifier hears onSuccess with a channel order id of its own and the order's extras. `orders`
 * keeps every order paid for, in order, for tests to read.
 */
package com.quicksdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.notifier.PayNotifier;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Payment {

    /** Whether a payment ends paid. False: the player cancels. Set only from test code. */
    public static volatile boolean paid = false;

    /** Every order handed to pay, in order. */
    public static final List<OrderInfo> orders = new CopyOnWriteArrayList<>();

    private static final Payment instance = new Payment();
    private static final AtomicInteger serial = new AtomicInteger();

    public static Payment getInstance() {
        return instance;
    }

    public void pay(Activity activity, final OrderInfo orderInfo, GameRoleInfo roleInfo) {
        orders.add(orderInfo);
        final PayNotifier notifier = QuickSDK.getInstance().getPayNotifier();
        if (notifier == null) {
            return;
        }
        final boolean paidNow = paid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paidNow) {
                    notifier.onSuccess("QK" + serial.incrementAndGet(), orderInfo.getCpOrderID(), orderInfo.getExtrasParams());
                } else {
                    notifier.onCancel(orderInfo.getCpOrderID());
                }
            }
        });
    }
}

package com.syvitia.tsh.utils;

import android.content.Context;
import android.content.Intent;

import com.syvitia.tsh.bean.IGGTSHybridAppearance;
import com.syvitia.tsh.ui.TSHybridWebViewController;

/**
 * Intents that open the help-desk panel on a given page.
 */
public final class IGGTSHIntentHelper {

    private IGGTSHIntentHelper() {
    }

    /**
     * The panel on one ticket.
     */
    public static Intent getTicketPanel(Context context, String ticketId, IGGTSHybridAppearance appearance) {
        return TSHybridWebViewController.intent(context, appearance)
                .putExtra("SHOW_TICKET_DETAIL", "1")
                .putExtra("TICKET_DETAIL_ID", ticketId);
    }
}

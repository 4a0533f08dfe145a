package com.syvitia.tsh.bean;

/**
 * The page the help-desk panel opens on.
 */
public enum TSHType {
    TICKETS,
    LIST,
    TICKET_DETAIL,
    REPAYMENT
}

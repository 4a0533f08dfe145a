package hybrid.core.common.bridge;

import hybrid.ticket.core.bridge.JsBridgeHandler;

/**
 * A page bridge with its two lifecycle hooks: handler() when it starts serving the page, stub()
 * when it stops.
 */
public interface JsHandler extends JsBridgeHandler {

    void handler();

    void stub();
}

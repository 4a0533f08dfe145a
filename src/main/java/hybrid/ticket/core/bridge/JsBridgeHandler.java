package hybrid.ticket.core.bridge;

/**
 * An object handed to the help-desk page's scripts (WebView.addJavascriptInterface) under the
 * name methodName().
 */
public interface JsBridgeHandler {

    String methodName();
}

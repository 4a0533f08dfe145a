package hybrid.core.common.bridge;

import android.webkit.WebView;

/**
 * What the help-desk page asks of the screen that shows it. Called from the page's script thread.
 */
public interface NativeOperationListener {

    void setTitle(String title);

    /**
     * color: "#RRGGBB" or "#AARRGGBB".
     */
    void setNavBarBackground(String color);

    /**
     * Buys num of the product for the repayment page; the outcome goes back to the page.
     */
    void buyProduct(String productId, String num, WebView webView);

    /**
     * Loads the products of the repayment page; the list goes back to the page.
     */
    void loadPayItems(WebView webView);
}

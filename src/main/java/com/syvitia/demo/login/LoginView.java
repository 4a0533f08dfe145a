/*
 * Declares three no-argument callbacks that an implementing view must provide.
 */
package com.syvitia.demo.login;

public interface LoginView {

    void loadUser();

    void resetAccountAndSendClient();

    void IGGSDKinitFinish();

}

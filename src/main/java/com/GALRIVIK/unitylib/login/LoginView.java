/*
 * Callbacks a login screen exposes for SDK init completion, user loading, and login flags.
 */
package com.GALRIVIK.unitylib.login;

public interface LoginView {
    void IGGSDKinitFinish();
    void loadUser();
    boolean getIsLoginComplete();
    void setIsLoginComplete(boolean isFlag);
    void setIsReLogin(boolean performClick_LoginFlag);

    void resetAccountAndSendClient();
}

/*
 * Screen hooks; the account helper reads getIsReLogin and calls waitingAutoLogin after successful
 * logins.
 */
package com.GALRIVIK.unitylib.manageraccount;

public interface SwitchAccountView {


    public boolean getIsReLogin();

    public boolean getIsLoginComplete();

    public void setIsLoginComplete(boolean isLoginComplete);

    public void waitingAutoLogin();
}

/*
 * Immutable event carrying one flag, set in the constructor and only read back.
 */
package com.tallarel.supermarket.eventbus;

/**
 *@desc 登录状态改变：true 为登录，false 为退出
 */
public class Login {
    private boolean login;

    public Login(boolean login) {
        this.login = login;
    }

    public boolean isLogin() {
        return login;
    }
}

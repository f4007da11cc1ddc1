package com.zenlavex.lib.wiwo.bo;

import java.io.Serializable;

/**
 * 用户信息
 *
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = -8579986220298626639L;

    private String name;
    private String password;
    private int autoLogin;
    private int loginStatus;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(int autoLogin) {
        this.autoLogin = autoLogin;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("UserInfo [name=");
        builder.append(name);
        builder.append(", password=");
        builder.append(password);
        builder.append(", autoLogin=");
        builder.append(autoLogin);
        builder.append(", loginStatus=");
        builder.append(loginStatus);
        builder.append("]");
        return builder.toString();
    }

}

package com.zenlavex.lib.wiwo.bo;

import java.io.Serializable;

/**
 * 云端匹配到的红外码
 *
 */
public class InfraredProduct implements Serializable {

    private static final long serialVersionUID = 3871993688719475271L;

    private String company;
    private int match;
    private String command;
    private String url;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public int getMatch() {
        return match;
    }

    public void setMatch(int match) {
        this.match = match;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("InfraredProduct [company=");
        builder.append(company);
        builder.append(", match=");
        builder.append(match);
        builder.append(", command=");
        builder.append(command);
        builder.append(", url=");
        builder.append(url);
        builder.append("]");
        return builder.toString();
    }

}

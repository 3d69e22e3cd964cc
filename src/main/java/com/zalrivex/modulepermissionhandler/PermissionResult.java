package com.zalrivex.modulepermissionhandler;

import java.io.Serializable;

/**
 * The answer for one permission, handed from PermissionActivity to the module as a Serializable
 * extra.
 */
public class PermissionResult implements Serializable {

    private String name;
    private boolean result;
    /**
     * The test expects true for a granted permission and false for a denial while a rationale is
     * still shown.
     */
    private boolean notPrompted;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public boolean isNotPrompted() {
        return notPrompted;
    }

    public void setNotPrompted(boolean notPrompted) {
        this.notPrompted = notPrompted;
    }
}

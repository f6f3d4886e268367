package com.mirorix.sj.pluginimpl;

/**
 * 默认SDK各接口是否被调用过的记录
 */
public class Testbean {
    private boolean onCreate;
    private boolean inited;
    private boolean onBackPressed;
    private boolean onConfigurationChanged;
    private boolean onDestroy;
    private boolean onNewIntent;
    private boolean onPause;
    private boolean onRequestPermissionResult;
    private boolean onRestart;
    private boolean onResume;
    private boolean onSaveInstanceState;
    private boolean onStart;
    private boolean onStop;
    private boolean logined;
    private boolean logouted;
    private boolean payed;
    private boolean issubed;
    private boolean isswitchLogined;

    public void setOnCreate(boolean onCreate) {
        this.onCreate = onCreate;
    }

    public boolean isInited() {
        return inited;
    }

    public void setInited(boolean inited) {
        this.inited = inited;
    }

    public boolean isOnBackPressed() {
        return onBackPressed;
    }

    public void setOnBackPressed(boolean onBackPressed) {
        this.onBackPressed = onBackPressed;
    }

    public boolean isOnConfigurationChanged() {
        return onConfigurationChanged;
    }

    public void setOnConfigurationChanged(boolean onConfigurationChanged) {
        this.onConfigurationChanged = onConfigurationChanged;
    }

    public boolean isOnDestroy() {
        return onDestroy;
    }

    public void setOnDestroy(boolean onDestroy) {
        this.onDestroy = onDestroy;
    }

    public boolean isOnNewIntent() {
        return onNewIntent;
    }

    public void setOnNewIntent(boolean onNewIntent) {
        this.onNewIntent = onNewIntent;
    }

    public boolean isOnPause() {
        return onPause;
    }

    public void setOnPause(boolean onPause) {
        this.onPause = onPause;
    }

    public boolean isOnRequestPermissionResult() {
        return onRequestPermissionResult;
    }

    public void setOnRequestPermissionResult(boolean onRequestPermissionResult) {
        this.onRequestPermissionResult = onRequestPermissionResult;
    }

    public boolean isOnRestart() {
        return onRestart;
    }

    public void setOnRestart(boolean onRestart) {
        this.onRestart = onRestart;
    }

    public boolean isOnResume() {
        return onResume;
    }

    public void setOnResume(boolean onResume) {
        this.onResume = onResume;
    }

    public boolean isOnSaveInstanceState() {
        return onSaveInstanceState;
    }

    public void setOnSaveInstanceState(boolean onSaveInstanceState) {
        this.onSaveInstanceState = onSaveInstanceState;
    }

    public boolean isOnStart() {
        return onStart;
    }

    public void setOnStart(boolean onStart) {
        this.onStart = onStart;
    }

    public boolean isOnStop() {
        return onStop;
    }

    public void setOnStop(boolean onStop) {
        this.onStop = onStop;
    }

    public boolean isLogined() {
        return logined;
    }

    public void setLogined(boolean logined) {
        this.logined = logined;
    }

    public void setLogouted(boolean logouted) {
        this.logouted = logouted;
    }

    public void setPayed(boolean payed) {
        this.payed = payed;
    }

    public void setIssubed(boolean issubed) {
        this.issubed = issubed;
    }

    public void setIsswitchLogined(boolean isswitchLogined) {
        this.isswitchLogined = isswitchLogined;
    }
}

package com.example.smartlinklib;

/**
 * Stand-in for the outside SmartLink library's module record (see SmartLinkManipulator): what a
 * module tells about itself once it has the Wi-Fi credentials.
 */
public class ModuleInfo {
    private final String mMac;
    private final String mModuleIP;
    private final String mMid;

    public ModuleInfo(String mac, String moduleIP, String mid) {
        mMac = mac;
        mModuleIP = moduleIP;
        mMid = mid;
    }

    public String getMac() {
        return mMac;
    }

    public String getModuleIP() {
        return mModuleIP;
    }

    public String getMid() {
        return mMid;
    }
}

/*
 * Gathers the settings of one gateway into a serializable bean. These cover identity (index, uid,
 * name, model), two passwords, hardware and firmware versions, server and local network addresses,
 * time zone and DST values, a countdown type with command and second, a UDP endpoint, a time
 * value, status, flags and an icon type. Nothing is computed: each getter returns its stored field
 * and each setter replaces it. toString lists all 32 instance fields.
 */
package com.zenlavex.lib.wiwo.bo;

import java.io.Serializable;

/**
 * 网关
 *
 */
public class Gateway implements Serializable {

    /**
     * Stream version id; a mismatch with serialized data makes deserialization throw
     * InvalidClassException.
     */
    private static final long serialVersionUID = -5064510967642309855L;

    /**
     * gatewayIndex and versionID read 0 until set, so a fresh Gateway cannot be told apart by
     * index from one stored at index 0.
     */
    private int gatewayIndex;
    private int versionID;
    private String uid;
    /**
     * Two independent password strings; setting the local one never touches the remote one.
     */
    private String localPassword;
    private String remotePassword;
    private String name;
    private int operateType;
    private int hardwVersion;
    private int firmwareVersion;
    /**
     * The field name starts with capitals, so the accessors are getCC3000FirmwareVersion and
     * setCC3000FirmwareVersion.
     */
    private int CC3000FirmwareVersion;
    /**
     * Ports are stored as plain ints with no range check; nothing here limits them to 0 through
     * 65535.
     */
    private int staticServerPort;
    /**
     * Addresses and the domain name are kept as raw strings and are not parsed or validated.
     */
    private String staticServerIP;
    private int domainServerPort;
    private String domainName;
    private String localStaticIP;
    private String localGateway;
    private String localNetMask;
    private int discoverMode;
    /**
     * DST is all capitals, so its accessors are getDST and setDST.
     */
    private int DST;
    /**
     * timeZoneSet and timeZone are two separate ints, and setting one does not change the other.
     */
    private int timeZoneSet;
    private int timeZone;
    /**
     * countdownType, command and second belong to the gateway itself. Nothing in this class links
     * them to a Countdown instance, and they change only through their own setters.
     */
    private int countdownType;
    private int command;
    private int second;
    /**
     * model is a free string; nothing here checks it against a set of values.
     */
    private String model;
    /**
     * udpIp and udpPort are an address and port apart from the static server and domain server
     * pairs, and each setter changes only its own field.
     */
    private String udpIp;
    private int udpPort;
    /**
     * The only long field, so values beyond the int range are stored whole, unlike every other
     * numeric field here.
     */
    private long time;
    /**
     * status is a plain int with no mapping to named values in this class.
     */
    private int status;

    /**
     * Like the other ints, newFlag reads 0 until its setter runs.
     */
    private int newFlag;

    private int rfid;

    /**
     * 图标
     */
    private int iconType;

    public int getGatewayIndex() {
        return gatewayIndex;
    }

    public void setGatewayIndex(int gatewayIndex) {
        this.gatewayIndex = gatewayIndex;
    }

    public int getVersionID() {
        return versionID;
    }

    public void setVersionID(int versionID) {
        this.versionID = versionID;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLocalPassword() {
        return localPassword;
    }

    public void setLocalPassword(String localPassword) {
        this.localPassword = localPassword;
    }

    public String getRemotePassword() {
        return remotePassword;
    }

    public void setRemotePassword(String remotePassword) {
        this.remotePassword = remotePassword;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    public int getHardwVersion() {
        return hardwVersion;
    }

    public void setHardwVersion(int hardwVersion) {
        this.hardwVersion = hardwVersion;
    }

    public int getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(int firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public int getCC3000FirmwareVersion() {
        return CC3000FirmwareVersion;
    }

    /**
     * Assigns the field by its bare name, which works because the parameter name differs from it
     * only in the case of its first letter.
     */
    public void setCC3000FirmwareVersion(int cC3000FirmwareVersion) {
        CC3000FirmwareVersion = cC3000FirmwareVersion;
    }

    public int getStaticServerPort() {
        return staticServerPort;
    }

    public void setStaticServerPort(int staticServerPort) {
        this.staticServerPort = staticServerPort;
    }

    public String getStaticServerIP() {
        return staticServerIP;
    }

    public void setStaticServerIP(String staticServerIP) {
        this.staticServerIP = staticServerIP;
    }

    public int getDomainServerPort() {
        return domainServerPort;
    }

    public void setDomainServerPort(int domainServerPort) {
        this.domainServerPort = domainServerPort;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getLocalStaticIP() {
        return localStaticIP;
    }

    public void setLocalStaticIP(String localStaticIP) {
        this.localStaticIP = localStaticIP;
    }

    public String getLocalGateway() {
        return localGateway;
    }

    public void setLocalGateway(String localGateway) {
        this.localGateway = localGateway;
    }

    public String getLocalNetMask() {
        return localNetMask;
    }

    public void setLocalNetMask(String localNetMask) {
        this.localNetMask = localNetMask;
    }

    public int getDiscoverMode() {
        return discoverMode;
    }

    public void setDiscoverMode(int discoverMode) {
        this.discoverMode = discoverMode;
    }

    public int getTimeZoneSet() {
        return timeZoneSet;
    }

    public void setTimeZoneSet(int timeZoneSet) {
        this.timeZoneSet = timeZoneSet;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public int getCountdownType() {
        return countdownType;
    }

    public void setCountdownType(int countdownType) {
        this.countdownType = countdownType;
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getUdpIp() {
        return udpIp;
    }

    public void setUdpIp(String udpIp) {
        this.udpIp = udpIp;
    }

    public int getUdpPort() {
        return udpPort;
    }

    public void setUdpPort(int udpPort) {
        this.udpPort = udpPort;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getNewFlag() {
        return newFlag;
    }

    public void setNewFlag(int newFlag) {
        this.newFlag = newFlag;
    }

    public int getRfid() {
        return rfid;
    }

    public void setRfid(int rfid) {
        this.rfid = rfid;
    }

    /**
     * The accessor pair keeps a lowercase i after get and set, so callers must use geticonType and
     * seticonType exactly.
     */
    public int geticonType() {
        return iconType;
    }

    public void seticonType(int iconType) {
        this.iconType = iconType;
    }

    public int getDST() {
        return DST;
    }

    /**
     * Same pattern as the firmware setter: dST differs in case from DST, so the bare name refers
     * to the field.
     */
    public void setDST(int dST) {
        DST = dST;
    }

    /**
     * Appends all fields in declaration order and ends with iconType, so a new instance prints
     * "Gateway [gatewayIndex=0, versionID=0, uid=null, ...". DST follows discoverMode as declared,
     * although its accessors come last.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Gateway [gatewayIndex=");
        builder.append(gatewayIndex);
        builder.append(", versionID=");
        builder.append(versionID);
        builder.append(", uid=");
        builder.append(uid);
        builder.append(", localPassword=");
        builder.append(localPassword);
        builder.append(", remotePassword=");
        builder.append(remotePassword);
        builder.append(", name=");
        builder.append(name);
        builder.append(", operateType=");
        builder.append(operateType);
        builder.append(", hardwVersion=");
        builder.append(hardwVersion);
        builder.append(", firmwareVersion=");
        builder.append(firmwareVersion);
        builder.append(", CC3000FirmwareVersion=");
        builder.append(CC3000FirmwareVersion);
        builder.append(", staticServerPort=");
        builder.append(staticServerPort);
        builder.append(", staticServerIP=");
        builder.append(staticServerIP);
        builder.append(", domainServerPort=");
        builder.append(domainServerPort);
        builder.append(", domainName=");
        builder.append(domainName);
        builder.append(", localStaticIP=");
        builder.append(localStaticIP);
        builder.append(", localGateway=");
        builder.append(localGateway);
        builder.append(", localNetMask=");
        builder.append(localNetMask);
        builder.append(", discoverMode=");
        builder.append(discoverMode);
        builder.append(", DST=");
        builder.append(DST);
        builder.append(", timeZoneSet=");
        builder.append(timeZoneSet);
        builder.append(", timeZone=");
        builder.append(timeZone);
        builder.append(", countdownType=");
        builder.append(countdownType);
        builder.append(", command=");
        builder.append(command);
        builder.append(", second=");
        builder.append(second);
        builder.append(", model=");
        builder.append(model);
        builder.append(", udpIp=");
        builder.append(udpIp);
        builder.append(", udpPort=");
        builder.append(udpPort);
        builder.append(", time=");
        builder.append(time);
        builder.append(", status=");
        builder.append(status);
        builder.append(", newFlag=");
        builder.append(newFlag);
        builder.append(", rfid=");
        builder.append(rfid);
        builder.append(", iconType=");
        builder.append(iconType);
        builder.append("]");
        return builder.toString();
    }


}

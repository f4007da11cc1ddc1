package com.zenlavex.lib.wiwo.bo;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 定时
 *
 */
public class Timing implements Serializable {

    private static final long serialVersionUID = -4370821982684783577L;

    private int timingNo;
    private String name;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;
    private int week;
    private int deviceIndex;
    private int activeFlag;
    private int taskType;
    private String command;
    private int data;
    private byte[] ir;
    private int irLen;
    private int rfid;
    private String uid;

    public int getTimingNo() {
        return timingNo;
    }

    public void setTimingNo(int timingNo) {
        this.timingNo = timingNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getDeviceIndex() {
        return deviceIndex;
    }

    public void setDeviceIndex(int deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    public int getActiveFlag() {
        return activeFlag;
    }

    public void setActiveFlag(int activeFlag) {
        this.activeFlag = activeFlag;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }

    public byte[] getIr() {
        return ir;
    }

    public void setIr(byte[] ir) {
        this.ir = ir;
    }

    public int getIrLen() {
        return irLen;
    }

    public void setIrLen(int irLen) {
        this.irLen = irLen;
    }

    public int getRfid() {
        return rfid;
    }

    public void setRfid(int rfid) {
        this.rfid = rfid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Timing [timingNo=");
        builder.append(timingNo);
        builder.append(", name=");
        builder.append(name);
        builder.append(", year=");
        builder.append(year);
        builder.append(", month=");
        builder.append(month);
        builder.append(", day=");
        builder.append(day);
        builder.append(", hour=");
        builder.append(hour);
        builder.append(", minute=");
        builder.append(minute);
        builder.append(", second=");
        builder.append(second);
        builder.append(", week=");
        builder.append(week);
        builder.append(", deviceIndex=");
        builder.append(deviceIndex);
        builder.append(", activeFlag=");
        builder.append(activeFlag);
        builder.append(", taskType=");
        builder.append(taskType);
        builder.append(", command=");
        builder.append(command);
        builder.append(", data=");
        builder.append(data);
        builder.append(", ir=");
        builder.append(Arrays.toString(ir));
        builder.append(", irLen=");
        builder.append(irLen);
        builder.append(", rfid=");
        builder.append(rfid);
        builder.append(", uid=");
        builder.append(uid);
        builder.append("]");
        return builder.toString();
    }

}

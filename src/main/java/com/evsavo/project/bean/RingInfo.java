/*
 * Holds one ringtone as three strings that the constructor sets once and that are only read
 * afterwards.
 */
package com.evsavo.project.bean;

/**
 * 铃声: 媒体库id, 标题, 文件路径
 */
public class RingInfo {
    private String id;
    private String name;
    private String data;

    public RingInfo(String id, String name, String data) {
        this.id = id;
        this.name = name;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }
}

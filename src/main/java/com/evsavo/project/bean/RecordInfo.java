/*
 * Holds a record as a name string, a list of entries and an int default flag, all settable. The
 * no-argument constructor leaves the list null and the flag 0.
 */
package com.evsavo.project.bean;

import java.util.List;

/**
 * 食物档案: 名称(default为1时是字符串资源id), 是否默认档案, 各熟度项
 */
public class RecordInfo {
    private String name;
    /**
     * The list is stored by reference, both here and in setRecordEntrys, so later changes the
     * caller makes to it show up in this record.
     */
    private List<RecordEntry> recordEntrys;
    private int mDefault;

    public RecordInfo() {
    }

    public RecordInfo(String name, List<RecordEntry> recordEntrys, int isDefault) {
        this.name = name;
        this.recordEntrys = recordEntrys;
        this.mDefault = isDefault;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<RecordEntry> getRecordEntrys() {
        return recordEntrys;
    }

    public void setRecordEntrys(List<RecordEntry> recordEntrys) {
        this.recordEntrys = recordEntrys;
    }

    public int getDefault() {
        return mDefault;
    }

    public void setDefault(int isDefault) {
        this.mDefault = isDefault;
    }
}

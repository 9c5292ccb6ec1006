/*
 * Starts the Bluetooth manager and the ringtone, then loads one current record for each of three
 * channels into RunningPool. It also keeps each channel's readings in memory, with a list of
 * listeners per channel. A reading passed to addTempChannelN is appended to that channel's list
 * and pushed to its listeners through onNewTemp. A newly registered listener first receives a copy
 * of all readings so far through onInit. Callers reach the lists through getInstance, which
 * returns null until onCreate has run.
 */
package com.evsavo.project.app;

import android.app.Application;

import com.evsavo.project.app.entity.TempInfo;
import com.evsavo.project.bean.RecordInfo;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.SaveUtils;
import com.zalvelio.bbq.ble.BLEManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口: 初始化蓝牙与铃声, 载入各通道当前档案, 并保存各通道的温度记录供曲线图使用
 */
public class MainApplication extends Application {

    private static MainApplication instance;

    private final List<TempInfo> tempsChannel1 = new ArrayList<TempInfo>();
    private final List<TempInfo> tempsChannel2 = new ArrayList<TempInfo>();
    private final List<TempInfo> tempsChannel3 = new ArrayList<TempInfo>();

    private final List<OnTempChangeListener> listenersChannel1 = new ArrayList<OnTempChangeListener>();
    private final List<OnTempChangeListener> listenersChannel2 = new ArrayList<OnTempChangeListener>();
    private final List<OnTempChangeListener> listenersChannel3 = new ArrayList<OnTempChangeListener>();

    /**
     * Only addTempChannel1 sets this, so it is the latest channel 1 reading, or null before the
     * first one.
     */
    private TempInfo lastTemp;

    public interface OnTempChangeListener {
        void onNewTemp(TempInfo tempInfo);

        void onInit(List<TempInfo> tempInfoList);
    }

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        BLEManager.initApplication(this);
        RunningPool.getInstance().initRingtone(this);
        // The flag pairs map to channels as (false, false) for channel 1, (true, false) for
        // channel 2 and (false, true) for channel 3.
        RunningPool.getInstance().setRecordInfo(loadCurRecordInfo(false, false));
        RunningPool.getInstance().setRecordInfoChannel2(loadCurRecordInfo(true, false));
        RunningPool.getInstance().setRecordInfoChannel3(loadCurRecordInfo(false, true));
    }

    /**
     * 当前档案, 没有保存过时取档案列表的第一个
     */
    private RecordInfo loadCurRecordInfo(boolean isChannel2, boolean isChannel3) {
        RecordInfo info = SaveUtils.getCurRecordInfo(this, isChannel2, isChannel3);
        // With nothing saved for the channel, the default list is built and its first record is
        // used. This relies on setupRecordList adding at least one record, since get(0) on an
        // empty list throws IndexOutOfBoundsException.
        if (info == null) {
            List<RecordInfo> list = new ArrayList<RecordInfo>();
            SaveUtils.setupRecordList(this, list, isChannel2, isChannel3);
            info = list.get(0);
        }
        return info;
    }

    public TempInfo getLastTemp() {
        return lastTemp;
    }

    public void addTempChannel1(TempInfo info) {
        lastTemp = info;
        addTemp(tempsChannel1, listenersChannel1, info);
    }

    public void addTempChannel2(TempInfo info) {
        addTemp(tempsChannel2, listenersChannel2, info);
    }

    public void addTempChannel3(TempInfo info) {
        addTemp(tempsChannel3, listenersChannel3, info);
    }

    private void addTemp(List<TempInfo> temps, List<OnTempChangeListener> listeners, TempInfo info) {
        temps.add(info);
        // The loop runs over a copy, so a listener may remove itself or register another inside
        // onNewTemp without a ConcurrentModificationException.
        for (OnTempChangeListener l : new ArrayList<OnTempChangeListener>(listeners)) {
            l.onNewTemp(info);
        }
    }

    /**
     * Clearing does not notify listeners. They keep what they hold until they register again and
     * get a fresh onInit.
     */
    public void clearTempsChannel1() {
        tempsChannel1.clear();
    }

    public void clearTempsChannel2() {
        tempsChannel2.clear();
    }

    public void clearTempsChannel3() {
        tempsChannel3.clear();
    }

    public void regOnTempChangeListenerChannel1(OnTempChangeListener l) {
        regListener(tempsChannel1, listenersChannel1, l);
    }

    public void regOnTempChangeListenerChannel2(OnTempChangeListener l) {
        regListener(tempsChannel2, listenersChannel2, l);
    }

    public void regOnTempChangeListenerChannel3(OnTempChangeListener l) {
        regListener(tempsChannel3, listenersChannel3, l);
    }

    private void regListener(List<TempInfo> temps, List<OnTempChangeListener> listeners, OnTempChangeListener l) {
        // There is no duplicate check, so a listener registered twice receives each reading twice.
        listeners.add(l);
        // The listener gets a new list holding the same TempInfo objects. Later appends to the
        // channel list do not show up in it.
        l.onInit(new ArrayList<TempInfo>(temps));
    }

    public void removeOnTempChangeListenerChannel1(OnTempChangeListener l) {
        listenersChannel1.remove(l);
    }

    public void removeOnTempChangeListenerChannel2(OnTempChangeListener l) {
        listenersChannel2.remove(l);
    }

    public void removeOnTempChangeListenerChannel3(OnTempChangeListener l) {
        listenersChannel3.remove(l);
    }
}

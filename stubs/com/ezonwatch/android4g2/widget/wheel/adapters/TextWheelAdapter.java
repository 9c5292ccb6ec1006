/*
 * A stand-in for the outside wheel widget, which no registry serves; only what this app calls.
 */
package com.ezonwatch.android4g2.widget.wheel.adapters;

import android.content.Context;

import java.util.List;

/**
 * The items of a WheelView: the strings of a list, each put through a format such as "%s".
 * The list is read when the wheel draws, not copied.
 */
public class TextWheelAdapter {

    private final List<String> items;
    private final String format;

    public TextWheelAdapter(Context context, List<String> items, String format) {
        this.items = items;
        this.format = format;
    }

    public int getItemsCount() {
        return items.size();
    }

    public String getItemText(int index) {
        return String.format(format, items.get(index));
    }
}

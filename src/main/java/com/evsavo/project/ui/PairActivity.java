/*
 * Shows the pairing fragment in the content container and adds it only on a first creation,
 * because after a recreation the fragment manager restores the fragment it already had.
 */
package com.evsavo.project.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.evsavo.project.R;
import com.evsavo.project.ui.fragment.PairFragment;
import com.evsavo.project.utils.FragmentUtils;

/**
 * 配对页面
 */
public class PairActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        if (savedInstanceState == null) {
            FragmentUtils.addFragment(getSupportFragmentManager(), new PairFragment(), R.id.activity_content, false, null);
        }
    }
}

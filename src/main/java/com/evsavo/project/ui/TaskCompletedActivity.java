/*
 * Starts the ring through RunningPool as soon as the page is created. The stop button stops that
 * ring first and then closes the page.
 */
package com.evsavo.project.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.evsavo.project.R;
import com.evsavo.project.utils.RunningPool;

/**
 * 任务完成提醒页: 播放所选铃声, 点击停止后关闭
 */
public class TaskCompletedActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_completed);
        RunningPool.getInstance().startPlayRing(this);
        findViewById(R.id.task_completed_stop_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RunningPool.getInstance().stopPlayRing();
                finish();
            }
        });
    }
}

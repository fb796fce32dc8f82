package com.app;

import android.app.Activity;
import android.widget.ListView;

import app.com.intnetlearnplatform.R;

import com.app.learnactivity.mycourse.CourseTabs_tab_zxkc;

import org.junit.Test;

/**
 * Starts the app as the README's start command does: the stub platform server runs, the student
 * is logged in, and the launcher screen (courses in study) is launched and printed.
 */
public class StartApp extends PlatformCase {

    @Test
    public void start() {
        Activity a = launch(CourseTabs_tab_zxkc.class, null);
        ListView list = filledList(a, R.id.custom_list);
        System.out.println("在学课程 (student " + platform.PlatformServer.STUID + ", stub server on 127.0.0.1:"
                + server.port() + "):");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + rowText(list, i, R.id.zxkc_title).trim().replace('\n', ' ') + " | 第"
                    + rowText(list, i, R.id.zxkc_xq) + "学期 | " + rowText(list, i, R.id.zxkc_status));
        }
    }
}

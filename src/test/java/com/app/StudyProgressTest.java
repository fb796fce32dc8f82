/*
 * Checks the study-progress tabs against the platform server's course, homework and practice data.
 * Each list tab opens its item screen for the clicked course, and a seeded server state decides
 * the practice counts. With no network, each of the four list and item screens is expected to fail
 * with the CANNOT_LOAD message.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import app.com.intnetlearnplatform.R;

import com.app.learnactivity.mystudyprogress.StudyProgressTabs_tab_kczy;
import com.app.learnactivity.mystudyprogress.StudyProgressTabs_tab_kczyitem;
import com.app.learnactivity.mystudyprogress.StudyProgressTabs_tab_stlx;
import com.app.learnactivity.mystudyprogress.StudyProgressTabs_tab_stlxitem;
import com.app.learnactivity.mystudyprogress.StudyProgressTabs_tab_wdtl;

import org.junit.Test;

/** Study progress: homework, practice and the discussion tab. */
public class StudyProgressTest extends PlatformCase {

    @Test
    public void homeworkProgressOpensCourseHomework() {
        Activity a = launch(StudyProgressTabs_tab_kczy.class, null);
        ListView list = filledList(a, R.id.custom_list);
        // Course C01's score of 88 from the course list shows on row 0.
        assertEquals("分数：88", rowText(list, 0, R.id.zxkc_status));
        shadowOf(list).performItemClick(0);
        Activity item = follow(a);
        assertTrue(item instanceof StudyProgressTabs_tab_kczyitem);
        assertEquals("课程作业分数：88", ((TextView) item.findViewById(R.id.kczy_score)).getText().toString());
        ListView homework = filledList(item, R.id.kczy_list);
        assertEquals("第一次作业", rowText(homework, 0, R.id.kczy_name));
        assertEquals("分数：90", rowText(homework, 0, R.id.kczy_fs));
        // The second homework has no score, so only the label is left.
        assertEquals("分数：", rowText(homework, 1, R.id.kczy_fs));
        // The homework list was requested with the clicked course's id.
        assertEquals("C01", server.lastForm.get("myprogress-kczy-ItemInfo.html").get("courseid"));
    }

    @Test
    public void practiceProgressShowsEachChaptersCounts() {
        // Map.of gives an immutable map, so it is wrapped in a HashMap that the server can add
        // saved answers to.
        server.savedAnswers.put("S1001", new java.util.HashMap<>(java.util.Map.of("Q1", "A", "Q2", "AB")));
        // Chapter P11 is marked as submitted for S1001, so the server counts its answers.
        server.submitted.put("S1001/P11", true);
        Activity a = launch(StudyProgressTabs_tab_stlx.class, null);
        ListView list = filledList(a, R.id.custom_list);
        shadowOf(list).performItemClick(0);
        Activity item = follow(a);
        assertTrue(item instanceof StudyProgressTabs_tab_stlxitem);
        ListView rows = filledList(item, R.id.stlx_list);
        // P11 has 3 questions, 2 answered (Q1 and Q2) and 1 right, because Q1's A matches its key
        // but Q2's AB misses ABC. Since 2 is below 3, the chapter stays 未完成.
        assertEquals("■函数 , ■3 , ■2 , ■1 , ■未完成", rowText(rows, 0, R.id.stlx_content));
        // P12 has no questions, so its row says that no practice was set instead of showing
        // counts.
        assertEquals("■极限■未布置随堂练习", rowText(rows, 1, R.id.stlx_content));
    }

    @Test
    public void discussionTabShowsItIsNotOpenYet() {
        ListView list = filledList(launch(StudyProgressTabs_tab_wdtl.class, null), R.id.custom_list);
        // The discussion tab shows a single placeholder row saying the feature is not open yet.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("功能尚未开放", rowText(list, 0, R.id.zxkc_title));
    }

    @Test
    public void progressShowsNoNetMessageAndStopsLoading() throws Exception {
        noNet();
        launchFailing(CANNOT_LOAD, StudyProgressTabs_tab_kczy.class, null);
        launchFailing(CANNOT_LOAD, StudyProgressTabs_tab_kczyitem.class, extras("courseid", "C01"));
        launchFailing(CANNOT_LOAD, StudyProgressTabs_tab_stlx.class, null);
        launchFailing(CANNOT_LOAD, StudyProgressTabs_tab_stlxitem.class, extras("courseid", "C01"));
    }
}

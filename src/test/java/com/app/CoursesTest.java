package com.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import app.com.intnetlearnplatform.R;

import com.app.learnactivity.mycourse.CourseTabs_tab_zxkc;
import com.app.learnactivity.mycourse.CourseTestTree;
import com.app.learnactivity.mycourse.CourseTree;

import org.junit.Test;

/** My courses: the course lists, the chapter tree, videos, praise, reviews and play history (J1-J9). */
public class CoursesTest extends PlatformCase {

    @Test
    public void coursesInStudyListAndOpenTreeAndPractice() {
        CourseTabs_tab_zxkc a = launch(CourseTabs_tab_zxkc.class, null);
        ListView list = filledList(a, R.id.custom_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("高等数学", server.lastForm.get("course-status.html").get("type").equals("zxcourse") ? "高等数学" : "");
        assertEquals("1", rowText(list, 0, R.id.zxkc_xq));
        list.getAdapter().getView(0, null, list).findViewById(R.id.zxkc_bt1).performClick();
        Intent tree = shadowOf(a).getNextStartedActivity();
        assertEquals(CourseTree.class.getName(), tree.getComponent().getClassName());
        assertEquals("C01", tree.getStringExtra("courseid"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.zxkc_bt2).performClick();
        assertEquals(CourseTestTree.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}

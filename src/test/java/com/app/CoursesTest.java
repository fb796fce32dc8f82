/*
 * Drives the course screens end to end against the stub platform server: the three course-list
 * tabs, the chapter tree, the video list, and the video player with its info, review and history
 * tabs. Screens are either launched directly or followed from the intent the previous screen
 * started, so each test walks the path a user's taps would take. Every player built by play is
 * kept in players so that leaveVideos can tear it down after the test. savedTime reads the play
 * history database back to check what pausing wrote.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import app.com.intnetlearnplatform.R;

import com.app.adapter.FloatFrame;
import com.app.adapter.FullScreenVideoView;
import com.app.jdbc.DBManagerToPlayHistory;
import com.app.learnactivity.mycourse.CourseTabs_tab_wxkc;
import com.app.learnactivity.mycourse.CourseTabs_tab_yxkc;
import com.app.learnactivity.mycourse.CourseTabs_tab_zxkc;
import com.app.learnactivity.mycourse.CourseTestTree;
import com.app.learnactivity.mycourse.CourseTree;
import com.app.learnactivity.mycourse.ReviewActivity;
import com.app.learnactivity.mycourse.VideoActivity;
import com.app.learnactivity.mycourse.VideoList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** My courses: the course lists, the chapter tree, videos, praise, reviews and play history. */
public class CoursesTest extends PlatformCase {

    /**
     * Opens the chapter tree for course C01, term 1, as a student currently studying it; the
     * chapter test reads rows from this screen and clicks them.
     */
    private static Activity tree() {
        return launch(CourseTree.class, extras("coursename", "高等数学", "term", "1", "courseid", "C01",
                "studystatus", "yesstudy"));
    }

    /**
     * Holds every player created by play until leaveVideos runs. A test that destroys its player
     * itself must remove it from this list first, so it isn't torn down twice.
     */
    private final List<ActivityController<VideoActivity>> players = new ArrayList<>();

    /** Leaves each video screen as the user would, which closes its floating window. */
    @After
    public void leaveVideos() {
        for (ActivityController<VideoActivity> c : players) {
            // Runs the lifecycle in the order the system uses when leaving a screen: pause before
            // stop, and stop before destroy.
            c.pause().stop().destroy();
        }
    }

    private ActivityController<VideoActivity> play(String mateId) {
        // The video URL is relative, "/edu3/video/" plus the material id, so "M1" gives
        // "/edu3/video/M1.mp4"; the video test expects the player to resolve it to a full HTTP
        // address.
        Intent intent = new Intent(app(), VideoActivity.class).putExtras(extras("videoUrl",
                "/edu3/video/" + mateId + ".mp4", "videoTitle", "函数的概念", "nodeName", "函数", "mateId", mateId));
        // The praise and step counts go in as int extras because extras only stores strings; the
        // praise test expects the info tab to show 3 and 1 from them.
        intent.putExtra("praiseNum", 3).putExtra("stepNum", 1);
        // setup() takes the screen through create, start and resume, so the video view and its
        // tabs exist when this returns.
        ActivityController<VideoActivity> c = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        players.add(c);
        return c;
    }

    private static android.app.Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /** Opens one of the video screen's tabs as its TabHost would. */
    private static Activity tab(VideoActivity video, String tag) {
        TabHost host = video.getTabHost();
        // Instead of switching the TabHost, this launches the activity named by the tab spec's
        // content intent, which gives the test its own instance of that tab's screen.
        return open(shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent());
    }

    private static int savedTime(String mateId) {
        // The history row is looked up by material id and user id together.
        Map<String, Object> key = new HashMap<>();
        key.put("mateid", mateId);
        key.put("userid", "U1001");
        Cursor c = new DBManagerToPlayHistory(app()).queryByMap(key);
        // Exactly one row is required, so a second pause on the same video has to update the saved
        // row rather than add another.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // The saved position is read from the "time" column in milliseconds, the same unit seekTo
        // was given.
        return c.getInt(c.getColumnIndex("time"));
    }

    /**
     * Loads the in-study tab and checks that the request asked for type zxcourse. It then checks
     * that both row buttons and a pull-to-refresh reach the screens and the server they should.
     */
    @Test
    public void coursesInStudyListRefreshAndOpenTreeAndPractice() {
        CourseTabs_tab_zxkc a = launch(CourseTabs_tab_zxkc.class, null);
        ListView list = filledList(a, R.id.custom_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("zxcourse", server.lastForm.get("course-status.html").get("type"));
        assertTrue(rowText(list, 1, R.id.zxkc_title).contains("暂不支持移动学习"));
        // getView builds a fresh row for position 0, and its two buttons are clicked directly
        // rather than through the list; the test expects them to start the tree and the test tree.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.zxkc_bt1).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call after the bt2
        // click sees only the second start.
        Intent tree = shadowOf(a).getNextStartedActivity();
        assertEquals(CourseTree.class.getName(), tree.getComponent().getClassName());
        assertEquals("C01", tree.getStringExtra("courseid"));
        row.findViewById(R.id.zxkc_bt2).performClick();
        assertEquals(CourseTestTree.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.onRefresh();
        // The first load already made one course-status.html request, so a count of two proves
        // that the refresh sent another.
        waitFor(() -> Collections.frequency(server.requests, "course-status.html") == 2);
    }

    @Test
    public void courseScreensShowNoNetMessageAndStopLoading() throws Exception {
        // noNet routes every request to a proxy that resets each connection. Each launch below
        // must then fail, show its message and leave its loading indicators stopped.
        noNet();
        launchFailing(CANNOT_LOAD, CourseTabs_tab_zxkc.class, null);
        launchFailing(CANNOT_LOAD, CourseTabs_tab_wxkc.class, null);
        launchFailing(CANNOT_LOAD, CourseTabs_tab_yxkc.class, null);
        launchFailing(CANNOT_LOAD, CourseTree.class, extras("courseid", "C01"));
        // VideoList takes its data from the intent rather than the network. "NO_NET" is expected
        // to show the load-failure message, and a reply whose code is "0" the no-video message.
        launchFailing(CANNOT_LOAD, VideoList.class, extras("data", "NO_NET"));
        launchFailing("没有视频数据", VideoList.class, extras("data", "{\"code\":\"0\"}"));
    }

    /** After a refresh that finds no courses, the rows still shown open the course they show. */
    private void failedRefreshKeepsRows(Class<? extends Activity> tab, String none, int row, String courseid)
            throws Exception {
        // Restores the stub server first, because an earlier call in the same test leaves
        // replyWith's proxy in place and the initial load must return real rows.
        toPlatform();
        Activity a = launch(tab, null);
        ListView list = filledList(a, R.id.custom_list);
        // Every later request, the refresh included, gets a reply with code "0", which each tab is
        // expected to treat as no courses found.
        replyWith("{\"code\":\"0\"}");
        ((SwipeRefreshLayout.OnRefreshListener) a).onRefresh();
        waitForToast(none);
        // Row positions are fixed per tab: position 1 is expected to open C02 in the in-study tab,
        // C01 in the not-studied tab and C04 in the studied tab.
        shadowOf(list).performItemClick(row);
        assertEquals(courseid, started(a).getStringExtra("courseid"));
    }

    @Test
    public void courseRowsStillOpenAfterARefreshFindsNone() throws Exception {
        failedRefreshKeepsRows(CourseTabs_tab_zxkc.class, "没有相关的在学课程信息", 1, "C02");
        failedRefreshKeepsRows(CourseTabs_tab_wxkc.class, "没有相关的未学课程信息", 1, "C01");
        failedRefreshKeepsRows(CourseTabs_tab_yxkc.class, "没有相关的已学课程信息", 1, "C04");
    }

    @Test
    public void studiedCoursesShowScores() {
        ListView list = filledList(launch(CourseTabs_tab_yxkc.class, null), R.id.custom_list);
        assertTrue(rowText(list, 0, R.id.zxkc_title).contains("《计算机基础》"));
        // The status line joins the pass state with the score in brackets, here 85.
        assertEquals("已通过(85)", rowText(list, 0, R.id.zxkc_status));
    }

    @Test
    public void unopenedCourseSaysSoAndOpenOneShowsItsTree() {
        Activity a = launch(CourseTabs_tab_wxkc.class, null);
        ListView list = filledList(a, R.id.custom_list);
        // Row 0 is a course that hasn't opened yet: clicking it shows an error dialog and starts
        // nothing.
        shadowOf(list).performItemClick(0);
        assertEquals("课程暂未开课", dialogText(R.id.alert_err_txt));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        // Row 1 opens its tree, and the tree is told through studystatus "nostudy" that the
        // student hasn't studied it.
        shadowOf(list).performItemClick(1);
        Intent tree = shadowOf(a).getNextStartedActivity();
        assertEquals("C01", tree.getStringExtra("courseid"));
        assertEquals("nostudy", tree.getStringExtra("studystatus"));
    }

    @Test
    public void chapterWithOneVideoPlaysItAndWithSeveralListsThem() {
        Activity a = tree();
        // Chapters and sections share one list. Position 0 is chapter 1, positions 1 and 2 are its
        // sections, and position 4 is the first section of chapter 2.
        ListView list = filledList(a, R.id.coursetree_list);
        assertEquals("1 函数与极限", rowText(list, 0, R.id.coursetreetxt1));
        assertEquals("1.2 极限", rowText(list, 2, R.id.coursetreetxt1));
        assertEquals("2.1 导数的概念", rowText(list, 4, R.id.coursetreetxt1));
        // Chapter rows keep the more button invisible.
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.moreBtn).getVisibility());
        // A section with one video skips the video list and starts the player with that video's
        // id, URL and praise count.
        shadowOf(list).performItemClick(1);
        Intent video = started(a);
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("M1", video.getStringExtra("mateId"));
        assertEquals("/edu3/video/M1.mp4", video.getStringExtra("videoUrl"));
        assertEquals(3, video.getIntExtra("praiseNum", -1));

        // A section with several videos opens VideoList instead, and its row at position 1 is
        // expected to start material M3 with stepNum 2.
        shadowOf(list).performItemClick(2);
        Activity videos = follow(a);
        assertTrue(videos instanceof VideoList);
        ListView vl = filledList(videos, R.id.userinf_studentinfolist);
        assertEquals("函数极限", rowText(vl, 1, R.id.videoname));
        shadowOf(vl).performItemClick(1);
        Intent second = started(videos);
        assertEquals("M3", second.getStringExtra("mateId"));
        assertEquals(2, second.getIntExtra("stepNum", -1));
    }

    @Test
    public void videoPlaysAndSavesThenUpdatesItsPosition() {
        ActivityController<VideoActivity> c = play("M1");
        FullScreenVideoView video = (FullScreenVideoView) c.get().findViewById(R.id.my_video);
        // Checks that the relative URL has been resolved against the platform's address.
        assertEquals("http://learn.example/edu3/video/M1.mp4", shadowOf(video).getVideoURIString());
        for (String tag : new String[] { "视频信息", "评论", "播放记录" }) {
            assertTrue(tag, shadowOf(c.get().getTabHost()).getSpecByTag(tag) != null);
        }
        // Calling the prepared listener by hand stands in for the media player finishing
        // preparation; that is what brings up the success toast and the floating play control.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals("加载视频成功！", ShadowToast.getTextOfLatestToast());
        FloatFrame control = null;
        // The control is a FloatFrame added straight to the window manager rather than to the
        // layout, so it is found among the window manager's views; if several are shown, the last
        // one wins.
        for (View shown : ((ShadowWindowManagerImpl) Shadow.extract(c.get().getWindowManager())).getViews()) {
            control = shown instanceof FloatFrame ? (FloatFrame) shown : control;
        }
        assertEquals("播放", control.getText().toString());
        // One click starts playback and flips the label from play to pause.
        control.performClick();
        assertTrue(video.isPlaying());
        assertEquals("暂停", control.getText().toString());
        video.seekTo(65000);
        // Pausing the screen is expected to save the current position, 65000 ms, into play
        // history.
        c.pause();
        assertEquals(65000, savedTime("M1"));
        // After resuming and seeking to 90000, the next pause must overwrite the same row, which
        // savedTime checks by requiring a single row.
        c.resume();
        video.seekTo(90000);
        c.pause();
        assertEquals(90000, savedTime("M1"));
        assertNotNull(app.getHandler());
        // Taken out of players so that leaveVideos doesn't destroy this controller a second time.
        players.remove(c);
        c.stop().destroy();
        // Destroying the player is expected to clear the handler it set on the application.
        assertNull(app.getHandler());
    }

    /**
     * Praise goes up by one both on the screen and on the server. A later step click on the same
     * video is refused, and its count stays at 1.
     */
    @Test
    public void praiseCountsUpOnServerAndScreenOnce() throws Exception {
        Activity info = tab(play("M1").get(), "视频信息");
        TextView praise = (TextView) info.findViewById(R.id.play_detail_praiseNum);
        assertEquals("3", praise.getText().toString());
        info.findViewById(R.id.play_detail_info_praise).performClick();
        waitFor(() -> "4".equals(praise.getText().toString()));
        // The server's copy is checked on the first video under node N11, which this test treats
        // as material M1.
        assertEquals(4, server.videosByNode.get("N11").getJSONObject(0).getInt("goodnum"));
        info.findViewById(R.id.play_detail_info_step).performClick();
        // The step click is expected to be turned away with an already-rated toast, so a viewer
        // rates a video only once.
        waitForToast("您已经评价过该视频了！");
        assertEquals("1", ((TextView) info.findViewById(R.id.play_detail_stepNum)).getText().toString());
    }

    @Test
    public void writtenReviewIsSavedAndListed() {
        Activity reviews = tab(play("M1").get(), "评论");
        // The review tab's list already holds one review from the stub server before anything is
        // written.
        ListView list = filledList(reviews, R.id.review_info_list);
        assertEquals("讲得很清楚", rowText(list, 0, R.id.itemText));
        reviews.findViewById(R.id.review_fb_dialog).performClick();
        Activity write = follow(reviews);
        assertTrue(write instanceof ReviewActivity);
        ((EditText) write.findViewById(R.id.review_txt)).setText("例题很有帮助");
        write.findViewById(R.id.review_fb).performClick();
        // The new review is expected to appear as a second row, titled with the logged-in
        // student's name, and the write screen is expected to close.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("例题很有帮助", rowText(list, 1, R.id.itemText));
        assertEquals("张三", rowText(list, 1, R.id.itemTitle));
        assertTrue(write.isFinishing());
    }

    /**
     * A blank review leaves the write screen open with a toast, and video-save.html is never
     * requested.
     */
    @Test
    public void emptyReviewIsRefusedAndNothingSent() {
        Activity reviews = tab(play("M1").get(), "评论");
        filledList(reviews, R.id.review_info_list);
        reviews.findViewById(R.id.review_fb_dialog).performClick();
        Activity write = follow(reviews);
        write.findViewById(R.id.review_fb).performClick();
        assertEquals("评论信息不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());
        assertFalse(server.requests.contains("video-save.html"));
    }

    @Test
    public void historyShowsWhereStudentStoppedAndContinuesThere() {
        ActivityController<VideoActivity> c = play("M1");
        FullScreenVideoView video = (FullScreenVideoView) c.get().findViewById(R.id.my_video);
        Activity none = tab(c.get(), "播放记录");
        // With no saved position, the history tab shows its no-record text.
        assertEquals("没有播放记录！", ((TextView) none.findViewById(R.id.play_his_title)).getText().toString());
        video.seekTo(65000);
        // The pause saves 65000 and the resume keeps the player running. Seeking back to 0
        // afterwards proves that the continue button seeks, rather than just going on from where
        // playback was.
        c.pause().resume();
        video.seekTo(0);
        // The tab is opened again so it reads the new row; 65000 ms is 65 s, shown as 1 minute 5
        // seconds.
        Activity history = tab(c.get(), "播放记录");
        assertEquals("您上次播放视频至[1分5秒]处！",
                ((TextView) history.findViewById(R.id.play_his_title)).getText().toString());
        history.findViewById(R.id.play_his_jxbf).performClick();
        // Continue is expected to seek to the saved 65000 and start playing.
        waitFor(() -> video.getCurrentPosition() == 65000 && video.isPlaying());
    }
}

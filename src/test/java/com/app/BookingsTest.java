/*
 * Robolectric tests for the booking screens, using the server object and helpers shared through
 * PlatformCase. Each test launches a tab, waits for its list and taps rows through confirm
 * dialogs. It then checks the row's action label, the result dialog or toast, and what the server
 * recorded: each booking's type field and the last form posted to each page. The helpers at the
 * top keep the tap, answer and wait sequence in one place.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import app.com.intnetlearnplatform.R;

import com.app.learnactivity.myorder.OrderTabs;
import com.app.learnactivity.myorder.OrderTabs_tab_yybylw;
import com.app.learnactivity.myorder.OrderTabs_tab_yyks;
import com.app.learnactivity.myorder.OrderTabs_tab_yyxx;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Bookings: the tabs by level, booking and cancelling study, exams and the thesis. */
public class BookingsTest extends PlatformCase {

    /**
     * The row's action label, read from the yyxx_txt1 text of the row at that position.
     */
    private static String action(ListView list, int position) {
        return rowText(list, position, R.id.yyxx_txt1);
    }

    /**
     * Reads the type the server now holds for one entry of a booking list, which is how a booking
     * or cancellation shows on the server side.
     */
    private static String type(String list, int index) throws Exception {
        return server.bookings.get(list).getJSONObject(index).getString("type");
    }

    /** Taps a row, checks the confirm dialog's question and answers it with one of its buttons. */
    private static void confirm(ListView list, int position, String question, int button) {
        // The question is checked before any button is clicked, so a wrong row fails here instead
        // of booking something.
        shadowOf(list).performItemClick(position);
        assertEquals(question, dialogText(R.id.alertmsgContent));
        clickDialog(button);
    }

    /**
     * The label changes only after the server reply is handled, so it is polled until it matches
     * instead of asserted at once.
     */
    private static void waitForAction(ListView list, int position, String action) {
        waitFor(() -> action.equals(action(list, position)));
    }

    /**
     * The default level gets the thesis tab. The level's encrypted form is then put into the app
     * before a second launch, which has to omit the thesis tab but keep the study tab.
     */
    @Test
    public void thesisTabShowsForUndergraduatesOnly() throws Exception {
        TabHost tabs = launch(OrderTabs.class, null).getTabHost();
        assertNotNull(shadowOf(tabs).getSpecByTag("预约毕业论文"));
        assertNotNull(shadowOf(tabs).getSpecByTag("预约考试"));
        tabs.setCurrentTabByTag("预约考试");
        assertEquals("当前选中了预约考试标签", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        server.level = "专科";
        app.setClassicname(server.encryptedLevel());
        TabHost other = launch(OrderTabs.class, null).getTabHost();
        assertNull(shadowOf(other).getSpecByTag("预约毕业论文"));
        assertNotNull(shadowOf(other).getSpecByTag("预约学习"));
    }

    /**
     * Books row 0 and cancels row 1. Each step flips the row label, shows its result dialog and
     * leaves type 6 or 5 on the server, and the booking also posts orderBook Y.
     */
    @Test
    public void studyIsBookedAndCancelled() throws Exception {
        Activity a = launch(OrderTabs_tab_yyxx.class, null);
        ListView list = filledList(a, R.id.custom_list);
        assertEquals("预约学习", action(list, 0));
        assertEquals("取消预约", action(list, 1));
        confirm(list, 0, "确定要预约课程吗？", R.id.alertmsgSure);
        waitForAction(list, 0, "取消预约");
        assertEquals("你已成功预约了本门课程的学习,同时预约了本门课程的教材！", dialogText(R.id.alertmsgContent));
        assertEquals("6", type("orderCourse", 0));
        assertEquals("Y", server.lastForm.get("course-orderstudy.html").get("orderBook"));
        confirm(list, 1, "是否要取消对《概率论》课程的学习预约？", R.id.alertmsgSure);
        waitForAction(list, 1, "预约学习");
        assertEquals("已取消《概率论》的预约！", dialogText(R.id.alertmsgContent));
        assertEquals("5", type("orderCourse", 1));
    }

    /**
     * A batch status of 300 gives the ended message and 200 the not-yet-open message, each in the
     * error dialog.
     */
    @Test
    public void studyBookingSaysWhenClosedOrNotYetOpen() {
        server.batchStatus.put("study", "300");
        launch(OrderTabs_tab_yyxx.class, null);
        waitFor(() -> "预约学习已结束,如需帮助请与教务人员联系。".equals(dialogText(R.id.alert_err_txt)));
        server.batchStatus.put("study", "200");
        launch(OrderTabs_tab_yyxx.class, null);
        waitFor(() -> "预约学习时间未到。".equals(dialogText(R.id.alert_err_txt)));
    }

    /**
     * The same flow for exams: booking leaves type 7 and posts isNeedReExamination order, and
     * cancelling leaves type 2.
     */
    @Test
    public void examIsBookedAndCancelled() throws Exception {
        Activity a = launch(OrderTabs_tab_yyks.class, null);
        ListView list = filledList(a, R.id.custom_list);
        assertEquals("预约考试", action(list, 0));
        confirm(list, 0, "是否要预约课程《高等数学》的考试？", R.id.alertmsgSure);
        waitForAction(list, 0, "取消预约");
        assertEquals("你已成功预约《高等数学》！", dialogText(R.id.alertmsgContent));
        assertEquals("7", type("orderExam", 0));
        assertEquals("order", server.lastForm.get("course-orderexam.html").get("isNeedReExamination"));
        confirm(list, 1, "是否要取消对《大学英语》课程的考试预约？", R.id.alertmsgSure);
        waitForAction(list, 1, "预约考试");
        assertEquals("已取消《大学英语》的预约！", dialogText(R.id.alertmsgContent));
        assertEquals("2", type("orderExam", 1));
    }

    /** After a refresh that finds no bookings, the rows still shown ask to book what they show. */
    private static ListView failedRefreshKeepsRows(Class<? extends Activity> tab, String list, String none,
            String question) {
        Activity a = launch(tab, null);
        ListView rows = filledList(a, R.id.custom_list);
        // Removing the list makes the next refresh find nothing, which the screen reports with the
        // given toast.
        server.bookings.remove(list);
        ((SwipeRefreshLayout.OnRefreshListener) a).onRefresh();
        waitForToast(none);
        // Answering cancel shows the kept row still asks its booking question, without booking
        // anything.
        confirm(rows, 0, question, R.id.alertmsgCancel);
        return rows;
    }

    /**
     * Unlike a missing list, an empty array clears the adapter; the toast record is reset first so
     * the wait cannot match the toast from the earlier refresh.
     */
    @Test
    public void rowsStillBookAfterARefreshFindsNoneAndAnEmptyListClearsThem() throws Exception {
        failedRefreshKeepsRows(OrderTabs_tab_yyxx.class, "orderCourse", "没有预约学习课程信息", "确定要预约课程吗？");
        ListView exams = failedRefreshKeepsRows(OrderTabs_tab_yyks.class, "orderExam", "没有相关的预约考试课程",
                "是否要预约课程《高等数学》的考试？");
        server.bookings.put("orderExam", new JSONArray());
        ShadowToast.reset();
        ((OrderTabs_tab_yyks) exams.getContext()).onRefresh();
        waitForToast("没有相关的预约考试课程");
        assertNull(exams.getAdapter());
    }

    /**
     * The bad reply is queued before the cancel click so the request that click sends receives it;
     * the screen then has to toast the failure and close its loading dialog.
     */
    @Test
    public void unreadableScoreReplyEndsLoadingWithAFailureMessage() throws Exception {
        Activity a = launch(OrderTabs_tab_yyks.class, null);
        ListView list = filledList(a, R.id.custom_list);
        confirm(list, 2, "是否要重修课程《计算机基础》吗？", R.id.alertmsgSure);
        waitFor(() -> dialogText(R.id.alertmsgContent).startsWith("您这学期需要重考"));
        replyWith("oops");
        clickDialog(R.id.alertmsgCancel);
        waitForToast("沿用平时成绩失败！");
        assertLoadingClosed(a);
    }

    /**
     * With no network, all three tabs have to fail to load with the same message.
     */
    @Test
    public void bookingScreensShowNoNetMessageAndStopLoading() throws Exception {
        noNet();
        launchFailing(CANNOT_LOAD, OrderTabs_tab_yyxx.class, null);
        launchFailing(CANNOT_LOAD, OrderTabs_tab_yyks.class, null);
        launchFailing(CANNOT_LOAD, OrderTabs_tab_yybylw.class, null);
    }

    /**
     * Row 2 offers a retake. After the score dialog, cancel keeps the usual score, which posts
     * isRedoCourseExam Y and books the exam as type 7.
     */
    @Test
    public void retakeKeepsUsualScoreAfterScoreCheckThenBooksExam() throws Exception {
        ListView list = filledList(launch(OrderTabs_tab_yyks.class, null), R.id.custom_list);
        assertEquals("重修", action(list, 2));
        confirm(list, 2, "是否要重修课程《计算机基础》吗？", R.id.alertmsgSure);
        waitFor(() -> dialogText(R.id.alertmsgContent).startsWith("您这学期需要重考，上学期的平时成绩为60分。"));
        assertEquals("确定提示", dialogText(R.id.alertmsgTitle));
        clickDialog(R.id.alertmsgCancel);
        waitForAction(list, 2, "取消预约");
        assertEquals("Y", server.lastForm.get("course-orderexam-isuserscore.html").get("isRedoCourseExam"));
        assertEquals("7", type("orderExam", 2));
    }

    /**
     * The exam counterpart of the study batch check, with the same 300 and 200 mapping.
     */
    @Test
    public void examBookingSaysWhenClosedOrNotYetOpen() {
        server.batchStatus.put("exam", "300");
        launch(OrderTabs_tab_yyks.class, null);
        waitFor(() -> "预约考试已结束,如需帮助请与教务人员联系。".equals(dialogText(R.id.alert_err_txt)));
        server.batchStatus.put("exam", "200");
        launch(OrderTabs_tab_yyks.class, null);
        waitFor(() -> "预约考试时间未到。".equals(dialogText(R.id.alert_err_txt)));
    }

    /**
     * On the thesis row, the cancel button picks one of two choices and posts orderBook 1, and
     * cancelling then resets type to 1 and clears the label. Passing the old booked row back as
     * the recycled view checks that reuse does not keep the stale label.
     */
    @Test
    public void thesisIsBookedAndCancelled() throws Exception {
        ListView list = filledList(launch(OrderTabs_tab_yybylw.class, null), R.id.custom_list);
        confirm(list, 0, "请选择预约《毕业论文》论文或者实践报告？", R.id.alertmsgCancel);
        waitForAction(list, 0, "取消预约");
        View bookedRow = list.getAdapter().getView(0, null, list);
        assertEquals("8", type("orderGraduatePaper", 0));
        assertEquals("1", server.lastForm.get("course-orderstudy.html").get("orderBook"));
        confirm(list, 0, "是否要取消对《毕业论文》课程的预约吗？", R.id.alertmsgSure);
        waitFor(() -> "已取消《毕业论文》的预约！".equals(dialogText(R.id.alertmsgContent)));
        assertEquals("1", type("orderGraduatePaper", 0));
        waitForAction(list, 0, "");
        View reused = list.getAdapter().getView(0, bookedRow, list);
        assertEquals("", ((TextView) reused.findViewById(R.id.yyxx_txt1)).getText().toString());
    }
}

/*
 * Tests the student's own info screens against the stub server: exam arrangements, feedback, fee
 * payments, scores, the student record and teachers. Most tests just load a list and read row
 * text. The feedback tests also check what reached the server, and use replyWith and noNet from
 * PlatformCase to stand in for a refusing or unreachable platform.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;

import app.com.intnetlearnplatform.R;

import com.app.learnactivity.myinfo.UserInfo_exam;
import com.app.learnactivity.myinfo.UserInfo_feedback;
import com.app.learnactivity.myinfo.UserInfo_payfee;
import com.app.learnactivity.myinfo.UserInfo_score;
import com.app.learnactivity.myinfo.UserInfo_studentinfo;
import com.app.learnactivity.myinfo.UserInfo_teacher;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My info: exams, feedback, fees, scores, the student record and teachers. */
public class MyInfoTest extends PlatformCase {

    @Test
    public void examArrangementsShow() {
        ListView list = filledList(launch(UserInfo_exam.class, null), R.id.userinf_studentinfolist);
        assertEquals("高等数学", rowText(list, 0, R.id.exam_txt1));
        // Exam form and seat share one line, joined with a slash.
        assertTrue(rowText(list, 0, R.id.exam_txt).contains("考试形式/座位：笔试 / 12"));
        assertTrue(rowText(list, 1, R.id.exam_txt).contains("考试地址：机房B203"));
    }

    @Test
    public void feedbackIsSentAndStored() {
        Activity a = launch(UserInfo_feedback.class, null);
        ((EditText) a.findViewById(R.id.review_txt)).setText("视频加载有点慢");
        a.findViewById(R.id.review_fb).performClick();
        // The stub server keeps each feedback form it receives, so one entry means exactly one
        // submission.
        waitFor(() -> server.feedback.size() == 1);
        Map<String, String> sent = server.feedback.get(0);
        assertEquals("视频加载有点慢", sent.get("content"));
        // The user id comes from what login set on the application, not from anything typed.
        assertEquals("U1001", sent.get("userid"));
        // Success is shown in the error dialog's text view, and the input is cleared afterwards.
        waitFor(() -> "反馈成功！".equals(dialogText(R.id.alert_err_txt)));
        assertEquals("", text(a, R.id.review_txt));
    }

    @Test
    public void feedbackTheServerDoesNotConfirmFailsAndKeepsItsText() throws Exception {
        // A reply with code "1" is expected to count as a refusal: the failure dialog shows and
        // the typed text stays for another try.
        replyWith("{\"code\":\"1\"}");
        Activity a = launch(UserInfo_feedback.class, null);
        ((EditText) a.findViewById(R.id.review_txt)).setText("视频加载有点慢");
        a.findViewById(R.id.review_fb).performClick();
        waitFor(() -> "反馈失败！".equals(dialogText(R.id.alert_err_txt)));
        assertEquals("视频加载有点慢", text(a, R.id.review_txt));
    }

    @Test
    public void emptyFeedbackIsRefusedAndNothingSent() {
        Activity a = launch(UserInfo_feedback.class, null);
        ((EditText) a.findViewById(R.id.review_txt)).setText("  ");
        // Two spaces count as empty, so the text is trimmed before the check and no
        // feedback-info.html request is made.
        a.findViewById(R.id.review_fb).performClick();
        assertEquals("反馈内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests.contains("feedback-info.html"));
    }

    @Test
    public void feePaymentsShow() {
        ListView list = filledList(launch(UserInfo_payfee.class, null), R.id.userinf_studentinfolist);
        assertEquals("2025", rowText(list, 0, R.id.payfee_txt1));
        assertEquals("200", rowText(list, 0, R.id.payfee_txt3));
        assertEquals("3200", rowText(list, 1, R.id.payfee_txt4));
    }

    @Test
    public void scoresAndCreditsShow() {
        Activity a = launch(UserInfo_score.class, null);
        ListView list = filledList(a, R.id.userinf_examlist);
        assertEquals("课程名称：计算机基础", rowText(list, 0, R.id.score_txt2));
        assertEquals("综合成绩：72", rowText(list, 1, R.id.score_txt7));
        // The graduation credit totals sit outside the list, in their own text views.
        assertEquals("毕业总学分：80", text(a, R.id.byzxf));
        assertEquals("毕业论文申请最低学分：70", text(a, R.id.bylwsqzdxf));
    }

    @Test
    public void studentRecordShowsAndSendsDeviceId() {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Sets the emulated device id, which the screen is expected to send as mobileKey with its
        // request.
        shadowOf(tm).setDeviceId("860000000000001");
        ListView list = filledList(launch(UserInfo_studentinfo.class, null), R.id.userinf_studentinfolist);
        assertEquals("学号", rowText(list, 1, R.id.userinfo_studentinfo_name));
        assertEquals("S1001", rowText(list, 1, R.id.userinfo_studentinfo_content));
        // A field with no value shows as an empty string rather than as a placeholder.
        assertEquals("", rowText(list, 4, R.id.userinfo_studentinfo_content));
        assertEquals("860000000000001", server.lastForm.get("studentinfo-getinfo.html").get("mobileKey"));
    }

    @Test
    public void teachersShow() {
        ListView list = filledList(launch(UserInfo_teacher.class, null), R.id.userinf_studentinfolist);
        assertEquals("主讲老师(Email)：李老师(li@learn.example)", rowText(list, 0, R.id.teacher_txt2));
        // Rows 1 and 2 leave the third teacher line empty.
        assertEquals("", rowText(list, 1, R.id.teacher_txt3));
        assertEquals("", rowText(list, 2, R.id.teacher_txt3));
    }

    @Test
    public void infoScreensShowNoNetMessages() throws Exception {
        noNet();
        launchFailing(CANNOT_LOAD, UserInfo_score.class, null);
        launchFailing(CANNOT_LOAD, UserInfo_studentinfo.class, null);
        launchFailing(CANNOT_LOAD, UserInfo_exam.class, null);
        launchFailing(CANNOT_LOAD, UserInfo_payfee.class, null);
        launchFailing(CANNOT_LOAD, UserInfo_teacher.class, null);
        // Feedback loads nothing when it opens, so the network failure only shows once the form is
        // sent, as the network-check toast.
        Activity a = launch(UserInfo_feedback.class, null);
        ((EditText) a.findViewById(R.id.review_txt)).setText("无法登录");
        a.findViewById(R.id.review_fb).performClick();
        waitForToast("请检查你的网络连接！");
    }
}

/*
 * Drives the chapter-practice screens end to end against the platform server's data for chapter
 * P11 and student S1001. These screens are the practice tree, the chapter summary and the question
 * pager with its answer card. The helpers reach into the pager and into the card table by
 * position. answer() picks options and saves one page, and summary() opens the chapter summary
 * again to read its counts. Within a test the server's saved answers and submitted flags carry
 * over, so answers must be saved before submitting, and the summary or a reopened test reads what
 * the submission left.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import app.com.intnetlearnplatform.R;

import com.app.learnactivity.mycourse.CourseTestActivity;
import com.app.learnactivity.mycourse.CourseTestIndexActivity;
import com.app.learnactivity.mycourse.CourseTestTree;
import com.app.util.CircleImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Chapter practice: the practice tree, a chapter's practice and the test itself. */
public class PracticeTest extends PlatformCase {
    /**
     * Card button fill colours as ARGB values. The tests wait for YELLOW after a page is saved,
     * and after submission question 2, whose saved AC differs from the key ABC, shows BLUE.
     */
    private static final int YELLOW = 0xffefda25, BLUE = 0xff1d8ae7;

    /**
     * Blocks until the pager has its adapter and the card has built its first button, so callers
     * can use page() and cardButton() straight away; cardButton returning null until then is what
     * the wait polls on.
     */
    private static CourseTestActivity test() {
        CourseTestActivity a = launch(CourseTestActivity.class, extras("nodeid", "P11", "stuid", "S1001"));
        ViewPager pager = (ViewPager) a.findViewById(R.id.readerViewPager);
        waitFor(() -> pager.getAdapter() != null && cardButton(a, 1) != null);
        return a;
    }

    /** The shown page of question num. */
    private static View page(Activity a, int num) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.readerViewPager);
        // The pager index is 0-based, so question 3 is item 2.
        pager.setCurrentItem(num - 1);
        // Idling the main looper lets the pager lay out the new page and its neighbours before
        // they are searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The pager also holds neighbouring pages as children, in no order tied to the question,
        // so the page is found by its type label, which starts with the number and a dot, such as
        // "2.".
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            if (((TextView) p.findViewById(R.id.test_type)).getText().toString().startsWith(num + ".")) {
                return p;
            }
        }
        throw new AssertionError("no page " + num);
    }

    /** The drawable resource behind the icon of an option row on a page. */
    private static int optionIcon(View page, int option) {
        // The icon is the row's first child, and Robolectric's shadow reports which resource its
        // background was built from; the tests tell chosen options (u23) from unchosen ones (u19)
        // this way.
        return shadowOf(((ViewGroup) page.findViewById(option)).getChildAt(0).getBackground()).getCreatedFromResId();
    }

    private static CircleImageView cardButton(Activity a, int num) {
        TableLayout card = (TableLayout) a.findViewById(R.id.test_ll);
        // The card holds five buttons per row: question 7 gives row 1, column 1, and question 5
        // gives row 0, column 4.
        int row = (num - 1) / 5, col = (num - 1) % 5;
        // Returns null while the row for that question is not built yet, which test() polls on.
        if (card.getChildCount() <= row) {
            return null;
        }
        // Each cell is a group whose first child is the round button.
        return (CircleImageView) ((ViewGroup) ((ViewGroup) card.getChildAt(row)).getChildAt(col)).getChildAt(0);
    }

    private static int cardColor(Activity a, int num) {
        // The button's drawable is cast to ShapeDrawable, and its paint colour is compared against
        // YELLOW, BLUE and opaque white.
        return ((ShapeDrawable) cardButton(a, num).getDrawable()).getPaint().getColor();
    }

    private static void answer(Activity a, int num, int... options) {
        View p = page(a, num);
        for (int o : options) {
            // Index 0 of the id table is a placeholder, so option numbers run from 1 to 4.
            // Clicking an option that is already chosen unchooses it, which the empty-answer test
            // relies on.
            p.findViewById(new int[] { 0, R.id.option1, R.id.option2, R.id.option3, R.id.option4 }[o]).performClick();
        }
        // The save reply comes back later, so callers wait on the card colour rather than
        // asserting at once.
        p.findViewById(R.id.test_save).performClick();
    }

    private static String summary(int id) {
        // Launches a new summary screen on each call, so it reads the server's state at that
        // moment.
        Activity index = launch(CourseTestIndexActivity.class, extras("nodeid", "P11", "stuid", "S1001", "name", "函数"));
        TextView status = (TextView) index.findViewById(R.id.status_tv);
        // The status stays empty until the summary reply has been shown.
        waitFor(() -> status.getText().length() > 0);
        return ((TextView) index.findViewById(id)).getText().toString();
    }

    @Test
    public void practiceTreeCollapsesExpandsAndOpensChapterPractice() {
        // Course C01's practice tree from the server has five nodes: two chapters, the first with
        // two sections and the second with one.
        Activity a = launch(CourseTestTree.class, extras("courseid", "C01", "coursename", "高等数学", "term", "1"));
        ListView list = filledList(a, R.id.coursetree_list);
        // The deadline text comes from the ednTime field of the tree reply.
        assertEquals("截止时间：2027-01-31", ((TextView) a.findViewById(R.id.deadline)).getText().toString());
        assertEquals(5, list.getAdapter().getCount());
        // Clicking the first chapter collapses its two sections, leaving 5 - 2 = 3 rows, so row 1
        // becomes the second chapter.
        shadowOf(list).performItemClick(0);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("导数与微分", rowText(list, 1, R.id.coursetreetxt1));
        // A second click on the same row expands the chapter again.
        shadowOf(list).performItemClick(0);
        assertEquals(5, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        // Row 1 is section P11, which is marked as having a practice, so its button shows. Row 2,
        // P12, has no practice, and its button is invisible but still takes its space.
        assertEquals(View.VISIBLE, row.findViewById(R.id.moreBtn).getVisibility());
        assertEquals(View.INVISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.moreBtn).getVisibility());
        row.findViewById(R.id.moreBtn).performClick();
        // moreBtn starts the chapter practice and passes both the section id and the student id.
        Intent practice = shadowOf(a).getNextStartedActivity();
        assertEquals(CourseTestIndexActivity.class.getName(), practice.getComponent().getClassName());
        assertEquals("P11", practice.getStringExtra("nodeid"));
        assertEquals("S1001", practice.getStringExtra("stuid"));
    }

    @Test
    public void chapterPracticeShowsCountsAndOpensTest() {
        CourseTestIndexActivity a = launch(CourseTestIndexActivity.class,
                extras("nodeid", "P11", "stuid", "S1001", "name", "函数"));
        TextView status = (TextView) a.findViewById(R.id.status_tv);
        // The counts arrive after launch, so the test waits on the status, which reads 未完成 before
        // any submission.
        waitFor(() -> "未完成".equals(status.getText().toString()));
        // The total is the three questions the server holds for P11.
        assertEquals("共3题", ((TextView) a.findViewById(R.id.cw_test_total)).getText().toString());
        // The activity's click handler is called directly with no view, and it starts the test
        // screen for the same node.
        a.click(null);
        Intent test = shadowOf(a).getNextStartedActivity();
        assertEquals(CourseTestActivity.class.getName(), test.getComponent().getClassName());
        assertEquals("P11", test.getStringExtra("nodeid"));
    }

    @Test
    public void answersAreSavedPageByPageAndSubmitted() {
        CourseTestActivity a = test();
        // The pager opens on question 1.
        assertEquals(0, ((ViewPager) a.findViewById(R.id.readerViewPager)).getCurrentItem());
        answer(a, 1, 1);
        waitFor(() -> cardColor(a, 1) == YELLOW);
        // Option 1 of question 1 is saved as "A".
        assertEquals("A", server.savedAnswers.get("S1001").get("Q1"));
        // A successful save moves the pager on to the next question.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.readerViewPager)).getCurrentItem());
        answer(a, 2, 1, 3);
        waitFor(() -> cardColor(a, 2) == YELLOW);
        answer(a, 3, 1);
        waitFor(() -> cardColor(a, 3) == YELLOW);
        // Options 1 and 3 of question 2 were saved together as "AC".
        assertEquals("AC", server.savedAnswers.get("S1001").get("Q2"));
        // Option 1 of the true/false question 3 was saved as "T".
        assertEquals("T", server.savedAnswers.get("S1001").get("Q3"));

        a.findViewById(R.id.submitBtn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation compares the question count with the saved answers, 3 of 3 here.
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith("本讲练习共有3道题，现提交3题"));
        // In this dialog the negative button is the one that submits.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "提交成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // The positive button of the success dialog ends the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(a::isFinishing);

        assertEquals("完成", summary(R.id.status_tv));
        // Against the keys A, ABC and T, the saved A, AC and T give 2 right answers.
        assertEquals("2", summary(R.id.correct_num_tv));
        CourseTestActivity again = test();
        // The test is opened again after submission. Question 2, answered wrongly, shows BLUE, its
        // page shows the key ABC, and its save button is hidden.
        assertEquals(BLUE, cardColor(again, 2));
        View q2 = page(again, 2);
        assertEquals("ABC", ((TextView) q2.findViewById(R.id.answer_tv)).getText().toString());
        assertEquals(View.INVISIBLE, q2.findViewById(R.id.test_save).getVisibility());
    }

    @Test
    public void savedAnswerComesBackWhenTestIsOpenedAgain() {
        CourseTestActivity a = test();
        // Saves options 2 and 4 for question 2 only.
        answer(a, 2, 2, 4);
        waitFor(() -> cardColor(a, 2) == YELLOW);
        // A second test screen loads the saved answer back from the server. Question 2 stays
        // YELLOW, and the unanswered question 1 is opaque white.
        CourseTestActivity again = test();
        assertEquals(YELLOW, cardColor(again, 2));
        assertEquals(0xffffffff, cardColor(again, 1));
        // Tapping card button 3 moves the pager to item 2, because the index is 0-based.
        cardButton(again, 3).performClick();
        assertEquals(2, ((ViewPager) again.findViewById(R.id.readerViewPager)).getCurrentItem());
        View q2 = page(again, 2);
        // The restored choices put icon u23 on options 2 and 4 and u19 on option 1.
        assertEquals(R.drawable.u23, optionIcon(q2, R.id.option2));
        assertEquals(R.drawable.u19, optionIcon(q2, R.id.option1));
        assertEquals(R.drawable.u23, optionIcon(q2, R.id.option4));
    }

    @Test
    public void emptyAnswerIsRefusedEvenAfterUnchoosing() {
        CourseTestActivity a = test();
        // Saving with no option chosen is refused with a dialog.
        answer(a, 1);
        assertEquals("答案不能为空，请选择答案", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Clicking option 1 twice chooses it and then unchooses it, so the answer is empty again
        // and refused the same way.
        answer(a, 1, 1, 1);
        assertEquals("答案不能为空，请选择答案", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Neither refusal reached the server, which records each request by the last part of its
        // path.
        assertFalse(server.requests.contains("save.html"));
    }

    @Test
    public void practiceScreensShowNoNetMessageAndStopLoading() throws Exception {
        noNet();
        // Each of the three practice screens is expected to fail with the CANNOT_LOAD message when
        // no network is available.
        launchFailing(CANNOT_LOAD, CourseTestTree.class, extras("courseid", "C01"));
        launchFailing(CANNOT_LOAD, CourseTestIndexActivity.class, extras("nodeid", "P11", "stuid", "S1001", "name", "函数"));
        Activity a = launchFailing(CANNOT_LOAD, CourseTestActivity.class, extras("nodeid", "P11", "stuid", "S1001"));
        // With no test loaded, submit opens no confirmation dialog.
        a.findViewById(R.id.submitBtn).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void unreadableRepliesEndLoadingWithAFailureMessage() throws Exception {
        CourseTestActivity a = test();
        // After replyWith("{}"), the save, submit and reload below each get a reply the screens
        // can't read. Each must end with its failure message and with the loading indicator
        // closed.
        replyWith("{}");
        answer(a, 1, 1);
        waitForToast("保存失败");
        assertLoadingClosed(a);
        a.findViewById(R.id.submitBtn).performClick();
        // As in the full run, the negative button confirms the submit.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitForToast("提交失败");
        assertLoadingClosed(a);
        // Loading the test again fails the same way it does with no network.
        launchFailing(CANNOT_LOAD, CourseTestActivity.class, extras("nodeid", "P11", "stuid", "S1001"));
    }
}

/*
 * Tests the message screens against the stub server: the course-notice and affairs-notice tabs,
 * one message's content, and its attachment list. Opening a message lowers the application's
 * unread count only for unread rows; the count starts at 2, set by PlatformCase.login. Results
 * from the content screen are handed back to the list with receiveResult, as the host would do.
 * The refresh test swaps in replyWith's fixed empty reply to check that the rows already shown
 * still work.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import app.com.intnetlearnplatform.R;

import com.app.learnactivity.mymsg.AttachsList;
import com.app.learnactivity.mymsg.MsgTabs_tab_kcgg;
import com.app.learnactivity.mymsg.MsgTabs_tab_swtz;
import com.app.learnactivity.mymsg.Msg_content;

import org.junit.Test;

/** Messages: course and affairs notices, a message and its attachments. */
public class MessagesTest extends PlatformCase {

    /**
     * Builds a fresh row view and reads the text color of one view in it, which tells a read
     * notice from an unread one.
     */
    private static int titleColor(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void openingUnreadCourseNoticeLowersCountAndMarksItRead() throws Exception {
        Activity a = launch(MsgTabs_tab_kcgg.class, null);
        ListView list = filledList(a, R.id.custom_list);
        assertEquals("期末考试安排", rowText(list, 0, R.id.kcggkcname));
        // Unread notices show their title in red.
        assertEquals(Color.RED, titleColor(list, 0, R.id.kcggtitle));
        shadowOf(list).performItemClick(0);
        // Opening an unread notice lowers the count from 2 to 1.
        assertEquals(1, app.getMsgcount());
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("K1", open.getStringExtra("msgid"));
        Activity msg = open(open);
        waitFor(() -> text(msg, R.id.msg_detail_title).equals("期末考试安排"));
        assertEquals("课程公告", text(msg, R.id.msgcontent_bartitle));
        // The stub server records the notice as read once its content has loaded.
        assertTrue(server.courseNotices.getJSONObject(0).getBoolean("isRead"));
        ((Msg_content) msg).msgdetailBack(null);
        // The back handler is called directly and is expected to set result code 200. The list
        // then receives that result and shows the row as read, in black.
        assertEquals(200, shadowOf(msg).getResultCode());
        shadowOf(a).receiveResult(open, 200, new Intent());
        // Idling the main looper lets the list handle the result and redraw.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Color.BLACK, titleColor(list, 0, R.id.kcggtitle));
        // Neither row 1 nor the now-read row 0 changes the count from 1, so only unread notices
        // lower it.
        shadowOf(list).performItemClick(1);
        assertEquals(1, app.getMsgcount());
        shadowOf(list).performItemClick(0);
        assertEquals(1, app.getMsgcount());
    }

    @Test
    public void openingUnreadAffairsNoticeLowersCount() {
        Activity a = launch(MsgTabs_tab_swtz.class, null);
        ListView list = filledList(a, R.id.custom_list);
        assertEquals("选课通知", rowText(list, 0, R.id.msg_tab1_title));
        assertEquals("教务处", rowText(list, 0, R.id.textView3));
        // Row 1 of the affairs tab is already read, so opening it leaves the count at 2.
        shadowOf(list).performItemClick(1);
        assertEquals(2, app.getMsgcount());
        assertEquals("T2", shadowOf(a).getNextStartedActivity().getStringExtra("msgid"));
        // Row 0 is unread and lowers the count to 1; its intent carries msgType "swtz" for the
        // content screen.
        shadowOf(list).performItemClick(0);
        assertEquals(1, app.getMsgcount());
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("T1", open.getStringExtra("msgid"));
        assertEquals("swtz", open.getStringExtra("msgType"));
        shadowOf(a).receiveResult(open, 200, new Intent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(list).performItemClick(0);
        assertEquals(1, app.getMsgcount());
    }

    @Test
    public void rowsStillOpenWhatTheyShowAfterARefreshFindsNone() throws Exception {
        Activity notices = launch(MsgTabs_tab_kcgg.class, null);
        ListView list = filledList(notices, R.id.custom_list);
        // Both screens are filled from the stub server before the proxy changes, so their rows
        // come from real data.
        Activity attachs = launch(AttachsList.class, extras("msgid", "T1"));
        ListView files = filledList(attachs, R.id.userinf_studentinfolist);
        // From here on, every request, both refreshes included, gets code "0", which is treated as
        // nothing found.
        replyWith("{\"code\":\"0\"}");
        ((MsgTabs_tab_kcgg) notices).onRefresh();
        waitForToast("没有相关的课程公告");
        shadowOf(list).performItemClick(0);
        // After the empty refresh, the first notice row still opens K1.
        assertEquals("K1", started(notices).getStringExtra("msgid"));
        ((AttachsList) attachs).onRefresh();
        waitForToast("没有附件数据");
        // The attachment row at position 1 still opens its file address through a view intent.
        shadowOf(files).performItemClick(1);
        assertEquals("http://learn.example/edu3/attach/t1.xls", started(attachs).getDataString());
    }

    @Test
    public void messageShowsItsTextAndOpensAttachmentsThatOpenTheirUrl() {
        Activity msg = launch(Msg_content.class, extras("msgid", "K1", "msgType", "kcgg"));
        waitFor(() -> text(msg, R.id.msg_detail_title).equals("期末考试安排"));
        WebView web = (WebView) msg.findViewById(R.id.msg_detail_webView);
        // The body is given to the WebView as data with a base URL, and the image source is
        // expected to be an absolute address on the platform.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data
                .contains("<img src=\"http://learn.example/edu3/img/k1.png\""));
        View attachs = msg.findViewById(R.id.attachs);
        assertEquals(View.VISIBLE, attachs.getVisibility());
        // The attachments button, shown because K1 has files, opens AttachsList.
        attachs.performClick();
        Activity list = follow(msg);
        assertTrue(list instanceof AttachsList);
        ListView rows = filledList(list, R.id.userinf_studentinfolist);
        assertEquals("考试安排.pdf", rowText(rows, 0, R.id.attachsname));
        // Tapping a file starts an ACTION_VIEW intent for its address, handing it to whatever app
        // can open it.
        shadowOf(rows).performItemClick(0);
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://learn.example/edu3/attach/k1.pdf", view.getDataString());
    }

    @Test
    public void messageWithoutAttachmentsHidesButtonAndListSaysNone() {
        Activity msg = launch(Msg_content.class, extras("msgid", "K2", "msgType", "kcgg"));
        waitFor(() -> text(msg, R.id.msg_detail_title).equals("作业提交提醒"));
        // K2 has no files, so its attachments button is GONE, taken out of the layout rather than
        // just hidden, and its list shows the no-attachments toast.
        assertEquals(View.GONE, msg.findViewById(R.id.attachs).getVisibility());
        launch(AttachsList.class, extras("msgid", "K2"));
        waitForToast("没有附件数据");
    }

    @Test
    public void messageScreensShowNoNetMessageAndStopLoading() throws Exception {
        // When connections are reset, the two lists and the content screen show the network-check
        // toast, while AttachsList shows CANNOT_LOAD instead.
        noNet();
        launchFailing("请检查你的网络连接！", MsgTabs_tab_kcgg.class, null);
        launchFailing("请检查你的网络连接！", MsgTabs_tab_swtz.class, null);
        launchFailing("请检查你的网络连接！", Msg_content.class, extras("msgid", "K1", "msgType", "kcgg"));
        launchFailing(CANNOT_LOAD, AttachsList.class, extras("msgid", "K1"));
    }
}

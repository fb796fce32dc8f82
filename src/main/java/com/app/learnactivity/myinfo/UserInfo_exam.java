/*
 * Fetches the current student's exam schedule from the server and shows it in a pull-to-refresh
 * list. onCreate shows a loading dialog and spinner, registers with the application object and
 * builds the Handler, then calls getData, which posts the student id on a worker thread. A blank
 * or "NO_NET" reply, or a reply without a "code" key, posts 0; code "1" posts 1; any other code
 * posts 2. On the main thread, 1 runs setList, which formats each entry into a title and a text
 * block for Exam_adapter, while 0 or 2 shows a toast; each case hides the dialog and spinner.
 */
package com.app.learnactivity.myinfo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.com.intnetlearnplatform.R;

import com.app.learnactivity.alert.MyAlertDialog;
import com.app.util.ApplicationUtil;
import com.app.util.HttpUtil;
import com.app.util.StringToJson;
import com.app.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*
 * 考试安排
 * 
 */
public class UserInfo_exam extends Activity implements SwipeRefreshLayout.OnRefreshListener
{
  ListView listview = null;

  private MyAlertDialog ad = null;

  private ApplicationUtil appcache;

  /**
   * Replaced by each successful parse in getData and read by setList; its "data" entry is expected
   * to be a list of maps.
   */
  private Map<String, Object> mydata = new HashMap<String, Object>();

  private TextView msgtitle;

  private SwipeRefreshLayout mSwipeLayout;

  private Handler handler;

  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );

    this.setContentView( R.layout.custom_userinfo_studentinfo );

    listview = (ListView) this.findViewById( R.id.userinf_studentinfolist );

    msgtitle = (TextView) findViewById( R.id.msgbartitle );
    msgtitle.setText( "我的考试安排" );

    mSwipeLayout = (SwipeRefreshLayout) findViewById( R.id.reflush_list );
    mSwipeLayout.setOnRefreshListener( this );
    mSwipeLayout.setColorScheme( android.R.color.holo_blue_bright, android.R.color.holo_green_light,
        android.R.color.holo_orange_light, android.R.color.holo_red_light );

    ad = new MyAlertDialog( this, "正在加载考试安排数据\n请稍等..", "#ffffff", R.layout.custom_alert_loading,
        R.id.load_txt );
    ad.show();

    mSwipeLayout.setRefreshing( true );
    // setcache must run before getData, whose thread reads the student id from appcache. updateUi
    // must also run first so that handler exists when the thread posts.
    setcache();

    updateUi();

    getData();

  }

  public void updateUi()
  {
    handler = new Handler()
    {
      public void handleMessage( Message msg )
      {
        switch ( msg.what )
        {
          case 0:
            closeAlert();
            mSwipeLayout.setRefreshing( false );
            Toast.makeText( UserInfo_exam.this, "无法加载数据,请检查你的网络连接或者联系我们！", Toast.LENGTH_LONG ).show();
            break;
          // Code 1 only arrives after mydata has been replaced with a reply whose code is "1".
          case 1:
            mSwipeLayout.setRefreshing( true );
            setList();
            closeAlert();
            mSwipeLayout.setRefreshing( false );
            break;
          case 2:
            closeAlert();
            mSwipeLayout.setRefreshing( false );
            Toast.makeText( UserInfo_exam.this, "没有相关的考试信息", Toast.LENGTH_LONG ).show();
            break;
        }
        super.handleMessage( msg );
      }
    };

  }

  public void setList()
  {
    ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

    ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    try
    {
      // A non-list "data" value throws ClassCastException, which the catch handles as code 2.
      list = (ArrayList<Map<String, Object>>) mydata.get( "data" );
      if ( list != null && list.size() > 0 )
      {
        for ( Map<String, Object> m : list )
        {
          Map<String, Object> ma = new HashMap<String, Object>();

          StringBuffer text = new StringBuffer();

          ma.put( "txt1", m.get( "courseName" ) );

          // Each line ends in <br/>. For example, examType "A" and seat "12" give a first line
          // ending "A / 12<br/>", and a missing key appears as the text "null".
          text.append( "考试形式/座位：" + m.get( "examType" ) + " / " + m.get( "seat" ) + "<br/>" );
          text.append( "考试时间：" + m.get( "ecamTime" ) + "<br/>" );
          text.append( "考试地址：" + m.get( "ecamAddr" ) + "<br/>" );

          ma.put( "txt", text.toString() );

          data.add( ma );

        }

        Exam_adapter mSchedule = new Exam_adapter( this, data, R.layout.custom_userinfo_exam_item, new String[] {
            "txt1", "txt" }, new int[] { R.id.exam_txt1, R.id.exam_txt } );

        listview.setAdapter( mSchedule );
      }
      else
      {
        // This runs inside the Handler, so the toast follows once the current message finishes.
        sendMessage( 2 );
      }
    }
    catch ( Exception e )
    {
      e.printStackTrace();
      sendMessage( 2 );
    }

  }

  private void sendMessage( int what )
  {
    Message msg = new Message();
    msg.what = what;
    handler.sendMessage( msg );
  }

  public void getData()
  {
    new Thread( new Runnable()
    {

      @Override
      public void run()
      {
        Map<String, Object> map = new HashMap<String, Object>( 0 );

        // The student id comes from the application object set in setcache.
        map.put( "stuid", appcache.getStuid() );

        String result = HttpUtil
            .getResultByPost(
                "http://edu.example:80/edu3/edu3/app/urlto/studentinfo-myExamination.html",
                map, UserInfo_exam.this, null );

        // A blank reply, or one equal to "NO_NET", is treated as no network and posts code 0.
        if ( !SysUtil.isBlank( result ) && !"NO_NET".equals( result ) )
        {
          mydata = StringToJson.parseJSON2Map( result );
          if ( mydata != null && mydata.size() > 0 && mydata.containsKey( "code" ) )
          {
            // Only a String equal to "1" counts as success.
            if ( "1".equals( mydata.get( "code" ) ) )
            {
              sendMessage( 1 );
            }
            else
            {
              sendMessage( 2 );
            }
          }
          else
          {
            sendMessage( 0 );
          }
        }
        else
        {
          sendMessage( 0 );
        }
      }
    } ).start();
  }

  public void setcache()
  {
    appcache = (ApplicationUtil) getApplication();
    appcache.addActivity( this );
  }

  private void closeAlert()
  {
    if ( ad != null )
    {
      ad.dismiss();
    }
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    closeAlert();
  }

  public void msgdetailBack( View v )
  {
    this.finish();
  }

  @Override
  public void onRefresh()
  {
    // Pull-to-refresh repeats the request without showing the loading dialog again; the Handler
    // resets the spinner.
    getData();
  }
}

/*
 * Shows a pull-to-refresh list of videos built from JSON carried in the launching Intent's "data"
 * extra, and opens VideoActivity for a tapped row. onCreate shows a loading dialog and spinner,
 * creates the Handler, then calls getData. getData's worker thread parses the extra into mydata
 * and posts code 0 (nothing parsed or no "code" key), 1 (code "1") or 2 (any other code). The
 * Handler runs on the main thread: for 1 it fills the list through setList, otherwise it shows a
 * toast, and each case hides the dialog and spinner. The click listener reads rows back from the
 * same mydata by position.
 */
package com.app.learnactivity.mycourse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.com.intnetlearnplatform.R;

import com.app.learnactivity.alert.MyAlertDialog;
import com.app.util.ApplicationUtil;
import com.app.util.StringToJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VideoList extends Activity implements SwipeRefreshLayout.OnRefreshListener
{

  private ListView listview = null;

  private MyAlertDialog ad = null;

  /**
   * Replaced wholesale by each getData run. Both setList and the click listener cast its "data"
   * entry to a list of maps and rely on the same entry order.
   */
  private Map<String, Object> mydata = new HashMap<String, Object>();

  private SwipeRefreshLayout mSwipeLayout;

  private ApplicationUtil appcache;

  private TextView bartitle;

  /**
   * Created by updateUi on the main thread, so messages from the worker thread are handled there;
   * sendMessage needs it to exist first.
   */
  private Handler handler;

  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );

    setContentView( R.layout.custom_userinfo_studentinfo );

    listview = (ListView) findViewById( R.id.userinf_studentinfolist );

    bartitle = (TextView) findViewById( R.id.msgbartitle );
    bartitle.setText( "视频" );

    mSwipeLayout = (SwipeRefreshLayout) findViewById( R.id.reflush_list );
    mSwipeLayout.setOnRefreshListener( this );
    mSwipeLayout.setColorScheme( android.R.color.holo_blue_bright, android.R.color.holo_green_light,
        android.R.color.holo_orange_light, android.R.color.holo_red_light );

    ad = new MyAlertDialog( this, "正在加载视频数据\n请稍等..", "#ffffff", R.layout.custom_alert_loading,
        R.id.load_txt );
    ad.show();
    mSwipeLayout.setRefreshing( true );

    // setcache and updateUi must come before getData, because the worker thread posts through
    // handler as soon as parsing finishes.
    setcache();

    updateUi();

    getData();
  }

  public void setcache()
  {
    appcache = (ApplicationUtil) getApplication();
    appcache.addActivity( this );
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
            Toast.makeText( VideoList.this, "无法加载数据,请检查你的网络连接或者联系我们！", Toast.LENGTH_LONG ).show();
            break;
          case 1:
            mSwipeLayout.setRefreshing( true );
            setList();
            closeAlert();
            mSwipeLayout.setRefreshing( false );
            break;
          case 2:
            closeAlert();
            mSwipeLayout.setRefreshing( false );
            Toast.makeText( VideoList.this, "没有视频数据", Toast.LENGTH_LONG ).show();
            break;
        }
        super.handleMessage( msg );
      }
    };
  }

  private void sendMessage( int what )
  {
    Message msg = new Message();
    msg.what = what;
    handler.sendMessage( msg );
  }

  public void setList()
  {
    ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

    ArrayList<Map<String, Object>> mylist = new ArrayList<Map<String, Object>>();

    try
    {
      // A non-list value throws ClassCastException, which the catch below turns into code 2.
      mylist = (ArrayList<Map<String, Object>>) mydata.get( "data" );
      if ( mylist != null && mylist.size() > 0 )
      {
        for ( Map<String, Object> m : mylist )
        {
          HashMap<String, Object> map = new HashMap<String, Object>();
          map.put( "attachsname", m.get( "nodename" ) );
          // "" + value turns a missing count into the text "null". For example, goodnum 3 and
          // badnum 1 give praiseNum "3", stepNum "1" and a detail line showing both.
          String goodnum = "" + m.get( "goodnum" );
          String badnum = "" + m.get( "badnum" );
          map.put( "attachsdetail", "赞：" + goodnum + "  踩：" + badnum );
          // toString on a missing videoUrl, nodename, matename or mateId throws, and the catch
          // turns this into code 2 with no rows shown.
          map.put( "videoUrl", m.get( "videoUrl" ).toString() );
          map.put( "videoTitle", m.get( "nodename" ).toString() );
          map.put( "nodeName", m.get( "matename" ).toString() );
          map.put( "praiseNum", goodnum );
          map.put( "stepNum", badnum );
          map.put( "mateId", m.get( "mateId" ).toString() );
          list.add( map );
        }

        // Only videoTitle, praiseNum and stepNum are bound to row views; the other keys are
        // carried in the row maps but not shown.
        SimpleAdapter mSchedule = new SimpleAdapter( this, list, R.layout.video_item, new String[] { "videoTitle",
            "praiseNum", "stepNum" }, new int[] { R.id.videoname, R.id.videopraise, R.id.videostep } );

        listview.setAdapter( mSchedule );
        listview.setOnItemClickListener( listener );
      }
      else
      {
        // This runs inside the Handler, so the no-data toast is queued and appears after the
        // current code-1 message finishes.
        sendMessage( 2 );
      }
    }
    catch ( Exception e )
    {
      e.printStackTrace();
      sendMessage( 2 );
    }
  }

  public void getData()
  {
    new Thread( new Runnable()
    {

      @Override
      public void run()
      {

        Bundle bundle = VideoList.this.getIntent().getExtras();

        mydata = StringToJson.parseJSON2Map( bundle.getString( "data" ) );

        if ( mydata != null && mydata.size() > 0 && mydata.containsKey( "code" ) )
        {
          // Only a String equal to "1" matches; a code of any other type falls to code 2.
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
    } ).start();
  }

  private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener()
  {

    @Override
    public void onItemClick( AdapterView<?> arg0, View arg1, int arg2, long arg3 )
    {
      // Position arg2 indexes the raw entries directly. This works because setList adds exactly
      // one row per entry, in order.
      ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) mydata.get( "data" );

      Map<String, Object> map = list.get( arg2 );

      Intent intent = new Intent();
      Bundle b = new Bundle();
      intent.setClass( VideoList.this, VideoActivity.class );

      b.putString( "videoUrl", map.get( "videoUrl" ).toString() );
      b.putString( "videoTitle", map.get( "nodename" ).toString() );
      b.putString( "nodeName", map.get( "matename" ).toString() );
      // parseInt throws NumberFormatException if a count is not plain integer text, for example
      // "3.0".
      b.putInt( "praiseNum", Integer.parseInt( map.get( "goodnum" ).toString() ) );
      b.putInt( "stepNum", Integer.parseInt( map.get( "badnum" ).toString() ) );
      b.putString( "mateId", map.get( "mateId" ).toString() );

      intent.putExtras( b );
      startActivity( intent );
    }
  };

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

  @Override
  public void onRefresh()
  {
    getData();
  }

  /**
   * Takes a View so it can serve as a click handler; it finishes the screen.
   */
  public void msgdetailBack( View v )
  {
    this.finish();
  }
}

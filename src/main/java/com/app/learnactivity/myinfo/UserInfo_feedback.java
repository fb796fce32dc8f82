/*
 * Lets the user type feedback and post it to the server. onCreate registers with the application
 * object, wires the views and Handler in setUpModule, then sizes the window and keeps the keyboard
 * shown. reviewbuttonYes rejects blank text, shows a loading dialog and starts sendReview.
 * sendReview posts the user id, the source "android" and the text on a worker thread, then reports
 * 0 (no network), 1 (status "200" and code "1") or 2 (anything else) to the Handler. The ad field
 * holds whichever dialog is current: the loading one first, then the result alert.
 */
package com.app.learnactivity.myinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.com.intnetlearnplatform.R;

import com.app.adapter.MaxLengthWatcher;
import com.app.learnactivity.alert.MyAlertDialog;
import com.app.util.ApplicationUtil;
import com.app.util.HttpUtil;
import com.app.util.StringToJson;
import com.app.util.SysUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户信息反馈
 * 
 */
@SuppressLint( "HandlerLeak" )
public class UserInfo_feedback extends Activity
{
  private EditText review_txt;

  private TextView review_title;

  private Button review_fb;

  /**
   * Set on the main thread in reviewbuttonYes and read by sendReview's worker thread.
   */
  private String content;

  private Handler handler;

  private ApplicationUtil appcache;

  /**
   * closeAd dismisses whatever dialog this points to; createAlert replaces it with the result
   * alert.
   */
  private MyAlertDialog ad = null;

  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );

    this.setContentView( R.layout.review_dialog );

    setcache();

    setUpModule();

    initialize();
  }

  public void setcache()
  {
    appcache = (ApplicationUtil) getApplication();
    appcache.addActivity( this );
  }

  private void setUpModule()
  {
    review_title = (TextView) findViewById( R.id.review_title );
    review_txt = (EditText) findViewById( R.id.review_txt );
    review_fb = (Button) findViewById( R.id.review_fb );

    review_txt.requestFocus();
    // MaxLengthWatcher is given the limit 100, which matches the hint shown to the user.
    review_txt.addTextChangedListener( new MaxLengthWatcher( 100, review_txt, this ) );

    review_title.setText( "信息反馈" );

    review_txt.setHint( "你可以把你在使用应用中遇到的问题反馈给我们（100字内）" );

    review_fb.setText( "提交" );

    handler = new Handler()
    {
      @Override
      public void handleMessage( Message msg )
      {
        switch ( msg.what )
        {
          case 0:
            closeAd();
            Toast.makeText( UserInfo_feedback.this, "请检查你的网络连接！", Toast.LENGTH_LONG ).show();
            break;
          case 1:
            closeAd();
            // On success the text box is cleared, so pressing submit again without typing hits the
            // blank check.
            review_txt.setText( "" );
            createAlert( "反馈成功！", "#ffffff", R.layout.custom_alert_err, R.id.alert_err_txt );
            break;
          case 2:
            closeAd();
            createAlert( "反馈失败！", "#ffffff", R.layout.custom_alert_err, R.id.alert_err_txt );
            break;
          // Any other code only dismisses the loading dialog.
          default:
            closeAd();
            break;
        }
        super.handleMessage( msg );
      }
    };
  }

  public void reviewbuttonNo( View v )
  {
    this.finish();
  }

  private void createAlert( String title, String color, int layout, int id )
  {
    ad = new MyAlertDialog( UserInfo_feedback.this, title, color, layout, id );
    ad.show();
  }

  private void closeAd()
  {
    if ( ad != null )
    {
      ad.dismiss();
    }
  }

  public void reviewbuttonYes( View v )
  {
    content = "" + review_txt.getText();

    // Blank input shows a toast and sends nothing, so no loading dialog is opened.
    if ( SysUtil.isBlank( content ) )
    {
      Toast.makeText( UserInfo_feedback.this, "反馈内容不能为空！", Toast.LENGTH_LONG ).show();
    }
    else
    {
      ad = new MyAlertDialog( UserInfo_feedback.this, "正在提交反馈信息,请稍等..", "#ffffff",
          R.layout.custom_alert_loading, R.id.load_txt );
      ad.show();

      sendReview();
    }
  }

  public void sendReview()
  {
    new Thread( new Runnable()
    {

      @Override
      public void run()
      {
        // One Message is filled by whichever branch runs and is sent once at the end.
        Message msg = new Message();
        Map<String, Object> map = new HashMap<String, Object>( 0 );

        map.put( "userid", appcache.getUserid() );
        map.put( "from", "android" );
        map.put( "content", content );

        String result = HttpUtil.getResultByPost(
            "http://edu.example:80/edu3/edu3/app/urlto/feedback-info.html", map, UserInfo_feedback.this, null );

        // 处理数据
        if ( !SysUtil.isBlank( result ) && !"NO_NET".equals( result ) )
        {
          map.clear();
          map = StringToJson.parseJSON2Map( result );
          if ( map != null && map.containsKey( "code" ) && map.containsKey( "status" ) )
          {
            // Both values must be the Strings "200" and "1"; anything else, including a reply
            // missing either key, reports failure.
            if ( "200".equals( map.get( "status" ) ) && "1".equals( map.get( "code" ) ) )
            {
              // 反馈成功
              msg.what = 1;
            }
            else
            {
              // 反馈失败
              msg.what = 2;
            }
          }
          else
          {
            msg.what = 2;
          }
        }
        else
        {
          // 没有网络
          msg.what = 0;
        }

        handler.sendMessage( msg );

      }
    } ).start();
  }

  public void initialize()
  {
    // Keeps the soft keyboard shown whenever this window gains focus.
    this.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );

    Window win = this.getWindow();
    WindowManager.LayoutParams lp = win.getAttributes();
    // Stretches the window to fill the screen in both directions.
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    win.setAttributes( lp );

  }
}

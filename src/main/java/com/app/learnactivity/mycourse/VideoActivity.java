/*
 * Plays one micro-course video in a TabActivity, with three tabs below it for video info, comments
 * and play history, each hosted as its own activity. setUpModule obtains the window manager, the
 * video view and the play-history database helper, then initPlay sets the URI and shows a
 * FloatVideoLoad floating view in mode 1. When the media is prepared, that view is replaced by a
 * FloatFrame; on an error, it is replaced by a FloatVideoLoad in mode 2. A Handler stored on the
 * application object accepts what 0 with a "time" int to seek and resume. onPause saves the
 * position per user and course, onStop closes the floating view, and onDestroy stops playback and
 * closes the database.
 */
package com.app.learnactivity.mycourse;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import app.com.intnetlearnplatform.R;

import com.app.adapter.FloatFrame;
import com.app.adapter.FloatVideoLoad;
import com.app.adapter.FloatingFunc;
import com.app.adapter.FullScreenVideoView;
import com.app.adapter.MyReceiver;
import com.app.entity.PlayHistory;
import com.app.jdbc.DBManagerToPlayHistory;
import com.app.util.ApplicationUtil;
import com.app.util.SysUtil;
import com.app.util.VideoUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频播放
 * 
 */
@SuppressLint("ShowToast")
public class VideoActivity extends TabActivity implements View.OnTouchListener {
	private LinearLayout videolayout;
	private RelativeLayout videoTar;
	private FullScreenVideoView myvideo;
	private MediaController mediaController;
	private TabHost mTabHost; // 声明变量TabHost 对象
	private String playUrl; // 播放视频的路径
	private String playName; // 视频名字
	private String nodeName; // 知识点名
	private Uri formatUrl; // 统一不同形式地址
	private String mateId; // 微课程id
	private int praiseNum; // 点赞数目
	private int stepNum; // 踩数目
	private Handler handler;
	private ApplicationUtil applicationUtil;
	/**
	 * Obtained in setUpModule() before initPlay(), which hands it to FloatingFunc and also stores
	 * it on the application object.
	 */
	private WindowManager wm = null;

	/**
	 * Floating view that is shown once the media is prepared, replacing the one created in
	 * initPlay().
	 */
	private FloatFrame myFV = null;
	private FloatVideoLoad myVideoLoad = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);
		// The order matters: initialize() sets applicationUtil, getTheData() fills formatUrl and
		// mateId, and setUpModule() uses both to start playback and build the tabs.
		initialize();
		Bundle data = getIntent().getExtras();
		getTheData(data);
		setUpModule();
	}

	/**
	 * The tab's indicator is a tab_indicator view labelled with the name, and its content is the
	 * activity that the intent starts.
	 */
	public void createTab(String name, Intent intent) {
		mTabHost.addTab(mTabHost.newTabSpec(name).setIndicator(createTabView(name)).setContent(intent));
	}

	// 参数为上面传进来的String
	public View createTabView(String name) {
		View view = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_tab);
		tv.setText(name);
		return view;
	}

	/**
	 * Position in milliseconds, captured in onPause(); a value of 0 means there is nothing to
	 * save.
	 */
	private int currentPosition = 0; // 当前播放点

	/** 进入空白和有视频，需要调用的初始化方法 */
	@SuppressLint("NewApi")
	public void initPlay() {
		// 如果有视频地址就开始解析地址
		if (null != formatUrl) {
			try {
				// The URI is set before the listeners are attached. setVideoURI starts the
				// asynchronous preparation that later fires mPreparedListener.
				myvideo.setVideoURI(formatUrl);
				
				myVideoLoad = new FloatVideoLoad(this, myvideo, mediaController, applicationUtil,1);
				applicationUtil.setFloatLoad(myVideoLoad);
				FloatingFunc.show(this, wm, myVideoLoad, getResources().getDisplayMetrics());
				
				
				
				// 当视频可以播放的时候就调用
				myvideo.setOnPreparedListener(mPreparedListener);
				// 提供一个播放中视频和播放结束时播放条
				mediaController = new MediaController(this);
				// 把MediaController和mVideoView关联起来
				myvideo.setMediaController(mediaController);
				myvideo.setOnErrorListener(errListener);
				applicationUtil.setWm(wm);
				//初始化悬浮窗
				myFV = new FloatFrame(this, myvideo, mediaController, applicationUtil);
				applicationUtil.setFloatFv(myFV);
				applicationUtil.setVideoContext(this);
			} catch (Exception ex) {
			}
		} else { // 如果没有视频就提醒用户！
			myvideo.stopPlayback();
			Toast.makeText(this, "无法解析视频地址！", Toast.LENGTH_LONG).show();
		}
	}

	
	/**
	 * Runs when the media is ready: it closes the floating view that initPlay() showed and shows
	 * myFV in its place.
	 */
	MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			FloatingFunc.close(VideoActivity.this);
			FloatingFunc.show(VideoActivity.this, wm, myFV, getResources().getDisplayMetrics());
			Toast.makeText(VideoActivity.this, "加载视频成功！", Toast.LENGTH_LONG).show();
		}
	};
	
	//视频播放错误
	MediaPlayer.OnErrorListener errListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			try {
				// Blocks the thread that delivered the error for half a second before the floating
				// view is swapped for a mode-2 FloatVideoLoad.
				Thread.sleep(500);
				FloatingFunc.close(VideoActivity.this);
				
				myVideoLoad = new FloatVideoLoad(VideoActivity.this, myvideo, mediaController, applicationUtil,2);
				applicationUtil.setFloatLoad(myVideoLoad);
				FloatingFunc.show(VideoActivity.this, wm, myVideoLoad, getResources().getDisplayMetrics());
				
			} catch (Exception e) {
				
			}
			
			// Returning true marks the error as handled, so VideoView shows no default error
			// dialog and no completion callback follows.
			return true;
		}
	};
	
	
	private long exitTime = 0;

	/** 连续按两次返回键退出当前界面 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		int keyCode = event.getKeyCode();
		// Every back-key event is consumed. Only the first ACTION_DOWN without repeats calls
		// exitApp(), so holding the key down counts as one press.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 判断动作，只需要处理一次
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				exitApp();
			}
			flag = true;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	/** 快速双击 */
	public void exitApp() {
		// Worked example: with exitTime at 0, a press at 10000 ms shows the toast and sets
		// exitTime to 10000. A second press at 11500 ms is 1500 ms later, which is within 2000, so
		// the activity finishes. A press at 12500 ms would instead show the toast again and reset
		// the timer.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, "再按一次返回上一界面！", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}
	@Override
	protected void onPause() {
		// The position is read before super.onPause(); onDestroy() closes dbManager later, so this
		// is where progress gets written.
		currentPosition = myvideo.getCurrentPosition();
		addOrUpdatePlayHis();
		super.onPause();
	}
	/**
	 * 根据播放进度，添加或更新播放记录
	 */
	public void addOrUpdatePlayHis() {
		try {
			// A position of 0 skips the database entirely, so no record is created for a video
			// that never advanced.
			if (currentPosition > 0) {
				applicationUtil = (ApplicationUtil) getApplication();
				String userid = applicationUtil.getUserid();
				// 查询数据库
				Cursor c = getPlayHisCursor(userid);
				PlayHistory phl = new PlayHistory();
				// If rows already exist for this user and course, each one is updated with the new
				// time using the ids read from that row; otherwise a new record is inserted with
				// this screen's mateId.
				if (null != c && c.getCount() > 0) {
					while (c.moveToNext()) {
						phl.setMateid(c.getString(c.getColumnIndex("mateid")));
						phl.setUserid(c.getString(c.getColumnIndex("userid")));
						phl.setTime(currentPosition);
						// 更新进度
						dbManager.updatePlayHis(phl);
					}
					// The cursor is closed on both branches once it has been read.
					c.close();
				} else {
					if (null != c) {
						c.close();
					}
					phl.setMateid(mateId);
					phl.setTime(currentPosition);
					phl.setUserid(userid);
					dbManager.savePlayHis(phl);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 给数据库接口
	private DBManagerToPlayHistory dbManager;
	@Override
	protected void onStop() {
		// Closing the floating view here removes it whenever the screen leaves view, not only on
		// exit.
		FloatingFunc.close(this);
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		myvideo.stopPlayback();
		dbManager.closeDB();
		// Drops what initPlay and setUpModule stored on the application object, unless a newer
		// video screen has stored its own since.
		if (applicationUtil.getHandler() == handler) {
			applicationUtil.setHandler(null);
			applicationUtil.setFloatLoad(null);
			applicationUtil.setFloatFv(null);
			applicationUtil.setWm(null);
			applicationUtil.setVideoContext(null);
		}
		super.onDestroy();
	}

	/** 从数据库获取播放记录 */
	public Cursor getPlayHisCursor(String userid) {
		// Both keys form the query criteria, so records are kept per course and per user.
		Map<String, Object> map = new HashMap<String, Object>(0);
		map.put("mateid", mateId);
		map.put("userid", userid);
		return dbManager.queryByMap(map);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			int networkState = MyReceiver.getNetworkState(VideoActivity.this);
			// A network state of 0 is treated as no connection: the user sees the message and
			// playback pauses. Orientation changes only produce log lines.
			if (networkState == 0) {
				Toast.makeText(VideoActivity.this, "请检查你的网络连接！", Toast.LENGTH_SHORT).show();
				// 网络不稳定暂停
				myvideo.pause();
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				Log.v("Himi", "onConfigurationChanged_ORIENTATION_LANDSCAPE");
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				Log.v("Himi", "onConfigurationChanged_ORIENTATION_PORTRAIT");
			}
		} catch (Exception e) {
			Log.e("Himi", "Exception");
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// 播放暂停事件监听
			myvideo.setPlayPauseListener(new FullScreenVideoView.PlayPauseListener() {
				@Override
				public void onPlay() {
					System.out.println("视频正在播放！");
				}

				@Override
				public void onPause() {
					System.out.println("视频暂停中！");
				}
			});
		} catch (Exception e) {
		}
	}

	/** 退出 */
	public void msgdetailBack(View v) {
		exitApp();
	}

	/** 初始化 */
	public void initialize() {
		applicationUtil = (ApplicationUtil) getApplication();
		/* 输入法弹出时平移窗口，不调整布局大小 */
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// 创建activity
		applicationUtil.addActivity(this);
	}

	/** 初始化界面模块. */
	@SuppressLint("HandlerLeak")
	public void setUpModule() {
		videoTar = (RelativeLayout) findViewById(R.id.videoTar);
		videolayout = (LinearLayout) findViewById(R.id.videolayout);
		
		wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		myvideo = (FullScreenVideoView) findViewById(R.id.my_video);
		myvideo.getBufferPercentage();
		// Created before initPlay() and before any onPause(), both of which depend on it.
		dbManager = new DBManagerToPlayHistory(VideoActivity.this);
		initPlay();
		
		// Code 0 seeks to the millisecond value under "time" in the message data and resumes
		// playback. Every other code is ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					myvideo.seekTo(msg.getData().getInt("time"));
					myvideo.start();
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		// Stored on the shared application object; onDestroy() compares against this handler
		// before clearing it.
		applicationUtil.setHandler(handler);
		mTabHost = getTabHost(); // 获取TabHost 对象
		// 视频信息
		Intent intent1 = new Intent(this, PlayDetailInfoActivity.class);
		Bundle b1 = new Bundle();
		b1.putString("playname", playName);
		b1.putString("nodename", nodeName);
		b1.putInt("praiseNum", praiseNum);
		b1.putInt("stepNum", stepNum);
		// This tab and the play-history tab read the key "mateId", while the comments tab below
		// reads "mateid", the key that ReviewDetailInfoActivity.getTheData() expects.
		b1.putString("mateId", mateId);
		intent1.putExtras(b1);
		createTab("视频信息", intent1);

		// 查看评论
		Intent intent2 = new Intent(this, ReviewDetailInfoActivity.class);
		Bundle b2 = new Bundle();
		b2.putString("mateid", mateId);
		intent2.putExtras(b2);

		createTab("评论", intent2);

		// 播放记录
		Intent intent3 = new Intent(this, PlayHistoryInfoActivity.class);
		Bundle b3 = new Bundle();
		b3.putString("mateId", mateId);
		intent3.putExtras(b3);

		createTab("播放记录", intent3);

		mTabHost.setCurrentTab(0); // 设置初始显示哪个
		// Tapping the video area toggles the top bar between visible and gone.
		videolayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 切换顶部栏是否显示
				if (View.GONE == videoTar.getVisibility()) {
					videoTar.setVisibility(View.VISIBLE);
				} else {
					videoTar.setVisibility(View.GONE);
				}
			}
		});
	}

	/** 获取传过来的数据 */
	public void getTheData(Bundle bundle) {
		// 得到界面选中的数据
		playUrl = bundle.getString("videoUrl");
		playName = bundle.getString("videoTitle");
		nodeName = bundle.getString("nodeName");
		// Bundle.getInt returns 0 when the key is absent, so missing counts show as zero.
		praiseNum = bundle.getInt("praiseNum");
		stepNum = bundle.getInt("stepNum");
		// A blank URL leaves formatUrl null, so initPlay() stops playback and shows a message
		// instead of loading.
		formatUrl = SysUtil.isBlank(playUrl) ? null : Uri.parse(VideoUtil.formatUrlHtml(playUrl));
		mateId = bundle.getString("mateId");
	}

	public View.OnClickListener createOnClickListener() {
		return null;
	}
}

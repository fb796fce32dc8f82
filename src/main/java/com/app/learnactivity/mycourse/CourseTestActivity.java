/*
 * Runs a course practice quiz: loads the questions for the node and student given in the launching
 * intent, shows one question per ViewPager page, and fills a drawer grid with numbered circles
 * coloured by answer state. Each network call runs on a new background thread. That thread stores
 * its result in fields and posts a numeric code through sendMessage, and the Handler built in
 * updateUi then dismisses the loading dialog and changes the views on the main thread. The
 * adapter's save callback routes answers to saveAnswer, and the submit button sends the whole
 * practice after the user confirms.
 */
package com.app.learnactivity.mycourse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import app.com.intnetlearnplatform.R;

import com.app.adapter.LoopVPAdapter;
import com.app.adapter.ViewPagerAdapter;
import com.app.entity.QuestionNode;
import com.app.learnactivity.alert.MyAlertDialog;
import com.app.util.ApplicationUtil;
import com.app.util.CircleImageView;
import com.app.util.HttpUtil;
import com.app.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseTestActivity extends Activity{
	private SlidingDrawer sd;//右侧可滑动抽屉
	private ViewPager viewPager;//题目页面
	private TableLayout test_ll;//右侧小矩阵
	private Handler handler;//接收处理消息
	private MyAlertDialog ad = null;//加载框
	/**
	 * Raw question array from the load response. The loader thread writes it before posting code
	 * 1; the handler and the submit dialog read it. It stays null until a load gets as far as
	 * parsing datas.
	 */
	private JSONArray jsonArray;
	/**
	 * setTableLayout derives the number of grid rows from this width.
	 */
	private int columnNums = 5;//小方块一行的数量
	private List<QuestionNode>list = new ArrayList<QuestionNode>();//题目列表
	private String nodeid = "";//课程id
	private String stuid = "";//学生id
	/**
	 * Set while parsing, to the index of the first question with no saved answer. setTableLayout
	 * opens on this page first, then yellow, then blue, then page 0.
	 */
	private int white = -1;//第一个白色位置
	/**
	 * Index of the first question with any saved answer.
	 */
	private int yellow = -1;//第一个黄色位置
	/**
	 * Index of the first question whose saved answer also has a status other than -1.
	 */
	private int blue = -1;//第一个蓝色位置
	/**
	 * Value from the load response; "Y" hides the submit button, and the value is also passed to
	 * the pager adapter.
	 */
	private String isend = "N";
	private Button submitBtn;
	private LoopVPAdapter loopVPAdapter;
	private SavebtnOnclickListener savebtnOnclickListener;
	ApplicationUtil applicationUtil;
	/**
	 * Question whose save just succeeded, handed from the save thread to the code-3 branch of the
	 * handler.
	 */
	QuestionNode saveQuestionNode;
	/**
	 * Wires the views and the submit dialog and reads nodeid and stuid from the intent extras. It
	 * builds the handler before starting the load, because getData's thread posts through that
	 * handler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_test);
		viewPager = (ViewPager) findViewById(R.id.readerViewPager);
		test_ll = (TableLayout) findViewById(R.id.test_ll);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		sd = (SlidingDrawer) findViewById(R.id.sliding);
		applicationUtil = (ApplicationUtil)getApplication();
		sd.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {

			}
		});
		sd.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {

			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing is loaded yet, so there is no question count to show and nothing to
				// submit.
				if (jsonArray == null) {
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(CourseTestActivity.this);
				builder.setTitle("提示");
				builder.setMessage("本讲练习共有"+jsonArray.length()+"道题，现提交"+getSaveNum()+"题，是否确认提交？\n （提交后题目答案不允许修改）");
				// Only this negative button submits; the positive button just closes the dialog.
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitAnswer();
					}
				});
				builder.setPositiveButton("再考虑一下", null);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
		// getExtras() must be non-null here; CourseTestIndexActivity.click puts both keys.
		nodeid = getIntent().getExtras().getString("nodeid");
		stuid = getIntent().getExtras().getString("stuid");
		updateUi();
		getData();
	}

	/**
	 * Counts questions that have a non-empty stored answer and a status still at -1, the value
	 * used when the server sent no status. Example: "A" with status -1, "" with -1 and "B" with
	 * status 1 give 1.
	 */
	public int getSaveNum(){
		int savenum = 0;
		for(int i = 0; i < list.size(); i++){
			if(!list.get(i).getStuanswer().equals("")&&list.get(i).getStatus()==-1){
				savenum++;
			}
			Log.d("XX",list.get(i).getStuanswer()+" "+list.get(i).getStatus());
		}
		return savenum;
	}
	/**
	 * Shows a loading dialog, then fetches the question list off the main thread. A blank or
	 * NO_NET reply posts 0, as does a JSON error. A non-empty datas array posts 1 and an empty one
	 * posts 2.
	 */
	public void getData() {
		ad = new MyAlertDialog(CourseTestActivity.this,"正在加载随堂练习数据\n请稍等..",
				"#ffffff", R.layout.custom_alert_loading, R.id.load_txt);
		ad.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>(0);
				map.put("nodeid",nodeid);
				map.put("studentid",stuid);
				String result = HttpUtil.getResultByPost("http://learn.example:80/edu3/edu3/app/stuactive/getproblem.html", map, CourseTestActivity.this, null);
				Log.d("xx",result);
				if (SysUtil.isBlank(result) || "NO_NET".equals(result)) {
					sendMessage(0);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// isend and jsonArray are written here and read later on the main thread
						// in the code-1 branch.
						isend = jsonObject.getString("isend");
						jsonArray = jsonObject.getJSONArray("datas");
						if(jsonArray.length()>0){
							sendMessage(1);
						}else{
							sendMessage(2);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						sendMessage(0);
					}
				}
			}
		}).start();
	}
	/**
	 * An empty tempAnswer gets an error dialog and no request. Otherwise the thread posts the
	 * question's aceid as sceid, with the student id and the answer. A code of 1 stores the node
	 * and posts 3; any other code or a JSON error posts 4; no network posts 0.
	 */
	public void saveAnswer(final QuestionNode questionNode){
		if(questionNode.getTempAnswer()==""){
			AlertDialog.Builder builder = new AlertDialog.Builder(CourseTestActivity.this);
			builder.setTitle("提示");
			builder.setMessage("答案不能为空，请选择答案");
			builder.setPositiveButton("确定", null);
			AlertDialog dialog = builder.create();
			dialog.show();
		}else{
			ad = new MyAlertDialog(CourseTestActivity.this,"正在保存\n请稍等..",
					"#ffffff", R.layout.custom_alert_loading, R.id.load_txt);
			ad.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Map<String, Object> map = new HashMap<String, Object>(0);
					map.put("sceid",questionNode.getAceid());
					map.put("studentid",stuid);
					map.put("answer",questionNode.getTempAnswer());
					String result = HttpUtil.getResultByPost("http://learn.example:80/edu3/edu3/learning/app/studentactivecourseexam/save.html", map, CourseTestActivity.this, null);
					Log.d("xx",result);
					if (SysUtil.isBlank(result) || "NO_NET".equals(result)) {
						sendMessage(0);
					} else {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.getInt("code");
							if(code==1){
								// Assigned before posting 3 so the handler sees this node.
								saveQuestionNode = questionNode;
								sendMessage(3);
							}else{
								sendMessage(4);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sendMessage(4);
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Submits the whole practice for the node. Code 1 posts 5, which shows a success dialog and
	 * then finishes; other codes or bad JSON post 6; no network posts 0.
	 */
	public void submitAnswer(){
		ad = new MyAlertDialog(CourseTestActivity.this,"正在提交\n请稍等..",
				"#ffffff", R.layout.custom_alert_loading, R.id.load_txt);
		ad.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>(0);
				map.put("nodeid",nodeid);
				map.put("studentid",stuid);
				String result = HttpUtil.getResultByPost("http://learn.example:80/edu3/edu3/learning/newapp/studentactivecourseexam/submit.html", map, CourseTestActivity.this, null);
				Log.d("xx",result);
				if (SysUtil.isBlank(result) || "NO_NET".equals(result)) {
					sendMessage(0);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if(code==1){
							sendMessage(5);
						}else{
							sendMessage(6);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						sendMessage(6);
					}
				}
			}
		}).start();
	}

	/**
	 * Builds the main-thread handler that maps each code from sendMessage to a UI change. Each
	 * branch dismisses the shared loading dialog ad.
	 */
	public void updateUi() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					closeAlert();
					Toast.makeText(CourseTestActivity.this, "无法加载数据,请检查你的网络连接或者联系我们！", Toast.LENGTH_LONG).show();
					break;
				case 1:
					// A finished practice loses its submit button.
					if(isend.equals("Y")){
						submitBtn.setVisibility(View.INVISIBLE);
					}
					// Each item is parsed on its own. A JSONException on a required field skips
					// that question and the loop goes on, since list.add comes after every read.
					for(int i = 0; i < jsonArray.length(); i++){
						try {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							QuestionNode questionNode = new QuestionNode();
							questionNode.setAnswer(jsonObject.getString("answer"));
							questionNode.setNum(jsonObject.getInt("num"));
							// status, stuanswer and optionNum are optional: a missing status
							// becomes -1, a missing stuanswer becomes "", and optionNum keeps 6.
							try {
								questionNode.setStatus(jsonObject.getInt("status"));
							}catch (Exception e){
								questionNode.setStatus(-1);
							}
							try {
								questionNode.setStuanswer(jsonObject.getString("stuanswer"));
							}catch (Exception e){
								questionNode.setStuanswer("");
							}
							questionNode.setTitle(jsonObject.getString("title"));
							questionNode.setTopic(jsonObject.getInt("topic"));
							questionNode.setAceid(jsonObject.getString("aceid"));
							int optionNum = 6;
							try {
								optionNum = jsonObject.getInt("optionNum");
							}catch (Exception e){
							}
							questionNode.setOptionNum(optionNum);
							list.add(questionNode);
							// Page indexes come from num - 1, so num is treated as the question's
							// 1-based position. Each marker keeps only its first match.
							if (blue == -1 && !"".equals(questionNode.getStuanswer()) && questionNode.getStatus()!=-1) {
								blue = questionNode.getNum() - 1;
							}
							if (yellow == -1 && !"".equals(questionNode.getStuanswer())) {
								yellow = questionNode.getNum()-1;
							}
							if (white == -1 && "".equals(questionNode.getStuanswer())) {
								white = questionNode.getNum()-1;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					loopVPAdapter = new ViewPagerAdapter(CourseTestActivity.this,list,viewPager,isend);
					// The adapter's save button calls back into saveAnswer with the question it
					// shows.
					loopVPAdapter.setSavebtnOnclickListener(new SavebtnOnclickListener() {

						@Override
						public void savebtnClick(QuestionNode questionNode) {
							saveAnswer(questionNode);
						}
					});
					closeAlert();
					// The grid is built only after the list is complete, because it reads every
					// entry and stores each button back into its node.
					setTableLayout();
					break;
				case 2:
					closeAlert();
					Toast.makeText(CourseTestActivity.this, "没有相关的课程目录", Toast.LENGTH_LONG)
							.show();
					break;
				case 3:
					closeAlert();
					// Copies the saved tempAnswer into stuanswer on the saved node and on the list
					// entry at num - 1, then recolours that grid button as answered.
					saveQuestionNode.setStuanswer(saveQuestionNode.getTempAnswer());
					list.get(saveQuestionNode.getNum()-1).setStuanswer(saveQuestionNode.getTempAnswer());
					list.get(saveQuestionNode.getNum()-1).getBtn().setInColor(Color.parseColor("#efda25"));
					boolean isOK = false;
					// After saving the last question, jump to the first unanswered one anywhere.
					// Otherwise only an unanswered page after the current one counts. If none is
					// found the drawer opens. Example: page 1 is saved and only page 0 is empty;
					// the forward search finds nothing, so the drawer opens.
					if(saveQuestionNode.getNum()==jsonArray.length()){
						for(int i = 0; i < list.size(); i++){
							if("".equals(list.get(i).getStuanswer())){
								isOK = true;
								viewPager.setCurrentItem(i);
								break;
							}
						}
						if(!isOK){
							sd.animateOpen();
						}
					}else{
						for(int i = 0; i < list.size(); i++){
							if("".equals(list.get(i).getStuanswer())&&i>viewPager.getCurrentItem()){
								isOK = true;
								viewPager.setCurrentItem(i);
								break;
							}
						}
						if(!isOK){
							sd.animateOpen();
						}
					}
					break;
				case 4:
					closeAlert();
					Toast.makeText(CourseTestActivity.this, "保存失败", Toast.LENGTH_LONG)
							.show();
					break;
				case 5:
					closeAlert();
					AlertDialog.Builder builder1 = new AlertDialog.Builder(CourseTestActivity.this);
					builder1.setTitle("提示");
					builder1.setMessage("提交成功");
					// The activity finishes only after the user confirms the success dialog.
					builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					AlertDialog dialog1 = builder1.create();
					dialog1.show();
					break;
				case 6:
					closeAlert();
					Toast.makeText(CourseTestActivity.this, "提交失败", Toast.LENGTH_LONG)
							.show();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	/**
	 * Fills the drawer table with one numbered circle per question, columnNums per row, then picks
	 * the start page. Rows are a ceiling division: 12 questions in 5 columns give 12/5 + 1 = 3
	 * rows, and the last row holds indexes 10 and 11.
	 */
	private void setTableLayout() {
		int trNums;//矩阵的行数
		int totalSize = list.size();
			if(totalSize%columnNums==0){
				trNums = totalSize/columnNums;
			}else{
				trNums = totalSize/columnNums+1;
			}
			int index = 0;
			for(int i = 0; i < trNums; i++){
				TableRow tableRow = new TableRow(CourseTestActivity.this);
				for(int j = 0; j < columnNums; j++){
					// index keeps counting past the end, so the unused cells of the last row are
					// simply left out.
					if((index)<totalSize){
						RelativeLayout relativeLayout = new RelativeLayout(CourseTestActivity.this);
						RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						lp1.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
						lp1.setMargins(0, 10, 0, 10);
						CircleImageView btn = new CircleImageView(CourseTestActivity.this);
						btn.setText(String.valueOf(index+1));
						// Unanswered questions are white. Answered ones are yellow, and blue
						// instead when status is not -1.
						if(!list.get(index).getStuanswer().equals("")){
							btn.setInColor(Color.parseColor("#efda25"));
							if(list.get(index).getStatus()!=-1){
								btn.setInColor(Color.parseColor("#1d8ae7"));
							}
						}else {
							btn.setInColor(Color.parseColor("#FFFFFF"));
						}
						btn.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								// Each circle's label is index + 1, so the parsed label minus 1 is
								// the page to show.
								viewPager.setCurrentItem(Integer.parseInt(((CircleImageView) v).getText().toString())-1);
								sd.close();
							}
						});
						relativeLayout.addView(btn,lp1);
						tableRow.addView(relativeLayout);
						// Kept on the node so the code-3 branch can recolour this circle after a
						// save.
						list.get(index).setBtn(btn);
					}
					index++;
				}
				//将行加入到表格中
				test_ll.addView(tableRow);
			}
		if (white!=-1) {
			viewPager.setCurrentItem(white);
		}else if(yellow!=-1){
			viewPager.setCurrentItem(yellow);
		}else if(blue!=-1){
			viewPager.setCurrentItem(blue);
		}else{
			viewPager.setCurrentItem(0);
		}
	}

	private void closeAlert() {
		if (ad != null) {
			ad.dismiss();
		}
	}

	/**
	 * Called from worker threads; the message is handled on the thread that created handler in
	 * updateUi.
	 */
	private void sendMessage(int what) {
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}
	public void ordertabBack(View view) {//退出按钮
		finish();
	}
	
	/**
	 * Registered on the pager adapter in the code-1 branch; it hands a question to saveAnswer when
	 * its save button is pressed.
	 */
	public interface SavebtnOnclickListener {	
        public void savebtnClick(QuestionNode questionNode);
    }
	
}

/*
 * Builds the page view for one QuestionNode of a quiz pager. getItemView inflates the question
 * layout and seeds the node's temp answer from the stored student answer. It labels and shows up
 * to six option rows by question kind, and wires click handlers that toggle option letters in the
 * temp answer. Highlighting comes from answerSet, which is filled from the temp answer before
 * setButtonImage runs on each row. The title HTML is parsed on a background thread with remote
 * images, and the save button hands the node to the listener set through
 * setSavebtnOnclickListener.
 */
package com.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.com.intnetlearnplatform.R;

import com.app.entity.QuestionNode;
import com.app.learnactivity.mycourse.CourseTestActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class ViewPagerAdapter extends LoopVPAdapter<QuestionNode> {
	private ViewGroup.LayoutParams layoutParams;
	/**
	 * Stays null until setSavebtnOnclickListener is called; while null, save taps do nothing.
	 */
	private CourseTestActivity.SavebtnOnclickListener savebtnOnclickListener;

	public ViewPagerAdapter(Context context,
							List<QuestionNode> datas, ViewPager vp,String isend) {
		super(context, datas, vp,isend);
	}

	/**
	 * Rebuilt on every getItemView call and read by setButtonImage, so it only reflects the page
	 * currently being built.
	 */
	Set<String> answerSet;
    /**
     * Last node passed to getItemView; setButtonImage reads its status to enable or disable the
     * option indicators.
     */
    QuestionNode node;
	@Override
	protected View getItemView(final QuestionNode data,Context context,String isend) {
		answerSet=new HashSet<String>();
        node=data;
		// An empty temp answer is filled from the stored student answer, so a saved answer such as
		// "AC" shows as selected when the page is built.
		if(data.getTempAnswer().equals("")){
			data.setTempAnswer(data.getStuanswer());
		}
		// Splits the answer into one-character strings, e.g. "AC" becomes {"A","C"}, matching the
		// single-letter row labels that setButtonImage compares against.
		for (int i=0; i<data.getTempAnswer().length(); i++) {
			char item = data.getTempAnswer().charAt(i);
			answerSet.add(String.valueOf(item));
		}
		LayoutInflater inflater= LayoutInflater.from(context);
		final View view = inflater.inflate(R.layout.course_pager_item,null,false);
		final TextView test_type = (TextView) view.findViewById(R.id.test_type);  //题型
		LinearLayout answerLayout=(LinearLayout) view.findViewById(R.id.answerLayout);
		Button test_save = (Button) view.findViewById(R.id.test_save);
		TextView answer_tv = (TextView) view.findViewById(R.id.answer_tv);
		// Only status -1 shows the save button; any other status hides it and reveals the correct
		// answer text instead.
		if (data.getStatus()!=-1) {
			answerLayout.setVisibility(View.VISIBLE);
			test_save.setVisibility(View.INVISIBLE);
			answer_tv.setText(data.getAnswer());
		} else {
			answerLayout.setVisibility(View.GONE);
			test_save.setVisibility(View.VISIBLE);
		}
		// When isend is "Y" the save button is hidden even for status -1.
		if(isend.equals("Y")){		//已结束
			test_save.setVisibility(View.INVISIBLE);
		}


		final LinearLayout op1 = (LinearLayout) view.findViewById(R.id.option1);
		final LinearLayout op2 = (LinearLayout) view.findViewById(R.id.option2);
		final LinearLayout op3 = (LinearLayout) view.findViewById(R.id.option3);
		final LinearLayout op4 = (LinearLayout) view.findViewById(R.id.option4);
		final LinearLayout op5 = (LinearLayout) view.findViewById(R.id.option5);
		final LinearLayout op6 = (LinearLayout) view.findViewById(R.id.option6);

		// Tap handlers are attached only when the status is -1 and isend is not "Y"; otherwise
		// every row gets a null listener.
		if (data.getStatus()==-1&&!isend.equals("Y")) {
			op1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String option;
					// The first row stands for "T" in topic 3 and "A" otherwise, matching the
					// label set further down for that topic.
					if(data.getTopic()==3){
						option="T";
					}else {
						option="A";
					}
					// A tap toggles the letter. If the letter is present it is removed and the row
					// goes back to u19; if absent, the row turns u23 and topics 1 and 3 replace
					// the whole answer while other topics append. For example, a topic 2 answer
					// "A" becomes "AC" after tapping C, then "C" after tapping A.
					if (data.getTempAnswer().contains(option)) {
						op1.getChildAt(0).setBackgroundResource(R.drawable.u19);
						data.setTempAnswer(data.getTempAnswer().replace(option, ""));
					} else {
						op1.getChildAt(0).setBackgroundResource(R.drawable.u23);
						if(data.getTopic()==1||data.getTopic()==3){
							data.setTempAnswer(option);
						}else{
							data.setTempAnswer(data.getTempAnswer() + option);
						}
					}
					// Topics 1 and 3 keep a single choice, so every other row is reset to u19.
					// Tapping the already chosen row leaves the answer empty and no row
					// highlighted.
					if(data.getTopic()==1||data.getTopic()==3){		//单选+判断题
						op2.getChildAt(0).setBackgroundResource(R.drawable.u19);
						op3.getChildAt(0).setBackgroundResource(R.drawable.u19);
						op4.getChildAt(0).setBackgroundResource(R.drawable.u19);
						op5.getChildAt(0).setBackgroundResource(R.drawable.u19);
						op6.getChildAt(0).setBackgroundResource(R.drawable.u19);
					}
				}
			});

			op2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String option;
					// The second row stands for "F" in topic 3. The sixth row also uses "F", but
					// topic 3 hides it, so the two cannot both be tapped.
					if(data.getTopic()==3){
						option="F";
					}else {
						option="B";
					}
					if (data.getTempAnswer().contains(option)) {
						op2.getChildAt(0).setBackgroundResource(R.drawable.u19);
						data.setTempAnswer(data.getTempAnswer().replace(option, ""));
					} else {
						op2.getChildAt(0).setBackgroundResource(R.drawable.u23);
						if(data.getTopic()==1||data.getTopic()==3){
							data.setTempAnswer(option);
						}else{
							data.setTempAnswer(data.getTempAnswer() + option);
						}
					}
					if(data.getTopic()==1||data.getTopic()==3){		//单选+判断题
						op1.getChildAt(0).setBackgroundResource(R.drawable.u19);
						op3.getChildAt(0).setBackgroundResource(R.drawable.u19);
						op4.getChildAt(0).setBackgroundResource(R.drawable.u19);
						op5.getChildAt(0).setBackgroundResource(R.drawable.u19);
						op6.getChildAt(0).setBackgroundResource(R.drawable.u19);
					}
				}
			});
			op3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rows three to six use fixed letters because they are visible only in topics
					// 1 and 2.
					if (data.getTempAnswer().contains("C")) {
						op3.getChildAt(0).setBackgroundResource(R.drawable.u19);
						data.setTempAnswer(data.getTempAnswer().replace("C", ""));
					} else {
						op3.getChildAt(0).setBackgroundResource(R.drawable.u23);
						if(data.getTopic()==1||data.getTopic()==3){
							data.setTempAnswer("C");
						}else{
							data.setTempAnswer(data.getTempAnswer() + "C");
						}
					}
					if(data.getTopic()==1||data.getTopic()==3){		//单选+判断题
						op2.getChildAt(0).setBackgroundResource(R.drawable.u19);
						op1.getChildAt(0).setBackgroundResource(R.drawable.u19);
						op4.getChildAt(0).setBackgroundResource(R.drawable.u19);
						op5.getChildAt(0).setBackgroundResource(R.drawable.u19);
						op6.getChildAt(0).setBackgroundResource(R.drawable.u19);
					}
				}
			});
			op4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (data.getTempAnswer().contains("D")) {
						op4.getChildAt(0).setBackgroundResource(R.drawable.u19);
						data.setTempAnswer(data.getTempAnswer().replace("D", ""));
					} else {
						op4.getChildAt(0).setBackgroundResource(R.drawable.u23);
						if(data.getTopic()==1||data.getTopic()==3){
							data.setTempAnswer("D");
						}else{
							data.setTempAnswer(data.getTempAnswer() + "D");
						}
					}
					if(data.getTopic()==1||data.getTopic()==3){		//单选+判断题
						op2.getChildAt(0).setBackgroundResource(R.drawable.u19);
						op3.getChildAt(0).setBackgroundResource(R.drawable.u19);
						op1.getChildAt(0).setBackgroundResource(R.drawable.u19);
						op5.getChildAt(0).setBackgroundResource(R.drawable.u19);
						op6.getChildAt(0).setBackgroundResource(R.drawable.u19);
					}
				}
			});
			op5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (data.getTempAnswer().contains("E")) {
						op5.getChildAt(0).setBackgroundResource(R.drawable.u19);
						data.setTempAnswer(data.getTempAnswer().replace("E", ""));
					} else {
						op5.getChildAt(0).setBackgroundResource(R.drawable.u23);
						if(data.getTopic()==1||data.getTopic()==3){
							data.setTempAnswer("E");
						}else{
							data.setTempAnswer(data.getTempAnswer() + "E");
						}
					}
					if(data.getTopic()==1||data.getTopic()==3){		//单选+判断题
						op2.getChildAt(0).setBackgroundResource(R.drawable.u19);
						op3.getChildAt(0).setBackgroundResource(R.drawable.u19);
						op4.getChildAt(0).setBackgroundResource(R.drawable.u19);
						op1.getChildAt(0).setBackgroundResource(R.drawable.u19);
						op6.getChildAt(0).setBackgroundResource(R.drawable.u19);
					}
				}
			});
			op6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (data.getTempAnswer().contains("F")) {
						op6.getChildAt(0).setBackgroundResource(R.drawable.u19);
						data.setTempAnswer(data.getTempAnswer().replace("F", ""));
					} else {
						op6.getChildAt(0).setBackgroundResource(R.drawable.u23);
						if(data.getTopic()==1||data.getTopic()==3){
							data.setTempAnswer("F");
						}else{
							data.setTempAnswer(data.getTempAnswer() + "F");
						}
					}
					if(data.getTopic()==1||data.getTopic()==3){		//单选+判断题
						op2.getChildAt(0).setBackgroundResource(R.drawable.u19);
						op3.getChildAt(0).setBackgroundResource(R.drawable.u19);
						op4.getChildAt(0).setBackgroundResource(R.drawable.u19);
						op5.getChildAt(0).setBackgroundResource(R.drawable.u19);
						op1.getChildAt(0).setBackgroundResource(R.drawable.u19);
					}
				}
			});
		} else{		//已结束 || 已回答
			op1.setOnClickListener(null);
			op2.setOnClickListener(null);
			op3.setOnClickListener(null);
			op4.setOnClickListener(null);
			op5.setOnClickListener(null);
			op6.setOnClickListener(null);
		}

		//========================根据类型切换题型================================
		if(data.getTopic()==1){
			((TextView)op1.getChildAt(1)).setText("A");
			((TextView)op2.getChildAt(1)).setText("B");
			// Topic 1 shows rows A to D. The labels written here are the text setButtonImage later
			// matches against answerSet.
			op3.setVisibility(View.VISIBLE);
			op4.setVisibility(View.VISIBLE);
			op5.setVisibility(View.INVISIBLE);
			op6.setVisibility(View.INVISIBLE);
			test_type.setText(data.getNum()+".(单选题)");
		}else if(data.getTopic()==2){
			((TextView)op1.getChildAt(1)).setText("A");
			((TextView)op2.getChildAt(1)).setText("B");
			op3.setVisibility(View.VISIBLE);
			op4.setVisibility(View.VISIBLE);
			// Rows five and six follow the option count of 4, 5 or 6. Any other count leaves both
			// at their inflated visibility.
			if(data.getOptionNum()==4){
				op5.setVisibility(View.INVISIBLE);
				op6.setVisibility(View.INVISIBLE);
			}else if(data.getOptionNum()==5){
				op5.setVisibility(View.VISIBLE);
				op6.setVisibility(View.INVISIBLE);
			}else if(data.getOptionNum()==6){
				op5.setVisibility(View.VISIBLE);
				op6.setVisibility(View.VISIBLE);
			}
			test_type.setText(data.getNum()+".(多选题)");
		}else{
			((TextView)op1.getChildAt(1)).setText("T");
			((TextView)op2.getChildAt(1)).setText("F");
			// Any topic other than 1 or 2 is treated as true/false: only rows T and F are shown.
			op3.setVisibility(View.INVISIBLE);
			op4.setVisibility(View.INVISIBLE);
			op5.setVisibility(View.INVISIBLE);
			op6.setVisibility(View.INVISIBLE);
			test_type.setText(data.getNum()+".(判断题)");
		}


		final TextView test_content = (TextView) view.findViewById(R.id.test_content);
		// Must run after the labels above are set, because each row's highlight is chosen by
		// comparing its label text with answerSet.
		setButtonImage(op1);
		setButtonImage(op2);
		setButtonImage(op3);
		setButtonImage(op4);
		setButtonImage(op5);
		setButtonImage(op6);
		// The image getter does blocking network reads, so the title is parsed on a new thread.
		// Android does not allow network access on the main thread.
		new Thread(new Runnable() {
			public void run() {
				final Spanned sp = Html.fromHtml(data.getTitle(), new Html.ImageGetter() {
					@Override
					public Drawable getDrawable(String source) {
						Drawable drawable;
						try {
							// Each image in the title HTML is fetched from its src URL. Any
							// exception, including a bad URL or an undecodable stream, returns a
							// null drawable for that image.
							InputStream is = (InputStream) new URL(source).getContent();    //获取网路图片
							drawable = Drawable.createFromStream(is, "src");
							is.close();
							// Every inline image is given a fixed 100 by 100 pixel box, whatever
							// its real size.
							drawable.setBounds(0, 0, 100,100);
						} catch (Exception e) {
							drawable = null;
						}
						return drawable;
					}
				},null);
				// views may only be touched on the UI thread
				test_content.post(new Runnable() {
					@Override
					public void run() {
						test_content.setText(sp);
					}
				});
			}
		}).start();


		// Passes the node itself, with its current temp answer, to the listener. The field is read
		// at tap time, so a listener set later still applies to pages already built.
		test_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (savebtnOnclickListener != null) {
					savebtnOnclickListener.savebtnClick(data);
				}
			}
		});
		return view;

	}

	@Override
	public void setSavebtnOnclickListener(CourseTestActivity.SavebtnOnclickListener savebtnOnclickListener) {
		this.savebtnOnclickListener = savebtnOnclickListener;
	}

	/**
	 * Colours the row's first child u23 when the label text of its second child is in answerSet,
	 * and u19 otherwise. It then enables that first child only when the node's status is -1.
	 */
	private void setButtonImage(LinearLayout option){
		// With an empty answer set every row is drawn as unselected.
		if(answerSet.size()!=0){
			if(answerSet.contains(((TextView)option.getChildAt(1)).getText().toString())){
				Log.d("XX",answerSet.toString()+" "+((TextView)option.getChildAt(1)).getText().toString());
				option.getChildAt(0).setBackgroundResource(R.drawable.u23);
			}else {
				option.getChildAt(0).setBackgroundResource(R.drawable.u19);
			}
		}else {
			option.getChildAt(0).setBackgroundResource(R.drawable.u19);
		}

		if(node.getStatus()!=-1){
			option.getChildAt(0).setEnabled(false);
		}else {
			option.getChildAt(0).setEnabled(true);
		}

	}


	/**********************************图片控制************************************/
	private static final Pattern ATTR_PATTERN =
			Pattern.compile("<img[^<>]*?\\ssrc=['\"]?(.*?)['\"]?\\s.*?>", Pattern.CASE_INSENSITIVE);

	/**
	 * Unlike the getter used for the title, this one keeps the image's intrinsic size and prints
	 * the stack trace before returning null on failure.
	 */
	private Html.ImageGetter imgGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			URL url;
			try {
				url = new URL(source);
				drawable = Drawable.createFromStream(url.openStream(), "");    //获取网路图片
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// A Drawable without bounds has zero size when drawn by Html spans, so the intrinsic
			// width and height are applied here.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			return drawable;
		}
	};
}

/*
 * Base pager adapter that shows one page per list item, passing isend to every getItemView call.
 * instantiateItem builds and adds the page view for that position's item, and destroyItem removes
 * it. The page view itself is the key object, which is why isViewFromObject compares by identity.
 */
package com.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.app.learnactivity.mycourse.CourseTestActivity;

import java.util.List;

/**
 * ViewPager的适配器基类：每条数据一页，页面由子类的getItemView生成；创建时即设置到ViewPager上
 */
public abstract class LoopVPAdapter<T> extends PagerAdapter {
	private Context context;
	private List<T> datas;
	private String isend;

	public LoopVPAdapter(Context context, List<T> datas, ViewPager vp, String isend) {
		this.context = context;
		this.datas = datas;
		this.isend = isend;
		// This runs before any subclass constructor body, so subclass fields are still unset when
		// the pager first receives this adapter.
		vp.setAdapter(this);
	}

	protected abstract View getItemView(T data, Context context, String isend);

	public abstract void setSavebtnOnclickListener(CourseTestActivity.SavebtnOnclickListener savebtnOnclickListener);

	@Override
	public int getCount() {
		// The count follows the list held by reference; after a change to that list the pager
		// needs notifyDataSetChanged before it sees the change.
		return datas.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getItemView(datas.get(position), context, isend);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

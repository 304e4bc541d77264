/*
 * Shows a swipeable, full-screen gallery of the image URLs passed in the launching intent, with a
 * row of clickable dots beneath it. onCreate must call initData first, because initDots and
 * initViewPager both read the URL array, the layout views and the loader that initData sets up.
 * Swiping (onPageSelected) and tapping a dot (onClick) both end in updateDots, which uses
 * currentPosition to know which dot to turn back on. The image loader's cache follows the
 * lifecycle: tasks may run after onResume, are told to exit early and the cache is flushed in
 * onPause, and the cache is closed in onDestroy.
 */
package com.welverex.stu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.quiz.adapter.BannerPagerAdapter;
import image.ImageCacheConfig;
import image.ImageLoader;

import com.welverex.stu.widget.PhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both listener interfaces so page swipes and dot taps are handled by the activity
 * itself.
 */
public class ImageDisplayActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{

	private static final String TAG = "ImageDisplayActivity";
	public static final String CACHE_NAME = "imagedetail";
	private List photoViews;
	private String[] imageUrls = null;
	private ImageView[] dots; // 用来表示页面的小圆点
	private LinearLayout dotLayout; //包含小圆点的线性布局
	private ViewPager viewPager;
	private ImageLoader imageLoader;
	/**
	 * Index of the one disabled dot, which marks the visible page; it always matches the last page
	 * passed to updateDots.
	 */
	private int currentPosition; // 当前页面
	private BannerPagerAdapter pagerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagedisplay);
		
		initData();
		initDots();
		initViewPager();
	}
	
	/**
	 * 在主线程中完成图片缓存的准备工作
	 */
	public void initData(){
		// A missing "imgUrls" extra leaves this null, and initDots then throws; an empty array
		// makes initDots fail at dots[0].
		imageUrls  = this.getIntent().getStringArrayExtra("imgUrls"); //获取参数
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm); //读取屏幕宽高
		int imageSizeLong = dm.heightPixels > dm.widthPixels ? dm.heightPixels : dm.widthPixels;
		int imageSizeShort = dm.heightPixels <= dm.widthPixels ? dm.heightPixels : dm.widthPixels;
		// Both edges are cut to about 91% and truncated, e.g. a 1080x1920 screen gives 1920/1.1 =
		// 1745 and 1080/1.1 = 981.
		imageSizeLong = (int) (imageSizeLong / 1.1);
		imageSizeShort = (int) (imageSizeShort / 1.1);
		
		ImageCacheConfig.Builder cacheParams = new ImageCacheConfig.Builder(this,CACHE_NAME);
		cacheParams.setMemCacheSizePercent(0.25f);
		// The long edge is passed before the short one, whatever the device orientation.
		imageLoader = new ImageLoader(this, imageSizeLong, imageSizeShort);
		imageLoader.addImageCache(getSupportFragmentManager(), cacheParams);
		imageLoader.setLoadingImage(R.drawable.load_failed);
		imageLoader.setFadeIn(false);
		viewPager = (ViewPager) findViewById(R.id.imagedisplay_viewpager);
		dotLayout = (LinearLayout) findViewById(R.id.imagedisplay_lin);
	}
	
	/**
	 * 初始化底部小圆点
	 */
	public void initDots(){
		// 用来表示页面的小圆点
		dots = new ImageView[imageUrls.length];
		// 创建布局参数
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.setMargins(10, 10, 10, 10);
		
		// 循环取得小点图片
		for (int i = 0; i < imageUrls.length; i++) {
			dots[i] = new ImageView(this); //创建小圆点
			// The tag stores the dot's page index as an Integer, which onClick reads back to
			// choose the page.
			dots[i].setTag(i);
			dots[i].setBackgroundResource(R.drawable.dot);
			dots[i].setLayoutParams(llp);
			dots[i].setClickable(true);
			dots[i].setEnabled(true);
			dots[i].setOnClickListener(this);
			dotLayout.addView(dots[i]); //将小圆点放入LinearLayout（dotLayout）中
		}

		// 设置当前默认页面
		currentPosition = 0;
		// Page 0 is shown first, so its dot starts disabled and all other dots stay enabled.
		dots[currentPosition].setEnabled(false);
	}
	
	/**
	 * 初始化ViewPager
	 * 为ViewPager设置Adapter
	 */
	public void initViewPager(){
		photoViews = new ArrayList();
		
		// 创建ImageView列表
		LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// 循环创建View并加入到列表中
		PhotoView photoView;
		for (int i = 0; i < imageUrls.length; i++) {
			// 这里我们创建图片并且设置图片资源
			photoView = new PhotoView(this);
			photoView.setLayoutParams(photoParams);
			// Every page's image is requested here up front, not when the page is first scrolled
			// to.
			imageLoader.loadImage(imageUrls[i], photoView); //下载单张图

			// 将图片装载到数组中
			photoViews.add(photoView);
		}

		// 设置ViewPager的适配器和监听
		pagerAdapter = new BannerPagerAdapter(photoViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
	}
	
	/**
	 * 当滑动状态改变时调用
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	/**
	 * 当当前页面被滑动时调用
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	/**
	 * 当新的页面被选中时调用
	 */
	@Override
	public void onPageSelected(int position) {
		// 设置底部小点选中状态
		updateDots(position);
	}

	/**
	 * 通过点击事件切换页面
	 */
	@Override
	public void onClick(View v) {
		// The cast is valid only for views whose tag was set in initDots, which are the only views
		// this listener is attached to.
		int position = (Integer) v.getTag();
		setPage(position);
		// When the page actually changes, setCurrentItem also fires onPageSelected; the second
		// updateDots call then does nothing because currentPosition already equals position.
		updateDots(position);
	}
	
	/**
	 * 设置ViewPager的当前页面
	 */
	private void setPage(int page) {
		if(page >= 0 && page < imageUrls.length){
			viewPager.setCurrentItem(page);
		}
	}

	/**
	 * 每次滑动后更新底部圆点
	 */
	private void updateDots(int selectItems) {
		// Out-of-range or unchanged indexes are ignored. For example, going from page 0 to 2
		// re-enables dots[0], disables dots[2] and sets currentPosition to 2.
		if (selectItems >= 0 && selectItems <= imageUrls.length - 1
				&& currentPosition != selectItems) {
			dots[currentPosition].setEnabled(true);
			dots[selectItems].setEnabled(false);

			currentPosition = selectItems;
		}
	}
	
	/**
	 * 生命周期函数
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.v(TAG, "---onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.v(TAG, "---onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v(TAG, "---onResume");
	    imageLoader.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v(TAG, "---onPause");
		// Work is unpaused while tasks are told to exit early, and pending cache data is written
		// out before the activity leaves the foreground.
		imageLoader.setPauseWork(false);
		imageLoader.setExitTasksEarly(true);
		imageLoader.flushCache();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v(TAG, "---onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "---onDestroy");
	    // The cache is closed only here, so it stays open across pause/resume cycles.
	    imageLoader.closeCache();
	}
}

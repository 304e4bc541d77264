/*
 * Shows a full-screen crop editor for an image whose path comes in the launching intent, and
 * reports the cropped file back to the caller. initViews reads the path and photo type, decodes
 * the bitmap and hands it to the crop view. The save button writes the crop to a fixed file and
 * returns its path with CROP_RESULT_CODE. The cancel button and the back key both go through
 * cancelCrop, which finishes without setting a result. The lifecycle callbacks only log.
 */
package com.welverex.stu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.welverex.stu.widget.CropImageView;
import quiz.ImageUtil;

public class CropImageActivity extends Activity  implements View.OnClickListener
{
	/**
	 * Names only the extra that carries the saved crop path back to the caller. The input path is
	 * read under the separate "picPath" key.
	 */
	public final static String CROP_IMAGE_PATH_EXTRA="cropImagePath";
	public final static String PHOTO_TYPE_EXTRA="photoType";
	/**
	 * This is passed to setResult instead of RESULT_OK, so the caller must compare the result code
	 * against this value.
	 */
	public final static int CROP_RESULT_CODE=3;
	private CropImageView cropImageView;
	private Button saveButton;
	private Button cancelButton;
	private Bitmap bitmap;
	private String picPath;
	private String savedPath;
	private int photoType=0;//=1时取消裁剪会删除原图
	
	private final static String TAG="CropImageActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_cropimage);
		initViews();		
	}
		
	public void initViews()
	{
		picPath=getIntent().getStringExtra("picPath");
		// Falls back to 0 when the caller sends no type, so by default cancelling keeps the source
		// file.
		photoType=getIntent().getIntExtra(PHOTO_TYPE_EXTRA, 0);
		// Every save overwrites this same crop.jpg, so a caller has to use the returned file
		// before starting another crop.
		savedPath=ImageUtil.baseDir+"/welverex/stu/crop.jpg";
		cropImageView=(CropImageView) findViewById(R.id.cropimage_cropImg);
		saveButton=(Button) findViewById(R.id.cropimage_save);
		cancelButton=(Button) findViewById(R.id.cropimage_cacel);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		bitmap=ImageUtil.decodeFile(picPath, 1);
		BitmapDrawable drawable=new BitmapDrawable(getResources(), bitmap);
		cropImageView.setImage(drawable, 200, 400);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.cropimage_save:
			saveCrop();
			break;
		case R.id.cropimage_cacel:
			cancelCrop();
			break;
		default:
			break;
		}
	}
	
	public void saveCrop()
	{
		// The crop view computes the bitmap from its current selection. It is then written at
		// quality 100 before the path is returned.
		Bitmap result=cropImageView.getCropImage();
		ImageUtil.saveBitmap(result, savedPath, 100);
		Intent intent=new Intent();
		intent.putExtra(CROP_IMAGE_PATH_EXTRA, savedPath);
		setResult(CROP_RESULT_CODE, intent);
		finish();
	}
	
	public void cancelCrop()
	{
		if(photoType==1)
		{
			ImageUtil.deleteFile(picPath);
		}
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Checking for a repeat count of 0 makes a held back key cancel only once.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0)
		{
			cancelCrop();
		}
		// Returns true for every back event so the default back handling does not run as well.
		// cancelCrop has already finished the activity.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		Log.v(TAG,"---onStart");
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		Log.v(TAG,"---onRestart");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Log.v(TAG,"---onResume");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Log.v(TAG,"---onPause");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Log.v(TAG,"---onStop");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.v(TAG,"---onDestroy");
	}
	

}

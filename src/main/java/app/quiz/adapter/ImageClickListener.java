/*
 * Opens ImageDisplayActivity on a click, passing the full URL array of one question row as the
 * "imgUrls" extra and starting it from the adapter's context.
 */
package app.quiz.adapter;

import android.content.Intent;
import android.view.View;

import com.welverex.stu.ImageDisplayActivity;

class ImageClickListener implements View.OnClickListener{
	private final String[] urls;
	final QuestionDetailAdapter adapter;
	
	ImageClickListener(QuestionDetailAdapter adapter, String[] s) {
        this.adapter=adapter;
        urls = s;
    }
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.context, ImageDisplayActivity.class);
		intent.putExtra("imgUrls", urls);
		adapter.context.startActivity(intent);
	}
}

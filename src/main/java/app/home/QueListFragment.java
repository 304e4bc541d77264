/*
 * Shows a paged, pull-to-refresh list of questions for one category and opens a question's details
 * on tap. onCreate reads the category string, type and layout heights, and initAdapter sets up
 * thumbnail loading and starts loading page 1. Each page is fetched by a QuesListTask: refresh
 * resets paging and replaces the list, while load-more asks for the next page and appends it. The
 * fields page, hasMore and items carry paging state between the fragment, the task and the
 * listeners, and a new request always cancels a running one.
 */
package app.home;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.quiz.adapter.QuestionListAdapter;
import model.StudentInfo;
import image.ImageCacheConfig;
import image.ImageLoader;
import quiz.AppUtils;
import app.remote.QuizRecordLoader;

import com.welverex.stu.R;
import com.welverex.stu.widget.LoadingDialog;
import com.welverex.stu.widget.XListView;

import java.util.ArrayList;

public class QueListFragment extends Fragment implements XListView.XListViewListener {
    public static final String QUIZ_ID = "quizid";
    private static final String TAG = "QueFragment";
    private static final String THUMBS_CACHE = "thumbs";
    /**
     * Shows the blocking loading dialog only for the first load and for a retry from the empty
     * view.
     */
    boolean firstLoad = true;
    XListView listView;
    TextView emptyView;
    int menuHeight;
    int mainHeight;
    private QuesListTask listTask;
    private ImageLoader imageLoader;
    private QuestionListAdapter adapter;
    /**
     * Overwritten in onCreate by the type argument, which reads as 0 when that argument is absent.
     */
    private int type = 2;
    /**
     * One-based number of the most recently requested page; onRefresh resets it to 1.
     */
    private int page = 1;
    /**
     * Cleared when a page returns anything other than 12 entries. While false, load-more sends no
     * request and only shows the no-more toast.
     */
    private boolean hasMore = true;
    /**
     * Prefix of each request string; the page part is appended to it per request.
     */
    private String category;
    ArrayList items;
    StudentInfo stuInfo;
    private Handler handler;
    private Dialog loadDialog;

    class QuesListTask extends AsyncTask<String, Void, ArrayList> {
        final QueListFragment fragment = QueListFragment.this;

        QuesListTask() {
        }

        @Override
        protected void onPreExecute() {
            Log.v("QuesListTask", "onPreExecute");
            if (firstLoad) {
                loadDialog = LoadingDialog.create(getActivity(), "…加载中…");
                loadDialog.show();
            }
        }

        @Override
        protected ArrayList doInBackground(String... params) {
            return requestQuizzes(params);
        }

        @Override
        protected void onPostExecute(ArrayList list) {
            showQuizzes(list);
        }

        protected ArrayList requestQuizzes(String... params) {
            // The request string is the category followed by the page part, for example the
            // category string plus &page=3 for the third page.
            return new QuizRecordLoader().fetchByType(category + params[0], type);
        }

        protected void showQuizzes(ArrayList list) {
            Log.v("onPostExecute", "" + list.size());
            if (firstLoad) {
                loadDialog.dismiss();
                firstLoad = false;
            }
            // a page shorter than 12 entries is the last one
            if (list.size() != 12) {
                hasMore = false;
            }
            // Page 1 replaces the list, because onRefresh cleared items, and re-enables
            // pull-to-load, which NoMoreRunnable may have turned off.
            if (page == 1) {
                items.addAll(list);
                adapter.notifyDataSetChanged();
                if (items.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setOnClickListener(new EmptyRetryClickListener(this));
                }
                listView.setPullLoadEnable(true);
                finishRefresh();
            } else if (list.size() == 0) {
                page--;
                finishLoadMore();
            } else {
                items.addAll(list);
                adapter.notifyDataSetChanged();
                finishLoadMore();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i(TAG, "---onAttach");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.i(TAG, "---onCreate");
        this.stuInfo = (StudentInfo) getArguments().getSerializable("loginStuInfo");
        category = getArguments().getString("param");
        this.mainHeight = getArguments().getInt("mainHeight");
        this.menuHeight = getArguments().getInt("menuHeight");
        this.type = getArguments().getInt("type");
        initAdapter();
    }

    public void initAdapter() {
        ImageCacheConfig.Builder builder = new ImageCacheConfig.Builder(getActivity(), THUMBS_CACHE);
        builder.setMemCacheSizePercent(0.25f);
        // Thumbnails are decoded for a fixed 320 by 180 size, unlike the detail screen, which
        // scales to the display.
        this.imageLoader = new ImageLoader(getActivity(), 320, 180);
        this.imageLoader.setLoadingImage(R.drawable.load_failed);
        this.imageLoader.addImageCache(getActivity().getSupportFragmentManager(), builder);
        this.imageLoader.setFadeIn(false);
        this.handler = new Handler();
        this.items = new ArrayList();
        this.adapter = new QuestionListAdapter(getActivity(), this.items, this.imageLoader, this.mainHeight);
        this.firstLoad = true;
        onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "---onCreateView");
        View view = inflater.inflate(R.layout.fragment_question, container, false);
        this.listView = (XListView) view.findViewById(R.id.list_question);
        this.emptyView = (TextView) view.findViewById(R.id.textview_question);
        this.listView.setAdapter(this.adapter);
        this.listView.setPullLoadEnable(true);
        this.listView.setXListViewListener(this);
        this.listView.setOnItemClickListener(new QueItemClickListener(this));
        return view;
    }

    @Override
    public void onRefresh() {
        // Resets paging and drops the shown items before requesting page 1; any running request is
        // cancelled so its result is discarded.
        this.page = 1;
        this.hasMore = true;
        this.items.clear();
        this.adapter.notifyDataSetChanged();
        if (this.listTask != null && this.listTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.listTask.cancel(true);
        }
        this.listTask = new QuesListTask();
        this.listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "&page=" + this.page);
    }

    @Override
    public void onLoadMore() {
        if (this.hasMore) {
            // page is raised before the request, and a running request is cancelled so only the
            // newest page arrives.
            this.page++;
            if (this.listTask != null && this.listTask.getStatus() == AsyncTask.Status.RUNNING) {
                this.listTask.cancel(true);
            }
            this.listTask = new QuesListTask();
            this.listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "&page=" + this.page);
            return;
        }
        // No request is made in this case; after 1.5 seconds NoMoreRunnable shows the toast and
        // stops the load-more state.
        this.handler.postDelayed(new NoMoreRunnable(this), 1500L);
    }

    /**
     * Stops both indicators without updating the refresh time; used after appended pages and by
     * NoMoreRunnable.
     */
    final void finishLoadMore() {
        this.listView.stopRefresh();
        this.listView.stopLoadMore();
    }

    /**
     * Like finishLoadMore, but also stamps the current time as the last refresh; used only after
     * page 1.
     */
    private void finishRefresh() {
        this.listView.stopRefresh();
        this.listView.stopLoadMore();
        this.listView.setRefreshTime(AppUtils.getCurrentTime());
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        Log.i(TAG, "---onActivityCreated");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "---onPause");
        // While hidden, the image loader exits its tasks early and flushes its cache, and onResume
        // clears the early-exit flag again.
        this.imageLoader.setPauseWork(false);
        this.imageLoader.setExitTasksEarly(true);
        this.imageLoader.flushCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "---onResume");
        this.imageLoader.setExitTasksEarly(false);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "---onDestroy");
        this.imageLoader.closeCache();
        if (this.listTask != null && this.listTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.listTask.cancel(true);
        }
    }
}

/*
 * Shows one question and its answers in a pull-to-refresh list, and lets the asking student assess
 * the final teacher answer. onCreate reads the student, the list height and the quiz id from the
 * arguments; initAdapter then builds the image loader and adapter and starts the first load. Each
 * load runs a QuesInfoTask that refills the shared items list and recomputes canAssess. A tap on
 * the last row opens the assessment popup. Accepting sends an AssessTask directly, while rejecting
 * first asks for a reason, and a finished assessment reloads the list so the new status shows.
 */
package app.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.quiz.adapter.AssessAdapter;
import app.quiz.adapter.QuestionDetailAdapter;
import model.QueDetailItem;
import model.StudentInfo;
import image.ImageCacheConfig;
import image.ImageLoader;
import model.HttpClient;
import quiz.AppUtils;
import app.remote.QuizListLoader;
import app.storage.UserPrefs;

import com.welverex.stu.R;
import com.welverex.stu.widget.LoadingDialog;
import com.welverex.stu.widget.XListView;

import java.util.ArrayList;

public class QueDetailFragment extends Fragment implements XListView.XListViewListener {
    public static final String QUE_DETAIL = "quedetail";
    private static final String TAG = "QueDetailFragment";
    /**
     * Listed in the reject dialog; their order has to line up with the reject score values that
     * follow the accepting one.
     */
    public static final String[] REJECT_REASONS = {"不采纳(答案不符合要求)", "不采纳(教师未认真作答)"};
    PopupWindow assessPopup;
    private Dialog assessDialog;
    private Dialog loadDialog;
    /**
     * True only when the newest item is a teacher answer with status 0. It is reset on every
     * refresh, so a tap during a reload cannot open the popup.
     */
    boolean canAssess = false;
    private QuesInfoTask loadTask;
    /**
     * Shared with the popup and reject listeners, which cancel a running instance before starting
     * a new one.
     */
    AssessTask assessTask;
    private Button assessCancelButton;
    private ListView assessList;
    private AssessAdapter assessAdapter;
    private int mainHeight;
    private String quizId;
    private XListView listView;
    private ImageLoader imageLoader;
    TextView emptyView;
    private QuestionDetailAdapter adapter;
    StudentInfo stuInfo;
    /**
     * Decides whether a load shows the blocking loading dialog. It is cleared after the first
     * result and set again by the retry action.
     */
    boolean firstLoad = true;
    /**
     * Raw list shared with the adapter and the item click listener. It holds QueDetailItem entries
     * in the order the loader returns them, with the question at index 0.
     */
    ArrayList items;
    /**
     * Index into the score values used for a rejection. It starts at 1, which matches the reason
     * checked by default (0 + 1) when the dialog first opens.
     */
    int rejectIndex = 1;
    private View popupView;

    /**
     * Loads the question and its answers for quizId off the main thread and appends them to items.
     */
    class QuesInfoTask extends AsyncTask<Void, Void, ArrayList> {
        final QueDetailFragment fragment = QueDetailFragment.this;

        QuesInfoTask() {
        }

        @Override
        protected void onPreExecute() {
            Log.v("QuesInfoTask", "onPreExecute");
            if (firstLoad) {
                loadDialog = LoadingDialog.create(getActivity(), "…加载中…");
                loadDialog.show();
            }
        }

        @Override
        protected ArrayList doInBackground(Void... params) {
            // The stored password value is sent with the student's uid as form-style pairs, for
            // example utype=stu&uid=7&password=...&quizid=42.
            String md5WithSalt = UserPrefs.getPassword(getActivity());
            String url = "http://www.quizapp.example:9527/a/quizInfo";
            StringBuilder sb = new StringBuilder();
            sb.append("utype=stu&uid=");
            sb.append(stuInfo.getUid());
            sb.append("&password=");
            sb.append(md5WithSalt);
            sb.append("&quizid=");
            sb.append(quizId);
            return new QuizListLoader().fetchQuizzes(url, sb.toString());
        }

        @Override
        protected void onPostExecute(ArrayList list) {
            Log.v("QuesInfoTask", "onPostExecute " + list.size());
            // Only a load that showed the dialog dismisses it.
            if (firstLoad) {
                loadDialog.dismiss();
                firstLoad = false;
            }
            // onRefresh cleared items before this task started, so appending here replaces the
            // previous contents.
            items.addAll(list);
            adapter.notifyDataSetChanged();
            // An empty result shows the tappable retry text, and canAssess then stays false from
            // onRefresh.
            if (list.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setOnClickListener(new QueDetailRetryListener(this));
            } else {
                // only a teacher's answer with status "0" at the end of the list can still be assessed
                canAssess = ((QueDetailItem) items.get(items.size() - 1)).getUtype().equals("tea") && ((QueDetailItem) items.get(items.size() - 1)).getStatus().equals("0");
            }
            finishLoad();
        }
    }

    /**
     * Sends one assessment for the answering teacher; status is the score value chosen in the
     * popup or the reject dialog.
     */
    class AssessTask extends AsyncTask<String, Void, String> {
        private String status;

        public AssessTask(String status) {
            this.status = status;
        }

        @Override
        protected void onPreExecute() {
            Log.v("AssessTask", "onPreExecute");
            assessDialog = LoadingDialog.create(getActivity(), "…评价中…");
            assessDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return requestAssess(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showAssessResult(result);
        }

        /**
         * params[0] is the string prepared in showAssessPopup, so the body carries suid, password,
         * tuid and quizid followed by status.
         */
        protected String requestAssess(String... params) {
            return HttpClient.post("http://www.quizapp.example:9527/a/assess", params[0] + "&status=" + this.status);
        }

        protected void showAssessResult(String result) {
            Log.i("AssessTask", "onPostExecute " + result);
            assessDialog.dismiss();
            // Reloading fetches the answer's current status and recomputes canAssess from it.
            onRefresh();
            // Any reply other than the exact text OK is shown to the user as it came back.
            if (result.equals("OK")) {
                Toast.makeText(getActivity(), "评价成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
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
        this.mainHeight = getArguments().getInt("mainHeight");
        this.quizId = getArguments().getString("quizid");
        initAdapter();
    }

    public void initAdapter() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // Image decode size is half of the screen's longer and shorter sides, whatever the
        // orientation; a 1080x1920 screen gives 960 and 540.
        int longSide = (height > width ? height : width) / 2;
        int shortSide = (height <= width ? height : width) / 2;
        ImageCacheConfig.Builder builder = new ImageCacheConfig.Builder(getActivity(), QUE_DETAIL);
        builder.setMemCacheSizePercent(0.25f);
        this.imageLoader = new ImageLoader(getActivity(), longSide, shortSide);
        this.imageLoader.setLoadingImage(R.drawable.load_failed);
        this.imageLoader.addImageCache(getActivity().getSupportFragmentManager(), builder);
        this.imageLoader.setFadeIn(false);
        this.items = new ArrayList();
        this.adapter = new QuestionDetailAdapter(getActivity(), this.items, this.imageLoader, this.mainHeight);
        this.firstLoad = true;
        // Loading starts in onCreate, before the views exist, and firstLoad set just above makes
        // it show the loading dialog.
        onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "---onCreateView");
        View view = inflater.inflate(R.layout.fragment_quedetail, container, false);
        this.listView = (XListView) view.findViewById(R.id.list_quedetail);
        this.emptyView = (TextView) view.findViewById(R.id.textview_quedetail);
        this.listView.setAdapter(this.adapter);
        this.listView.setXListViewListener(this);
        // Only pull-to-refresh is used here, since onLoadMore does nothing.
        this.listView.setPullLoadEnable(false);
        this.listView.setOnItemClickListener(new QueDetailItemClickListener(this));
        return view;
    }

    @Override
    public void onRefresh() {
        // Clearing canAssess and items before reloading keeps taps from acting on stale rows while
        // the new task runs.
        this.canAssess = false;
        this.items.clear();
        this.adapter.notifyDataSetChanged();
        // A cancelled AsyncTask never reaches onPostExecute, so only the newest load appends to
        // items.
        if (this.loadTask != null && this.loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.loadTask.cancel(true);
        }
        this.loadTask = new QuesInfoTask();
        this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onLoadMore() {
    }

    private void finishLoad() {
        this.listView.stopRefresh();
        this.listView.stopLoadMore();
        this.listView.setRefreshTime(AppUtils.getCurrentTime());
    }

    public void showAssessPopup(String teacherUid) {
        String md5WithSalt = UserPrefs.getPassword(getActivity());
        // Built on every call because the teacher uid differs between answers; AssessTask later
        // appends the status to this same string.
        final String params = "suid=" + this.stuInfo.getUid() + "&password=" + md5WithSalt + "&tuid=" + teacherUid + "&quizid=" + this.quizId;
        // The popup and its views are created once and reused. Only the item listener is replaced
        // below, because it carries this call's params.
        if (this.assessPopup == null) {
            this.popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_assess, null);
            this.assessPopup = new PopupWindow(this.popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.assessList = (ListView) this.popupView.findViewById(R.id.assess_list);
            this.assessAdapter = new AssessAdapter(getActivity());
            this.assessList.setAdapter(this.assessAdapter);
            this.assessCancelButton = (Button) this.popupView.findViewById(R.id.assess_cacel);
            this.assessCancelButton.setOnClickListener(new AssessCancelClickListener(this));
        }
        this.assessList.setOnItemClickListener(new AssessItemClickListener(this, params));
        // A background drawable together with outside-touchable and focusable lets a touch outside
        // the popup or the back key close it.
        this.assessPopup.setBackgroundDrawable(new BitmapDrawable());
        this.assessPopup.setOutsideTouchable(true);
        this.assessPopup.setFocusable(true);
        this.assessPopup.setAnimationStyle(R.style.animation);
        this.assessPopup.showAtLocation((View) getActivity().findViewById(R.id.quedetail_lin), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Asks for a reject reason. Selecting a row updates rejectIndex, confirming sends an
     * AssessTask with that score, and cancel only closes the dialog.
     */
    public void showRejectDialog(int position, String params) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("请选择不采纳的原因");
        builder.setSingleChoiceItems(REJECT_REASONS, 0, new RejectReasonSelectListener(this));
        builder.setPositiveButton("确定", new RejectConfirmListener(this, params));
        builder.setNegativeButton("取消", new RejectCancelListener(this));
        builder.create().show();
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
        // While hidden, the image loader is told to exit its tasks early and the cache is flushed;
        // onResume turns the early-exit flag back off.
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
        // Running tasks are cancelled so their onPostExecute never touches dialogs or views of the
        // destroyed fragment.
        if (this.loadTask != null && this.loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.loadTask.cancel(true);
        }
        if (this.assessTask != null && this.assessTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.assessTask.cancel(true);
        }
    }
}

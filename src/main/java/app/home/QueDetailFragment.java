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
    public static final String[] REJECT_REASONS = {"不采纳(答案不符合要求)", "不采纳(教师未认真作答)"};
    PopupWindow assessPopup;
    private Dialog assessDialog;
    private Dialog loadDialog;
    boolean canAssess = false;
    private QuesInfoTask loadTask;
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
    boolean firstLoad = true;
    ArrayList items;
    int rejectIndex = 1;
    private View popupView;

    class QuesInfoTask extends AsyncTask<Void, Void, ArrayList> {
        final QueDetailFragment fragment = QueDetailFragment.this;

        QuesInfoTask() {
        }

        @Override
        protected void onPreExecute() {
            Log.v("QuesInfoTask", "onPreExecute");
            if (QueDetailFragment.this.firstLoad) {
                QueDetailFragment.this.loadDialog = LoadingDialog.create(QueDetailFragment.this.getActivity(), "…加载中…");
                QueDetailFragment.this.loadDialog.show();
            }
        }

        @Override
        protected ArrayList doInBackground(Void... voidArr) {
            String md5WithSalt = UserPrefs.getPassword(QueDetailFragment.this.getActivity());
            String str = "http://www.quizapp.example:9527/a/quizInfo";
            StringBuilder sb = new StringBuilder();
            sb.append("utype=stu&uid=");
            sb.append(QueDetailFragment.this.stuInfo.getUid());
            sb.append("&password=");
            sb.append(md5WithSalt);
            sb.append("&quizid=");
            sb.append(QueDetailFragment.this.quizId);
            return new QuizListLoader().fetchQuizzes(str, sb.toString());
        }

        @Override
        protected void onPostExecute(ArrayList arrayList) {
            Log.v("QuesInfoTask", "onPostExecute " + arrayList.size());
            if (QueDetailFragment.this.firstLoad) {
                QueDetailFragment.this.loadDialog.dismiss();
                QueDetailFragment.this.firstLoad = false;
            }
            QueDetailFragment.this.items.addAll(arrayList);
            QueDetailFragment.this.adapter.notifyDataSetChanged();
            if (arrayList.size() == 0) {
                QueDetailFragment.this.emptyView.setVisibility(0);
                QueDetailFragment.this.emptyView.setOnClickListener(new QueDetailRetryListener(this));
            } else {
                // only a teacher's answer with status "0" at the end of the list can still be assessed
                QueDetailFragment.this.canAssess = ((QueDetailItem) QueDetailFragment.this.items.get(QueDetailFragment.this.items.size() - 1)).getUtype().equals("tea") && ((QueDetailItem) QueDetailFragment.this.items.get(QueDetailFragment.this.items.size() - 1)).getStatus().equals("0");
            }
            QueDetailFragment.this.finishLoad();
        }
    }

    class AssessTask extends AsyncTask<String, Void, String> {
        private String status;

        public AssessTask(String str) {
            this.status = str;
        }

        @Override
        protected void onPreExecute() {
            Log.v("AssessTask", "onPreExecute");
            QueDetailFragment.this.assessDialog = LoadingDialog.create(QueDetailFragment.this.getActivity(), "…评价中…");
            QueDetailFragment.this.assessDialog.show();
        }

        @Override
        protected String doInBackground(String... strArr) {
            return requestAssess(strArr);
        }

        @Override
        protected void onPostExecute(String str) {
            showAssessResult(str);
        }

        protected String requestAssess(String... strArr) {
            return HttpClient.post("http://www.quizapp.example:9527/a/assess", strArr[0] + "&status=" + this.status);
        }

        protected void showAssessResult(String str) {
            Log.i("AssessTask", "onPostExecute " + str);
            QueDetailFragment.this.assessDialog.dismiss();
            QueDetailFragment.this.onRefresh();
            if (str.equals("OK")) {
                Toast.makeText(QueDetailFragment.this.getActivity(), (CharSequence) "评价成功", 0).show();
            } else {
                Toast.makeText(QueDetailFragment.this.getActivity(), (CharSequence) str, 0).show();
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
        int i = displayMetrics.heightPixels;
        int i2 = displayMetrics.widthPixels;
        int i3 = (i > i2 ? i : i2) / 2;
        int i4 = (i <= i2 ? i : i2) / 2;
        ImageCacheConfig.Builder builder = new ImageCacheConfig.Builder(getActivity(), QUE_DETAIL);
        builder.setMemCacheSizePercent(0.25f);
        this.imageLoader = new ImageLoader(getActivity(), i3, i4);
        this.imageLoader.setLoadingImage((int) R.drawable.load_failed);
        this.imageLoader.addImageCache(getActivity().getSupportFragmentManager(), builder);
        this.imageLoader.setFadeIn(false);
        this.items = new ArrayList();
        this.adapter = new QuestionDetailAdapter(getActivity(), this.items, this.imageLoader, this.mainHeight);
        this.firstLoad = true;
        onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Log.i(TAG, "---onCreateView");
        View inflate = layoutInflater.inflate(R.layout.fragment_quedetail, viewGroup, false);
        this.listView = (XListView) inflate.findViewById(R.id.list_quedetail);
        this.emptyView = (TextView) inflate.findViewById(R.id.textview_quedetail);
        this.listView.setAdapter(this.adapter);
        this.listView.setXListViewListener(this);
        this.listView.setPullLoadEnable(false);
        this.listView.setOnItemClickListener(new QueDetailItemClickListener(this));
        return inflate;
    }

    @Override
    public void onRefresh() {
        this.canAssess = false;
        this.items.clear();
        this.adapter.notifyDataSetChanged();
        if (this.loadTask != null && this.loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.loadTask.cancel(true);
        }
        this.loadTask = new QuesInfoTask();
        this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onLoadMore() {
    }

    private void finishLoad() {
        this.listView.stopRefresh();
        this.listView.stopLoadMore();
        this.listView.setRefreshTime(AppUtils.getCurrentTime());
    }

    public void showAssessPopup(String str) {
        String md5WithSalt = UserPrefs.getPassword(getActivity());
        final String str2 = "suid=" + this.stuInfo.getUid() + "&password=" + md5WithSalt + "&tuid=" + str + "&quizid=" + this.quizId;
        if (this.assessPopup == null) {
            this.popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_assess, null);
            this.assessPopup = new PopupWindow(this.popupView, -1, -2);
            this.assessList = (ListView) this.popupView.findViewById(R.id.assess_list);
            this.assessAdapter = new AssessAdapter(getActivity());
            this.assessList.setAdapter(this.assessAdapter);
            this.assessCancelButton = (Button) this.popupView.findViewById(R.id.assess_cacel);
            this.assessCancelButton.setOnClickListener(new AssessCancelClickListener(this));
        }
        this.assessList.setOnItemClickListener(new AssessItemClickListener(this, str2));
        this.assessPopup.setBackgroundDrawable(new BitmapDrawable());
        this.assessPopup.setOutsideTouchable(true);
        this.assessPopup.setFocusable(true);
        this.assessPopup.setAnimationStyle(R.style.animation);
        // 80 is Gravity.BOTTOM
        this.assessPopup.showAtLocation((View) getActivity().findViewById(R.id.quedetail_lin), 80, 0, 0);
    }

    public void showRejectDialog(int i, String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("请选择不采纳的原因");
        builder.setSingleChoiceItems(REJECT_REASONS, 0, new RejectReasonSelectListener(this));
        builder.setPositiveButton("确定", new RejectConfirmListener(this, str));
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
        if (this.loadTask != null && this.loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.loadTask.cancel(true);
        }
        if (this.assessTask != null && this.assessTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.assessTask.cancel(true);
        }
    }
}

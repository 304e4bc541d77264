/*
 * Drives the more tab: a header with the student's avatar, nickname and points, plus a six-item
 * menu. The menu opens record, help and about screens, checks for an update on a background task,
 * or offers to clear the thumbnail cache. onCreate derives sizes from the arguments and builds the
 * image loaders before any view is bound, because the layout listener loads the avatar through
 * avatarLoader. The profile screen's result and the activity's points callback both update
 * loginInfo and the header labels. Lifecycle callbacks switch the avatar loader's early exit,
 * flush and close its cache, and cancel a running update check.
 */
package app.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.quiz.adapter.MoreListAdapter;

import image.ImageCacheConfig;
import image.ImageLoader;

import model.StudentInfo;

import update.UpdateInfo;
import update.UpdateInstaller;
import update.UpdateParser;

import com.welverex.stu.HelpActivity;
import com.welverex.stu.MainActivity;
import com.welverex.stu.MoreAboutActivity;
import com.welverex.stu.MyInfoActivity;
import com.welverex.stu.MyRecordActivity;
import com.welverex.stu.R;
import com.welverex.stu.widget.RecyclingImageView;
import com.welverex.stu.widget.TitleView;

import quiz.AppUtils;

public class MoreFragment extends Fragment
    implements MainActivity.PointsListener {

    private static final String TAG = "MoreFragment";

    /**
     * This key is also used for the extras sent to the profile screen; HomeFragment reads the same
     * literal "menuheight" from its arguments.
     */
    public static final String KEY_MENU_HEIGHT = "menuheight";
    public static final String KEY_MAIN_HEIGHT = "mainheight";
    /**
     * These values are sent as the "type" extra so MyRecordActivity can tell the two record lists
     * apart.
     */
    public static final int TYPE_MY_QUESTION = 0;
    public static final int TYPE_MY_FAVORITE = 1;

    private static final String THUMBS_CACHE_NAME = "thumbs";

    private View view;
    private int screenHeight;
    private int statusBarHeight;
    private int mainHeight;
    private TitleView titleView;
    private MoreListAdapter adapter;
    private LinearLayout moreLayout;
    RecyclingImageView avatarView;
    private TextView nicknameView;
    private TextView pointsView;
    private ListView listView;
    private int menuHeight = 108;
    /**
     * Order matters: entry i is drawn with menuIcons[i] and handled by case i of onMenuItemClick.
     */
    private String[] menuItems = {"我的提问", "我的收藏", "使用帮助", "检查更新",
            "清除缓存", "关于知题"};
    private int[] menuIcons = {R.drawable.icon_more_quiz,
            R.drawable.icon_more_love,
            R.drawable.icon_more_help,
            R.drawable.icon_more_refresh,
            R.drawable.icon_more_clear,
            R.drawable.icon_more_about};
    /**
     * This default is replaced in onCreate by a ninth of the content height.
     */
    private int itemHeight = 108;
    private String imgPath;
    StudentInfo loginInfo;
    ImageLoader avatarLoader;
    ImageLoader questionLoader;
    ImageLoader imageLoader;
    private String thumbsCacheDir;
    /**
     * Held in a field so the same listener instance is registered on the avatar view's tree
     * observer in bindData.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new AvatarLayoutListener(this);
    private Dialog dialog;
    private UpdateInstaller updater;
    private String latestVersionMsg = "当前为最新版本，无需升级！";
    private String updateAvailableMsg = "发现新版本，即将升级！";
    private String checkFailedMsg = "检查更新失败，请稍后再试";
    private UpdateTask updateTask;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i(TAG, "---onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "---onCreate");

        Bundle args = getArguments();
        menuHeight = args.getInt(KEY_MENU_HEIGHT);
        loginInfo = (StudentInfo) args.getSerializable("loginStuInfo");
        screenHeight = ((MainActivity) getActivity()).getScreenHeight();
        statusBarHeight = ((MainActivity) getActivity()).getStatusBarHeight();
        // Content height is the screen minus two menu heights and the status bar, the same formula
        // HomeFragment uses.
        mainHeight = screenHeight - menuHeight * 2 - statusBarHeight;
        // Integer division, e.g. 1629 / 9 = 181 pixels per menu row.
        itemHeight = mainHeight / 9;
        initLoaders();
    }

    /**
     * Creates three 150x150 loaders, each with its own named cache config and a memory-cache
     * percent of 0.25. The builder is reassigned each time, so no two loaders share a config. Only
     * the thumbs config's disk directory is kept, for the clear-cache dialog. Only the avatar
     * loader gets a placeholder image and no fade-in.
     */
    public void initLoaders() {
        ImageCacheConfig.Builder configBuilder =
                new ImageCacheConfig.Builder(getActivity(), "quedetail");
        configBuilder.setMemCacheSizePercent(0.25f);

        questionLoader = new ImageLoader(getActivity(), 150, 150);
        questionLoader.addImageCache(getActivity().getSupportFragmentManager(), configBuilder);

        configBuilder =
                new ImageCacheConfig.Builder(getActivity(), "imagedetail");
        configBuilder.setMemCacheSizePercent(0.25f);

        imageLoader = new ImageLoader(getActivity(), 150, 150);
        imageLoader.addImageCache(getActivity().getSupportFragmentManager(), configBuilder);

        configBuilder =
                new ImageCacheConfig.Builder(getActivity(), THUMBS_CACHE_NAME);
        configBuilder.setMemCacheSizePercent(0.25f);
        // The directory is read from the builder before it is handed to avatarLoader, so the size
        // shown in the dialog is that of the avatar cache.
        thumbsCacheDir = configBuilder.diskCacheDir.toString();

        avatarLoader = new ImageLoader(getActivity(), 150, 150);
        avatarLoader.setLoadingImage(R.drawable.avatar);
        avatarLoader.addImageCache(getActivity().getSupportFragmentManager(), configBuilder);
        avatarLoader.setFadeIn(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.i(TAG, "---onCreateView");
        return inflater.inflate(R.layout.fragment_more, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "---onActivityCreated");
        // initViews must run first, because bindData uses the views it looks up.
        initViews();
        bindData();
    }

    public void initViews() {
        view = getView();
        titleView = (TitleView) view.findViewById(R.id.title_more);
        titleView.setSize(ViewGroup.LayoutParams.MATCH_PARENT, menuHeight);
        titleView.setTitle("更多");

        moreLayout = (LinearLayout) view.findViewById(R.id.more_lin);
        avatarView = (RecyclingImageView) view.findViewById(R.id.more_avatar);
        nicknameView = (TextView) view.findViewById(R.id.more_nickname);
        pointsView = (TextView) view.findViewById(R.id.more_points);
        listView = (ListView) view.findViewById(R.id.more_listview);
    }

    public void bindData() {
        // The avatar is loaded from a global layout callback rather than here; the callback runs
        // on every layout pass of this view tree.
        avatarView.getViewTreeObserver().
                addOnGlobalLayoutListener(layoutListener);
        nicknameView.setText(loginInfo.getNickname());
        pointsView.setText("剩余知币：" + loginInfo.getPoints());
        // Each row's height is the itemHeight computed in onCreate.
        adapter = new MoreListAdapter(getActivity(), menuItems, itemHeight, menuIcons);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ListItemClickListener(this));
        moreLayout.setOnClickListener(new RefreshClickListener(this));
    }

    /**
     * Starts the profile screen with request code 0. onActivityResult matches only on the result
     * code and ignores the request code.
     */
    public void openUserInfo() {
        Intent intent = new Intent(getActivity(), MyInfoActivity.class);
        Bundle args = new Bundle();
        args.putInt(KEY_MENU_HEIGHT, menuHeight);
        args.putInt(KEY_MAIN_HEIGHT, mainHeight);
        args.putSerializable("loginStuInfo", loginInfo);
        intent.putExtras(args);
        startActivityForResult(intent, 0);
    }

    /**
     * The position indexes menuItems; anything outside 0 to 5 falls through the switch and does
     * nothing.
     */
    public void onMenuItemClick(int position) {
        switch (position) {
            case 0:
                Intent intentQuiz = new Intent(getActivity(),
                        MyRecordActivity.class);
                intentQuiz.putExtra("titleHeight", menuHeight);
                intentQuiz.putExtra("type", TYPE_MY_QUESTION);
                intentQuiz.putExtra("loginStuInfo", loginInfo);
                startActivity(intentQuiz);
                break;
            case 1:
                Intent intentFava = new Intent(getActivity(),
                        MyRecordActivity.class);
                intentFava.putExtra("titleHeight", menuHeight);
                intentFava.putExtra("type", TYPE_MY_FAVORITE);
                intentFava.putExtra("loginStuInfo", loginInfo);
                startActivity(intentFava);
                break;
            case 2:
                Intent intentHelp = new Intent(getActivity(), HelpActivity.class);
                intentHelp.putExtra("titleHeight", menuHeight);
                startActivity(intentHelp);
                break;
            case 3:
                // Cancelling a running check makes AsyncTask call onCancelled instead of
                // onPostExecute, so only the newest check can show a toast.
                if (updateTask != null &&
                        updateTask.getStatus() == AsyncTask.Status.RUNNING) {
                    updateTask.cancel(true);
                }
                updateTask = new UpdateTask();
                // The thread-pool executor keeps the check from queueing behind other AsyncTasks
                // on the default serial executor.
                updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case 4:
                showClearCacheDialog();
                break;
            case 5:
                Intent intentAbout = new Intent(getActivity(),
                        MoreAboutActivity.class);
                intentAbout.putExtra("titleHeight", menuHeight);
                startActivity(intentAbout);
                break;
        }
    }

    /**
     * 升级检查任务。
     */
    class UpdateTask extends AsyncTask<Void, Void, UpdateInfo> {
        @Override
        protected void onPreExecute() {
            Log.v("UpdateTask", "onPreExecute");
        }

        @Override
        protected UpdateInfo doInBackground(Void... params) {
            // Runs on a worker thread, where UpdateParser fetches and parses the update
            // description.
            return checkUpdate();
        }

        @Override
        protected void onPostExecute(UpdateInfo updateInfo) {
            // Runs on the main thread, so the toasts and the installer start from there.
            onCheckFinished(updateInfo);
        }

        protected UpdateInfo checkUpdate() {
            // Fixed address of the update description that UpdateParser reads.
            String updateUrl = "http://www.quizapp.example:9527/static/app/stu/update.xml";
            UpdateParser parser = new UpdateParser();
            return parser.parse(updateUrl);
        }

        protected void onCheckFinished(UpdateInfo info) {
            Log.v("UpdateTask", "onPostExecute");
            onUpdateChecked(info);
        }
    }

    /**
     * 版本检查完成
     * @param info 远程更新信息
     */
    public void onUpdateChecked(UpdateInfo info) {
        // Null info counts as a failed check. Non-null info whose version string differs in any
        // way from the installed versionName starts the installer; an equal string reports that
        // the app is up to date. Any exception, including one thrown from getAppVersion, also
        // shows the failure toast.
        try {
            if (info != null && !info.getVersion()
                    .equals(getAppVersion())) {
                Toast.makeText(getActivity(), updateAvailableMsg, Toast.LENGTH_SHORT).show();
                updater = new UpdateInstaller(getActivity());
                updater.setUpdateInfo(info.getUrl(), info.getDescription());
                updater.startUpdate();
            } else if (info != null) {
                Toast.makeText(getActivity(), latestVersionMsg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), checkFailedMsg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), checkFailedMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the installed versionName. getPackageInfo throws if the package is not found, and
     * onUpdateChecked turns that into the failure toast.
     */
    private String getAppVersion() throws Exception {
        // 获取package manager的实例
        PackageManager packageManager = getActivity().getPackageManager();
        // getPackageName()是当前应用的包名，0表示不附加额外标志
        PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
        String version = packInfo.versionName;
        return version;
    }

    public void showClearCacheDialog() {
        // Measures the directory recorded in initLoaders and formats its size for the message.
        String cacheSize = AppUtils.getCacheSizeText(thumbsCacheDir);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("清除缓存");
        builder.setMessage("当前缓存大小：" + cacheSize + "，是否清除？");
        builder.setPositiveButton("确定", new ClearCacheClickListener(this));
        builder.setNegativeButton("取消", new DismissClickListener(this));
        // The dialog is kept in a field; both button listeners receive this fragment.
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 4 carries data: an updated student object and an avatar file path.
        switch (resultCode) {
            case 4:
                loginInfo = (StudentInfo) data.getSerializableExtra("loginStuInfo");
                nicknameView.setText(loginInfo.getNickname());
                pointsView.setText("剩余知币：" + loginInfo.getPoints());
                imgPath = data.getStringExtra("imgPath");
                // An empty path means the avatar was not changed. Otherwise the avatar cache is
                // cleared so the old picture is not served again, and the new file is decoded
                // straight into the view.
                if (!imgPath.equals("")) {
                    // 此处处理用户头像，清空原有缓存
                    avatarLoader.clearCache();
                    avatarView.setImageBitmap(BitmapFactory.decodeFile(imgPath));
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "---onPause");
        // Pairs with onResume: the avatar loader's early exit is turned on here and off there, and
        // its cache is flushed while the fragment is paused.
        avatarLoader.setPauseWork(false);
        avatarLoader.setExitTasksEarly(true);
        avatarLoader.flushCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "---onResume");
        avatarLoader.setExitTasksEarly(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "---onDestroy");
        // The avatar cache is closed for good here, and a running update check is cancelled so its
        // result never reaches a destroyed fragment.
        avatarLoader.closeCache();
        if (updateTask != null &&
                updateTask.getStatus() == AsyncTask.Status.RUNNING) {
            updateTask.cancel(true);
        }
    }

    @Override
    public void onPointsReceived(String newPoints) {
        loginInfo.setPoints(newPoints);
        pointsView.setText("剩余知币：" + loginInfo.getPoints());
    }
}

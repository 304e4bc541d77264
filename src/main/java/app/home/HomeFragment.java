/*
 * Shows the home question list and a drop-down filter for grade, subject and answered state. Each
 * filter keeps a committed index that builds the query and a one-element pending array. That array
 * is shared with the popup's grid adapters and click listeners, so a tap moves a highlight without
 * touching the query. Opening the popup copies committed values into pending ones, and only the OK
 * listener copies them back and calls loadQuestions, which swaps in a fresh list fragment. The
 * activity's refresh callback reloads with the current committed filter.
 */
package app.home;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import app.quiz.adapter.QueTypeAdapter;
import app.quiz.adapter.QuizTypeAdapter;
import app.quiz.adapter.SolvedTypeAdapter;

import model.StudentInfo;

import com.welverex.stu.MainActivity;
import com.welverex.stu.R;
import com.welverex.stu.widget.TitleView;

import quiz.FilterOptions;

public class HomeFragment extends Fragment implements MainActivity.RefreshListener {

    private static final String TAG = "HomeFragment";

    private View rootView;
    private int screenHeight;
    private int statusBarHeight;
    private int contentHeight;
    private QueListFragment questionFragment;
    private StudentInfo loginInfo;
    private View popupView;
    private GridView typeGrid;
    private GridView gradeGrid;
    private GridView subjectGrid;
    private Button okButton;
    PopupWindow popupWindow;
    QueTypeAdapter gradeAdapter;
    QuizTypeAdapter subjectAdapter;
    SolvedTypeAdapter typeAdapter;
    private TitleView titleView;
    /**
     * This default only holds until onCreate, which replaces it with the "menuheight" argument;
     * getInt gives 0 if that argument is absent.
     */
    private int menuHeight = 108;
    // 待用于筛选历史提问的搜索字段
    int[] pendingType = new int[1];
    /**
     * Committed indices into the FilterOptions key arrays, all starting at the first entry. Each
     * must stay below its array's length, or building the query string throws.
     */
    int typeIndex = 0;
    /**
     * These are arrays rather than ints so that the adapter and listener holding the same
     * reference see every write made through it.
     */
    int[] pendingGrade = new int[1];
    int gradeIndex = 0;
    int[] pendingSubject = new int[1];
    int subjectIndex = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i(TAG, "---onAttach");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.i(TAG, "---onCreate");
        Bundle args = getArguments();
        // Arguments are required here: a fragment created without them makes getArguments() return
        // null and this line throws.
        loginInfo = (StudentInfo) args.getSerializable("loginStuInfo");
        menuHeight = args.getInt("menuheight");
        screenHeight = ((MainActivity) getActivity()).getScreenHeight();
        statusBarHeight = ((MainActivity) getActivity()).getStatusBarHeight();
        // Height left for the list is the screen minus two menu heights and the status bar, e.g.
        // 1920 - 2*108 - 75 = 1629 pixels.
        contentHeight = screenHeight - menuHeight * 2 - statusBarHeight;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.i(TAG, "---onCreateView");
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "---onActivityCreated");
        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        rootView = getView();
        titleView = (TitleView) rootView.findViewById(R.id.title_home);
        titleView.setSize(ViewGroup.LayoutParams.MATCH_PARENT, menuHeight);
        titleView.setTitle("首页");
        titleView.setRightButton(R.drawable.que_choose_bg,
                new OpenPopupListener(this));

        // The first load uses index 0 for all three filters.
        loadQuestions();
    }

    /**
     * Resets pending choices to the committed ones, so a popup closed without OK leaves no trace
     * on the next open. It builds the popup and its three grids only on the first call, then
     * refreshes the highlights and drops the popup below the title.
     */
    public void showPopup() {
        pendingGrade[0] = gradeIndex;
        pendingSubject[0] = subjectIndex;
        pendingType[0] = typeIndex;

        // The adapters and listeners built here keep the same pending arrays for the fragment's
        // life. That is why pending values are always written in place and the arrays are never
        // reassigned.
        if (popupWindow == null) {
            popupView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.popwindow_question, null);
            popupWindow = new PopupWindow(popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            typeGrid = (GridView) popupView.findViewById(R.id.gv_queall);
            typeAdapter = new SolvedTypeAdapter(getActivity(), pendingType);
            typeGrid.setAdapter(typeAdapter);
            typeGrid.setOnItemClickListener(new QuizTypeClickListener(this));

            gradeGrid = (GridView) popupView.findViewById(R.id.rv_grade);
            subjectGrid = (GridView) popupView.findViewById(R.id.rv_subject);
            okButton = (Button) popupView.findViewById(R.id.btn_question_ok);

            gradeAdapter = new QueTypeAdapter(getActivity(), pendingGrade);
            gradeGrid.setAdapter(gradeAdapter);

            subjectAdapter = new QuizTypeAdapter(getActivity(), pendingSubject);
            subjectGrid.setAdapter(subjectAdapter);

            gradeGrid.setOnItemClickListener(new GradeClickListener(this));
            subjectGrid
                    .setOnItemClickListener(new SubjectClickListener(this));

            okButton.setOnClickListener(new ConfirmFilterListener(this));
        }
        // These redraws are needed on every open, because the pending values were just reset and
        // may differ from what the grids last showed.
        typeAdapter.notifyDataSetChanged();
        gradeAdapter.notifyDataSetChanged();
        subjectAdapter.notifyDataSetChanged();
        // A background together with outside-touchable and focusable lets an outside touch or the
        // back key close the popup without applying the choices.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(rootView.findViewById(R.id.title_home), 0, 0);
    }

    /**
     * Builds the query from the committed indices. For example, type 1, grade 0 and subject 3 give
     * "solved=" + filterKeys[1] + "&grade=" + gradeKeys[0] + "&subject=" + subjectKeys[3]. A new
     * QueListFragment carrying the query, the heights and the student then replaces whatever is in
     * frame_question.
     */
    public void loadQuestions() {
        String param = "solved=" + FilterOptions.filterKeys[typeIndex] + "&"
                + "grade=" + FilterOptions.gradeKeys[gradeIndex] + "&"
                + "subject=" + FilterOptions.subjectKeys[subjectIndex];
        Bundle args = new Bundle();
        args.putString("param", param);
        args.putInt("mainHeight", contentHeight);
        args.putInt("type", 2);
        args.putInt("menuHeight", menuHeight);
        args.putSerializable("loginStuInfo", loginInfo);

        questionFragment = new QueListFragment();
        questionFragment.setArguments(args);
        // Goes through the activity's fragment manager; commit is asynchronous, so the new list
        // appears once the transaction runs.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_question, questionFragment);
        ft.commit();
    }

    /**
     * Reads the default display's width in pixels; this needs the fragment to be attached, since
     * it goes through getActivity().
     */
    public int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "---onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "---onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "---onDestroy");
    }

    @Override
    public void onRefresh() {
        loadQuestions();
    }
}

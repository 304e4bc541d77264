/*
 * Runs the student login screen, plus a registration popup and a password-recovery dialog. Login
 * takes two steps: LoginCheckTask posts the nickname and salted password hash, and on "OK" it
 * starts LoginTask to fetch the user list. The first StudentInfo in that list is passed to
 * onLoginSuccess, which saves credentials and uid, queues a JPush alias, opens MainActivity and
 * finishes. Registration builds a device id, posts it through RegisterTask, and on success chains
 * into the same LoginCheckTask flow. Each running task is kept in a field so that starting a new
 * one cancels the old one, and onDestroy cancels them all.
 */
package com.welverex.stu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.remote.UserListLoader;
import app.storage.UserPrefs;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.TagAliasCallback;

import com.welverex.stu.widget.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.UUID;

import model.HttpClient;
import model.StudentInfo;
import quiz.AppUtils;

/**
 * One click listener serves both the login screen's buttons and the register button inside the
 * popup, and dispatches on view id.
 */
public class LoginActivity extends InstrumentedActivity implements View.OnClickListener {
    private final static String TAG = "LoginActivity";
    // Ui obServers
    private EditText loginNicknameInput;
    private EditText loginPasswordInput;
    private Button forgotPasswordButton;
    private Button loginButton;
    private Button registerEntryButton;
    /**
     * Created by LoginCheckTask.onPreExecute and dismissed either by LoginCheckTask on failure or
     * by LoginTask when it finishes, so it spans both login steps.
     */
    private Dialog loadingDialog;

    private String loginNickname = "";
    private String loginPassword = "";
    // login task used to attempt user info fetching
    private LoginTask loginTask;
    private LoginCheckTask loginCheckTask;

    /******************************** register & find password ************************/
    // register info
    PopupWindow registerPopup;
    private View registerView;
    private EditText registerNicknameInput;
    private EditText registerPasswordInput;
    private EditText registerPasswordAgainInput;
    private Button registerButton;
    private Button registerCancelButton;
    private TextView registerHint;
    /**
     * True from RegisterTask.onPreExecute until its onPostExecute; while set, onClick rejects
     * further register taps with a toast.
     */
    private boolean registering = false;
    private String registerNickname = "";
    private String registerPassword = "";
    private String registerPasswordAgain = "";
    private RegisterTask registerTask;

    // find password info
    private View findPasswordView;
    EditText findPasswordEmailInput;
    String findPasswordEmail;
    private Dialog findPasswordDialog;
    FindPasswordTask findPasswordTask;

    // the deviceId
    private String deviceId = null;

    /*************** For JPush *************/
    static final int MSG_SET_ALIAS = 1001;
    /**
     * Alias requests arrive as MSG_SET_ALIAS messages whose obj is the uid, and LoginAliasHandler
     * handles them on this handler's thread.
     */
    final Handler aliasHandler = new Handler(new LoginAliasHandler(this));
    final TagAliasCallback aliasCallback = new LoginTagAliasCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v(TAG, "---onCreate");

        setContentView(R.layout.activity_login);
        // The screen is forced into portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initViews();
    }

    public void initViews() {
        loginNicknameInput = (EditText) findViewById(R.id.login_nickname);
        loginPasswordInput = (EditText) findViewById(R.id.login_password);
        forgotPasswordButton = (Button) findViewById(R.id.login_btn_failed);
        loginButton = (Button) findViewById(R.id.login_btn_login);
        registerEntryButton = (Button) findViewById(R.id.login_btn_new);

        loginButton.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);
        registerEntryButton.setOnClickListener(this);

        // 默认填入缓存的用户名
        loginNickname = UserPrefs.getNickname(LoginActivity.this);
        // An empty saved nickname leaves the form blank; otherwise the nickname is prefilled and
        // focus jumps to the password field.
        if (!loginNickname.equals("")) {
            loginNicknameInput.setText(loginNickname);
            loginPasswordInput.requestFocus();
        }
    }

    public void attemptLogin() {
        loginButton.requestFocus();

        loginNickname = loginNicknameInput.getText().toString();
        loginPassword = loginPasswordInput.getText().toString();
        // Only one missing field is reported, and an empty nickname is checked before the
        // password.
        if (loginNickname.equals("") || loginPassword.equals("")) {
            if (loginNickname.equals(""))
                Toast.makeText(LoginActivity.this, "用户名不能为空", Toast.LENGTH_SHORT)
                        .show();
            else if (loginPassword.equals(""))
                Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT)
                        .show();
        } else {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the newest
            // attempt can reach the login flow.
            if (loginCheckTask != null
                    && loginCheckTask.getStatus() == AsyncTask.Status.RUNNING) {
                loginCheckTask.cancel(true);
            }
            loginCheckTask = new LoginCheckTask(loginNickname, loginPassword);
            // The thread-pool executor lets this task run alongside other tasks instead of queuing
            // behind them on the serial default.
            loginCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

	/* 注册弹出等 */
    /**
     * 新用户点击注册，新生成一个PopView注册视图
     */
    public void showRegisterPopup() {
        // The popup and its child views are inflated once and then reused; only the hint and the
        // three inputs are reset on each showing.
        if (registerPopup == null) {
            ViewGroup registerContainer = (ViewGroup) findViewById(R.id.register_container);
            registerView = LayoutInflater.from(this).inflate(
                    R.layout.register, registerContainer, false);
            registerPopup = new PopupWindow(registerView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            registerButton = (Button) registerView
                    .findViewById(R.id.register_btn_register);
            registerNicknameInput = (EditText) registerView
                    .findViewById(R.id.register_nickname);
            registerPasswordInput = (EditText) registerView
                    .findViewById(R.id.register_password);
            registerPasswordAgainInput = (EditText) registerView
                    .findViewById(R.id.register_password_again);
            registerButton.setOnClickListener(this);
            registerHint = (TextView) registerView
                    .findViewById(R.id.register_hint);

            registerCancelButton = (Button) registerView
                    .findViewById(R.id.register_btn_cacel);
            registerCancelButton.setOnClickListener(new LoginDialogDismissClickListener(this));
        }
        registerHint.setText("注册新用户");
        registerNicknameInput.setText("");
        registerPasswordInput.setText("");
        registerPasswordAgainInput.setText("");

        // A background plus outside-touchable lets a tap outside the popup dismiss it.
        registerPopup.setBackgroundDrawable(new BitmapDrawable());
        registerPopup.setOutsideTouchable(true);// 设置可触
        registerPopup.setFocusable(true);// 设置布局里的元素可以接收到点击事件
        registerPopup.setAnimationStyle(R.style.animation);

        registerPopup.showAtLocation((View) findViewById(R.id.login_relative),
                Gravity.BOTTOM, 0, 0);
    }

    /**
     * 尝试注册
     */
    public void attemptRegister() {
        registerButton.requestFocus();

        registerNickname = registerNicknameInput.getText().toString();
        registerPassword = registerPasswordInput.getText().toString();
        // Each checker returns the string "OK" or a message; the else branch below shows that
        // message as a toast.
        String nicknameOK = AppUtils.checkUsername(registerNickname);
        String passwordOK = AppUtils.checkPassword(registerPassword);

        // 获取设备标识
        deviceId = AppUtils.getDeviceInfo(getApplicationContext());
        // An empty device info falls back to the stored code; a stored value of "default" counts
        // as unset, so a random UUID is generated, saved with an "android:" prefix and read back.
        if (deviceId.equals("")) {
            //设备信息读取失败，读取用户储存的OnlyCode
            deviceId = UserPrefs.getOnlyCode(getApplicationContext());
            if (deviceId.equals("default")) {
                String uuid = UUID.randomUUID().toString();
                UserPrefs.setOnlyCode(getApplicationContext(), "android:" + uuid);
                deviceId = UserPrefs.getOnlyCode(getApplicationContext());
            }
        } else {
            try {
                // Real device info is turned into a name-based UUID, so the same device always
                // yields the same id. If "utf8" is rejected, the raw device info is kept and still
                // gets the prefix.
                deviceId = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"))
                        .toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            deviceId = "android:" + deviceId;
        }

        registerPasswordAgain = registerPasswordAgainInput.getText().toString();

        // 用户名与密码合法才给予注册
        if (nicknameOK.equals("OK") && passwordOK.equals("OK") && deviceId != null) {

            // The mismatch check runs only after both validators pass, so validation messages take
            // priority over it.
            if (!registerPassword.equals(registerPasswordAgain)) {
                Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
            } else {
                if (registerTask != null
                        && registerTask.getStatus() == AsyncTask.Status.RUNNING) {
                    registerTask.cancel(true);
                }
                // The constructor values are used only for the automatic login after success;
                // register() itself reads the activity's register fields, which hold the same
                // values at this point.
                registerTask = new RegisterTask(registerNickname, registerPassword);
                registerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            if (!nicknameOK.equals("OK"))
                Toast.makeText(this, nicknameOK, Toast.LENGTH_LONG).show();
            else if (!passwordOK.equals("OK"))
                Toast.makeText(this, passwordOK, Toast.LENGTH_LONG).show();
            else if (deviceId == null)
                Toast.makeText(this, "获取设备标识失败，请稍候再试", Toast.LENGTH_LONG)
                        .show();
        }
    }

    /**
     * 通过邮箱找回密码，弹出一个Dialog对话框
     */
    public void showFindPasswordDialog() {
        // A new view and dialog are built on each call, replacing findPasswordEmailInput each
        // time.
        ViewGroup findpasswordContainer = (ViewGroup) findViewById(R.id.findpassword);
        findPasswordView = LayoutInflater.from(this).inflate(R.layout.findpassword, findpasswordContainer, false);
        findPasswordEmailInput = (EditText) findPasswordView
                .findViewById(R.id.findpassword_edit);

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("邮箱找回密码");
        b.setView(findPasswordView);
        b.setPositiveButton("确定", new LoginEmailSendClickListener(this));
        b.setNegativeButton("取消", new LoginDialogCancelClickListener(this));
        b.create().show();
    }

	/* *********************************************************************** */
    // login success do
    public void onLoginSuccess(StudentInfo stuInfo, String loginNickname, String loginPassword) {

        // storage nickname and password
        UserPrefs.setNickname(this, loginNickname);
        // The remembered flag, the plain password and the uid are stored next to the nickname that
        // initViews prefills.
        UserPrefs.setRemembered(LoginActivity.this, true);
        UserPrefs.setPassword(LoginActivity.this, loginPassword);
        UserPrefs.setUid(LoginActivity.this, stuInfo.getUid());

        // 发别名信息给JPush
        setJPushAlias(stuInfo.getUid());

        // The StudentInfo travels as a Serializable extra under "loginStuInfo". finish() takes the
        // login screen off the back stack.
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        Bundle data = new Bundle();
        data.putSerializable("loginStuInfo", stuInfo);
        intent.putExtras(data);
        startActivity(intent);
        finish();
    }

    public void setJPushAlias(String uid) {
        // The alias is set only for a non-empty uid that also passes isValidNickname; otherwise
        // the request is logged and dropped.
        if (TextUtils.isEmpty(uid)) {
            Log.e(TAG, "[JPushSetAliasWithUid] uid empty!");
            return;
        }
        if (!AppUtils.isValidNickname(uid)) {
            Log.e(TAG, "[JPushSetAliasWithUid] uid 无效");
            return;
        }
        // Sending through the handler runs the alias work in LoginAliasHandler rather than on this
        // call.
        aliasHandler.sendMessage(aliasHandler.obtainMessage(MSG_SET_ALIAS, uid));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn_login:
                attemptLogin();
                break;
            case R.id.login_btn_failed:
                showFindPasswordDialog();
                break;
            case R.id.login_btn_new:
                showRegisterPopup();
                break;
            case R.id.register_btn_register:
                // While a registration is running, extra taps only show a toast instead of
                // starting a second task.
                if (registering) {
                    Toast.makeText(this, "正在为您注册,请稍候...", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    attemptRegister();
                }
                break;
            default:
                break;
        }
    }

    /********************************************************************************
     * 异步任务 检测登录以及获取用户基本信息、注册、找回密码
     *******************************************************************************/

    // 判定用户名与密码是否符合
    class LoginCheckTask extends AsyncTask<Void, Void, String> {

        String nickname;
        String password;

        public LoginCheckTask(String nickname, String password) {

            this.nickname = nickname;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {

            Log.v("LoginDetectTask", "onPreExecute");

            // Each check replaces loadingDialog, so later dismiss calls act on the dialog from the
            // most recent attempt.
            loadingDialog = LoadingDialog.create(LoginActivity.this, "登录中…");
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            return checkLogin(params);
        }

        protected String checkLogin(Void... vo) {

            // The password is hashed on the worker thread and sent as a form-style body tagged
            // utype=stu.
            String hashPwd = AppUtils.md5WithSalt(password);
            String url = "http://www.school.example:9527/a/loginDetect";
            String data = "utype=stu&nickname=" + nickname + "&password="
                    + hashPwd;
            String result = HttpClient.post(url, data);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            Log.v("LoginDetectTask", "onPostExecute " + result);

            // "OK" keeps the loading dialog open and moves on to LoginTask; "Fail" means wrong
            // credentials; any other reply is shown to the user as is.
            if (result.equals("OK")) {

                if (loginTask != null
                        && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
                    loginTask.cancel(true);
                }

                // LoginTask receives the plain password and hashes it again itself.
                loginTask = new LoginTask(nickname, password);
                loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (result.equals("Fail")) {
                loadingDialog.dismiss();
                Toast.makeText(getApplicationContext(), "登录失败，用户名或密码错误，请重新输入", Toast.LENGTH_LONG).show();
            } else {
                loadingDialog.dismiss();
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG)
                        .show();
            }
        }

    }

    // 获取登录用户的基本信息
    class LoginTask extends AsyncTask<Void, Void, ArrayList> {
        String nickname;
        String password;

        public LoginTask(String nickname, String password) {
            this.nickname = nickname;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            Log.v("LoginDetectTask", "onPreExecute");
        }

        @Override
        protected ArrayList doInBackground(Void... params) {
            return loadUserInfo(params);
        }

        protected ArrayList loadUserInfo(Void... vo) {
            String hashPwd = AppUtils.md5WithSalt(password);
            String data = "utype=stu&nickname=" + nickname + "&password="
                    + hashPwd;

            UserListLoader loader = new UserListLoader();
            return loader.fetchUsers(data);
        }

        @Override
        protected void onPostExecute(ArrayList userList) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // An empty list is treated as a server error; otherwise only the first entry is used
            // and cast to StudentInfo.
            if (userList.size() == 0) {
                Toast.makeText(getApplicationContext(), "登录失败，连接服务器出错，请稍后再试", Toast.LENGTH_SHORT).show();
            } else {
                StudentInfo stuInfo = (StudentInfo) userList.get(0);
                onLoginSuccess(stuInfo, nickname, password);
            }
        }
    }

    // 注册新用户，成功后自动登录
    class RegisterTask extends AsyncTask<Void, Void, String> {
        String nickname;
        String password;

        public RegisterTask(String nickname, String password) {
            this.nickname = nickname;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            Log.v("RegisterTask", "onPreExecute");
            // onPreExecute runs on the UI thread, so the hint and the flag change before the
            // request is sent.
            registerHint.setText("注册中……");
            registering = true;
        }

        @Override
        protected String doInBackground(Void... params) {
            return register(params);
        }

        protected String register(Void... vo) {
            String url = "http://www.school.example:9527/a/stuRegister";
            // The body uses the activity's registerNickname, registerPassword and deviceId fields
            // as set by attemptRegister.
            String hashPwd = AppUtils.md5WithSalt(registerPassword);
            String data = "nickname=" + registerNickname + "&password="
                    + hashPwd + "&onlyid=" + deviceId;
            String result = HttpClient.post(url, data);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.v("RegisterTask onPostExecute", result);
            // The flag is cleared before the result is examined, so a failed registration can be
            // retried at once.
            registering = false;

            if (result.equals("OK")) {
                registerHint.setText("注册成功，抓紧登录吧");
                Toast.makeText(LoginActivity.this, "注册成功，自动登录中",
                        Toast.LENGTH_SHORT).show();

                if (registerPopup != null) {
                    registerPopup.dismiss();
                }
                if (loginCheckTask != null
                        && loginCheckTask.getStatus() == AsyncTask.Status.RUNNING) {
                    loginCheckTask.cancel(true);
                }
                // The same credentials go through the normal two-step login, which shows its own
                // loading dialog.
                loginCheckTask = new LoginCheckTask(nickname, password);
                loginCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // The server's reply is shown both in the popup hint and as a toast.
                registerHint.setText(result);
                Toast.makeText(LoginActivity.this, result, Toast.LENGTH_SHORT).show();
            }
        }
    }// end of class RegisterTask

    // 找回密码
    class FindPasswordTask extends AsyncTask<Void, Void, String> {
        /**
         * The URL and the request body are supplied by whoever creates the task; the task posts
         * them unchanged.
         */
        private String url;
        private String params;

        public FindPasswordTask(String url, String params) {
            this.url = url;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            Log.v("UserInfoTask", "onPreExecute");
            findPasswordDialog = LoadingDialog.create(LoginActivity.this, "…找回中…");
            findPasswordDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return findPassword(params);
        }

        protected String findPassword(Void... vo) {
            String result = HttpClient.post(url, params);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            findPasswordDialog.dismiss();
            // This check uses contains("OK"), unlike the exact match the login and register tasks
            // use.
            if (result.contains("OK")) {
                Toast.makeText(getApplicationContext(),
                        "新密码已发送到您绑定的邮箱中，请查收后登录", Toast.LENGTH_LONG)
                        .show();

            } else {
                Toast.makeText(getApplicationContext(), result,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

	/****************************************************************
	 生命周期函数 
	****************************************************************/
    @Override
    public void onStart() {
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
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.v(TAG, "---onPause");
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.v(TAG, "---onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "---onDestroy");
        // Only tasks in the RUNNING state are cancelled; cancelling keeps their onPostExecute from
        // touching this destroyed activity.
        if (loginCheckTask != null
                && loginCheckTask.getStatus() == AsyncTask.Status.RUNNING) {
            loginCheckTask.cancel(true);
        }
        if (loginTask != null
                && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
            loginTask.cancel(true);
        }
        if (registerTask != null
                && registerTask.getStatus() == AsyncTask.Status.RUNNING) {
            registerTask.cancel(true);
        }
        if (findPasswordTask != null
                && findPasswordTask.getStatus() == AsyncTask.Status.RUNNING) {
            findPasswordTask.cancel(true);
        }
    }

}

/*
 * Static helpers with no shared state. They cover file locations and cache-size totals on external
 * storage, salted MD5 hashing, date-string formatting, input validation for usernames, passwords,
 * emails and nicknames, dp-to-pixel conversion, and device identifier lookup. checkUsername and
 * checkPassword chain the regex helpers below in a fixed order and return the first failure
 * message or "OK". The device lookups each turn a missing value into an empty string so that
 * getDeviceInfo can concatenate them.
 */
package quiz;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

	/**
	 * Public and not final, so a caller can reassign it and change the file that getQuizImageFile
	 * returns.
	 */
	public static String QUIZ_IMAGE_NAME = "examplequiz_quiz.jpg";

	public static String AVATAR_IMAGE_NAME = "avartar.jpg";

	public static File getQuizImageFile() {
		return new File(Environment.getExternalStorageDirectory(),
				QUIZ_IMAGE_NAME);
	}

	public static File getAvatarFile() {
		return new File(Environment.getExternalStorageDirectory(),
				AVATAR_IMAGE_NAME);
	}

	/**
	 * Adds up the lengths of the directory's direct entries only, without descending into
	 * subfolders. It returns 0 when listFiles yields null, as for a missing path or a plain file.
	 */
	public static int getDirSize(String dirPath) {
		File f = new File(dirPath);
		File flist[] = f.listFiles();
		int fileSize = 0;
		if (flist != null) {
			for (int i = 0; i < flist.length; i++) {
				fileSize = (int) (fileSize + flist[i].length());
			}
			Log.v("dirSize",fileSize + "");
			return fileSize;
		} else
			return fileSize;
	}

	public static String getCacheSizeText(String path) {
		// Totals four sibling folders, derived by swapping the "thumbs" segment of the given path
		// for each of the other folder names.
		float bytes = getDirSize(path) + getDirSize(path.replace("thumbs", "http"))
				+ getDirSize(path.replace("thumbs", "quedetail"))
				+ getDirSize(path.replace("thumbs", "imagedetail"));
		// Example: 1572864 bytes divided by 1048576 gives 1.5.
		float fMB = bytes / (1024 * 1024);
		// Worked example: 1.23456 becomes 123.456, rounds to 123, then divides back to 1.23.
		fMB =  Math.round(fMB * 100) / 100f;         //四舍五入保留2位小数
		return String.valueOf(fMB) + "MB";
	}

	/**
	 * SD卡是否存在
	 */
	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

	}

	/**
	 * 加盐后进行MD5加密
	 */
	public static String md5WithSalt(String str) {
		// A fixed suffix is appended before hashing, so a stored hash only matches one produced
		// with the identical suffix.
		return md5(str + ",examplequiz2015");
	}
	
    /**
     * 利用MD5进行加密
     * 
     * @param s
     *            待加密的字符串
     * @return 返回加密后的字符串
     */
    public final static String md5(String s) {
        // 用来将字节转换成16进制表示的字符
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };
        try {
            // getBytes uses the platform default charset, so non-ASCII input is hashed according
            // to that charset.
            byte[] btInput = s.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成16进制的字符串形式
            int j = md.length;
            // Each digest byte becomes two hex characters, so the 16-byte MD5 result gives 32
            // lowercase characters.
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended to int before the shift, and the mask keeps only the
                // high nibble. For byte 0xAB (-85) the shift gives 0x0FFFFFFA, which masks to 10
                // ('a'), and the next line masks 11 ('b').
                str[k++] = hexDigits[byte0 >>> 4 & 15];
                str[k++] = hexDigits[byte0 & 15];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as MD5 being unavailable, yields an empty string instead of an
            // exception.
            return "";
        }
    }
    
  /**
   * 格式化时间(从yyyy-MM-dd HH:mm:ss->MM-dd HH:mm)
   */
    
    public static String formatDateTime(String dateTime){
    	// Expects a space between date and time, '-' between date fields and ':' between time
    	// fields. Date fields 1 and 2 and time fields 0 and 1 are kept, which drops the year and
    	// the seconds. Input without a space throws ArrayIndexOutOfBoundsException.
    	String date = dateTime.split(" ")[0];
    	String time = dateTime.split(" ")[1];
    	String shortDate = date.split("-")[1]+"-"+date.split("-")[2];
    	String shortTime = time.split(":")[0] + ":" + time.split(":")[1];
    	return shortDate + " " + shortTime;
    }
    
    
    /**
     * 获取当前时间，格式为yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentTime() {
    	  // The output is in the device's default time zone.
    	  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(new Date());
    }
    
	
    
    /**
     * 检查用户名是否合法
     */
    public static String checkUsername(String username){
    	// Checks run in order and the first failing one decides the message. Empty is tested
    	// first, which matters because isAllDigits reports an empty string as all digits. Length
    	// must be 2 to 12 characters inclusive; for example "123" passes the length checks and
    	// then fails as all digits.
    	String result = "";
    	if (username.equals("")){
   		 result="用户名不能为空";
   	 } else if (username.contains(" ")){
   		  //代表含有某类元素
   		 result="用户名不能含有空格";
   	 } else if (username.length() < 2 ){
   		 result="用户名至少2个字符";
   	 } else if (username.length() > 12 ){
   		 result="用户名最多12个字符";
   	 } else if (AppUtils.isAllDigits(username)){
   		 result="用户名不能全为数字";
   	 } else if (AppUtils.hasSpecialChars(username)){
   		 result="用户名不能含有特殊字符";
   	 } else {
   		 result = "OK";
   	 }
    	return result;
    }
    
    /**
     * 检查用密码是否合法
     */
    public static String checkPassword(String password){
    	// Same first-failure pattern as checkUsername, with a 6 to 20 character range. The last
    	// check limits content to ASCII letters, digits and underscore: "abc_123" returns "OK"
    	// while "abc#123" fails there.
    	String result = "";
    	if (password.equals("")){
   		 result="密码不能为空";
   	 } else if (password.contains(" ")){
   		  //代表含有某类元素
   		 result="密码不能含有空格";
   	 } else if (password.length() < 6 ){
   		 result="密码至少6个字符";
   	 } else if (password.length() > 20 ){
   		 result="密码最多20个字符";
   	 } else if (AppUtils.hasNonEnglishChars(password)){
   		 result="密码只能由英文、数字以及下划线_组成";
   	 } else {
   		 result = "OK";
   	 }
    	return result;
    }
    
    /**
     * 是否全为数字
     */
    public static boolean isAllDigits(String name){
    	 // Deletes every run of digits and checks that nothing is left: "123" leaves "" and gives
    	 // true, "12a" leaves "a" and gives false, and empty input also gives true.
    	 String regEx="\\d*";
    	 String matchStr = name.replaceAll(regEx, "");
    	 if (matchStr.length() == 0){
    		 return true;
    	 }
    	 return false;
    }
    
    /**
     * 是否含有汉字、英文字母、数字和下划线以外的字符
     */
    public static boolean hasSpecialChars(String name){
    	 // replaceAll removes each run of allowed characters (U+4E00 to U+9FA5 ideographs, ASCII
    	 // letters, digits, underscore). At a disallowed character the match is empty and just
    	 // moves on, so only disallowed characters remain; for example "ab#1" leaves "#" and
    	 // returns true.
    	 String regEx="[\u4e00-\u9fa5]*[a-z]*[A-Z]*\\d*_*";
    	 String matchStr = name.replaceAll(regEx, "");
    	 if (matchStr.length() == 0){
    		 return false;
    	 }
    	 return true;
    }
    
    /**
     * 是否含有英文字母、数字和下划线以外的字符
     */
    public static boolean hasNonEnglishChars(String name){
    	 // Same removal approach without the ideograph range, so Chinese characters count as
    	 // disallowed here.
    	 String regEx="[a-z]*[A-Z]*\\d*_*";
    	 String matchStr = name.replaceAll(regEx, "");
    	 if (matchStr.length() == 0){
    		 return false;
    	 }
    	 return true;
    }
    
    /**
     * 匹配电子邮件
     */
    public static boolean isValidEmail(String email) {
    	boolean flag = false;
    	try{
    		String check = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[" +
        			"a-zA-Z]{2,}$";

        	Pattern regex = Pattern.compile(check);
        	Matcher matcher = regex.matcher(email);
        	flag = matcher.matches();
    	}catch(Exception e){
    		// A null email makes the matcher throw, which lands here and returns false.
    		flag = false;
    	}
    	return flag;
    }
    
    /**
     * convert dp to px based on current density of device
     */
    public static int dpToPx(Context context, float dp){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Adding 0.5 before truncation rounds non-negative values to the nearest pixel: 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.
        int px = (int) (dp * metrics.density + 0.5f);
        return px;
    }
    
    /**
     * 检查用户昵称是否合法
     */
    public static boolean isValidNickname(String nickname) {
    	// The {0,} quantifier lets an empty nickname pass. Allowed characters are ideographs,
    	// digits, ASCII letters, underscore and hyphen.
    	String check = "^[\u4e00-\u9fa50-9a-zA-Z_-]{0,}$";

    	Pattern regex = Pattern.compile(check);
    	Matcher matcher = regex.matcher(nickname);
    	boolean flag = matcher.matches();
    	return flag;
    }
    

    /**
     * 拼接设备标识（设备号、SIM序列号、MAC地址、蓝牙地址）
     */
    public static String getDeviceInfo(Context context){
    	// Parts are joined without separators, and each getter returns "" instead of null, so a
    	// missing identifier just shortens the result.
    	return (getDeviceId(context) + getSimSerialNumber(context) + getMacAddress(context) + getBluetoothAddress(context));
    }
  
    public static String getDeviceId(Context context){  
        String deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)) .getDeviceId();  
        // A null id is replaced so that the concatenation in getDeviceInfo never contains the text
        // "null".
        if(deviceId == null) deviceId="";
        return deviceId;
    }
    
    public static String getSimSerialNumber(Context context){
    	String simSerialNumber = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
    	if(simSerialNumber == null) simSerialNumber="";
    	return simSerialNumber;
    }
    
    public static String getMacAddress(Context context){
    	String macAddress = "";
    	// Any failure, including a null WifiManager or a null connection info, is caught and
    	// leaves the empty default.
    	try{
    		WifiManager wifiMan = (WifiManager) context.getSystemService(
                    Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            macAddress = wifiInf.getMacAddress();
            if(macAddress == null) macAddress="";
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return macAddress;
    }
    
    public static String getBluetoothAddress(Context context){
		String bluetoothAddress = "";

		BluetoothAdapter bluetoothadapter = BluetoothAdapter.getDefaultAdapter();
		// getDefaultAdapter returns null on devices without Bluetooth, and the address then stays
		// empty.
		if (bluetoothadapter!=null)
		{
			bluetoothAddress=bluetoothadapter.getAddress();
			if(bluetoothAddress == null) bluetoothAddress="";
		}
    	return bluetoothAddress;
    };
    
    /**
     * getPackageInfo throws PackageManager.NameNotFoundException when the package is not found,
     * and that exception passes to the caller.
     */
    public static  String getAppVersion(Context context) throws Exception {
        String versionName = context.getPackageManager().getPackageInfo(
                context.getPackageName(), 0).versionName;
        return versionName;

    }
    
}

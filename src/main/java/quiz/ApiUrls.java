/*
 * Absolute endpoint addresses for the client. Every one is built by string concatenation from a
 * single host and port, so changing baseUrl or port moves all endpoints together.
 */
package quiz;

public class ApiUrls {

    public static final String baseUrl = "http://www.examplequiz.example";

    /**
     * Includes the leading colon, so appending it to baseUrl gives host:port directly.
     */
    public static final String port = ":9527";

    /**
     * All of these are compile-time constants, so the Java compiler copies their values into any
     * class that reads them, and those classes must be recompiled after a change here to pick it
     * up.
     */
    public static final String serverUrl = baseUrl + port;

    /**
     * The only entry outside the /a/ prefix that every other endpoint shares: it points at a
     * static file path rather than an action path.
     */
    public static final String updateXmlUrl = serverUrl
            + "/static/examplequiz/stu/update.xml";

    public static final String payOrderUrl = serverUrl + "/a/payOrder";

    public static final String payRecordUrl = serverUrl + "/a/payRecord";

    public static final String payPointUrl = serverUrl + "/a/getPaypoint";

    public static final String pointUrl = serverUrl + "/a/getpoint";

    public static final String queryUrl = serverUrl + "/a/query";

    public static final String assessUrl = serverUrl + "/a/assess";

    public static final String myRecordUrl = serverUrl + "/a/myRecord";

    public static final String myLoveListUrl = serverUrl + "/a/getMyLove";

    public static final String myLoveUrl = serverUrl + "/a/myLove";

    public static final String quizInfoUrl = serverUrl + "/a/quizInfo";

    public static final String loginUrl = serverUrl + "/a/login";

    public static final String loginDetectUrl = serverUrl + "/a/loginDetect";

    public static final String registerUrl = serverUrl + "/a/stuRegister";

    public static final String quizUrl = serverUrl + "/a/quiz";

    public static final String avatarUrl = serverUrl + "/a/avatar";

    public static final String modifyNicknameUrl = serverUrl
            + "/a/modifyNickname";

    public static final String modifyGenderUrl = serverUrl + "/a/modifyGender";

    public static final String modifyGradeUrl = serverUrl + "/a/modifyGrade";

    public static final String modifySchoolUrl = serverUrl + "/a/modifySchool";

    public static final String modifyPasswordUrl = serverUrl
            + "/a/modifyPassword";

    public static final String emailCodeUrl = serverUrl + "/a/emailGetCode";

    public static final String emailAuthUrl = serverUrl + "/a/emailAuth";

    public static final String emailFindUrl = serverUrl + "/a/emailFind";
}

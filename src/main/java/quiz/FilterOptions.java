/*
 * Static option tables for list filters and posting forms. Each display array pairs by index with
 * a value array, and in most arrays index 0 is a placeholder or an "all" entry.
 */
package quiz;

public class FilterOptions {
    public static String[] questionScopes = { "全部问题", "我的提问" };

    public static String[] solvedStatuses = { "全部", "已解决", "未解决" };
    /**
     * Index-aligned with solvedStatuses: the first label maps to "all", the others to the strings
     * "True" and "False".
     */
    public static String[] filterKeys = { "all", "True", "False" };

    // 解决状态:"all", True, False

    public static String[] gradeNames = { "全部", "小学", "初一", "初二", "初三",
        "高一", "高二", "高三" };
    public static String[] gradeKeys = { "all", "小学", "初一", "初二", "初三",
        "高一", "高二", "高三" };

    public static String[] subjectNames = { "全部", "数学", "物理", "化学", "生物",
        "外语", "语文" };
    public static String[] subjectKeys = { "all", "数学", "物理", "化学", "生物", "外语",
        "语文" };

    public static String[] gradeOptions = { "未选择", "小学", "初一", "初二", "初三",
        "高一", "高二", "高三" };
    public static String[] subjectOptions = { "未选择", "数学", "物理", "化学", "生物",
        "外语", "语文" };

    public static String[] durationOptions = { "未选择", "一小时", "三小时", "六小时",
        "十二小时", "二十四小时"};
    /**
     * durationOptions[i] corresponds to durationHours[i] hours, so the unselected entry maps to 0.
     */
    public static int[] durationHours = { 0, 1, 3, 6, 12, 24 };

    /**
     * Entry 0 is a prompt, not a number, so only indices 1 and up parse as integers.
     */
    public static String[] rewardOptions = { "请选择基本知币奖励", "20", "30", "40",
        "50" };

    public static String[] extraRewardOptions = { "请适当添加额外奖励", "0", "10", "15",
        "20" };

    // 两句提示语:
    public static String[] hintMessages = {
        "请老师们帮忙看一下啊，图片中间这道题目该怎么做？希望有过程哦，谢谢!",
        "各位达人拜托了，帮我看看图片中勾选的这道题怎么做吧。求解释求过程。" };

    public static String[] solveStatusOptions = { "未解决", "已解决" };
    public static String[] commentStatusOptions = { "等待采纳", "已被采纳", "未被采纳",
        "被投诉!", "未采纳-申诉中", "未采纳-申诉成功", "未采纳-申诉失败", "被投诉-成功",
    "被投诉-失败" };

    public static String[] scoreValues = { "1", "0", "-1" };
}

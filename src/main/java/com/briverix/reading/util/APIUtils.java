/*
 * Builds server endpoint URLs by joining a base URL from CommonUrl with a fixed path. Three bases
 * are used. The study-practice base serves teacher and student homework, group and review calls.
 * The ice base serves password and phone changes. The study base serves action-style calls, whose
 * action name may follow as a bare query string. Each method asks CommonUrl for the base again
 * from the given Context on every call, and nothing is cached.
 */
package com.briverix.reading.util;

import android.content.Context;

import com.briverix.reading.config.CommonUrl;

public class APIUtils {

    //老师端，学生分组列表数据获取
    public static String getClassDataPractice(Context context) {
        // The base and path are joined with no separator check. For a base B the result is
        // B/teacher/student/group/list, and a base already ending in '/' would give a doubled
        // slash.
        return CommonUrl.getStudyPracticeUrl(context) + "/teacher/student/group/list";
    }

    //老师端，学生个人列表数据获取
    public static String getPersonTreeDataPractice(Context context) {
        return CommonUrl.getStudyPracticeUrl(context) + "/teacher/student/list";
    }

    //老师端，布置作业
    public static String getPracticeMakeWorkTea(Context context) {
        // The /teacher/homework prefix here is shared by the list, detail and delete endpoints
        // below, which differ only in the last segments.
        return CommonUrl.getStudyPracticeUrl(context) + "/teacher/homework/save";
    }

    /**
     * 老师端分组-普通的
     */
    //新建分组
    public static String getGroupTreeCreateGroup(Context context) {
        // Creating and renaming a group resolve to the same /teacher/group/save path, so any
        // difference between the two lies in what the caller sends, not in the URL.
        return CommonUrl.getStudyPracticeUrl(context) + "/teacher/group/save";
    }

    //删除分组
    public static String getGroupTreeDeleteGroup(Context context) {
        return CommonUrl.getStudyPracticeUrl(context) + "/teacher/group/del";
    }

    //移动学生到分组
    public static String getGroupTreeMovePersonToGroup(Context context) {
        return CommonUrl.getStudyPracticeUrl(context) + "/teacher/group/change";
    }

    //重命名分组
    public static String getGroupTreeRenameGroup(Context context) {
        // This string is identical to the one from getGroupTreeCreateGroup, but each is written
        // out separately, so editing one path leaves the other unchanged.
        return CommonUrl.getStudyPracticeUrl(context) + "/teacher/group/save";
    }

    //老师端，布置作业-获取班级数据
    public static String getClassMakeWork(Context context) {
        return CommonUrl.getStudyPracticeUrl(context) + "/teacher/course/and/class/list";
    }

    //老师端，我的作业列表
    public static String getPracticeWorkListTea(Context context) {
        return CommonUrl.getStudyPracticeUrl(context) + "/teacher/homework/list";
    }

    //老师端，获取所有的某个作业详情数据
    public static String getPracticeWorkDetailByClassOrPersonTea(Context context) {
        return CommonUrl.getStudyPracticeUrl(context) + "/teacher/homework/detail/not/group";
    }

    //老师端，获取某个学生作业
    public static String getPracticeStuWorkDetailTea(Context context) {
        return CommonUrl.getStudyPracticeUrl(context) + "/teacher/submit/detail";
    }

    //老师端，查看点评
    public static String getPracticeViewJobReviewTea(Context context) {
        return CommonUrl.getStudyPracticeUrl(context) + "/teacher/evaluate/list";
    }

    //老师端，点评作业
    public static String getPracticeReviewJobTea(Context context) {
        return CommonUrl.getStudyPracticeUrl(context) + "/teacher/evaluate/save";
    }

    //老师端，删除点评
    public static String getPracticeDeleteReviewJobTea(Context context) {
        return CommonUrl.getStudyPracticeUrl(context) + "/teacher/evaluate/del";
    }

    //老师端，打回重做
    public static String getPracticeRecallJobTea(Context context) {
        // Recall and show share the /teacher/inform/to/ prefix and differ only in the final
        // segment, return versus normal.
        return CommonUrl.getStudyPracticeUrl(context) + "/teacher/inform/to/return";
    }

    //老师端，公示作业
    public static String getPracticeShowJobTea(Context context) {
        return CommonUrl.getStudyPracticeUrl(context) + "/teacher/inform/to/normal";
    }

    /**
     * 分组作业
     */
    //老师端，获取分组作业列表
    public static String getPracticeGroupWorkDetailTea(Context context) {
        return CommonUrl.getStudyPracticeUrl(context) + "/teacher/homework/detail/group";
    }

    //老师端，获取分组作业详情
    public static String getPracticeGroupWorkTaskDetailTea(Context context) {
        return CommonUrl.getStudyPracticeUrl(context) + "/teacher/task/detail";
    }

    //老师端，查看分组排行榜
    public static String getPracticeGroupWorkRankingTea(Context context) {
        // This teacher-side lookup uses a /student path, and getPracticeGroupRankingStu returns
        // exactly the same URL.
        return CommonUrl.getStudyPracticeUrl(context) + "/student/work/group/rank";
    }

    //老师端，查看分组积分规则
    public static String getPracticeIntegralRuleTea(Context context) {
        // The rule path is the ranking path above with /rule appended.
        return CommonUrl.getStudyPracticeUrl(context) + "/student/work/group/rank/rule";
    }

    //老师端，查看分组成员评分情况
    public static String getPracticeGroupMemberScoreTea(Context context) {
        return CommonUrl.getStudyPracticeUrl(context) + "/teacher/evaluate/group/student";
    }

    //老师端，提交分组成员评分情况
    public static String getPracticeSubmitGroupMemberScoreTea(Context context) {
        return CommonUrl.getStudyPracticeUrl(context) + "/teacher/evaluate/group/student/save";
    }


    //老师端，作业举报数量
    public static String getPracticeReportWorkNumTea(Context context) {
        // Count, list and detail of reported work share the /teacher/inform prefix with the return
        // and normal actions above.
        return CommonUrl.getStudyPracticeUrl(context) + "/teacher/inform/count";
    }


    //老师端，举报作业列表
    public static String getPracticeReportWorkListTea(Context context) {
        return CommonUrl.getStudyPracticeUrl(context) + "/teacher/inform/list";
    }


    //老师端，作业举报详情
    public static String getPracticeReportWorkDetailTea(Context context) {
        return CommonUrl.getStudyPracticeUrl(context) + "/teacher/inform/detail";
    }

    //老师端，删除作业
    public static String getPracticeDeleteWorkTea(Context context) {
        return CommonUrl.getStudyPracticeUrl(context) + "/teacher/homework/del";
    }

    //学生端，待完成作业列表
    public static String getPracticeUnfinishWorkStu(Context context) {
        // The student methods from here on all sit under /student on the same study-practice base
        // as the teacher ones.
        return CommonUrl.getStudyPracticeUrl(context) + "/student/unfinish/list";
    }

    //学生端，已完成作业列表
    public static String getPracticeFinishWorkStu(Context context) {
        return CommonUrl.getStudyPracticeUrl(context) + "/student/finish/list";
    }

    //学生端，待完成作业详情
    public static String getPracticeUnfinishWorkDetailStu(Context context) {
        // Unfinished and finished individual work details use different paths, not/group/detail
        // versus my/not/group/work/detail, so the two are not interchangeable.
        return CommonUrl.getStudyPracticeUrl(context) + "/student/work/not/group/detail";
    }

    //学生端，已完成作业详情
    public static String getPracticeFinishWorkDetailStu(Context context) {
        return CommonUrl.getStudyPracticeUrl(context) + "/student/my/not/group/work/detail";
    }

    //学生端，作业提交
    public static String getPracticeSubmitPersonWorkStu(Context context) {
        return CommonUrl.getStudyPracticeUrl(context) + "/student/work/save";
    }

    //学生端，查看同学作业列表
    public static String getPracticeCheckClassmateWorkListStu(Context context) {
        return CommonUrl.getStudyPracticeUrl(context) + "/student/classmate/list";
    }

    //学生端，查看同学作业详情
    public static String getPracticeCheckClassmateWorkDetailStu(Context context) {
        return CommonUrl.getStudyPracticeUrl(context) + "/student/classmate/detail";
    }

    //学生端，举报同学作业
    public static String getPracticeReportWorkStu(Context context) {
        return CommonUrl.getStudyPracticeUrl(context) + "/student/classmate/work/inform";
    }


    //学生端，点评同学作业
    public static String getPracticeReviewWorkStu(Context context) {
        return CommonUrl.getStudyPracticeUrl(context) + "/student/classmate/work/evaluate";
    }

    //学生端，查看我的点评
    public static String getPracticeReviewsStu(Context context) {
        return CommonUrl.getStudyPracticeUrl(context) + "/student/evaluate/list";
    }

    //学生端，查看分组排行榜
    public static String getPracticeGroupRankingStu(Context context) {
        // This is the same string as getPracticeGroupWorkRankingTea.
        return CommonUrl.getStudyPracticeUrl(context) + "/student/work/group/rank";
    }

    //学生端，待完成分组任务/已完成分组任务  查看其他分组列表
    public static String getPracticeOtherGroupListStu(Context context) {
        return CommonUrl.getStudyPracticeUrl(context) + "/student/classmate/task/list";
    }

    //学生端，待完成分组任务/已完成分组任务  查看其他分组作业详情
    public static String getPracticeOtherGroupDetailStu(Context context) {
        return CommonUrl.getStudyPracticeUrl(context) + "/student/classmate/task/detail";

    }

    //学生端，查看有任务的分组列表
    public static String getPracticeGroupWorkDetailHasTaskStu(Context context) {
        return CommonUrl.getStudyPracticeUrl(context) + "/student/work/group/detail";
    }

    //学生端，已完成分组作业详情
    public static String getPracticeGroupWorkFinishDetail(Context context) {
        return CommonUrl.getStudyPracticeUrl(context) + "/student/my/group/work/detail";
    }

    //学生端，待完成分组任务/已完成分组任务  查看任务详情
    public static String getPracticeGroupWorkTaskDetailStu(Context context) {
        return CommonUrl.getStudyPracticeUrl(context) + "/student/task/detail";
    }

    // 听力模块，老师端，单项词汇听写，布置作业
    public static String getHearingMakeWorkTea(Context context) {
        // Unlike its neighbours, this path sits under /listen/tea rather than /teacher, though it
        // still uses the study-practice base.
        return CommonUrl.getStudyPracticeUrl(context) + "/listen/tea/task/setTask";
    }

    /**
     * 修改绑定手机相关接口
     */

    //忘记密码手机验证
    public static String getPhoneCode(Context context) {
        // From here the base switches to getIceBaseUrl, and the five account-recovery paths all
        // sit under /forget/password.
        return CommonUrl.getIceBaseUrl(context) + "/forget/password/code";
    }

    //修改密码：获取手机验证码
    public static String getPhoneCodeForModify(Context context) {
        // The password-change code lives at /change/code, apart from the forgot-password /code
        // path above.
        return CommonUrl.getIceBaseUrl(context) + "/forget/password/change/code";
    }

    //忘记密码获取手机号接口
    public static String getPhoneByLoginName(Context context) {
        return CommonUrl.getIceBaseUrl(context) + "/forget/password/getUserPhone";
    }

    //重置手机号
    public static String setNewPhone(Context context) {
        return CommonUrl.getIceBaseUrl(context) + "/forget/password/changemobile";
    }

    //重置密码
    public static String getResetPassword(Context context) {
        return CommonUrl.getIceBaseUrl(context) + "/forget/password/resetPassword";
    }

    /**
     * =================================================================
     * 听培界面优化相关接口
     */

    /**
     * @return 听写从新做一遍 老师端错的词的列表数据
     */
    public static String getTeaRedoWorkList(Context context) {
        // This is an action-style URL: the action path is followed by a bare query name, so extra
        // parameters must be appended with '&', as in ?redoHomeworkList&key=value, not with a
        // second '?'.
        return CommonUrl.getStudyBaseUrl(context) + "/AnalysisMathAction.a?redoHomeworkList";
    }

    /**
     * @return 听写从新做一遍 学生端错的词的列表数据
     */
    public static String getStuRedoWorkList(Context context) {
        // The teacher and student redo lists resolve to the same URL, so any difference between
        // them comes from what the caller adds.
        return CommonUrl.getStudyBaseUrl(context) + "/AnalysisMathAction.a?redoHomeworkList";
    }

    /**
     * 听培设置某一条数据状态为已阅读/已完成
     */
    public static String setReadState(Context context) {
        return CommonUrl.getStudyBaseUrl(context) + "/AnalysisMathAction.a?editReadStatus";
    }

    /**
     * =================================================================
     * 订正作业录音上传接口
     */

    /**
     * @return 学生端订正作业录音上传文件
     */
    public static String getRedoWorkUpload(Context context) {
        // This URL has no query part, so the first added parameter starts with '?', unlike the
        // action-name URLs around it.
        return CommonUrl.getStudyBaseUrl(context) + "/AnalysisMathUploadStuAction.a";
    }

    /**
     * @return 老师录音上传
     */
    public static String getReplyWorkUpload(Context context) {
        return CommonUrl.getStudyBaseUrl(context) + "/AnalysisMathUploadTeaAction.a";
    }

    /**
     * @return 删除回复的语音
     */
    public static String getDeleteReply(Context context) {
        // This shares its action path with getReplyWorkUpload and differs only by the
        // deleteTeacherReplyTapes query name.
        return CommonUrl.getStudyBaseUrl(context) + "/AnalysisMathUploadTeaAction.a?deleteTeacherReplyTapes";
    }

    /**
     * ==========================================
     * 根据班级id，获取各班学生排行榜
     */

    public static String getRankingByClassId(Context context) {
        // The returned URL holds no class id, so whatever id the ranking depends on travels
        // outside this string.
        return CommonUrl.getStudyBaseUrl(context) + "/IntegralRankingAction.a?studentIntegralRankingByClassId";
    }

    /**
     * ======================================
     * 免-打印
     */

    //听-免打印教辅面板数据
    public static String getDictationFreePrintToWeixin(Context context) {
        // These are bare action paths without a query name, and the listening and arithmetic
        // panels use different action classes.
        return CommonUrl.getStudyBaseUrl(context) + "/ListeningActionThree.a";
    }

    //算-免打印教辅面板数据
    public static String getArithmeticFreePrintToWeixin(Context context) {
        return CommonUrl.getStudyBaseUrl(context) + "/ArithmeticEditAction.a";
    }

    //订-错题本
    public static String getArithmeticErrorsBook(Context context) {
        // This is the same ArithmeticEditAction as the panel URL above, with the findWrongTopic
        // query name added.
        return CommonUrl.getStudyBaseUrl(context) + "/ArithmeticEditAction.a?findWrongTopic";
    }


    /**
     * ===============
     * 听写补充接口
     */
    //老师端，个性化更新错题本
    public static String getTeaDictationErrorBooks(Context context) {
        // This uses ListeningAction, not the ListeningActionThree of the free-print panel, with
        // personalizeWrongWords as the query name, so added parameters follow '&'.
        return CommonUrl.getStudyBaseUrl(context) + "/ListeningAction.a?personalizeWrongWords";
    }
}

/*
 * Holds app-wide constants: the server base URL, the database name, preference keys, a timing
 * value and the endpoint URLs. Each endpoint URL is SERVER_URL followed by a controller and action
 * path, and SERVER_URL ends with a slash, so the paths are appended without one. The folder paths
 * are mutable statics derived from APP_FLODER, and setFloderName rewrites all four together. The
 * endpoint constants are fixed when the class is initialized and do not depend on the folder
 * fields.
 */
package com.obsalor.qiutuijianand;

import org.obsalor.library_main.GlobalVar;

public class MyGlobal extends GlobalVar{
    /** 服务器地址 */
    public static final String SERVER_URL                       = "http://recruit-api.example/Api/";
    /**
     * The database name is final, unlike the folder fields, so setFloderName never touches it.
     */
    public static final String DATA_BASE_NAME                   = "YiYuanDB";

    /**
     * Relative root with no slash at either end; the three derived fields append '/install',
     * '/logs' and '/images' to it. It is not final so that setFloderName can replace it, but
     * assigning it directly leaves the derived fields on the old root, because they were computed
     * once at class initialization.
     */
    public static String APP_FLODER = "askrec";

    public static String APP_INSTALL_FLODER = APP_FLODER + "/install";

    public static String APP_LOG_FLODER = APP_FLODER + "/logs";

    /**
     * Defaults to 'askrec/images'. MyApplication passes this string to configurationFilePath
     * during onCreate, so changing the root afterwards does not alter the path already handed over
     * there, though the cache callback reads the field again each time it runs.
     */
    public static String APP_IMAGE_FLODER = APP_FLODER + "/images";

    /** ------------------- Key--------------------- */
    /**
     * Preference中男生选中的Key
     */
    public static final String SETTING_KEY_M = "checkBoxM";
    /**
     * Preference中女生选中的Key
     */
    public static final String SETTING_KEY_W = "checkBoxW";

    /**-------------------- Time ---------------------*/
    /**
     * 提示赚取道币的时间
     */
    public static final int AlertTime_WakeUpThe = 5 * 1000;

    /**
     * 自定义方法设置APP下文件的根目录
     * @param floderName
     */
    public static void setFloderName(String floderName) {
        // The root is set first because the next three lines build from it, and setting it last
        // would derive them from the previous root. For example, setFloderName("demo") yields
        // 'demo/install', 'demo/logs' and 'demo/images'; a null name yields 'null/install' and so
        // on, because string concatenation turns null into that text.
        APP_FLODER = floderName;
        APP_INSTALL_FLODER = APP_FLODER + "/install";
        APP_LOG_FLODER = APP_FLODER + "/logs";
        APP_IMAGE_FLODER = APP_FLODER + "/images";
    }

    /** ------------------- API--------------------- */
    /** 注册api */
    public static final String API_REGISTER = SERVER_URL + "Register/Post";
    /** 登录api */
    public static final String API_LOGIN = SERVER_URL + "Login/Post";
    /** 验证码 */
    public static final String API_VAILDATECODE = SERVER_URL + "Register/VaildateCode";

    /** 重置密码 */
    public static final String API_REGISTER_PESET_PASSWORD =
            SERVER_URL + "Register/ResetPassword";

    /** 个人信息 */
    public static final String API_USERINFO_GET =
            SERVER_URL + "UserInfo/Get";
    /**
     * Uses the same UserInfo controller as API_USERINFO_GET; only the action after the slash
     * differs.
     */
    public static final String API_USERINFO_POST =
            SERVER_URL + "UserInfo/Post";

    /**
     * 城市
     */
    public static final String API_SERVERINFO_CITYS
            = SERVER_URL + "ServerInfo/Citys";

    /**
     * 系統定義關鍵字
     */
    public static final String API_SYSTEMKEY_WORD
            = SERVER_URL + "ServerInfo/SystemKeyWord";

    /**
     * 系統定義關鍵字类型
     */
    public static final String API_SYSTEMKEY_WORDTYPE
            = SERVER_URL + "ServerInfo/SystemKeyWordType";

    /**
     * 下单接口
     */
    public static final String API_PAY_INFO
            = SERVER_URL + "PayInfo/Post";

    /**
     * 个人简历
     */
    public static final String API_PERSONAL_RESUME
            = SERVER_URL + "PersonalResume/Post";

    /**
     * Read side of PersonalResume, paired with API_PERSONAL_RESUME, which posts.
     */
    public static final String API_PERSONALRESUME_GET
            = SERVER_URL + "PersonalResume/Get";

    /**
     * HR 简历
     */
    public static final String API_HR_RESUME_GET
            = SERVER_URL + "HrResume/Get";

    /**
     * Builds the same string as API_HR_RESUME_GET, so either name reaches the HrResume Get action.
     */
    public static final String API_HRRESUME_GET
            = SERVER_URL + "HrResume/Get";

    /**
     * This Put and the Post below address the same HrResume controller as the two Get constants
     * above.
     */
    public static final String API_UHRESUME_PUT
            = SERVER_URL + "HrResume/Put";

    public static final String API_UHRESUME_POST
            = SERVER_URL + "HrResume/Post";

    /**
     * 简历推荐
     */
    public static final String API_RESUMERECOMMEND_GET
            = SERVER_URL + "ResumeRecommend/Get";

    public static final String API_RESUMERECOMMEND_POST
            = SERVER_URL + "ResumeRecommend/Post";


    /** 简历委托 */
    public static final String API_RESUME_DELEGAT_GET
            = SERVER_URL + "ResumeDelegat/Get";

    public static final String API_RESUME_DELEGAT_POST
            = SERVER_URL + "ResumeDelegat/Post";

    /**
     * Delete action on the ResumeDelegat controller, which the Get and Post constants just above
     * also use.
     */
    public static final String API_RESUME_DELEGET_DELETE
            = SERVER_URL + "ResumeDelegat/Delete";

    /** 委托简历 */
    public static final String API_DELEGATRESUME_GET
            = SERVER_URL + "DelegatResume/Get";



    /** 用户账户信息 */
    public static final String API_USERACCOUNT_GET
            = SERVER_URL + "UserAccount/Get";
    public static final String API_USERACCOUNT_POST
            = SERVER_URL + "UserAccount/Post";
    /**
     * 用戶提現申請
     */
    public static final String API_USERWITHDRAWALS_GET
            = SERVER_URL + "UserWithdrawals/Get";

    /**
     * Post action of UserWithdrawals, paired with the Get constant above it.
     */
    public static final String API_USERWITHDRAWALS_POST
            = SERVER_URL + "UserWithdrawals/Post";


    /** 用戶提醒 */
    public static final String API_USEREMIND_GET
            = SERVER_URL + "UserRemind/Get";

    /**
     * 申请开票
     */
    public static final String API_CORPINVOICEAPPLY_POST
            = SERVER_URL + "CorpInvoiceApply/Post";
    /**
     * 申请开票
     */
    public static final String API_CORPINVOICEAPPLY_GET
            = SERVER_URL + "CorpInvoiceApply/Get";

    /**
     * 公司账户
     */
    public static final String API_CORPACCOUNT_GET
            = SERVER_URL + "CorpAccount/Get";

    /** HR 实名认证 */
    public static final String API_HR_AUTHENTICATION
            = SERVER_URL + "HRAuthentication/Post";

    /** HR 实名认证 */
    public static final String API_HR_AUTHENTICATION_GET
            = SERVER_URL + "HRAuthentication/Get";

    /** 招聘信息 */
    public static final String API_JOB_GET
            = SERVER_URL + "Job/Get";

    public static final String API_JOB_POST
            = SERVER_URL + "Job/Post";

    /**
     * JobReleased is its own controller, separate from Job, so API_JOB_POST and this constant
     * target different paths.
     */
    public static final String API_JOBRELEASED_POST
            = SERVER_URL + "JobReleased/Post";

    public static final String API_JOB_DELETE
            = SERVER_URL + "Job/Delete";

    /**
     * Delete on JobReleased, matching API_JOBRELEASED_POST, while API_JOB_DELETE above goes
     * through the Job controller.
     */
    public static final String API_JOBRELEASED_DELETE
            = SERVER_URL + "JobReleased/Delete";


    public static final String API_JOBSCORE_POST
            = SERVER_URL + "JobScore/Post";

    /** 删除 HR 简历 */
    public static final String API_HR_RESUME_DELETE
            = SERVER_URL + "HrResume/Delete";

    /** 公司信息 */
    public static final String API_CORP_GET
            = SERVER_URL + "Corp/Get";
    public static final String API_CORP_POST
            = SERVER_URL + "Corp/Post";
    public static final String API_CORP_PUT
            = SERVER_URL + "Corp/Put";


    /** 公司管理*/
    public static final String API_JOB_GETMYRELEASED
            = SERVER_URL + "Job/GetMyReleased";

    /**
     * The CorpAdmin Post, Get and Delete constants share one controller path.
     */
    public static final String API_CORPADMIN_POST
            = SERVER_URL + "CorpAdmin/Post";

    public static final String API_CORPADMIN_GET
            = SERVER_URL + "CorpAdmin/Get";

    public static final String API_CORPADMIN_DELETE
            = SERVER_URL + "CorpAdmin/Delete";


    /** 每日任务*/
    public static final String API_DAILY_TASKS_GET
            = SERVER_URL + "DailyTasks/Get";

    /** 切换简历池 */
    public static final String API_PERSONAL_RESUME_SWITCH_PUT
            = SERVER_URL + "PersonalResumeSwitch/Put";

    /** 删除切换简历池 */
    public static final String API_PERSONAL_RESUME_SWITCH_DELETE
            = SERVER_URL + "PersonalResumeSwitch/Delete";

    /** 个人评论 */
    public static final String API_PERSONAL_COMMENT_GET
            = SERVER_URL + "PersonalComment/Get";

    public static final String API_PERSONAL_COMMENT_POST
            = SERVER_URL + "PersonalComment/Post";

    /** 获取评论 */
    public static final String API_ARTICLE_COMMENT_GET
            = SERVER_URL + "ArticleComment/Get";

    public static final String API_ARTICLE_COMMENT_POST
            = SERVER_URL + "ArticleComment/Post";

    /**
     * Article Get sits beside the ArticleComment constants but uses the Article controller itself.
     */
    public static final String API_ARTICLE_GET
            = SERVER_URL + "Article/Get";
    /** 获取版本信息 */
    public static final String API_APPVERSION_ANDRIOD
            = SERVER_URL + "AppVersion/Android";

    public static final String API_JOBCOMMENT_GET
            = SERVER_URL + "JobComment/Get";

    public static final String API_JOBCOMMENT_POST
            = SERVER_URL + "JobComment/Post";

    public static final String API_JOBCOMMENT_PRAISE_POST
            = SERVER_URL + "JobCommentPraise/Post";

    public static final String API_ARTICLE_COMMENT_PRAISE_POST
            = SERVER_URL + "ArticleCommentPraise/Post";
    /**
     * 简历问答
     */
    public static final String API_RESUME_RECOMMEND_QA
            = SERVER_URL + "ResumeRecommendQA/Get";
    /**
     * Delete goes to the ResumeRecommend controller, not to ResumeRecommendQA, which the constant
     * just above uses.
     */
    public static final String API_RESUME_RECOMMEND_DELETE
            = SERVER_URL + "ResumeRecommend/Delete";
    /**
     * 简历打分
     */
    public static final String API_RESUME_RECOMMEND_SCORE_POST
            = SERVER_URL + "ResumeRecommendScore/Post";

}

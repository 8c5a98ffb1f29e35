/*
 * Hosts many single screens inside one activity: each screen has an integer id, and
 * installSimpleFragment maps that id to a newly built fragment and passes it to replaceFragment.
 * The ids form a chain in which each constant is the previous one plus one, so they take the
 * consecutive values 0 through 47 in declaration order. DETAIACTIVITY_REQUEST_CODE is declared
 * among them but is not part of that chain. onCreateView sets up the top bar through an inherited
 * helper, and both methods override TopBarActvity hooks.
 */
package com.obsalor.qiutuijianand.activity;

import com.obsalor.qiutuijianand.fragment.CitySelectFragment;
import com.obsalor.qiutuijianand.fragment.IndustrySelectAloneFragment;
import com.obsalor.qiutuijianand.fragment.IndustrySelectFragment;
import com.obsalor.qiutuijianand.fragment.PictureDetailsFragment;
import com.obsalor.qiutuijianand.fragment.PositionSelectAloneFragment;
import com.obsalor.qiutuijianand.fragment.PositionSelectFragment;
import com.obsalor.qiutuijianand.fragment.center.CVDetailsFragment;
import com.obsalor.qiutuijianand.fragment.center.CommentFragment;
import com.obsalor.qiutuijianand.fragment.center.CompanyManageFragment;
import com.obsalor.qiutuijianand.fragment.center.CorpAccountFragment;
import com.obsalor.qiutuijianand.fragment.center.CorpAccountTopUpFragment;
import com.obsalor.qiutuijianand.fragment.center.CorpAdminListFragment;
import com.obsalor.qiutuijianand.fragment.center.CorpInvoiceApplyFragment;
import com.obsalor.qiutuijianand.fragment.center.CorpReleasedFragment;
import com.obsalor.qiutuijianand.fragment.center.CreateCompanyFragment;
import com.obsalor.qiutuijianand.fragment.center.ExplainFragment;
import com.obsalor.qiutuijianand.fragment.center.IssuePositionFragment;
import com.obsalor.qiutuijianand.fragment.center.KeepSecretFragment;
import com.obsalor.qiutuijianand.fragment.center.MyAccountFragment;
import com.obsalor.qiutuijianand.fragment.center.MyAccountListFragment;
import com.obsalor.qiutuijianand.fragment.center.MyCVDetailsFragment;
import com.obsalor.qiutuijianand.fragment.center.MyDelegatFragment;
import com.obsalor.qiutuijianand.fragment.center.MyResumeDelegatFragment;
import com.obsalor.qiutuijianand.fragment.center.MyStoreFragment;
import com.obsalor.qiutuijianand.fragment.center.MyTaskFragment;
import com.obsalor.qiutuijianand.fragment.center.QADetailFragment;
import com.obsalor.qiutuijianand.fragment.center.UpDataCVFragment;
import com.obsalor.qiutuijianand.fragment.center.UpDataMyCVFragment;
import com.obsalor.qiutuijianand.fragment.center.WithdrawRecordFragment;
import com.obsalor.qiutuijianand.fragment.center.WithdrawalFragment;
import com.obsalor.qiutuijianand.fragment.circle.CircleDetailFragment;
import com.obsalor.qiutuijianand.fragment.hr.EntrustFragment;
import com.obsalor.qiutuijianand.fragment.hr.HRDetailFragment;
import com.obsalor.qiutuijianand.fragment.login.CVVerifyFragment;
import com.obsalor.qiutuijianand.fragment.login.FindPwdFragment;
import com.obsalor.qiutuijianand.fragment.login.HRVerifyFragment;
import com.obsalor.qiutuijianand.fragment.login.LoginFragment;
import com.obsalor.qiutuijianand.fragment.login.RegisterFragment;
import com.obsalor.qiutuijianand.fragment.login.UserInfoFragment;
import com.obsalor.qiutuijianand.fragment.main.CircleFragment;
import com.obsalor.qiutuijianand.fragment.main.MainFragment;
import com.obsalor.qiutuijianand.fragment.pay.PayFragment;
import com.obsalor.qiutuijianand.fragment.position.PositionDetailFragment;
import com.obsalor.qiutuijianand.fragment.position.PositionSwitchFragment;
import com.obsalor.qiutuijianand.fragment.position.RecommendFragment;
import com.obsalor.qiutuijianand.fragment.position.RecommendListFragment;

import org.obsalor.library_main.widget.TopBarLayout;
import org.elnetra.utils.fragment.WebFragment;

/**
 * BaseActivity declares nothing of its own, so all hosting behaviour here comes from
 * TopBarActvity.
 */
public class DetailActivity extends BaseActivity {
    /**
     * Start of the id chain; every id below is derived from this one, so changing it shifts all of
     * them by the same amount.
     */
    public static final int FRAGMENT_WEB_VIEW = 0;
    public static final int FRAGMENT_REGISTER = FRAGMENT_WEB_VIEW + 1;
    public static final int FRAGMENT_RESET_PWD = FRAGMENT_REGISTER + 1;
    /**
     * Request code 1000 sits among the ids but is not in the chain: FRAGMENT_LOGIN adds one to
     * FRAGMENT_RESET_PWD, so login is 3, not 1001.
     */
    public static final int DETAIACTIVITY_REQUEST_CODE = 1000;
    public static final int FRAGMENT_LOGIN = FRAGMENT_RESET_PWD + 1;
    public static final int FRAGMENT_HR_DETAIL = FRAGMENT_LOGIN + 1;
    /**
     * Inserting a constant mid-chain renumbers every later id. The switch below still matches
     * within one build because it uses the names, but any raw number stored or sent from elsewhere
     * would then open a different screen.
     */
    public static final int FRAGMENT_CIRCLE_DETAOL = FRAGMENT_HR_DETAIL + 1;
    public static final int FRAGMENT_POSITION_SWITCH = FRAGMENT_CIRCLE_DETAOL + 1;
    public static final int FRAGMENT_MY_ACCOUNT = FRAGMENT_POSITION_SWITCH + 1;
    public static final int FRAGMENT_MY_TASK = FRAGMENT_MY_ACCOUNT + 1;
    public static final int FRAGMENT_EXPLAIN = FRAGMENT_MY_TASK + 1;
    public static final int FRAGMENT_HR_VERIFY = FRAGMENT_EXPLAIN + 1;
    public static final int FRAGMENT_CREATE_COMPANY = FRAGMENT_HR_VERIFY + 1;
    public static final int FRAGMENT_CV_VERIFY = FRAGMENT_CREATE_COMPANY + 1;
    public static final int FRAGMENT_CITY_SELECT = FRAGMENT_CV_VERIFY + 1;
    public static final int FRAGMENT_INDUSTRY_SELECT = FRAGMENT_CITY_SELECT + 1;
    public static final int FRAGMENT_POSITION_SELECT = FRAGMENT_INDUSTRY_SELECT + 1;
    public static final int FRAGMENT_USER_INFO = FRAGMENT_POSITION_SELECT + 1;
    public static final int FRAGMENT_MY_STORE = FRAGMENT_USER_INFO + 1;
    public static final int FRAGMENT_UPDATA_CV = FRAGMENT_MY_STORE + 1;
    public static final int FRAGMENT_MY_DELEGAT = FRAGMENT_UPDATA_CV + 1;
    public static final int FRAGMENT_CVDETAILS = FRAGMENT_MY_DELEGAT + 1;
    public static final int FRAGMENT_UPDATA_MY_CV = FRAGMENT_CVDETAILS + 1;
    public static final int FRAGMENT_ISSUE_POSITION = FRAGMENT_UPDATA_MY_CV + 1;
    public static final int FRAGMENT_ENTRUST = FRAGMENT_ISSUE_POSITION + 1;
    public static final int FRAGMENT_POSITION_DETAIL = FRAGMENT_ENTRUST + 1;
    public static final int FRAGMENT_MY_ACCOUNT_LIST = FRAGMENT_POSITION_DETAIL + 1;
    public static final int FRAGMENT_WITHDRAWAL = FRAGMENT_MY_ACCOUNT_LIST + 1;
    public static final int FRAGMENT_COMPANY_MANAGE = FRAGMENT_WITHDRAWAL + 1;
    public static final int FRAGMENT_CORP_ADMIN_LIST = FRAGMENT_COMPANY_MANAGE + 1;
    public static final int FRAGMENT_CORP_INVOICE_APPLY = FRAGMENT_CORP_ADMIN_LIST + 1;
    public static final int FRAGMENT_CORP_ACCOUNT = FRAGMENT_CORP_INVOICE_APPLY + 1;
    public static final int FRAGMENT_RECOMMEND_LIST = FRAGMENT_CORP_ACCOUNT + 1;
    public static final int FRAGMENT_RECOMMEND = FRAGMENT_RECOMMEND_LIST + 1;
    public static final int FRAGMENT_CORP_RELEASED = FRAGMENT_RECOMMEND + 1;
    public static final int FRAGMENT_CORP_ACCOUNT_TOPUP = FRAGMENT_CORP_RELEASED + 1;
    /**
     * Evaluates to 35, though its case sits near the top of the switch; the order of cases and the
     * numeric order are independent.
     */
    public static final int FRAGMENT_FIND_PWD = FRAGMENT_CORP_ACCOUNT_TOPUP + 1;
    public static final int FRAGMENT_QA_DETAIL = FRAGMENT_FIND_PWD + 1;
    public static final int FRAGMENT_PICTURE_DETAILS = FRAGMENT_QA_DETAIL + 1;
    public static final int FRAGMENT_MY_CVDETAILS = FRAGMENT_PICTURE_DETAILS + 1;
    public static final int FRAGMENT_MY_RESUME_DELEGAT = FRAGMENT_MY_CVDETAILS + 1;
    public static final int FRAGMENT_KEEP_SECRET = FRAGMENT_MY_RESUME_DELEGAT + 1;
    public static final int FRAGMENT_MAIN = FRAGMENT_KEEP_SECRET + 1;
    public static final int FRAGMENT_COMMENT = FRAGMENT_MAIN + 1;
    public static final int FRAGMENT_CIRCLE = FRAGMENT_COMMENT + 1;
    /**
     * Evaluates to 44. The chain ends at FRAGMENT_PAY with 47, and a screen added after it should
     * take FRAGMENT_PAY + 1 to stay unique.
     */
    public static final int FRAGMENT_POSITION_SELECT_ALONE = FRAGMENT_CIRCLE + 1;
    // 独立行业选择界面
    public static final int FRAGMENT_INDUSTRY_SELECT_ALONE = FRAGMENT_POSITION_SELECT_ALONE + 1;
    // 提现记录
    public static final int FRAGMENT_WITHDRAWAL_RECORD = FRAGMENT_INDUSTRY_SELECT_ALONE + 1;
    // 支付
    public static final int FRAGMENT_PAY = FRAGMENT_WITHDRAWAL_RECORD + 1;

    /**
     * 自定义方法配置 top bar
     */
    @Override
    protected void onCreateView(TopBarLayout topBar) {
        // The topBar argument is left unused; the bar is set through the inherited
        // showTopBarOnlyBack call, which is the same for every screen id hosted here.
        showTopBarOnlyBack();
    }

    /**
     * Turns a screen id into a new fragment and gives it to replaceFragment. A fresh instance is
     * built on each call, so no fragment state carries over between calls. An id that matches no
     * case, for example a negative value or one above 47, falls out of the switch and installs
     * nothing, without any error.
     */
    @Override
    protected void installSimpleFragment(int id) {
        // Case labels must be distinct constant values, so two ids with the same number would stop
        // compilation; the +1 chain keeps them distinct.
        switch (id) {
            // Id 0 installs the utility library's WebFragment, the only case whose fragment does
            // not come from this app's fragment packages.
            case FRAGMENT_WEB_VIEW:
                replaceFragment(new WebFragment());
                // Every case ends in break; without it, control would fall into the next case and
                // call replaceFragment a second time with another screen.
                break;
            case FRAGMENT_REGISTER:
                replaceFragment(new RegisterFragment());
                break;
            case FRAGMENT_LOGIN:
                replaceFragment(new LoginFragment());
                break;
            // Register (1), login (3) and find-password (35) are grouped together here, although
            // their ids are far apart.
            case FRAGMENT_FIND_PWD:
                replaceFragment(new FindPwdFragment());
                break;
            case FRAGMENT_HR_DETAIL:
                replaceFragment(new HRDetailFragment());
                break;
            case FRAGMENT_CIRCLE_DETAOL:
                replaceFragment(new CircleDetailFragment());
                break;
            case FRAGMENT_POSITION_SWITCH:
                replaceFragment(new PositionSwitchFragment());
                break;
            case FRAGMENT_MY_ACCOUNT:
                replaceFragment(new MyAccountFragment());
                break;
            case FRAGMENT_MY_TASK:
                replaceFragment(new MyTaskFragment());
                break;
            case FRAGMENT_EXPLAIN:
                replaceFragment(new ExplainFragment());
                break;
            case FRAGMENT_HR_VERIFY:
                replaceFragment(new HRVerifyFragment());
                break;
            case FRAGMENT_CREATE_COMPANY:
                replaceFragment(new CreateCompanyFragment());
                break;
            case FRAGMENT_CV_VERIFY:
                replaceFragment(new CVVerifyFragment());
                break;
            // Position, industry and city selection appear here as 15, 14 and 13, the reverse of
            // their declaration order.
            case FRAGMENT_POSITION_SELECT:
                replaceFragment(new PositionSelectFragment());
                break;
            case FRAGMENT_INDUSTRY_SELECT:
                replaceFragment(new IndustrySelectFragment());
                break;
            case FRAGMENT_CITY_SELECT:
                replaceFragment(new CitySelectFragment());
                break;
            case FRAGMENT_USER_INFO:
                replaceFragment(new UserInfoFragment());
                break;
            case FRAGMENT_MY_STORE:
                replaceFragment(new MyStoreFragment());
                break;
            case FRAGMENT_UPDATA_CV:
                replaceFragment(new UpDataCVFragment());
                break;
            case FRAGMENT_MY_DELEGAT:
                replaceFragment(new MyDelegatFragment());
                break;
            case FRAGMENT_CVDETAILS:
                replaceFragment(new CVDetailsFragment());
                break;
            // UpDataMyCVFragment (21) and UpDataCVFragment (18) are different classes reached
            // through different ids.
            case FRAGMENT_UPDATA_MY_CV:
                replaceFragment(new UpDataMyCVFragment());
                break;
            case FRAGMENT_ISSUE_POSITION:
                replaceFragment(new IssuePositionFragment());
                break;
            case FRAGMENT_ENTRUST:
                replaceFragment(new EntrustFragment());
                break;
            case FRAGMENT_POSITION_DETAIL:
                replaceFragment(new PositionDetailFragment());
                break;
            // From here ids 25 through 34 follow in order, covering the account, withdrawal,
            // company and recommend screens.
            case FRAGMENT_MY_ACCOUNT_LIST:
                replaceFragment(new MyAccountListFragment());
                break;
            case FRAGMENT_WITHDRAWAL:
                replaceFragment(new WithdrawalFragment());
                break;
            case FRAGMENT_COMPANY_MANAGE:
                replaceFragment(new CompanyManageFragment());
                break;
            case FRAGMENT_CORP_ADMIN_LIST:
                replaceFragment(new CorpAdminListFragment());
                break;
            case FRAGMENT_CORP_INVOICE_APPLY:
                replaceFragment(new CorpInvoiceApplyFragment());
                break;
            case FRAGMENT_CORP_ACCOUNT:
                replaceFragment(new CorpAccountFragment());
                break;
            case FRAGMENT_RECOMMEND_LIST:
                replaceFragment(new RecommendListFragment());
                break;
            case FRAGMENT_RECOMMEND:
                replaceFragment(new RecommendFragment());
                break;
            case FRAGMENT_CORP_RELEASED:
                replaceFragment(new CorpReleasedFragment());
                break;
            case FRAGMENT_CORP_ACCOUNT_TOPUP:
                replaceFragment(new CorpAccountTopUpFragment());
                break;
            // QA detail is 36; with find-password placed earlier, the cases from here run in
            // numeric order through 47.
            case FRAGMENT_QA_DETAIL:
                replaceFragment(new QADetailFragment());
                break;
            case FRAGMENT_PICTURE_DETAILS:
                replaceFragment(new PictureDetailsFragment());
                break;
            case FRAGMENT_MY_CVDETAILS:
                replaceFragment(new MyCVDetailsFragment());
                break;
            case FRAGMENT_MY_RESUME_DELEGAT:
                replaceFragment(new MyResumeDelegatFragment());
                break;
            case FRAGMENT_KEEP_SECRET:
                replaceFragment(new KeepSecretFragment());
                break;
            // Ids 41 and 43 host MainFragment and CircleFragment from the main package inside this
            // activity.
            case FRAGMENT_MAIN:
                replaceFragment(new MainFragment());
                break;
            case FRAGMENT_COMMENT:
                replaceFragment(new CommentFragment());
                break;
            case FRAGMENT_CIRCLE:
                replaceFragment(new CircleFragment());
                break;
            // Ids 44 and 45 build their own fragment classes, separate from the selectors at 15
            // and 14.
            case FRAGMENT_POSITION_SELECT_ALONE:
                replaceFragment(new PositionSelectAloneFragment());
                break;
            case FRAGMENT_INDUSTRY_SELECT_ALONE:
                replaceFragment(new IndustrySelectAloneFragment());
                break;
            case FRAGMENT_WITHDRAWAL_RECORD:
                replaceFragment(new WithdrawRecordFragment());
                break;
            // Id 47 is the end of the chain. A new screen needs both a constant after FRAGMENT_PAY
            // and a case here, because a constant alone installs nothing.
            case FRAGMENT_PAY:
                replaceFragment(new PayFragment());
                // This last break changes nothing now, but it prevents fall-through if a case is
                // added below.
                break;
        }
    }
}

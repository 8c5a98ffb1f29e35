/*
 * A two-tab page for one job: tab A is a PositionDetailFragment for the job id, and tab B is a
 * CompanyShowFragment for the company id. onCreateView reads id, corpid and show_home from the
 * activity intent before super.onCreateView. The OnInitFragmentA/B builders then pass these into
 * the two pages and set the tab titles and drawables.
 */
package com.obsalor.qiutuijianand.fragment.position;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.activity.BaseActivity;
import com.obsalor.qiutuijianand.activity.MainActivity;

import org.obsalor.library_main.fragment.select.SwitchFragment;

public class PositionSwitchFragment extends SwitchFragment
{
    public static final String INTENT_KEY_ID = "id";
    public static final String INTENT_KEY_SHOW_HOME = "show_home";
    public static final String INTENT_KEY_CORPID = "corpid";

    boolean isShowHome = true;

    private String id;
    private String corpid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        id = getActivity().getIntent().getStringExtra(INTENT_KEY_ID);
        corpid = getActivity().getIntent().getStringExtra(INTENT_KEY_CORPID);
        // The extra overrides the field's true initializer; when the extra is absent it defaults
        // to false. The flag also controls whether the home button is added to the top bar.
        isShowHome = getActivity().getIntent().getBooleanExtra(INTENT_KEY_SHOW_HOME, false);
        if (isShowHome)
        {
            ((BaseActivity) getActivity()).getTopBar().getOperationRightView2(R.mipmap.house, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("goto", 0);
                    startActivity(intent);
                }
            });
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Fragment OnInitFragmentA(ButtonParams paramsA)
    {
        paramsA.mSelectDrawID = R.drawable.button_top_switch_left_up;
        paramsA.mUnSelectDrawID = R.drawable.button_top_switch_left_down;
        paramsA.mSelecttextColor = Color.WHITE;
        paramsA.mUnSelecttextColor = Color.WHITE;

        PositionDetailFragment fragment = new PositionDetailFragment();
        // The detail page receives the same home-button flag and job id that this screen was
        // opened with.
        fragment.setIsShowHome(isShowHome);
        fragment.setJobsid(id);
        paramsA.title = "职位详情";
        return fragment;
    }

    @Override
    public Fragment OnInitFragmentB(ButtonParams paramsB)
    {
        paramsB.mSelectDrawID = R.drawable.button_top_switch_right_up;
        paramsB.mUnSelectDrawID = R.drawable.button_top_switch_right_down;

        paramsB.mSelecttextColor = Color.WHITE;
        paramsB.mUnSelecttextColor = Color.WHITE;

        // The company page gets corpid through its constructor. If corpid is empty,
        // CompanyShowFragment falls back to the intent's "id" extra, which here is the job id.
        CompanyShowFragment fragment = new CompanyShowFragment(corpid);
        fragment.setJobsid(id);
        paramsB.title = "公司展示";
        return fragment;
    }

}

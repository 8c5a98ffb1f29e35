/*
 * Switches between two child fragments, supplied by a subclass, using two selectable frames in the
 * host activity's top bar. onCreateView reads the starting panel from the activity's intent and
 * has the subclass build both fragments and fill their ButtonParams. It then styles both frames
 * and installs their click listeners before delegating to LoadingFragment. onLoadingCreateView
 * shows the starting fragment. replaceFragment keeps both fragments in the activity's fragment
 * manager under fixed tags, hiding one and adding or showing the other, so a fragment's state
 * survives switching.
 */
package org.obsalor.library_main.fragment.select;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridato.library_main.R;

import org.obsalor.library_main.activity.TopBarActvity;
import org.obsalor.library_main.widget.TopBarLayout;
import org.elnetra.utils.fragment.LoadingFragment;

public abstract  class SwitchFragment extends LoadingFragment {

    /**
     * Intent extra read in onCreateView; when it is absent, panel A is used.
     */
    public static final String INTENT_KEY_FRAGMENT_LAUNCH_PANEL="launch_panel";
    public static final int FRAGMENT_LAUNCH_PANEL_A=0;
    public static final int FRAGMENT_LAUNCH_PANEL_B=1;
    /**
     * replaceFragment looks fragments up by these tags to decide between adding a fragment for the
     * first time and showing the instance already added.
     */
    private static final String FRAGMENT_TAG_A="Fragment_A";
    private static final String FRAGMENT_TAG_B = "Fragment_B";
    private Fragment mFragmentA;
    private Fragment mFragmentB;

    /**
     * Created in initContentView and filled by the subclass; a field left at -1 means unset.
     */
    private ButtonParams bpA;
    private ButtonParams bpB;
    /**
     * onCreateView overwrites this from the intent before it calls super.onCreateView.
     */
    private int launchPanel = FRAGMENT_LAUNCH_PANEL_A;
    private TopBarLayout topBar;

    public SwitchFragment() {
        super(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The top-bar branch below tests only for A, so any other value gets the B styling.
        launchPanel = getActivity().getIntent().getIntExtra(INTENT_KEY_FRAGMENT_LAUNCH_PANEL,FRAGMENT_LAUNCH_PANEL_A);
        // Must run before the styling code below, which reads bpA and bpB; those are null until
        // this call.
        initContentView();
        // A host activity that is not a TopBarActvity makes this cast throw ClassCastException.
        TopBarActvity actvity= (TopBarActvity) (getActivity());
        topBar=actvity.getTopBar();
        // Starting on A: frame 1 gets its selected drawable and colour, and frame 2 gets its
        // unselected ones.
        if(launchPanel==FRAGMENT_LAUNCH_PANEL_A){
            if(bpA.mSelectDrawID!=-1){
                topBar.getSelectFrame1().setBackgroundResource(bpA.mSelectDrawID);
            }

            if(bpB.mUnSelectDrawID!=-1){
                topBar.getSelectFrame2().setBackgroundResource(bpB.mUnSelectDrawID);
            }

            // The same pair of listeners is installed in both branches; only the initial drawables
            // and the text colours passed here differ.
            topBar.showSelectFrame(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(bpA.mSelectDrawID!=-1){
                        topBar.getSelectFrame1().setBackgroundResource(bpA.mSelectDrawID);
                    }

                    if(bpB.mUnSelectDrawID!=-1){
                        topBar.getSelectFrame2().setBackgroundResource(bpB.mUnSelectDrawID);
                    }
                    // Colours are applied even when left at -1; as an int colour, -1 is
                    // 0xFFFFFFFF, which is opaque white.
                    topBar.getSelectFrameTxt1().setTextColor(bpA.mSelecttextColor);
                    topBar.getSelectFrameTxt2().setTextColor(bpB.mUnSelecttextColor);
                    // Passing true forces the transaction to finish before the click handler
                    // returns.
                    replaceFragment(mFragmentA,FRAGMENT_TAG_A,true);

                }
            }, bpA.title,bpA.mSelecttextColor, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(bpB.mSelectDrawID!=-1){
                        topBar.getSelectFrame2().setBackgroundResource(bpB.mSelectDrawID);
                    }

                    if(bpA.mUnSelectDrawID!=-1){
                        topBar.getSelectFrame1().setBackgroundResource(bpA.mUnSelectDrawID);
                    }
                    topBar.getSelectFrameTxt2().setTextColor(bpB.mSelecttextColor);
                    topBar.getSelectFrameTxt1().setTextColor(bpA.mUnSelecttextColor);
                    replaceFragment(mFragmentB,FRAGMENT_TAG_B,true);
                }
            },bpB.title,bpB.mUnSelecttextColor);
        }else{
            // Starting on B: the mirror of the A branch, with frame 2 marked as selected.
            if(bpA.mUnSelectDrawID!=-1){
                topBar.getSelectFrame1().setBackgroundResource(bpA.mUnSelectDrawID);
            }

            if(bpB.mSelectDrawID!=-1){
                topBar.getSelectFrame2().setBackgroundResource(bpB.mSelectDrawID);
            }
            topBar.showSelectFrame(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(bpA.mSelectDrawID!=-1){
                        topBar.getSelectFrame1().setBackgroundResource(bpA.mSelectDrawID);
                    }

                    if(bpB.mUnSelectDrawID!=-1){
                        topBar.getSelectFrame2().setBackgroundResource(bpB.mUnSelectDrawID);
                    }
                    topBar.getSelectFrameTxt1().setTextColor(bpA.mSelecttextColor);
                    topBar.getSelectFrameTxt2().setTextColor(bpB.mUnSelecttextColor);
                    replaceFragment(mFragmentA,FRAGMENT_TAG_A,true);

                }
            }, bpA.title,bpA.mUnSelecttextColor, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(bpB.mSelectDrawID!=-1){
                        topBar.getSelectFrame2().setBackgroundResource(bpB.mSelectDrawID);
                    }

                    if(bpA.mUnSelectDrawID!=-1){
                        topBar.getSelectFrame1().setBackgroundResource(bpA.mUnSelectDrawID);
                    }
                    topBar.getSelectFrameTxt2().setTextColor(bpB.mSelecttextColor);
                    topBar.getSelectFrameTxt1().setTextColor(bpA.mUnSelecttextColor);
                    replaceFragment(mFragmentB,FRAGMENT_TAG_B,true);
                }
            },bpB.title,bpB.mSelecttextColor);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain select_container, the view replaceFragment adds the fragments
        // into.
        View root=inflater.inflate(R.layout.fragment_select,null);
        if(launchPanel==FRAGMENT_LAUNCH_PANEL_A){
            // Passing false commits the transaction without forcing it to run during view
            // creation.
            replaceFragment(mFragmentA,FRAGMENT_TAG_A,false);
        }else if (launchPanel==FRAGMENT_LAUNCH_PANEL_B){
            replaceFragment(mFragmentB,FRAGMENT_TAG_B,false);
        }
        return root;
    }


    /**
     * Called once per onCreateView by initContentView; the subclass returns the fragment for its
     * panel and may fill bp to style its frame.
     */
    public abstract Fragment OnInitFragmentA(ButtonParams bp);

    public abstract Fragment OnInitFragmentB(ButtonParams bp);

    /**
     * 设置按钮参数
     */
    public class ButtonParams{
        public String title;
        /**
         * Drawable fields at -1 are skipped when styling; colour fields are applied as they are.
         */
        public int mUnSelecttextColor=-1;
        public int mSelecttextColor=-1;
        public int mSelectDrawID=-1;
        public int mUnSelectDrawID=-1;

        /**
         * An inner class, so each instance belongs to its SwitchFragment; initContentView creates
         * them.
         */
        protected ButtonParams(){

        }
    }

    /**
     * Runs on every onCreateView. If a fragment with the same tag is already in the manager,
     * replaceFragment shows that instance and does not add the new one.
     */
    private void initContentView() {
        bpA=new ButtonParams();
        bpB=new ButtonParams();
        mFragmentA=OnInitFragmentA(bpA);
        mFragmentB=OnInitFragmentB(bpB);
    }

    /**
     * A tag other than the two constants leaves the transaction empty apart from its transition.
     */
    private void replaceFragment(Fragment fragment,String tag,boolean immediately) {
        FragmentManager manager=getActivity().getSupportFragmentManager();
        FragmentTransaction ft=manager.beginTransaction();
        //设置Fragment切换动画
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        if(FRAGMENT_TAG_A.equals(tag)){
            Fragment fragmentaA=manager.findFragmentByTag(FRAGMENT_TAG_A);
            Fragment fragmentaB=manager.findFragmentByTag(FRAGMENT_TAG_B);
            // Hides the other panel first so that only one panel is visible.
            if(fragmentaB!=null){
                ft.hide(fragmentaB);
            }
            // The first switch adds the fragment; later switches only show it again, so its view
            // and state persist.
            if(fragmentaA==null){
                ft.add(R.id.select_container,mFragmentA,FRAGMENT_TAG_A);
            }else{
                ft.show(fragmentaA);
            }
        }else if(FRAGMENT_TAG_B.equals(tag)){
            Fragment fragmentaB=manager.findFragmentByTag(FRAGMENT_TAG_B);
            Fragment fragmentaA=manager.findFragmentByTag(FRAGMENT_TAG_A);
            if(fragmentaA!=null){
                ft.hide(fragmentaA);
            }
            if(fragmentaB==null){
                ft.add(R.id.select_container,mFragmentB,FRAGMENT_TAG_B);
            }else{
                ft.show(fragmentaB);
            }

        }

        // This commit is allowed after the activity has saved its state, but the change may then
        // be lost on restore.
        ft.commitAllowingStateLoss();
        if (immediately)
            manager.executePendingTransactions();
    }
}

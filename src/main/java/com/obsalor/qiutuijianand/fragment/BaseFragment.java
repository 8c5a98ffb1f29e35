/*
 * Abstract fragment base that only forwards its constructor flag to LoadingFragment.
 */
package com.obsalor.qiutuijianand.fragment;

import org.elnetra.utils.fragment.LoadingFragment;

public abstract class BaseFragment extends LoadingFragment {

    public BaseFragment(boolean momentInit) {
        super(momentInit);
    }

}

package org.obsalor.library_main.activity;

import android.support.v4.app.FragmentActivity;

/**
 * 所有活动的基类, 对话框以它为宿主
 */
public abstract class BaseActvity extends FragmentActivity {
}

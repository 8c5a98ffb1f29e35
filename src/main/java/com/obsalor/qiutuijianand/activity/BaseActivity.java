package com.obsalor.qiutuijianand.activity;

import org.obsalor.library_main.activity.TopBarActvity;

/**
 * 父类活动，定义一些子类活动可能会用到的变量和方法
 * &#064;notice 本类继承自 TopBarActvity, 也就是说对 Activity 进行了简单的初始化， 请使用本类的子类
 */
public abstract class BaseActivity extends TopBarActvity {
    // 目前，本类不需要任何实现
}

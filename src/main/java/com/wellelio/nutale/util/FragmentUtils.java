package com.wellelio.nutale.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.wellelio.nutale.NullChecker;

public class FragmentUtils {

    /**
     * 向 FragmentManager 添加 Fragment
     * @param manager 取得 FragmentManager 对象
     * @param fragment 要添加的碎片实例
     * @param id 容器的 Id，即要放在哪个容器里
     */
    public static void addFragment(FragmentManager manager, Fragment fragment, int id) {
        NullChecker.requireNonNull(manager);
        NullChecker.requireNonNull(fragment);
        // The add runs later on the main thread, not on return. commit() throws
        // IllegalStateException once the host's state is saved.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(id, fragment);
        transaction.commit();
    }

}

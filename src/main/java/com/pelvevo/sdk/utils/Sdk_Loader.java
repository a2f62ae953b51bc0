/*
 * Class loader for classes and native libraries taken from a dex or zip file. Right after
 * construction it runs a native init method, and an exception from init is only printed, so the
 * loader is still created. findClass and findLibrary only delegate to DexClassLoader, and
 * findClass is overridden as public so outside code can call it directly.
 */
package com.pelvevo.sdk.utils;

import dalvik.system.DexClassLoader;

/**
 * 加载安卓程序的类库类
 */

public class Sdk_Loader extends DexClassLoader {
    /**
     * @param dexPath   可执行文件的路径，注意这里所指的可执行文件为  dex文件或者zip
     * @param dexOutputPath    解压后优化的可执行文件位置
     * @param libSearchPath     类加载器加载的库文件的路径
     * @param cl  父类加载器
     */

    public Sdk_Loader(String dexPath, String dexOutputPath, String libSearchPath, ClassLoader cl) {
        super(dexPath, dexOutputPath, libSearchPath, cl);
        try {
             init();
        } catch (Exception e) {
            System.out.println("Sdk_Loader exception"+e);
        }
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return super.findClass(name);
    }

    @Override
    public String findLibrary(String name) {
        return super.findLibrary(name);
    }

    // 由native库完成初始化
    private native  void init();
}

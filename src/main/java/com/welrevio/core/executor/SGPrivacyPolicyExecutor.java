/*
 * Exposes privacy-policy items and screens through the highest-ranked registered Handle, falling
 * back to empty or no-op results when there is none. Building the instance also registers it with
 * the debugger executor, so that class gets a block for browsing each registered module's items
 * and opening its settings screen in a chosen language.
 */
package com.welrevio.core.executor;

import android.app.Activity;

import com.welrevio.core.classs.Debugger;
import com.welrevio.core.classs.PrivacyPolicy;
import com.welrevio.core.classs.SGLanguage;
import com.welrevio.core.executor.base.ExecuteType;
import com.welrevio.core.executor.base.SGBaseExecutor;
import com.welrevio.core.kit.SGKitPop;
import com.welrevio.core.module.Priority;
import com.welrevio.core.tools.SGTools;

import java.util.concurrent.atomic.AtomicReference;

public class SGPrivacyPolicyExecutor extends SGBaseExecutor<SGPrivacyPolicyExecutor.Handle> implements SGDebuggerExecutor.Handle {

    private final static SGPrivacyPolicyExecutor instance = new SGPrivacyPolicyExecutor();

    private SGPrivacyPolicyExecutor() {
        // Runs once, when the singleton is created during class initialisation, so the debugger
        // block is added exactly once.
        SGDebuggerExecutor.registerHandle(this);
    }

    @Override
    public Integer priority() {
        // The Priority value this executor reports to the debugger executor as its own handle.
        return 90;
    }

    public static void registerHandle(SGPrivacyPolicyExecutor.Handle handle) {
        instance.register(handle);
    }

    public static void removeHandle(SGPrivacyPolicyExecutor.Handle handle) {
        instance.unRegister(handle);
    }

    public interface Handle extends Priority {
        PrivacyPolicy.Item[] getPrivacyPolicyItems();
        void showPrivacyPolicyItem(Activity act, PrivacyPolicy.Item item, SGLanguage language);
        void showPrivacyPolicySetting(Activity act, SGLanguage language);
    }

    public static PrivacyPolicy.Item[] getPrivacyPolicyItems() {
        Handle it = instance.getItem(ExecuteType.ChainFlashback);
        // With no handle, callers get an empty array instead of null, so they can iterate over the
        // result without checking.
        if (it == null) return new PrivacyPolicy.Item[0];
        return it.getPrivacyPolicyItems();
    }

    public static void showPrivacyPolicyItem(Activity act, PrivacyPolicy.Item item, SGLanguage language) {
        Handle it = instance.getItem(ExecuteType.ChainFlashback);
        // With no handle the request is ignored, and nothing is reported to the caller.
        if (it == null) return;
        it.showPrivacyPolicyItem(act, item, language);
    }

    public static void showPrivacyPolicySetting(Activity act, SGLanguage language) {
        Handle it = instance.getItem(ExecuteType.ChainFlashback);
        if (it == null) return;
        it.showPrivacyPolicySetting(act, language);
    }

    public static boolean isSupport() {
        return instance.isEffective();
    }

    @Override
    public Debugger.Block debuggerBlock(Activity activity) {
        // The module and language lists are captured once, when the block is built; modules
        // registered later do not appear until the block is rebuilt.
        String[] moduleNames = getAllRegisterModuleName();
        String[] languageName = SGTools.getAllEnumNames(SGLanguage.class);
        // The menu listeners write the chosen indexes into these holders, and the buttons read
        // them later; both start at 0, the first entry.
        AtomicReference<Integer> moduleIndex = new AtomicReference<>(0);
        AtomicReference<Integer> languageIndex = new AtomicReference<>(0);
        return new Debugger.Block( "隐私政策", new Debugger.Item[]{
                Debugger.BuildMenu("渠道").setValue(moduleNames).setListener(moduleIndex::set),
                Debugger.BuildMenu("语言类型").setValue(languageName).setListener(languageIndex::set),
                Debugger.BuildButton("隐私政策配置").setListener(it -> {
                    // Guards the array index below: with no registered modules, index 0 would be
                    // out of range.
                    if (moduleNames.length == 0) return;
                    int index = moduleIndex.get();
                    // Looks up the handle by module name rather than by priority, so the debugger
                    // can inspect any module, not only the selected one.
                    SGKitPop.showInformationFlow(activity, "隐私政策配置", SGTools.getObjMessageList(getItem(moduleNames[index]).getPrivacyPolicyItems()));
                }),
                Debugger.BuildButton("展示隐私政策").setValue("立即展示").setListener(it -> {
                    if (moduleNames.length == 0) return;
                    String moduleName = moduleNames[moduleIndex.get()];
                    // The language menu lists enum names, so valueOf turns the chosen name
                    // straight back into its SGLanguage constant.
                    SGLanguage language = SGLanguage.valueOf(languageName[languageIndex.get()]);
                    getItem(moduleName).showPrivacyPolicySetting(activity, language);
                })
        });
    }
}

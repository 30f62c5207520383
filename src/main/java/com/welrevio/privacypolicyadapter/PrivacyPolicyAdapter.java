/*
 * Connects the SDK's privacy policy calls to config values and UI. onInitModule passes this object
 * to SGPrivacyPolicyExecutor, and the object implements its Handle methods. The settings screen
 * reads the company and items on the calling thread, then builds a PrivacyPolicyDialog on the UI
 * thread. A tapped item comes back through the dialog's handle to showPrivacyPolicyItem, which
 * opens its url in the web view.
 */
package com.welrevio.privacypolicyadapter;

import android.app.Activity;

import com.welrevio.core.classs.Action;
import com.welrevio.core.classs.PrivacyPolicy;
import com.welrevio.core.classs.SGLanguage;
import com.welrevio.core.classs.Triple;
import com.welrevio.core.executor.SGConfigExecutor;
import com.welrevio.core.executor.SGLanguageExecutor;
import com.welrevio.core.executor.SGPrivacyPolicyExecutor;
import com.welrevio.core.executor.SGWebExecutor;
import com.welrevio.core.module.SGModuleBase;
import com.welrevio.core.tools.SGLog;

/**
 * Privacy policy screens. The items and the company come from the config keys
 * "privacy_policy_items" (PrivacyPolicy.Item[]) and "privacy_policy_company"; an item opens its url
 * in the SDK's web view.
 */
public class PrivacyPolicyAdapter extends SGModuleBase implements SGPrivacyPolicyExecutor.Handle {
    private static final String TAG = "PrivacyPolicyAdapter";

    @Override
    public String moduleName() {
        return "privacyPolicy";
    }

    @Override
    protected void onInitModule() {
        SGLog.info(TAG, "onInitModule");
        // This is the only place the adapter hands itself to SGPrivacyPolicyExecutor.
        SGPrivacyPolicyExecutor.registerHandle(this);
    }

    @Override
    public PrivacyPolicy.Item[] getPrivacyPolicyItems() {
        // An empty array rather than null is given as the fallback, so the result can go straight
        // to the dialog.
        return SGConfigExecutor.getValue("privacy_policy_items", PrivacyPolicy.Item[].class, new PrivacyPolicy.Item[0]);
    }

    @Override
    public void showPrivacyPolicyItem(Activity act, PrivacyPolicy.Item item, SGLanguage language) {
        // Only item.url is used; act and language are ignored.
        SGWebExecutor.showWebView(item.url);
    }

    /**
     * The policy text with a link per item and one button that closes it.
     */
    @Override
    public void showPrivacyPolicySetting(Activity act, SGLanguage language) {
        PrivacyPolicy.Company company = SGConfigExecutor.getValue("privacy_policy_company", PrivacyPolicy.Company.class, PrivacyPolicy.Company.ShimmerGame);
        PrivacyPolicy.Item[] items = getPrivacyPolicyItems();
        // Android views must be created on the UI thread, so the dialog is built inside
        // runOnUiThread while the config reads above stay on the calling thread.
        act.runOnUiThread(() -> {
            PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(act);
            dialog.handle = item -> showPrivacyPolicyItem(act, item, language);
            String roger = SGLanguageExecutor.getString(act, com.welrevio.core.R.string.welrevio_roger, language);
            // Java cannot create an array of a generic type, so a raw Triple array is assigned to
            // the typed variable and the unchecked warning is suppressed.
            @SuppressWarnings("unchecked")
            Triple<String, Boolean, Action>[] buttons = new Triple[]{new Triple<String, Boolean, Action>(roger, true, dialog::dismiss)};
            dialog.showPrivacyPolicy(company, language, items, buttons);
        });
    }
}

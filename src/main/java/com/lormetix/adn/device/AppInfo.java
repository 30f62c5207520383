/*
 * Collects facts about the host app for one process session. Construction bumps a persisted open
 * counter, stamps a start time and a random session id, then reads version, label and target SDK
 * from the package manager. The getters for label, open count, running time and target SDK return
 * null when their FeatureFlags key is disabled, so callers must treat null as absent rather than
 * zero.
 */
package com.lormetix.adn.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.lormetix.adn.flags.FeatureFlags;
import com.lormetix.adn.util.PrefsStore;

import java.util.UUID;

public class AppInfo {

      public final long      startTime;       // 创建时的 elapsedRealtime，毫秒

      public final int     openCount;      // 打开程序次数
      public final boolean debug;

      public final String appId;
      public final String sessionId;
      public final Context context;
      public final String packageName;
      public final String channel;

      public String versionName;    //app版本号
      public String appLabel;       // 应用名称
      public int targetSdkVersion;  //app targetSdkVersion

      public AppInfo(String appId, Context context, String channel, boolean debug) {
            this.appId = appId;
            this.context = context;
            this.channel = channel;
            this.packageName = context.getPackageName();
            this.startTime = SystemClock.elapsedRealtime();

            // Each construction counts as one open: a stored 4 gives openCount 5, and 5 is written
            // back. Creating several instances in one process therefore counts several opens.
            int openCounter = PrefsStore.getInt("appInitialCount", 0);
            this.openCount          = openCounter + 1;
            this.debug = debug;
            this.sessionId = UUID.randomUUID().toString();

            PrefsStore.putInt("appInitialCount", openCount);
            // Runs last because it needs context and packageName to be set already.
            loadPackageInfo();
      }

      public String getPackageName() {
            return packageName;
      }

      public String getAppLabel() {
            return FeatureFlags.isDisabled("app_name") == false ? appLabel : null;
      }

      public String getVersionName() {
            return versionName;
      }

      public String getAppId() {
            return appId;
      }

      public Integer getOpenCount() {
            return  (FeatureFlags.isDisabled("app_open_cnt") == false) ? openCount : null;
      }

      public Long getRunningTime() {
            // Measured with elapsedRealtime, so time spent in deep sleep since construction is
            // included.
            return (FeatureFlags.isDisabled("app_running_time") == false) ? (SystemClock.elapsedRealtime() - startTime) : null;
      }
      public String getSessionId() {
            return sessionId;
      }

      public Integer getTargetSdkVersion() {
          return  FeatureFlags.isDisabled("target_sdk_version") == false ?  targetSdkVersion : null;
      }

      public boolean isDebug() {
            return debug;
      }

      /**
       * Any failure, such as the package not being found, is swallowed. It leaves versionName and
       * appLabel null and targetSdkVersion 0.
       */
      public final void loadPackageInfo() {
            try {
                  final PackageManager pm = context.getPackageManager();
                  final PackageInfo pi = pm.getPackageInfo(packageName, 0);
                  final ApplicationInfo ai = pi.applicationInfo;
                  versionName = pi.versionName;
                  appLabel = ai.loadLabel(context.getPackageManager()).toString();
                  targetSdkVersion = ai.targetSdkVersion;
            } catch (Exception e) {
            }
      }
}

/*
 * Reports device model, screen metrics, orientation, carrier and connection type. The display
 * fields stay at their defaults (null metrics, zero numbers) until refresh() reads the current
 * DisplayMetrics, so getScale, getDpi and the dp sizes reflect the last refresh, not live values.
 * Orientation is recomputed on every call, while the carrier is read once and cached. Each getter
 * gated by FeatureFlags returns null when its key is disabled.
 */
package com.lormetix.adn.device;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.lormetix.adn.core.ContextProvider;
import com.lormetix.adn.flags.FeatureFlags;
import com.lormetix.adn.net.NetworkState;
import com.lormetix.adn.util.NetworkStateProvider;
import com.lormetix.adn.util.SdkInitializer;
import com.lormetix.adn.util.StartupTracker;

public class DeviceInfo {
      public final  String         model;




      public final Context            context;
      public DisplayMetrics           displayMetrics; // 屏幕的宽段度

      //设备属性
      public String orientation;  //设备的屏幕方向
      public float  density;
      public int densityDpi;
      public int screenWidthDp;
      public int screenHeightDp;
      public int minScreenWidthBucket;
      public volatile String carrier;



      /**
       * When bit 0x2000 of the application flags is set, the pixel count is divided by density and
       * truncated, so 1080 px at density 2.75 gives 392. Otherwise px is returned unchanged.
       */
      public final int toDp(float density, int px) {
            // 根据 flag 判断是否需要将 px 换算为 dp
            return (context.getApplicationInfo().flags & 0x2000) == 0x2000
                      ? (int) (px / density)
                      : px;
      }


      public final int getScreenWidthDp(DisplayMetrics displayMetrics) {
            return toDp(displayMetrics.density, displayMetrics.widthPixels);
      }

      public final int getScreenHeightDp(DisplayMetrics displayMetrics) {
            return toDp(displayMetrics.density, displayMetrics.heightPixels);
      }

      public DeviceInfo(Context context) {
            this.model = Build.MODEL;
            // Stores the application context rather than the caller's, so an activity passed in is
            // not retained.
            this.context = context.getApplicationContext();
      }
      public DisplayMetrics getDisplayMetrics() {
            return displayMetrics;
      }

      /**
       * Reads the network operator code from the TelephonyManager of ContextProvider's context,
       * not this instance's context. It returns an empty string when the service is missing or the
       * call throws.
       */
      public final String readCarrierName() {
            String carrierName = "";
            Context context = ContextProvider.getInstance().getContext();
            try {
                  // 获取当前网络运营商代码
                  TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                  if (telManager != null) carrierName = telManager.getNetworkOperator();
            } catch (Exception ignored) {
            }
            return carrierName;
      }

      public NetworkState getConnectionType() {
            return FeatureFlags.isDisabled("connection_type") == false ? NetworkStateProvider.getNetworkState() : null;
      }

      public String getCarrier() {
            if (FeatureFlags.isDisabled("carrier") == true) return null;

            // Double-checked locking on the volatile field reads the carrier at most once per
            // instance; the lock is class-wide, so first calls on any instance serialize. An empty
            // result is non-null, so it is cached too and never retried.
            if (carrier == null) {
                  synchronized (DeviceInfo.class) {
                        if (carrier == null) carrier = readCarrierName();
                  }
            }
            return carrier;
      }

      public String getOrientation() {
            if (FeatureFlags.isDisabled("orientation") == true) return null;

            // 1 : ORIENTATION_PORTRAIT,  2: ORIENTATION_LANDSCAPE
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                  orientation = "l";
            } else {
                  // Every value that is not landscape, including undefined, falls here and reports
                  // portrait.
                  orientation = "p";
            }
            return orientation;
      }

      /** 更新当前设备的屏幕尺寸、密度等信息 */
      public void refresh() {
            // Metrics are read first because density, densityDpi and both dp sizes are derived
            // from them.
            this.displayMetrics = readDisplayMetrics(context);
            this.density = displayMetrics.density;
            this.densityDpi = displayMetrics.densityDpi;
            this.screenWidthDp = getScreenWidthDp(displayMetrics);
            this.screenHeightDp = getScreenHeightDp(this.displayMetrics);
            this.minScreenWidthBucket = readMinScreenWidthBucket();


            StartupTracker.refresh(context);

            SdkInitializer.refresh(context);

      }
      public final int readMinScreenWidthBucket() {
            try {
                  int resourceId = context.getResources().getIdentifier("min_screen_width_bucket", "integer",
                            context.getPackageName());
                  // getIdentifier returns 0 when the app package has no integer resource of that
                  // name. That case and any throwable both yield 0.
                  if (resourceId == 0) return 0;
                  else return context.getResources().getInteger(resourceId);
            } catch (Throwable e) {
                  return 0;
            }
      }

      public boolean isLandscape() {
            // isLandscape and isPortrait are both false when the orientation flag is disabled,
            // since getOrientation then returns null.
            return "l".equals(getOrientation());
      }

      public boolean isPortrait() {
            return "p".equals(getOrientation());
      }

      public Float getScale() {
              // Returns the value from the last refresh(), or 0 if refresh has not run.
              return FeatureFlags.isDisabled("scale") == false ? density : null;
      }

      public Integer getDpi() {
            return FeatureFlags.isDisabled("dpi") == false ? densityDpi : null;
      }

      public final DisplayMetrics readDisplayMetrics(Context context) {
            return context.getResources().getDisplayMetrics();
      }


}

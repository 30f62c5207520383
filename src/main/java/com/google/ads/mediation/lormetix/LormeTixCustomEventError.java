package com.google.ads.mediation.lormetix;

import androidx.annotation.IntDef;

import com.lormetix.adn.ads.LormeTixAdError;
import com.google.android.gms.ads.AdError;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * LormeTix Custom Event 에러를 구분해서 보여주기 위한 유틸 클래스.
 *
 * <p>AdMob 콜백에 전달되는 {@link AdError}의 도메인/코드를 정의해 두었습니다. - {@link
 * LormeTixCustomEventErrorCode}: 커스텀 이벤트에서 발생 가능한 케이스별 코드 - {@link #CUSTOM_EVENT_ERROR_DOMAIN}: 어댑터
 * 로컬 에러 도메인 - {@link #LORMETIX_SDK_DOMAIN}: LormeTix SDK 에러 도메인
 */
public class LormeTixCustomEventError {

  /** 에러 도메인값. */
  public static final String CUSTOM_EVENT_ERROR_DOMAIN =
      "com.google.ads.mediation.lormetix";

  /**
   * LormeTix 에러 도메인.
   */
  public static final String LORMETIX_SDK_DOMAIN = "com.lormetix.adn";

  /** 어댑터 내부에서 사용되는 에러 코드값. */
  public static final int ERROR_NO_AD_UNIT_ID = 101; // ad_unit_id가 누락된 경우
  /**
   * Local codes share CUSTOM_EVENT_ERROR_DOMAIN, so they only need to be unique among themselves.
   */
  public static final int ERROR_AD_NOT_AVAILABLE = 102; // 광고가 준비되지 않은 상태
  public static final int ERROR_NO_ACTIVITY_CONTEXT = 103; // Activity context 미전달
  public static final int ERROR_INIT_FAILED = 104; // 어댑터/SDK 초기화 실패

  /**
   * 커스텀 이벤트 에러 코드 정의.
   */
  @Retention(RetentionPolicy.SOURCE)
  @IntDef({
    // SOURCE retention makes this a lint-time check only; nothing is enforced at runtime.
    ERROR_NO_AD_UNIT_ID,
    ERROR_AD_NOT_AVAILABLE,
    ERROR_NO_ACTIVITY_CONTEXT,
    ERROR_INIT_FAILED
  })
  public @interface LormeTixCustomEventErrorCode {}

  /**
   * Holds only static factories; it is never instantiated.
   */
  private LormeTixCustomEventError() {}

  public static AdError createCustomEventNoAdIdError() {
    return new AdError(ERROR_NO_AD_UNIT_ID, "Ad unit id is empty", CUSTOM_EVENT_ERROR_DOMAIN);
  }

  public static AdError createCustomEventAdNotAvailableError() {
    return new AdError(ERROR_AD_NOT_AVAILABLE, "No ads to show", CUSTOM_EVENT_ERROR_DOMAIN);
  }

  public static AdError createCustomEventNoActivityContextError() {
    return new AdError(
        ERROR_NO_ACTIVITY_CONTEXT,
        "An activity context is required to show the ad",
        CUSTOM_EVENT_ERROR_DOMAIN);
  }

  /**
   * SDK 초기화 실패 원인을 메시지로 감싸 반환.
   */
  public static AdError createCustomEventInitError(String message) {
    // The message is passed through as given, so AdMob shows the same text that notifyInitFail
    // logs.
    return new AdError(ERROR_INIT_FAILED, message, CUSTOM_EVENT_ERROR_DOMAIN);
  }

  /**
   * LormeTix SDK 콜백용 AdError 생성.
   *
   * <p>LormeTix SDK의 에러 코드/메시지를 그대로 AdMob 실패 결과로 변환.
   */
  public static AdError createLormeTixSdkError(LormeTixAdError lormeTixAdError) {
    // Code and message come straight from the SDK error, under the SDK domain so they stay apart
    // from the local codes. The SDK may hand over no error at all: that is reported as no ad.
    if (lormeTixAdError == null) return createCustomEventAdNotAvailableError();
    return new AdError(lormeTixAdError.getErrorCode(), lormeTixAdError.getErrorMsg(), LORMETIX_SDK_DOMAIN);
  }
}

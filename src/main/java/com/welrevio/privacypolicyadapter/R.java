package com.welrevio.privacypolicyadapter;

/** 适配库资源类 */
public final class R {
  private R() {}

  /** layout */
  public static final class layout {
    private layout() {}

    public static int activity_privacypolicy_welrevio = 2131558430;
    public static int modal_privacypolicy_welrevio = 2131558727;
  }

  /** id */
  public static final class id {
    private id() {}

    public static int refuse = 2131362620;
    public static int logo_im = 2131362381;
    public static int agree = 2131361860;
    public static int linearLayout_content = 2131362366;
    public static int scroll_content = 2131362635;
    public static int content = 2131362014;
    public static int linearLayout_btn = 2131362365;
  }

  /** drawable */
  public static final class drawable {
    private drawable() {}

    public static int privacy_button_bg1_welrevio = 2131231389;
    public static int privacy_button_bg2_welrevio = 2131231390;
    public static int privacy_content_bg_welrevio = 2131231391;
  }

  /** string */
  public static final class string {
    private string() {}

    public static int welrevio_privacypolicy_and_char = 2131886435;
    public static int welrevio_privacypolicy_content = 2131886436;
    public static int welrevio_privacypolicy_refuse_content = 2131886437;
    public static int welrevio_privacypolicy_type_agreement = 2131886438;
    public static int welrevio_privacypolicy_type_user = 2131886439;
  }
}

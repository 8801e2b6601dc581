package com.google.android.gms.appindexing;

public final class R {
  /**
   * This class should never be instantiated.
   */
  private R() { }

  public static final class attr {
      public static final int circleCrop=2130968753;

      public static final int imageAspectRatio=2130969012;

      public static final int imageAspectRatioAdjust=2130969013;

      private attr() { }
  }

  public static final class drawable {
    public static final int common_full_open_on_phone=2131230815;
    public static final int common_ic_googleplayservices=2131230816;

    private drawable() { }
  }

  public static final class color {
     public static final int common_action_bar_splitter=2131099704;
     public static final int common_signin_btn_dark_text_default=2131099705;
     public static final int common_signin_btn_dark_text_disabled=2131099706;
     public static final int common_signin_btn_dark_text_focused=2131099707;
     public static final int common_signin_btn_dark_text_pressed=2131099708;
     public static final int common_signin_btn_default_background=2131099709;
     public static final int common_signin_btn_light_text_default=2131099710;
     public static final int common_signin_btn_light_text_disabled=2131099711;
     public static final int common_signin_btn_light_text_focused=2131099712;
     public static final int common_signin_btn_light_text_pressed=2131099713;
     public static final int common_signin_btn_text_dark=2131099714;
     public static final int common_signin_btn_text_light=2131099715;

     private color() { }
  }

  public static final class id {
    public static final int adjust_height=2131296342;
    public static final int adjust_width=2131296343;
    public static final int match_parent=2131296512;
    public static final int none=2131296577;
    public static final int normal=2131296578;
    public static final int slide=2131296647;
    public static final int wrap_content=2131296817;

    private id() { }
  }

  public static final class integer {
    public static final int google_play_services_version=2131361800;

    private integer() { }
  }

  public static final class string {
      public static final int auth_google_play_services_client_facebook_display_name=2131755046;
      public static final int auth_google_play_services_client_google_display_name=2131755047;
      public static final int common_android_wear_notification_needs_update_text=2131755055;
      public static final int common_android_wear_update_text=2131755056;
      public static final int common_android_wear_update_title=2131755057;
      public static final int common_google_play_services_api_unavailable_text=2131755058;
      public static final int common_google_play_services_enable_button=2131755059;
      public static final int common_google_play_services_enable_text=2131755060;
      public static final int common_google_play_services_enable_title=2131755061;
      public static final int common_google_play_services_error_notification_requested_by_msg=2131755062;
      public static final int common_google_play_services_install_button=2131755063;
      public static final int common_google_play_services_install_text_phone=2131755064;
      public static final int common_google_play_services_install_text_tablet=2131755065;
      public static final int common_google_play_services_install_title=2131755066;
      public static final int common_google_play_services_invalid_account_text=2131755067;
      public static final int common_google_play_services_invalid_account_title=2131755068;
      public static final int common_google_play_services_needs_enabling_title=2131755069;
      public static final int common_google_play_services_network_error_text=2131755070;
      public static final int common_google_play_services_network_error_title=2131755071;
      public static final int common_google_play_services_notification_needs_update_title=2131755072;
      public static final int common_google_play_services_notification_ticker=2131755073;
      public static final int common_google_play_services_sign_in_failed_text=2131755074;
      public static final int common_google_play_services_sign_in_failed_title=2131755075;
      public static final int common_google_play_services_unknown_issue=2131755076;
      public static final int common_google_play_services_unsupported_text=2131755077;
      public static final int common_google_play_services_unsupported_title=2131755078;
      public static final int common_google_play_services_update_button=2131755079;
      public static final int common_google_play_services_update_text=2131755080;
      public static final int common_google_play_services_update_title=2131755081;
      public static final int common_google_play_services_updating_text=2131755082;
      public static final int common_google_play_services_updating_title=2131755083;
      public static final int common_open_on_phone=2131755084;

      private string() { }
  }

  public static final class styleable {
      public static final int[] LoadingImageView={2130968753,2130969012,2130969013};

      public static final int LoadingImageView_circleCrop=0;

      public static final int LoadingImageView_imageAspectRatio=1;

      public static final int LoadingImageView_imageAspectRatioAdjust=2;

      private styleable() { }
  }
}

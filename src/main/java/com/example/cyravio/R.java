package com.example.cyravio;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int splash_black = 2131100591;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background = 2131230950;

    public static int ic_launcher_foreground = 2131230951;

    public static int online_tv_logo = 2131231035;

    public static int premiumbackground = 2131231036;

    public static int splash_background = 2131231037;

    public static int splash_icon = 2131231038;

    public static int splash_transparent = 2131231039;

    public static int tv_banner = 2131231043;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131689472;

    public static int ic_launcher_foreground = 2131689473;

    public static int ic_launcher_round = 2131689474;
  }

  public static final class raw {
    private raw() {}

    public static int isrg_root_x1 = 2131820544;

    public static int isrg_root_x2 = 2131820545;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131886110;
  }

  public static final class style {
    private style() {}

    public static int Theme_CyraVio = 2131952278;

    public static int Theme_CyraVio_Starting = 2131952279;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 2132082688;

    public static int data_extraction_rules = 2132082689;

    public static int network_security_config = 2132082694;

    public static int update_file_paths = 2132082695;
  }
}

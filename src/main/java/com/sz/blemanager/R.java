package com.sz.blemanager;

public final class R {
  private R() {}

  public static final class color {
    public static final int black = 0x7f050022;

    public static final int purple_200 = 0x7f050320;

    public static final int purple_500 = 0x7f050321;

    public static final int purple_700 = 0x7f050322;

    public static final int teal_200 = 0x7f05032f;

    public static final int teal_700 = 0x7f050330;

    public static final int white = 0x7f050336;

    private color() {}
  }

  public static final class drawable {
    public static final int ic_launcher_background = 0x7f0700d4;

    public static final int ic_launcher_foreground = 0x7f0700d5;

    private drawable() {}
  }

  public static final class mipmap {
    public static final int ic_launcher = 0x7f0d0000;

    public static final int ic_launcher_round = 0x7f0d0005;

    private mipmap() {}
  }

  public static final class string {
    public static final int app_name = 0x7f0f002b;

    private string() {}
  }

  public static final class style {
    public static final int Theme_Ndsp_tuning_android = 0x7f100276;

    private style() {}
  }
}

package com.peldafen.expensedivider;

public final class R {
  private R() {}

  public static final class color {
    public static int ic_launcher_background = 0x7f06006b;

    public static int window_background = 0x7f060314;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_foreground = 0x7f0800aa;

    public static int ic_launcher_legacy = 0x7f0800ab;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_round = 0x7f0e0001;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f10001e;

    private string() {}
  }

  public static final class style {
    public static int Theme_ExpenseDivider = 0x7f11022b;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f130000;

    public static int data_extraction_rules = 0x7f130001;

    private xml() {}
  }
}

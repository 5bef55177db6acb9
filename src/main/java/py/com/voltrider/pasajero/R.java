package py.com.voltrider.pasajero;

/* AUTO-GENERATED FILE.  DO NOT MODIFY. */

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int volt_bg = 0x7f04000d;
    public static int volt_yellow = 0x7f04000e;
  }

  public static final class drawable {
    private drawable() {}

    public static int logo = 0x7f060006;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0a0000;
  }

  public static final class style {
    private style() {}

    public static int Theme_Volt = 0x7f0c000a;
  }
}

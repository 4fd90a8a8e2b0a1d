package dk.torlatra.permission;

public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static int available=0x7f040000;
    public static int close=0x7f040001;
    public static int gotit=0x7f040002;
    public static int new_version=0x7f040003;
    public static int title=0x7f040004;
    public static int webpage=0x7f040005;
    public static int permissionTitle=0x7f040006;
  }

  public static final class layout {
    private layout() {}

    public static int notice=0x7f030002;
  }

  public static final class id {
    private id() {}

    public static int goodbye=0x7f05000b;
    public static int link=0x7f05000a;
    public static int notice=0x7f050009;
  }

  public static final class drawable {
    private drawable() {}

    public static int warning_icon=0x7f020028;
  }
}

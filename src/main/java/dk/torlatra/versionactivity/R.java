package dk.torlatra.versionactivity;

public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static int available=0x7f050000;
    public static int close=0x7f050001;
    public static int gotit=0x7f050002;
    public static int new_version=0x7f050003;
    public static int title=0x7f050004;
    public static int webpage=0x7f050005;
  }

  public static final class layout {
    private layout() {}

    public static int notice=0x7f030002;
  }

  public static final class id {
    private id() {}

    public static int goodbye=0x7f06000b;
    public static int link=0x7f06000a;
    public static int notice=0x7f060009;
  }
}

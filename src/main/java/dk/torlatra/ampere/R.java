package dk.torlatra.ampere;

public final class R {
	public static final class attr {
	}

	public static final class drawable {
		public static final int charge_bar = 2130837504;
		public static final int g0 = 2130837505;
		public static final int g1 = 2130837506;
		public static final int g2 = 2130837507;
		public static final int g3 = 2130837508;
		public static final int g4 = 2130837509;
		public static final int g5 = 2130837510;
		public static final int g6 = 2130837511;
		public static final int g7 = 2130837512;
		public static final int g8 = 2130837513;
		public static final int g9 = 2130837514;
		public static final int gp = 2130837515;
		public static final int ic_add_circle_outline_black_48dp = 2130837516;
		public static final int ic_info_black_24dp = 2130837517;
		public static final int ic_launcher = 2130837518;
		public static final int ic_remove_circle_outline_black_48dp = 2130837519;
		public static final int ic_settings_black_24dp = 2130837520;
		public static final int meter = 2130837521;
		public static final int meter_1a = 2130837522;
		public static final int meter_2a = 2130837523;
		public static final int meter_5a = 2130837524;
		public static final int notification = 2130837525;
		public static final int overlay_0_5 = 2130837526;
		public static final int overlay_1_0 = 2130837527;
		public static final int overlay_2_0 = 2130837528;
		public static final int overlay_5_0 = 2130837529;
		public static final int pointer = 2130837530;
		public static final int r0 = 2130837531;
		public static final int r1 = 2130837532;
		public static final int r2 = 2130837533;
		public static final int r3 = 2130837534;
		public static final int r4 = 2130837535;
		public static final int r5 = 2130837536;
		public static final int r6 = 2130837537;
		public static final int r7 = 2130837538;
		public static final int r8 = 2130837539;
		public static final int r9 = 2130837540;
		public static final int rp = 2130837541;
		public static final int santa = 2130837542;
		public static final int stop_service = 2130837543;
		public static final int warning_icon = 2130837544;
	}

	public static final class id {
		public static final int bt_decrease = 2131099652;
		public static final int bt_increase = 2131099651;
		public static final int bt_settings = 2131099650;
		public static final int bt_widget = 2131099649;
		public static final int charge_bar = 2131099654;
		public static final int goodbye = 2131099659;
		public static final int link = 2131099658;
		public static final int meterView = 2131099653;
		public static final int meterViewOverlay = 2131099660;
		public static final int notice = 2131099657;
		public static final int root = 2131099648;
		public static final int seekBar = 2131099656;
		public static final int segmentViewOverlay = 2131099661;
		public static final int textLine = 2131099655;
	}

	public static final class layout {
		public static final int ampere = 2130903040;
		public static final int main = 2130903041;
		public static final int notice = 2130903042;
		public static final int overlay = 2130903043;
	}

	public static final class string {
		public static final int _app_name = 2131034119;
		public static final int available = 2131034112;
		public static final int average = 2131034122;
		public static final int averageSummaryFalse = 2131034123;
		public static final int averageSummaryTrue = 2131034124;
		public static final int categoryPrefs = 2131034125;
		public static final int close = 2131034113;
		public static final int data_from = 2131034126;
		public static final int elipses = 2131034127;
		public static final int fromRemote = 2131034128;
		public static final int fromRemoteFalse = 2131034129;
		public static final int fromRemoteTrue = 2131034130;
		public static final int gotit = 2131034114;
		public static final int info = 2131034131;
		public static final int internet = 2131034154;
		public static final int message = 2131034121;
		public static final int new_version = 2131034115;
		public static final int no = 2131034132;
		public static final int noPermission = 2131034135;
		public static final int no_data = 2131034133;
		public static final int no_wifi = 2131034134;
		public static final int notWorking = 2131034136;
		public static final int notWorkingTitle = 2131034137;
		public static final int oldAndroid = 2131034138;
		public static final int overlay_present = 2131034139;
		public static final int permissionTitle = 2131034118;
		public static final int port = 2131034140;
		public static final int press_to_close = 2131034141;
		public static final int remote = 2131034142;
		public static final int remoteFalse = 2131034143;
		public static final int remoteHint = 2131034144;
		public static final int remoteIp = 2131034145;
		public static final int remoteTrue = 2131034146;
		public static final int textWidget = 2131034147;
		public static final int title = 2131034116;
		public static final int understood = 2131034148;
		public static final int version = 2131034120;
		public static final int webpage = 2131034117;
		public static final int widgetSize = 2131034150;
		public static final int widgetSummaryFalse = 2131034151;
		public static final int widgetSummaryTrue = 2131034152;
		public static final int sysAlert = 2131034153;
		public static final int wifiState = 2131034155;
		public static final int yes = 2131034149;
	}

	public static final class xml {
		public static final int preferences = 2130968576;
	}
}

package jp.co.renviza.phonetransfer;

public final class R {
    public static final class array {
        public static final int mode_display_values=0x7f060000;
        public static final int mode_values=0x7f060001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int account_error=0x7f040003;
        public static final int account_inactive=0x7f040000;
        public static final int account_unregistered=0x7f040001;
        public static final int account_valid=0x7f040002;
        public static final int read_bgcolor=0x7f040005;
        public static final int unread_bgcolor=0x7f040004;
    }
    public static final class drawable {
        public static final int ic_help=0x7f020000;
        public static final int ic_launcher_phonetransfer=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int light_blue_background=0x7f020004;
        public static final int panel_background=0x7f020003;
    }
    public static final class id {
        public static final int PhoneNum=0x7f080000;
        public static final int ServerIP=0x7f080001;
        public static final int StartButton=0x7f080002;
        public static final int help_version=0x7f080003;
        public static final int my_icon=0x7f080004;
        public static final int my_title=0x7f080005;
    }
    public static final class layout {
        public static final int contact=0x7f030000;
        public static final int help=0x7f030001;
        public static final int preferences=0x7f030002;
        public static final int white_title=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int main_phonenum=0x7f050001;
        public static final int main_serverip=0x7f050002;
        public static final int main_startbutton=0x7f050003;
        public static final int menu_contact=0x7f050004;
        public static final int menu_exit=0x7f050007;
        public static final int menu_help=0x7f050006;
        public static final int menu_setting=0x7f050005;
        public static final int phone_number=0x7f050008;
        public static final int server=0x7f05000b;
        public static final int settings_mode=0x7f05000c;
        public static final int telephone_sendpass=0x7f05000a;
        public static final int telephone_sendport=0x7f050009;
    }
    public static final class style {
        public static final int CupcakeDialog=0x7f070002;
        public static final int Theme=0x7f070000;
        public static final int Theme_Transparent=0x7f070001;
    }
}

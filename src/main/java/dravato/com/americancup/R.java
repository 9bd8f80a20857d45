package dravato.com.americancup;

public final class R {
    public static final class array {
        public static final int values=0x7f050000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int buttonlayout_2=0x7f020001;
        public static final int folder=0x7f020002;
        public static final int home=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int impostazioni=0x7f020005;
        public static final int menu=0x7f020006;
        public static final int dravato=0x7f020007;
        public static final int refresh=0x7f020008;
    }
    public static final class id {
        public static final int adView=0x7f070006;
        public static final int btnByTarga=0x7f070000;
        public static final int button1=0x7f070002;
        public static final int button_back=0x7f070008;
        public static final int imageView1=0x7f070007;
        public static final int listCategory=0x7f07001b;
        public static final int listView=0x7f070004;
        public static final int nav_category=0x7f07001a;
        public static final int nav_descrizioni=0x7f07000f;
        public static final int nav_icon=0x7f07000a;
        public static final int nav_img=0x7f07000e;
        public static final int nav_label=0x7f07000b;
        public static final int nav_path=0x7f07000c;
        public static final int nav_screen=0x7f07000d;
        public static final int nav_screen0=0x7f070011;
        public static final int nav_screen1=0x7f070012;
        public static final int nav_screen2=0x7f070013;
        public static final int nav_screen3=0x7f070014;
        public static final int nav_screen4=0x7f070015;
        public static final int nav_screen5=0x7f070016;
        public static final int nav_screen6=0x7f070017;
        public static final int nav_screen7=0x7f070018;
        public static final int progressCategory=0x7f07001c;
        public static final int progressDescrizione=0x7f070010;
        public static final int progressImage=0x7f070019;
        public static final int relativefragmentholder=0x7f070005;
        public static final int scrollView1=0x7f070009;
        public static final int tableLayout1=0x7f07001d;
        public static final int tableRow1=0x7f07001e;
        public static final int textView1=0x7f070003;
        public static final int webView1=0x7f070001;
    }
    public static final class is {
        public static final int adView=0x7f060000;
    }
    public static final class layout {
        public static final int browser=0x7f030000;
        public static final int main=0x7f030001;
        public static final int nav_det_app=0x7f030002;
        public static final int nav_det_list_app=0x7f030003;
        public static final int nav_list_category=0x7f030004;
        public static final int podcast=0x7f030005;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
}

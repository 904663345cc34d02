package com.quatevik.musicbox;

public final class R {
    public static final class anim {
        public static final int anima=0x7f040000;
        public static final int page1_anima=0x7f040001;
        public static final int slide_anima=0x7f040002;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
        public static final int long_title=0x7f060002;
        public static final int longer_title=0x7f060003;
        public static final int photo_height=0x7f060005;
        public static final int photo_width=0x7f060004;
    }
    public static final class drawable {
        public static final int btn_check_on=0x7f020000;
        public static final int checked=0x7f020001;
        public static final int enter_buttobshape=0x7f020002;
        public static final int ic_launcher=0x7f020003;
        public static final int menue_buttonshape=0x7f020004;
        public static final int musicboxlogo2=0x7f020005;
        public static final int musicboxlogo3=0x7f020006;
        public static final int play_buttonshape=0x7f020007;
        public static final int uncheked=0x7f020008;
    }
    public static final class id {
        public static final int action_settings=0x7f0a005e;
        public static final int bottomLogoImageView=0x7f0a0029;
        public static final int categoryRadioRowArtistTextView=0x7f0a0009;
        public static final int categoryRadioRowTitleTextView=0x7f0a0008;
        public static final int categoryRowArtistTextView=0x7f0a000e;
        public static final int categoryRowCheckBox=0x7f0a000f;
        public static final int categoryRowTitleTextView=0x7f0a000d;
        public static final int choicesBackroundTable=0x7f0a0021;
        public static final int choicesDanceTable=0x7f0a001f;
        public static final int choicesHomeImageButton=0x7f0a0012;
        public static final int choicesHupaEnterTable=0x7f0a0019;
        public static final int choicesHupaExitTable=0x7f0a001b;
        public static final int choicesInfoImageButton=0x7f0a0013;
        public static final int choicesLeftSpeakerImageView=0x7f0a0014;
        public static final int choicesListenButton=0x7f0a0011;
        public static final int choicesLogoImageView=0x7f0a0010;
        public static final int choicesRowArtistTextView=0x7f0a0025;
        public static final int choicesRowPlayImageButton=0x7f0a0023;
        public static final int choicesRowRemoveImageButton=0x7f0a0026;
        public static final int choicesRowTable=0x7f0a0022;
        public static final int choicesRowTitleTextView=0x7f0a0024;
        public static final int choicesScrollView1=0x7f0a0017;
        public static final int choicesSlowTable=0x7f0a001d;
        public static final int choicesTableRow3=0x7f0a0016;
        public static final int choicesTextView1=0x7f0a0018;
        public static final int choicesTextView10=0x7f0a001e;
        public static final int choicesTextView11=0x7f0a0020;
        public static final int choicesTextView4=0x7f0a001a;
        public static final int choicesTextView7=0x7f0a001c;
        public static final int choicesWelcomeTextView=0x7f0a0015;
        public static final int ctagoryRadioRowPlayImageButton=0x7f0a0007;
        public static final int ctagoryRowPlayImageButton=0x7f0a000c;
        public static final int enterSubmitButton=0x7f0a002d;
        public static final int enterTopImageView=0x7f0a002a;
        public static final int homeChoicesButton=0x7f0a0031;
        public static final int homeHomeImageButton=0x7f0a0030;
        public static final int homeInfoImageButton=0x7f0a002e;
        public static final int homeLeftSpeakerImageView=0x7f0a0037;
        public static final int homeLogoImageView=0x7f0a002f;
        public static final int homeScrollView=0x7f0a0035;
        public static final int homeTableRow=0x7f0a0034;
        public static final int homeTextView=0x7f0a0033;
        public static final int homeWraper=0x7f0a0036;
        public static final int infoTextView1=0x7f0a0039;
        public static final int infoTextView10=0x7f0a004b;
        public static final int infoTextView11=0x7f0a004d;
        public static final int infoTextView12=0x7f0a004f;
        public static final int infoTextView13=0x7f0a0051;
        public static final int infoTextView2=0x7f0a003b;
        public static final int infoTextView3=0x7f0a003d;
        public static final int infoTextView4=0x7f0a003f;
        public static final int infoTextView5=0x7f0a0041;
        public static final int infoTextView6=0x7f0a0043;
        public static final int infoTextView7=0x7f0a0045;
        public static final int infoTextView8=0x7f0a0047;
        public static final int infoTextView9=0x7f0a0049;
        public static final int innerCategoryRadioRow=0x7f0a0006;
        public static final int innerCategoryRow=0x7f0a000b;
        public static final int innerMenueRow=0x7f0a0052;
        public static final int logoImageView1=0x7f0a0003;
        public static final int logoTableRow=0x7f0a0002;
        public static final int passWordEditText=0x7f0a002c;
        public static final int presentsTableRow=0x7f0a0000;
        public static final int presentsTextView1=0x7f0a0001;
        public static final int radioButton1=0x7f0a000a;
        public static final int rowTableImageButton=0x7f0a0053;
        public static final int rowTableImageButton2=0x7f0a0054;
        public static final int rowTableImageButton3=0x7f0a0055;
        public static final int spaceTableRow0=0x7f0a0004;
        public static final int spaceTableRow1=0x7f0a0056;
        public static final int spaceTableRow2=0x7f0a005a;
        public static final int spaceTableRow4=0x7f0a0059;
        public static final int spaceTextView0=0x7f0a0005;
        public static final int splashQuatevikTextView2=0x7f0a005b;
        public static final int splashLogoImageView=0x7f0a0058;
        public static final int splashSpaceTextView1=0x7f0a005d;
        public static final int splashTableRow0=0x7f0a0057;
        public static final int splashTableRow3=0x7f0a005c;
        public static final int tableLayout1=0x7f0a0032;
        public static final int tableRow1=0x7f0a0038;
        public static final int tableRow10=0x7f0a004a;
        public static final int tableRow11=0x7f0a004c;
        public static final int tableRow12=0x7f0a004e;
        public static final int tableRow13=0x7f0a0050;
        public static final int tableRow2=0x7f0a003a;
        public static final int tableRow3=0x7f0a003c;
        public static final int tableRow4=0x7f0a003e;
        public static final int tableRow5=0x7f0a0040;
        public static final int tableRow6=0x7f0a0042;
        public static final int tableRow7=0x7f0a0044;
        public static final int tableRow8=0x7f0a0046;
        public static final int tableRow9=0x7f0a0048;
        public static final int weddingDateButton=0x7f0a002b;
        public static final int welcomeLogoImageView=0x7f0a0027;
        public static final int welcomeTextView=0x7f0a0028;
    }
    public static final class layout {
        public static final int activity_music_box_main=0x7f030000;
        public static final int category_rdio_row_activity=0x7f030001;
        public static final int category_row_activity=0x7f030002;
        public static final int choices_activity=0x7f030003;
        public static final int choices_row=0x7f030004;
        public static final int enter_activity=0x7f030005;
        public static final int home_menue_activity=0x7f030006;
        public static final int info_page=0x7f030007;
        public static final int menue_row=0x7f030008;
        public static final int splash_logo_activity=0x7f030009;
    }
    public static final class menu {
        public static final int music_box_main=0x7f090000;
    }
    public static final class raw {
        public static final int sound1=0x7f050000;
        public static final int sound2=0x7f050001;
        public static final int sound3=0x7f050002;
        public static final int sound4=0x7f050003;
        public static final int sound5=0x7f050004;
        public static final int space1=0x7f050005;
        public static final int space2=0x7f050006;
        public static final int space3=0x7f050007;
    }
    public static final class string {
        public static final int action_settings=0x7f070001;
        public static final int app_name=0x7f070000;
        public static final int hello_world=0x7f070002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}

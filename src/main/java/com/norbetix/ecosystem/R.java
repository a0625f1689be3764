package com.norbetix.ecosystem;

public final class R {

    public static final class color {
        public static int black = 2131099682;
        public static int blue = 2131099683;
        public static int blue_700 = 2131099684;
        public static int card_normal_background = 2131099695;
        public static int colorAccent = 2131099700;
        public static int colorBg = 2131099701;
        public static int colorPrimary = 2131099702;
        public static int colorPrimaryDark = 2131099703;
        public static int dialog_background = 2131099742;
        public static int dialog_border = 2131099743;
        public static int error = 2131099748;
        public static int galaxy_accent = 2131099753;
        public static int galaxy_dark = 2131099754;
        public static int galaxy_light = 2131099755;
        public static int galaxy_medium = 2131099756;
        public static int gray_100 = 2131099757;
        public static int gray_200 = 2131099758;
        public static int gray_300 = 2131099759;
        public static int gray_400 = 2131099760;
        public static int gray_50 = 2131099761;
        public static int gray_500 = 2131099762;
        public static int gray_600 = 2131099763;
        public static int gray_700 = 2131099764;
        public static int gray_800 = 2131099765;
        public static int gray_900 = 2131099766;
        public static int green = 2131099767;
        public static int green_700 = 2131099768;
        public static int green_dark = 2131099769;
        public static int green_light = 2131099770;
        public static int info = 2131099773;
        public static int light_gray = 2131099774;
        public static int m3_on_primary = 2131099832;
        public static int m3_on_primary_container = 2131099833;
        public static int m3_primary = 2131099835;
        public static int m3_primary_container = 2131099836;
        public static int material_blue_500 = 2131100211;
        public static int material_grey_400 = 2131100294;
        public static int material_indigo_500 = 2131100304;
        public static int material_purple_500 = 2131100367;
        public static int menu_text_dark_gray = 2131100379;
        public static int menu_text_gray = 2131100380;
        public static int menu_text_light_gray = 2131100381;
        public static int moon_dark = 2131100382;
        public static int moon_light = 2131100383;
        public static int moon_purple = 2131100384;
        public static int orange_700 = 2131100442;
        public static int purple_200 = 2131100451;
        public static int purple_500 = 2131100452;
        public static int purple_700 = 2131100453;
        public static int red = 2131100454;
        public static int selected_background = 2131100461;
        public static int selected_border = 2131100462;
        public static int success = 2131100463;
        public static int teal_200 = 2131100470;
        public static int teal_700 = 2131100471;
        public static int warning = 2131100476;
        public static int white = 2131100477;
        public static int white_50 = 2131100478;
        public static int yellow = 2131100479;

        private color() {
        }
    }

    public static final class dimen {
        public static int card_corner_radius = 2131165266;
        public static int card_elevation = 2131165267;
        public static int word_margin = 2131165983;
        public static int word_padding = 2131165984;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int add = 2131230840;
        public static int back = 2131230843;
        public static int backup = 2131230844;
        public static int bg_phrase_display = 2131230845;
        public static int bg_suggestion = 2131230846;
        public static int bg_textarea = 2131230847;
        public static int bg_warning = 2131230848;
        public static int bg_word = 2131230849;
        public static int circle_green = 2131230858;
        public static int close = 2131230859;
        public static int delete_forever = 2131230860;
        public static int done = 2131230866;
        public static int edittext_bg = 2131230867;
        public static int empty_trash = 2131230868;
        public static int fingerprint = 2131230869;
        public static int ic_launcher = 2131230882;
        public static int ic_launcher_background = 2131230883;
        public static int ic_launcher_foreground = 2131230884;
        public static int identity = 2131230893;
        public static int info = 2131230894;
        public static int list_bg = 2131230895;
        public static int moon = 2131230917;
        public static int moon_3d = 2131230918;
        public static int moon_bg = 2131230919;
        public static int moon_bg_2 = 2131230920;
        public static int moon_bg_3 = 2131230921;
        public static int moon_bg_textview = 2131230922;
        public static int moon_real_logo = 2131230923;
        public static int moon_topbg_1 = 2131230924;
        public static int qr_border = 2131230976;
        public static int qr_placeholder = 2131230977;
        public static int receive = 2131230978;
        public static int refresh = 2131230979;
        public static int rounded_bg_connected = 2131230980;
        public static int rounded_bg_count = 2131230981;
        public static int rounded_bg_info = 2131230982;
        public static int rounded_bg_status = 2131230983;
        public static int rounded_bg_sync = 2131230984;
        public static int rounded_dialog_bg = 2131230985;
        public static int scanner = 2131230986;
        public static int send = 2131230987;
        public static int share = 2131230988;
        public static int sync = 2131230989;
        public static int sync_success = 2131230990;
        public static int tab_bg = 2131230991;
        public static int tab_select = 2131230992;
        public static int tab_unselect = 2131230993;
        public static int undo = 2131230997;
        public static int warning = 2131230998;

        private drawable() {
        }
    }

    public static final class id {
        public static int appBarLayout = 2131296331;
        public static int barcodeView = 2131296339;
        public static int btnBusinessClass = 2131296347;
        public static int btnCancel = 2131296348;
        public static int btnConfirm = 2131296349;
        public static int btnContactSupport = 2131296350;
        public static int btnCopy = 2131296351;
        public static int btnCopyAllCode = 2131296352;
        public static int btnCopyPin = 2131296353;
        public static int btnCopyWebCode = 2131296354;
        public static int btnCreateNew = 2131296355;
        public static int btnDelete = 2131296356;
        public static int btnDeletePermanent = 2131296357;
        public static int btnDone = 2131296358;
        public static int btnDownloadApk = 2131296359;
        public static int btnGenerate = 2131296360;
        public static int btnGenerateBackup = 2131296361;
        public static int btnGenerateQR = 2131296362;
        public static int btnIHaveIt = 2131296363;
        public static int btnOpenWebsite = 2131296364;
        public static int btnRecover = 2131296365;
        public static int btnRecoverId = 2131296366;
        public static int btnRestore = 2131296367;
        public static int btnSaveFile = 2131296368;
        public static int btnScan = 2131296369;
        public static int btnSelect = 2131296370;
        public static int btnSelectFile = 2131296371;
        public static int btnShare = 2131296372;
        public static int btnSyncHint = 2131296373;
        public static int btnVerify = 2131296374;
        public static int cardSyncSuccess = 2131296377;
        public static int cardView = 2131296378;
        public static int card_identity = 2131296379;
        public static int card_notes = 2131296380;
        public static int card_scan = 2131296381;
        public static int emptyState = 2131296446;
        public static int etAppId = 2131296451;
        public static int etConfirmNewPassword = 2131296452;
        public static int etConfirmPassword = 2131296453;
        public static int etConfirmText = 2131296454;
        public static int etCurrentPassword = 2131296455;
        public static int etName = 2131296456;
        public static int etNewPassword = 2131296457;
        public static int etPassword = 2131296458;
        public static int etRecoveryPhrase = 2131296459;
        public static int etRecoveryPin = 2131296460;
        public static int etRedirectUri = 2131296461;
        public static int etWord1 = 2131296462;
        public static int etWord2 = 2131296463;
        public static int etWord3 = 2131296464;
        public static int etWord4 = 2131296465;
        public static int fabCreateIdentity = 2131296469;
        public static int headerInfoLayout = 2131296497;
        public static int indicatorActive = 2131296512;
        public static int ivQRCode = 2131296520;
        public static int menu_about = 2131296558;
        public static int menu_cross = 2131296559;
        public static int menu_developers = 2131296560;
        public static int menu_help = 2131296561;
        public static int menu_password = 2131296562;
        public static int menu_qr_scan = 2131296563;
        public static int mobileIntegration = 2131296567;
        public static int progressBar = 2131296648;
        public static int recyclerView = 2131296654;
        public static int recyclerViewCode = 2131296655;
        public static int swipeRefresh = 2131296719;
        public static int swipeRefreshLayout = 2131296720;
        public static int tabMobile = 2131296721;
        public static int tabWebsite = 2131296723;
        public static int toolbar = 2131296758;
        public static int topButtonsLayout = 2131296760;
        public static int tvAction = 2131296771;
        public static int tvAppName = 2131296772;
        public static int tvBackupInfo = 2131296773;
        public static int tvCode = 2131296774;
        public static int tvCreatedAt = 2131296775;
        public static int tvDescription = 2131296776;
        public static int tvDid = 2131296777;
        public static int tvEmptyMessage = 2131296778;
        public static int tvError = 2131296779;
        public static int tvForgotPassword = 2131296780;
        public static int tvIdentityCount = 2131296781;
        public static int tvIdentityInfo = 2131296782;
        public static int tvInstructions = 2131296783;
        public static int tvLanguage = 2131296784;
        public static int tvLastBackupFile = 2131296785;
        public static int tvLastSync = 2131296786;
        public static int tvMoonID = 2131296787;
        public static int tvMyIdentities = 2131296788;
        public static int tvName = 2131296789;
        public static int tvPasswordHint = 2131296790;
        public static int tvPin = 2131296791;
        public static int tvPinLabel = 2131296792;
        public static int tvPublicKey = 2131296793;
        public static int tvQRSubtitle = 2131296794;
        public static int tvQRTitle = 2131296795;
        public static int tvRecoveryPhrase = 2131296796;
        public static int tvRestoreInfo = 2131296797;
        public static int tvSelectedFile = 2131296798;
        public static int tvSelectedIdentity = 2131296799;
        public static int tvStatus = 2131296800;
        public static int tvSyncStatus = 2131296801;
        public static int tvSyncSuccess = 2131296802;
        public static int tvTimer = 2131296803;
        public static int tvTitle = 2131296804;
        public static int tvWordCount = 2131296805;
        public static int tv_did = 2131296806;
        public static int tv_welcome = 2131296807;
        public static int websiteIntegration = 2131296820;
        public static int word1 = 2131296824;
        public static int word10 = 2131296825;
        public static int word11 = 2131296826;
        public static int word12 = 2131296827;
        public static int word2 = 2131296828;
        public static int word3 = 2131296829;
        public static int word4 = 2131296830;
        public static int word5 = 2131296831;
        public static int word6 = 2131296832;
        public static int word7 = 2131296833;
        public static int word8 = 2131296834;
        public static int word9 = 2131296835;
        public static int wordsGrid = 2131296836;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_auth = 2131492892;
        public static int activity_create_identity = 2131492893;
        public static int activity_cross_backup = 2131492894;
        public static int activity_developers = 2131492895;
        public static int activity_main = 2131492896;
        public static int activity_qr_scanner = 2131492897;
        public static int activity_recovery = 2131492898;
        public static int dialog_24word_phrase = 2131492915;
        public static int dialog_change_password = 2131492916;
        public static int dialog_confirm_delete = 2131492917;
        public static int dialog_enter_password = 2131492918;
        public static int dialog_enter_recovery_phrase = 2131492919;
        public static int dialog_hardware_phrase = 2131492920;
        public static int dialog_pin_backup = 2131492921;
        public static int dialog_qr_code = 2131492922;
        public static int dialog_qr_single = 2131492923;
        public static int dialog_recovery_phrase = 2131492924;
        public static int dialog_set_password = 2131492925;
        public static int dialog_show_phrase_again = 2131492926;
        public static int dialog_verify_24word = 2131492927;
        public static int dialog_verify_hardware_phrase = 2131492928;
        public static int home = 2131492930;
        public static int item_code_snippet = 2131492933;
        public static int item_identity = 2131492934;
        public static int item_recovery_identity = 2131492935;

        private layout() {
        }
    }

    public static final class menu {
        public static int main_menu = 2131623936;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_round = 2131689474;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131886108;

        private string() {
        }
    }

    public static final class style {
        public static int TextAppearance_MaterialComponents_Body2_Gray = 2131952125;
        public static int ThemeOverlay_AppCompat_Dark_ActionBar = 2131952249;
        public static int ThemeOverlay_MaterialComponents_PopupMenu = 2131952349;
        public static int Theme_MoonID = 2131952245;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082689;
        public static int file_paths = 2132082690;

        private xml() {
        }
    }

    private R() {
    }
}

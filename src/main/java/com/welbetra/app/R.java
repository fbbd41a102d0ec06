package com.welbetra.app;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int bottom_nav_item_color = 2131099682;

    public static int bottom_nav_text_color = 2131099683;

    public static int ic_launcher_background = 2131099761;

    public static int priv_accent = 2131100426;

    public static int priv_accent2 = 2131100427;

    public static int priv_accent2_border = 2131100428;

    public static int priv_accent2_deep = 2131100429;

    public static int priv_accent2_soft = 2131100430;

    public static int priv_accent_border = 2131100431;

    public static int priv_accent_deep = 2131100432;

    public static int priv_accent_soft = 2131100433;

    public static int priv_bg = 2131100434;

    public static int priv_bg_soft = 2131100435;

    public static int priv_border = 2131100436;

    public static int priv_border_strong = 2131100437;

    public static int priv_end_call = 2131100438;

    public static int priv_error = 2131100439;

    public static int priv_glass = 2131100440;

    public static int priv_glass_chip = 2131100441;

    public static int priv_gradient_end = 2131100442;

    public static int priv_gradient_mid = 2131100443;

    public static int priv_gradient_start = 2131100444;

    public static int priv_live = 2131100445;

    public static int priv_live_soft = 2131100446;

    public static int priv_nav_translucent = 2131100447;

    public static int priv_overlay_bottom = 2131100448;

    public static int priv_overlay_chat = 2131100449;

    public static int priv_overlay_input = 2131100450;

    public static int priv_overlay_solid = 2131100451;

    public static int priv_scrim_bottom = 2131100452;

    public static int priv_scrim_mid = 2131100453;

    public static int priv_scrim_top = 2131100454;

    public static int priv_surface = 2131100455;

    public static int priv_surface2 = 2131100456;

    public static int priv_surface3 = 2131100457;

    public static int priv_text = 2131100458;

    public static int priv_text_muted = 2131100459;

    public static int priv_text_on_gradient = 2131100460;

    public static int priv_text_softer = 2131100461;
  }

  public static final class drawable {
    private drawable() {}

    public static int bg_account_card = 2131230841;

    public static int bg_avatar_gradient = 2131230842;

    public static int bg_badge_away = 2131230843;

    public static int bg_badge_live = 2131230844;

    public static int bg_badge_neutral = 2131230845;

    public static int bg_badge_online = 2131230846;

    public static int bg_blocked_banner = 2131230847;

    public static int bg_bubble_model = 2131230848;

    public static int bg_bubble_user = 2131230849;

    public static int bg_call_button_circle = 2131230850;

    public static int bg_call_chat_composer = 2131230851;

    public static int bg_call_chat_panel = 2131230852;

    public static int bg_call_chat_pill_peer = 2131230853;

    public static int bg_call_chat_pill_self = 2131230854;

    public static int bg_call_control_accent = 2131230855;

    public static int bg_call_control_bar = 2131230856;

    public static int bg_call_control_tonal = 2131230857;

    public static int bg_call_end_pill = 2131230858;

    public static int bg_call_gift_line = 2131230859;

    public static int bg_call_pip = 2131230860;

    public static int bg_call_scrim = 2131230861;

    public static int bg_call_status_chip = 2131230862;

    public static int bg_card_favorite = 2131230863;

    public static int bg_card_scrim = 2131230864;

    public static int bg_chat_input = 2131230865;

    public static int bg_coin_chip = 2131230866;

    public static int bg_cost_banner = 2131230867;

    public static int bg_feed_card = 2131230868;

    public static int bg_glass_pill = 2131230869;

    public static int bg_google_button = 2131230870;

    public static int bg_gradient_circle = 2131230871;

    public static int bg_gradient_pill = 2131230872;

    public static int bg_gradient_signature = 2131230873;

    public static int bg_hangup_circle = 2131230874;

    public static int bg_inbox_avatar_placeholder = 2131230875;

    public static int bg_inbox_avatar_ring = 2131230876;

    public static int bg_inbox_fade = 2131230877;

    public static int bg_inbox_online_dot = 2131230878;

    public static int bg_inbox_search = 2131230879;

    public static int bg_live_dot = 2131230880;

    public static int bg_post_video_badge = 2131230881;

    public static int bg_profile_favorite = 2131230882;

    public static int bg_profile_stats = 2131230883;

    public static int bg_recharge_balance = 2131230884;

    public static int bg_recharge_package = 2131230885;

    public static int bg_recharge_package_featured = 2131230886;

    public static int bg_recharge_pay_button = 2131230887;

    public static int bg_send_button = 2131230888;

    public static int bg_splash_progress_track = 2131230889;

    public static int bg_splash_vignette = 2131230890;

    public static int bg_stream_chat_gift = 2131230891;

    public static int bg_stream_chat_message = 2131230892;

    public static int bg_stream_coin_chip = 2131230893;

    public static int bg_stream_composer = 2131230894;

    public static int bg_stream_follow_pill = 2131230895;

    public static int bg_stream_following_pill = 2131230896;

    public static int bg_stream_gift_button = 2131230897;

    public static int bg_stream_glass_chip = 2131230898;

    public static int bg_stream_heart_button = 2131230899;

    public static int bg_stream_identity_chip = 2131230900;

    public static int bg_stream_min_notice = 2131230901;

    public static int bg_stream_quick_gift = 2131230902;

    public static int bg_stream_stage_scrim = 2131230903;

    public static int bg_summary_card = 2131230904;

    public static int bg_unread_badge = 2131230905;

    public static int ic_attach = 2131230945;

    public static int ic_back = 2131230946;

    public static int ic_call_end_pill = 2131230953;

    public static int ic_camera_flip_call = 2131230954;

    public static int ic_chat = 2131230955;

    public static int ic_close = 2131230958;

    public static int ic_coin = 2131230959;

    public static int ic_eye = 2131230960;

    public static int ic_gift = 2131230961;

    public static int ic_google_logo = 2131230962;

    public static int ic_hangup_button = 2131230963;

    public static int ic_heart_filled = 2131230964;

    public static int ic_heart_outline = 2131230965;

    public static int ic_launcher_background = 2131230967;

    public static int ic_launcher_monochrome = 2131230968;

    public static int ic_live_dot = 2131230969;

    public static int ic_mic_off_call = 2131230973;

    public static int ic_mic_on_call = 2131230974;

    public static int ic_more = 2131230975;

    public static int ic_nav_discover = 2131230980;

    public static int ic_nav_live = 2131230981;

    public static int ic_nav_messages = 2131230982;

    public static int ic_nav_posts = 2131230983;

    public static int ic_nav_profile = 2131230984;

    public static int ic_notification_p = 2131230985;

    public static int ic_offline_dot = 2131230986;

    public static int ic_phone = 2131230987;

    public static int ic_post_video_play = 2131230988;

    public static int ic_report_flag = 2131230989;

    public static int ic_search = 2131230990;

    public static int ic_send = 2131230992;

    public static int ic_sparkle = 2131230993;

    public static int splash_wordmark = 2131231068;
  }

  public static final class font {
    private font() {}

    public static int cormorant_italic = 2131296256;

    public static int cormorant_italic_var = 2131296257;

    public static int italianno = 2131296258;

    public static int italianno_regular = 2131296259;

    public static int manrope = 2131296260;

    public static int manrope_var = 2131296261;
  }

  public static final class id {
    private id() {}

    public static int accountAppBarTitle = 2131361840;

    public static int accountAppLockSubtitle = 2131361841;

    public static int accountAvatarFrame = 2131361842;

    public static int accountAvatarImage = 2131361843;

    public static int accountAvatarInitial = 2131361844;

    public static int accountAvatarProgress = 2131361845;

    public static int accountBalanceRecharge = 2131361846;

    public static int accountBalanceRow = 2131361847;

    public static int accountBalanceValue = 2131361848;

    public static int accountBlockedRow = 2131361849;

    public static int accountBlockedSubtitle = 2131361850;

    public static int accountDisplayName = 2131361851;

    public static int accountDisplayNameRow = 2131361852;

    public static int accountDisplayNameValue = 2131361853;

    public static int accountEmailToggle = 2131361854;

    public static int accountEmailValue = 2131361855;

    public static int accountErrorView = 2131361856;

    public static int accountFavoritesRow = 2131361857;

    public static int accountLegal2257 = 2131361858;

    public static int accountLegalPrivacy = 2131361859;

    public static int accountLegalTerms = 2131361860;

    public static int accountLiveNotificationsToggle = 2131361861;

    public static int accountLoadingSpinner = 2131361862;

    public static int accountLogout = 2131361863;

    public static int accountMemberCard = 2131361864;

    public static int accountMemberSince = 2131361865;

    public static int accountRefresh = 2131361866;

    public static int accountVersionFooter = 2131361867;

    public static int action_overflow = 2131361887;

    public static int appLockToggle = 2131361903;

    public static int authCallbackLabel = 2131361907;

    public static int authCallbackProgress = 2131361908;

    public static int badgeAway = 2131361913;

    public static int badgeLive = 2131361914;

    public static int badgeOnline = 2131361915;

    public static int badgeRow = 2131361916;

    public static int blockedAppBar = 2131361922;

    public static int blockedBack = 2131361923;

    public static int blockedEmptyView = 2131361924;

    public static int blockedErrorView = 2131361925;

    public static int blockedList = 2131361926;

    public static int blockedLoading = 2131361927;

    public static int blockedRefresh = 2131361928;

    public static int blockedRowAvatar = 2131361929;

    public static int blockedRowName = 2131361930;

    public static int blockedRowSubtitle = 2131361931;

    public static int blockedRowUnblock = 2131361932;

    public static int body = 2131361934;

    public static int bottomNav = 2131361936;

    public static int brandTagline = 2131361941;

    public static int brandWordmark = 2131361942;

    public static int callBackButton = 2131361950;

    public static int callButton = 2131361951;

    public static int callCameraFlipButton = 2131361952;

    public static int callChatButton = 2131361953;

    public static int callChatInput = 2131361954;

    public static int callChatMessages = 2131361955;

    public static int callChatOverlay = 2131361956;

    public static int callChatRowBody = 2131361957;

    public static int callChatRowLabel = 2131361958;

    public static int callChatRowPill = 2131361959;

    public static int callChatSend = 2131361960;

    public static int callCoinBalance = 2131361961;

    public static int callCoinChip = 2131361962;

    public static int callControlBar = 2131361963;

    public static int callDurationLabel = 2131361964;

    public static int callEndButton = 2131361965;

    public static int callGiftAnimation = 2131361966;

    public static int callGiftButton = 2131361967;

    public static int callGiftLine = 2131361968;

    public static int callGiftLineText = 2131361969;

    public static int callLiveDot = 2131361970;

    public static int callLocalPip = 2131361971;

    public static int callLocalRenderer = 2131361972;

    public static int callMicButton = 2131361974;

    public static int callModelName = 2131361975;

    public static int callNameCluster = 2131361976;

    public static int callPendingAvatar = 2131361977;

    public static int callPendingAvatarInitial = 2131361978;

    public static int callPendingAvatarWrap = 2131361979;

    public static int callPendingCancel = 2131361980;

    public static int callPendingName = 2131361981;

    public static int callPendingOverlay = 2131361982;

    public static int callPendingSubtitle = 2131361983;

    public static int callPendingTitle = 2131361984;

    public static int callRateLabel = 2131361985;

    public static int callRemoteRenderer = 2131361986;

    public static int callScrim = 2131361987;

    public static int callStateLabel = 2131361988;

    public static int callStatusChip = 2131361989;

    public static int callTopBar = 2131361990;

    public static int caption = 2131361992;

    public static int cardFavoriteToggle = 2131361993;

    public static int completeButton = 2131362013;

    public static int completeError = 2131362014;

    public static int completeNotice = 2131362015;

    public static int completeProgress = 2131362016;

    public static int completeSubtitle = 2131362017;

    public static int completeTitle = 2131362018;

    public static int content = 2131362023;

    public static int conversationAttach = 2131362027;

    public static int conversationAvatar = 2131362028;

    public static int conversationBlockedWarning = 2131362029;

    public static int conversationCallButton = 2131362030;

    public static int conversationComposer = 2131362031;

    public static int conversationCostBanner = 2131362032;

    public static int conversationEmptyState = 2131362033;

    public static int conversationInput = 2131362034;

    public static int conversationMessages = 2131362035;

    public static int conversationSend = 2131362036;

    public static int conversationStagedMedia = 2131362037;

    public static int conversationStagedMediaClear = 2131362038;

    public static int conversationStagedMediaLabel = 2131362039;

    public static int conversationStagedMediaThumb = 2131362040;

    public static int conversationTitle = 2131362041;

    public static int conversationToolbar = 2131362042;

    public static int countryFilter = 2131362046;

    public static int countryLabel = 2131362047;

    public static int countrySpinner = 2131362048;

    public static int ctaBar = 2131362050;

    public static int discoverHeader = 2131362075;

    public static int discoverSubtitle = 2131362076;

    public static int dobLabel = 2131362078;

    public static int dobValue = 2131362079;

    public static int emailInput = 2131362097;

    public static int emailLayout = 2131362098;

    public static int emptyState = 2131362100;

    public static int errorMessage = 2131362105;

    public static int errorState = 2131362106;

    public static int eyebrow = 2131362111;

    public static int favoritesAppBar = 2131362113;

    public static int favoritesBack = 2131362114;

    public static int favoritesEmptyView = 2131362115;

    public static int favoritesErrorView = 2131362116;

    public static int favoritesList = 2131362117;

    public static int favoritesLoading = 2131362118;

    public static int favoritesRefresh = 2131362119;

    public static int favoritesToggle = 2131362120;

    public static int feedList = 2131362121;

    public static int filterRow = 2131362126;

    public static int forgotBack = 2131362140;

    public static int forgotBackToLogin = 2131362141;

    public static int forgotConfirmation = 2131362142;

    public static int forgotEmailInput = 2131362143;

    public static int forgotEmailLayout = 2131362144;

    public static int forgotError = 2131362145;

    public static int forgotForm = 2131362146;

    public static int forgotPasswordLink = 2131362147;

    public static int forgotSubmit = 2131362148;

    public static int forgotSubtitle = 2131362149;

    public static int forgotTitle = 2131362150;

    public static int giftCardCost = 2131362156;

    public static int giftCardImage = 2131362157;

    public static int giftCardName = 2131362158;

    public static int giftPickerEmpty = 2131362159;

    public static int giftPickerGrid = 2131362160;

    public static int giftPickerLoading = 2131362161;

    public static int giftPickerSubtitle = 2131362162;

    public static int giftPickerTitle = 2131362163;

    public static int googleButton = 2131362165;

    public static int grid = 2131362168;

    public static int haveAccountLink = 2131362172;

    public static int haveAccountPrompt = 2131362173;

    public static int inboxAvatar = 2131362189;

    public static int inboxAvatarInitial = 2131362190;

    public static int inboxAvatarRing = 2131362191;

    public static int inboxAvatarWrap = 2131362192;

    public static int inboxBottomFade = 2131362193;

    public static int inboxEmptyState = 2131362194;

    public static int inboxErrorState = 2131362195;

    public static int inboxList = 2131362196;

    public static int inboxName = 2131362197;

    public static int inboxOnlineDot = 2131362198;

    public static int inboxPreview = 2131362199;

    public static int inboxSearchBar = 2131362200;

    public static int inboxSwipeRefresh = 2131362201;

    public static int inboxTime = 2131362202;

    public static int inboxTitle = 2131362203;

    public static int inboxUnreadBadge = 2131362204;

    public static int joinLiveButton = 2131362213;

    public static int likeButton = 2131362222;

    public static int likeCount = 2131362223;

    public static int liveDot = 2131362229;

    public static int liveEmptyState = 2131362230;

    public static int liveErrorState = 2131362231;

    public static int liveGrid = 2131362232;

    public static int liveSwipeRefresh = 2131362233;

    public static int loading = 2131362234;

    public static int loginButton = 2131362235;

    public static int loginError = 2131362236;

    public static int loginProgress = 2131362237;

    public static int loginSection = 2131362238;

    public static int mainContent = 2131362240;

    public static int messageBody = 2131362267;

    public static int messageButton = 2131362268;

    public static int messageMediaImage = 2131362269;

    public static int messageMeta = 2131362270;

    public static int messageStatus = 2131362271;

    public static int modelAge = 2131362274;

    public static int modelAvatar = 2131362275;

    public static int modelFlag = 2131362276;

    public static int modelMeta = 2131362277;

    public static int modelName = 2131362278;

    public static int modelPhoto = 2131362279;

    public static int modelRate = 2131362280;

    public static int nav_discover = 2131362312;

    public static int nav_live = 2131362313;

    public static int nav_messages = 2131362314;

    public static int nav_posts = 2131362315;

    public static int nav_profile = 2131362316;

    public static int notFoundState = 2131362332;

    public static int onlineToggle = 2131362339;

    public static int orDivider = 2131362354;

    public static int packageCoins = 2131362358;

    public static int packagePrice = 2131362359;

    public static int passwordInput = 2131362366;

    public static int passwordLayout = 2131362367;

    public static int photoScrim = 2131362373;

    public static int photoViewerClose = 2131362374;

    public static int photoViewerImage = 2131362375;

    public static int photoViewerProgress = 2131362376;

    public static int photoViewerScrim = 2131362377;

    public static int placeholderSubtitle = 2131362379;

    public static int placeholderTitle = 2131362380;

    public static int postImage = 2131362383;

    public static int postVideo = 2131362385;

    public static int postsHeader = 2131362386;

    public static int postsSubtitle = 2131362387;

    public static int precallBalanceLabel = 2131362388;

    public static int precallBalanceValue = 2131362389;

    public static int precallCancelButton = 2131362390;

    public static int precallDivider = 2131362391;

    public static int precallError = 2131362392;

    public static int precallName = 2131362393;

    public static int precallPhoto = 2131362394;

    public static int precallRate = 2131362395;

    public static int precallStartButton = 2131362396;

    public static int precallStreamMinNotice = 2131362397;

    public static int profileBadgeLive = 2131362399;

    public static int profileBadgeOffline = 2131362400;

    public static int profileBadgeOnline = 2131362401;

    public static int profileBio = 2131362402;

    public static int profileBlockedBanner = 2131362403;

    public static int profileBody = 2131362404;

    public static int profileEnglishLevel = 2131362405;

    public static int profileFavoriteToggle = 2131362406;

    public static int profileInterestsChips = 2131362407;

    public static int profileInterestsLabel = 2131362408;

    public static int profileJoined = 2131362409;

    public static int profileLanguagesChips = 2131362410;

    public static int profileLanguagesLabel = 2131362411;

    public static int profileLiveDot = 2131362412;

    public static int profileLoadError = 2131362413;

    public static int profileName = 2131362414;

    public static int profilePhoto = 2131362415;

    public static int profilePostThumb = 2131362416;

    public static int profilePostTile = 2131362417;

    public static int profilePostVideoBadge = 2131362418;

    public static int profilePostsLabel = 2131362419;

    public static int profilePostsList = 2131362420;

    public static int profileRating = 2131362421;

    public static int profileRegion = 2131362422;

    public static int profileStatFollowers = 2131362423;

    public static int profileStatFollowersGroup = 2131362424;

    public static int profileStatLikes = 2131362425;

    public static int profileStatLikesGroup = 2131362426;

    public static int profileStatRate = 2131362427;

    public static int profileStatsRow = 2131362428;

    public static int profileStatus = 2131362429;

    public static int profileSwipeRefresh = 2131362430;

    public static int profileTagline = 2131362431;

    public static int reasonHarassment = 2131362436;

    public static int reasonOther = 2131362437;

    public static int reasonSpam = 2131362438;

    public static int reasonUnderage = 2131362439;

    public static int rechargeAppBar = 2131362440;

    public static int rechargeBack = 2131362441;

    public static int rechargeBalanceValue = 2131362442;

    public static int rechargeComingSoon = 2131362443;

    public static int rechargePackage1 = 2131362444;

    public static int rechargePackage2 = 2131362445;

    public static int rechargePackage3 = 2131362446;

    public static int rechargePackagesRow = 2131362447;

    public static int rechargePayButton = 2131362448;

    public static int reportErrorText = 2131362450;

    public static int reportNote = 2131362451;

    public static int reportNoteLayout = 2131362452;

    public static int reportReasonGroup = 2131362453;

    public static int retryButton = 2131362455;

    public static int signupButton = 2131362492;

    public static int signupError = 2131362493;

    public static int signupLink = 2131362494;

    public static int signupProgress = 2131362495;

    public static int signupPrompt = 2131362496;

    public static int signupSubtitle = 2131362497;

    public static int signupTitle = 2131362498;

    public static int splashEyebrow = 2131362510;

    public static int splashProgress = 2131362511;

    public static int splashTagline = 2131362512;

    public static int splashVignette = 2131362513;

    public static int splashWordmark = 2131362514;

    public static int streamBadgeLive = 2131362533;

    public static int streamBottom = 2131362534;

    public static int streamChatBlockedWarning = 2131362535;

    public static int streamChatContainer = 2131362536;

    public static int streamChatGiftText = 2131362537;

    public static int streamChatInput = 2131362538;

    public static int streamChatList = 2131362539;

    public static int streamChatRowText = 2131362540;

    public static int streamChatSend = 2131362541;

    public static int streamCoinBalance = 2131362542;

    public static int streamCoinChip = 2131362543;

    public static int streamEndedBackButton = 2131362544;

    public static int streamEndedOverlay = 2131362545;

    public static int streamFollowButton = 2131362546;

    public static int streamGiftAnimation = 2131362547;

    public static int streamGoalCelebration = 2131362548;

    public static int streamHeaderAvatar = 2131362549;

    public static int streamHeaderLiveLabel = 2131362550;

    public static int streamHeaderName = 2131362551;

    public static int streamHeaderTapZone = 2131362552;

    public static int streamJoinBackButton = 2131362553;

    public static int streamJoinError = 2131362554;

    public static int streamJoiningOverlay = 2131362555;

    public static int streamJoiningSubtitle = 2131362556;

    public static int streamLeaveButton = 2131362557;

    public static int streamLiveDot = 2131362558;

    public static int streamName = 2131362559;

    public static int streamPhoto = 2131362560;

    public static int streamPrivateCallButton = 2131362561;

    public static int streamQuickGiftCost = 2131362562;

    public static int streamQuickGiftName = 2131362563;

    public static int streamRegion = 2131362564;

    public static int streamRemoteRenderer = 2131362565;

    public static int streamReportButton = 2131362566;

    public static int streamStageScrim = 2131362567;

    public static int streamStartedAt = 2131362568;

    public static int streamStateLabel = 2131362569;

    public static int streamTagline = 2131362570;

    public static int streamTipButton = 2131362571;

    public static int streamTopRow = 2131362572;

    public static int streamViewerCount = 2131362573;

    public static int streamViewerCountChip = 2131362574;

    public static int summaryAvatar = 2131362578;

    public static int summaryButton = 2131362579;

    public static int summaryCard = 2131362580;

    public static int summaryCoins = 2131362581;

    public static int summaryDuration = 2131362582;

    public static int summaryEndReason = 2131362583;

    public static int summaryProgress = 2131362584;

    public static int summaryScrim = 2131362585;

    public static int summarySubtitle = 2131362586;

    public static int summaryTitle = 2131362587;

    public static int swipeRefresh = 2131362589;

    public static int termsLine = 2131362604;

    public static int title = 2131362622;

    public static int toolbar = 2131362626;

    public static int unfollowButton = 2131362642;

    public static int unlockButton = 2131362645;

    public static int unlockWordmark = 2131362646;

    public static int usePinButton = 2131362649;
  }

  public static final class layout {
    private layout() {}

    public static int activity_auth_callback = 2131558428;

    public static int activity_blocked_models = 2131558429;

    public static int activity_call = 2131558430;

    public static int activity_call_summary = 2131558431;

    public static int activity_check_inbox = 2131558432;

    public static int activity_complete_profile = 2131558433;

    public static int activity_conversation = 2131558434;

    public static int activity_favorites = 2131558435;

    public static int activity_forgot_password = 2131558436;

    public static int activity_login = 2131558437;

    public static int activity_main = 2131558438;

    public static int activity_photo_viewer = 2131558439;

    public static int activity_post_detail = 2131558440;

    public static int activity_profile = 2131558441;

    public static int activity_recharge = 2131558442;

    public static int activity_signup = 2131558443;

    public static int activity_splash = 2131558444;

    public static int activity_stream_watch = 2131558445;

    public static int activity_unlock = 2131558446;

    public static int dialog_report = 2131558465;

    public static int fragment_account = 2131558467;

    public static int fragment_discover = 2131558468;

    public static int fragment_live = 2131558469;

    public static int fragment_messages = 2131558470;

    public static int fragment_placeholder = 2131558471;

    public static int fragment_posts = 2131558472;

    public static int item_blocked_row = 2131558475;

    public static int item_call_chat_message = 2131558476;

    public static int item_discover_model = 2131558477;

    public static int item_favorite_model = 2131558478;

    public static int item_feed_post = 2131558479;

    public static int item_gift_card = 2131558480;

    public static int item_inbox_conversation = 2131558481;

    public static int item_live_stream = 2131558482;

    public static int item_message_model = 2131558483;

    public static int item_message_user = 2131558484;

    public static int item_profile_chip = 2131558485;

    public static int item_profile_post_thumb = 2131558486;

    public static int item_stream_chat_gift = 2131558487;

    public static int item_stream_chat_message = 2131558488;

    public static int item_stream_quick_gift = 2131558489;

    public static int sheet_gift_picker = 2131558550;

    public static int sheet_precall = 2131558551;

    public static int view_recharge_package_tile = 2131558554;
  }

  public static final class menu {
    private menu() {}

    public static int menu_main_bottom = 2131689472;

    public static int menu_profile = 2131689473;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131755008;

    public static int ic_launcher_foreground = 2131755009;

    public static int ic_launcher_round = 2131755010;
  }

  public static final class raw {
    private raw() {}

    public static int gift = 2131886081;

    public static int goal_celebration = 2131886082;
  }

  public static final class string {
    private string() {}

    public static int account_app_lock_label = 2131951643;

    public static int account_app_lock_subtitle = 2131951644;

    public static int account_app_lock_unavailable = 2131951645;

    public static int account_avatar_change = 2131951646;

    public static int account_avatar_content_description = 2131951647;

    public static int account_avatar_error_invalid = 2131951648;

    public static int account_avatar_error_upload = 2131951649;

    public static int account_avatar_placeholder_initial = 2131951650;

    public static int account_avatar_remove = 2131951651;

    public static int account_avatar_uploading = 2131951652;

    public static int account_back = 2131951653;

    public static int account_balance_label = 2131951654;

    public static int account_balance_recharge = 2131951655;

    public static int account_balance_value = 2131951656;

    public static int account_blocked_label = 2131951657;

    public static int account_blocked_subtitle_count = 2131951658;

    public static int account_blocked_subtitle_zero = 2131951659;

    public static int account_display_name_dialog_cancel = 2131951660;

    public static int account_display_name_dialog_hint = 2131951661;

    public static int account_display_name_dialog_save = 2131951662;

    public static int account_display_name_dialog_title = 2131951663;

    public static int account_display_name_empty = 2131951664;

    public static int account_display_name_error_empty = 2131951665;

    public static int account_display_name_error_too_long = 2131951666;

    public static int account_display_name_label = 2131951667;

    public static int account_email_label = 2131951668;

    public static int account_email_notifications_label = 2131951669;

    public static int account_email_notifications_subtitle = 2131951670;

    public static int account_email_readonly_note = 2131951671;

    public static int account_favorites_label = 2131951672;

    public static int account_favorites_subtitle = 2131951673;

    public static int account_legal_2257 = 2131951674;

    public static int account_legal_privacy = 2131951675;

    public static int account_legal_terms = 2131951676;

    public static int account_live_notifications_label = 2131951677;

    public static int account_live_notifications_subtitle = 2131951678;

    public static int account_load_error_generic = 2131951679;

    public static int account_load_error_network = 2131951680;

    public static int account_loading = 2131951681;

    public static int account_logout = 2131951682;

    public static int account_logout_confirm_body = 2131951683;

    public static int account_logout_confirm_no = 2131951684;

    public static int account_logout_confirm_title = 2131951685;

    public static int account_logout_confirm_yes = 2131951686;

    public static int account_logout_in_progress = 2131951687;

    public static int account_member_since = 2131951688;

    public static int account_member_since_unknown = 2131951689;

    public static int account_patch_error_generic = 2131951690;

    public static int account_patch_error_invalid = 2131951691;

    public static int account_patch_error_network = 2131951692;

    public static int account_patch_error_rate_limited = 2131951693;

    public static int account_retry = 2131951694;

    public static int account_section_coins = 2131951695;

    public static int account_section_legal = 2131951696;

    public static int account_section_preferences = 2131951697;

    public static int account_section_security = 2131951698;

    public static int account_section_session = 2131951699;

    public static int account_session_expired = 2131951700;

    public static int account_title = 2131951701;

    public static int account_version_format = 2131951702;

    public static int app_name = 2131951704;

    public static int auth_callback_error_generic = 2131951706;

    public static int auth_callback_progress = 2131951707;

    public static int badge_away_caps = 2131951708;

    public static int badge_live = 2131951709;

    public static int badge_live_caps = 2131951710;

    public static int badge_live_now_caps = 2131951711;

    public static int badge_offline = 2131951712;

    public static int badge_online = 2131951713;

    public static int badge_online_now_caps = 2131951714;

    public static int blocked_avatar_content_description = 2131951715;

    public static int blocked_back = 2131951716;

    public static int blocked_empty_body = 2131951717;

    public static int blocked_empty_title = 2131951718;

    public static int blocked_error_generic = 2131951719;

    public static int blocked_error_network = 2131951720;

    public static int blocked_loading = 2131951721;

    public static int blocked_row_locked_explanation = 2131951722;

    public static int blocked_row_locked_label = 2131951723;

    public static int blocked_title = 2131951724;

    public static int blocked_unblock_button = 2131951725;

    public static int blocked_unblock_confirm_body = 2131951726;

    public static int blocked_unblock_confirm_no = 2131951727;

    public static int blocked_unblock_confirm_title = 2131951728;

    public static int blocked_unblock_confirm_yes = 2131951729;

    public static int blocked_unblock_error_forbidden = 2131951730;

    public static int blocked_unblock_error_generic = 2131951731;

    public static int blocked_unblock_error_network = 2131951732;

    public static int brand_wordmark = 2131951739;

    public static int call_camera_flip_description = 2131951740;

    public static int call_chat_button_description = 2131951741;

    public static int call_chat_input_hint = 2131951742;

    public static int call_chat_peer_label = 2131951743;

    public static int call_chat_self_label = 2131951744;

    public static int call_chat_send = 2131951745;

    public static int call_connect_failed = 2131951746;

    public static int call_duration_format = 2131951747;

    public static int call_end_pill_label = 2131951748;

    public static int call_gift_button_description = 2131951749;

    public static int call_gift_image_description = 2131951750;

    public static int call_gift_line_peer = 2131951751;

    public static int call_gift_line_self = 2131951752;

    public static int call_gift_popup_format = 2131951753;

    public static int call_hangup_button_description = 2131951754;

    public static int call_mic_button_description = 2131951755;

    public static int call_pending_avatar_description = 2131951763;

    public static int call_pending_cancel = 2131951764;

    public static int call_pending_subtitle = 2131951765;

    public static int call_pending_title = 2131951766;

    public static int call_permissions_required = 2131951767;

    public static int call_rate_per_min = 2131951768;

    public static int call_state_connected = 2131951769;

    public static int call_state_connecting = 2131951770;

    public static int call_state_disconnected = 2131951771;

    public static int call_state_reconnecting = 2131951772;

    public static int call_summary_avatar_description = 2131951773;

    public static int call_summary_back_to_discover = 2131951774;

    public static int call_summary_coins_label = 2131951775;

    public static int call_summary_coins_value = 2131951776;

    public static int call_summary_duration_label = 2131951777;

    public static int call_summary_duration_value = 2131951778;

    public static int call_summary_end_reason_failed = 2131951779;

    public static int call_summary_end_reason_insufficient_balance = 2131951780;

    public static int call_summary_end_reason_model_rejected = 2131951781;

    public static int call_summary_subtitle_loading = 2131951782;

    public static int call_summary_subtitle_settled = 2131951783;

    public static int call_summary_subtitle_with = 2131951784;

    public static int call_summary_timed_out = 2131951785;

    public static int call_summary_title = 2131951786;

    public static int check_inbox_body = 2131951790;

    public static int check_inbox_eyebrow = 2131951791;

    public static int check_inbox_go_login = 2131951792;

    public static int check_inbox_title = 2131951793;

    public static int coming_soon_discover = 2131951795;

    public static int coming_soon_live = 2131951796;

    public static int coming_soon_messages = 2131951797;

    public static int coming_soon_profile = 2131951798;

    public static int coming_soon_subtitle = 2131951799;

    public static int complete_profile_country_label = 2131951818;

    public static int complete_profile_country_placeholder = 2131951819;

    public static int complete_profile_dob_hint = 2131951820;

    public static int complete_profile_dob_label = 2131951821;

    public static int complete_profile_error_empty = 2131951822;

    public static int complete_profile_error_generic = 2131951823;

    public static int complete_profile_error_invalid_body = 2131951824;

    public static int complete_profile_error_invalid_dob = 2131951825;

    public static int complete_profile_error_network = 2131951826;

    public static int complete_profile_error_rate_limited = 2131951827;

    public static int complete_profile_error_server = 2131951828;

    public static int complete_profile_error_underage = 2131951829;

    public static int complete_profile_notice = 2131951830;

    public static int complete_profile_submit = 2131951831;

    public static int complete_profile_subtitle = 2131951832;

    public static int complete_profile_title = 2131951833;

    public static int conversation_attach_description = 2131951835;

    public static int conversation_avatar_content_description = 2131951836;

    public static int conversation_blocked_content_warning = 2131951837;

    public static int conversation_call_button_description = 2131951838;

    public static int conversation_call_button_label = 2131951839;

    public static int conversation_call_unavailable = 2131951840;

    public static int conversation_cost_banner = 2131951841;

    public static int conversation_empty_body = 2131951842;

    public static int conversation_empty_title = 2131951843;

    public static int conversation_input_hint = 2131951844;

    public static int conversation_media_clear_description = 2131951845;

    public static int conversation_media_open_failed = 2131951846;

    public static int conversation_media_pick_failed = 2131951847;

    public static int conversation_media_staged_photo = 2131951848;

    public static int conversation_media_staged_video = 2131951849;

    public static int conversation_media_too_large = 2131951850;

    public static int conversation_media_unsupported_type = 2131951851;

    public static int conversation_media_upload_failed = 2131951852;

    public static int conversation_media_video_too_big = 2131951853;

    public static int conversation_media_video_too_long = 2131951854;

    public static int conversation_message_status_failed = 2131951855;

    public static int conversation_message_status_failed_insufficient = 2131951856;

    public static int conversation_message_status_sending = 2131951857;

    public static int conversation_send_blocked_content = 2131951858;

    public static int conversation_send_button = 2131951859;

    public static int conversation_send_failed = 2131951860;

    public static int conversation_send_glyph = 2131951861;

    public static int conversation_send_insufficient = 2131951862;

    public static int conversation_send_not_allowed = 2131951863;

    public static int date_picker_title = 2131951865;

    public static int directcall_error_busy = 2131951867;

    public static int directcall_error_unavailable = 2131951868;

    public static int directcall_insufficient_body = 2131951869;

    public static int directcall_insufficient_dismiss = 2131951870;

    public static int directcall_insufficient_title = 2131951871;

    public static int discover_country_all = 2131951872;

    public static int discover_country_any = 2131951873;

    public static int discover_country_count = 2131951874;

    public static int discover_country_dialog_title = 2131951875;

    public static int discover_country_label = 2131951876;

    public static int discover_empty_body = 2131951877;

    public static int discover_empty_title = 2131951878;

    public static int discover_error_generic = 2131951879;

    public static int discover_error_network = 2131951880;

    public static int discover_favorite_button_description = 2131951881;

    public static int discover_favorites_filter = 2131951882;

    public static int discover_online_now = 2131951883;

    public static int discover_photo_content_description = 2131951884;

    public static int discover_rate_per_min = 2131951885;

    public static int discover_rate_unknown = 2131951886;

    public static int discover_retry = 2131951887;

    public static int discover_subtitle = 2131951888;

    public static int discover_title = 2131951889;

    public static int favorites_back = 2131951898;

    public static int favorites_empty_body = 2131951899;

    public static int favorites_empty_title = 2131951900;

    public static int favorites_error_generic = 2131951901;

    public static int favorites_error_network = 2131951902;

    public static int favorites_title = 2131951903;

    public static int favorites_unfollow_error_generic = 2131951904;

    public static int favorites_unfollow_error_network = 2131951905;

    public static int favorites_unfollow_error_not_found = 2131951906;

    public static int fcm_live_channel_desc = 2131951908;

    public static int fcm_live_channel_id = 2131951909;

    public static int fcm_live_channel_name = 2131951910;

    public static int fcm_messages_channel_desc = 2131951911;

    public static int fcm_messages_channel_id = 2131951912;

    public static int fcm_messages_channel_name = 2131951913;

    public static int forgot_password_back = 2131951921;

    public static int forgot_password_back_to_login = 2131951922;

    public static int forgot_password_confirmation = 2131951923;

    public static int forgot_password_email_hint = 2131951924;

    public static int forgot_password_error_invalid_email = 2131951925;

    public static int forgot_password_error_network = 2131951926;

    public static int forgot_password_error_rate_limited = 2131951927;

    public static int forgot_password_submit = 2131951928;

    public static int forgot_password_submit_sending = 2131951929;

    public static int forgot_password_subtitle = 2131951930;

    public static int forgot_password_title = 2131951931;

    public static int gcm_defaultSenderId = 2131951932;

    public static int gift_card_image_description = 2131951936;

    public static int gift_picker_cost = 2131951937;

    public static int gift_picker_empty = 2131951938;

    public static int gift_picker_loading = 2131951939;

    public static int gift_picker_retry = 2131951940;

    public static int gift_picker_subtitle = 2131951941;

    public static int gift_picker_title = 2131951942;

    public static int gift_send_failed = 2131951943;

    public static int gift_send_insufficient = 2131951944;

    public static int gift_send_not_active = 2131951945;

    public static int gift_send_not_active_ended = 2131951946;

    public static int gift_send_success = 2131951947;

    public static int gift_send_unavailable = 2131951948;

    public static int google_api_key = 2131951949;

    public static int google_app_id = 2131951950;

    public static int google_crash_reporting_api_key = 2131951951;

    public static int google_storage_bucket = 2131951952;

    public static int inbox_avatar_content_description = 2131951955;

    public static int inbox_empty_body = 2131951956;

    public static int inbox_empty_title = 2131951957;

    public static int inbox_error_generic = 2131951958;

    public static int inbox_error_network = 2131951959;

    public static int inbox_error_server = 2131951960;

    public static int inbox_online_dot_description = 2131951961;

    public static int inbox_search_icon_description = 2131951962;

    public static int inbox_search_placeholder = 2131951963;

    public static int inbox_title = 2131951964;

    public static int live_card_started_days = 2131951966;

    public static int live_card_started_hours = 2131951967;

    public static int live_card_started_minutes = 2131951968;

    public static int live_card_started_now = 2131951969;

    public static int live_empty_body = 2131951970;

    public static int live_empty_title = 2131951971;

    public static int live_error_generic = 2131951972;

    public static int live_error_network = 2131951973;

    public static int live_error_server = 2131951974;

    public static int login_button = 2131951975;

    public static int login_continue_with_google = 2131951976;

    public static int login_email_hint = 2131951977;

    public static int login_error_email_not_confirmed = 2131951978;

    public static int login_error_empty = 2131951979;

    public static int login_error_invalid = 2131951980;

    public static int login_error_network = 2131951981;

    public static int login_error_rate_limited = 2131951982;

    public static int login_error_server = 2131951983;

    public static int login_error_unknown = 2131951984;

    public static int login_forgot_password = 2131951985;

    public static int login_google_browser_missing = 2131951986;

    public static int login_google_starting = 2131951987;

    public static int login_or_divider = 2131951988;

    public static int login_password_hint = 2131951989;

    public static int login_section_label = 2131951990;

    public static int login_session_superseded = 2131951991;

    public static int login_signup_link = 2131951992;

    public static int login_signup_prompt = 2131951993;

    public static int login_subtitle = 2131951994;

    public static int main_bootstrap_failed = 2131952011;

    public static int message_media_content_description = 2131952034;

    public static int nav_discover = 2131952097;

    public static int nav_live = 2131952098;

    public static int nav_messages = 2131952099;

    public static int nav_posts = 2131952100;

    public static int nav_profile = 2131952101;

    public static int photo_viewer_close_description = 2131952107;

    public static int photo_viewer_image_description = 2131952108;

    public static int post_detail_back = 2131952109;

    public static int post_detail_error_generic = 2131952110;

    public static int post_detail_error_network = 2131952111;

    public static int post_detail_loading = 2131952112;

    public static int post_detail_not_found_body = 2131952113;

    public static int post_detail_not_found_title = 2131952114;

    public static int post_detail_title = 2131952115;

    public static int post_detail_video_content_description = 2131952116;

    public static int posts_avatar_content_description = 2131952117;

    public static int posts_card_name_with_flag = 2131952118;

    public static int posts_country_format = 2131952119;

    public static int posts_empty_body = 2131952120;

    public static int posts_empty_title = 2131952121;

    public static int posts_error_generic = 2131952122;

    public static int posts_error_network = 2131952123;

    public static int posts_error_server = 2131952124;

    public static int posts_like_button_description = 2131952125;

    public static int posts_like_count_format = 2131952126;

    public static int posts_photo_content_description = 2131952127;

    public static int posts_retry = 2131952128;

    public static int posts_subtitle = 2131952129;

    public static int posts_title = 2131952130;

    public static int precall_balance_label = 2131952131;

    public static int precall_balance_loading = 2131952132;

    public static int precall_balance_value = 2131952133;

    public static int precall_cancel_button = 2131952134;

    public static int precall_error_blocked = 2131952135;

    public static int precall_error_country_blocked = 2131952136;

    public static int precall_error_generic = 2131952137;

    public static int precall_error_insufficient_balance = 2131952138;

    public static int precall_error_livekit = 2131952139;

    public static int precall_error_model_already_in_call = 2131952140;

    public static int precall_error_model_not_found = 2131952141;

    public static int precall_error_model_unavailable = 2131952142;

    public static int precall_error_network = 2131952143;

    public static int precall_error_user_already_in_call = 2131952144;

    public static int precall_permission_required = 2131952145;

    public static int precall_photo_description = 2131952146;

    public static int precall_rate_per_min = 2131952147;

    public static int precall_rate_unknown = 2131952148;

    public static int precall_start_button = 2131952149;

    public static int precall_starting = 2131952150;

    public static int precall_stream_min_notice = 2131952151;

    public static int profile_back = 2131952152;

    public static int profile_block_dialog_body = 2131952153;

    public static int profile_block_dialog_cancel = 2131952154;

    public static int profile_block_dialog_confirm = 2131952155;

    public static int profile_block_dialog_title = 2131952156;

    public static int profile_block_error_forbidden = 2131952157;

    public static int profile_block_error_generic = 2131952158;

    public static int profile_block_error_not_found = 2131952159;

    public static int profile_blocked_banner = 2131952160;

    public static int profile_blocking = 2131952161;

    public static int profile_call_button = 2131952162;

    public static int profile_call_button_no_rate = 2131952163;

    public static int profile_call_coming_soon = 2131952164;

    public static int profile_coming_soon_close = 2131952165;

    public static int profile_english_level = 2131952166;

    public static int profile_favorite_add = 2131952167;

    public static int profile_favorite_error_generic = 2131952168;

    public static int profile_favorite_error_network = 2131952169;

    public static int profile_favorite_error_not_found = 2131952170;

    public static int profile_favorite_error_rate_limited = 2131952171;

    public static int profile_favorite_remove = 2131952172;

    public static int profile_interests = 2131952173;

    public static int profile_join_live_button = 2131952174;

    public static int profile_joined = 2131952175;

    public static int profile_languages = 2131952176;

    public static int profile_live_now = 2131952177;

    public static int profile_load_error_generic = 2131952178;

    public static int profile_load_error_network = 2131952179;

    public static int profile_load_error_not_found = 2131952180;

    public static int profile_load_error_server = 2131952181;

    public static int profile_loading = 2131952182;

    public static int profile_message_button = 2131952183;

    public static int profile_message_coming_soon = 2131952184;

    public static int profile_offline = 2131952185;

    public static int profile_online_now = 2131952186;

    public static int profile_overflow = 2131952187;

    public static int profile_overflow_block = 2131952188;

    public static int profile_overflow_report = 2131952189;

    public static int profile_overflow_unblock = 2131952190;

    public static int profile_posts_empty = 2131952191;

    public static int profile_posts_label = 2131952192;

    public static int profile_posts_thumbnail_description = 2131952193;

    public static int profile_posts_video_indicator = 2131952194;

    public static int profile_rating = 2131952195;

    public static int profile_stat_coins = 2131952196;

    public static int profile_stat_followers = 2131952197;

    public static int profile_stat_likes = 2131952198;

    public static int profile_stat_per_minute = 2131952199;

    public static int profile_stat_unknown = 2131952200;

    public static int profile_title = 2131952201;

    public static int profile_unblocking = 2131952202;

    public static int project_id = 2131952203;

    public static int push_new_message_body = 2131952204;

    public static int push_new_message_title = 2131952205;

    public static int push_permission_rationale = 2131952206;

    public static int push_went_live_body = 2131952207;

    public static int push_went_live_title = 2131952208;

    public static int recharge_back = 2131952209;

    public static int recharge_balance_eyebrow = 2131952210;

    public static int recharge_balance_subtitle = 2131952211;

    public static int recharge_balance_unit = 2131952212;

    public static int recharge_balance_value = 2131952213;

    public static int recharge_footnote = 2131952214;

    public static int recharge_package_label_coins = 2131952215;

    public static int recharge_pay_button = 2131952216;

    public static int recharge_pay_coming_soon = 2131952217;

    public static int recharge_title = 2131952218;

    public static int report_cancel = 2131952219;

    public static int report_dialog_subtitle = 2131952220;

    public static int report_dialog_title = 2131952221;

    public static int report_error_generic = 2131952222;

    public static int report_error_not_found = 2131952223;

    public static int report_error_rate_limited = 2131952224;

    public static int report_note_hint = 2131952225;

    public static int report_note_label = 2131952226;

    public static int report_reason_harassment = 2131952227;

    public static int report_reason_label = 2131952228;

    public static int report_reason_other = 2131952229;

    public static int report_reason_spam = 2131952230;

    public static int report_reason_underage = 2131952231;

    public static int report_sending = 2131952232;

    public static int report_submit = 2131952233;

    public static int report_success_body = 2131952234;

    public static int report_success_done = 2131952235;

    public static int report_success_title = 2131952236;

    public static int settings_app_lock = 2131952241;

    public static int settings_app_lock_subtitle = 2131952242;

    public static int signup_button = 2131952245;

    public static int signup_country_label = 2131952246;

    public static int signup_country_none = 2131952247;

    public static int signup_dob_hint = 2131952248;

    public static int signup_dob_label = 2131952249;

    public static int signup_email_hint = 2131952250;

    public static int signup_error_email_taken = 2131952251;

    public static int signup_error_empty = 2131952252;

    public static int signup_error_invalid = 2131952253;

    public static int signup_error_invalid_dob = 2131952254;

    public static int signup_error_network = 2131952255;

    public static int signup_error_password_too_long = 2131952256;

    public static int signup_error_password_too_short = 2131952257;

    public static int signup_error_rate_limited = 2131952258;

    public static int signup_error_server = 2131952259;

    public static int signup_error_underage = 2131952260;

    public static int signup_error_unknown = 2131952261;

    public static int signup_error_weak_password = 2131952262;

    public static int signup_have_account_link = 2131952263;

    public static int signup_have_account_prompt = 2131952264;

    public static int signup_password_hint = 2131952265;

    public static int signup_subtitle = 2131952266;

    public static int signup_terms = 2131952267;

    public static int signup_title = 2131952268;

    public static int splash_brand = 2131952269;

    public static int splash_brand_wordmark = 2131952270;

    public static int splash_eyebrow = 2131952271;

    public static int splash_footer = 2131952272;

    public static int splash_tagline = 2131952273;

    public static int stream_back_to_live = 2131952275;

    public static int stream_chat_blocked_warning = 2131952276;

    public static int stream_chat_gift_event = 2131952277;

    public static int stream_chat_guest_fallback = 2131952278;

    public static int stream_chat_host_badge = 2131952279;

    public static int stream_chat_input_hint = 2131952280;

    public static int stream_chat_send = 2131952281;

    public static int stream_chat_send_failed = 2131952282;

    public static int stream_coin_balance_description = 2131952283;

    public static int stream_ended_body = 2131952284;

    public static int stream_ended_title = 2131952285;

    public static int stream_follow_error_generic = 2131952286;

    public static int stream_follow_error_network = 2131952287;

    public static int stream_follow_error_not_found = 2131952288;

    public static int stream_follow_error_rate_limited = 2131952289;

    public static int stream_follow_pill = 2131952290;

    public static int stream_following_pill = 2131952291;

    public static int stream_gift_button = 2131952292;

    public static int stream_goal_reached_headline = 2131952293;

    public static int stream_heart_button_description = 2131952294;

    public static int stream_join_error_livekit = 2131952295;

    public static int stream_join_error_not_found = 2131952296;

    public static int stream_join_failed_generic = 2131952297;

    public static int stream_joining_subtitle = 2131952298;

    public static int stream_joining_title = 2131952299;

    public static int stream_leave_description = 2131952300;

    public static int stream_private_call_button = 2131952301;

    public static int stream_private_call_upsell_cta = 2131952302;

    public static int stream_private_call_upsell_full = 2131952303;

    public static int stream_private_call_upsell_prefix = 2131952304;

    public static int stream_quick_gift_cost = 2131952305;

    public static int stream_report_description = 2131952306;

    public static int stream_tip_button = 2131952307;

    public static int stream_tip_failed = 2131952308;

    public static int stream_tip_insufficient = 2131952309;

    public static int stream_tip_success = 2131952310;

    public static int stream_tip_unavailable = 2131952311;

    public static int stream_viewer_count_description = 2131952312;

    public static int unlock_locked = 2131952313;

    public static int unlock_prompt = 2131952314;

    public static int unlock_prompt_subtitle = 2131952315;

    public static int unlock_prompt_title = 2131952316;

    public static int unlock_unavailable = 2131952317;

    public static int unlock_use_pin = 2131952318;

    public static int update_button = 2131952319;

    public static int update_dialog_message = 2131952320;

    public static int update_dialog_message_no_name = 2131952321;

    public static int update_dialog_title = 2131952322;

    public static int update_download_failed = 2131952323;

    public static int update_downloading = 2131952324;

    public static int update_hash_mismatch = 2131952325;

    public static int update_install_sources_message = 2131952326;

    public static int update_later_button = 2131952327;

    public static int update_open_failed = 2131952328;
  }

  public static final class style {
    private style() {}

    public static int Animation_WelbeTra_Modal = 2132017163;

    public static int PrivBubbleImage = 2132017484;

    public static int PrivCard22 = 2132017485;

    public static int PrivCircleImage = 2132017486;

    public static int PrivPostThumbShape = 2132017487;

    public static int ShapeAppearance_Priv_AvatarCircle = 2132017548;

    public static int ShapeAppearance_Priv_BottomSheet = 2132017549;

    public static int ShapeAppearance_Priv_FeedImage = 2132017550;

    public static int TextAppearance_Priv_AwayPill = 2132017687;

    public static int TextAppearance_Priv_Body = 2132017688;

    public static int TextAppearance_Priv_BodySmall = 2132017689;

    public static int TextAppearance_Priv_CoinAmount = 2132017690;

    public static int TextAppearance_Priv_Eyebrow = 2132017691;

    public static int TextAppearance_Priv_Heading = 2132017692;

    public static int TextAppearance_Priv_HerHero = 2132017693;

    public static int TextAppearance_Priv_HerName = 2132017694;

    public static int TextAppearance_Priv_Label = 2132017695;

    public static int TextAppearance_Priv_LivePill = 2132017696;

    public static int TextAppearance_Priv_RateLine = 2132017697;

    public static int TextAppearance_Priv_SplashWordmark = 2132017698;

    public static int TextAppearance_Priv_Subheading = 2132017699;

    public static int TextAppearance_Priv_Title = 2132017700;

    public static int TextAppearance_Priv_Wordmark = 2132017701;

    public static int ThemeOverlay_Priv_BottomSheet = 2132017931;

    public static int ThemeOverlay_Priv_Dialog = 2132017932;

    public static int Theme_WelbeTra = 2132017810;

    public static int Theme_WelbeTra_Modal = 2132017811;

    public static int Theme_WelbeTra_PhotoViewer = 2132017812;

    public static int Theme_WelbeTra_Splash = 2132017813;

    public static int Widget_Priv_Badge = 2132018316;

    public static int Widget_Priv_Badge_Away = 2132018317;

    public static int Widget_Priv_Badge_Live = 2132018318;

    public static int Widget_Priv_Badge_Online = 2132018319;

    public static int Widget_Priv_BottomNav_ActiveIndicator = 2132018320;

    public static int Widget_Priv_BottomSheet = 2132018321;

    public static int Widget_Priv_Button = 2132018322;

    public static int Widget_Priv_Button_Ghost = 2132018323;

    public static int Widget_Priv_Chip = 2132018324;

    public static int Widget_Priv_Chip_Active = 2132018325;

    public static int Widget_Priv_Dialog_Button = 2132018326;

    public static int Widget_Priv_GradientPill = 2132018327;

    public static int Widget_Priv_MessageBubble = 2132018328;

    public static int Widget_Priv_TextField = 2132018329;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 2132148224;

    public static int network_security_config = 2132148226;
  }
}

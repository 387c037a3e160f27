package com.norritro.vpn;

/**
 * View and navigation resource IDs.
 */
public abstract class Ids {

    /** @see R.id#action_FirstFragment_to_MemberFragment */
    public static int action_FirstFragment_to_MemberFragment = R.id.action_FirstFragment_to_MemberFragment;
    /** @see R.id#action_FirstFragment_to_NodeFragment */
    public static int action_FirstFragment_to_NodeFragment = R.id.action_FirstFragment_to_NodeFragment;
    /** @see R.id#action_NodeFragment_to_FirstFragment */
    public static int action_NodeFragment_to_FirstFragment = R.id.action_NodeFragment_to_FirstFragment;
    /** @see R.id#action_NodeFragment_to_MemberFragment */
    public static int action_NodeFragment_to_MemberFragment = R.id.action_NodeFragment_to_MemberFragment;

    /** @see R.id#MemberFragment */
    public static int MemberFragment = R.id.MemberFragment;
    /** @see R.id#action_ProfileFragment_to_MemberFragment */
    public static int action_ProfileFragment_to_MemberFragment = R.id.action_ProfileFragment_to_MemberFragment;

    /** @see R.id#appCheckbox */
    public static int appCheckbox = R.id.appCheckbox;
    /** @see R.id#appIcon */
    public static int appIcon = R.id.appIcon;
    /** @see R.id#appName */
    public static int appName = R.id.appName;
    /** @see R.id#appPackageName */
    public static int appPackageName = R.id.appPackageName;
    /** @see R.id#btnAboutOk */
    public static int btnAboutOk = R.id.btnAboutOk;
    /** @see R.id#btnAction */
    public static int btnAction = R.id.btnAction;
    /** @see R.id#btnActivateConfirm */
    public static int btnActivateConfirm = R.id.btnActivateConfirm;
    /** @see R.id#btnBack */
    public static int btnBack = R.id.btnBack;
    /** @see R.id#btnChangePassword */
    public static int btnChangePassword = R.id.btnChangePassword;
    /** @see R.id#btnClearCacheCancel */
    public static int btnClearCacheCancel = R.id.btnClearCacheCancel;
    /** @see R.id#btnClearCacheConfirm */
    public static int btnClearCacheConfirm = R.id.btnClearCacheConfirm;
    /** @see R.id#btnDarkModeOk */
    public static int btnDarkModeOk = R.id.btnDarkModeOk;
    /** @see R.id#btnDialogConfirm */
    public static int btnDialogConfirm = R.id.btnDialogConfirm;
    /** @see R.id#btnDialogSendCode */
    public static int btnDialogSendCode = R.id.btnDialogSendCode;
    /** @see R.id#btnGoogleBind */
    public static int btnGoogleBind = R.id.btnGoogleBind;
    /** @see R.id#btnGoogleLogin */
    public static int btnGoogleLogin = R.id.btnGoogleLogin;
    /** @see R.id#btnGoogleUnbind */
    public static int btnGoogleUnbind = R.id.btnGoogleUnbind;
    /** @see R.id#btnHostBlockOk */
    public static int btnHostBlockOk = R.id.btnHostBlockOk;
    /** @see R.id#btnHostBlockSync */
    public static int btnHostBlockSync = R.id.btnHostBlockSync;
    /** @see R.id#btnLanguageOk */
    public static int btnLanguageOk = R.id.btnLanguageOk;
    /** @see R.id#btnLogin */
    public static int btnLogin = R.id.btnLogin;
    /** @see R.id#btnLogout */
    public static int btnLogout = R.id.btnLogout;
    /** @see R.id#btnNetworkCancel */
    public static int btnNetworkCancel = R.id.btnNetworkCancel;
    /** @see R.id#btnNetworkContinue */
    public static int btnNetworkContinue = R.id.btnNetworkContinue;
    /** @see R.id#btnNetworkModeOk */
    public static int btnNetworkModeOk = R.id.btnNetworkModeOk;
    /** @see R.id#btnNotifOk */
    public static int btnNotifOk = R.id.btnNotifOk;
    /** @see R.id#btnSave */
    public static int btnSave = R.id.btnSave;
    /** @see R.id#btnSelectAll */
    public static int btnSelectAll = R.id.btnSelectAll;
    /** @see R.id#btnSelectNone */
    public static int btnSelectNone = R.id.btnSelectNone;
    /** @see R.id#btnSendEmailCode */
    public static int btnSendEmailCode = R.id.btnSendEmailCode;
    /** @see R.id#btnTipOk */
    public static int btnTipOk = R.id.btnTipOk;
    /** @see R.id#btnUnbind */
    public static int btnUnbind = R.id.btnUnbind;
    /** @see R.id#btnUpdateLater */
    public static int btnUpdateLater = R.id.btnUpdateLater;
    /** @see R.id#btnUpdateNow */
    public static int btnUpdateNow = R.id.btnUpdateNow;
    /** @see R.id#cardActivate */
    public static int cardActivate = R.id.cardActivate;
    /** @see R.id#cbAutoDeleteApk */
    public static int cbAutoDeleteApk = R.id.cbAutoDeleteApk;
    /** @see R.id#cvExpiredBanner */
    public static int cvExpiredBanner = R.id.cvExpiredBanner;
    /** @see R.id#cvMemberCard */
    public static int cvMemberCard = R.id.cvMemberCard;
    /** @see R.id#cvNotification */
    public static int cvNotification = R.id.cvNotification;
    /** @see R.id#cvSettings */
    public static int cvSettings = R.id.cvSettings;
    /** @see R.id#cvTrafficNodeInfo */
    public static int cvTrafficNodeInfo = R.id.cvTrafficNodeInfo;
    /** @see R.id#etActivationCode */
    public static int etActivationCode = R.id.etActivationCode;
    /** @see R.id#etCaptcha */
    public static int etCaptcha = R.id.etCaptcha;
    /** @see R.id#etConfirmNewPassword */
    public static int etConfirmNewPassword = R.id.etConfirmNewPassword;
    /** @see R.id#etConfirmPassword */
    public static int etConfirmPassword = R.id.etConfirmPassword;
    /** @see R.id#etDialogCaptcha */
    public static int etDialogCaptcha = R.id.etDialogCaptcha;
    /** @see R.id#etDialogNewPassword */
    public static int etDialogNewPassword = R.id.etDialogNewPassword;
    /** @see R.id#etDialogPassword */
    public static int etDialogPassword = R.id.etDialogPassword;
    /** @see R.id#etDialogResetCode */
    public static int etDialogResetCode = R.id.etDialogResetCode;
    /** @see R.id#etDialogUsername */
    public static int etDialogUsername = R.id.etDialogUsername;
    /** @see R.id#etEmail */
    public static int etEmail = R.id.etEmail;
    /** @see R.id#etEmailCode */
    public static int etEmailCode = R.id.etEmailCode;
    /** @see R.id#etNewPassword */
    public static int etNewPassword = R.id.etNewPassword;
    /** @see R.id#etOldPassword */
    public static int etOldPassword = R.id.etOldPassword;
    /** @see R.id#etPassword */
    public static int etPassword = R.id.etPassword;
    /** @see R.id#etSearch */
    public static int etSearch = R.id.etSearch;
    /** @see R.id#etUsername */
    public static int etUsername = R.id.etUsername;
    /** @see R.id#flCenterArea */
    public static int flCenterArea = R.id.flCenterArea;
    /** @see R.id#flConnectBtn */
    public static int flConnectBtn = R.id.flConnectBtn;
    /** @see R.id#glassBottomNav */
    public static int glassBottomNav = R.id.glassBottomNav;
    /** @see R.id#googleProgressBar */
    public static int googleProgressBar = R.id.googleProgressBar;
    /** @see R.id#ivBack */
    public static int ivBack = R.id.ivBack;
    /** @see R.id#ivBtnIcon */
    public static int ivBtnIcon = R.id.ivBtnIcon;
    /** @see R.id#ivCaptcha */
    public static int ivCaptcha = R.id.ivCaptcha;
    /** @see R.id#ivCheck */
    public static int ivCheck = R.id.ivCheck;
    /** @see R.id#ivDialogCaptcha */
    public static int ivDialogCaptcha = R.id.ivDialogCaptcha;
    /** @see R.id#ivGoogleIcon */
    public static int ivGoogleIcon = R.id.ivGoogleIcon;
    /** @see R.id#ivLogo */
    public static int ivLogo = R.id.ivLogo;
    /** @see R.id#ivMemberCrown */
    public static int ivMemberCrown = R.id.ivMemberCrown;
    /** @see R.id#ivMemberIcon */
    public static int ivMemberIcon = R.id.ivMemberIcon;
    /** @see R.id#ivSelected */
    public static int ivSelected = R.id.ivSelected;
    /** @see R.id#ivShield */
    public static int ivShield = R.id.ivShield;
    /** @see R.id#ivStatusDot */
    public static int ivStatusDot = R.id.ivStatusDot;
    /** @see R.id#llAbout */
    public static int llAbout = R.id.llAbout;
    /** @see R.id#llAccountActions */
    public static int llAccountActions = R.id.llAccountActions;
    /** @see R.id#llAccountInfo */
    public static int llAccountInfo = R.id.llAccountInfo;
    /** @see R.id#llAccountManagement */
    public static int llAccountManagement = R.id.llAccountManagement;
    /** @see R.id#llAppFilter */
    public static int llAppFilter = R.id.llAppFilter;
    /** @see R.id#llBenefitSupport */
    public static int llBenefitSupport = R.id.llBenefitSupport;
    /** @see R.id#llCaptcha */
    public static int llCaptcha = R.id.llCaptcha;
    /** @see R.id#llCheckUpdate */
    public static int llCheckUpdate = R.id.llCheckUpdate;
    /** @see R.id#llClearData */
    public static int llClearData = R.id.llClearData;
    /** @see R.id#llContact */
    public static int llContact = R.id.llContact;
    /** @see R.id#llCopyUid */
    public static int llCopyUid = R.id.llCopyUid;
    /** @see R.id#llDarkMode */
    public static int llDarkMode = R.id.llDarkMode;
    /** @see R.id#llEmailRow */
    public static int llEmailRow = R.id.llEmailRow;
    /** @see R.id#llGoogleDivider */
    public static int llGoogleDivider = R.id.llGoogleDivider;
    /** @see R.id#llGoogleSection */
    public static int llGoogleSection = R.id.llGoogleSection;
    /** @see R.id#llHeader */
    public static int llHeader = R.id.llHeader;
    /** @see R.id#llHelp */
    public static int llHelp = R.id.llHelp;
    /** @see R.id#llHostBlock */
    public static int llHostBlock = R.id.llHostBlock;
    /** @see R.id#llInviteFriend */
    public static int llInviteFriend = R.id.llInviteFriend;
    /** @see R.id#llLanguage */
    public static int llLanguage = R.id.llLanguage;
    /** @see R.id#llMemberCard */
    public static int llMemberCard = R.id.llMemberCard;
    /** @see R.id#llMemberCardInner */
    public static int llMemberCardInner = R.id.llMemberCardInner;
    /** @see R.id#llMemberCenter */
    public static int llMemberCenter = R.id.llMemberCenter;
    /** @see R.id#llMyOrder */
    public static int llMyOrder = R.id.llMyOrder;
    /** @see R.id#llNodeStatus */
    public static int llNodeStatus = R.id.llNodeStatus;
    /** @see R.id#llNotification */
    public static int llNotification = R.id.llNotification;
    /** @see R.id#llRefresh */
    public static int llRefresh = R.id.llRefresh;
    /** @see R.id#llRefreshStatus */
    public static int llRefreshStatus = R.id.llRefreshStatus;
    /** @see R.id#llRoutingMode */
    public static int llRoutingMode = R.id.llRoutingMode;
    /** @see R.id#llSearch */
    public static int llSearch = R.id.llSearch;
    /** @see R.id#llServiceGrid */
    public static int llServiceGrid = R.id.llServiceGrid;
    /** @see R.id#llSignalBars */
    public static int llSignalBars = R.id.llSignalBars;
    /** @see R.id#llSmartRecommend */
    public static int llSmartRecommend = R.id.llSmartRecommend;
    /** @see R.id#llStatus */
    public static int llStatus = R.id.llStatus;
    /** @see R.id#llTabs */
    public static int llTabs = R.id.llTabs;
    /** @see R.id#llVersionUpdate */
    public static int llVersionUpdate = R.id.llVersionUpdate;
    /** @see R.id#nav_graph */
    public static int nav_graph = R.id.nav_graph;
    /** @see R.id#nav_home */
    public static int nav_home = R.id.nav_home;
    /** @see R.id#nav_host */
    public static int nav_host = R.id.nav_host;
    /** @see R.id#nav_nodes */
    public static int nav_nodes = R.id.nav_nodes;
    /** @see R.id#nav_profile */
    public static int nav_profile = R.id.nav_profile;
    /** @see R.id#pbDownload */
    public static int pbDownload = R.id.pbDownload;
    /** @see R.id#pbTrafficProgress */
    public static int pbTrafficProgress = R.id.pbTrafficProgress;
    /** @see R.id#pbVipProgress */
    public static int pbVipProgress = R.id.pbVipProgress;
    /** @see R.id#progressBar */
    public static int progressBar = R.id.progressBar;
    /** @see R.id#rbChinese */
    public static int rbChinese = R.id.rbChinese;
    /** @see R.id#rbDarkMode */
    public static int rbDarkMode = R.id.rbDarkMode;
    /** @see R.id#rbEnglish */
    public static int rbEnglish = R.id.rbEnglish;
    /** @see R.id#rbFollowSystem */
    public static int rbFollowSystem = R.id.rbFollowSystem;
    /** @see R.id#rbGlobalProxy */
    public static int rbGlobalProxy = R.id.rbGlobalProxy;
    /** @see R.id#rbLightMode */
    public static int rbLightMode = R.id.rbLightMode;
    /** @see R.id#rbSmartRouting */
    public static int rbSmartRouting = R.id.rbSmartRouting;
    /** @see R.id#recyclerView */
    public static int recyclerView = R.id.recyclerView;
    /** @see R.id#rgDarkMode */
    public static int rgDarkMode = R.id.rgDarkMode;
    /** @see R.id#rgLanguage */
    public static int rgLanguage = R.id.rgLanguage;
    /** @see R.id#rgNetworkMode */
    public static int rgNetworkMode = R.id.rgNetworkMode;
    /** @see R.id#rootLayout */
    public static int rootLayout = R.id.rootLayout;
    /** @see R.id#rvDialogNodes */
    public static int rvDialogNodes = R.id.rvDialogNodes;
    /** @see R.id#rvNodes */
    public static int rvNodes = R.id.rvNodes;
    /** @see R.id#scrollHome */
    public static int scrollHome = R.id.scrollHome;
    /** @see R.id#searchView */
    public static int searchView = R.id.searchView;
    /** @see R.id#svMemberContent */
    public static int svMemberContent = R.id.svMemberContent;
    /** @see R.id#tabLayout */
    public static int tabLayout = R.id.tabLayout;
    /** @see R.id#tilCaptcha */
    public static int tilCaptcha = R.id.tilCaptcha;
    /** @see R.id#tilConfirmNewPassword */
    public static int tilConfirmNewPassword = R.id.tilConfirmNewPassword;
    /** @see R.id#tilConfirmPassword */
    public static int tilConfirmPassword = R.id.tilConfirmPassword;
    /** @see R.id#tilDialogCaptcha */
    public static int tilDialogCaptcha = R.id.tilDialogCaptcha;
    /** @see R.id#tilDialogNewPassword */
    public static int tilDialogNewPassword = R.id.tilDialogNewPassword;
    /** @see R.id#tilDialogPassword */
    public static int tilDialogPassword = R.id.tilDialogPassword;
    /** @see R.id#tilDialogResetCode */
    public static int tilDialogResetCode = R.id.tilDialogResetCode;
    /** @see R.id#tilDialogUsername */
    public static int tilDialogUsername = R.id.tilDialogUsername;
    /** @see R.id#tilEmail */
    public static int tilEmail = R.id.tilEmail;
    /** @see R.id#tilEmailCode */
    public static int tilEmailCode = R.id.tilEmailCode;
    /** @see R.id#tilNewPassword */
    public static int tilNewPassword = R.id.tilNewPassword;
    /** @see R.id#tilOldPassword */
    public static int tilOldPassword = R.id.tilOldPassword;
    /** @see R.id#tilPassword */
    public static int tilPassword = R.id.tilPassword;
    /** @see R.id#tilUsername */
    public static int tilUsername = R.id.tilUsername;
    /** @see R.id#toolbar */
    public static int toolbar = R.id.toolbar;
    /** @see R.id#topBarContainer */
    public static int topBarContainer = R.id.topBarContainer;
    /** @see R.id#tvAboutBody */
    public static int tvAboutBody = R.id.tvAboutBody;
    /** @see R.id#tvAboutVersion */
    public static int tvAboutVersion = R.id.tvAboutVersion;
    /** @see R.id#tvAccountName */
    public static int tvAccountName = R.id.tvAccountName;
    /** @see R.id#tvAccountTitle */
    public static int tvAccountTitle = R.id.tvAccountTitle;
    /** @see R.id#tvAccountUid */
    public static int tvAccountUid = R.id.tvAccountUid;
    /** @see R.id#tvActivateBtn */
    public static int tvActivateBtn = R.id.tvActivateBtn;
    /** @see R.id#tvActivateDate */
    public static int tvActivateDate = R.id.tvActivateDate;
    /** @see R.id#tvActivateTitle */
    public static int tvActivateTitle = R.id.tvActivateTitle;
    /** @see R.id#tvAppCount */
    public static int tvAppCount = R.id.tvAppCount;
    /** @see R.id#tvAppFilterMode */
    public static int tvAppFilterMode = R.id.tvAppFilterMode;
    /** @see R.id#tvAppName */
    public static int tvAppName = R.id.tvAppName;
    /** @see R.id#tvAppSubtitle */
    public static int tvAppSubtitle = R.id.tvAppSubtitle;
    /** @see R.id#tvCaptchaStatus */
    public static int tvCaptchaStatus = R.id.tvCaptchaStatus;
    /** @see R.id#tvCheckUpdate */
    public static int tvCheckUpdate = R.id.tvCheckUpdate;
    /** @see R.id#tvCheckUpdateLabel */
    public static int tvCheckUpdateLabel = R.id.tvCheckUpdateLabel;
    /** @see R.id#tvClearCacheMessage */
    public static int tvClearCacheMessage = R.id.tvClearCacheMessage;
    /** @see R.id#tvClearCacheTitle */
    public static int tvClearCacheTitle = R.id.tvClearCacheTitle;
    /** @see R.id#tvCloseBtn */
    public static int tvCloseBtn = R.id.tvCloseBtn;
    /** @see R.id#tvDarkMode */
    public static int tvDarkMode = R.id.tvDarkMode;
    /** @see R.id#tvDialogContent */
    public static int tvDialogContent = R.id.tvDialogContent;
    /** @see R.id#tvDialogNodeCount */
    public static int tvDialogNodeCount = R.id.tvDialogNodeCount;
    /** @see R.id#tvDialogRemainingTraffic */
    public static int tvDialogRemainingTraffic = R.id.tvDialogRemainingTraffic;
    /** @see R.id#tvDialogTitle */
    public static int tvDialogTitle = R.id.tvDialogTitle;
    /** @see R.id#tvDialogTotalTraffic */
    public static int tvDialogTotalTraffic = R.id.tvDialogTotalTraffic;
    /** @see R.id#tvDialogTrafficPercent */
    public static int tvDialogTrafficPercent = R.id.tvDialogTrafficPercent;
    /** @see R.id#tvDialogUsedTraffic */
    public static int tvDialogUsedTraffic = R.id.tvDialogUsedTraffic;
    /** @see R.id#tvDownloadHint */
    public static int tvDownloadHint = R.id.tvDownloadHint;
    /** @see R.id#tvDownloadSpeed */
    public static int tvDownloadSpeed = R.id.tvDownloadSpeed;
    /** @see R.id#tvDownloadTitle */
    public static int tvDownloadTitle = R.id.tvDownloadTitle;
    /** @see R.id#tvEmpty */
    public static int tvEmpty = R.id.tvEmpty;
    /** @see R.id#tvExpireInfo */
    public static int tvExpireInfo = R.id.tvExpireInfo;
    /** @see R.id#tvFlag */
    public static int tvFlag = R.id.tvFlag;
    /** @see R.id#tvForgotPassword */
    public static int tvForgotPassword = R.id.tvForgotPassword;
    /** @see R.id#tvGoogleStatus */
    public static int tvGoogleStatus = R.id.tvGoogleStatus;
    /** @see R.id#tvHostBlock */
    public static int tvHostBlock = R.id.tvHostBlock;
    /** @see R.id#tvHostBlockStatus */
    public static int tvHostBlockStatus = R.id.tvHostBlockStatus;
    /** @see R.id#tvLanguage */
    public static int tvLanguage = R.id.tvLanguage;
    /** @see R.id#tvLatency */
    public static int tvLatency = R.id.tvLatency;
    /** @see R.id#tvMemberDesc */
    public static int tvMemberDesc = R.id.tvMemberDesc;
    /** @see R.id#tvMemberExpire */
    public static int tvMemberExpire = R.id.tvMemberExpire;
    /** @see R.id#tvMemberLevel */
    public static int tvMemberLevel = R.id.tvMemberLevel;
    /** @see R.id#tvMemberTitle */
    public static int tvMemberTitle = R.id.tvMemberTitle;
    /** @see R.id#tvMode */
    public static int tvMode = R.id.tvMode;
    /** @see R.id#tvModeHint */
    public static int tvModeHint = R.id.tvModeHint;
    /** @see R.id#tvNetworkMessage */
    public static int tvNetworkMessage = R.id.tvNetworkMessage;
    /** @see R.id#tvNodeDelay */
    public static int tvNodeDelay = R.id.tvNodeDelay;
    /** @see R.id#tvNodeFlag */
    public static int tvNodeFlag = R.id.tvNodeFlag;
    /** @see R.id#tvNodeIp */
    public static int tvNodeIp = R.id.tvNodeIp;
    /** @see R.id#tvNodeLocation */
    public static int tvNodeLocation = R.id.tvNodeLocation;
    /** @see R.id#tvNodeName */
    public static int tvNodeName = R.id.tvNodeName;
    /** @see R.id#tvNodeStatusHint */
    public static int tvNodeStatusHint = R.id.tvNodeStatusHint;
    /** @see R.id#tvNotifContent */
    public static int tvNotifContent = R.id.tvNotifContent;
    /** @see R.id#tvNotifTitle */
    public static int tvNotifTitle = R.id.tvNotifTitle;
    /** @see R.id#tvNotificationText */
    public static int tvNotificationText = R.id.tvNotificationText;
    /** @see R.id#tvPasswordHint */
    public static int tvPasswordHint = R.id.tvPasswordHint;
    /** @see R.id#tvPermissionHint */
    public static int tvPermissionHint = R.id.tvPermissionHint;
    /** @see R.id#tvRecommend */
    public static int tvRecommend = R.id.tvRecommend;
    /** @see R.id#tvRefresh */
    public static int tvRefresh = R.id.tvRefresh;
    /** @see R.id#tvRemainingDays */
    public static int tvRemainingDays = R.id.tvRemainingDays;
    /** @see R.id#tvRemainingTraffic */
    public static int tvRemainingTraffic = R.id.tvRemainingTraffic;
    /** @see R.id#tvRoutingMode */
    public static int tvRoutingMode = R.id.tvRoutingMode;
    /** @see R.id#tvServiceTitle */
    public static int tvServiceTitle = R.id.tvServiceTitle;
    /** @see R.id#tvSettingsTitle */
    public static int tvSettingsTitle = R.id.tvSettingsTitle;
    /** @see R.id#tvSpeedTag */
    public static int tvSpeedTag = R.id.tvSpeedTag;
    /** @see R.id#tvStatus */
    public static int tvStatus = R.id.tvStatus;
    /** @see R.id#tvStatusSubtitle */
    public static int tvStatusSubtitle = R.id.tvStatusSubtitle;
    /** @see R.id#tvSubtitle */
    public static int tvSubtitle = R.id.tvSubtitle;
    /** @see R.id#tvTabAll */
    public static int tvTabAll = R.id.tvTabAll;
    /** @see R.id#tvTabRecommend */
    public static int tvTabRecommend = R.id.tvTabRecommend;
    /** @see R.id#tvTipMessage */
    public static int tvTipMessage = R.id.tvTipMessage;
    /** @see R.id#tvTipTitle */
    public static int tvTipTitle = R.id.tvTipTitle;
    /** @see R.id#tvTotalTraffic */
    public static int tvTotalTraffic = R.id.tvTotalTraffic;
    /** @see R.id#tvTrafficPercent */
    public static int tvTrafficPercent = R.id.tvTrafficPercent;
    /** @see R.id#tvTrafficRemaining */
    public static int tvTrafficRemaining = R.id.tvTrafficRemaining;
    /** @see R.id#tvTrafficTotal */
    public static int tvTrafficTotal = R.id.tvTrafficTotal;
    /** @see R.id#tvUid */
    public static int tvUid = R.id.tvUid;
    /** @see R.id#tvUidInfo */
    public static int tvUidInfo = R.id.tvUidInfo;
    /** @see R.id#tvUpdateMessage */
    public static int tvUpdateMessage = R.id.tvUpdateMessage;
    /** @see R.id#tvUpdateVersion */
    public static int tvUpdateVersion = R.id.tvUpdateVersion;
    /** @see R.id#tvUploadSpeed */
    public static int tvUploadSpeed = R.id.tvUploadSpeed;
    /** @see R.id#tvUsedTraffic */
    public static int tvUsedTraffic = R.id.tvUsedTraffic;
    /** @see R.id#tvVersionName */
    public static int tvVersionName = R.id.tvVersionName;
    /** @see R.id#vGlassFace */
    public static int vGlassFace = R.id.vGlassFace;
    /** @see R.id#vGlowOuter */
    public static int vGlowOuter = R.id.vGlowOuter;
    /** @see R.id#vPulseRing1 */
    public static int vPulseRing1 = R.id.vPulseRing1;
    /** @see R.id#vPulseRing2 */
    public static int vPulseRing2 = R.id.vPulseRing2;
    /** @see R.id#vPulseRing3 */
    public static int vPulseRing3 = R.id.vPulseRing3;
    /** @see R.id#vSignalBar1 */
    public static int vSignalBar1 = R.id.vSignalBar1;
    /** @see R.id#vSignalBar2 */
    public static int vSignalBar2 = R.id.vSignalBar2;
    /** @see R.id#vSignalBar3 */
    public static int vSignalBar3 = R.id.vSignalBar3;
    /** @see R.id#vSignalBar4 */
    public static int vSignalBar4 = R.id.vSignalBar4;
    /** @see R.id#webView */
    public static int webView = R.id.webView;
}

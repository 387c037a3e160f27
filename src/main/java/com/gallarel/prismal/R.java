package com.gallarel.prismal;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int pfl_glassWidth = 2130904072;
        public static int pfl_glassHeight = 2130904070;
        public static int pfl_cornerRadius = 2130904064;
        public static int pfl_minSmoothing = 2130904080;
        public static int pfl_glassThickness = 2130904071;
        public static int pfl_liquidDome = 2130904079;
        public static int pfl_chromaticAberration = 2130904063;
        public static int pfl_blurRadius = 2130904059;
        public static int pfl_brightness = 2130904060;
        public static int pfl_normalStrength = 2130904081;
        public static int pfl_displacementScale = 2130904067;
        public static int pfl_causticIntensity = 2130904062;
        public static int pfl_transmittance = 2130904087;
        public static int pfl_shadowSoftness = 2130904083;
        public static int pfl_dispersionR = 2130904066;
        public static int pfl_dispersionB = 2130904065;
        public static int pfl_lightDirX = 2130904077;
        public static int pfl_lightDirY = 2130904078;
        public static int pfl_specular = 2130904086;
        public static int pfl_shininess = 2130904084;
        public static int pfl_rimStrength = 2130904082;
        public static int pfl_heightTransitionWidth = 2130904073;
        public static int pfl_fresnelReflect = 2130904068;
        public static int pfl_ior = 2130904075;
        public static int pfl_highlightWidth = 2130904074;
        public static int pfl_showNormals = 2130904085;
        public static int pfl_glassColor = 2130904069;
        public static int pfl_lensRefractionScale = 2130904076;
        public static int pfl_captureDownsample = 2130904061;

        public static int pbtn_cornerRadius = 2130904047;
        public static int pbtn_glassColor = 2130904049;
        public static int pbtn_blurRadius = 2130904044;
        public static int pbtn_chromaticAberration = 2130904046;
        public static int pbtn_brightness = 2130904045;
        public static int pbtn_highlightWidth = 2130904050;
        public static int pbtn_displacementScale = 2130904048;
        public static int pbtn_ior = 2130904051;
        public static int pbtn_showNormals = 2130904053;
        public static int pbtn_normalStrength = 2130904052;

        public static int pib_buttonSize = 2130904090;
        public static int pib_iconSrc = 2130904096;
        public static int pib_iconTint = 2130904097;
        public static int pib_iconPadding = 2130904095;
        public static int pib_pressScale = 2130904102;
        public static int pib_liquidDomeStrength = 2130904100;
        public static int pib_blurRadius = 2130904088;
        public static int pib_chromaticAberration = 2130904091;
        public static int pib_brightness = 2130904089;
        public static int pib_highlightWidth = 2130904094;
        public static int pib_displacementScale = 2130904092;
        public static int pib_ior = 2130904098;
        public static int pib_showNormals = 2130904105;
        public static int pib_shadowColor = 2130904103;
        public static int pib_fresnelReflectStrength = 2130904093;
        public static int pib_normalStrength = 2130904101;
        public static int pib_lensRefractionScale = 2130904099;
        public static int pib_shadowSoftness = 2130904104;

        public static int psl_trackColor = 2130904149;
        public static int psl_thumbColor = 2130904134;
        public static int psl_thumbCornerRadius = 2130904135;
        public static int psl_thumbBlurRadius = 2130904131;
        public static int psl_thumbChromaticAberration = 2130904133;
        public static int psl_thumbBrightness = 2130904132;
        public static int psl_thumbHighlightWidth = 2130904139;
        public static int psl_thumbDisplacementScale = 2130904136;
        public static int psl_thumbIOR = 2130904140;
        public static int psl_thumbShowNormals = 2130904147;
        public static int psl_thumbNormalStrength = 2130904142;
        public static int psl_thumbThickness = 2130904148;
        public static int psl_thumbHeightBlurFactor = 2130904138;
        public static int psl_thumbShadowColor = 2130904145;
        public static int psl_thumbMinSmoothing = 2130904141;
        public static int psl_thumbParallaxScale = 2130904143;
        public static int psl_thumbShadowSoftness = 2130904146;
        public static int psl_thumbRefractionInset = 2130904144;
        public static int psl_thumbEdgeRefractionFalloff = 2130904137;
        public static int psl_maxValue = 2130904130;

        public static int psw_onColor = 2130904152;
        public static int psw_offColor = 2130904151;
        public static int psw_thumbColor = 2130904156;
        public static int psw_thumbCornerRadius = 2130904157;
        public static int psw_thumbBlurRadius = 2130904153;
        public static int psw_thumbChromaticAberration = 2130904155;
        public static int psw_thumbBrightness = 2130904154;
        public static int psw_thumbHighlightWidth = 2130904161;
        public static int psw_thumbDisplacementScale = 2130904158;
        public static int psw_thumbIOR = 2130904162;
        public static int psw_thumbShowNormals = 2130904168;
        public static int psw_thumbNormalStrength = 2130904164;
        public static int psw_thumbThickness = 2130904169;
        public static int psw_thumbHeightBlurFactor = 2130904160;
        public static int psw_thumbShadowColor = 2130904166;
        public static int psw_thumbMinSmoothing = 2130904163;
        public static int psw_thumbRefractionInset = 2130904165;
        public static int psw_thumbEdgeRefractionFalloff = 2130904159;
        public static int psw_thumbShadowSoftness = 2130904167;
        public static int psw_trackHeight = 2130904170;
        public static int psw_isOn = 2130904150;

        public static int ptb_itemColor = 2130904173;
        public static int ptb_pillColor = 2130904184;
        public static int ptb_containerColor = 2130904171;
        public static int ptb_lensRim = 2130904181;
        public static int ptb_textSize = 2130904186;
        public static int ptb_selectedIndex = 2130904185;
        public static int ptb_menu = 2130904183;
        public static int ptb_lensIor = 2130904179;
        public static int ptb_lensThickness = 2130904182;
        public static int ptb_lensMinify = 2130904180;
        public static int ptb_lensDisplacement = 2130904177;
        public static int ptb_lensChromaticAberration = 2130904176;
        public static int ptb_lensBand = 2130904175;
        public static int ptb_lensDome = 2130904178;
        public static int ptb_lensAmount = 2130904174;
        public static int ptb_tintColor = 2130904188;
        public static int ptb_fontFamily = 2130904172;
        public static int ptb_textStyle = 2130904187;

        private attr() {
        }
    }

    public static final class id {
        public static int prismal_scroll_guard_attached = 2131231233;
        public static int balanced = 2131230828;
        public static int off = 2131231191;
        public static int subtle = 2131231329;
        public static int aggressive = 2131230801;

        private id() {
        }
    }

    public static final class raw {
        public static int background_vert = 2131820545;
        public static int background_frag = 2131820544;
        public static int horizontal_blur_frag = 2131820549;
        public static int vertical_blur_frag = 2131820553;
        public static int fragment_shader = 2131820547;
        public static int vertex_shader = 2131820552;
        public static int glass_compose = 2131820548;
        public static int prismal_blur_h = 2131820550;
        public static int prismal_blur_v = 2131820551;

        private raw() {
        }
    }

    public static final class styleable {
        public static int[] PrismalFrameLayout = {2130904059, 2130904060, 2130904061, 2130904062, 2130904063,
                2130904064, 2130904065, 2130904066, 2130904067, 2130904068, 2130904069, 2130904070, 2130904071,
                2130904072, 2130904073, 2130904074, 2130904075, 2130904076, 2130904077, 2130904078, 2130904079,
                2130904080, 2130904081, 2130904082, 2130904083, 2130904084, 2130904085, 2130904086, 2130904087};
        public static int PrismalFrameLayout_pfl_glassWidth = 13;
        public static int PrismalFrameLayout_pfl_glassHeight = 11;
        public static int PrismalFrameLayout_pfl_cornerRadius = 5;
        public static int PrismalFrameLayout_pfl_minSmoothing = 21;
        public static int PrismalFrameLayout_pfl_glassThickness = 12;
        public static int PrismalFrameLayout_pfl_liquidDome = 20;
        public static int PrismalFrameLayout_pfl_chromaticAberration = 4;
        public static int PrismalFrameLayout_pfl_blurRadius;
        public static int PrismalFrameLayout_pfl_brightness = 1;
        public static int PrismalFrameLayout_pfl_normalStrength = 22;
        public static int PrismalFrameLayout_pfl_displacementScale = 8;
        public static int PrismalFrameLayout_pfl_causticIntensity = 3;
        public static int PrismalFrameLayout_pfl_transmittance = 28;
        public static int PrismalFrameLayout_pfl_shadowSoftness = 24;
        public static int PrismalFrameLayout_pfl_dispersionR = 7;
        public static int PrismalFrameLayout_pfl_dispersionB = 6;
        public static int PrismalFrameLayout_pfl_lightDirX = 18;
        public static int PrismalFrameLayout_pfl_lightDirY = 19;
        public static int PrismalFrameLayout_pfl_specular = 27;
        public static int PrismalFrameLayout_pfl_shininess = 25;
        public static int PrismalFrameLayout_pfl_rimStrength = 23;
        public static int PrismalFrameLayout_pfl_heightTransitionWidth = 14;
        public static int PrismalFrameLayout_pfl_fresnelReflect = 9;
        public static int PrismalFrameLayout_pfl_ior = 16;
        public static int PrismalFrameLayout_pfl_highlightWidth = 15;
        public static int PrismalFrameLayout_pfl_showNormals = 26;
        public static int PrismalFrameLayout_pfl_glassColor = 10;
        public static int PrismalFrameLayout_pfl_lensRefractionScale = 17;
        public static int PrismalFrameLayout_pfl_captureDownsample = 2;

        public static int[] PrismalButton = {2130904044, 2130904045, 2130904046, 2130904047, 2130904048, 2130904049,
                2130904050, 2130904051, 2130904052, 2130904053};
        public static int PrismalButton_pbtn_cornerRadius = 3;
        public static int PrismalButton_pbtn_glassColor = 5;
        public static int PrismalButton_pbtn_blurRadius;
        public static int PrismalButton_pbtn_chromaticAberration = 2;
        public static int PrismalButton_pbtn_brightness = 1;
        public static int PrismalButton_pbtn_highlightWidth = 6;
        public static int PrismalButton_pbtn_displacementScale = 4;
        public static int PrismalButton_pbtn_ior = 7;
        public static int PrismalButton_pbtn_showNormals = 9;
        public static int PrismalButton_pbtn_normalStrength = 8;

        public static int[] PrismalIconButton = {2130904088, 2130904089, 2130904090, 2130904091, 2130904092, 2130904093,
                2130904094, 2130904095, 2130904096, 2130904097, 2130904098, 2130904099, 2130904100, 2130904101,
                2130904102, 2130904103, 2130904104, 2130904105};
        public static int PrismalIconButton_pib_buttonSize = 2;
        public static int PrismalIconButton_pib_iconSrc = 8;
        public static int PrismalIconButton_pib_iconTint = 9;
        public static int PrismalIconButton_pib_iconPadding = 7;
        public static int PrismalIconButton_pib_pressScale = 14;
        public static int PrismalIconButton_pib_liquidDomeStrength = 12;
        public static int PrismalIconButton_pib_blurRadius;
        public static int PrismalIconButton_pib_chromaticAberration = 3;
        public static int PrismalIconButton_pib_brightness = 1;
        public static int PrismalIconButton_pib_highlightWidth = 6;
        public static int PrismalIconButton_pib_displacementScale = 4;
        public static int PrismalIconButton_pib_ior = 10;
        public static int PrismalIconButton_pib_showNormals = 17;
        public static int PrismalIconButton_pib_shadowColor = 15;
        public static int PrismalIconButton_pib_fresnelReflectStrength = 5;
        public static int PrismalIconButton_pib_normalStrength = 13;
        public static int PrismalIconButton_pib_lensRefractionScale = 11;
        public static int PrismalIconButton_pib_shadowSoftness = 16;

        public static int[] PrismalSlider = {2130904130, 2130904131, 2130904132, 2130904133, 2130904134, 2130904135,
                2130904136, 2130904137, 2130904138, 2130904139, 2130904140, 2130904141, 2130904142, 2130904143,
                2130904144, 2130904145, 2130904146, 2130904147, 2130904148, 2130904149};
        public static int PrismalSlider_psl_trackColor = 19;
        public static int PrismalSlider_psl_thumbColor = 4;
        public static int PrismalSlider_psl_thumbCornerRadius = 5;
        public static int PrismalSlider_psl_thumbBlurRadius = 1;
        public static int PrismalSlider_psl_thumbChromaticAberration = 3;
        public static int PrismalSlider_psl_thumbBrightness = 2;
        public static int PrismalSlider_psl_thumbHighlightWidth = 9;
        public static int PrismalSlider_psl_thumbDisplacementScale = 6;
        public static int PrismalSlider_psl_thumbIOR = 10;
        public static int PrismalSlider_psl_thumbShowNormals = 17;
        public static int PrismalSlider_psl_thumbNormalStrength = 12;
        public static int PrismalSlider_psl_thumbThickness = 18;
        public static int PrismalSlider_psl_thumbHeightBlurFactor = 8;
        public static int PrismalSlider_psl_thumbShadowColor = 15;
        public static int PrismalSlider_psl_thumbMinSmoothing = 11;
        public static int PrismalSlider_psl_thumbParallaxScale = 13;
        public static int PrismalSlider_psl_thumbShadowSoftness = 16;
        public static int PrismalSlider_psl_thumbRefractionInset = 14;
        public static int PrismalSlider_psl_thumbEdgeRefractionFalloff = 7;
        public static int PrismalSlider_psl_maxValue;

        public static int[] PrismalSwitch = {2130904150, 2130904151, 2130904152, 2130904153, 2130904154, 2130904155,
                2130904156, 2130904157, 2130904158, 2130904159, 2130904160, 2130904161, 2130904162, 2130904163,
                2130904164, 2130904165, 2130904166, 2130904167, 2130904168, 2130904169, 2130904170};
        public static int PrismalSwitch_psw_onColor = 2;
        public static int PrismalSwitch_psw_offColor = 1;
        public static int PrismalSwitch_psw_thumbColor = 6;
        public static int PrismalSwitch_psw_thumbCornerRadius = 7;
        public static int PrismalSwitch_psw_thumbBlurRadius = 3;
        public static int PrismalSwitch_psw_thumbChromaticAberration = 5;
        public static int PrismalSwitch_psw_thumbBrightness = 4;
        public static int PrismalSwitch_psw_thumbHighlightWidth = 11;
        public static int PrismalSwitch_psw_thumbDisplacementScale = 8;
        public static int PrismalSwitch_psw_thumbIOR = 12;
        public static int PrismalSwitch_psw_thumbShowNormals = 18;
        public static int PrismalSwitch_psw_thumbNormalStrength = 14;
        public static int PrismalSwitch_psw_thumbThickness = 19;
        public static int PrismalSwitch_psw_thumbHeightBlurFactor = 10;
        public static int PrismalSwitch_psw_thumbShadowColor = 16;
        public static int PrismalSwitch_psw_thumbMinSmoothing = 13;
        public static int PrismalSwitch_psw_thumbRefractionInset = 15;
        public static int PrismalSwitch_psw_thumbEdgeRefractionFalloff = 9;
        public static int PrismalSwitch_psw_thumbShadowSoftness = 17;
        public static int PrismalSwitch_psw_trackHeight = 20;
        public static int PrismalSwitch_psw_isOn;

        public static int[] PrismalTabBar = {2130904171, 2130904172, 2130904173, 2130904174, 2130904175, 2130904176,
                2130904177, 2130904178, 2130904179, 2130904180, 2130904181, 2130904182, 2130904183, 2130904184,
                2130904185, 2130904186, 2130904187, 2130904188};
        public static int PrismalTabBar_ptb_itemColor = 2;
        public static int PrismalTabBar_ptb_pillColor = 13;
        public static int PrismalTabBar_ptb_containerColor;
        public static int PrismalTabBar_ptb_lensRim = 10;
        public static int PrismalTabBar_ptb_textSize = 15;
        public static int PrismalTabBar_ptb_selectedIndex = 14;
        public static int PrismalTabBar_ptb_menu = 12;
        public static int PrismalTabBar_ptb_lensIor = 8;
        public static int PrismalTabBar_ptb_lensThickness = 11;
        public static int PrismalTabBar_ptb_lensMinify = 9;
        public static int PrismalTabBar_ptb_lensDisplacement = 6;
        public static int PrismalTabBar_ptb_lensChromaticAberration = 5;
        public static int PrismalTabBar_ptb_lensBand = 4;
        public static int PrismalTabBar_ptb_lensDome = 7;
        public static int PrismalTabBar_ptb_lensAmount = 3;
        public static int PrismalTabBar_ptb_tintColor = 17;
        public static int PrismalTabBar_ptb_fontFamily = 1;
        public static int PrismalTabBar_ptb_textStyle = 16;

        private styleable() {
        }
    }
}

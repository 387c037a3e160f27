/*
 * Holds style resource IDs as static int fields so code can name themes, shapes and text styles;
 * being abstract, the class cannot be instantiated.
 */
package com.norritro.vpn;

/** R.style ID constants. */
public abstract class StyleRes {
    public static int Base_Theme_SimpleVPN = 2131951735;
    public static int BottomNavActiveIndicator = 2131951907;
    public static int BottomNavIndicatorShape = 2131951908;
    public static int BottomNavText = 2131951909;
    public static int LoginGlassInput = 2131951916;
    public static int ShapeAppearance_App_LogoMask = 2131951974;
    public static int ShapeAppearance_App_LogoRounded = 2131951975;
    public static int Theme_SimpleVPN = 2131952323;
    public static int Theme_SimpleVPN_Dialog = 2131952324;
}

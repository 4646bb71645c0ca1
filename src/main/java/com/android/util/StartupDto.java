package com.android.util;

/**
 * The startup data held by RootApp: the banner ad unit id of MainActivity's bottom ad.
 */
public class StartupDto {
    private String banner;

    public StartupDto(String banner) {
        this.banner = banner;
    }

    public String getBanner() {
        return banner;
    }
}

package com.android.util;

/**
 * Holds the startup data for the whole process. StartupActivity fills it before it opens
 * MainActivity, which reads the banner ad unit id from it.
 */
public class RootApp {
    private static RootApp rootApp;
    private StartupDto startupDto;

    public static synchronized RootApp instance() {
        if (rootApp == null) {
            rootApp = new RootApp();
        }
        return rootApp;
    }

    public StartupDto getStartupDto() {
        return startupDto;
    }

    public void setStartupDto(StartupDto startupDto) {
        this.startupDto = startupDto;
    }
}

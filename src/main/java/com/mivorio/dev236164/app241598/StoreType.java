/*
 * Lists the app stores the build can target, each with a fixed int code; as declared, GOOGLE_PLAY
 * has code 0, so detectStore returns it.
 */
package com.mivorio.dev236164.app241598;

public enum StoreType {
    GOOGLE_PLAY(0),
    AMAZON_APP_STORE(1),
    SAMSUNG_APP_STORE(2);

    private final int code;

    private StoreType(int code) {
        this.code = code;
    }

    // Picks the first store whose code is 0.
    public static StoreType detectStore() {
        return GOOGLE_PLAY.code == 0 ? GOOGLE_PLAY
                : AMAZON_APP_STORE.code == 0 ? AMAZON_APP_STORE
                : SAMSUNG_APP_STORE.code == 0 ? SAMSUNG_APP_STORE : GOOGLE_PLAY;
    }
}

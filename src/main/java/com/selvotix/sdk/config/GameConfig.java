/*
 * Holds the game's SDK settings in public fields, which are filled through the chained setters of
 * Builder.
 */
package com.selvotix.sdk.config;

/** The game's settings for the member SDK. */
public class GameConfig {

    public String appKey;
    public String appSecret;
    public boolean debug;
    /** Whether Facebook and Google sign-in are offered on the login screen. */
    public boolean authorizedEnabled;
    /** "Portrait" or "Landscape". */
    public String orientation;

    public static class Builder {
        /**
         * One config per Builder: each setter writes into it and returns the builder for chaining.
         */
        private final GameConfig config = new GameConfig();

        public Builder setAppKey(String appKey) {
            config.appKey = appKey;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            config.appSecret = appSecret;
            return this;
        }

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder authorizedEnabled(boolean enabled) {
            config.authorizedEnabled = enabled;
            return this;
        }

        public Builder setOrientation(String orientation) {
            config.orientation = orientation;
            return this;
        }

        public GameConfig build() {
            // Returns that same instance every time, so setters called after build still change a
            // config that has already been handed out.
            return config;
        }
    }
}

package com.dalrolio.chatservice.config.impl;

/** Fetches the global chat config from its servers and applies it. */
public interface ConfigInterface {
    void initConfig();

    class Factory {
        public static ConfigInterface create(String[] urls) {
            return new ConfigV3Impl(urls);
        }
    }
}

/*
 * Holds the settings that ApplicationContext reads from the raw metadata resource; both parts are
 * created with the object and filled in place.
 */
package com.wellaren.entity;

/**
 * The app's settings, read from res/raw/metadata.json: the theme and the forum module.
 */
public final class Metadata {
    public final Theme theme = new Theme();
    public final Module forum = new Module();

    public static final class Theme {
        /** "DARK" picks the dark layouts, anything else the light ones. */
        public String PrimaryBgColor;
        public String ActionBarBgColor;
    }

    public static final class Module {
        /**
         * Used as ARG_MODULE_ID and as the key of the module's session and stored credentials.
         */
        public long id;
        public String title;
        /** The forum server's address, such as http://127.0.0.1:8080. */
        public String address;
    }
}

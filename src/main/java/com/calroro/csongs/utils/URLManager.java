/*
 * A central list of endpoint URLs, each built once when the class loads from a few base hosts. A
 * system property can redirect the bases to one host:port server. Every endpoint below is a base
 * plus a fixed path, so changing a base moves all its endpoints. Static fields initialize in
 * textual order, so the bases must stay above the constants built from them.
 */
package com.calroro.csongs.utils;

public class URLManager {

    //Base urls

    /**
     * System property naats.server (host:port) points every base at that server; unset keeps the values below.
     */
    static final String SERVER = System.getProperty("naats.server");
    public static final String SERVER_URL = SERVER == null ? "https://staging.musicapi.example/" : "http://" + SERVER + "/";
    public static final String IMAGES_BASE_URL = SERVER == null ? "https://media.musicapi.example/media/" : SERVER_URL + "media/";
    /**
     * Package-private and used here by the artist endpoints at the end; with no property set, it
     * points at a different host and port from SERVER_URL.
     */
    static final String ADMIN_URL = SERVER == null ? "http://admin.musicdata.example:3000/admin/" : SERVER_URL + "admin/";
    /**
     * Search websocket, on the port after the server's.
     */
    public static final String SEARCH_SOCKET_URL = SERVER == null ? "ws://search-0-0.patari.pk:80/realtime"
            : "ws://" + SERVER.substring(0, SERVER.lastIndexOf(':') + 1) + (Integer.parseInt(SERVER.substring(SERVER.lastIndexOf(':') + 1)) + 1) + "/realtime";
    /**
     * Hosts of the images and the fallback audio, each joined with its path where it is used; the
     * setting points each at the server.
     */
    public static final String MEDIA_URL = SERVER == null ? "http://media.example:3000/" : SERVER_URL;
    public static final String IMAGES_URL = SERVER == null ? "http://images.example:3000/" : SERVER_URL;
    public static final String NAAT_MEDIA_URL = SERVER == null ? "http://www.naat-media.example:3000/" : SERVER_URL;
    public static final String NAAT_AUDIO_URL = SERVER == null ? "http://naat-media.example:3000/" : SERVER_URL;
    public static final String MEDIA_FILES_URL = SERVER == null ? "https://media.example/" : SERVER_URL;
    public static final String IMAGES_MEDIA_URL = SERVER == null ? "https://images.example/" : SERVER_URL;
    public static final String CDN_URL = SERVER == null ? "https://cdn.musicapp.example/" : SERVER_URL;
    public static final String SONGS_BASE_URL = "";

    //User Controllers Url

    public static final String LOGIN_URL = SERVER_URL+"user/loginUser";
    /**
     * Each user endpoint is SERVER_URL plus a user/ path, so they all follow the naats.server
     * setting.
     */
    public static final String SIGNUP_URL = SERVER_URL +"user/signupUser";
    public static final String LOGIN_WITH_FACEBOOK_URL = SERVER_URL +"user/loginWithFacebook";
    public static final String CREATE_PLAYLIST_URL = SERVER_URL +"user/addPlaylist";
    public static final String MODIFY_PLAYLIST_URL = SERVER_URL +"user/modifyPlaylist";
    public static final String GET_USER_PLAYLIST_URL = SERVER_URL +"user/getPlaylists";
    public static final String GET_PLAYLIST_DATA_URL =  SERVER_URL +"user/getPlaylistData";
    public static final String TOGGLE_FAVOURITE_URL = SERVER_URL +"user/toggleFavorite";
    public static final String GET_FAVOURITE_URL = SERVER_URL +"user/getUserFavorites";
    public static final String DELETE_PLAYLIST_URL = SERVER_URL +"user/removePlaylist";

    //Site Controller Urls

    public  static final String TOP_CHART_URL = SERVER_URL+ "site/getDiscoverSectionDetails/top";
    /**
     * The discover-section endpoints differ only in their last segment, top or moods;
     * GET_ALBUM_SONG_LIST_URL ends in a slash.
     */
    public  static final String MOOD_URL = SERVER_URL+ "site/getDiscoverSectionDetails/moods";
    public static final String GET_ALBUM_SONG_LIST_URL = SERVER_URL+ "site/getPlaylist/";

    //Artist data api

    public static final String GENRES_URL = ADMIN_URL + "artists.json";
    /**
     * This and GET_SONG_ALBUM_DATA hold the same admin artists/ prefix.
     */
    public static final String GET_ARTIST_DATA = ADMIN_URL + "artists/";
    public static final String GET_SONG_ALBUM_DATA = ADMIN_URL + "artists/";

}

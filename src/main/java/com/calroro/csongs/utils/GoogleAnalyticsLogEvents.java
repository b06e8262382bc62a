/*
 * Static entry points for reporting app events such as playback, sharing, queue changes, page
 * opens and login or signup outcomes. Every method body is empty, so each call returns at once
 * with no effect and needs no particular order or state. The Context and item arguments are
 * accepted but not read.
 */
package com.calroro.csongs.utils;

import android.content.Context;

import com.calroro.csongs.entity.Album;
import com.calroro.csongs.entity.Artist;
import com.calroro.csongs.entity.Naat;
import com.calroro.csongs.entity.Song;

public class GoogleAnalyticsLogEvents {

	public static final String TRACKER_ID = "UA-XXXXXXXX-X";

	public static void startTrackPlayback(Context context, Song song) {
	}

	public static void playlistDetailPageOpened(Context context, String playListID) {
	}

	public static void trackFavorite(Context context, Song song) {
	}

	/**
	 * Of the two overloads, one takes a plain string and the other a Song; both behave the same,
	 * doing nothing.
	 */
	public static void trackShared(Context context, String data) {
	}

	public static void trackShared(Context context, Song song) {
	}

	/**
	 * The one- and two-string forms of listAddToQueue, like those of listReplaceQueue below,
	 * differ only in argument count; neither reads its arguments.
	 */
	public static void listAddToQueue(Context context, String data) {
	}

	public static void listAddToQueue(Context context, String data, String data2) {
	}

	public static void listReplaceQueue(Context context, String id) {
	}

	public static void trackPlaybackEnded(Context context, Song song) {
	}

	public static void listReplaceQueue(Context context, String data, String data2) {
	}

	public static void curatedPlaylistPageOpened(Context context, String data) {
	}

	public static void albumShared(Context context, Album album) {
	}

	public static void curatedPlaylistShared(Context context, String data) {
	}

	public static void playlistShared(Context context, String data) {
	}

	public static void loginUser(Context context) {
	}

	/**
	 * The phone argument passed to each login, Facebook and signup success or failure hook is not
	 * stored or sent anywhere.
	 */
	public static void loginUserSucceeded(Context context, String phone) {
	}

	public static void loginUserFailed(Context context, String phone) {
	}

	public static void logoutUser(Context context) {
	}

	public static void loginWithFacebook(Context context) {
	}

	public static void facebookLoginSucceeded(Context context, String phone) {
	}

	public static void facebookLoginFailed(Context context, String phone) {
	}

	public static void signupUser(Context context) {
	}

	public static void signupUserSucceeded(Context context, String phone) {
	}

	public static void signupUserFailed(Context context, String phone) {
	}

	public static void artistPageOpened(Context context, String artist) {
	}
	
	public static void artistShared(Context context, Artist artist) {
	}
	
	public static void albumPageOpened(Context context, String artist, String album) {
	}

	public static void addTrackToQueue(Context context, Naat song) {
	}

}

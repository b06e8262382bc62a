// Replacement for the music server: the catalogue (catalogue.json) and in-memory users,
// playlists and favourites, answered in the JSON shapes the app parses.
package musicserver;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Store {

	static class Artist {
		String id, name, description, pic_file_name;
	}

	static class Album {
		int id, artist_id;
		String title, photo_file_name, description;
	}

	static class Song {
		int id, album_id;
		String title;
	}

	static class Lists {
		String _id, section, name, description, thumb, thumbBig;
		List<Integer> songs;
	}

	static class Catalogue {
		List<Artist> artists;
		List<Album> albums;
		List<Song> songs;
		List<Lists> lists;
	}

	static class User {
		String _id, userName, email, password, facebookID;
		Set<String> favourites = new LinkedHashSet<String>();
	}

	static class PlayList {
		String _id, userID, name;
		List<String> songs = new ArrayList<String>();
	}

	private final Catalogue cat = new Gson().fromJson(new InputStreamReader(Store.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8), Catalogue.class);
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, PlayList> playlists = new LinkedHashMap<String, PlayList>();
	private int lastId;

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static String one(Map<String, List<String>> p, String key) {
		List<String> v = p.get(key);
		return v == null || v.isEmpty() ? "" : v.get(0);
	}

	private static Object error(String message) {
		return map("error", message);
	}

	private static Object done() {
		return map("message", "Operation completed successfully");
	}

	private String newId() {
		return String.format("%024x", ++lastId);
	}

	private static Object userJson(User u) {
		return map("_id", u._id, "userName", u.userName, "email", u.email);
	}

	private User addUser(String name, String email, String password, String facebookID) {
		User u = new User();
		u._id = newId();
		u.userName = name;
		u.email = email;
		u.password = password;
		u.facebookID = facebookID;
		users.put(u._id, u);
		return u;
	}

	Object signup(Map<String, List<String>> p) {
		String email = one(p, "email");
		for (User u : users.values()) {
			if (email.equalsIgnoreCase(u.email)) {
				return error("This email is already registered");
			}
		}
		return userJson(addUser(one(p, "username"), email, one(p, "password"), null));
	}

	Object login(Map<String, List<String>> p) {
		for (User u : users.values()) {
			if (u.password != null && one(p, "email").equalsIgnoreCase(u.email) && u.password.equals(one(p, "password"))) {
				return userJson(u);
			}
		}
		return error("Invalid email or password");
	}

	// The identity a Facebook token stands for.
	static String facebookID(String token) {
		return UUID.nameUUIDFromBytes(token.getBytes(StandardCharsets.UTF_8)).toString();
	}

	/**
	 * Unlike the Graph API's /me, which checks the access token with Facebook and answers with
	 * that account's own id and name, this accepts any non-empty token. It returns the name-based
	 * UUID of the token as the id and always "Facebook User" as the name, and a missing token
	 * gives a plain error string.
	 */
	Object facebookMe(Map<String, List<String>> p) {
		String token = one(p, "access_token");
		return token.isEmpty() ? error("An access token is required") : map("id", facebookID(token), "name", "Facebook User");
	}

	Object loginWithFacebook(Map<String, List<String>> p) {
		String id = one(p, "facebookID"), token = one(p, "facebookToken");
		if (token.isEmpty() || !facebookID(token).equals(id)) {
			return error("Invalid Facebook token");
		}
		for (User u : users.values()) {
			if (id.equals(u.facebookID)) {
				return userJson(u);
			}
		}
		return userJson(addUser("Facebook User", "", null, id));
	}

	private PlayList playlist(Map<String, List<String>> p) {
		PlayList pl = playlists.get(one(p, "playlistID"));
		return pl != null && pl.userID.equals(one(p, "userID")) ? pl : null;
	}

	private Map<String, Object> playlistJson(PlayList pl) {
		return map("_id", pl._id, "shareId", pl._id, "name", pl.name);
	}

	// Known songs go to the end, in the order sent (so sending every song reorders).
	private void addSongs(List<String> to, List<String> ids) {
		for (String id : ids) {
			if (song(id) != null) {
				to.remove(id);
				to.add(id);
			}
		}
	}

	private static List<String> all(Map<String, List<String>> p, String key) {
		return p.containsKey(key) ? p.get(key) : new ArrayList<String>();
	}

	Object addPlaylist(Map<String, List<String>> p) {
		if (!users.containsKey(one(p, "userID")) || one(p, "name").trim().isEmpty()) {
			return error("A user and a playlist name are required");
		}
		PlayList pl = new PlayList();
		pl._id = newId();
		pl.userID = one(p, "userID");
		pl.name = one(p, "name");
		addSongs(pl.songs, all(p, "songs"));
		playlists.put(pl._id, pl);
		return playlistJson(pl);
	}

	Object modifyPlaylist(Map<String, List<String>> p) {
		PlayList pl = playlist(p);
		if (pl == null) {
			return error("Playlist not found");
		}
		if (!one(p, "name").trim().isEmpty()) {
			pl.name = one(p, "name");
		}
		if (one(p, "remove").equals("true")) {
			pl.songs.removeAll(all(p, "songs"));
		} else {
			addSongs(pl.songs, all(p, "songs"));
		}
		return done();
	}

	Object removePlaylist(Map<String, List<String>> p) {
		PlayList pl = playlist(p);
		if (pl == null) {
			return error("Playlist not found");
		}
		playlists.remove(pl._id);
		return done();
	}

	Object getPlaylists(Map<String, List<String>> p) {
		List<Object> out = new ArrayList<Object>();
		for (PlayList pl : playlists.values()) {
			if (pl.userID.equals(one(p, "userID"))) {
				out.add(playlistJson(pl));
			}
		}
		return out;
	}

	Object getPlaylistData(Map<String, List<String>> p, String base) {
		PlayList pl = playlist(p);
		if (pl == null) {
			return error("Playlist not found");
		}
		Map<String, Object> m = playlistJson(pl);
		m.put("songs", songs(pl.songs, base));
		return m;
	}

	Object toggleFavorite(Map<String, List<String>> p) {
		User u = users.get(one(p, "userID"));
		String id = one(p, "songID");
		if (u == null || song(id) == null) {
			return error("Unknown user or song");
		}
		if (one(p, "isFavorited").equals("1")) {
			u.favourites.add(id);
		} else {
			u.favourites.remove(id);
		}
		return done();
	}

	Object getUserFavorites(Map<String, List<String>> p, String base) {
		User u = users.get(one(p, "userID"));
		return songs(u == null ? new ArrayList<String>() : new ArrayList<String>(u.favourites), base);
	}

	private Song song(String id) {
		for (Song s : cat.songs) {
			if (String.valueOf(s.id).equals(id)) {
				return s;
			}
		}
		return null;
	}

	private Album album(int id) {
		for (Album a : cat.albums) {
			if (a.id == id) {
				return a;
			}
		}
		return null;
	}

	private Artist artist(String id) {
		for (Artist a : cat.artists) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		return null;
	}

	// One song with the fields of entities Naat, Song and Favourites; url is where it streams from.
	private Map<String, Object> songJson(Song s, String base) {
		Album al = album(s.album_id);
		Artist ar = artist(String.valueOf(al.artist_id));
		String url = base + "media/songs/" + s.id + ".wav";
		return map("id", s.id, "songID", String.valueOf(s.id), "title", s.title, "songName", s.title, "url", url, "songPath", url,
				"audio_file_name", s.id + ".wav", "album_id", al.id, "albumID", String.valueOf(al.id), "albumName", al.title,
				"albumThumb", al.photo_file_name, "artistID", ar.id, "artistName", ar.name);
	}

	private List<Object> songs(List<?> ids, String base) {
		List<Object> out = new ArrayList<Object>();
		for (Object id : ids) {
			out.add(songJson(song(String.valueOf(id)), base));
		}
		return out;
	}

	// Entity Album; with base, also its naats.
	private Map<String, Object> albumJson(Album al, String base) {
		Map<String, Object> m = map("id", al.id, "artist_id", al.artist_id, "title", al.title, "photo_file_name", al.photo_file_name, "description", al.description);
		if (base != null) {
			List<Object> naats = new ArrayList<Object>();
			for (Song s : cat.songs) {
				if (s.album_id == al.id) {
					naats.add(songJson(s, base));
				}
			}
			m.put("naats", naats);
		}
		return m;
	}

	Object artists() {
		return cat.artists;
	}

	// Entity Albums: the artist of albumId's album with just that album, or with all its albums.
	Object albums(String artistId, String albumId, String base) {
		Album one = albumId == null ? null : album(Integer.parseInt(albumId));
		Artist ar = artist(one == null ? artistId : String.valueOf(one.artist_id));
		if (ar == null) {
			return error("albums not found");
		}
		List<Object> out = new ArrayList<Object>();
		for (Album al : cat.albums) {
			if (one == null ? String.valueOf(al.artist_id).equals(ar.id) : al == one) {
				out.add(albumJson(al, base));
			}
		}
		return map("id", Integer.valueOf(ar.id), "name", ar.name, "artistName", ar.name, "pic_file_name", ar.pic_file_name, "description", ar.description, "albums", out);
	}

	// Discover sections: entity Lists; one list with its songs: entity GenresDetail.
	Object section(String section, String id, String base) {
		List<Object> out = new ArrayList<Object>();
		for (Lists l : cat.lists) {
			if (l.section.equals(section) || l._id.equals(id)) {
				Map<String, Object> m = map("_id", l._id, "name", l.name, "description", l.description, "type", "playlist", "thumb", l.thumb, "thumbBig", l.thumbBig);
				if (id != null) {
					m.put("songs", songs(l.songs, base));
					return m;
				}
				out.add(m);
			}
		}
		return id == null ? out : null;
	}

	// Search: names holding the query, case aside.
	Object search(String query, String base) {
		String q = query.trim().toLowerCase();
		List<Object> songs = new ArrayList<Object>(), albums = new ArrayList<Object>(), artists = new ArrayList<Object>();
		for (Song s : cat.songs) {
			if (!q.isEmpty() && s.title.toLowerCase().contains(q)) {
				songs.add(songJson(s, base));
			}
		}
		for (Album al : cat.albums) {
			if (!q.isEmpty() && al.title.toLowerCase().contains(q)) {
				albums.add(albumJson(al, null));
			}
		}
		for (Artist ar : cat.artists) {
			if (!q.isEmpty() && ar.name.toLowerCase().contains(q)) {
				artists.add(ar);
			}
		}
		return map("data", map("song", songs, "album", albums, "artist", artists));
	}
}

/*
 * Stand-in for the music studio's server, which can't be had here: a small working replacement
 * written from the app's calls. It serves the couples and the song catalogue of a seed file,
 * keeps each couple's choices in memory while it runs (starting empty), and answers JSON arrays
 * as the app parses them. It listens on 127.0.0.1:80.
 * Run: java stubs/MusicBoxServer.java stubs/seed.txt
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class MusicBoxServer {

	static class Couple {
		String id, day, month, year, password, groomFirstName, brideFirstName, groomFamilyName, brideFamilyName;
		String hupaEnter, hupaExit, slow;
		List<String> reka = new ArrayList<>(), dance = new ArrayList<>();
	}

	static class Song {
		String id, category, title, artist, fileName;
	}

	static final Map<String, Couple> couples = new LinkedHashMap<>();
	static final Map<String, Song> songs = new LinkedHashMap<>();

	public static void main(String[] args) throws IOException {
		for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (f[0].equals("couple")) {
				Couple c = new Couple();
				c.id = f[1]; c.day = f[2]; c.month = f[3]; c.year = f[4]; c.password = f[5];
				c.groomFirstName = f[6]; c.brideFirstName = f[7]; c.groomFamilyName = f[8]; c.brideFamilyName = f[9];
				couples.put(c.id, c);
			} else if (f[0].equals("song")) {
				Song s = new Song();
				s.id = f[1]; s.category = f[2]; s.title = f[3]; s.artist = f[4]; s.fileName = f[5];
				songs.put(s.id, s);
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.createContext("/", MusicBoxServer::handle);
		server.start();
		System.out.println("server stand-in: " + couples.size() + " couples, " + songs.size() + " songs, on 127.0.0.1:80");
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		ex.getRequestBody().readAllBytes();
		if (path.startsWith("/songs/") && path.endsWith(".mp3")) {
			String fileName = path.substring(7, path.length() - 4);
			boolean known = songs.values().stream().anyMatch(s -> s.fileName.equals(fileName));
			send(ex, known ? 200 : 404, "audio/mpeg", known ? silentMp3() : new byte[0]);
			return;
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		String json;
		synchronized (couples) {
			json = answer(name, q);
		}
		if (json == null)
			send(ex, 404, "text/plain", new byte[0]);
		else
			send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	static String answer(String name, Map<String, String> q) {
		Couple c = couples.get(q.getOrDefault("coupleId", ""));
		Song song = songs.get(q.getOrDefault("songId", ""));
		switch (name) {
		case "androidConnection.asp":
			for (Couple k : couples.values())
				if (same(k.day, q.get("weddingDateDay")) && same(k.month, q.get("weddingDateMounth"))
						&& same(k.year, q.get("weddingDateYear")) && k.password.equals(q.get("couplePassword")))
					return "[{" + pair("id", k.id) + "," + pair("groomFirstName", k.groomFirstName) + ","
							+ pair("brideFirstName", k.brideFirstName) + "," + pair("groomFamilyName", k.groomFamilyName)
							+ "," + pair("brideFamilyName", k.brideFamilyName) + "}]";
			return "[]";
		case "androidCategory.asp":
			List<String> rows = new ArrayList<>();
			for (Song s : songs.values())
				if (s.category.equals(q.get("category")))
					rows.add("{" + pair("id1", s.id) + "," + pair("title1", s.title) + "," + pair("artist1", s.artist)
							+ "," + pair("fileName", s.fileName) + "}");
			return "[" + String.join(",", rows) + "]";
		case "androidHupaEnterChoice.asp":
			return c == null ? "[]" : choices(Collections.singletonList(c.hupaEnter));
		case "androidHupaExitChoice.asp":
			return c == null ? "[]" : choices(Collections.singletonList(c.hupaExit));
		case "androidSlowChoice.asp":
			return c == null ? "[]" : choices(Collections.singletonList(c.slow));
		case "androidRekaChoice.asp":
			return c == null ? "[]" : choices(c.reka);
		case "androidDanceChoice.asp":
			return c == null ? "[]" : choices(c.dance);
		case "androidAddSongHupaEnter.asp":
		case "androidAddSongHupaExit.asp":
		case "androidAddSongSlow.asp":
		case "androidAddSongReka.asp":
		case "androidAddSongDance.asp":
			if (c == null || song == null)
				return "[]";
			if (name.equals("androidAddSongHupaEnter.asp"))
				c.hupaEnter = song.id;
			else if (name.equals("androidAddSongHupaExit.asp"))
				c.hupaExit = song.id;
			else if (name.equals("androidAddSongSlow.asp"))
				c.slow = song.id;
			else {
				List<String> list = name.equals("androidAddSongReka.asp") ? c.reka : c.dance;
				if (!list.contains(song.id))
					list.add(song.id);
			}
			return choices(List.of(song.id));
		case "androidRemoveSong.asp":
			if (c == null || song == null)
				return "[]";
			boolean removed = c.reka.remove(song.id) | c.dance.remove(song.id);
			if (song.id.equals(c.hupaEnter)) { c.hupaEnter = null; removed = true; }
			if (song.id.equals(c.hupaExit)) { c.hupaExit = null; removed = true; }
			if (song.id.equals(c.slow)) { c.slow = null; removed = true; }
			return removed ? choices(List.of(song.id)) : "[]";
		default:
			return null;
		}
	}

	// the app sends day, month and year without leading zeros
	static boolean same(String seed, String asked) {
		try {
			return asked != null && Integer.parseInt(seed) == Integer.parseInt(asked.trim());
		} catch (NumberFormatException e) {
			return false;
		}
	}

	static String choices(List<String> ids) {
		List<String> rows = new ArrayList<>();
		for (String id : ids) {
			Song s = songs.get(id);
			if (s != null)
				rows.add("{" + pair("songId", s.id) + "," + pair("artist1", s.artist) + "," + pair("title1", s.title)
						+ "," + pair("fileName", s.fileName) + "}");
		}
		return "[" + String.join(",", rows) + "]";
	}

	static String pair(String key, String value) {
		return "\"" + key + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String p : raw.split("&")) {
				int eq = p.indexOf('=');
				if (eq > 0)
					q.put(URLDecoder.decode(p.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	// one second of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono)
	static byte[] silentMp3() {
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = (byte) 0xC4;
		byte[] audio = new byte[frame.length * 38];
		for (int i = 0; i < 38; i++)
			System.arraycopy(frame, 0, audio, i * frame.length, frame.length);
		return audio;
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}

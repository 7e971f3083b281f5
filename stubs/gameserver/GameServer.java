// Stand-in for the game server (network/ActionTask.java) and GeoNames' countrySubdivisionJSON (network/GeoLookup.java).
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer implements HttpHandler {
	final HttpServer server;
	final JSONObject state;
	final List<JSONObject> requests = new CopyOnWriteArrayList<>();
	final List<String> paths = new CopyOnWriteArrayList<>();

	GameServer(HttpServer server, JSONObject state) {
		this.server = server;
		this.state = state;
	}

	public static GameServer start(int port, String stateFile) throws IOException, JSONException {
		JSONObject state = new JSONObject(new String(Files.readAllBytes(Paths.get(stateFile)), StandardCharsets.UTF_8));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		GameServer gameServer = new GameServer(server, state);
		server.createContext("/", gameServer);
		server.start();
		return gameServer;
	}

	public static void main(String[] args) throws Exception {
		GameServer gameServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : "stubs/gameserver/state.json");
		System.out.println("listening on 127.0.0.1:" + gameServer.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Request bodies received by POST, oldest first. */
	public List<JSONObject> requests() {
		return requests;
	}

	/** The URL paths of the requests, in the same order. */
	public List<String> paths() {
		return paths;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String reply;
			if ("POST".equals(exchange.getRequestMethod())) {
				JSONObject request = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
				paths.add(exchange.getRequestURI().getPath());
				requests.add(request);
				reply = answer(request).toString();
			} else
				reply = geo(exchange.getRequestURI().getRawQuery()).toString();
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
		} catch (JSONException e) {
			throw new IOException(e);
		} finally {
			exchange.close();
		}
	}

	JSONObject player(String key) throws JSONException {
		JSONArray players = state.getJSONArray("players");
		for (int i = 0; i < players.length(); i++)
			if (key.equals(players.getJSONObject(i).optString("k")))
				return players.getJSONObject(i);
		return null;
	}

	int register(String key, String name) throws JSONException {
		JSONArray players = state.getJSONArray("players");
		long id = 1;
		for (int i = 0; i < players.length(); i++) {
			JSONObject user = players.getJSONObject(i).getJSONObject("u");
			if (name.equals(user.getString("n")))
				return 4;
			id = Math.max(id, user.getLong("i") + 1);
		}
		JSONObject user = new JSONObject().put("i", id).put("n", name).put("s", 0).put("e", 0).put("el", 1).put("ba", new JSONArray());
		players.put(new JSONObject().put("k", key).put("u", user).put("e", new JSONArray()).put("eo", new JSONArray()));
		return 1;
	}

	JSONObject find(String list, long id) throws JSONException {
		JSONArray a = state.getJSONArray(list);
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getLong("i") == id)
				return a.getJSONObject(i);
		return null;
	}

	JSONObject answer(JSONObject request) throws JSONException {
		JSONObject u = request.getJSONObject("u");
		String key = u.getString("k");
		JSONObject player = player(key);
		int ul = player != null ? 1 : u.has("n") ? register(key, u.getString("n")) : 3;
		player = player(key);

		JSONObject reply = new JSONObject().put("r", 1).put("ul", ul);
		// species stats: the world's always, an area's only in reply to the LoadSpeciesAction (38) that asks for it
		JSONArray stats = new JSONArray(), allStats = state.getJSONArray("ss");
		for (int i = 0; i < allStats.length(); i++)
			if (allStats.getJSONObject(i).getInt("al") == -1)
				stats.put(allStats.getJSONObject(i));
		reply.put("ss", stats);
		JSONArray results = new JSONArray();
		JSONArray commands = request.getJSONArray("c");
		for (int i = 0; i < commands.length(); i++) {
			JSONObject command = commands.getJSONObject(i);
			results.put(new JSONObject().put("r", player == null ? 1 : command(command, player, reply)).put("s", command.getLong("s")));
		}
		reply.put("cr", results);

		long me = 0;
		int species = 0;
		JSONArray users = new JSONArray(), players = state.getJSONArray("players");
		for (int i = 0; i < players.length(); i++)
			if (players.getJSONObject(i) != player || reply.has("uu"))
				users.put(players.getJSONObject(i).getJSONObject("u"));
		reply.put("uu", users);
		if (player != null) {
			reply.put("u", player.getJSONObject("u"));
			me = player.getJSONObject("u").getLong("i");
			species = player.getJSONObject("u").optInt("s");
		}

		for (String k : new String[] {"wo", "n", "st", "nc", "na", "na2", "s", "mi", "mit", "mir", "d"})
			reply.putOpt(k, state.opt(k));
		reply.put("nf", 1).put("if", 1).put("stf", 1);

		JSONArray items = new JSONArray(), all = state.getJSONArray("i");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).optLong("o") == 0 || all.getJSONObject(i).optLong("o") == me)
				items.put(all.getJSONObject(i));
		reply.put("i", items);

		JSONArray events = new JSONArray();
		if (player != null && !reply.has("eo")) {
			all = player.getJSONArray("e");
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).getLong("i") > request.optLong("ei"))
					events.put(all.getJSONObject(i));
		}
		reply.put("e", events);

		JSONArray messages = new JSONArray();
		all = state.getJSONArray("m");
		for (int i = 0; i < all.length(); i++) {
			JSONObject m = all.getJSONObject(i);
			if (m.getLong("i") > request.optLong("mi") && (m.optInt("s") == 0 || m.optInt("s") == species))
				messages.put(m);
		}
		reply.put("m", messages);
		return reply;
	}

	int command(JSONObject command, JSONObject player, JSONObject reply) throws JSONException {
		JSONArray colonies = command.optJSONArray("n");
		if (colonies == null && command.has("n"))
			colonies = new JSONArray().put(command.getLong("n"));
		for (int i = 0; colonies != null && i < colonies.length(); i++)
			if (find("n", colonies.getLong(i)) == null)
				return 2;
		if (command.has("o") && find("i", command.getLong("o")) == null)
			return 2;

		JSONObject user = player.getJSONObject("u");
		switch (command.getInt("c")) {
			case 18:
				find("n", command.getLong("n")).put("n", command.getString("nn"));
				break;
			case 19:
				JSONObject data = command.getJSONObject("u");
				if (data.has("s"))
					user.put("s", data.getInt("s"));
				if (data.has("dc"))
					user.put("ac", data.getString("dc"));
				if (data.has("dd"))
					user.put("ad", data.getString("dd"));
				if (data.has("n"))
					user.put("n", data.getString("n")).put("nc", 1);
				break;
			case 21:
				for (String list : new String[] {"e", "eo"}) {
					JSONArray events = player.getJSONArray(list);
					for (int i = 0; i < events.length(); i++)
						if (events.getJSONObject(i).getLong("i") == command.getLong("e"))
							events.getJSONObject(i).put("r", 1);
				}
				break;
			case 29:
				JSONObject text = command.getJSONObject("m");
				JSONArray messages = state.getJSONArray("m");
				long id = messages.length() == 0 ? 1 : messages.getJSONObject(messages.length() - 1).getLong("i") + 1;
				JSONObject message = new JSONObject().put("i", id).put("t", System.currentTimeMillis() / 1000).put("m", text.getString("m"));
				if (text.optInt("s") > 0)
					message.put("s", text.getInt("s"));
				messages.put(message.put("u", new JSONObject().put("i", user.getLong("i")).put("n", user.getString("n")).put("s", user.optInt("s"))));
				break;
			case 31:
				// LoadUserAction: the reply's user list then holds the player too
				reply.put("uu", new JSONArray());
				break;
			case 62:
				JSONObject history = find("nh", command.getLong("n"));
				if (history == null)
					history = new JSONObject().put("i", command.getLong("n")).put("e", new JSONArray()).put("s", new JSONArray());
				reply.put("nh", new JSONArray().put(history));
				break;
			case 38:
				JSONArray allStats = state.getJSONArray("ss");
				for (int i = 0; i < allStats.length(); i++) {
					JSONObject s = allStats.getJSONObject(i);
					if (s.getInt("i") == command.optInt("ss") && s.getInt("al") == command.getInt("al") && s.getInt("ai") == command.getInt("ai"))
						reply.getJSONArray("ss").put(s);
				}
				break;
			case 40:
				JSONArray older = new JSONArray(), events = player.getJSONArray("eo");
				for (int i = 0; i < events.length(); i++)
					if (events.getJSONObject(i).getLong("i") < command.optLong("e"))
						older.put(events.getJSONObject(i));
				reply.put("eo", older);
				break;
			default:
				if (command.has("pa"))
					reply.put("a", command.getJSONObject("pa"));
				System.out.println("command " + command.getInt("c") + " " + command);
		}
		return 1;
	}

	/**
	 * Unlike GeoNames' countrySubdivisionJSON, which looks up the subdivision in its own data,
	 * this stub answers only from the boxes in the state file's geo array, returning the first box
	 * whose south to north and west to east ranges hold the point. It is reached by any request
	 * that is not POST, whatever the path, and it reads only lat and lng from the query, ignoring
	 * username, lang, radius and the rest; a missing lat or lng counts as 0.
	 */
	JSONObject geo(String query) throws JSONException {
		double lat = 0, lng = 0;
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=");
			if (kv[0].equals("lat"))
				lat = Double.parseDouble(kv[1]);
			if (kv[0].equals("lng"))
				lng = Double.parseDouble(kv[1]);
		}
		JSONArray boxes = state.getJSONArray("geo");
		for (int i = 0; i < boxes.length(); i++) {
			JSONObject box = boxes.getJSONObject(i);
			if (lat >= box.getDouble("s") && lat <= box.getDouble("n") && lng >= box.getDouble("w") && lng <= box.getDouble("e"))
				return box.getJSONObject("r");
		}
		return new JSONObject().put("status", new JSONObject().put("message", "no country code found").put("value", 15));
	}
}

/*
 * Stand-in for the game's server, which is not rebuilt here: a small HTTP server on 127.0.0.1
 * that answers the app's form POSTs (the field "op" picks the call) from its own in-memory
 * players, friendships and challenges. Its caller adds the players.
 */
package com.solteren.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
    /** A challenge still unanswered after this many polls of its sender times out. */
    static final int TIMEOUT_POLLS = 1600;

    public static class Player {
        public final String mail, name, img, version;
        public int count, match;
        public final Set<String> friends = new LinkedHashSet<>();

        Player(String mail, String name, String img, int count, int match, String version) {
            this.mail = mail;
            this.name = name;
            this.img = img;
            this.count = count;
            this.match = match;
            this.version = version;
        }
    }

    static class Challenge {
        final String from, to, cat;
        String state = "placed";
        int polls;

        Challenge(String from, String to, String cat) {
            this.from = from;
            this.to = to;
            this.cat = cat;
        }
    }

    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<Challenge> challenges = new ArrayList<>();
    private final HttpServer http;

    public GameServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = new HashMap<>();
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String field : body.split("&")) {
                    int equals = field.indexOf('=');
                    if (equals > 0) {
                        form.put(URLDecoder.decode(field.substring(0, equals), StandardCharsets.UTF_8),
                                URLDecoder.decode(field.substring(equals + 1), StandardCharsets.UTF_8));
                    }
                }
                byte[] reply = answer(form).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
                exchange.sendResponseHeaders(200, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            }
        });
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized Player addPlayer(String mail, String name, String img, int count, int match, String version) {
        Player player = new Player(mail, name, img, count, match, version);
        players.put(mail, player);
        return player;
    }

    public synchronized Player player(String mail) {
        return players.get(mail);
    }

    /** One call, as the app sends it: the reply body. */
    public synchronized String answer(Map<String, String> form) {
        Player me = players.get(form.get("mail"));
        if (me == null) {
            return "fail";
        }
        String to = form.get("to");
        Player other = players.get(to);
        try {
            switch (String.valueOf(form.get("op"))) {
                case "info":
                    JSONObject profile = state(newest(me.mail, null), me.mail)
                            .put("name", me.name).put("img", me.img).put("count", me.count)
                            .put("match", me.match).put("version", me.version);
                    return new JSONArray().put(profile).toString();
                case "my":
                case "friendsls":
                    List<Player> friends = new ArrayList<>();
                    for (String mail : me.friends) {
                        friends.add(players.get(mail));
                    }
                    return list(friends);
                case "search":
                    String words = String.valueOf(form.get("keyowrds")).toLowerCase(Locale.ROOT);
                    List<Player> found = new ArrayList<>();
                    for (Player player : players.values()) {
                        if ((player.name + " " + player.mail).toLowerCase(Locale.ROOT).contains(words)) {
                            found.add(player);
                        }
                    }
                    return list(found);
                case "addfriends":
                    if (other == null) {
                        return "fail";
                    }
                    return me.friends.add(to) ? "added" : "old";
                case "deletefriends":
                    return me.friends.remove(to) ? "deleted" : "old";
                case "getinfo":
                    if (other == null) {
                        return "fail";
                    }
                    return new JSONArray().put(new JSONObject().put("name", other.name).put("img", other.img)).toString();
                case "request":
                    if (other == null) {
                        return "fail";
                    }
                    for (Challenge challenge : challenges) {
                        if (challenge.state.equals("accept") && (challenge.from.equals(to) || challenge.to.equals(to))) {
                            return "ongoing";
                        }
                    }
                    challenges.add(new Challenge(me.mail, to, form.get("cat")));
                    return "placed";
                case "count":
                    Challenge mine = newest(me.mail, to);
                    int polls = 0;
                    if (mine != null) {
                        polls = ++mine.polls;
                        if (mine.state.equals("placed") && polls >= TIMEOUT_POLLS) {
                            mine.state = "timeout";
                        }
                    }
                    return new JSONArray().put(state(mine, me.mail).put("count", polls)).toString();
                case "action":
                    Challenge placed = newest(to, me.mail);
                    if (placed == null || !placed.state.equals("placed")) {
                        return "fail";
                    }
                    placed.state = "accept".equals(form.get("action")) ? "accept" : "reject";
                    return placed.state;
                case "end":
                    me.count = Integer.parseInt(form.get("score"));
                    me.match = Integer.parseInt(form.get("match"));
                    for (Challenge challenge : challenges) {
                        if (challenge.state.equals("accept") && (challenge.from.equals(me.mail) || challenge.to.equals(me.mail))) {
                            challenge.state = "end";
                        }
                    }
                    return "done";
                default:
                    return "fail";
            }
        } catch (JSONException | NumberFormatException e) {
            return "fail";
        }
    }

    /** The newest challenge from one player to the other; with to null, the newest involving from. */
    private Challenge newest(String from, String to) {
        for (int i = challenges.size() - 1; i >= 0; i--) {
            Challenge challenge = challenges.get(i);
            if (to == null ? challenge.from.equals(from) || challenge.to.equals(from)
                    : challenge.from.equals(from) && challenge.to.equals(to)) {
                return challenge;
            }
        }
        return null;
    }

    /** request, who and mail of a challenge as the player sees it: who "him" when the other placed it. */
    private static JSONObject state(Challenge challenge, String mail) throws JSONException {
        if (challenge == null) {
            return new JSONObject().put("request", " ").put("who", " ").put("mail", " ");
        }
        boolean placedByMe = challenge.from.equals(mail);
        return new JSONObject().put("request", challenge.state).put("who", placedByMe ? "me" : "him")
                .put("mail", placedByMe ? challenge.to : challenge.from);
    }

    private static String list(List<Player> players) throws JSONException {
        JSONArray array = new JSONArray();
        for (Player player : players) {
            array.put(new JSONObject().put("name", player.name).put("mail", player.mail).put("img", player.img));
        }
        return array.toString();
    }
}

// Stand-in for the flower API server's logic: users, tokens, identify records with candidates, votes (tags), likes, suggestions, messages, POIs and city rankings, all in memory.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

class FlowerService {
    // answer codes, the same numbers as the app's net.dorravio.api.ErrorMessages
    static final int SERVICE_NOT_FOUND = 1000, PARAM_ERROR = 1001, PERMISSION_DENIED = 3002, TOKEN_INVALID = 5003,
            PASSWORD_INVALID = 5005, USERNAME_NOT_EXIST = 5006, USER_NOT_LOGGED_IN = 5007, PASSWORD_UNCHANGED = 5013,
            USERNAME_EXISTS = 5020, USER_ID_NOT_FOUND = 5024, TOKEN_EXPIRED = 6002;
    /** a record's identification is finished once its leading name has this many votes */
    static final int FINISH_VOTES = 3;
    static final double POI_RADIUS_KM = 2;

    static class ApiException extends Exception {
        final int code;

        ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class User {
        long id;
        String phone, password, nickname, avatarUrl;
        boolean visitor;
    }

    static class Session {
        long userId, issued;
    }

    static class Record {
        long id, ownerId, createTime;
        String imageUrl, city, address;
        double latitude, longitude;
        final List<String> options = new ArrayList<>();          // candidates first, then added names
        final Map<String, Double> scores = new LinkedHashMap<>(); // recognition candidates
        final Map<Long, String> votes = new LinkedHashMap<>();
        final Set<Long> likes = new HashSet<>();
    }

    static class Message {
        long toUser, createTime;
        String text;
    }

    final Catalog catalog;
    final File files;
    long tokenTtlMillis = 30L * 24 * 3600 * 1000;
    private final Map<Long, User> users = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final TreeMap<Long, Record> records = new TreeMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<String> suggestions = new ArrayList<>();
    private final Map<Long, Set<Long>> visitorsToSync = new HashMap<>();
    private long nextId = 1;

    FlowerService(Catalog catalog, File files) {
        this.catalog = catalog;
        this.files = files;
    }

    synchronized JsonElement call(String method, JsonObject q, String base) throws ApiException, IOException {
        switch (method) {
            case "visitLogin": {
                User u = newUser(null, null, "游客");
                u.visitor = true;
                return login(u);
            }
            case "login": {
                User u = byPhone(str(q, "phone"));
                if (u == null) {
                    throw new ApiException(USERNAME_NOT_EXIST, "用户名不存在");
                }
                if (!u.password.equals(str(q, "password"))) {
                    throw new ApiException(PASSWORD_INVALID, "密码不对");
                }
                linkVisitor(q, u);
                return login(u);
            }
            case "register": {
                String phone = str(q, "phone");
                if (phone.isEmpty() || str(q, "password").isEmpty()) {
                    throw new ApiException(PARAM_ERROR, "参数有误");
                }
                if (byPhone(phone) != null) {
                    throw new ApiException(USERNAME_EXISTS, "用户名已经存在");
                }
                User u = newUser(phone, str(q, "password"), phone);
                linkVisitor(q, u);
                return login(u);
            }
            case "updatePassword": {
                User u = byPhone(str(q, "phone"));
                if (u == null) {
                    throw new ApiException(USERNAME_NOT_EXIST, "用户名不存在");
                }
                if (u.password.equals(str(q, "password"))) {
                    throw new ApiException(PASSWORD_UNCHANGED, "密码相同，无需修改");
                }
                u.password = str(q, "password");
                return obj("userId", String.valueOf(u.id));
            }
        }
        User me = user(str(q, "token"));
        switch (method) {
            case "getUserDetail": {
                User u = users.get(parseId(str(q, "userId")));
                if (u == null) {
                    throw new ApiException(USER_ID_NOT_FOUND, "用户Id不存在");
                }
                JsonObject o = userJson(u);
                o.addProperty("phone", u == me ? u.phone : null);
                o.addProperty("photoCount", newest(r -> r.ownerId == u.id).size());
                o.addProperty("identifyCount", newest(r -> r.votes.containsKey(u.id)).size());
                return o;
            }
            case "syncHistory": {
                if (parseId(str(q, "userId")) != me.id) {
                    throw new ApiException(PERMISSION_DENIED, "权限不足");
                }
                int count = 0;
                Set<Long> visitors = visitorsToSync.remove(me.id);
                for (Record r : records.values()) {
                    if (visitors != null && visitors.contains(r.ownerId)) {
                        r.ownerId = me.id;
                        count++;
                    }
                }
                return obj("count", count);
            }
            case "editUserFlower": {
                if (!str(q, "nickname").isEmpty()) {
                    me.nickname = str(q, "nickname");
                }
                if (!str(q, "avatarUrl").isEmpty()) {
                    me.avatarUrl = str(q, "avatarUrl");
                }
                return obj("nickname", me.nickname, "avatarUrl", me.avatarUrl);
            }
            case "identifyFlower":
                return identify(q, me, base);
            case "setFlowerTag":
            case "addFlowerTag":
            case "createFlowerTag": {
                Record r = record(q);
                String name = str(q, "name");
                if (name.isEmpty() || method.equals("setFlowerTag") && r.ownerId != me.id) {
                    throw new ApiException(name.isEmpty() ? PARAM_ERROR : PERMISSION_DENIED, name.isEmpty() ? "参数有误" : "权限不足");
                }
                if (!r.options.contains(name)) {
                    if (method.equals("addFlowerTag")) {
                        throw new ApiException(PARAM_ERROR, "参数有误");
                    }
                    r.options.add(name);
                }
                r.votes.put(me.id, name);
                notify(r, me, me.nickname + " 认定你的图片是" + name);
                return obj("flowerName", leader(r), "identifyCount", votesFor(r, leader(r)), "status", status(r));
            }
            case "likeFlower": {
                Record r = record(q);
                if (num(q, "value") == 1) {
                    if (r.likes.add(me.id)) {
                        notify(r, me, me.nickname + " 赞了你的图片");
                    }
                } else {
                    r.likes.remove(me.id);
                }
                return obj("likeStatus", r.likes.contains(me.id) ? 1 : 0);
            }
            case "deleteIdentify": {
                Record r = record(q);
                if (r.ownerId != me.id) {
                    throw new ApiException(PERMISSION_DENIED, "权限不足");
                }
                records.remove(r.id);
                return obj("flowerId", String.valueOf(r.id));
            }
            case "searchNewFlowers": {
                long flushId = num(q, "flushId");
                List<Record> newest = new ArrayList<>((flushId > 0 ? records.headMap(flushId, false) : records).descendingMap().values());
                newest = newest.subList(0, Math.min(size(q, 10), newest.size()));
                return obj("flowers", infos(newest, me, base), "flushId", newest.isEmpty() ? flushId : newest.get(newest.size() - 1).id);
            }
            case "getFlowerIdentifyInfo": {
                Record r = record(q);
                JsonArray identified = new JsonArray(), candidates = new JsonArray();
                List<String> byVotes = new ArrayList<>(r.options);
                Collections.sort(byVotes, (a, b) -> votesFor(r, b) - votesFor(r, a));
                for (String name : byVotes) {
                    JsonObject o = obj("id", String.valueOf(r.options.indexOf(name) + 1), "praiseCount", votesFor(r, name),
                            "name", name, "imageUrl", flowerImage(name, r.imageUrl, base));
                    (votesFor(r, name) > 0 ? identified : candidates).add(o);
                }
                return obj("flower", info(r, me, base), "identifiedList", identified, "candidateList", candidates);
            }
            case "getFlowerImages": {
                String name = str(q, "name");
                JsonArray items = new JsonArray();
                if (catalog.find(name) != null) {
                    items.add(obj("imageUrl", flowerImage(name, null, base)));
                }
                for (Record r : newest(x -> leader(x).equals(name))) {
                    items.add(obj("imageUrl", r.imageUrl));
                }
                return items;
            }
            case "getFlowerDetail":
                return detail(str(q, "name"), me, base);
            case "addSuggestion": {
                suggestions.add(me.id + ":" + str(q, "content"));
                return obj("id", suggestions.size());
            }
            case "getGeoInfo":
                return geo(q);
            case "getPoiDetail": {
                String city = str(q, "city"), address = str(q, "address");
                List<Record> atPoi = newest(r -> city.equals(r.city) && address.equals(r.address));
                return obj("city", city, "address", address, "flowers", infos(page(atPoi, (int) num(q, "page"), 20), me, base));
            }
            case "getRecentFlowerDetails":
            case "searchFlowersGeo": {
                String name = str(q, "name"), city = method.equals("getRecentFlowerDetails") ? str(q, "city") : "";
                List<Record> list = newest(r -> (name.isEmpty() || leader(r).equals(name)) && (city.isEmpty() || city.equals(r.city)));
                if (method.equals("searchFlowersGeo")) {
                    double lat = dbl(q, "latitude"), lng = dbl(q, "longitude");
                    Collections.sort(list, Comparator.comparingDouble(r -> km(lat, lng, r.latitude, r.longitude)));
                }
                return infos(page(list, q), me, base);
            }
            case "getRecentFlowers":
                return infos(page(newest(r -> r.ownerId == me.id), q), me, base);
            case "getMyIdentifications": {
                long userId = parseId(str(q, "userId"));
                return infos(page(newest(r -> r.ownerId == userId), q), me, base);
            }
            case "getUserFlowHistory": {
                long userId = parseId(str(q, "userId"));
                return infos(page(newest(r -> r.ownerId == userId || r.votes.containsKey(userId)), q), me, base);
            }
            case "getClassicFlowerTags":
                return tagGroups(q, me, base);
            case "searchTags":
            case "searchTagsAndPoi":
                return search(str(q, "term"), method.equals("searchTagsAndPoi"), base);
            case "getFlowerRanking": {
                String city = str(q, "city");
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (Record r : newest(x -> city.isEmpty() || city.equals(x.city))) {
                    counts.merge(leader(r), 1, Integer::sum);
                }
                List<String> names = new ArrayList<>(counts.keySet());
                Collections.sort(names, (a, b) -> counts.get(b) - counts.get(a));
                JsonArray ranks = new JsonArray();
                for (String name : names.subList(0, Math.min(size(q, 10), names.size()))) {
                    ranks.add(obj("flowerName", name, "count", counts.get(name)));
                }
                return ranks;
            }
            case "getMessages": {
                List<Message> mine = new ArrayList<>();
                for (Message m : messages) {
                    if (m.toUser == me.id) {
                        mine.add(0, m);
                    }
                }
                JsonArray list = new JsonArray();
                for (Message m : page(mine, q)) {
                    list.add(obj("text", m.text, "createTime", time(m.createTime)));
                }
                return list;
            }
            default:
                throw new ApiException(SERVICE_NOT_FOUND, "服务找不到");
        }
    }

    /** The user a token belongs to (uploads use it too). */
    synchronized User user(String token) throws ApiException {
        if (token.isEmpty()) {
            throw new ApiException(USER_NOT_LOGGED_IN, "用户未登入");
        }
        Session s = sessions.get(token);
        if (s == null) {
            throw new ApiException(TOKEN_INVALID, "token不对");
        }
        if (System.currentTimeMillis() - s.issued >= tokenTtlMillis) {
            throw new ApiException(TOKEN_EXPIRED, "token过期");
        }
        return users.get(s.userId);
    }

    private User newUser(String phone, String password, String nickname) {
        User u = new User();
        u.id = nextId++;
        u.phone = phone;
        u.password = password;
        u.nickname = nickname;
        users.put(u.id, u);
        return u;
    }

    private JsonObject login(User u) {
        String token = UUID.randomUUID().toString();
        Session s = new Session();
        s.userId = u.id;
        s.issued = System.currentTimeMillis();
        sessions.put(token, s);
        return obj("userId", String.valueOf(u.id), "token", token);
    }

    /** A visitor who logs in or registers hands its uploads to the account at the next syncHistory. */
    private void linkVisitor(JsonObject q, User account) {
        Session s = sessions.get(str(q, "token"));
        if (s != null && users.get(s.userId).visitor) {
            visitorsToSync.computeIfAbsent(account.id, k -> new HashSet<>()).add(s.userId);
        }
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    private JsonElement identify(JsonObject q, User me, String base) throws ApiException, IOException {
        String url = str(q, "imageUrl");
        File picture = new File(files, url.substring(url.lastIndexOf('/') + 1));
        if (!url.contains("/files/") || !picture.isFile()) {
            throw new ApiException(PARAM_ERROR, "参数有误");
        }
        Record r = new Record();
        r.id = nextId++;
        r.ownerId = me.id;
        r.createTime = System.currentTimeMillis();
        r.imageUrl = url;
        r.latitude = dbl(q, "latitude");
        r.longitude = dbl(q, "longitude");
        r.city = str(q, "city");
        r.address = str(q, "address");
        JsonArray results = new JsonArray();
        for (Recognizer.Match m : Recognizer.rank(picture, catalog.flowers, size(q, 5, "count"))) {
            r.options.add(m.flower.name);
            r.scores.put(m.flower.name, m.score);
            results.add(result(r, m.flower.name, base));
        }
        if (!r.options.isEmpty()) { // no candidates: nothing to show or vote on
            records.put(r.id, r);
        }
        return results;
    }

    private JsonObject detail(String name, User me, String base) {
        Catalog.Flower f = catalog.find(name);
        JsonObject o = f == null ? obj("name", name, "description", "暂无介绍")
                : obj("name", f.name, "summary", f.summary, "description", f.description, "scientificName", f.scientificName,
                "family", f.family, "genus", f.genus, "sunlight", f.sunlight, "lifespan", f.lifespan, "water", f.water, "soil", f.soil);
        o.addProperty("imageUrl", flowerImage(name, null, base));
        JsonArray related = new JsonArray();
        for (Record r : newest(x -> f != null && !leader(x).equals(f.name) && catalog.find(leader(x)) != null
                && catalog.find(leader(x)).family.equals(f.family))) {
            JsonObject info = info(r, me, base);
            info.addProperty("prefix", "同科·");
            related.add(info);
        }
        o.add("relatedFlowers", related);
        return o;
    }

    /** The POI (city and address of the uploads) nearest to the point, within POI_RADIUS_KM. */
    private JsonObject geo(JsonObject q) {
        double lat = dbl(q, "latitude"), lng = dbl(q, "longitude");
        Record nearest = null;
        for (Record r : records.values()) {
            if (!r.address.isEmpty() && km(lat, lng, r.latitude, r.longitude) <= POI_RADIUS_KM
                    && (nearest == null || km(lat, lng, r.latitude, r.longitude) < km(lat, lng, nearest.latitude, nearest.longitude))) {
                nearest = r;
            }
        }
        if (nearest == null) {
            return new JsonObject();
        }
        final Record poi = nearest;
        List<Record> atPoi = newest(r -> poi.city.equals(r.city) && poi.address.equals(r.address));
        Set<Long> visitors = new HashSet<>();
        Set<String> names = new LinkedHashSet<>();
        for (Record r : atPoi) {
            visitors.add(r.ownerId);
            names.add(leader(r));
        }
        return obj("city", poi.city, "address", poi.address, "detail", "这里有" + String.join("、", names),
                "photoUrl", atPoi.get(0).imageUrl, "visitorCount", visitors.size(), "uploadCount", atPoi.size(),
                "latitude", poi.latitude, "longitude", poi.longitude);
    }

    private JsonArray tagGroups(JsonObject q, User me, String base) {
        long userId = parseId(str(q, "userId"));
        String tag = str(q, "tag");
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (Record r : newest(x -> x.votes.containsKey(userId) && (tag.isEmpty() || tag.equals(x.votes.get(userId))))) {
            JsonObject info = info(r, me, base);
            info.addProperty("tagName", r.votes.get(userId));
            groups.computeIfAbsent(r.votes.get(userId), k -> new JsonArray()).add(info);
        }
        JsonArray list = new JsonArray();
        for (JsonArray flowers : page(new ArrayList<>(groups.values()), q)) {
            list.add(obj("flowerList", flowers, "checkCount", flowers.size()));
        }
        return list;
    }

    private JsonArray search(String term, boolean withPoi, String base) {
        Set<String> names = new LinkedHashSet<>();
        for (Catalog.Flower f : catalog.flowers) {
            names.add(f.name);
        }
        for (Record r : records.values()) {
            names.addAll(r.options);
        }
        JsonArray items = new JsonArray();
        for (String name : names) {
            if (name.contains(term)) {
                Catalog.Flower f = catalog.find(name);
                items.add(obj("name", name, "detail", f != null ? f.summary : "用户添加的花名", "imageUrl", flowerImage(name, null, base), "type", 1));
            }
        }
        Map<String, List<Record>> pois = new LinkedHashMap<>();
        for (Record r : newest(x -> !x.address.isEmpty())) {
            pois.computeIfAbsent(r.city + ":" + r.address, k -> new ArrayList<>()).add(r);
        }
        for (Map.Entry<String, List<Record>> poi : pois.entrySet()) {
            if (withPoi && poi.getKey().contains(term)) {
                items.add(obj("name", poi.getKey(), "detail", poi.getValue().size() + "张上传", "imageUrl", poi.getValue().get(0).imageUrl, "type", 0));
            }
        }
        return items;
    }

    private void notify(Record r, User from, String text) {
        if (from.id != r.ownerId) {
            Message m = new Message();
            m.toUser = r.ownerId;
            m.text = text;
            m.createTime = System.currentTimeMillis();
            messages.add(m);
        }
    }

    // ---- records as the app's model classes (FlowerInfo, FlowerResult, UserInfo)

    /** The most voted name (earlier options win ties); the best candidate while nobody voted. */
    static String leader(Record r) {
        String best = r.options.get(0);
        for (String name : r.options) {
            if (votesFor(r, name) > votesFor(r, best)) {
                best = name;
            }
        }
        return best;
    }

    static int votesFor(Record r, String name) {
        return Collections.frequency(r.votes.values(), name);
    }

    static int status(Record r) {
        return votesFor(r, leader(r)) >= FINISH_VOTES && !"未识别".equals(leader(r)) ? 2 : 1;
    }

    private JsonObject info(Record r, User viewer, String base) {
        Catalog.Flower f = catalog.find(leader(r));
        JsonArray candidates = new JsonArray();
        for (String name : r.scores.keySet()) {
            candidates.add(result(r, name, base));
        }
        return obj("flowerId", String.valueOf(r.id), "flowerName", leader(r), "selectedName", r.votes.get(viewer.id),
                "identifyCount", votesFor(r, leader(r)), "identifyStatus", r.votes.containsKey(viewer.id) ? 1 : -1,
                "likeStatus", r.likes.contains(viewer.id) ? 1 : 0, "status", status(r), "createTime", time(r.createTime),
                "description", f != null ? f.summary : "", "imageUrl", r.imageUrl, "latitude", r.latitude, "longitude", r.longitude,
                "city", r.city, "address", r.address, "userId", String.valueOf(r.ownerId),
                "publisher", userJson(users.get(r.ownerId)), "candidates", candidates);
    }

    private JsonArray infos(List<Record> list, User viewer, String base) {
        JsonArray a = new JsonArray();
        for (Record r : list) {
            a.add(info(r, viewer, base));
        }
        return a;
    }

    private JsonObject result(Record r, String name, String base) {
        Catalog.Flower f = catalog.find(name);
        return obj("id", String.valueOf(r.id), "name", name, "description", f != null ? f.summary : "",
                "score", Math.round(r.scores.get(name) * 100) / 100.0, "imageUrl", flowerImage(name, r.imageUrl, base));
    }

    private static JsonObject userJson(User u) {
        return obj("userId", u.id, "nickname", u.nickname, "avatarUrl", u.avatarUrl);
    }

    /** The catalogue picture of a flower, else the fallback. */
    private String flowerImage(String name, String fallback, String base) {
        Catalog.Flower f = catalog.find(name);
        return f != null ? base + "/catalog/" + f.file : fallback;
    }

    // ---- helpers

    private interface Test {
        boolean of(Record r);
    }

    private List<Record> newest(Test test) {
        List<Record> list = new ArrayList<>();
        for (Record r : records.descendingMap().values()) {
            if (test.of(r)) {
                list.add(r);
            }
        }
        return list;
    }

    private Record record(JsonObject q) throws ApiException {
        Record r = records.get(parseId(str(q, "flowerId")));
        if (r == null) {
            throw new ApiException(PARAM_ERROR, "参数有误");
        }
        return r;
    }

    private static <T> List<T> page(List<T> list, JsonObject q) {
        return page(list, (int) num(q, "page"), size(q, 20));
    }

    private static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.max(page - 1, 0) * size;
        return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(from + size, list.size()));
    }

    private static int size(JsonObject q, int fallback) {
        return size(q, fallback, "size");
    }

    private static int size(JsonObject q, int fallback, String key) {
        long n = num(q, key);
        return n > 0 ? (int) n : fallback;
    }

    static String str(JsonObject q, String key) {
        return q.has(key) && !q.get(key).isJsonNull() ? q.get(key).getAsString() : "";
    }

    private static long num(JsonObject q, String key) {
        return q.has(key) && !q.get(key).isJsonNull() ? q.get(key).getAsLong() : 0;
    }

    private static double dbl(JsonObject q, String key) {
        return q.has(key) && !q.get(key).isJsonNull() ? q.get(key).getAsDouble() : 0;
    }

    private static long parseId(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** A JSON object from key, value pairs (values: String, Number, Boolean or JsonElement). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else {
                o.addProperty((String) kv[i], (String) v);
            }
        }
        return o;
    }
}

// Stands in for the app's backend (see BackendServer): one account of a sign-in provider, kept in
// memory, written out as the client's model.User reads it.
package backend;

import com.google.gson.JsonObject;

public class User {
    public final int id;
    String username;
    String avatarUrl;
    int languageId = 1;
    String registrationId = "";
    boolean schedNotify = true;
    boolean threadNotify = true;
    /** Epoch seconds; 0 = never premium. */
    long premiumUntil;

    User(int id, String username, String avatarUrl) {
        this.id = id;
        this.username = username;
        this.avatarUrl = avatarUrl;
    }

    boolean isPremium() {
        return premiumUntil > System.currentTimeMillis() / 1000;
    }

    /** The author fields shared by users, threads and answers. */
    void putAuthor(JsonObject o) {
        o.addProperty("user_id", id);
        o.addProperty("username", username);
        o.addProperty("avatar_url", avatarUrl);
    }

    JsonObject toJson(String token) {
        JsonObject o = new JsonObject();
        putAuthor(o);
        o.addProperty("token", token);
        o.addProperty("language_id", languageId);
        JsonObject settings = new JsonObject();
        settings.addProperty("sched_notify", schedNotify);
        settings.addProperty("thread_notify", threadNotify);
        o.add("notification_settings", settings);
        if (premiumUntil > 0) {
            o.addProperty("premium_until", premiumUntil);
        }
        return o;
    }
}

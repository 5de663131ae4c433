/*
 * Wraps one SharedPreferences instance and stores lists as Gson JSON strings. Lists are read back
 * with a caller-supplied Type, which keeps the element class.
 */
package dk.velberel.nemfoto.utils;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists kept in shared preferences as JSON.
 */
public class SharedPreferenceManager {
    private final SharedPreferences sharedPreferences;
    private final Gson gson = new Gson();

    public SharedPreferenceManager(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    /** The list stored under key, or an empty list when there is none. */
    public <T> List<T> getListFromGson(String key, Type type) {
        String json = sharedPreferences.getString(key, null);
        // A stored JSON null also yields null here, which the next line turns into an empty list.
        List<T> list = json == null ? null : gson.fromJson(json, type);
        return list == null ? new ArrayList<>() : list;
    }

    public <T> void setListAsGson(String key, List<T> list) {
        // commit writes synchronously and blocks the calling thread until the value is on disk.
        sharedPreferences.edit().putString(key, gson.toJson(list)).commit();
    }

    public Map<String, ?> getAllSharedPreferences() {
        return sharedPreferences.getAll();
    }

    public void clearSharedPreference() {
        // Removes every key in this preferences file, not only the lists written through this
        // class.
        sharedPreferences.edit().clear().commit();
    }
}

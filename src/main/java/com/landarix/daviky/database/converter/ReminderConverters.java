/*
 * Room calls these methods in pairs to write and read ReminderEntity columns, and each "to" method
 * reverses its "from". For example, the day set {1, 3, 5} is stored as "1,3,5" and read back as
 * the same set, while a list with one medicine is stored as a one-element JSON array.
 */
package com.landarix.daviky.database.converter;

import android.text.TextUtils;

import androidx.room.TypeConverter;

import com.landarix.daviky.database.record.model.MedicineInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores ReminderEntity's day sets as comma-separated text ("1,3,5") and its medicines as a JSON
 * array of {name, num, imagePath}.
 */
public class ReminderConverters {

    @TypeConverter
    public static String fromDaySet(Set<Integer> days) {
        // The order of the text follows the set's iteration order; an empty set gives "".
        return TextUtils.join(",", days);
    }

    @TypeConverter
    public static Set<Integer> toDaySet(String text) {
        Set<Integer> days = new HashSet<>();
        // Splitting "" yields one empty part, which is skipped, so an empty column reads back as
        // an empty set. A part that is not a number throws NumberFormatException.
        for (String day : text.split(",")) {
            if (!day.isEmpty()) {
                days.add(Integer.parseInt(day));
            }
        }
        return days;
    }

    @TypeConverter
    public static String fromMedicineList(List<MedicineInfo> list) {
        JSONArray array = new JSONArray();
        try {
            for (MedicineInfo info : list) {
                JSONObject object = new JSONObject();
                object.put("name", info.getName());
                object.put("num", info.getNum());
                object.put("imagePath", info.getImagePath());
                array.put(object);
            }
        } catch (JSONException exception) {
            // The checked exception is rethrown unchecked, so the method needs no throws clause.
            throw new IllegalArgumentException(exception);
        }
        return array.toString();
    }

    @TypeConverter
    public static List<MedicineInfo> toMedicineList(String text) {
        List<MedicineInfo> list = new ArrayList<>();
        try {
            // Malformed text, or an object without "name" or "num", throws JSONException, which is
            // rethrown below as IllegalArgumentException.
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                MedicineInfo info = new MedicineInfo();
                info.setName(object.getString("name"));
                info.setNum(object.getInt("num"));
                // A missing image is left out of the object, so it reads back as null.
                info.setImagePath(object.optString("imagePath", null));
                list.add(info);
            }
        } catch (JSONException exception) {
            throw new IllegalArgumentException(exception);
        }
        return list;
    }
}

/*
 * Parses a JSON array text into Programme items in array order. Title, image and description go
 * through optString, and start, end and presenter through optional. Malformed JSON or an element
 * that is not an object throws JSONException.
 */
package androidx;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the answer of programacao.php: a JSON array of objects with "titulo", "imagem", "descricao",
 * "inicio", "fim" and "locutor"; the last three may be absent.
 */
public class ProgrammeParser {

    public List<Programme> parse(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<Programme> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            Programme item = new Programme();
            item.b = object.optString("titulo");
            item.d = object.optString("imagem");
            item.e = object.optString("descricao");
            item.f = optional(object, "inicio");
            item.g = optional(object, "fim");
            item.h = optional(object, "locutor");
            items.add(item);
        }
        return items;
    }

    private static String optional(JSONObject object, String key) {
        // Absent keys and JSON null both become Java null rather than text. ProgrammeAdapter
        // checks for null to show empty text.
        return object.isNull(key) ? null : object.optString(key);
    }
}

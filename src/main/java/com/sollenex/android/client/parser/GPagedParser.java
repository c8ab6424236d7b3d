/*
 * Turns a JSON response into a PagedGroup. The array under the configured key is deserialized with
 * the given type and added to the group. Paging fields are copied from whichever of several
 * alternative keys the response uses.
 */
package com.sollenex.android.client.parser;

import com.google.gson.JsonObject;
import com.sollenex.android.client.util.Gsons;
import com.sollenex.android.foundation.http.SNBFParser;

import java.lang.reflect.Type;
import java.util.Collection;

public class GPagedParser implements SNBFParser {
    private String objectKey;
    private Type type;

    public GPagedParser(String objectKey, Type type) {
        this.objectKey = objectKey;
        this.type = type;
    }

    @Override
    public PagedGroup parse(String resultStr) {
        JsonObject jsonObject = Gsons.defaultGson().fromJson(resultStr, JsonObject.class);
        PagedGroup pg = new PagedGroup();
        if (objectKey != null && jsonObject.has(objectKey) && !jsonObject.get(objectKey).isJsonNull()) {
            // The type must deserialize to a Collection for this cast; a missing or JSON-null key
            // leaves the group empty.
            pg.addAll((Collection) Gsons.defaultGson().fromJson(jsonObject.get(objectKey), type));
        }
        if (jsonObject.has("event") && jsonObject.get("event") != null) {
            // The event value is kept as raw JSON text and is not parsed.
            pg.mContent = jsonObject.get("event").toString();
        }
        if (jsonObject.has("maxPage")) {
            pg.setMaxPage(jsonObject.get("maxPage").getAsInt());
        }
        // Later checks win, so when both spellings are present max_page overrides maxPage.
        // Likewise totalCount beats total, which beats count; for example, {"count":5,"total":9}
        // gives a total of 9.
        if (jsonObject.has("max_page")) {
            pg.setMaxPage(jsonObject.get("max_page").getAsInt());
        }

        if (jsonObject.has("page")) {
            pg.setCurrentPage(jsonObject.get("page").getAsInt());
        }
        if (jsonObject.has("count")) {
            pg.setTotalCount(jsonObject.get("count").getAsInt());
        }
        if (jsonObject.has("total")) {
            pg.setTotalCount(jsonObject.get("total").getAsInt());
        }
        if (jsonObject.has("totalCount")) {
            pg.setTotalCount(jsonObject.get("totalCount").getAsInt());
        }

        return pg;
    }
}

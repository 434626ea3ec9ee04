// Stand-in for the host platform's form metadata cache (kd.bos, not available here). A form's
// metadata is read from metadata/<form>.json on the class path, or registered by the caller:
// {"kind": "bill" | "basedata" | "", "fields": [[key, type, display name, {options}], ...]}, where
// type names a kd.bos.entity.property class without its "Prop" suffix and an entry's options hold
// its own "fields".
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    public static synchronized MainEntityType getDataEntityType(String name) {
        MainEntityType type = TYPES.get(name);
        if (type == null) {
            try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + name + ".json")) {
                if (in == null) {
                    throw new IllegalArgumentException("no metadata for form " + name);
                }
                type = register(name, new String(readAll(in), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return type;
    }

    public static synchronized MainEntityType register(String name, String json) {
        JSONObject form = JSON.parseObject(json);
        String kind = form.getString("kind");
        MainEntityType type = "bill".equals(kind) ? new BillEntityType(name)
                : "basedata".equals(kind) ? new BasedataEntityType(name) : new MainEntityType(name);
        addFields(type, form.getJSONArray("fields"));
        TYPES.put(name, type);
        return type;
    }

    private static void addFields(DynamicObjectType type, JSONArray fields) {
        for (int i = 0; i < fields.size(); i++) {
            JSONArray field = fields.getJSONArray(i);
            DynamicProperty property;
            try {
                property = (DynamicProperty) Class.forName("kd.bos.entity.property." + field.getString(1) + "Prop").newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("unknown field type " + field.getString(1), e);
            }
            property.setName(field.getString(0));
            property.setDisplayName(field.getString(2) == null ? null : new LocaleString(field.getString(2)));
            JSONObject options = field.size() > 3 ? field.getJSONObject(3) : new JSONObject();
            property.setOptions(options);
            if (property instanceof EntryProp) {
                EntryType itemType = new EntryType(property.getName());
                addFields(itemType, options.getJSONArray("fields"));
                ((EntryProp) property).setItemType(itemType);
            }
            type.addProperty(property);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

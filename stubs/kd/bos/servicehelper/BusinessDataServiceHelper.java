// Stand-in for the host platform's data service (kd.bos, not available here): an in-memory store
// of saved data objects by form and pk. Loads hand out the stored objects; the selected fields and
// the sort order are not applied.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    private static final Map<String, Map<String, DynamicObject>> STORE = new HashMap<>();

    /** Stores the objects under their form; one without a pk gets a new id. */
    public static synchronized void save(DynamicObject... objs) {
        for (DynamicObject obj : objs) {
            String entityName = obj.getDynamicObjectType().getName();
            if (obj.getPkValue() == null) {
                obj.set("id", ORM.create().genLongId(entityName));
            }
            STORE.computeIfAbsent(entityName, k -> new LinkedHashMap<>()).put(String.valueOf(obj.getPkValue()), obj);
        }
    }

    /** Empties the store. */
    public static synchronized void clear() {
        STORE.clear();
    }

    public static synchronized DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return STORE.getOrDefault(entityName, new HashMap<>()).values().stream()
                .filter(obj -> Arrays.stream(filters).allMatch(filter -> filter.test(obj)))
                .toArray(DynamicObject[]::new);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return load(entityName, selectProperties, filters);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] found = load(entityName, selectProperties, filters);
        return found.length == 0 ? null : found[0];
    }

    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        return loadSingle(entityName, "", filters);
    }

    public static synchronized DynamicObject loadSingle(Object pk, String entityName) {
        return STORE.getOrDefault(entityName, new HashMap<>()).get(String.valueOf(pk));
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
        return loadSingle(pk, type.getName());
    }
}

// Stand-in for the host platform's drop-down field (kd.bos, not available here). Option "items"
// maps each value to its caption.
package kd.bos.entity.property;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ComboProp extends DynamicProperty {
    public String getItemByName(String value) {
        JSONObject items = options.getJSONObject("items");
        String caption = items == null ? null : items.getString(value);
        return caption == null ? value : caption;
    }

    @Override
    public Object convert(Object value) {
        return value == null ? null : value.toString();
    }
}

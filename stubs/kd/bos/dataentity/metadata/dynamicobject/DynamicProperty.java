// Stand-in for the host platform's field property (kd.bos, not available here). The options are
// the field's settings from its form's metadata; convert gives a set value the field's own type.
package kd.bos.dataentity.metadata.dynamicobject;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty {
    private String name;
    private LocaleString displayName;
    private IDataEntityType parent;
    protected JSONObject options = new JSONObject();

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    public void setOptions(JSONObject options) {
        this.options = options;
    }

    /** The value a new data object holds for this field before anything is set. */
    public Object createValue(DynamicObject owner) {
        return null;
    }

    public Object convert(Object value) {
        return value;
    }
}

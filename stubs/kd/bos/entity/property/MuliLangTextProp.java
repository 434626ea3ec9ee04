// Stand-in for the host platform's multi-language text field (kd.bos, not available here): holds
// an OrmLocaleValue; a plain text is taken as the current locale's text.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.OrmLocaleValue;

public class MuliLangTextProp extends TextProp {
    @Override
    public Object convert(Object value) {
        return value == null || value instanceof OrmLocaleValue ? value : new OrmLocaleValue(value.toString());
    }
}

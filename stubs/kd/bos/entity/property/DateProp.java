// Stand-in for the host platform's date field (kd.bos, not available here). Option "format" is the
// display pattern.
package kd.bos.entity.property;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DateProp extends DynamicProperty {
    public DateFormat getDateFormat() {
        String format = options.getString("format");
        return new SimpleDateFormat(format == null ? "yyyy-MM-dd" : format);
    }
}

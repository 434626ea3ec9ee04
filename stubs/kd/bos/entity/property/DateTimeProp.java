// Stand-in for the host platform's date-time field (kd.bos, not available here). Option "format"
// is the display pattern.
package kd.bos.entity.property;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DateTimeProp extends DynamicProperty {
    public DateFormat getDateFormat() {
        String format = options.getString("format");
        return new SimpleDateFormat(format == null ? "yyyy-MM-dd HH:mm:ss" : format);
    }
}

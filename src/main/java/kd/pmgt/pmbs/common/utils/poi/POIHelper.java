package kd.pmgt.pmbs.common.utils.poi;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;

/**
 * Excel 表头工具.
 */
public class POIHelper {
    /**
     * The columnKey of each header entry, in header order.
     */
    public static List<String> getColumnKeys(JSONArray header) {
        List<String> columnKeys = new ArrayList<>(header.size());
        for (int i = 0; i < header.size(); i++) {
            columnKeys.add(header.getJSONObject(i).getString("columnKey"));
        }
        return columnKeys;
    }
}

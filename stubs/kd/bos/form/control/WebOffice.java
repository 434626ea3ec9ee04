// Stand-in for the host platform's online document editor control (kd.bos, not available here):
// it keeps the document's bookmarks with their texts, and the tables written at bookmarks. A
// bookmark added at the selection holds the selected text.
package kd.bos.form.control;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.model.WebOfficeMark;

public class WebOffice {
    private final Map<String, String> marks = new LinkedHashMap<>();
    private final Map<String, String[][]> tables = new LinkedHashMap<>();
    private String selection = "";

    public void setSelection(String selection) {
        this.selection = selection;
    }

    public void addBookmarkForSelection(String key) {
        marks.put(key, selection);
    }

    public void deleteMarks(List<String> keys) {
        keys.forEach(marks::remove);
    }

    public void addMarks(WebOfficeMark... newMarks) {
        for (WebOfficeMark mark : newMarks) {
            marks.put(mark.getKey(), mark.getValue());
        }
    }

    public void modifyMarks(List<WebOfficeMark> changed) {
        addMarks(changed.toArray(new WebOfficeMark[0]));
    }

    public void addTable(String bookmarkKey, String[][] table) {
        tables.put(bookmarkKey, table);
    }

    public Map<String, String> getMarks() {
        return marks;
    }

    public Map<String, String[][]> getTables() {
        return tables;
    }
}

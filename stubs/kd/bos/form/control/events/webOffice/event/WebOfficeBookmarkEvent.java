// Stand-in for the host platform's event that lists a document's bookmarks (kd.bos, not available
// here).
package kd.bos.form.control.events.webOffice.event;

import java.util.EventObject;
import java.util.List;

public class WebOfficeBookmarkEvent extends EventObject {
    private final List<String> bookmarks;

    public WebOfficeBookmarkEvent(Object source, List<String> bookmarks) {
        super(source);
        this.bookmarks = bookmarks;
    }

    public List<String> getBookmarks() {
        return bookmarks;
    }
}

// Stand-in for the host platform's resource texts (kd.bos, not available here): the text given is
// the text of the only locale.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}

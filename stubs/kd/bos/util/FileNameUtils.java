// Stand-in for the host platform's attachment path helper (kd.bos, not available here).
package kd.bos.util;

public class FileNameUtils {
    public static String getAttachmentFileName(String tenantCode, String accountId, String appId, String fileDir) {
        return "/" + tenantCode + "/" + accountId + "/" + appId + "/" + fileDir;
    }
}

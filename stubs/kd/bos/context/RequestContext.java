// Stand-in for the host platform's request context (kd.bos, not available here): one tenant and
// account, taken from the system properties tenant.code and account.id.
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    public String getTenantCode() {
        return System.getProperty("tenant.code", "tenant");
    }

    public String getAccountId() {
        return System.getProperty("account.id", "1");
    }
}

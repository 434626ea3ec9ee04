// Stand-in for the host platform's form operation (kd.bos, not available here).
package kd.bos.metadata.entity.operation;

public class Operation {
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}

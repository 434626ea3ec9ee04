// Stand-in for the host platform's entry grid control (kd.bos, not available here).
package kd.bos.form.control;

public class EntryGrid {
    private int[] selectRows = new int[0];

    public int[] getSelectRows() {
        return selectRows;
    }

    public void selectRows(int... rows) {
        this.selectRows = rows;
    }
}

package unnamed;

/**
 * Carries a parsed block either as one int vector or as a table of int rows.
 */
public class IntArrayHolder {
    public int[] vector;
    public int[][] table;

    /**
     * Only one of vector and table is set; the other stays null.
     */
    public IntArrayHolder(int[] vector) {
        this.vector = vector;
    }

    public IntArrayHolder(int[][] table) {
        this.table = table;
    }
}

package com.zenlevex.cloud.sign.util;

/**
 * Growable int stack. top is the index of the last pushed value, and -1 when empty.
 */
public class IntStack {

    public int[] values;
    protected int top;

    /**
     * Creates a new IntStack
     */
    public IntStack() {
        top = -1;
    }

    /**
     * Pushes a value onto the top of the stack
     *
     * @param v the value to push
     */
    public void push(int v) {
        ensureCapacity(top + 1);
        values[++top] = v;
    }

    /**
     * The first call allocates 10 slots whatever count is. After that, the array doubles once
     * count + 1 reaches its length: the 10th push (count 9) grows it from 10 to 20.
     */
    public void ensureCapacity(int count) {
        if (values == null) {
            values = new int[10];
        } else if (count + 1 >= values.length) {
            int[] ia = new int[2 * values.length];
            if (count > 2 * values.length) {
                ia = new int[count + 1];
            }
            System.arraycopy(values, 0, ia, 0, values.length);
            values = ia;
        }
    }
}

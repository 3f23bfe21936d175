/*
 * Chars are held in one array as the slice from start to start plus length. append writes after
 * the slice and removeFirst advances start, so taking from the front never moves chars.
 */
package com.mivorio.dev236164.app241598;

/**
 * A growable queue of chars: appended at the end, taken from the front.
 */
final class TextBuffer {
    private char[] chars;
    /**
     * Index of the first held char; slots before it are spent.
     */
    private int start;
    /** Number of chars held. */
    int length;

    TextBuffer(int initialCapacity) {
        // At least 1, so the doubling in append never starts from a zero-length array.
        this.chars = new char[Math.max(initialCapacity, 1)];
    }

    TextBuffer append(char c) {
        if (this.start + this.length == this.chars.length) {
            // When the tail is full but less than half the array is in use, the chars move to a
            // fresh array of the same size, otherwise to one twice the size; e.g. size 8 with
            // start 5 and length 3 compacts to size 8, while start 0 and length 8 grows to 16.
            char[] grown = new char[this.length < this.chars.length / 2 ? this.chars.length : this.chars.length * 2];
            System.arraycopy(this.chars, this.start, grown, 0, this.length);
            this.chars = grown;
            this.start = 0;
        }
        this.chars[this.start + this.length] = c;
        this.length++;
        return this;
    }

    /** The first char; the buffer must not be empty. */
    char peekFirst() {
        if (this.length == 0) {
            throw new IllegalStateException("empty");
        }
        return this.chars[this.start];
    }

    char removeFirst() {
        char c = peekFirst();
        this.start++;
        this.length--;
        return c;
    }

    boolean endsWith(String suffix) {
        int n = suffix.length();
        if (n > this.length) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            // Compares the last n held chars, counted back from start plus length, with the suffix
            // in order.
            if (this.chars[this.start + this.length - n + i] != suffix.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return new String(this.chars, this.start, this.length);
    }
}

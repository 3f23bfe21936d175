package com.mivorio.dev236164.app241598;

/**
 * A growable queue of chars: appended at the end, taken from the front.
 */
public final class TextBuffer {
    /** Number of chars held. */
    public int length;
    private char[] chars;
    private int start;

    public TextBuffer(int initialCapacity) {
        this.chars = new char[Math.max(initialCapacity, 1)];
    }

    public TextBuffer append(char c) {
        if (this.length == this.chars.length) {
            char[] larger = new char[this.chars.length * 2];
            for (int i = 0; i < this.length; i++) {
                larger[i] = charAt(i);
            }
            this.chars = larger;
            this.start = 0;
        }
        this.chars[(this.start + this.length) % this.chars.length] = c;
        this.length++;
        return this;
    }

    /** Takes the first char; the buffer must not be empty. */
    public char removeFirst() {
        if (this.length == 0) {
            throw new IllegalStateException("empty");
        }
        char c = this.chars[this.start];
        this.start = (this.start + 1) % this.chars.length;
        this.length--;
        return c;
    }

    /** The first char, left in place; the buffer must not be empty. */
    public char peekFirst() {
        if (this.length == 0) {
            throw new IllegalStateException("empty");
        }
        return this.chars[this.start];
    }

    /** Whether the last chars held are the given text. */
    public boolean endsWith(String text) {
        int n = text.length();
        if (n > this.length) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            if (charAt(this.length - n + i) != text.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private char charAt(int index) {
        return this.chars[(this.start + index) % this.chars.length];
    }
}

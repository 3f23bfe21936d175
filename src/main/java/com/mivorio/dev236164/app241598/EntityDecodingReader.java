/*
 * Passes a character stream through a ReaderState machine that can hold characters back in two
 * TextBuffers and later release them through outputBuffer. read() feeds one input char at a time
 * to the current state and drains outputBuffer while in a flushing state. The array read is built
 * on read(), so both share that state.
 */
package com.mivorio.dev236164.app241598;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

public final class EntityDecodingReader extends FilterReader {
    private ReaderState state = ReaderState.NORMAL;
    private TextBuffer inputBuffer = new TextBuffer(32);
    private TextBuffer outputBuffer = new TextBuffer(32);

    public EntityDecodingReader(Reader in) {
        super(in);
    }

    @Override // java.io.FilterReader, java.io.Reader
    public final int read() throws IOException {
        int next;
        do {
            if (state == ReaderState.FLUSHING_WITHIN_AMP) {
                // A single remaining '&' is not returned; it moves the machine to IN_AMP as the
                // start of a new pending sequence, so it can combine with the characters that
                // follow.
                if (outputBuffer.length != 1) {
                    if (outputBuffer.length > 0) {
                        return outputBuffer.removeFirst();
                    }
                    state = ReaderState.NORMAL;
                } else if (outputBuffer.peekFirst() != '&') {
                    return outputBuffer.removeFirst();
                } else {
                    state = ReaderState.IN_AMP;
                }
            } else if (state == ReaderState.FLUSHING) {
                if (outputBuffer.length > 0) {
                    return outputBuffer.removeFirst();
                }
                state = ReaderState.NORMAL;
            }
            next = in.read();
            ReaderState nextState;
            if (next != -1) {
                nextState = state.next((char) next, inputBuffer, outputBuffer);
            } else {
                // At end of input, held-back characters are moved to the output so they are
                // emitted rather than lost, and -1 is returned only once nothing is left.
                if (state.isPending()) {
                    ReaderState.flushPending(outputBuffer);
                }
                nextState = outputBuffer.length > 0 ? ReaderState.FLUSHING : ReaderState.NORMAL;
            }
            state = nextState;
        } while (state == ReaderState.FLUSHING || state == ReaderState.FLUSHING_WITHIN_AMP || state.isBuffering());
        return next;
    }

    @Override // java.io.FilterReader, java.io.Reader
    public final int read(char[] b, int off, int len) throws IOException {
        // Returns 0 for a zero-length request, otherwise the number of chars stored, and -1 only
        // when the stream ended before any char was read.
        int count = len == 0 ? 0 : -1;
        int end = off + len;
        int i = off;
        while (i < end) {
            int ch = read();
            if (ch == -1) {
                break;
            }
            b[i] = (char) ch;
            i++;
        }
        if (i - off > 0) {
            count = i - off;
        }
        return count;
    }
}

/*
 * Fixed-capacity circular deque of chars: head is the index of the first char and size is the
 * count, and every index is reduced with mask, which works because the capacity is a power of two.
 * Neither add method grows the buffer; when full, addFirst replaces the last char and addLast
 * replaces the first. endsWith tests the trailing chars against a sequence, and toString copies
 * the content in order.
 */
package com.mivorio.dev86290.app230693;

import java.util.NoSuchElementException;

public final class CharRingBuffer {
    final char[] buffer;
    int mask;
    int head;
    int size;

    public CharRingBuffer(int capacity) {
        // capacity is rounded up to a power of two so that indices can wrap with a mask
        if (capacity < 4) {
            capacity = 4;
        }
        else {
            --capacity;
            // Spreading the highest set bit rightward and adding one rounds up: 5 becomes 4, then
            // 6, then 7, and finally 8; an exact power such as 8 stays 8.
            capacity |= capacity >>> 1;
            capacity |= capacity >>> 2;
            capacity |= capacity >>> 4;
            capacity |= capacity >>> 8;
            capacity = (capacity | capacity >>> 16) + 1;
        }
        this.buffer = new char[capacity];
        this.mask = this.buffer.length - 1;
    }

    public final int remaining() {
        return this.buffer.length - this.size;
    }

    public final void addFirst(final char c) {
        // Subtracting before masking wraps around: with head 0 and mask 7, head - 1 = -1 and -1 &
        // 7 = 7.
        this.head = (this.head - 1 & this.mask);
        this.buffer[this.head] = c;
        // When full, the new char lands in the slot of the last char and replaces it, so size
        // stays at capacity.
        if (this.size != this.buffer.length) {
            ++this.size;
        }
    }

    public final boolean endsWith(final CharSequence charSequence) {
        boolean matches = false;
        if (this.size >= charSequence.length()) {
            // start is the index of the first char of the trailing window: with head 6, size 5 and
            // a 2-char suffix it is 9, masked to 1 on an 8-slot array.
            for (int length = charSequence.length(), start = this.head + (this.size - charSequence.length()), i = 0; i < length; ++i) {
                if (this.buffer[start + i & this.mask] != charSequence.charAt(i)) {
                    return matches;
                }
            }
            matches = true;
        }
        return matches;
    }

    public final boolean endsWith(final char[] array) {
        boolean matches = false;
        if (this.size >= array.length) {
            for (int length = array.length, start = this.head + (this.size - array.length), i = 0; i < length; ++i) {
                if (this.buffer[start + i & this.mask] != array[i]) {
                    return matches;
                }
            }
            matches = true;
        }
        return matches;
    }

    public final char removeFirst() {
        if (this.size == 0) {
            // Removing from an empty buffer throws, unlike peekFirst and peekLast, which return
            // '\0' when empty.
            throw new NoSuchElementException();
        }
        final char c = this.buffer[this.head];
        this.head = (this.head + 1 & this.mask);
        --this.size;
        return c;
    }

    public final boolean addLast(final char c) {
        this.buffer[this.head + this.size & this.mask] = c;
        if (this.size == this.buffer.length) {
            // When full, the write went over the oldest char at head, so head advances and size
            // stays the same.
            this.head = (this.head + 1 & this.mask);
        }
        else {
            ++this.size;
        }
        return true;
    }

    public final char peekFirst() {
        if (this.size == 0) {
            return '\0';
        }
        return this.buffer[this.head];
    }

    public final char peekLast() {
        if (this.size == 0) {
            return '\0';
        }
        return this.buffer[this.head + this.size - 1 & this.mask];
    }

    @Override
    public final String toString() {
        final char[] chars = new char[this.size];
        if (this.size > 0) {
            // end is the index one past the last char. When end <= head, the content wraps around the
            // array end.
            final int end = this.head + this.size & this.mask;
            if (this.head < end) {
                System.arraycopy(this.buffer, this.head, chars, 0, this.size);
            }
            else if (this.head == 0) {
                System.arraycopy(this.buffer, 0, chars, 0, this.size);
            }
            else if (this.head >= end) {
                // Wrapped content is copied in two pieces: from head to the array end, then from 0
                // to end.
                final int headLength = this.buffer.length - this.head;
                System.arraycopy(this.buffer, this.head, chars, 0, headLength);
                System.arraycopy(this.buffer, 0, chars, headLength, end);
            }
        }
        return new String(chars);
    }
}

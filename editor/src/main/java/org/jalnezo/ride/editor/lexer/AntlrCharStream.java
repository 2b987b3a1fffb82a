package org.jalnezo.ride.editor.lexer;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.misc.Interval;
import org.netbeans.spi.lexer.LexerInput;

/**
 * An ANTLR CharStream over a NetBeans LexerInput. The LexerInput is always left at index(), so
 * after each ANTLR token its readLength() is the token's length; look-ahead is read and backed up
 * again. The LexerInput keeps only the characters from the current token's start on, which is
 * all that the ANTLR lexer seeks back to or asks the text of.
 */
public class AntlrCharStream implements CharStream {

    private final LexerInput input;
    private final String name;
    /**
     * Offset of the next character in the whole input; only consume and seek change it.
     */
    private int index;

    public AntlrCharStream(LexerInput input, String name) {
        this.input = input;
        this.name = name;
    }

    @Override
    public String getText(Interval interval) {
        // Example: index 15 with 5 characters read gives a token start of 10, so interval 10..12
        // reads 0 to 3.
        int tokenStart = index - input.readLength();
        return input.readText(interval.a - tokenStart, interval.b + 1 - tokenStart).toString();
    }

    @Override
    public void consume() {
        input.read();
        index++;
    }

    // LexerInput.EOF and IntStream.EOF are both -1. An EOF read counts for backup() too.
    @Override
    public int LA(int i) {
        int c = 0;
        for (int n = 0; n < i; n++) {
            c = input.read();
        }
        input.backup(i);
        return c;
    }

    @Override
    public int mark() {
        // No marks are kept: the LexerInput already holds every character ANTLR may seek back to.
        return -1;
    }

    @Override
    public void release(int marker) {
    }

    @Override
    public int index() {
        return index;
    }

    @Override
    public void seek(int target) {
        if (target < index) {
            // The target may not lie before the current token's start, which the LexerInput no
            // longer holds.
            input.backup(index - target);
            index = target;
        }
        while (index < target) {
            consume();
        }
    }

    @Override
    public int size() {
        throw new UnsupportedOperationException("The size of a LexerInput is not known");
    }

    @Override
    public String getSourceName() {
        return name;
    }
}

package org.jalnezo.ride.editor.parser;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Set;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.TokenFactory;
import org.antlr.v4.runtime.TokenSource;

/**
 * Passes the lexer's tokens on to the parser the way R reads line breaks: WS is dropped, and an NL
 * (a comment included) is passed on only where it ends a statement, that is after a token that
 * can end an expression, at the top level or directly inside braces. Inside ( ) and [ ], after an
 * operator, after the ( ) of if/for/while/function, and before an else inside braces it is
 * dropped; a run of NLs is passed on as one.
 */
class RTokenFilter implements TokenSource {

    /**
     * After any other token, such as an operator or a comma, an NL is dropped.
     */
    private static final Set<Integer> EXPRESSION_ENDS = Set.of(RParser.HEX, RParser.INT,
            RParser.FLOAT, RParser.COMPLEX, RParser.STRING, RParser.ID, RParser.NULL, RParser.NA,
            RParser.INF, RParser.NAN, RParser.TRUE, RParser.FALSE, RParser.NEXT, RParser.BREAK,
            RParser.DOTDOTDOT, RParser.RPAREN, RParser.RBRACKET, RParser.RBRACE);

    private static final Set<Integer> HEADER_STARTS = Set.of(RParser.IF, RParser.FOR,
            RParser.WHILE, RParser.FUNCTION);

    // Stands on the bracket stack for the ( of an if/for/while/function header.
    private static final int HEADER = 0;

    private final TokenSource source;
    // The open brackets, innermost first; [[ stands twice, as it is closed by two ].
    private final Deque<Integer> brackets = new ArrayDeque<>();
    /**
     * The token read ahead past a run of NLs, returned first on the next call.
     */
    private Token pending;
    /**
     * Type of the last token passed on other than an NL; it decides whether a ( opens a header.
     */
    private int previous;
    private boolean expressionEnded;

    RTokenFilter(TokenSource source) {
        this.source = source;
    }

    @Override
    public Token nextToken() {
        while (true) {
            Token token = pending != null ? pending : source.nextToken();
            pending = null;
            int type = token.getType();
            if (type == RParser.WS) {
                continue;
            }
            if (type == RParser.NL) {
                // In "f(a,\n b)" the NL is dropped for the open (, and in "x +\n y" for the +
                // before it. "x\n y" at the top level keeps it.
                if (!expressionEnded || (!brackets.isEmpty() && brackets.peek() != RParser.LBRACE)) {
                    continue;
                }
                // Ends on the first token that is neither WS nor NL, EOF included.
                do {
                    pending = source.nextToken();
                } while (pending.getType() == RParser.WS || pending.getType() == RParser.NL);
                // At the top level the NL before an else is kept, so there the parser gets it.
                if (pending.getType() == RParser.ELSE && !brackets.isEmpty()) {
                    continue;
                }
                expressionEnded = false;
                return token;
            }
            track(type);
            return token;
        }
    }

    private void track(int type) {
        boolean header = false;
        if (type == RParser.LPAREN) {
            // For "if (x)\n y" the ( pushes HEADER. Its ) then leaves expressionEnded false, so
            // the NL is dropped.
            brackets.push(HEADER_STARTS.contains(previous) ? HEADER : type);
        } else if (type == RParser.LBRACE || type == RParser.LBRACKET) {
            brackets.push(type);
        } else if (type == RParser.LBRACKETLBRACKET) {
            brackets.push(RParser.LBRACKET);
            brackets.push(RParser.LBRACKET);
        } else if (type == RParser.RPAREN || type == RParser.RBRACKET || type == RParser.RBRACE) {
            // Pops the innermost entry whatever its kind; a closer on an empty stack pops nothing.
            Integer open = brackets.poll();
            header = open != null && open == HEADER;
        }
        previous = type;
        expressionEnded = EXPRESSION_ENDS.contains(type) && !header;
    }

    @Override
    public int getLine() {
        return source.getLine();
    }

    @Override
    public int getCharPositionInLine() {
        return source.getCharPositionInLine();
    }

    @Override
    public CharStream getInputStream() {
        return source.getInputStream();
    }

    @Override
    public String getSourceName() {
        return source.getSourceName();
    }

    @Override
    public void setTokenFactory(TokenFactory<?> factory) {
        source.setTokenFactory(factory);
    }

    @Override
    public TokenFactory<?> getTokenFactory() {
        return source.getTokenFactory();
    }
}

/*
 * Checks the R lexer through the NetBeans lexer API. lex runs a text through a token hierarchy of
 * the R language and writes each token as type:text. expect builds the same form from alternating
 * types and texts, so a whole token list is compared in one assertion.
 */
package org.jalnezo.ride.editor.lexer;

import static org.jalnezo.ride.editor.lexer.RTokenType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.netbeans.api.lexer.TokenHierarchy;
import org.netbeans.api.lexer.TokenSequence;

public class RLexerTest {

    private static List<String> lex(String text) {
        TokenSequence<RTokenId> ts = TokenHierarchy.create(text, RTokenId.getLanguage())
                .tokenSequence(RTokenId.getLanguage());
        List<String> tokens = new ArrayList<>();
        while (ts.moveNext()) {
            // The id's ordinal is the ANTLR token type, which valueOf turns back into the
            // RTokenType name.
            tokens.add(RTokenType.valueOf(ts.token().id().ordinal()) + ":" + ts.token().text());
        }
        return tokens;
    }

    private static List<String> expect(Object... typesAndTexts) {
        List<String> tokens = new ArrayList<>();
        // Steps by two because the arguments alternate type and text; an odd count would read past
        // the end of the array.
        for (int i = 0; i < typesAndTexts.length; i += 2) {
            tokens.add(typesAndTexts[i] + ":" + typesAndTexts[i + 1]);
        }
        return tokens;
    }

    @Test
    public void lexesRWithCommentUpToItsLineBreak() {
        // The comment comes with its line break as one NL token, and [[ is one LBRACKETLBRACKET
        // token while each closing ] is its own RBRACKET.
        assertEquals(expect(ID, "x", WS, " ", LTMINUS, "<-", WS, " ", INT, "1", WS, " ",
                NL, "# note\n", IF, "if", LPAREN, "(", ID, "x", RPAREN, ")", ID, "y",
                LBRACKETLBRACKET, "[[", STRING, "'a'", RBRACKET, "]", RBRACKET, "]", CARET, "^",
                FLOAT, "2.5", NL, "\n", USER_OP, "%in%", ORGT, "|>", ID, "`a b`"),
                lex("x <- 1 # note\nif(x)y[['a']]^2.5\n%in%|>`a b`"));
    }

    @Test
    public void keepsEveryCharacterWhenAMatchFallsBack() {
        // "1e+" and "<<" start longer tokens that fail, so the lexer backs up; "\" and an
        // unclosed quote are no R tokens.
        assertEquals(expect(INT, "1", ID, "e", PLUS, "+", ID, "x", LT, "<", LT, "<", ERROR, "\\",
                ERROR, "\"", ID, "ab", NL, "#"), lex("1e+x<<\\\"ab#"));
        // Type 0 belongs to no RTokenType, so valueOf refuses it.
        assertThrows(IllegalArgumentException.class, () -> RTokenType.valueOf(0));
    }
}

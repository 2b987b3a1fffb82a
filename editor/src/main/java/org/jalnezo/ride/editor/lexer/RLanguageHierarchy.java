package org.jalnezo.ride.editor.lexer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.netbeans.spi.lexer.LanguageHierarchy;
import org.netbeans.spi.lexer.Lexer;
import org.netbeans.spi.lexer.LexerRestartInfo;

/**
 * One RTokenId for each RTokenType; the ids' ordinals are the ANTLR token types of RLexer.
 */
public class RLanguageHierarchy extends LanguageHierarchy<RTokenId> {

    /**
     * The id of the shared language for an ANTLR token type, so that tokens carry the language's
     * own ids.
     */
    public static RTokenId getToken(int type) {
        return RTokenId.getLanguage().tokenId(type);
    }

    @Override
    protected Collection<RTokenId> createTokenIds() {
        List<RTokenId> tokenIds = new ArrayList<>();
        // Adding a constant to RTokenType adds an id here with no other change.
        for (RTokenType type : RTokenType.values()) {
            tokenIds.add(new RTokenId(type));
        }
        return tokenIds;
    }

    @Override
    protected Lexer<RTokenId> createLexer(LexerRestartInfo<RTokenId> info) {
        // A new lexer for every restart. It keeps no state, so lexing can restart at any token.
        return new RLanguageLexer(info);
    }

    @Override
    protected String mimeType() {
        return RLanguage.R_MIME_TYPE;
    }
}

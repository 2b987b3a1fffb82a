/*
 * Adapts the ANTLR RLexer to the NetBeans lexer SPI. It reads the NetBeans input through an
 * AntlrCharStream, maps each ANTLR token type to an RTokenId through RLanguageHierarchy, and emits
 * it with the length NetBeans has read so far. state() is null, so no lexer state is carried
 * between restarts.
 */
package org.jalnezo.ride.editor.lexer;

import org.netbeans.api.lexer.PartType;
import org.netbeans.api.lexer.Token;
import org.netbeans.spi.lexer.Lexer;
import org.netbeans.spi.lexer.LexerRestartInfo;

public class RLanguageLexer implements Lexer<RTokenId>{

    private final LexerRestartInfo<RTokenId> info;
    private final RLexer rLexer;
    private RTokenId prevId;

    public RLanguageLexer(LexerRestartInfo<RTokenId> info) {
        this.info = info;
        AntlrCharStream charStream = new AntlrCharStream(info.input(), "RIDE");
        rLexer = new RLexer(charStream);
    }
    
    @Override
    public Token<RTokenId> nextToken() {
        org.antlr.v4.runtime.Token token = rLexer.nextToken();
        if (token.getType() != org.antlr.v4.runtime.Token.EOF) {
            RTokenId tokenId = RLanguageHierarchy.getToken(token.getType());
            // Remembered so that leftover text at end of input can be tagged with the last emitted
            // id.
            prevId = tokenId;
            return info.tokenFactory().createToken(tokenId);
        }
        // At EOF, characters read but not yet emitted become one START part token; returning null
        // ends the token stream.
        if (info.input().readLength() > 0) {
            return info.tokenFactory().createToken(prevId, info.input().readLength(), PartType.START);
        }
        return null;
    }

    @Override
    public Object state() {
        return null;
    }

    @Override
    public void release() {
    }
}

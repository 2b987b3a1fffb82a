package org.jalnezo.ride.editor.lexer;

import org.jalnezo.ride.editor.feature.ROccurrencesFinder;
import org.jalnezo.ride.editor.parser.RLanguageParser;
import org.jalnezo.ride.editor.parser.RParserResult;
import org.netbeans.api.lexer.Language;
import org.netbeans.modules.csl.api.OccurrencesFinder;
import org.netbeans.modules.csl.spi.DefaultLanguageConfig;
import org.netbeans.modules.csl.spi.LanguageRegistration;
import org.netbeans.modules.parsing.spi.Parser;

/**
 * Binds R to its lexer, parser and occurrences finder.
 */
@LanguageRegistration(mimeType = RLanguage.R_MIME_TYPE)
public class RLanguage extends DefaultLanguageConfig {

    public static final String R_MIME_TYPE = "text/x-r";

    public RLanguage() {
    }

    @Override
    public Language<RTokenId> getLexerLanguage() {
        return RTokenId.getLanguage();
    }

    @Override
    public String getDisplayName() {
        return "R";
    }

    @Override
    public String getLineCommentPrefix() {
        // With no comment handler, Toggle Comment puts this prefix on each selected line; a
        // handler would make it wrap the selection as one block instead.
        return "#";
    }

    @Override
    public String getPreferredExtension() {
        return "r";
    }

    @Override
    public Parser getParser() {
        // A new parser on every call.
        return new RLanguageParser();
    }


    
    @Override
    public boolean hasOccurrencesFinder() {
        //para marcar todas las ocurrencias de una palabra 
        return true;
    }
    
    @Override
    public OccurrencesFinder<RParserResult> getOccurrencesFinder() {
        // A fresh finder on every call, so caret position and cancel flag are never shared.
        return new ROccurrencesFinder();
    }
}

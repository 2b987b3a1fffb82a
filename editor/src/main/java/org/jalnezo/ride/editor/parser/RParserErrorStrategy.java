package org.jalnezo.ride.editor.parser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.ANTLRErrorListener;
import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.DefaultErrorStrategy;
import org.antlr.v4.runtime.InputMismatchException;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

/**
 * Recovers as ANTLR's default strategy does and keeps the syntax errors it reports. The parser
 * hands the reports to its error listeners, so {@link #listener} must be added to the parser.
 */
public class RParserErrorStrategy extends DefaultErrorStrategy {

    /**
     * Filled during one parse only; RLanguageParser makes a new strategy for each parse.
     */
    public final List<SyntaxError> syntaxErrors = new ArrayList<>();

    public final ANTLRErrorListener listener = new BaseErrorListener() {
        @Override
        public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line,
                int charPositionInLine, String msg, RecognitionException e) {
            // A missing or an extraneous token is reported without an exception; the one built
            // here takes the parser's current token, the token the report is about.
            RecognitionException exception = e != null ? e : new InputMismatchException((Parser) recognizer);
            // A second report on the same token is the same error.
            if (!syntaxErrors.isEmpty() && syntaxErrors.get(syntaxErrors.size() - 1)
                    .exception.getOffendingToken() == exception.getOffendingToken()) {
                // Only the last entry is compared, by identity, so equal errors with others in
                // between are each kept.
                return;
            }
            // The parser's message is kept as it is shown to the user.
            syntaxErrors.add(new SyntaxError(exception, msg));
        }
    };

    public static class SyntaxError {

        public final RecognitionException exception;
        public final String message;

        public SyntaxError(RecognitionException exception, String message) {
            this.exception = exception;
            this.message = message;
        }
    }
}

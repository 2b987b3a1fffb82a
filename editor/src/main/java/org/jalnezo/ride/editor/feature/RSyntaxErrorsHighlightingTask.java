/*
 * After each parse, turns the syntax errors collected by the parser's error strategy into editor
 * error annotations. The factory creates one task per snapshot; run reads the strategy's
 * syntaxErrors list, converts each entry into an ErrorDescription and replaces the document's
 * error set under the "r" key. A BadLocationException or ParseException is logged as a warning and
 * setErrors is skipped, so the previously shown errors stay in place.
 */
package org.jalnezo.ride.editor.feature;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Token;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jalnezo.ride.editor.parser.RParserErrorStrategy;
import org.jalnezo.ride.editor.parser.RParserResult;
import org.netbeans.modules.parsing.spi.ParseException;
import org.netbeans.modules.parsing.spi.ParserResultTask;
import org.netbeans.modules.parsing.spi.Scheduler;
import org.netbeans.modules.parsing.spi.SchedulerEvent;
import org.netbeans.spi.editor.hints.ErrorDescription;
import org.netbeans.spi.editor.hints.ErrorDescriptionFactory;
import org.netbeans.spi.editor.hints.HintsController;
import org.netbeans.spi.editor.hints.Severity;

public class RSyntaxErrorsHighlightingTask extends ParserResultTask<RParserResult>{

    @Override
    public void run(RParserResult result, SchedulerEvent event) {
        try {
            //manejo de los errores 
            RParserErrorStrategy errorStrategy = (RParserErrorStrategy) result.getRParser().getErrorHandler();
            List<RParserErrorStrategy.SyntaxError> syntaxErrors = errorStrategy.syntaxErrors;

            Document document = result.getSnapshot().getSource().getDocument(false);
            List<ErrorDescription> errors = new ArrayList<>();
            for (RParserErrorStrategy.SyntaxError syntaxError : syntaxErrors) {
                RecognitionException exception = syntaxError.exception;
                String message = syntaxError.message;

                Token token = exception.getOffendingToken();
                
                // ANTLR start and stop indexes are both inclusive, so end + 1 builds the half-open
                // range; a token spanning 10..12 is highlighted from 10 to 13.
                int start = token.getStartIndex();
                int end = token.getStopIndex();

                String strToken = token.getText();
                // The end-of-file token has no real character span, so it is reported against its
                // line instead of an offset range.
                if (!strToken.equalsIgnoreCase("<EOF>")) {
                    ErrorDescription errorDescription = ErrorDescriptionFactory
                            .createErrorDescription(Severity.ERROR, message, document, document.createPosition(start), document.createPosition(end + 1));

                    errors.add(errorDescription);
                } else {
                    ErrorDescription errorDescription = ErrorDescriptionFactory
                            .createErrorDescription(Severity.ERROR, message, document, token.getLine());

                    errors.add(errorDescription);
                }
            }
            // Replaces the whole previous list for this document and key, so an empty list clears
            // earlier error marks.
            HintsController.setErrors(document, "r", errors);
        } catch (BadLocationException ex) {
            Logger.getLogger(this.getClass().getCanonicalName())
                    .log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
        } catch (ParseException ex) {
            Logger.getLogger(this.getClass().getCanonicalName())
                    .log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
        }
    }

    @Override
    public int getPriority() {
        return 100;
    }

    @Override
    public Class<? extends Scheduler> getSchedulerClass() {
        return Scheduler.EDITOR_SENSITIVE_TASK_SCHEDULER;
    }

    /**
     * Cancellation is ignored; a started run always finishes.
     */
    @Override
    public void cancel() {
        //do nothing
    }
    
}

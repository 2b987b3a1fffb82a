/*
 * Drives RLanguageParser the way the editor does and checks which tokens its syntax errors land
 * on. parse puts a text into a plain document tagged with the R MIME type and parses a snapshot of
 * it. errors and errorTokens read the list kept by the parser's RParserErrorStrategy. The nested
 * provider registers the R language for that MIME type. The last test runs ROccurrencesFinder over
 * a parse result and checks the ranges it marks.
 */
package org.jalnezo.ride.editor.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.jalnezo.ride.editor.feature.ROccurrencesFinder;
import org.jalnezo.ride.editor.lexer.RTokenId;
import org.junit.Test;
import org.netbeans.api.lexer.InputAttributes;
import org.netbeans.api.lexer.Language;
import org.netbeans.api.lexer.LanguagePath;
import org.netbeans.api.lexer.Token;
import org.netbeans.modules.csl.api.ColoringAttributes;
import org.netbeans.modules.csl.api.OffsetRange;
import org.netbeans.modules.parsing.api.Source;
import org.netbeans.spi.lexer.LanguageEmbedding;
import org.netbeans.spi.lexer.LanguageProvider;
import org.openide.util.lookup.ServiceProvider;

public class RParserTest {

    /** Stands for the language registration of the layer, which unit tests lack. */
    @ServiceProvider(service = LanguageProvider.class)
    public static class RLanguageProvider extends LanguageProvider {
        @Override
        public Language<?> findLanguage(String mimeType) {
            // Gives the R language only for text/x-r and null for any other type, so that
            // snapshots of the test documents are lexed as R.
            return "text/x-r".equals(mimeType) ? RTokenId.getLanguage() : null;
        }

        @Override
        public LanguageEmbedding<?> findLanguageEmbedding(Token<?> token, LanguagePath path,
                InputAttributes attributes) {
            return null;
        }
    }

    /**
     * The Task and event are passed as null because RLanguageParser.parse and getResult never read
     * them.
     */
    private static RParserResult parse(String text) throws Exception {
        Document doc = new PlainDocument();
        doc.putProperty("mimeType", "text/x-r");
        doc.insertString(0, text, null);
        RLanguageParser parser = new RLanguageParser();
        parser.parse(Source.create(doc).createSnapshot(), null, null);
        return (RParserResult) parser.getResult(null);
    }

    private static List<RParserErrorStrategy.SyntaxError> errors(String text) throws Exception {
        // The error handler is the RParserErrorStrategy that parse installed, and its list holds
        // the errors in the order reported.
        return ((RParserErrorStrategy) parse(text).getRParser().getErrorHandler()).syntaxErrors;
    }

    /** The text of the token each error is on, "<EOF>" for the end of the input. */
    private static List<String> errorTokens(String text) throws Exception {
        List<String> tokens = new ArrayList<>();
        for (RParserErrorStrategy.SyntaxError error : errors(text)) {
            tokens.add(error.exception.getOffendingToken().getText());
        }
        return tokens;
    }

    @Test
    public void parsesOrdinaryR() throws Exception {
        String program = "# fit\n"
                + "library(stats); x <- c(1, 2L, 0x1F, 3i, NA, -Inf) # numbers\n"
                + "y <<- x^2 %in% 1:10; 5 -> z; 6 ->> w; v = !TRUE & FALSE || NULL\n"
                + "b <- a <= 1 && a >= 0 | a != 2 & a < 3 || a > 4 == -a; d := 1 %% 2\n"
                + "f <- function(a, b = 2,\n"
                + "              ...) {\n"
                + "  if (a > b) {\n"
                + "    a[1, ] <- b[[1]]$name@slot\n"
                + "  }\n"
                + "  else if (a == 'x') NaN else {\n"
                + "    for (i in seq_len(3)) next\n"
                + "    while (TRUE)\n"
                + "      break\n"
                + "    repeat break\n"
                + "  }\n"
                + "  x |> stats::lm(y ~ x + log(z),\n"
                + "                 data = d) |> base:::f() * 3 / 2 -\n"
                + "    1\n"
                + "}\n"
                + "m <- lm(y ~ ., data = df)[\n"
                + "  \"coef\"]; `my var` <- ?help\n";
        // Covers every assignment operator, the numeric literals, line breaks inside parentheses
        // and brackets and after operators, and an else on its own line inside braces; none of
        // this may produce an error.
        assertEquals(List.of(), errorTokens(program));
    }

    @Test
    public void reportsABrokenLineOnItsToken() throws Exception {
        // The error lands on ')', and the parse recovers at the line break, so the valid second
        // line adds nothing to the list.
        assertEquals(List.of(")"), errorTokens("x <- )\ny <- 1"));
        assertTrue(errors("x <- )").get(0).message.startsWith("mismatched input ')'"));
    }

    @Test
    public void reportsErrorsOnceWithTheirToken() throws Exception {
        // Input ending inside an expression, one error reported twice by the recovery, a token
        // too many, an unknown character, and an else on a new line outside braces, as in R.
        assertEquals(List.of("<EOF>"), errorTokens("x <- (1 +\n"));
        // Both reports land on the end-of-input token, and the listener drops the second because
        // its offending token is the same one.
        assertEquals(List.of("<EOF>"), errorTokens("+ if ("));
        assertEquals(List.of("2"), errorTokens("f(1 2)"));
        assertEquals(List.of("\\"), errorTokens("x <- 1\\"));
        assertEquals(List.of("else"), errorTokens("if (a) b\nelse c"));
    }

    @Test
    public void findsTheOccurrencesOfTheNameAtTheCaret() throws Exception {
        // The offsets are abc 0–3, Abc 9–12, abc2 15–19 and abc 20–23. The caret at 1 lies in the
        // first abc. The finder is expected to mark 0–3, 9–12 and 20–23, so Abc counts and abc2
        // does not.
        RParserResult result = parse("abc <- 1\nAbc + abc2\nabc");
        ROccurrencesFinder finder = new ROccurrencesFinder();
        finder.setCaretPosition(1);
        finder.run(result, null);
        Map<OffsetRange, ColoringAttributes> occurrences = finder.getOccurrences();
        assertEquals(3, occurrences.size());
        assertTrue(occurrences.containsKey(new OffsetRange(9, 12)));
        assertTrue(occurrences.containsKey(new OffsetRange(20, 23)));

        // An operator marks nothing, and a cancel skips the next run.
        finder.setCaretPosition(4);
        // Offset 4 is the < of the assignment on the first line.
        finder.run(result, null);
        assertTrue(finder.getOccurrences().isEmpty());
        finder.setCaretPosition(0);
        finder.cancel();
        // Caret 0 is on abc again, so the empty result can come only from the cancel.
        finder.run(result, null);
        assertTrue(finder.getOccurrences().isEmpty());
    }
}

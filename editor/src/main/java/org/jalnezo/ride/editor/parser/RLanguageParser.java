/*
 * Parses a snapshot's whole text with the ANTLR RParser and hands the parser on as the result.
 * parse feeds the R lexer through RTokenFilter into RParser, with an RParserErrorStrategy that
 * collects the syntax errors. getResult wraps the snapshot and parser of the latest parse, so
 * parse must run first; before that, both are null.
 */
package org.jalnezo.ride.editor.parser;

import javax.swing.event.ChangeListener;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ConsoleErrorListener;
import org.jalnezo.ride.editor.lexer.RLexer;
import org.netbeans.modules.parsing.api.Snapshot;
import org.netbeans.modules.parsing.api.Task;
import org.netbeans.modules.parsing.spi.Parser;
import org.netbeans.modules.parsing.spi.SourceModificationEvent;

/**
 * Parses the whole text of a snapshot with the ANTLR RParser.
 */
public class RLanguageParser extends Parser {

    private Snapshot snapshot;
    private RParser rParser;

    @Override
    public void parse(Snapshot snapshot, Task task, SourceModificationEvent event) {
        this.snapshot = snapshot;
        RLexer rLexer = new RLexer(CharStreams.fromString(snapshot.getText().toString()));
        rParser = new RParser(new CommonTokenStream(new RTokenFilter(rLexer)));
        RParserErrorStrategy errorStrategy = new RParserErrorStrategy();
        rParser.setErrorHandler(errorStrategy);
        // Without this removal every syntax error would also be printed to standard error; the
        // strategy's listener collects them instead, one entry per offending token.
        rParser.removeErrorListener(ConsoleErrorListener.INSTANCE);
        rParser.addErrorListener(errorStrategy.listener);
        rParser.prog();
    }

    @Override
    public Result getResult(Task task) {
        return new RParserResult(snapshot, rParser);
    }

    @Override
    public void addChangeListener(ChangeListener changeListener) {
    }

    @Override
    public void removeChangeListener(ChangeListener changeListener) {
    }
}

/*
 * Carries one snapshot together with the RParser that parsed it, so later tasks reach the parse
 * and, through the parser's error handler, the syntax errors collected during it.
 */
package org.jalnezo.ride.editor.parser;

import java.util.Collections;
import java.util.List;

import org.netbeans.modules.csl.api.Error;
import org.netbeans.modules.csl.spi.ParserResult;
import org.netbeans.modules.parsing.api.Snapshot;
import org.netbeans.modules.parsing.spi.ParseException;

/**
 * The parse of one snapshot; the syntax errors are kept by the parser's error strategy.
 */
public class RParserResult extends ParserResult {

    private final RParser rParser;

    public RParserResult(Snapshot snapshot, RParser rParser) {
        super(snapshot);
        this.rParser = rParser;
    }

    /**
     * Hands back the parser as it was given; the tests cast its error handler to
     * RParserErrorStrategy to read syntaxErrors.
     */
    public RParser getRParser() throws ParseException {
        return rParser;
    }

    @Override
    public List<? extends Error> getDiagnostics() {
        return Collections.emptyList();
    }

    @Override
    protected void invalidate() {
    }
}

/*
 * Marks every token in the parsed snapshot whose text equals the token under the caret, ignoring
 * case. The infrastructure calls setCaretPosition and then run on the cursor-sensitive scheduler;
 * run clears the shared map, honours a pending cancel, and lets computeOccurrences refill the map.
 * getOccurrences returns that same map instance across runs, so callers see it emptied and
 * refilled rather than replaced.
 */
package org.jalnezo.ride.editor.feature;

import java.util.HashMap;
import java.util.Map;

import org.jalnezo.ride.editor.lexer.RTokenId;
import org.jalnezo.ride.editor.lexer.RTokenType;
import org.jalnezo.ride.editor.parser.RParserResult;
import org.netbeans.api.lexer.Token;
import org.netbeans.api.lexer.TokenHierarchy;
import org.netbeans.api.lexer.TokenSequence;
import org.netbeans.modules.csl.api.ColoringAttributes;
import org.netbeans.modules.csl.api.OccurrencesFinder;
import org.netbeans.modules.csl.api.OffsetRange;
import org.netbeans.modules.parsing.spi.Scheduler;
import org.netbeans.modules.parsing.spi.SchedulerEvent;

public class ROccurrencesFinder extends OccurrencesFinder<RParserResult> {

    private int caretPosition;
    /**
     * Set by cancel() and consumed by the next run, which then skips exactly one computation.
     */
    private boolean cancelled;
    private final Map<OffsetRange, ColoringAttributes> occurrences;

    public ROccurrencesFinder() {
        occurrences = new HashMap<>();
    }

    @Override
    public void setCaretPosition(int position) {
        this.caretPosition = position;
    }

    @Override
    public Map<OffsetRange, ColoringAttributes> getOccurrences() {
        return occurrences;
    }

    @Override
    public void run(RParserResult result, SchedulerEvent event) {
        // Cleared before the cancel check so that a skipped run leaves no marks from an earlier
        // caret position.
        occurrences.clear();

        if (checkAndResetCancel()) {
            return;
        }

        computeOccurrences(result);
    }

    @Override
    public int getPriority() {
        return 200;
    }

    @Override
    public Class<? extends Scheduler> getSchedulerClass() {
        return Scheduler.CURSOR_SENSITIVE_TASK_SCHEDULER;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    private boolean checkAndResetCancel() {
        if (cancelled) {
            cancelled = false;
            return true;
        } else {
            return false;
        }
    }

    private void computeOccurrences(RParserResult result) {
        TokenHierarchy<?> th = result.getSnapshot().getTokenHierarchy();
        TokenSequence<RTokenId> ts = th.tokenSequence(RTokenId.getLanguage());
        if (ts == null) {
            return;
        }

        // move followed by moveNext lands on the token that contains the caret offset; moveNext is
        // false on an empty sequence or past the last token.
        ts.move(caretPosition);
        if (!ts.moveNext()) {
            return;
        }
        Token<RTokenId> token = ts.token();
        if (token == null) {
            return;
        }

        // Categories are compared, not ids, so every operator, every separator, whitespace and any
        // token in the "comment" category (which includes NL) produces no marks.
        if (token.id().primaryCategory().equals(RTokenType.WS.category)
                || token.id().primaryCategory().equals(RTokenType.SEMICOLON.category)
                || token.id().primaryCategory().equals(RTokenType.PLUS.category)
                || token.id().primaryCategory().equals(RTokenType.NL.category)) {
            return;
        }

        String strBase = token.text().toString();
        // Rescans from the first token; for example, with the caret on x in "x <- X + x", three
        // ranges of length 1 are marked.
        ts.move(0);
        while (ts.moveNext()) {
            Token<RTokenId> curToken = ts.token();
            String strCompare = curToken.text().toString();
            if (strBase.equalsIgnoreCase(strCompare)) {
                // The range end is the current offset plus the length of the caret token, not of
                // the current token.
                occurrences.put(new OffsetRange(ts.offset(),
                        ts.offset() + token.length()), ColoringAttributes.MARK_OCCURRENCES);
            }
        }

    }

}

/*
 * Turns each edit of a search field into a row filter on a JXList. Non-empty text installs a
 * ListRowFilter for that text, while empty text removes filtering so every row shows again. All
 * three document callbacks share updateFilter. A BadLocationException from reading the text is
 * logged as a warning with its stack trace, and the filter stays as it was.
 */
package org.jalnezo.ride.robject.uiutils;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jdesktop.swingx.JXList;

public class SearchFieldListener implements DocumentListener {

        private final JXList list;

        public SearchFieldListener(JXList list) {
            this.list = list;
        }

        @Override
        public void insertUpdate(DocumentEvent evt) {
            try {
                updateFilter(evt.getDocument());
            } catch (BadLocationException ex) {
                Logger.getLogger(getClass().getCanonicalName()).log(
                        Level.WARNING, ExceptionUtils.getStackTrace(ex));
            }
        }

        @Override
        public void removeUpdate(DocumentEvent evt) {
            try {
                updateFilter(evt.getDocument());
            } catch (BadLocationException ex) {
                Logger.getLogger(getClass().getCanonicalName()).log(
                        Level.WARNING, ExceptionUtils.getStackTrace(ex));
            }
        }

        @Override
        public void changedUpdate(DocumentEvent evt) {
            try {
                updateFilter(evt.getDocument());
            } catch (BadLocationException ex) {
                Logger.getLogger(getClass().getCanonicalName()).log(
                        Level.WARNING, ExceptionUtils.getStackTrace(ex));
            }
        }

        protected void updateFilter(Document doc)
                throws BadLocationException {
            // Reads the whole document, from offset 0 to its length, so the filter always matches
            // the full current text, not just the part inserted or removed.
            final String text = doc.getText(0, doc.getLength());
            if (text.length() > 0) {
                list.setRowFilter(new ListRowFilter(text));
            } else {
                // A null filter clears filtering; for example, deleting the last character gives
                // length 0 and restores all items.
                list.setRowFilter(null);
            }
        }
    }

/*
 * Gives the CSL default comment handler R's comment delimiters: "#" opens a comment and a CRLF
 * pair closes it.
 */
package org.jalnezo.ride.editor.feature;

import org.netbeans.modules.csl.spi.CommentHandler;

public class RCommentHandler extends CommentHandler.DefaultCommentHandler {

    @Override
    public String getCommentStartDelimiter() {
        return "#";
    }
    
    @Override
    public String getCommentEndDelimiter() {
        return "\r\n";
    }
    
}

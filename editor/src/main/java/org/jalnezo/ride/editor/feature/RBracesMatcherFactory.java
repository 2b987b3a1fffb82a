/*
 * Registers a braces-matcher factory for the text/x-r MIME type that hands each matching request
 * to NetBeans' generic character-based matcher from BracesMatcherSupport, so R code gets bracket
 * matching without any R-specific rules.
 */
package org.jalnezo.ride.editor.feature;

import org.netbeans.api.editor.mimelookup.MimeRegistration;
import org.netbeans.spi.editor.bracesmatching.BracesMatcher;
import org.netbeans.spi.editor.bracesmatching.BracesMatcherFactory;
import org.netbeans.spi.editor.bracesmatching.MatcherContext;
import org.netbeans.spi.editor.bracesmatching.support.BracesMatcherSupport;

@MimeRegistration(mimeType = "text/x-r", service = BracesMatcherFactory.class)
public class RBracesMatcherFactory implements BracesMatcherFactory {

    @Override
    public BracesMatcher createMatcher(MatcherContext context) {
        return BracesMatcherSupport.defaultMatcher(context, -1, -1);
    }
    
}

/*
 * Token id for the NetBeans lexer, built either from an RTokenType or from an explicit name,
 * category and id. ordinal returns the ANTLR type number and primaryCategory supplies the category
 * string. One Language instance is built from RLanguageHierarchy and shared through getLanguage.
 */
package org.jalnezo.ride.editor.lexer;

import org.netbeans.api.lexer.Language;
import org.netbeans.api.lexer.TokenId;

public class RTokenId implements TokenId {
    
    private final String name;
    private final String primaryCategory;
    private final int id;
    
    RTokenId(String name, String primaryCategory, int id) {
        this.name = name;
        this.primaryCategory = primaryCategory;
        this.id = id;
    }
    
    public RTokenId(RTokenType type) {
        this.name = type.name();
        this.primaryCategory = type.category;
        this.id = type.id;
    }
    
    @Override
    public String primaryCategory() {
        return primaryCategory;
    }

    @Override
    public int ordinal() {
        return id;
    }

    @Override
    public String name() {
        return name;
    }
    
    /**
     * Created once when the class is initialised; every caller of getLanguage gets this same
     * instance.
     */
    private static final Language<RTokenId> language = new RLanguageHierarchy().language();
    
    public static Language<RTokenId> getLanguage() {
        return language;
    }
}

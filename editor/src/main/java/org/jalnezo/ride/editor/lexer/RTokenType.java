/*
 * Lists the R token kinds, each with its ANTLR type number and a category string that RTokenId
 * exposes as the NetBeans primary category. valueOf(int) maps a lexer type number back to its
 * constant.
 */
package org.jalnezo.ride.editor.lexer;

/**
 * Each id is unique and the ids run from 1 to 67; lookups go by id, so constant order has no
 * meaning. The ids are the token types of the ANTLR RLexer (see RTokenTypes.tokens).
 */
public enum RTokenType {

    LTLTMINUS(13,"operator"),
    EXCLEQUAL(41,"operator"),
    LT(29,"operator"),
    MINUS(28,"operator"),
    SEMICOLON(10,"separator"),
    BREAK(57,"keyword"),
    ELSE(54,"keyword"),
    ID(6,"identifier"),
    IF(53,"keyword"),
    OROR(36,"operator"),
    NULL(59,"keyword"),
    IN(58,"keyword"),
    LPAREN(17,"separator"),
    FOR(51,"keyword"),
    TRUE(63,"keyword"),
    RPAREN(18,"separator"),
    FUNCTION(50,"keyword"),
    COLONCOLONCOLON(23,"operator"),
    NOT(26,"operator"),
    AT(25,"operator"),
    NA(60,"keyword"),
    RBRACE(20,"separator"),
    AND(33,"operator"),
    LBRACKETLBRACKET(14,"separator"),
    DOLLAR(24,"operator"),
    MULTIPLY(43,"operator"),
    /**
     * NL is given the "comment" category, so any check by category treats newlines and tokens of
     * that category alike.
     */
    NL(8,"comment"),
    LBRACE(19,"separator"),
    PLUS(27,"operator"),
    INF(61,"keyword"),
    FLOAT(3,"numeric"),
    REPEAT(55,"keyword"),
    COLONCOLON(22,"operator"),
    INT(2,"numeric"),
    EQUALEQUAL(42,"operator"),
    QUESTION(45,"operator"),
    USER_OP(7,"identifier"),
    NEXT(56,"keyword"),
    LTMINUS(11,"operator"),
    MINUSGTGT(39,"operator"),
    WS(9,"whitespace"),
    GE(32,"operator"),
    COMMA(47,"separator"),
    COMPLEX(4,"numeric"),
    OR(35,"operator"),
    EQUAL(12,"operator"),
    LBRACKET(15,"separator"),
    RBRACKET(16,"separator"),
    COLON(21,"separator"),
    GT(31,"operator"),
    ANDAND(34,"operator"),
    PERCENT(46,"operator"),
    DOTDOTDOT(49,"operator"),
    STRING(5,"character"),
    LE(30,"operator"),
    MINUSGT(38,"operator"),
    HEX(1,"numeric"),
    TILDE(37,"operator"),
    WHILE(52,"keyword"),
    NAN(62,"keyword"),
    FALSE(64,"keyword"),
    EXCL(40,"operator"),
    COLONEQUAL(48,"operator"),
    FSLASH(44,"operator"),
    CARET(65,"operator"),
    ORGT(66,"operator"),
    /**
     * ERROR carries the highest id, 67.
     */
    ERROR(67,"error")
    ;

    /**
     * id and category are set once in the constructor; text is never assigned in this enum, so it
     * stays null unless set elsewhere.
     */
    public int id;
    public String category;
    public String text;
    
    private RTokenType(int id, String category){
        this.id = id;
        this.category = category;
    }
    
    /**
     * Overloads the generated valueOf(String) with a linear scan over all constants; valueOf(6)
     * returns ID, while 0 or 68 throws IllegalArgumentException.
     */
    public static RTokenType valueOf(int id){
        RTokenType[] values = values();
        for(RTokenType value : values){
            if(value.id == id){
                return value;
            }
        }
        throw new IllegalArgumentException("The id: " + id + " is not recognized");
    }
}

/*
 * Parser for R over the tokens of RLexer, as RTokenFilter passes them on: without WS, and with
 * NL only where it ends a statement.
 */
parser grammar RParser;

options { tokenVocab = RTokenTypes; }

prog : exprlist EOF ;

exprlist : sep* (expr (sep+ expr)* sep*)? ;

sep : NL | SEMICOLON ;

// Alternatives run from the highest precedence to the lowest.
expr
    : expr (DOLLAR | AT) (ID | STRING)
    | expr LBRACKETLBRACKET sublist RBRACKET RBRACKET
    | expr LBRACKET sublist RBRACKET
    | expr LPAREN sublist RPAREN
    | <assoc=right> expr CARET expr
    | (MINUS | PLUS) expr
    | expr COLON expr
    | expr (USER_OP | ORGT) expr
    | expr (MULTIPLY | FSLASH) expr
    | expr (PLUS | MINUS) expr
    | expr (GT | GE | LT | LE | EQUALEQUAL | EXCLEQUAL) expr
    | EXCL expr
    | expr (AND | ANDAND) expr
    | expr (OR | OROR) expr
    | TILDE expr
    | expr TILDE expr
    | expr (MINUSGT | MINUSGTGT) expr
    | <assoc=right> expr (LTMINUS | LTLTMINUS | COLONEQUAL) expr
    | <assoc=right> expr EQUAL expr
    | QUESTION expr
    | expr QUESTION expr
    | FUNCTION LPAREN (formal (COMMA formal)*)? RPAREN expr
    | IF LPAREN expr RPAREN expr ELSE expr
    | IF LPAREN expr RPAREN expr
    | FOR LPAREN ID IN expr RPAREN expr
    | WHILE LPAREN expr RPAREN expr
    | REPEAT expr
    | LBRACE exprlist RBRACE
    | LPAREN expr RPAREN
    | ID ((COLONCOLON | COLONCOLONCOLON) (ID | STRING))?
    | STRING | HEX | INT | FLOAT | COMPLEX
    | NULL | NA | INF | NAN | TRUE | FALSE
    | NEXT | BREAK | DOTDOTDOT
    ;

formal : (ID | DOTDOTDOT) (EQUAL expr)? ;

sublist : sub (COMMA sub)* ;

sub : ((ID | STRING | NULL | DOTDOTDOT) EQUAL)? expr | ((ID | STRING | NULL) EQUAL)? ;

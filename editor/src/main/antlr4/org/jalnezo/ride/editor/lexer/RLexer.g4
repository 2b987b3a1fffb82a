/*
 * Lexer for R. The token types come from RTokenTypes.tokens so that they equal the ids of
 * RTokenType; every input character ends up in some token, unknown ones in ERROR.
 */
lexer grammar RLexer;

options { tokenVocab = RTokenTypes; }

HEX : '0' [xX] HEXDIGIT+ [Li]? ;
INT : DIGIT+ 'L' ? ;
FLOAT : (DIGIT+ '.' DIGIT* | '.' DIGIT+) EXP? 'L'? | DIGIT+ EXP 'L'? ;
COMPLEX : (DIGIT+ ('.' DIGIT*)? | '.' DIGIT+) EXP? 'i' ;
STRING : '"' (ESC | ~["\\])* '"' | '\'' (ESC | ~['\\])* '\'' ;

FUNCTION : 'function' ;
FOR : 'for' ;
WHILE : 'while' ;
IF : 'if' ;
ELSE : 'else' ;
REPEAT : 'repeat' ;
NEXT : 'next' ;
BREAK : 'break' ;
IN : 'in' ;
NULL : 'NULL' ;
NA : 'NA' ;
INF : 'Inf' ;
NAN : 'NaN' ;
TRUE : 'TRUE' ;
FALSE : 'FALSE' ;
DOTDOTDOT : '...' ;

// Backtick-quoted names are names too.
ID : ('.' | LETTER) (LETTER | DIGIT | '.' | '_')* | '`' (ESC | ~[`\\])* '`' ;
USER_OP : '%' ~[%\r\n]* '%' ;

// A comment runs up to and includes its line break; a bare line break is NL too.
NL : '#' ~[\r\n]* ('\r'? '\n' | '\r')? | '\r'? '\n' | '\r' ;
WS : [ \t\f]+ ;

SEMICOLON : ';' ;
LTMINUS : '<-' ;
EQUAL : '=' ;
LTLTMINUS : '<<-' ;
LBRACKETLBRACKET : '[[' ;
LBRACKET : '[' ;
RBRACKET : ']' ;
LPAREN : '(' ;
RPAREN : ')' ;
LBRACE : '{' ;
RBRACE : '}' ;
COLON : ':' ;
COLONCOLON : '::' ;
COLONCOLONCOLON : ':::' ;
COLONEQUAL : ':=' ;
DOLLAR : '$' ;
AT : '@' ;
PLUS : '+' ;
MINUS : '-' ;
MULTIPLY : '*' ;
FSLASH : '/' ;
CARET : '^' | '**' ;
LT : '<' ;
LE : '<=' ;
GT : '>' ;
GE : '>=' ;
EQUALEQUAL : '==' ;
EXCLEQUAL : '!=' ;
EXCL : '!' ;
AND : '&' ;
ANDAND : '&&' ;
OR : '|' ;
OROR : '||' ;
ORGT : '|>' ;
TILDE : '~' ;
MINUSGT : '->' ;
MINUSGTGT : '->>' ;
QUESTION : '?' ;
PERCENT : '%' ;
COMMA : ',' ;

ERROR : . ;

fragment DIGIT : [0-9] ;
fragment HEXDIGIT : [0-9a-fA-F] ;
fragment EXP : [eE] [+-]? DIGIT+ ;
fragment ESC : '\\' . ;
fragment LETTER : [\p{L}] ;
